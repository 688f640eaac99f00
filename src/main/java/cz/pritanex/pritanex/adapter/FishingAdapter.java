/*
 * Binds a list of Fishing records to RecyclerView rows and reports taps to a
 * FishingSelectListener. The two-argument constructor turns on multiple mode: a tap hands the
 * listener a one-element list and no row gets a tick. The three-argument constructor keeps single
 * mode: the row whose id matches selectedId gets the tick and the selected state. In single mode,
 * bind and tap share selectedId, selectedPosition, activeTick and activeRow, so a tap can clear
 * the previously marked row without rebinding the list.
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
import cz.pritanex.pritanex.listener.FishingSelectListener;
import cz.pritanex.pritanex.model.Fishing;

import java.util.ArrayList;
import java.util.List;

public class FishingAdapter extends RecyclerView.Adapter<FishingAdapter.ViewHolder> {

    List<Fishing> fishings;
    private final FishingSelectListener listener;
    /**
     * Id of the chosen record, where -1 means none. It stays -1 when the three-argument
     * constructor gets a null active record.
     */
    private Long selectedId = (long)-1;
    /**
     * -1 until the selected row is bound or tapped.
     */
    private int selectedPosition = -1;
    /**
     * Views of the row currently marked, kept so the next tap can clear them directly.
     */
    private ImageView activeTick;
    private ConstraintLayout activeRow;
    /**
     * Stays false unless the two-argument constructor ran, and chooses between the multiple and
     * single tap paths below.
     */
    private boolean multiple = false;

    public FishingAdapter(List<Fishing> fishings, FishingSelectListener listener){
        this.fishings = fishings;
        this.listener = listener;
        this.multiple = true;
    }

    public FishingAdapter(List<Fishing> fishings, FishingSelectListener listener, Fishing active) {
        this.fishings = fishings;
        this.listener = listener;
        if (active != null) {
            this.selectedId = active.getId();
        }
    }


    @Override
    public FishingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.fishing_item, parent, false);

        FishingAdapter.ViewHolder viewHolder = new FishingAdapter.ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(FishingAdapter.ViewHolder holder, int position) {
        Fishing f = fishings.get(position);
        holder.name.setText(f.getName());

        // In multiple mode nothing here or in the tap handler changes the tick or selected state,
        // so rows keep the layout's defaults.
        if (!multiple) {
            // Binding the matching row records its position and views so a later tap can clear
            // them. For example, with selectedId 7 and the item at position 3 holding id 7,
            // selectedPosition becomes 3.
            if (selectedId.equals(f.getId())) {
                selectedPosition = position;
                activeTick = holder.tick;
                activeRow = holder.row;

                holder.tick.setVisibility(View.VISIBLE);
                holder.row.setSelected(true);
            } else {
                holder.tick.setVisibility(View.INVISIBLE);
                holder.row.setSelected(false);
            }
        }

        holder.rootView.setOnClickListener(v -> {
            if (multiple) {
                // A detached holder or one pending layout reports NO_POSITION, and indexing the
                // list with it would fail, so the tap is dropped.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                List<Fishing> fishingList = new ArrayList<>();
                fishingList.add(fishings.get(holder.getAdapterPosition()));
                listener.onMultipleSelectFishing(fishingList);
            }else {
                // Tapping the row that is already selected does nothing and does not call the
                // listener again.
                if (this.selectedPosition == holder.getAdapterPosition()) {
                    return;
                }

                // deselect previous
                if (!this.selectedId.equals(-1L)) {
                    if (activeTick != null && activeRow != null) {
                        activeTick.setVisibility(View.INVISIBLE);
                        activeRow.setSelected(false);
                    }
                }

                // f is the item captured at bind time, while the position is read fresh from the
                // holder.
                this.selectedId = f.getId();
                this.selectedPosition = holder.getAdapterPosition();

                // select
                holder.tick.setVisibility(View.VISIBLE);
                holder.row.setSelected(true);

                activeTick = holder.tick;
                activeRow = holder.row;

                // The listener is told of the choice only after the tick has moved to this row.
                listener.onSelectFishing(f);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fishings.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final ConstraintLayout row;
        private final ImageView tick;
        private final TextView name;

        private ViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.row = itemView.findViewById(R.id.row);
            this.tick = itemView.findViewById(R.id.fishing_tick);
            this.name = itemView.findViewById(R.id.fishing_name);
        }
    }
}
