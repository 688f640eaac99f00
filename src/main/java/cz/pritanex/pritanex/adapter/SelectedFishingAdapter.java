/*
 * Shows the chosen fishing entries as rows, each with a name and a tick icon. A tap on the tick
 * reports the entry and its position to RemoveFishingListener. The list is the caller's own, kept
 * by reference and never changed here, so getItemCount reflects whatever the listener removes.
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
import cz.pritanex.pritanex.model.Fishing;

import java.util.List;

public class SelectedFishingAdapter extends RecyclerView.Adapter<SelectedFishingAdapter.ViewHolder> {

    private final List<Fishing> fishings;
    private final RemoveFishingListener listener;

    public SelectedFishingAdapter(List<Fishing> fishings, RemoveFishingListener listener) {
        this.fishings = fishings;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_fishing_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Fishing fishing = fishings.get(position);
        holder.name.setText(fishing.getName());
        // The listener is replaced on every bind. It reads the adapter position at tap time so the
        // callback gets the entry now shown in this row.
        holder.tick.setOnClickListener(view -> {
            int adapterPosition = holder.getAdapterPosition();
            // NO_POSITION means the row is leaving the list or is not laid out yet, so nothing is
            // reported.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            listener.removeFishing(fishings.get(adapterPosition), adapterPosition);
        });
    }

    @Override
    public int getItemCount() {
        return fishings.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView tick;
        private final TextView name;

        private ViewHolder(View view) {
            super(view);

            tick = view.findViewById(R.id.fishing_tick);
            name = view.findViewById(R.id.fishing_name);
        }
    }

    /**
     * Gets the fishing entry and the position it had at tap time.
     */
    public interface RemoveFishingListener {
        void removeFishing(Fishing fishing, int position);
    }
}
