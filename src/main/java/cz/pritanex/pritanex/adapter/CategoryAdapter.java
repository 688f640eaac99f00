/*
 * Shows categories as RecyclerView rows and reports taps to a CategorySelectListener in one of two
 * modes. The two-argument constructor turns on multiple mode, where each tap sends a one-element
 * list holding the tapped category and rows are never marked. The three-argument constructor keeps
 * single mode, where one row at a time shows its tick and selected state. In single mode the
 * adapter remembers the selected category id and the tick and row views it last marked, so it can
 * unmark them when another row is tapped.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.CategorySelectListener;
import cz.pritanex.pritanex.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final ConstraintLayout row;
        private final ImageView tick;
        private final TextView name;

        private ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            row = itemView.findViewById(R.id.row);
            tick = itemView.findViewById(R.id.fishing_tick);
            name = itemView.findViewById(R.id.fishing_name);
        }
    }

    List<Category> categories;
    private final CategorySelectListener listener;

    /**
     * -1 means nothing is selected. selectedPosition stays -1 until the selected row is bound or
     * tapped in single mode.
     */
    private int selectedId = -1;
    private int selectedPosition = -1;
    /**
     * Views of the row currently marked in single mode, set both in binding and in the click
     * handler, so the old row can be unmarked without rebinding it.
     */
    private ImageView activeTick;
    private ConstraintLayout activeRow;

    private boolean multiple = false;

    public CategoryAdapter(List<Category> categories, CategorySelectListener listener) {
        this.categories = categories;
        this.listener = listener;
        this.multiple = true;
    }

    /**
     * Single mode; a null selected leaves selectedId at -1 so no row starts ticked.
     */
    public CategoryAdapter(List<Category> categories, CategorySelectListener listener, Category selected) {
        this.categories = categories;
        this.listener = listener;
        if(selected != null) {
            selectedId = selected.id;
        }
    }

    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View userView = inflater.inflate(R.layout.category_item, parent, false);

        // Return a new holder instance
        return new ViewHolder(userView);
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.ViewHolder holder, int position) {
        Category category = categories.get(position);
        holder.name.setText(holder.name.getContext().getString(category.stringRes));

        // In multiple mode tick visibility and selected state are never touched here, so rows keep
        // what the layout gives them.
        if(!multiple) {
            // The match is by category id, and the position is recorded so a later tap on this
            // same row is ignored.
            if(selectedId == category.id) {
                selectedPosition = position;
                activeTick = holder.tick;
                activeRow = holder.row;
                holder.tick.setVisibility(View.VISIBLE);
                holder.row.setSelected(true);
            }else{
                holder.tick.setVisibility(View.INVISIBLE);
                holder.row.setSelected(false);
            }
        }

        holder.rootView.setOnClickListener(v -> {
            if(multiple){
                List<Category> categories = new ArrayList<>();
                int adapterPosition = holder.getAdapterPosition();
                // NO_POSITION means the holder no longer maps to an adapter position, and
                // returning here avoids calling get(-1).
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                categories.add(this.categories.get(adapterPosition));
                listener.onMultipleSelectCategories(categories);
            }else {
                // Tapping the row that is already selected does nothing and does not call the
                // listener again.
                if (selectedPosition == holder.getAdapterPosition())
                    return;
                // The previous row is unmarked through the stored views; with nothing selected yet
                // there is nothing to clear.
                if (selectedId != -1) {
                    if(activeTick != null && activeRow != null) {
                        activeTick.setVisibility(View.INVISIBLE);
                        activeRow.setSelected(false);
                    }
                }
                // Uses the category captured when this row was bound, not one looked up by the
                // current adapter position.
                selectedId = category.id;
                selectedPosition = holder.getAdapterPosition();
                holder.tick.setVisibility(View.VISIBLE);
                holder.row.setSelected(true);
                activeTick = holder.tick;
                activeRow = holder.row;
                listener.onSelectCategory(category);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
