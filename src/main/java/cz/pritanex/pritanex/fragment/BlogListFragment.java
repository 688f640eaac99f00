/*
 * Shows a paged, pull-to-refresh list of blog posts whose items, filters and paging belong to the
 * parent fragment, which onAttach takes as the BlogManager and which onCreateView and every
 * list-type check then read. onCreateView builds the recycler once, asks the manager for a
 * refresh, and has the scroll listener ask it for the next page; the manager answers through
 * onRefresh(List), which updates the adapter, the loading and end flags, the empty-state view and
 * whether the header scrolls. onViewCreated picks one header from the filter bundle: a downloaded
 * user header, the main header with world/country region and recommended bloggers, or a fixed
 * title header. The region and country fields are shared by the header, the saved filter bundle,
 * the bloggers request and the analytics screen name.
 */
package cz.pritanex.pritanex.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.ABlogAdapter;
import cz.pritanex.pritanex.adapter.BlogAdapter;
import cz.pritanex.pritanex.adapter.BlogBestUsersAdapter;
import cz.pritanex.pritanex.adapter.ManageBlogAdapter;
import cz.pritanex.pritanex.dialog.help.BlogHelpDialog;
import cz.pritanex.pritanex.dialog.BlogMenuDialogFragment;
import cz.pritanex.pritanex.dialog.EditBlogDialog;
import cz.pritanex.pritanex.fragment.addblog.AddBlogStep1Fragment;
import cz.pritanex.pritanex.listener.BlogHeaderListener;
import cz.pritanex.pritanex.listener.BlogItemClickListener;
import cz.pritanex.pritanex.listener.BlogManager;
import cz.pritanex.pritanex.listener.BlogRefreshListener;
import cz.pritanex.pritanex.listener.CountrySelectListener;
import cz.pritanex.pritanex.model.BlogItem;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.Stats;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.BlogListEndpoint;
import cz.pritanex.pritanex.rest.BlogSelectedCountriesEndpoint;
import cz.pritanex.pritanex.rest.BloggersListEndopoint;
import cz.pritanex.pritanex.rest.DeleteBlogEndpoint;
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.LoggedUserInfoEndpoint;
import cz.pritanex.pritanex.rest.OtherUserInfoEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.rest.StatsEndpoint;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.BottomNavigationViewBehavior;
import cz.pritanex.pritanex.util.FilterPrefHelper;
import cz.pritanex.pritanex.util.GlideApp;
import cz.pritanex.pritanex.view.ReallyRefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Locale;

public class BlogListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BlogItemClickListener, BlogRefreshListener, ReallyRefreshLayout.ReallyRefreshCallback, CountrySelectListener, BlogBestUsersAdapter.FavsCallback, BlogHeaderListener, BlogMenuDialogFragment.BlogMenuListener, EditBlogDialog.EditBlogDialogCallback {
    /**
     * Keys into the manager's filter bundle that select a list type; the value for "my" is also
     * read as a literal elsewhere.
     */
    private static final String LIST_TYPE_MY = "my";
    public static final String LIST_TYPE_MANAGE = "manage";
    public static final String LIST_TYPE_LEADERBOARD = "leaderboard";

    /**
     * Static, so the value is shared by every instance for the whole process; showBottomMenu
     * writes it only when the host is not in single-page mode.
     */
    private static boolean MENU_VISIBLE = true;
    /**
     * Empty-state view built by createEmptyLayout and added hidden to root; onRefresh(List) shows
     * it only when the manager's whole list is empty.
     */
    protected View noResults;
    @BindView(R.id.blog_tool_bar)
    protected FrameLayout toolBar;
    @BindView(R.id.blog_really_refresh)
    protected ReallyRefreshLayout reallyRefresh;
    @BindView(R.id.blog_list_coordinator_layout)
    protected CoordinatorLayout coordinatorLayout;
    @BindView(R.id.blog_list_app_bar_layout)
    protected AppBarLayout appBarLayout;
    @BindView(R.id.blog_list_header)
    protected FrameLayout headerLayout;
    @BindView(R.id.blog_list_root)
    protected RelativeLayout root;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Parent fragment set in onAttach; it owns the item list, the filter bundle and the
     * refresh/paging requests that call back into this fragment.
     */
    BlogManager blogManager;
    /**
     * Either a ManageBlogAdapter or a BlogAdapter, chosen once when the view is first built;
     * main-header code casts it to BlogAdapter.
     */
    ABlogAdapter adapter;
    /**
     * Position of the post whose edit dialog was opened, or -1 when none; onEditBlogOk reads it
     * after the dialog confirms.
     */
    int editPosition = -1;
    private RecyclerView recycler;
    /**
     * Set while a refresh or page load is in flight so the scroll listener does not request
     * another page; onRefresh(List) clears it.
     */
    private boolean loading = false;
    /**
     * Set when a load returns no items, which stops further paging until a new refresh clears it.
     */
    private boolean end = false;
    /**
     * True while the first item is fully visible; menuIconClick uses it to decide whether tapping
     * the menu also reloads.
     */
    private boolean top = true;
    /**
     * Cached inflated view; onCreateView returns it unchanged when the fragment comes back from
     * the back stack, so the list and its adapter survive.
     */
    private View rootView = null;
    /**
     * Position of the post opened in detail; the next onCreateView asks the adapter to animate
     * that item once and then resets it to -1.
     */
    private int backFromPosition = -1;
    /**
     * Also decides whether downloadBloggers sends a country id and which analytics screen name is
     * reported.
     */
    private int region = 2; //1 - selected country; 2 - world
    /**
     * -1 means not resolved yet and 0 means resolution failed or was reset; onSaveInstanceState
     * saves the country state only when it is not -1.
     */
    private long currentCountry = -1;
    private String countryName = "";
    private String countryISO = "";
    /**
     * Read from the arguments; when true and the manager already holds items, the first view
     * creation skips the initial refresh.
     */
    private boolean firstInstance;
    /**
     * Set once createHeader has built the user header, so a rebuilt view does not download the
     * user again.
     */
    private boolean hasHeader = false;
    /**
     * Keeps createMainHeader from running twice for one view and makes pull-to-refresh also reload
     * bloggers and the best post.
     */
    private boolean hasMainHeader = false;

