/*
 * Shows the same parent/child category grid but allows one selected child at a time. enabled holds
 * the selected id, or null, and position holds the adapter position of the row last drawn or
 * tapped as selected. A tap sets enabled, fills that icon, asks RecyclerView to rebind the
 * previously selected row so it redraws unfilled, records the new position and passes the chosen
 * SpotCategory to the callback. Tapping the row that is already selected keeps it selected; there
 * is no way to clear the selection here.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.SpotCategory;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpotsCategoriesSingleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<SpotCategory> categories;
    private final List<SpotCategory> parents;
    private final CategoriesSingleCallback callback;
    /**
     * Id of the selected category, or null when nothing is selected.
     */
    private Long enabled;
    /**
     * Adapter position of the row shown as selected; it starts at 0, so the first tap with no
     * selected row bound rebinds row 0.
     */
    private int position;

    public SpotsCategoriesSingleAdapter(List<SpotCategory> categories, Long enabled, CategoriesSingleCallback callback) {
        this.categories = categories;
        this.callback = callback;
        this.enabled = enabled;
        parents = new ArrayList<>();

        // Builds parents and refills each parent's children from scratch, in the pre-sort order of
        // categories.
        for (SpotCategory category : categories) {
            if (category.getParentId() != 0) {
                continue;
            }
            parents.add(category);

            if (category.getChildren() == null)
                category.setChildren();
            category.getChildren().clear();
            for (SpotCategory child : categories) {
                if (category.getId().equals(child.getParentId())) {
                    child.setParent(category);
                    category.getChildren().add(child);
                }
            }
        }

        Collections.sort(parents, (lhs, rhs) -> Integer.compare(lhs.getPosition(), rhs.getPosition()));
        Collections.sort(this.categories, (lhs, rhs) -> Integer.compare(lhs.getPosition(), rhs.getPosition()));
    }

    @Override
    public int getItemViewType(int position) {
        SpotCategory category = getCategory(position);
        if (category == null) {
            return -1;
        }

        if (category.getParentId() == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Maps an adapter position to a parent or child: one slot per parent, then one per child,
     * returning null beyond the end. Example: parents A (1 child) and B (2 children) give 0=A,
     * 1=A1, 2=B, 3=B1, 4=B2.
     */
    private SpotCategory getCategory(int position) {
        int actPos = 0;
        for (int i = 0; i < parents.size(); i++) {
            if (actPos == position) {
                return parents.get(i);
            }
            actPos++;

            if (actPos + parents.get(i).getChildren().size() >= position) {
                for (int j = 0; j < parents.get(i).getChildren().size(); j++) {
                    if (actPos == position) {
                        return parents.get(i).getChildren().get(j);
                    }
                    actPos++;
                }
            } else {
                actPos += parents.get(i).getChildren().size();
            }
        }

        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.spots_categories_parent_title, parent, false);
            return new ParentViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.spots_categories_list_item, parent, false);
            return new ViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        SpotCategory category = getCategory(position);
        if (category == null) {
            return;
        }

        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            Context c = viewHolder.name.getContext();

            viewHolder.name.setText(category.getName());
            // Binding the selected row stores its position, so the next tap knows which row to
            // redraw unfilled.
            if (enabled != null && enabled.equals(category.getId())) {
                this.position = position;
                int id = c.getResources().getIdentifier("ic_spot_fill_" + category.getId(), "drawable", c.getPackageName());
                GlideApp.with(viewHolder.name)
                        .load(id)
                        .into(viewHolder.icon);
            } else {
                int id = c.getResources().getIdentifier("ic_spot_" + category.getId(), "drawable", c.getPackageName());
                GlideApp.with(viewHolder.name)
                        .load(id)
                        .into(viewHolder.icon);
            }

            viewHolder.icon.setOnClickListener(v -> {
                // A tap only selects; it never clears enabled, so tapping the selected item again
                // leaves it selected.
                enabled = category.getId();

                int id = c.getResources().getIdentifier("ic_spot_fill_" + category.getId(), "drawable", c.getPackageName());
                GlideApp.with(viewHolder.name)
                        .load(id)
                        .into(viewHolder.icon);
                // The old row must be refreshed before position is overwritten; in reverse order
                // the newly tapped row would be rebound and the old one would stay filled. The
                // rebind draws the old row unfilled because enabled already holds the new id.
                notifyItemChanged(this.position);
                // position here is the bind-time position captured by the lambda.
                this.position = position;
                callback.onCategoriesChange(category);
            });

        } else if (holder instanceof ParentViewHolder) {
            ParentViewHolder parentViewHolder = (ParentViewHolder) holder;
            parentViewHolder.name.setText(category.getName());
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void setLayoutManager(GridLayoutManager manager, final int spanCount) {
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Title rows take the whole row; children share it spanCount to a row when the
                // manager's span count divides evenly.
                return getItemViewType(position) == 0 ? manager.getSpanCount() : manager.getSpanCount() / spanCount;
            }
        });
    }

    public interface CategoriesSingleCallback {
        void onCategoriesChange(SpotCategory category);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView name;
        private final ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
        }
    }

    public static class ParentViewHolder extends RecyclerView.ViewHolder {

        private final TextView name;

        public ParentViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
        }
    }
}
