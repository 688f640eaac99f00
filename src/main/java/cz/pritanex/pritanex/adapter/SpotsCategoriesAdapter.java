/*
 * Shows spot categories in a RecyclerView grid as a flattened two-level list, where each top-level
 * category (parentId 0) is followed by its own children. The constructor links every child to its
 * parent, rebuilds each parent's children list and sorts by position. getCategory maps an adapter
 * position onto that flattened order, and getItemViewType, onBindViewHolder and the span lookup
 * all depend on it. Tapping a child's icon toggles its id in the enabled list, swaps between the
 * filled and plain drawable, and hands the whole list to the callback. The list is the caller's
 * own object, so the caller sees those edits directly.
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

/**
 * Adapter showing spot categories grouped under their parent categories.
 * <p>
 * Meant for a RecyclerView with a GridLayoutManager; after calling
 * {@link #setLayoutManager(GridLayoutManager, int)} each parent title takes
 * a whole row and its children follow it in the grid.
 */

public class SpotsCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list passed in, sorted in place by position in the constructor; its size is used as the
     * item count.
     */
    private final List<SpotCategory> categories;
    /**
     * Top-level categories in position order; getCategory walks this list and each parent's
     * children, not categories.
     */
    private final List<SpotCategory> parents;
    private final CategoriesCallback callback;
    /**
     * Ids of the selected categories; the same list object the caller passed, changed in place by
     * icon taps.
     */
    private final List<Long> enabled;

    public SpotsCategoriesAdapter(List<SpotCategory> categories, List<Long> enabled, CategoriesCallback callback) {
        this.categories = categories;
        this.callback = callback;
        this.enabled = enabled;

        // Children lists are cleared before being filled, so building an adapter again over the
        // same SpotCategory objects does not add duplicate children.
        parents = new ArrayList<>();
        for (SpotCategory category : categories) {
            if (category.getParentId() != 0) {
                continue;
            }
            parents.add(category);


            if (category.getChildren() == null)
                category.setChildren();
            category.getChildren().clear();


            // Children are collected in the order categories has at this point, which is before
            // the sort below, so they are not reordered by position.
            for (SpotCategory child : categories) {
                if (category.getId().equals(child.getParentId())) {
                    child.setParent(category);
                    category.getChildren().add(child);
                }
            }
        }

        // Parents drive the display order; the sort of categories only changes the caller's list
        // order, not what getCategory returns.
        Collections.sort(parents, (lhs, rhs) -> Integer.compare(lhs.getPosition(), rhs.getPosition()));
        Collections.sort(this.categories, (lhs, rhs) -> Integer.compare(lhs.getPosition(), rhs.getPosition()));
    }

    /**
     * Returns 0 for a top-level title row, 1 for a child tile and -1 when the position maps to no
     * category; onCreateViewHolder's else branch gives -1 a child holder too.
     */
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
     * Walks parents, counting one slot for the parent and one per child. Example: parents A (2
     * children) and B (1 child) give 0=A, 1=A1, 2=A2, 3=B, 4=B1; for position 4, A is skipped
     * (actPos 0→1→3), then B moves actPos to 4 and returns B1. Returns null past the last child;
     * each call is linear in the number of rows.
     */
    private SpotCategory getCategory(int position) {
        int actPos = 0;
        for (int i = 0; i < parents.size(); i++) {
            if (actPos == position) {
                return parents.get(i);
            }
            actPos++;

            // If the target cannot be among this parent's children, all of them are skipped in one
            // step instead of being looped over.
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
        // A position with no category leaves the holder's views as they were.
        if (category == null) {
            return;
        }

        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            Context c = viewHolder.name.getContext();

            viewHolder.name.setText(category.getName());
            if (enabled.contains(category.getId())) {
                // The icon drawable is looked up by name built from the category id,
                // "ic_spot_fill_" plus the id when selected, "ic_spot_" plus the id otherwise;
                // getIdentifier returns 0 when no such drawable exists.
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

            // The listener is set again on every bind, so a recycled holder always toggles the
            // category it currently shows.
            viewHolder.icon.setOnClickListener(v -> {
                if (enabled.contains(category.getId())) {
                    enabled.remove(category.getId());
                    int id = c.getResources().getIdentifier("ic_spot_" + category.getId(), "drawable", c.getPackageName());
                    GlideApp.with(viewHolder.name)
                            .load(id)
                            .into(viewHolder.icon);
                } else {
                    enabled.add(category.getId());
                    int id = c.getResources().getIdentifier("ic_spot_fill_" + category.getId(), "drawable", c.getPackageName());
                    GlideApp.with(viewHolder.name)
                            .load(id)
                            .into(viewHolder.icon);
                }

                // The callback receives the adapter's own enabled list, not a copy.
                callback.onCategoriesChange(enabled);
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

    /**
     * Title rows span the full width and each child gets getSpanCount() / spanCount spans.
     * Example: span count 6 and spanCount 3 give 2 spans per child, so 3 children per row; integer
     * division means span count 4 with spanCount 3 gives 1.
     */
    public void setLayoutManager(GridLayoutManager manager, final int spanCount) {
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getItemViewType(position) == 0 ? manager.getSpanCount() : manager.getSpanCount() / spanCount;
            }
        });
    }

    public interface CategoriesCallback {
        void onCategoriesChange(List<Long> categoriesIds);
    }

    /**
     * Holder for a child tile: name text and the clickable icon.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView name;
        private final ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
        }
    }

    /**
     * Holder for a parent title row, showing only the name.
     */
    public static class ParentViewHolder extends RecyclerView.ViewHolder {

        private final TextView name;

        public ParentViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
        }
    }
}
