/*
 * Lists top-level categories, each with an on/off switch, sorted in place by position when the
 * adapter is built. Toggling a switch adds or removes the category id in the shared enabled list
 * and reports the change to the callback with the list and the single id that was added or
 * removed.
 */
package cz.pritanex.pritanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kyleduo.switchbutton.SwitchButton;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.SpotCategory;

import java.util.Collections;
import java.util.List;

public class SpotsParentCategoriesAdapter extends RecyclerView.Adapter<SpotsParentCategoriesAdapter.ViewHolder> {

    private final List<SpotCategory> categories;
    private final ParentCategoriesCallback callback;
    /**
     * Ids of switched-on categories; the caller's list object, changed in place.
     */
    private final List<Long> enabled;

    public SpotsParentCategoriesAdapter(List<SpotCategory> categories, List<Long> enabled, ParentCategoriesCallback callback) {
        this.categories = categories;
        this.callback = callback;
        this.enabled = enabled;

        Collections.sort(categories, (lhs, rhs) -> Integer.compare(lhs.getPosition(), rhs.getPosition()));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.spots_parent_categories_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SpotCategory category = categories.get(position);

        holder.name.setText(category.getName());

        // The old listener is removed first; a recycled holder still holds the listener for its
        // previous category, which setChecked below would otherwise fire, editing enabled for the
        // wrong id.
        holder.switchButton.setOnCheckedChangeListener(null);

        if (enabled.contains(category.getId())) {
            holder.switchButton.setChecked(true);
        } else {
            holder.switchButton.setChecked(false);
        }

        holder.switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The contains checks keep ids unique and skip the callback when the switch state
            // already matches the list.
            if (isChecked && !enabled.contains(category.getId())) {
                enabled.add(category.getId());
                // Exactly one of addedId and removedId is non-null in each call.
                callback.onParentCategoriesChange(enabled, category.getId(), null);
            } else if (!isChecked && enabled.contains(category.getId())) {
                enabled.remove(category.getId());
                callback.onParentCategoriesChange(enabled, null, category.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public interface ParentCategoriesCallback {
        void onParentCategoriesChange(List<Long> categoriesIds, Long addedId, Long removedId);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView name;
        private final SwitchButton switchButton;

        public ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            switchButton = itemView.findViewById(R.id.switch_btn);
        }
    }
}
