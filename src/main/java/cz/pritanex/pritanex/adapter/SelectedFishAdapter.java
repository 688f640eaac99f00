/*
 * Shows the chosen fish as rows, each with getName, getLat and a tick icon. A tap on the tick
 * sends the fish and its current position to RemoveFishListener. The adapter holds the caller's
 * list by reference and never edits it, so a removal is the listener's job, and getItemCount
 * follows the shared list.
 */
package cz.pritanex.pritanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.Fish;

import java.util.List;

public class SelectedFishAdapter extends RecyclerView.Adapter<SelectedFishAdapter.ViewHolder> {

    private final List<Fish> fishList;
    private final RemoveFishListener listener;

    public SelectedFishAdapter(List<Fish> fishList, RemoveFishListener listener) {
        this.fishList = fishList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_fish_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Fish fish = fishList.get(position);
        holder.fishTitle.setText(fish.getName());
        // setText gets getLat's value directly, so it must be text; an int there would be taken as
        // a string resource id.
        holder.fishLatTitle.setText(fish.getLat());
        holder.tick.setOnClickListener(view -> {
            int adapterPosition = holder.getAdapterPosition();
            // Taps that land while the row has no adapter position, such as during its removal
            // animation, are dropped.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            listener.removeFish(fishList.get(adapterPosition), adapterPosition);
        });
    }

    @Override
    public int getItemCount() {
        return fishList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView tick;
        private final TextView fishLatTitle;
        private final TextView fishTitle;

        /**
         * The tick id is the same one SelectedFishingAdapter and SelectedCategoryAdapter look up
         * in their own layouts.
         */
        private ViewHolder(View view) {
            super(view);

            tick = view.findViewById(R.id.fishing_tick);
            fishTitle = view.findViewById(R.id.fish_item_child_title);
            fishLatTitle = view.findViewById(R.id.fish_item_child_lat);
        }
    }

    /**
     * Gets the fish and the position it held when tapped.
     */
    public interface RemoveFishListener {
        void removeFish(Fish fish, int position);
    }
}
