/*
 * Shows a single-choice list of integer state codes, each row labelled with the text
 * BazzarState.bazzarStateToString gives for it and a tick on the chosen one. The chosen code lives
 * in selectedId, and binding marks every row whose code equals it. A click hides the tick of the
 * row last remembered in activeTick/activeRow, marks the clicked row, stores its code and
 * position, then tells the listener.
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
import cz.pritanex.pritanex.listener.BazzarStateSelectListener;
import cz.pritanex.pritanex.model.BazzarState;

import java.util.List;

public class BazzarStateAdapter extends RecyclerView.Adapter<BazzarStateAdapter.ViewHolder> {

    private final BazzarStateSelectListener listener;

    /**
     * Tick and row of the marked entry, kept so the next click can clear them directly without
     * rebinding; set both when the selected row is bound and when a row is clicked.
     */
    private ImageView activeTick;

    private ConstraintLayout activeRow;

    List<Integer> states;

    /**
     * Compared with each bound code by equals; null means no row starts marked.
     */
    private Integer selectedId = null;

    /**
     * Position of the last clicked row, -1 until the first click, so a first click on a
     * preselected row is still handled.
     */
    private int selectedPosition = -1;


    public BazzarStateAdapter(@NonNull List<Integer> states,
                              @NonNull BazzarStateSelectListener listener,
                              Integer selectedId) {
        this.states = states;
        this.listener = listener;
        if (selectedId != null)
            this.selectedId = selectedId;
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
        Integer state = states.get(position);

        holder.name.setText(BazzarState.bazzarStateToString(holder.name.getContext(),
                state));

        // equals against a null selectedId is false, so with nothing chosen every row is bound
        // unticked and selection flags are reset on recycled views.
        if (state.equals(selectedId)) {
            activeTick = holder.tick;
            activeRow = holder.row;
            holder.tick.setVisibility(View.VISIBLE);
            holder.row.setSelected(true);
        } else {
            holder.tick.setVisibility(View.INVISIBLE);
            holder.row.setSelected(false);
        }

        holder.rootView.setOnClickListener(view -> {
            // A repeat click on the row already chosen by click returns early, so the listener is
            // not called twice for it.
            if (selectedPosition == holder.getAdapterPosition())
                return;

            // Only a previous choice has a tick to hide; activeTick/activeRow stay null until a
            // selected row has been bound or clicked.
            if (selectedId != null) {
                if (activeTick != null && activeRow != null) {
                    activeTick.setVisibility(View.INVISIBLE);
                    activeRow.setSelected(false);
                }
            }

            // The lambda captures this binding's code, so it stores what was shown when the holder
            // was bound.
            selectedId = state;

            selectedPosition = holder.getAdapterPosition();
            holder.tick.setVisibility(View.VISIBLE);
            holder.row.setSelected(true);
            activeTick = holder.tick;
            activeRow = holder.row;
            // The listener runs after the row is visually marked and the new code is stored.
            listener.onSelectBazzarItemState(state);
        });
    }

    @Override
    public int getItemCount() {
        return states.size();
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
