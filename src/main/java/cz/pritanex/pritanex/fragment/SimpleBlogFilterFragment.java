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

/**
 * Lets the user pick one sort order for a single author's blog or the saved posts, where the full
 * BlogFilterFragment does not apply. The choice lives in the filters bundle under "order_by", and
 * search() hands that bundle back to the blog page (1) as a filter bind.
 */
public class SimpleBlogFilterFragment extends BaseFragment {

    private static final String ARG_OLD_FILTERS = "old_filters";
    private Bundle filters;
    @BindView(R.id.blog_filter_from_new)
    protected Button fromNew;

    @BindView(R.id.blog_filter_from_best)
    protected Button fromBest;

    @BindView(R.id.blog_filter_from_visit)
    protected Button fromVisit;

    @BindView(R.id.blog_filter_from_dislikes)
    protected Button fromDislikes;

    @NonNull
    public static SimpleBlogFilterFragment newInstance(Bundle bundle) {
        SimpleBlogFilterFragment fragment = new SimpleBlogFilterFragment();
        Bundle args = new Bundle();
        // The caller's bundle is stored as given and may be null. onCreate then replaces null with
        // defaults.
        args.putBundle(ARG_OLD_FILTERS, bundle);
        fragment.setArguments(args);
        return fragment;
    }

    public SimpleBlogFilterFragment() {
        // Required empty public constructor
    }

    @Override protected String getAnalyticsScreenName() {
        return "blog_filters";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filters = getArguments().getBundle(ARG_OLD_FILTERS);
        }
        if (filters == null) {
            filters = createNewFilters();
        } else {
            // Works on a copy, so leaving with back does not change the blog page's filters.
            filters = new Bundle(filters);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blog_simple_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dislikes order is offered only on the user's own blog.
        boolean ownBlog = filters.containsKey("id_user_show")
                && getCallback() != null
                && filters.getLong("id_user_show") == getCallback().getLoggedUser().getId();
        fromDislikes.setVisibility(ownBlog ? View.VISIBLE : View.GONE);

        // Reapplies the stored order to the buttons. A missing key, an unknown value, or dislikes
        // outside the own blog select "date_time".
        String orderBy = filters.getString("order_by", "date_time");
        switch (orderBy) {
            case "likes":
                doFromBest();
                break;
            case "views":
                doFromVisit();
                break;
            case "dislikes":
                if (ownBlog) {
                    doFromDislikes();
                } else {
                    doFromNew();
                }
                break;
            default:
                doFromNew();
                break;
        }
    }

    @OnClick(R.id.blog_filter_search)
    protected void search() {
        // Read before popping, while the fragment is still attached to its activity.
        MainFragmentManager mainFragmentManager = ((MainActivity) getActivity()).getMainFragmentManager();

        Bundle extra = new Bundle();
        extra.putInt(BlogFragment.BIND_TYPE, BlogFragment.BIND_TYPE_FILTER);
        extra.putBundle(BlogFragment.DATA_FILTERS, filters);

        // Pops this screen and everything above it; replaceFragment adds it to the back stack
        // under the class's simple name.
        getFragmentManager().popBackStackImmediate(SimpleBlogFilterFragment.class.getSimpleName(),
            FragmentManager.POP_BACK_STACK_INCLUSIVE);

        mainFragmentManager.bindItem(HomePagesAdapter.POSITION_BLOG, extra);
    }

    /**
     * Each order handler deselects the other buttons, selects its own and overwrites "order_by",
     * so exactly one order is active at a time.
     */
    @OnClick(R.id.blog_filter_from_new)
    protected void doFromNew() {
        select(fromNew);
        filters.putString("order_by", "date_time");
    }

    @OnClick(R.id.blog_filter_from_best)
    protected void doFromBest() {
        select(fromBest);
        filters.putString("order_by", "likes");
    }

    @OnClick(R.id.blog_filter_from_visit)
    protected void doFromVisit() {
        select(fromVisit);
        filters.putString("order_by", "views");
    }

    @OnClick(R.id.blog_filter_from_dislikes)
    protected void doFromDislikes() {
        select(fromDislikes);
        filters.putString("order_by", "dislikes");
    }

    private void select(Button selected) {
        fromNew.setSelected(selected == fromNew);
        fromBest.setSelected(selected == fromBest);
        fromVisit.setSelected(selected == fromVisit);
        fromDislikes.setSelected(selected == fromDislikes);
    }

    @NonNull
    private Bundle createNewFilters() {
        Bundle newBundle = new Bundle();
        newBundle.putString("order_by", "date_time");
        return newBundle;
    }
}
