/*
 * Lists fish by name and getLat text, in either single-choice or multiple mode chosen by the
 * constructor. In single mode selectedId decides which row shows a tick, and the views of the
 * ticked row are remembered so a new tap can clear them without a rebind; in multiple mode each
 * tap just reports the tapped fish in a one-element list. A case-insensitive name filter swaps the
 * displayed list while original stays whole, and every tap hides the soft keyboard.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.FishSelectListener;
import cz.pritanex.pritanex.model.Fish;
import cz.pritanex.pritanex.view.RoundCheckBox;

import java.util.ArrayList;
import java.util.List;

public class FishAdapter extends RecyclerView.Adapter<FishAdapter.FishViewHolder> implements Filterable {
    private List<Fish> fishes;
    private List<Fish> original;
    private FishSelectListener listener;
    /**
     * 0 stands for no selection; every comparison goes through equals on the boxed Long.
     */
    private Long selectedId = 0l;
    private int selectedPosition = -1;
    /**
     * Views of the row currently showing the tick, kept so a tap on another row can clear them
     * directly.
     */
    private ImageView activeTick;
    private ConstraintLayout activeRow;
    private RoundCheckBox activeRadio;
    private FishFilter fishFilter = new FishFilter();
    private boolean multiple = false;
    private List<Fish> multipleSelect;

    public FishAdapter(List<Fish> original, FishSelectListener listener, Fish selectedFish) {
        this.original = original;
        // Both fields start as the same list; filtering replaces fishes with a new list and never
        // changes original.
        this.fishes = original;
        this.listener = listener;
        if (selectedFish != null)
            this.selectedId = selectedFish.getId();
    }

    public FishAdapter(List<Fish> original, FishSelectListener listener, List<Fish> multipleSelect) {
        this.original = original;
        this.fishes = original;
        this.listener = listener;
        this.multiple = true;
        this.multipleSelect = multipleSelect;
    }

    @NonNull
    @Override
    public FishViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fish_item_child, parent, false);
        return new FishViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FishViewHolder holder, int position) {
        Fish fish = fishes.get(position);
        holder.fishTitle.setText(fish.getName());
        holder.fishLatTitle.setText(fish.getLat());

        // In multiple mode the tick and selected state are not touched here.
        if (!multiple) {
            // Binding the selected fish also records its views as the active ones, so a later tap
            // can clear the tick even after scrolling or filtering.
            if (selectedId.equals(fish.getId())) {
                activeTick = holder.tick;
                activeRow = holder.row;
                holder.tick.setVisibility(View.VISIBLE);
                holder.row.setSelected(true);
            } else {
                holder.tick.setVisibility(View.INVISIBLE);
                holder.row.setSelected(false);
            }
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiple) {
                    // Each tap reports only the tapped fish, wrapped in a new one-element list.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    List<Fish> selectedFish = new ArrayList<>();
                    selectedFish.add(fishes.get(adapterPosition));
                    listener.onMultipleSelectFishes(selectedFish);
                } else {

                    // -1 until the first click and again after each filter. Clicking the already
                    // selected row does nothing, not even hiding the keyboard.
                    if (selectedPosition == holder.getAdapterPosition()) {
                        return;
                    }
                    // Only clears a previous tick when some fish has been selected before.
                    if (!selectedId.equals(0l)) {
                        if (activeTick != null && activeRow != null) {
                            activeTick.setVisibility(View.INVISIBLE);
                            activeRow.setSelected(false);
                        }
                    }
                    // The id of the fish captured at bind is stored, so the tick follows the fish
                    // through filtering; selectedPosition only guards against repeated taps.
                    selectedId = fish.getId();
                    selectedPosition = holder.getAdapterPosition();
                    holder.tick.setVisibility(View.VISIBLE);
                    holder.row.setSelected(true);
                    activeTick = holder.tick;
                    activeRow = holder.row;
                    listener.onSelectFish(fish);
                }
                // Runs after a tap in either mode, which also closes the keyboard left open by
                // typing a filter.
                hideKeyboard(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fishes.size();
    }

    private void hideKeyboard(View view) {
        if (null != view) {
            Context context = view.getContext();
            InputMethodManager inputManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 asks for the keyboard to be hidden with no extra conditions.
            if (null != inputManager)
                inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                        0);
        }
    }

    @Override
    public Filter getFilter() {
        return fishFilter;
    }

    public static class FishViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final TextView fishTitle;
        private final TextView fishLatTitle;
        private final ImageView tick;
        private final ConstraintLayout row;

        private FishViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.row = rootView.findViewById(R.id.row);
            this.fishTitle = view.findViewById(R.id.fish_item_child_title);
            this.fishLatTitle = view.findViewById(R.id.fish_item_child_lat);
            this.tick = view.findViewById(R.id.country_tick);

        }

    }

    private class FishFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both the query and each name are lowercased in the default locale; an empty query
            // matches every fish since contains("") is true, and "tro" matches "Trout".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Always filters the full original list, so widening a query brings back fish that an
            // earlier, narrower query removed.
            final List<Fish> list = original;

            int count = list.size();
            final ArrayList<Fish> nlist = new ArrayList<>(count);

            String filterableString;

            for (Fish fish : list) {
                filterableString = fish.getName();
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(fish);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the filtered list and rebinds all rows, which puts the tick back on
            // whichever visible row matches selectedId.
            fishes = (List<Fish>) results.values;
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }

}
