/*
 * Shows the like, dislike and view counts of one Stats item, with a section icon and two period
 * buttons. The item and its position arrive as arguments and are read in onCreate. onCreateView
 * inflates whatever layout getLayoutId returns, so a subclass can swap the layout, but it must
 * still contain every id looked up here. Clicks on the icon go to the parent fragment's
 * StatsCallback with the item and position; the today button only shows a toast.
 */
package cz.pritanex.pritanex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.StatsCallback;
import cz.pritanex.pritanex.model.Stats;

import java.text.DecimalFormat;

public class StatsItemFragment extends Fragment {

    /**
     * Argument keys, shared with the subclass's newInstance.
     */
    protected static final String ARG_ITEM = "item";
    protected static final String ARG_POSITION = "position";

    /**
     * Groups thousands using the default locale and shows no decimals; 1234567 becomes "1,234,567"
     * in an English locale.
     */
    private final DecimalFormat formatter = new DecimalFormat("#,###");

    /**
     * Protected so subclass listeners can pass them to the callback.
     */
    protected Stats item;
    protected int position;

    /**
     * Null when the parent fragment does not implement StatsCallback; clicks then do nothing.
     */
    protected StatsCallback statsCallback;

    private TextView likes;
    private TextView dislikes;
    private TextView views;

    public StatsItemFragment() {}

    public static StatsItemFragment newInstance(Stats item, int position) {
        StatsItemFragment fragment = new StatsItemFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ITEM, item);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            item = getArguments().getParcelable(ARG_ITEM);
            position = getArguments().getInt(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(getLayoutId(), container, false);
        this.likes = view.findViewById(R.id.profile_stats_likes);
        this.dislikes = view.findViewById(R.id.profile_stats_dislikes);
        this.views = view.findViewById(R.id.profile_stats_views);
        // The counters start with the all-time numbers, the only period that fills them.
        showDataAllTime();
        Button allTime = view.findViewById(R.id.profile_stats_all_time);
        Button today = view.findViewById(R.id.profile_stats_today);

        // One listener serves both period buttons and tells them apart by view id.
        allTime.setOnClickListener(sectionButtonsClickListener);
        today.setOnClickListener(sectionButtonsClickListener);

        ImageView icon = view.findViewById(R.id.profile_stats_icon);
        // The icon resource comes from the item's section.
        icon.setImageResource(item.getSection().getIcon());
        icon.setOnClickListener(iconClickListener);

        return view;
    }

    /**
     * Hook for subclasses; the returned layout must contain every id that onCreateView looks up.
     */
    protected int getLayoutId() {
        return R.layout.fragment_stats_item;
    }

    private View.OnClickListener sectionButtonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.profile_stats_all_time:
                    showDataAllTime();
                    break;
                case R.id.profile_stats_today:
                    showDataToday();
                    break;
            }
        }
    };

    private View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (statsCallback != null){
                statsCallback.iconClick(item, position);
            }
        }
    };

    private void showDataAllTime() {
        likes.setText(formatter.format(item.getLikes()));
        dislikes.setText(formatter.format(item.getDislikes()));
        views.setText(formatter.format(item.getViews()));
    }

    private void showDataToday() {
        // Shows the alert_soon string in a long toast and leaves the counters unchanged.
        Toast.makeText(getContext(), getString(R.string.alert_soon), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a parent fragment can become the callback; the host activity is not checked.
        if (getParentFragment() instanceof StatsCallback){
            statsCallback = (StatsCallback) getParentFragment();
        }
    }
}