    /**
     * Creates the fragment without arguments, so firstInstance stays false and the first view
     * always refreshes.
     */
    public static BlogListFragment newInstance() {
        return new BlogListFragment();
    }

    /**
     * The flag goes into the arguments rather than a field so it survives the fragment being
     * recreated by the system.
     */
    public static BlogListFragment newInstance(boolean firstInstance) {
        BlogListFragment blogListFragment = new BlogListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("first_instance", firstInstance);
        blogListFragment.setArguments(bundle);
        return blogListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when there are no arguments or the key is missing.
        firstInstance = getArguments() != null && getArguments().getBoolean("first_instance", false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the country only once it has been resolved; the region is also written to app
        // preferences, which onReallyRefresh later clears.
        if (currentCountry != -1) {
            outState.putLong("country_id", currentCountry);
            outState.putString("country_name", countryName);
            outState.putString("country_iso", countryISO);
            outState.putInt("region", region);
            SharedPreferences.Editor e = ((PritaNexApp) getContext().getApplicationContext()).preferences.edit();
            e.putInt("blog_selected_region", region);
            e.apply();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built only on the first call for this instance; later calls return rootView,
        // with only the back-from-detail animation below running each time.
        if (rootView == null) {
            View view = inflater.inflate(R.layout.fragment_blog_list, container, false);
            // On a fresh start the list counts as loading, so the scroll listener cannot request a
            // page before the first refresh arrives.
            if (savedInstanceState == null) {
                loading = true;
            }
            recycler = view.findViewById(R.id.blog_list_recycler);
            recycler.setLayoutManager(new LinearLayoutManager(getContext()));
            recycler.setHasFixedSize(true);

            // Keeps up to 20 off-screen item views ready so scrolling back does not rebind them.
            recycler.setItemViewCacheSize(20);
            recycler.setDrawingCacheEnabled(true);
            recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            // The cast relies on the recycler's default item animator being a SimpleItemAnimator;
            // turning change animations off makes item updates redraw without a cross-fade.
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recycler.getItemAnimator();
            itemAnimator.setSupportsChangeAnimations(false);

            // The manage flag picks the editable adapter; both adapters get the manager's item
            // list, which the delete callback below edits directly.
            if (blogManager.getFilters() != null && blogManager.getFilters().getBoolean(LIST_TYPE_MANAGE, false)) {
                adapter = new ManageBlogAdapter(blogManager.getBlogItems(), getContext(), this);
            } else {
                adapter = new BlogAdapter(blogManager.getBlogItems(), getActivity(), this);
            }
            adapter.setHasFilters(hasFilters());

            recycler.setAdapter(adapter);

            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Runs on every scroll step; top tracks whether the list is scrolled to its
                    // first item.
                    int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

                    top = pos == 0;

                    // Pages ahead of the bottom: with 20 items, a last fully visible position of
                    // 17 meets 20 - 3 = 17 and triggers loadNext; loading set right after blocks
                    // repeats until onRefresh(List).
                    if (!loading && !end && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() >= recyclerView.getLayoutManager().getItemCount() - 3) {
                        blogManager.loadNext(BlogListFragment.this);
                        loading = true;
                        // Posted rather than called directly, so the adapter change happens after
                        // the current scroll callback has returned.
                        new Handler().post(() -> adapter.loading(true));
                    }
                }
            });
            refreshLayout = view.findViewById(R.id.blog_refresh);
            refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            refreshLayout.setOnRefreshListener(this);

            // Refreshes on a fresh start unless this is the first instance and items are already
            // loaded, and always in single-page mode; e.g. first instance with 10 items skips,
            // with 0 items refreshes.
            if ((savedInstanceState == null && (!firstInstance || blogManager.getBlogItems().size() == 0)) || getCallback().isSinglePage()) {
                loading = true;
                refreshLayout.setRefreshing(true);
                blogManager.refresh(this);
            }

            // createEmptyLayout adds to root next, so if the bound view is still null it is looked
            // up in the freshly inflated layout.
            if (root == null) {
                root = view.findViewById(R.id.blog_list_root);
            }

            createEmptyLayout();
            rootView = view;

            // Cleared with each new view so onViewCreated builds the main header for it.
            hasMainHeader = false;
        }
        // Runs for cached views too, so returning from a detail screen animates the post that was
        // opened.
        if (backFromPosition != -1) {
            adapter.notifyItemAnimated(backFromPosition);
            backFromPosition = -1;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bottom menu is shown only for the general list, not for saved, user, own, manage or
        // leaderboard lists.
        showBottomMenu(isDefaultList());
        // User, own and manage lists get a downloaded user header; saved-post lists get none here;
        // every other list, leaderboard included, gets the main header.
        if (blogManager.getFilters() != null &&
                (blogManager.getFilters().containsKey("id_user_show") ||
                        blogManager.getFilters().getBoolean("my", false) ||
                        blogManager.getFilters().getBoolean(LIST_TYPE_MANAGE, false))
        ) {
            if (!hasHeader) {
                downloadUser();
            }
        } else if (!isFavList()) {
            createMainHeader(savedInstanceState);
        }

        // Saved posts get a title header except inside the saved-posts screen; leaderboard lists
        // get their own title header.
        if (isFavList() == true && !blogManager.getFilters().getBoolean("savedPostsFragment", false)) {
            createTitleHeader(R.layout.blog_list_title_header_fav);
        } else if (isLeaderboardList()) {
            createTitleHeader(R.layout.blog_list_title_header_leaderboard);
        }

        ((CoordinatorLayout.LayoutParams) toolBar.getLayoutParams()).setBehavior(new BottomNavigationViewBehavior());

        // The panel reports its confirmation to onReallyRefresh.
        reallyRefresh.setCallback(this);
    }

