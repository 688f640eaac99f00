/*
 * Variant of the stats item fragment with an extra open button, which shows the item's total and
 * reports clicks to the parent's StatsCallback. It reuses all of the base setup through
 * super.onCreateView and changes only the layout, through getLayoutId.
 */
package cz.pritanex.pritanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.Stats;

public class StatsItemFragmentExtended extends StatsItemFragment {

    /**
     * Forwards the item and position set up by the base class, and does nothing without a
     * callback.
     */
    private View.OnClickListener openClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (statsCallback != null) {
                statsCallback.openClick(item, position);
            }
        }
    };

    public StatsItemFragmentExtended() {}

    /**
     * Declared to return StatsItemFragment but builds this subclass, with the same argument keys
     * as the base.
     */
    public static StatsItemFragment newInstance(Stats item, int position) {
        StatsItemFragment fragment = new StatsItemFragmentExtended();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ITEM, item);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stats_item_extended;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        Button button = view.findViewById(R.id.profile_stats_open);

        button.setOnClickListener(openClickListener);

        // The total is formatted into the start_open_count string resource.
        button.setText(getString(R.string.start_open_count, item.getTotal()));

        return view;
    }
}
