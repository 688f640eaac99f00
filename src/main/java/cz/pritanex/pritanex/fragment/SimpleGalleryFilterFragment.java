/*
 * Lets the user pick the sort order of a gallery and then reopens the gallery page with it. A
 * filter Bundle is either passed in through newInstance or created with a default, and it is kept
 * for the fragment's lifetime. Each of the four order buttons marks itself as the only selected
 * button and writes its key into that Bundle under "order_by", so the selection and the Bundle
 * change together. onViewCreated replays the stored order through the same click methods, and
 * search leaves this screen and hands the Bundle on to the gallery page.
 */
package cz.pritanex.pritanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.HomePagesAdapter;
import cz.pritanex.pritanex.listener.MainFragmentManager;

public class SimpleGalleryFilterFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the caller's previous filters.
     */
    private static final String ARG_OLD_FILTERS = "old_filters";
    /**
     * Filter values shared by every click handler and sent on by search; after onCreate it is
     * never null.
     */
    private Bundle filters;
    @BindView(R.id.gallery_filter_from_new)
    protected Button fromNew;

    @BindView(R.id.gallery_filter_from_best)
    protected Button fromBest;

    @BindView(R.id.gallery_filter_from_visit)
    protected Button fromVisit;

    @BindView(R.id.gallery_filter_from_dislikes)
    protected Button fromDislikes;

    @NonNull
    public static SimpleGalleryFilterFragment newInstance(Bundle bundle) {
        SimpleGalleryFilterFragment fragment = new SimpleGalleryFilterFragment();
        Bundle args = new Bundle();
        args.putBundle(ARG_OLD_FILTERS, bundle);
        fragment.setArguments(args);
        return fragment;
    }

    public SimpleGalleryFilterFragment() {
        // Required empty public constructor
    }

    @Override protected String getAnalyticsScreenName() {
        return "gallery_filters";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments, or the key holds no Bundle, the fragment falls back to a
        // fresh filter set ordered by date.
        if (getArguments() != null){
            filters = getArguments().getBundle(ARG_OLD_FILTERS);
        }
        if (filters == null){
            filters = createNewFilters();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_simple_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The stored order is shown by calling the same handler a click would, so the button
        // selection matches the Bundle. An "order_by" value outside the four known ones leaves
        // every button unselected and the Bundle unchanged.
        if (filters.containsKey("order_by")) {
            switch (filters.getString("order_by")) {
                case "date_time":
                    doFromNew();
                    break;
                case "likes":
                    doFromBest();
                    break;
                case "views":
                    doFromVisit();
                    break;
                case "dislikes":
                    doFromFav();
                    break;
            }
        }
        else {
            // With no order stored, the newest-first order is selected and written, so the Bundle
            // carries an order even when the caller gave none.
            doFromNew();
        }

        // if gallery is the current user's gallery => user can order by dislikes
        if (filters.containsKey("id_user_show")
            && filters.getLong("id_user_show") == getCallback().getLoggedUser().getId()) {
            fromDislikes.setVisibility(View.VISIBLE);
        }
        else {
            // GONE rather than disabled, so the button takes no space in the layout.
            fromDislikes.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.gallery_filter_search)
    protected void search() {
        // The activity's fragment manager is read before the pop below, which can remove this
        // fragment from its activity.
        MainFragmentManager mainFragmentManager = ((MainActivity) getActivity()).getMainFragmentManager();

        Bundle extra = new Bundle();
        // The extras name the filter bind type and carry the whole filter Bundle, including the
        // chosen order.
        extra.putInt("bind_type", GalleryFragment.BIND_TYPE_FILTER);
        extra.putBundle("filters", filters);

        // Pops every back stack entry down to and including the one recorded under this class's
        // simple name, so the filter screen is gone before the gallery page is bound.
        getFragmentManager().popBackStackImmediate(SimpleGalleryFilterFragment.class.getSimpleName(),
            FragmentManager.POP_BACK_STACK_INCLUSIVE);

        mainFragmentManager.bindItem(HomePagesAdapter.POSITION_GALLERY, extra);
    }

    @OnClick(R.id.gallery_filter_from_new)
    protected void doFromNew() {
        fromBest.setSelected(false);
        fromVisit.setSelected(false);
        fromDislikes.setSelected(false);
        fromNew.setSelected(true);
        filters.putString("order_by", "date_time");
    }

    @OnClick(R.id.gallery_filter_from_best)
    protected void doFromBest() {
        fromVisit.setSelected(false);
        fromDislikes.setSelected(false);
        fromNew.setSelected(false);
        fromBest.setSelected(true);
        filters.putString("order_by", "likes");
    }

    @OnClick(R.id.gallery_filter_from_visit)
    protected void doFromVisit() {
        fromDislikes.setSelected(false);
        fromNew.setSelected(false);
        fromBest.setSelected(false);
        fromVisit.setSelected(true);
        filters.putString("order_by", "views");
    }

    @OnClick(R.id.gallery_filter_from_dislikes)
    protected void doFromFav() {
        fromNew.setSelected(false);
        fromBest.setSelected(false);
        fromVisit.setSelected(false);
        fromDislikes.setSelected(true);
        filters.putString("order_by", "dislikes");
    }

    @NonNull
    private Bundle createNewFilters() {
        // Default filters hold only an order, by "date_time".
        Bundle newBundle = new Bundle();
        newBundle.putString("order_by", "date_time");
        return newBundle;
    }
}
