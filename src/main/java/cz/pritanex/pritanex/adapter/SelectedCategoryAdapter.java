/*
 * Shows the chosen categories as rows, each with a localized name and a tick icon. A tap on the
 * tick passes the category and its position to RemoveCategoryListener. The adapter never changes
 * the list itself. It keeps the caller's list by reference, so any removal made in the listener
 * shows up in getItemCount once the RecyclerView is notified.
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
import cz.pritanex.pritanex.model.Category;

import java.util.List;

public class SelectedCategoryAdapter extends RecyclerView.Adapter<SelectedCategoryAdapter.ViewHolder> {

    private final List<Category> categories;
    private final RemoveCategoryListener listener;

    public SelectedCategoryAdapter(List<Category> categories, RemoveCategoryListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_category_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Category fishing = categories.get(position);
        // stringRes is a string resource id, resolved with the view's context so the current app
        // language applies.
        holder.name.setText(holder.name.getContext().getString(fishing.stringRes));
        // The position is looked up at tap time. It is NO_POSITION while the row is being removed
        // or before layout, and such taps are ignored.
        holder.tick.setOnClickListener(view -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                listener.removeFishing(categories.get(adapterPosition), adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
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
     * Gets the category and the adapter position it had when its tick was tapped.
     */
    public interface RemoveCategoryListener {
        void removeFishing(Category fishing, int position);
    }
}
