/*
 * Shows a horizontal strip of subcategory chips: position 0 is "All", position 1 is an empty
 * spacer, and each later position is one category. visibleSet holds the selected ids, and an empty
 * set means every category is shown as selected. A tap changes the set, redraws every chip and
 * passes the set to the listener. The selection comes in as a semicolon-separated id string
 * through the constructor or setIds.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.BazzarCategory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BazzarCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final int unactiveColor = Color.parseColor("#555555");
    private static final int activeColor = Color.parseColor("#ffffff");
    private List<BazzarCategory> categories;
    /**
     * The listener receives this same instance, so it sees later changes unless it copies it.
     */
    private final Set<Long> visibleSet = new HashSet<>();
    private final Context context;
    private final SubCategoryListener listener;

    public BazzarCategoryAdapter(List<BazzarCategory> categories, Context context, String rawIds, SubCategoryListener listener) {
        this.categories = categories;
        this.context = context;
        this.listener = listener;
        buildSet(rawIds);
    }

    /**
     * Splits on semicolons and skips blank parts, so ";3;7;" gives {3, 7} and an empty string
     * gives an empty set; a part that is not a whole number makes Long.parseLong throw
     * NumberFormatException.
     */
    private void buildSet(String rawIds) {
        this.visibleSet.clear();

        Log.d("buildsSEt", "ids: " + rawIds);
        for (String id : rawIds.split(";")) {
            if (!id.trim().isEmpty()) {
                Log.d("buildsSEt", "part: " + id.trim());

                this.visibleSet.add(Long.parseLong(id.trim()));
            }
        }
    }

    public void setIds(String rawIds) {
        buildSet(rawIds);

    }

    /**
     * No notify happens here; the caller must refresh, as bindCategories does.
     */
    public void setCategories(List<BazzarCategory> categories) {
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subcategory_item, parent, false);
            return new ViewHolder(view);
        }
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subcategory_item_empty, parent, false);
            return new EmptyViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subcategory_item, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (position == 0) {
            ViewHolder bHolder = (ViewHolder) holder;

            bHolder.name.setText(bHolder.name.getContext().getString(R.string.all));

            // "All" is highlighted when nothing is selected or when the set is the same size as
            // the category list, e.g. three categories with ids {1, 2, 3} selected.
            if (visibleSet.isEmpty() || visibleSet.size() == categories.size()) {
                bHolder.root.setSelected(true);
                bHolder.name.setTextColor(activeColor);
            } else {
                bHolder.root.setSelected(false);
                bHolder.name.setTextColor(unactiveColor);

            }

            bHolder.root.setOnClickListener((view) -> {
                // Tapping "All" acts only on a partial selection: it clears the set, which the
                // chips read as all selected.
                if (!visibleSet.isEmpty() && visibleSet.size() != categories.size()) {

                    visibleSet.clear();
                    notifyDataSetChanged();
                    listener.onSubCategoriesChange(visibleSet);
                }

            });

        } else if (position != 1) {
            // position 1 is an empty spacer item with nothing to bind
            ViewHolder bHolder = (ViewHolder) holder;

            // Subtracts 2 for the "All" chip and the spacer.
            BazzarCategory bCat = categories.get(position - 2);
            bHolder.name.setText(bCat.getName());

            // The selection is captured at bind time. The click toggles based on that value, which
            // stays correct because every change calls notifyDataSetChanged and rebinds the chips.
            boolean selected = visibleSet.contains(bCat.getId());
            if (visibleSet.isEmpty() || selected) {
                bHolder.root.setSelected(true);
                bHolder.name.setTextColor(activeColor);
            } else {
                bHolder.root.setSelected(false);
                bHolder.name.setTextColor(unactiveColor);
            }

            bHolder.root.setOnClickListener((view) -> {
                if (selected) {
                    visibleSet.remove(bCat.getId());
                } else {
                    visibleSet.add(bCat.getId());
                }

                notifyDataSetChanged();
                listener.onSubCategoriesChange(visibleSet);
            });


        }


    }

    @Override
    public int getItemCount() {
        // Two rows beyond the categories, for "All" and the spacer.
        return categories.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 has no case of its own in onCreateViewHolder and falls through to the chip
        // layout.
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else {
            return 2;
        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final View root;
        private final TextView name;

        public ViewHolder(View root) {
            super(root);
            this.root = root;
            this.name = root.findViewById(R.id.text);

        }


    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        private final View root;

        public EmptyViewHolder(View root) {
            super(root);
            this.root = root;

        }


    }

    public interface SubCategoryListener {
        void onSubCategoriesChange(Set<Long> subcategories);
    }


}
