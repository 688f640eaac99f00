/*
 * Shows a single-choice list of categories by name, ticking the one whose id matches selectedId,
 * which starts as the id of the optional parent category passed in. Binding sets the tick and
 * selected state from an id comparison. A click clears the previously remembered tick/row pair,
 * marks the clicked row, stores its id and position, then hands the whole category object to the
 * listener.
 */
package cz.pritanex.pritanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.BazzarCategorySelectListener;
import cz.pritanex.pritanex.model.BazzarCategory;

import java.util.List;

public class BazzarSubCategoryAdapter extends RecyclerView.Adapter<BazzarSubCategoryAdapter.ViewHolder> {

    private final BazzarCategorySelectListener listener;

    /**
     * Tick and row currently marked, shared by binding and all click lambdas so a click can unmark
     * the old row in place.
     */
    private ImageView activeTick;

    private ConstraintLayout activeRow;

    List<BazzarCategory> categories;

    /**
     * Id of the chosen category; Long, compared by equals rather than ==, so boxed values with the
     * same number match.
     */
    private Long selectedId = null;

    /**
     * Set only by clicks; starts at -1 so no real position matches before the first click.
     */
    private int selectedPosition = -1;


    public BazzarSubCategoryAdapter(@NonNull List<BazzarCategory> categories,
                                    @NonNull BazzarCategorySelectListener listener,
                                    BazzarCategory parent) {
        this.categories = categories;
        this.listener = listener;
        // A null parent leaves nothing preselected.
        if (parent != null)
            this.selectedId = parent.getId();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BazzarCategory category = categories.get(position);

        holder.name.setText(category.getName());

        // getId() is the receiver of equals, so a category with a null id would throw here; a null
        // selectedId just gives false.
        if (category.getId().equals(selectedId)) {
            activeTick = holder.tick;
            activeRow = holder.row;
            holder.tick.setVisibility(View.VISIBLE);
            holder.row.setSelected(true);
        } else {
            holder.tick.setVisibility(View.INVISIBLE);
            holder.row.setSelected(false);
        }

        holder.rootView.setOnClickListener(view -> {
            // Clicking the row last chosen by click does nothing, avoiding a repeated listener
            // call.
            if (selectedPosition == holder.getAdapterPosition())
                return;

            if (selectedId != null) {
                if (activeTick != null && activeRow != null) {
                    activeTick.setVisibility(View.INVISIBLE);
                    activeRow.setSelected(false);
                }
            }

            // Id is read from the category captured at bind time.
            selectedId = category.getId();

            selectedPosition = holder.getAdapterPosition();
            holder.tick.setVisibility(View.VISIBLE);
            holder.row.setSelected(true);
            activeTick = holder.tick;
            activeRow = holder.row;
            // Passes the full category, not only its id, after the row is marked.
            listener.onSelectParentBazzarSubCategory(category);
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final TextView name;
        private final ConstraintLayout row;
        private final ImageView tick;

        private ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            row = itemView.findViewById(R.id.row);
            tick = itemView.findViewById(R.id.fishing_tick);
            name = itemView.findViewById(R.id.fishing_name);
        }

    }
}