    /**
     * Own and manage lists are checked before user lists because their filter bundles can also
     * hold id_user_show; only the general layout has filter and refresh buttons.
     */
    private void createEmptyLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view;
        if (isMyList() || isManageList()) {
            // Inflated without a parent, so the full-size layout params are set explicitly before
            // the view is added to root.
            view = inflater.inflate(R.layout.no_results_layout_manage_blog, null);
        } else if (isUserList()) {
            view = inflater.inflate(R.layout.no_results_layout_user_blog, null);
        } else if (isFavList()) {
            view = inflater.inflate(R.layout.no_results_layout_fav, null);
        } else {
            view = inflater.inflate(R.layout.no_results_layout, null);
            view.findViewById(R.id.no_results_filters).setOnClickListener((v) -> noResultsFilters());
            view.findViewById(R.id.no_results_refresh).setOnClickListener((v) -> noResultsRefresh());
        }
        view.setLayoutParams(lp);
        view.setVisibility(View.GONE);
        noResults = view;
        root.addView(noResults);
    }

    /**
     * Does nothing once the fragment is detached, since inflation and image loading need the
     * activity context.
     */
    private void createTitleHeader(int res) {
        if (getActivity() == null) return;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(res, null);

        if (isLeaderboardList()) {
            ImageView star = header.findViewById(R.id.star);
            if (star != null && blogManager != null && blogManager.getFilters() != null) {
                // The flag image path is built from the lower-cased first_country filter value;
                // with no value the star stays as inflated.
                String url = blogManager.getFilters().getString("first_country", "");
                if (!url.isEmpty()) {
                    GlideApp
                            .with(this)
                            .load(Uri.parse("file:///android_asset/flags/" + url.toLowerCase(Locale.ROOT) + ".png"))
                            .dontAnimate()
                            .into(star);
                    star.setVisibility(View.VISIBLE);
                }
            }
        }

        // Replaces any earlier header so only one title or user header is shown.
        headerLayout.removeAllViews();
        headerLayout.addView(header);
    }

    /**
     * Callback from the manager after a refresh or page load; items is the batch just loaded, not
     * the whole list.
     */
    @Override
    public void onRefresh(List<BlogItem> items) {
        if (adapter != null) {
            adapter.setHasFilters(hasFilters());
            adapter.loading(false);
            adapter.notifyDataSetChanged();
        }
        loading = false;
        // An empty or null batch ends paging; end is cleared again only when the adapter exists.
        if (items == null || items.size() == 0) {
            end = true;
        } else {
            if (adapter != null) {
                end = false;
            }
        }
        refreshLayout.setRefreshing(false);

        // Delayed 100 ms so the recycler has laid out the new items before visible positions are
        // measured.
        new Handler().postDelayed(() -> updateHeaderBehaviour((LinearLayoutManager) recycler.getLayoutManager()), 100);

        // Checks the manager's full list, not the batch: when page 3 comes back empty with 40
        // items loaded, end becomes true but the empty view stays hidden.
        if (blogManager.getBlogItems().size() == 0) {
            noResults.setVisibility(View.VISIBLE);
        } else {
            noResults.setVisibility(View.GONE);
        }
    }

    /**
     * Entry point for pull-to-refresh and for internal reloads; clearing end lets paging resume
     * after the new first page.
     */
    @Override
    public void onRefresh() {
        end = false;
        loading = true;
        blogManager.refresh(this);

        // Only the main header shows recommended bloggers and the best post, so only it reloads
        // them.
        if (hasMainHeader) {
            downloadBloggers();
            downloadBestBlog();
        }
    }

    @Override
    public void onBlogItemClick(BlogItem blogItem, List<View> sharedView, int position, boolean myBlog) {
        // Tells the manager which position is open before the detail screen is created.
        blogManager.changePosition(position);
        boolean transition = false;
        BlogDetailFragment fragment;
        // With shared views, the first view's transition name is handed to the detail fragment and
        // every view is registered as a shared element for the transition.
        if (sharedView == null || sharedView.size() == 0) {
            fragment = BlogDetailFragment.newInstance(blogItem, null, myBlog);
        } else {
            fragment = BlogDetailFragment.newInstance(blogItem, ViewCompat.getTransitionName(sharedView.get(0)), myBlog);
            transition = true;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (transition) {
            for (View view : sharedView) {
                ft.addSharedElement(view, ViewCompat.getTransitionName(view));
            }
        }
        // Inside the saved-posts screen the detail is added on top in that screen's container;
        // elsewhere it replaces the main blog container, both with a back-stack entry.
        if (isFavList() == true && blogManager.getFilters().getBoolean("savedPostsFragment", false)) {
            ft
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .add(R.id.saved_posts_container, fragment, fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            ft
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .replace(R.id.blog_main_container, fragment)
                    .commit();
        }

        if (blogItem != null) {
            Bundle params = new Bundle();
            params.putString("place", "blog");
            params.putLong("blog_id", blogItem.getId());
            // Logged with the signed-in user, so that user must be available when a post is
            // tapped.
            params.putLong("user_id", getCallback().getLoggedUser().getId());
            params.putLong("visited_user_id", blogItem.getUserId());
            AnalyticsUtils.logEvent(getContext(), "blog_detail", params);
        }
        // Stored so the returning view animates this item.
        backFromPosition = position;
    }

    @Override
    public void onBlogItemClick(BlogItem blogItem, List<View> sharedView, int position) {
        // Items from the general adapter are never opened as the user's own post.
        onBlogItemClick(blogItem, sharedView, position, false);
    }

    @Override
    public void onBlogEditClick(BlogItem blogItem, List<View> sharedView, int position) {
        // Only remembers the position here; the edit dialog reports confirmation to onEditBlogOk.
        editPosition = position;
        EditBlogDialog.newInstance().show(getChildFragmentManager(), EditBlogDialog.class.getSimpleName());
    }

    @Override
    public void onEditBlogOk() {
        // Ignores a confirmation when no edit was started.
        if (editPosition == -1) {
            return;
        }
        // Reads the post at the stored position from the manager and opens the first edit step for
        // its id.
        getCallback().replaceFragment(AddBlogStep1Fragment.newInstance(blogManager.getBlogItem(editPosition).getId()), true);
    }

    @Override
    public void onBlogDeleteClick(BlogItem blogItem, int position) {
        // The bottom sheet needs a context, so a detached fragment does nothing.
        if (getContext() == null) {
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        View view = getLayoutInflater().inflate(R.layout.edit_about_delete_dialog, null);
        ImageButton delete = view.findViewById(R.id.delete_about_d_delete);
        ImageButton cancel = view.findViewById(R.id.delete_about_d_cancel);
        dialog.setContentView(view);
        dialog.show();
        cancel.setOnClickListener((c) -> dialog.dismiss());

        // The request carries the signed-in user's id and hash with the post id; the post leaves
        // the list only after the server reports success.
        delete.setOnClickListener((b) -> {
            Bundle params = new Bundle();
            params.putString("lang", getCallback().getLanguage());
            params.putString("hash", getCallback().getLoggedUser().getHash());
            params.putLong("id_user", getCallback().getLoggedUser().getId());
            params.putLong("id", blogItem.getId());

            new DownloadTask(getContext())
                    .setData(params)
                    .setCallback(new RestCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            if (blogManager != null && blogManager.getBlogItems() != null && adapter != null) {
                                // Looks the post up by id, since the list may have changed since the sheet was opened.
                                List<BlogItem> items = blogManager.getBlogItems();
                                for (int i = 0; i < items.size(); i++) {
                                    if (items.get(i) != null && blogItem.getId().equals(items.get(i).getId())) {
                                        items.remove(i);
                                        adapter.notifyItemRemoved(i);
                                        break;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            // Falls back to a generic message when the error text is null.
                            Toast.makeText(getContext(), error != null ? error : "Error", Toast.LENGTH_LONG).show();
                        }
                    })
                    .execute(new DeleteBlogEndpoint());
            // Dismisses the sheet as soon as the request is started rather than waiting for the
            // result.
            dialog.dismiss();
        });
    }

    @Override
    public void onActionUserClick(BlogItem blogItem) {
        // Posts without author info or with author id 0 do not open a profile.
        if (blogItem.getUserInfo() == null || blogItem.getUserInfo().getId() == 0) {
            return;
        }
        Bundle args = new Bundle();
        args.putLong("id", blogItem.getUserInfo().getId());
        // The profile opens in a new activity started for a result with the shared main request
        // code.
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, args, true), MainActivity.MAIN_REQUEST_CODE);

        Bundle params = new Bundle();
        params.putLong("user_id", getCallback().getLoggedUser().getId());
        params.putLong("visited_user_id", blogItem.getUserId());
        AnalyticsUtils.logEvent(getContext(), "blog_recommended_author", params);
    }

    @Override
    public void onAddPost() {
        getCallback().replaceFragment(AddBlogStep1Fragment.newInstance(), true);
    }

    /**
     * Opens a new blog screen whose filters select the user's own posts by date with the manage
     * flag, so that screen builds the editable adapter and the manage empty view.
     */
    @Override
    public void onEditPosts() {
        Bundle params = new Bundle();
        Bundle filters = new Bundle();
        filters.putLong("id_user_show", getCallback().getLoggedUser().getId());
        filters.putString("order_by", "date_time");
        filters.putBoolean(LIST_TYPE_MANAGE, true);
        params.putBundle("filters", filters);
        params.putInt("bind_type", BlogFragment.BIND_TYPE_FILTER);
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_BLOG, params, true), MainActivity.MAIN_REQUEST_CODE);
    }

    /**
     * The filter_fav flag makes the new screen a saved-posts list, where isFavList is true.
     */
    @Override
    public void onSavedPosts() {
        Bundle params = new Bundle();
        Bundle filters = new Bundle();
        filters.putBoolean("filter_fav", true);
        filters.putString("order_by", "date_time");
        params.putBundle("filters", filters);
        params.putInt("bind_type", BlogFragment.BIND_TYPE_FILTER);
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_BLOG, params, true), MainActivity.MAIN_REQUEST_CODE);
    }

    @Override
    public void onResetFilters() {
        // Shows the confirmation panel; the actual reset happens in onReallyRefresh.
        reallyRefresh.show(false);
    }

    @OnClick(R.id.blog_tool_bar)
    protected void addToBlog() {
        // The menu receives whether filters are active so it can offer to reset them.
        BlogMenuDialogFragment.newInstance(hasFilters()).show(getChildFragmentManager(), BlogMenuDialogFragment.class.getSimpleName());
    }

    /**
     * Reloads only when already at the top; it always scrolls to the first item and slides the
     * toolbar back into place over 200 ms.
     */
    public void menuIconClick() {
        showBottomMenu(true);
        if (top) {
            onRefresh();
            refreshLayout.setRefreshing(true);
        }
        recycler.smoothScrollToPosition(0);
        toolBar.clearAnimation();
        toolBar.animate().translationY(0).setDuration(200);
    }

    /**
     * Assumes the manager is a BlogFragment; the filter screen is opened there.
     */
    protected void noResultsFilters() {
        ((BlogFragment) blogManager).filterIconClicked();
    }

    /**
     * Asks the manager to bind again in refresh mode rather than refreshing this list directly.
     */
    protected void noResultsRefresh() {
        Bundle bundle = new Bundle();
        bundle.putInt("bind_type", BlogFragment.BIND_TYPE_REFRESH);
        ((BlogFragment) blogManager).bind(bundle);
    }

    /**
     * On API 21 and later the change slides from the bottom; INVISIBLE keeps the toolbar's space
     * in the layout.
     */
    private void showBottomMenu(boolean show) {
        if (toolBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TransitionManager.beginDelayedTransition(toolBar, new Slide(Gravity.BOTTOM));
            }
            toolBar.setVisibility(show == true ? View.VISIBLE : View.INVISIBLE);
        }
        if (!getCallback().isSinglePage()) {
            MENU_VISIBLE = show;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // blogManager stays unset when the parent is not a BlogManager, while onCreateView and the
        // list checks dereference it.
        if (getParentFragment() instanceof BlogManager) {
            blogManager = (BlogManager) getParentFragment();
        }
    }

    /**
     * A general list is one with none of the five list-type markers in its filters.
     */
    private boolean isDefaultList() {
        return !isFavList() && !isUserList() && !isMyList() && !isManageList() && !isLeaderboardList();
    }

    /**
     * Bundle.getBoolean without a default returns false when the key is absent, so a missing flag
     * means not a saved-posts list.
     */
    private boolean isFavList() {
        return blogManager.getFilters() != null && blogManager.getFilters().getBoolean("filter_fav");
    }

    private boolean isMyList() {
        return blogManager.getFilters() != null && blogManager.getFilters().getBoolean(LIST_TYPE_MY);
    }

    private boolean isManageList() {
        return blogManager.getFilters() != null && blogManager.getFilters().getBoolean(LIST_TYPE_MANAGE);
    }

    /**
     * Tests only key presence, so own and manage lists that carry id_user_show also count as user
     * lists.
     */
    private boolean isUserList() {
        return blogManager.getFilters() != null && blogManager.getFilters().containsKey("id_user_show");
    }

    private boolean isLeaderboardList() {
        return blogManager.getFilters() != null && blogManager.getFilters().getBoolean(LIST_TYPE_LEADERBOARD, false);
    }

    /**
     * Drops the remembered region before rebinding so the reset list does not reuse it.
     */
    @Override
    public void onReallyRefresh() {
        SharedPreferences.Editor e = ((PritaNexApp) getContext().getApplicationContext()).preferences.edit();
        e.remove("blog_selected_region");
        e.apply();
        Bundle bundle = new Bundle();
        bundle.putInt("bind_type", BlogFragment.BIND_TYPE_REFRESH);
        ((BlogFragment) blogManager).bind(bundle);
    }

    @Override
    public void onEdit() {
        // Opens the filter screen seeded with the current filter bundle and an empty second
        // bundle.
        getCallback().replaceFragment(BlogFilterFragment.newInstance(blogManager.getFilters(), new Bundle()), true);
    }

    /**
     * Requests the profile of the user named by id_user_show; Bundle.getLong returns 0 when that
     * key is absent, and on error no header is built.
     */
    private void downloadUser() {
        Bundle b = new Bundle();
        b.putLong("id_user", getCallback().getLoggedUser().getId());
        b.putString("lang", getCallback().getLanguage());
        b.putString("hash", getCallback().getLoggedUser().getHash());
        if (blogManager.getFilters() != null) {
            b.putLong("id_user_other", blogManager.getFilters().getLong("id_user_show"));
        }
        new DownloadTask(getContext())
                .setParameters(b)
                .setCallback(new RestCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        createHeader(userInfo);
                    }

                    @Override
                    public void onError(String error) {

                    }
                })
                .execute(new OtherUserInfoEndpoint(getCallback().getLanguages(), getCallback().getCountries()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manager decides whether returning to the screen needs a reload.
        if (blogManager.mayRefresh()) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }

        // The help dialog is shown 800 ms later and only if the fragment is still visible, still a
        // general list and still attached.
        if (isDefaultList() && getContext() != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible() && isDefaultList() && getContext() != null) {
                        BlogHelpDialog.show(getChildFragmentManager(), getContext());
                    }
                }
            }, 800);
        }
    }

    /**
     * Header for the user's own or manage list; its counters are filled later from element 1 of
     * the stats list, and tapping it opens the user's profile.
     */
    private void createMyHeader(UserInfo u, View header) {
        TextView title = header.findViewById(R.id.title);
        if (blogManager.getFilters().getBoolean("my", false)) {
            title.setText(getString(R.string.blog_my));
        } else if (blogManager.getFilters().getBoolean(LIST_TYPE_MANAGE, false)) {
            title.setText(getString(R.string.help_blog_manage));
        }

        header.setOnClickListener((v) -> {
            Bundle args = new Bundle();
            args.putLong("id", u.getId());
            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, args, true), MainActivity.MAIN_REQUEST_CODE);
        });

        downloadStats(u, new RestCallback<List<Stats>>() {
            @Override
            public void onSuccess(List<Stats> stats) {
                // Skips the update when the view was destroyed before the stats arrived.
                if (header == null || getView() == null) {
                    return;
                }
                ((TextView) header.findViewById(R.id.gallery_header_dislikes)).setText(String.valueOf(stats.get(1).getLikes()));
                ((TextView) header.findViewById(R.id.gallery_header_likes)).setText(String.valueOf(stats.get(1).getTotal()));
                ((TextView) header.findViewById(R.id.gallery_header_views)).setText(String.valueOf(stats.get(1).getViews()));
                ((TextView) header.findViewById(R.id.gallery_header_likes_desc)).setText(getContext().getResources().getQuantityString(R.plurals.guide_count_blogs_s, stats.get(1).getTotal(), stats.get(1).getTotal()));
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Header for another user's list: name, avatar, country flag and one small flag per spoken
     * language, followed by the post count once stats arrive.
     */
    private void createOtherHeader(UserInfo u, View header) {
        TextView title = header.findViewById(R.id.gallery_header_user_name);
        ImageView photo = header.findViewById(R.id.gallery_header_user_avatar);
        ImageView flag = header.findViewById(R.id.gallery_header_user_country);
        LinearLayout langContainer = header.findViewById(R.id.gallery_header_flags_container);

        title.setText(u.getDisplayName());
        GlideApp.with(this).load(u.getPhotoURL()).placeholder(R.drawable.profile_avatar).into(photo);
        GlideApp
                .with(this)
                .load(Uri.parse("file:///android_asset/flags/" + u.getCountry().toLowerCase(Locale.ROOT) + ".png"))
                .dontAnimate()
                .into(flag);

        CircleImageView lang;
        Resources r = getContext().getResources();
        LinearLayout.LayoutParams params;
        // Converts dp to pixels for the current screen: at density 2.0, 14 dp gives 28 px and 5 dp
        // gives 10 px, truncated to int.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, r.getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
        for (Language l : u.getLanguages()) {
            lang = new CircleImageView(getContext());
            params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(0, 0, margin, 0);
            lang.setLayoutParams(params);
            GlideApp
                    .with(this)
                    .load(Uri.parse("file:///android_asset/flags/" + l.getIso().toLowerCase(Locale.ROOT) + ".png"))
                    .dontAnimate()
                    .into(lang);
            langContainer.addView(lang);
        }

        // The variable is reused for the header title, which the stats callback extends.
        title = header.findViewById(R.id.gallery_header_title);

        header.setOnClickListener((v) -> {
            Bundle args = new Bundle();
            args.putLong("id", u.getId());
            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, args, true), MainActivity.MAIN_REQUEST_CODE);
        });

        // The anonymous callback needs an effectively final reference, hence the copy.
        TextView finalTitle = title;
        downloadStats(u, new RestCallback<List<Stats>>() {
            @Override
            public void onSuccess(List<Stats> stats) {
                if (header == null || getView() == null) {
                    return;
                }
                ((TextView) header.findViewById(R.id.gallery_header_likes)).setText(String.valueOf(stats.get(1).getLikes()));
                ((TextView) header.findViewById(R.id.gallery_header_dislikes)).setText(String.valueOf(stats.get(1).getDislikes()));
                ((TextView) header.findViewById(R.id.gallery_header_views)).setText(String.valueOf(stats.get(1).getViews()));

                // Appends the post count, so a title "Blog" with a total of 12 becomes "Blog
                // (12)".
                finalTitle.setText(finalTitle.getText() + " (" + String.valueOf(stats.get(1).getTotal()) + ")");
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Called from downloadUser's success; returns if the fragment is detached, and own and manage
     * lists share one layout.
     */
    private void createHeader(UserInfo u) {
        if (getActivity() == null) return;

        hasHeader = true;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header;
        if (blogManager.getFilters().getBoolean("my", false)) {
            header = inflater.inflate(R.layout.users_blog_my_header_layout, null);
            createMyHeader(u, header);
        } else if (blogManager.getFilters().getBoolean(LIST_TYPE_MANAGE, false)) {
            header = inflater.inflate(R.layout.users_blog_my_header_layout, null);
            createMyHeader(u, header);

        } else {
            header = inflater.inflate(R.layout.users_blog_header_layout, null);
            createOtherHeader(u, header);
        }

        headerLayout.removeAllViews();
        headerLayout.addView(header);
    }

    /**
     * Shared by both user headers; the endpoint variant depends on the user's account type.
     */
    private void downloadStats(UserInfo u, RestCallback<List<Stats>> callback) {
        Bundle b = new Bundle();
        b.putString("lang", getCallback().getLanguage());
        b.putLong("id_user", getCallback().getLoggedUser().getId());
        b.putString("hash", getCallback().getLoggedUser().getHash());
        b.putLong("id", u.getId());

        new DownloadTask(getContext())
                .setParameters(b)
                .setCallback(callback)
                .execute(new StatsEndpoint(u.getAccountType()));
    }

    /**
     * Runs once per view and resolves the country from the filters, the saved state or the user's
     * profile before drawing the header without bloggers.
     */
    private void createMainHeader(Bundle savedInstanceState) {
        Log.d("bloglist", "create main header");
        if (getActivity() == null || hasMainHeader) {
            return;
        }
        // This call also resets currentCountry to 0 through onSelectCountry(null), before the
        // branches below assign it.
        refreshCountries();
        hasMainHeader = true;

        if (savedInstanceState == null) {
            // A country in the filters selects the national region; otherwise the header starts on
            // the world region while the user's own country is looked up in the background.
            if (blogManager.getFilters() != null && blogManager.getFilters().containsKey("id_country")) {
                Country country = getCountryById(blogManager.getFilters().getLong("id_country"));
                if (country != null) {
                    currentCountry = country.getId();
                    countryName = country.getName();
                    countryISO = country.getIso();
                    region = 1;
                }
            } else {
                getCurrentCountry();
                region = 2;
            }
        } else {
            currentCountry = savedInstanceState.getLong("country_id");
            countryName = savedInstanceState.getString("country_name");
            countryISO = savedInstanceState.getString("country_iso");
            region = savedInstanceState.getInt("region");
            // A saved but unresolved country (0 or -1) is looked up again.
            if (currentCountry == 0 || currentCountry == -1) {
                getCurrentCountry();
            }
        }

        ((BlogAdapter) adapter).headerListener = this;

        // Draws the header at once with what is known; downloadBloggers and getCurrentCountry
        // redraw it when their results arrive.
        refreshHeader(region, countryName, countryISO, null);

        downloadBloggers();
        downloadBestBlog();
    }


    /**
     * Sends a country id only for the national region with a known country, so the world region
     * gets global bloggers.
     */
    private void downloadBloggers() {
        Bundle b = new Bundle();
        b.putString("hash", getCallback().getLoggedUser().getHash());
        b.putLong("id_user", getCallback().getLoggedUser().getId());
        b.putString("lang", getCallback().getLanguage());
        if (region == 1 && currentCountry != -1) {
            b.putLong("id_country", currentCountry);
        }

        // Runs in parallel with the other header requests; on success the header is redrawn with
        // the region and country current at that moment.
        new DownloadTask(getContext())
                .setParameters(b)
                .setCallback(new RestCallback<List<UserInfo>>() {
                    public void onSuccess(List<UserInfo> bloggers) {
                        Log.d("bloggers", "success " + bloggers.size());
                        refreshHeader(region, countryName, countryISO, bloggers);
                    }

                    public void onError(String msg) {
                        Log.d("bloggers", "error " + msg);
                    }
                }).executeParallel(new BloggersListEndopoint());
    }

    /**
     * Asks for the post with the most likes this week; the first item of the answer becomes the
     * highlighted post.
     */
    private void downloadBestBlog() {
        Bundle b = new Bundle();
        b.putString("lang", getCallback().getLanguage());
        b.putLong("id_user", getCallback().getLoggedUser().getId());
        b.putString("hash", getCallback().getLoggedUser().getHash());
        b.putString("order_by", "likes_week");
        b.putInt("search", 1);
        new DownloadTask(getContext())
                .setParameters(b)
                .setCallback(new RestCallback<List<BlogItem>>() {
                    @Override
                    public void onSuccess(List<BlogItem> items) {
                        // The list type may have changed while the request ran, so the result is
                        // applied only to a general list with a BlogAdapter.
                        if (isDefaultList()) {
                            if (items != null && !items.isEmpty() && adapter instanceof BlogAdapter) {
                                ((BlogAdapter) adapter).setBestBlog(items.get(0));
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                })
                .executeParallel(new BlogListEndpoint(getCallback().getCountries(), getCallback().getLanguages(), getCallback().getFishes(), getCallback().getFishings(), false));
    }

    /**
     * With openStory, a user who has a story opens the story. Otherwise the profile opens on
     * tab 1, which assumes u is not null.
     */
    @Override
    public void onUserClick(UserInfo u, boolean openStory) {
        if (openStory && u != null && u.isHasStory()) {
            getCallback().replaceFragment(StoryDetailFragment.newInstanceUser(u.getId()), true);
            return;
        }
        // Otherwise the profile activity is started on tab index 1.
        Bundle args = new Bundle();
        args.putLong("id", u.getId());
        args.putInt("tab_pos", 1);
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, args, true), MainActivity.MAIN_REQUEST_CODE);

        // Analytics are logged only when the host exposes an analytics instance.
        if (getCallback() != null && getCallback().getFirebaseAnalytics() != null) {
            Bundle params = new Bundle();
            params.putLong("user_id", u.getId());
            getCallback().getFirebaseAnalytics().logEvent("recommended_author", params);
        }
    }

    @Override
    public void follow(UserInfo u) {
        // Sends the follow request without a callback, so its result is not checked, and logs the
        // follow event at once.
        Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());
        params.putLong("id_user_other", u.getId());
        new DownloadTask(getContext())
                .setData(params)
                .execute(new DoFavouriteUserEndpoint());

        Bundle p = new Bundle();
        p.putString("place", "blog_recommended_author");
        p.putLong("user_id", getCallback().getLoggedUser().getId());
        p.putLong("visited_user_id", u.getId());
        AnalyticsUtils.logEvent(getContext(), "user_follow", p);
    }

    @Override
    public void onFilter() {
        // Only a BlogFragment parent can open the filter screen; any other parent ignores the
        // request.
        if (getParentFragment() == null || !(getParentFragment() instanceof BlogFragment)) {
            return;
        }
        ((BlogFragment) getParentFragment()).filter();
    }

    /**
     * Pins the header by clearing its scroll flags and removing the app bar behavior, used when
     * the whole list fits on screen.
     */
    private void turnOffToolbarScrolling() {
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) headerLayout.getLayoutParams();
        lp.setScrollFlags(0);
        headerLayout.setLayoutParams(lp);

        CoordinatorLayout.LayoutParams lp2 = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        lp2.setBehavior(null);
        appBarLayout.setLayoutParams(lp2);
    }

    /**
     * Does nothing while the scroll flag is already set, so repeated calls do not replace the
     * behavior; the main header scrolls away but does not reappear on every upward scroll.
     */
    private void turnOnToolbarScrolling() {
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) headerLayout.getLayoutParams();
        int flags = lp.getScrollFlags();
        if ((flags & AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL) == 0) {
            if (!hasMainHeader) {
                lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            } else {
                lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            }
            headerLayout.setLayoutParams(lp);

            CoordinatorLayout.LayoutParams lp2 = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            lp2.setBehavior(new AppBarLayout.Behavior());
            appBarLayout.setLayoutParams(lp2);
        }
    }

    /**
     * Example: five items with positions 0 to 4 all fully visible pins the header; first item
     * visible but not the last changes nothing; scrolled past the first item restores scrolling.
     */
    private void updateHeaderBehaviour(LinearLayoutManager llm) {
        if (llm.findFirstCompletelyVisibleItemPosition() == 0) {
            if (llm.findLastCompletelyVisibleItemPosition() == blogManager.getBlogItems().size() - 1) {
                turnOffToolbarScrolling();
            }
        } else {
            turnOnToolbarScrolling();
        }
    }

    @Override
    public boolean onBackPressed() {
        // While the reset panel is open, back only closes it; otherwise the base fragment handles
        // back.
        if (reallyRefresh != null && reallyRefresh.getVisibility() == View.VISIBLE) {
            reallyRefresh.hide();
            return false;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void changeCountry() {
        // Switches to the national region before the picker opens; the chosen country arrives in
        // onSelectCountry.
        region = 1;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The picker is seeded with the current country, or with null when it is not in the
        // country list.
        CountryPickerFragment countryPickerFragment = CountryPickerFragment.newInstanceGps(getCountryById(currentCountry));
        ft.addToBackStack(countryPickerFragment.getClass().getSimpleName());
        countryPickerFragment.show(ft, countryPickerFragment.getClass().getSimpleName());
    }

    /**
     * Writes the region into the filter bundle and saved preferences; the list and bloggers reload
     * only when the region actually changes.
     */
    @Override
    public void onRegionSwitch(int type) {
        int prevRegion = region;
        region = type;

        if (type == 1) {
            // A list without filters gets a bundle with date ordering, so the country can be
            // stored.
            if (blogManager.getFilters() == null) {
                Bundle bundle = new Bundle();
                bundle.putString("order_by", "date_time");
                blogManager.setFilters(bundle);
            }
            if (blogManager.getFilters() != null) {
                // The country list uses a semicolon-terminated form, so id 42 becomes "42;"; since
                // hasFilters counts id_country, the national region counts as filtered.
                blogManager.getFilters().putString("ids_country", currentCountry + ";");
                blogManager.getFilters().putLong("id_country", currentCountry);
                FilterPrefHelper.savePreferencesBundle(getContext(), "blog", blogManager.getFilters());
            }
        } else {
            if (blogManager.getFilters() == null) {
                Bundle bundle = new Bundle();
                bundle.putString("order_by", "date_time");
                blogManager.setFilters(bundle);
            }
            if (blogManager.getFilters() != null) {
                // The world region removes both country keys and is_blogger before saving.
                blogManager.getFilters().remove("ids_country");
                blogManager.getFilters().remove("id_country");
                blogManager.getFilters().remove("is_blogger");
                FilterPrefHelper.savePreferencesBundle(getContext(), "blog", blogManager.getFilters());
            }
        }
        // The screen name carries the country code for the national region, falling back to the
        // world name when none is known.
        if (type == 1 && countryISO != null && !countryISO.isEmpty()) {
            AnalyticsUtils.logScreenView(AnalyticsUtils.getAnalytics(getContext()), "blog_national_" + countryISO);
        } else {
            AnalyticsUtils.logScreenView(AnalyticsUtils.getAnalytics(getContext()), "blog_world");
        }

        if (prevRegion != type) {
            refreshLayout.setRefreshing(true);
            downloadBloggers();
            onRefresh();
        }
    }

    /**
     * A null country only resets currentCountry to 0, without reloading.
     */
    @Override
    public void onSelectCountry(Country country) {
        if (country != null) {
            currentCountry = country.getId();
            countryName = country.getName();
            countryISO = country.getIso();
            // As onRegionSwitch does: a list without filters gets them, or the country is lost.
            if (blogManager.getFilters() == null) {
                blogManager.setFilters(new Bundle());
            }
            if (blogManager.getFilters() != null) {
                blogManager.getFilters().putString("ids_country", country.getId() + ";");
                blogManager.getFilters().putLong("id_country", country.getId());
                FilterPrefHelper.savePreferencesBundle(getContext(), "blog", blogManager.getFilters());
            }
            // Reloads the posts and the bloggers for the new country, then redraws the header with
            // the current region.
            onRefresh();

            downloadBloggers();

            refreshLayout.setRefreshing(true);
            refreshHeader(region, countryName, countryISO, null);
        } else {
            currentCountry = 0;
        }
    }

    /**
     * The picker's multiple-select, cancel and find-friends callbacks need no action in this list.
     */
    @Override
    public void onMultipleSelect(List<Country> countries) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFindFriends() {

    }

    /**
     * Resolves the user's country on a new thread: from cached user info when present, otherwise
     * by downloading the user's info and caching it on the signed-in user.
     */
    private void getCurrentCountry() {
        Log.d("blog list", "get current country ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                //get user and his country
                if (getCallback().getLoggedUser().getUserInfo() == null) {
                    Bundle params = new Bundle();
                    params.putString("lang", getCallback().getLanguage());
                    params.putString("hash", getCallback().getLoggedUser().getHash());
                    params.putLong("id_user", getCallback().getLoggedUser().getId());
                    new DownloadTask(getContext())
                            .setParameters(params)
                            .setCallback(new RestCallback<UserInfo>() {
                                @Override
                                public void onSuccess(UserInfo user) {
                                    Log.d("blog list", "get current country " + user.getCountry());
                                    //put country info to user and store the user in the callback
                                    if (getCallback() != null) {
                                        User u = getCallback().getLoggedUser();
                                        u.setUserInfo(user);
                                        getCallback().setUser(u);
                                    }
                                    // A country code missing from the country list leaves
                                    // currentCountry at 0.
                                    Country country = getCountryByIso(user.getCountry());
                                    if (country != null) {
                                        currentCountry = country.getId();
                                        countryName = country.getName();
                                        countryISO = country.getIso();
                                    } else {
                                        currentCountry = 0;
                                    }

                                    refreshHeader(region, countryName, countryISO, null);
                                }

                                @Override
                                public void onError(String error) {

                                }
                            })
                            .execute(new LoggedUserInfoEndpoint(callback.getCountries()));
                } else {
                    Country country = getCountryByIso(getCallback().getLoggedUser().getUserInfo().getCountry());
                    // The fields are set and the header redrawn on the UI thread, where they are
                    // also read.
                    getActivity().runOnUiThread(() -> {
                        if (country != null) {
                            currentCountry = country.getId();
                            countryName = country.getName();
                            countryISO = country.getIso();
                        } else {
                            currentCountry = 0;
                        }
                        refreshHeader(region, countryName, countryISO, null);
                    });
                }
            }
        }).start();
    }

    /**
     * Linear, case-insensitive scan of the host's country list; returns null when the host or list
     * is missing or nothing matches.
     */
    private Country getCountryByIso(String iso) {
        if (getCallback() != null && getCallback().getCountries() != null) {
            for (Country c : getCallback().getCountries()) {
                if (c.getIso().equalsIgnoreCase(iso)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Compares boxed ids with equals, so -1 or 0 matches no country and yields null.
     */
    private Country getCountryById(Long id) {
        if (getCallback() != null && getCallback().getCountries() != null) {
            for (Country c : getCallback().getCountries()) {
                if (c.getId().equals(id)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Sends the lower-cased language with the user's credentials; its result callbacks take no
     * action.
     */
    private void refreshCountries() {
        if (getCallback() == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage().toLowerCase());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());

        // Resets currentCountry to 0 without reloading the list.
        onSelectCountry(null);

        new DownloadTask(getContext())
                .setParameters(params)
                .setCallback(new RestCallback<List<Country>>() {
                    @Override
                    public void onSuccess(List<Country> o) {

                    }

                    @Override
                    public void onError(String error) {

                    }
                })
                .execute(new BlogSelectedCountriesEndpoint(getCallback().getCountries()));
    }

    /**
     * Only a general list shows the main header; bloggers is null when only the country part has
     * changed.
     */
    private void refreshHeader(int region, String name, String iso, List<UserInfo> bloggers) {
        if (!isDefaultList()) {
            return;
        }
        if (adapter instanceof BlogAdapter) {
            ((BlogAdapter) adapter).setUpHeader(region, name, iso, bloggers);
        }
    }

    /**
     * True when any filter other than the default ordering is set: order_by "likes_week" gives
     * true, "date_time" alone gives false, and an id_country from the national region also gives
     * true.
     */
    private boolean hasFilters() {
        Bundle filters = blogManager.getFilters();
        if (filters == null) {
            return false;
        }
        if (filters.containsKey("order_by") && !filters.getString("order_by").equals("date_time")) {
            return true;
        }
        if (filters.containsKey("id_category")) {
            return true;
        }
        if (filters.containsKey("ids_fishing_type")) {
            return true;
        }
        if (filters.containsKey("city")) {
            return true;
        }
        if (filters.containsKey("fish_size_from")) {
            return true;
        }
        if (filters.containsKey("fish_size_to")) {
            return true;
        }
        if (filters.containsKey("ids_language")) {
            return true;
        }
        if (filters.containsKey("id_country")) {
            return true;
        }
        if (filters.containsKey("ids_fish_type")) {
            return true;
        }
        return false;
    }

    /**
     * Repeats the delayed help-dialog check each time the fragment becomes visible.
     */
    @Override
    protected void onVisibilityChange(boolean isVisible) {
        super.onVisibilityChange(isVisible);
        if (isVisible && isDefaultList() && getContext() != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible() && isDefaultList() && getContext() != null) {
                        BlogHelpDialog.show(getChildFragmentManager(), getContext());
                    }
                }
            }, 800);
        }
    }

    /**
     * Checks saved, then own or manage, then user lists, so a manage list with id_user_show
     * reports "my_blog"; a general list reports national or world by region.
     */
    @Override
    protected String getAnalyticsScreenName() {
        if (isFavList()) {
            return "saved_blog";
        } else if (isMyList() || isManageList()) {
            return "my_blog";
        } else if (isUserList()) {
            return "user_blog";
        } else {
            if (region == 1 && countryISO != null && !countryISO.isEmpty()) {
                return "blog_national_" + countryISO;
            } else {
                return "blog_world";
            }
        }
    }
}
