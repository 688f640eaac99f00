/*
 * Runs the blog section as a container that swaps a list screen and a detail screen inside
 * blog_main_container. It also acts as the BlogManager those screens share: it owns the item list,
 * the current detail position and the filter bundle. Items come from a REST download, where
 * refresh replaces the list and loadNext appends at offset items.size(). Unless the screen is
 * single-page, each result is mirrored to a local database on a background thread, and that cache
 * is reloaded when the last refresh is recent. fragmentPosition records which child is showing and
 * drives bind, back and menu handling. A timestamp in app preferences allows a refresh at most
 * once every five minutes.
 */
package cz.pritanex.pritanex.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.listener.BlogManager;
import cz.pritanex.pritanex.listener.BlogRefreshListener;
import cz.pritanex.pritanex.model.BlogItem;
import cz.pritanex.pritanex.model.BlogItemDao;
import cz.pritanex.pritanex.model.DaoSession;
import cz.pritanex.pritanex.model.JoinBlogItemWithLanguages;
import cz.pritanex.pritanex.model.JoinBlogItemWithLanguagesDao;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.LanguageDao;
import cz.pritanex.pritanex.model.UserInfoDao;
import cz.pritanex.pritanex.rest.BlogListEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.FilterPrefHelper;

import java.util.ArrayList;
import java.util.List;

public class BlogFragment extends PageFragment implements BlogManager {

    /**
     * Values read from the BIND_TYPE key of the bundle passed to bind. A missing key counts as
     * BIND_TYPE_NORMAL, which no switch case handles, so the children are left unchanged.
     */
    public static final int BIND_TYPE_NORMAL = 1;
    public static final int BIND_TYPE_DETAIL = 2;
    public static final int BIND_TYPE_FILTER = 3;
    public static final int BIND_TYPE_REFRESH = 4;
    public static final int BIND_TYPE_REFRESH_CURRENT = 5;
    public static final String BIND_TYPE = "bind_type";

    /**
     * Keys inside bind data: the item id for a detail bind and the filters bundle for a filter
     * bind. DATA_FILTERS also keys saved state and start data.
     */
    public static final String DATA_DETAIL_ID = "detail_id";
    public static final String DATA_FILTERS = "filters";

    /**
     * Boolean keys in the filters bundle. FILTER_FAV also makes requests fetch favourites only,
     * and the list-type keys mark lists whose filters are not persisted as the default.
     */
    public static final String FILTER_FAV = "filter_fav";
    public static final String LIST_TYPE_MANAGE = "manage";
    private static final String LIST_TYPE_MY = "my";
    public static final String LIST_TYPE_LEADERBOARD = "leaderboard";

    private static final String BLOG_POSITION = "blog_position";
    private static final String JUST_DETAIL = "just_detail";
    private static final String KEY_POSITION = "position";
    /**
     * Preference place under which the default list's filters are saved and restored through
     * FilterPrefHelper.
     */
    private static final String PLACE_BLOG_FILTER = "blog";


    /**
     * Shared list that child screens read through getBlogItems. Refresh replaces it, loadNext
     * appends to it, and the cache fills it only while it is still empty.
     */
    private List<BlogItem> items = new ArrayList<>();
    private View rootView;

    /**
     * Set by onAttachFragment, bind and navigation, restored from saved state, and reset to
     * POSITION_NONE when a refresh is due so that onVisibilityChange shows a fresh list.
     */
    private int fragmentPosition = POSITION_NONE; // 0 - none, 1 - list, 2 - detail
    private static final int POSITION_NONE = 0;
    private static final int POSITION_LIST = 1;
    private static final int POSITION_DETAIL = 2;

    //stored blogs positions
    private int blogPosition = -1;

    /**
     * Blocks overlapping page loads started by changeDetail. It is set before the request and
     * cleared on both success and error.
     */
    private boolean loadingNext = false;


    /**
     * Filters merged into every list request; null means unfiltered. They are saved with the
     * instance and, for the default list, to preferences.
     */
    private Bundle filters = null;


    /**
     * True when the fragment was bound straight to one item's detail with no list behind it. It
     * turns off next and previous and changes back and menu handling.
     */
    private boolean justDetail = false;
    /**
     * Refresh interval in milliseconds: 300000 ms is five minutes, compared with the blog_update
     * timestamp in mayRefresh.
     */
    private static long UPDATE_DELAY = 300000L;

    public static BlogFragment newInstance() {
        return new BlogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Evaluated once, because this one staleness check decides between restoring saved state
        // and starting fresh.
        boolean mayRefresh = mayRefresh();
        // Saved state is restored only while the last refresh is under five minutes old. A stale
        // fragment starts from scratch even after recreation.
        if (savedInstanceState != null && !mayRefresh) {
            if (!getCallback().isSinglePage()) {
                // Reads the local cache in Order sequence on a separate thread and fills items on
                // the main thread. The list may still be empty when the view first reads it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<BlogItem> cached = getCallback().getDaoSession().getBlogItemDao().queryBuilder()
                                .orderAsc(BlogItemDao.Properties.Order).list();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Cached rows are added only if nothing has filled the list first,
                                // so a faster download is not overwritten by older data.
                                if (items.isEmpty()) {
                                    items.addAll(cached);
                                }
                            }
                        });
                    }
                }).start();
            }
            // getBundle yields null when filters was null at save time, which keeps the unfiltered
            // state.
            filters = savedInstanceState.getBundle(DATA_FILTERS);
            blogPosition = savedInstanceState.getInt(BLOG_POSITION);
            justDetail = savedInstanceState.getBoolean(JUST_DETAIL);
            fragmentPosition = savedInstanceState.getInt(KEY_POSITION);
        } else {
            // Without restorable state, the default list's filters persisted by bind are reloaded.
            // An empty bundle is ignored so that filters stays null.
            Bundle savedFilters = FilterPrefHelper.loadPreferencesBundle(getContext(), PLACE_BLOG_FILTER);
            if (savedFilters != null && !savedFilters.isEmpty()) {
                filters = savedFilters;
            }
            if (mayRefresh) {
                // force to start. may be inconsistency
                fragmentPosition = POSITION_NONE;
                // Dropping the kept view makes onCreateView inflate a new layout.
                rootView = null;
            }
        }

        // A fresh, non-stale start on a screen that is neither the first activity nor single-page
        // is filled from the local cache, in the same way as the restore path.
        if (savedInstanceState == null && !mayRefresh && !getCallback().isFirstActivity() && !getCallback().isSinglePage()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<BlogItem> cached = getCallback().getDaoSession().getBlogItemDao().queryBuilder()
                            .orderAsc(BlogItemDao.Properties.Order).list();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // As above, a list already filled elsewhere is left alone.
                            if (items.isEmpty()) {
                                items.addAll(cached);
                            }
                        }
                    });
                }
            }).start();
        }
        if (mayRefresh) {
            // Stamping now means a recreation within the next five minutes restores state instead
            // of restarting.
            updateDelay();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(DATA_FILTERS, filters);
        outState.putInt(BLOG_POSITION, blogPosition);
        outState.putBoolean(JUST_DETAIL, justDetail);
        outState.putInt(KEY_POSITION, fragmentPosition);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // Inflated only once and kept in rootView, so later view creations reuse the same tree
            // and the child fragments inside it.
            rootView = inflater.inflate(R.layout.fragment_blog, container, false);
        } else {
            // A reused view must be detached from its old parent before it is returned, because an
            // Android view can have only one parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public List<BlogItem> getBlogItems() {
        return items;
    }

    @Override
    public BlogItem getBlogItem(int currentPosition) {
        // Out-of-range positions give null rather than throwing; for example, position 20 with 20
        // items returns null.
        return currentPosition < items.size() && currentPosition >= 0 ? items.get(currentPosition) : null;
    }

    @Override
    public void refresh(final BlogRefreshListener listener) {
        // Favourites-only is passed to the endpoint separately from the request parameters.
        final boolean favOnly = filters != null && filters.getBoolean(FILTER_FAV, false);

        Bundle parameters = new Bundle();
        // search is 1 whenever the filters bundle has any key, even just order_by.
        parameters.putInt("search", (filters != null && !filters.isEmpty()) ? 1 : 0);
        parameters.putString("lang", getCallback().getLanguage());
        parameters.putLong("id_user", getCallback().getLoggedUser().getId());
        parameters.putString("hash", getCallback().getLoggedUser().getHash());
        parameters.putString("order_by", "date_time");

        if (filters != null) {
            // Filter entries are added after the defaults, so an order_by in the filters overrides
            // date_time.
            parameters.putAll(filters);
        }

        new DownloadTask(getContext())
                .setParameters(parameters)
                .setCallback(new RestCallback<List<BlogItem>>() {
                    @Override
                    public void onSuccess(List<BlogItem> data) {
                        // A refresh replaces the whole list, and with clear set the database cache
                        // is wiped and rewritten to match it.
                        items.clear();
                        items.addAll(data);
                        listener.onRefresh(data);
                        // The single-page screen never writes the cache, and nothing is stored
                        // once the callback is null.
                        if (getCallback() != null && !getCallback().isSinglePage())
                            storeItemsToDb(data, true);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // A null list tells the listener the refresh failed; items are left
                        // unchanged.
                        listener.onRefresh(null);
                    }
                }).execute(new BlogListEndpoint(getCallback().getCountries(), getCallback().getLanguages(), getCallback().getFishes(), getCallback().getFishings(), favOnly));
        // The timestamp is written when the request starts, not when it succeeds, so a failed
        // refresh also defers the next one by five minutes.
        updateDelay();
    }

    private void updateDelay() {
        // Records the current time under blog_update in the app preferences, which mayRefresh
        // reads back.
        PritaNexApp app = (PritaNexApp) getContext().getApplicationContext();
        SharedPreferences.Editor editor = app.preferences.edit();
        editor.putLong("blog_update", System.currentTimeMillis());
        editor.apply();

    }

    @Override
    public void loadNext(final BlogRefreshListener listener) {
        // The current list size serves as the paging offset; for example, 20 loaded items request
        // from offset 20.
        int offset = items.size();
        loadingNext = true;
        final boolean favOnly = filters != null && filters.getBoolean(FILTER_FAV, false);

        //logging
        Bundle logBundle = new Bundle();
        logBundle.putString("place", "blog");
        logBundle.putLong("user_id", getCallback().getLoggedUser().getId());
        AnalyticsUtils.logEvent(getContext(), "blog_paging", logBundle);

        Bundle parameters = new Bundle();
        parameters.putInt("search", (filters != null && !filters.isEmpty()) ? 1 : 0);
        parameters.putString("lang", getCallback().getLanguage());
        parameters.putLong("id_user", getCallback().getLoggedUser().getId());
        parameters.putString("hash", getCallback().getLoggedUser().getHash());
        // offset is the only parameter that differs from refresh.
        parameters.putInt("offset", offset);
        parameters.putString("order_by", "date_time");

        if (filters != null) {
            parameters.putAll(filters);
        }

        new DownloadTask(getContext())
                .setParameters(parameters)
                .setCallback(new RestCallback<List<BlogItem>>() {
                    @Override
                    public void onSuccess(List<BlogItem> data) {
                        loadingNext = false;
                        // The page is appended and cached without clearing, so earlier cached
                        // items remain.
                        items.addAll(data);
                        // listener is null when changeDetail prefetches a page.
                        if (listener != null) {
                            listener.onRefresh(data);
                        }
                        if (getCallback() != null && !getCallback().isSinglePage())
                            storeItemsToDb(data, false);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        loadingNext = false;
                        if (listener != null) {
                            listener.onRefresh(null);
                        }
                    }
                }).execute(new BlogListEndpoint(getCallback().getCountries(), getCallback().getLanguages(), getCallback().getFishes(), getCallback().getFishings(), offset, favOnly));
    }


    /**
     * Replaces the child screen and tags it with its class's simple name, so onBackPressed,
     * onVisibilityChange and menuIconClicked can find it later. commitAllowingStateLoss lets this
     * run even after state has been saved.
     */
    private void showFragment(BaseFragment newFragment, boolean canBack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.blog_main_container, newFragment, newFragment.getClass().getSimpleName());
        if (canBack) {
            transaction.addToBackStack(newFragment.getClass().getSimpleName());
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void changeDetail(int position) {
        if (position >= 0 && position < items.size()) {
            BlogDetailFragment fragment = null;
            // The manage flag from the filters is handed to the detail screen; with no filters it
            // is false.
            if (getFilters() == null) {
                fragment = BlogDetailFragment.newInstance(items.get(position), null, false, true);
            } else {
                fragment = BlogDetailFragment.newInstance(items.get(position), null, getFilters().getBoolean(LIST_TYPE_MANAGE, false), true);
            }
            // Animation direction comes from comparing with the previous position: moving from 5
            // to 4 enters from the left, from 5 to 6 from the right. This swap is not added to the
            // back stack.
            getChildFragmentManager().beginTransaction().setCustomAnimations(
                    position < blogPosition ? R.anim.enter_from_left : R.anim.enter_from_right,
                    position < blogPosition ? R.anim.exit_to_right : R.anim.exit_to_left, 0, 0)
                    .replace(R.id.blog_main_container, fragment)
                    .commit();
            // Updated only after the animation is chosen, because that choice needs the old
            // position.
            blogPosition = position;

            // Prefetches when within the last three items. With 20 items, positions 17 to 19
            // request the next page unless one is already pending.
            if (position >= items.size() - 3 && !loadingNext) {
                //more items
                loadNext(null);
            }

        }

    }


    @Override
    public void update(BlogItem item, int position) {
        if (items != null && position >= 0 && position < items.size())
            items.set(position, item);
    }


    @Override
    public boolean hasNext() {
        // With blogPosition 18 and 20 items, 19 < 20 so a next item exists; at 19 none does.
        return !justDetail && (blogPosition + 1 < items.size());
    }

    @Override
    public boolean hasPrevious() {
        // False at position 0 and on an empty list.
        return !justDetail && (blogPosition > 0 && items.size() > 0);
    }

    @Override
    public void changePosition(int position) {
        blogPosition = position;
    }

    @Override
    public int getPosition() {
        return blogPosition;
    }

    @Override
    public boolean onBackPressed() {
        // On a single-page screen the default back handling applies, except when a detail opened
        // from the list is showing.
        if (!(fragmentPosition == POSITION_DETAIL && !justDetail) && getCallback().isSinglePage()) {
            return super.onBackPressed();
        }
        if (justDetail) {
            // A directly bound detail is removed, and the kept view and position are reset so the
            // next creation starts over; then default back handling runs.
            Fragment detailFragment = getChildFragmentManager().findFragmentByTag(BlogDetailFragment.class.getSimpleName());
            if (detailFragment != null) {
                getChildFragmentManager().beginTransaction().remove(detailFragment).commit();
            }
            justDetail = false;
            rootView = null;
            fragmentPosition = 0;
            return super.onBackPressed();
        } else if (fragmentPosition == POSITION_DETAIL) {
            // A detail opened from the list is popped back to it, and the event ends here with
            // false instead of the default handling.
            getChildFragmentManager().popBackStack();
            getMainFragmentManager().showBackArrow(hasBackAction());
            fragmentPosition = POSITION_LIST;
            return false;
        }


        return super.onBackPressed();

    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
    }


    /**
     * Lists tied to a user or to favourites get the simple filter screen, and all others get the
     * full one.
     */
    public void filter() {
        if (fragmentPosition == POSITION_LIST) {
            if (filters != null && (filters.containsKey("id_user_show") || filters.getBoolean("filter_fav", false))) {
                //only simplefilter
                getCallback().replaceFragment(SimpleBlogFilterFragment.newInstance(filters), true);
            } else {
                getCallback().replaceFragment(BlogFilterFragment.newInstance(filters, new Bundle()), true);
            }
        } else {
            //first fragment before refresh
            if (!justDetail) {
                // From a detail screen, only a detail reached through the list opens a filter; a
                // directly bound detail does nothing.
                if (filters != null && (filters.containsKey("id_user_show") || filters.getBoolean("filter_fav", false))) {
                    //only simplefilter
                    getCallback().replaceFragment(SimpleBlogFilterFragment.newInstance(filters), true);
                } else {
                    // This static flag on BlogDetailFragment is set only on this path, just before
                    // the full filter opens from a detail.
                    BlogDetailFragment.DETAIL_FILTER = true;
                    getCallback().replaceFragment(BlogFilterFragment.newInstance(filters, new Bundle()), true);
                }
            }
        }
    }


    @Override
    public void filterIconClicked() {
        filter();
    }


    @Override
    protected void bind(final Bundle bindData) {
        // Each bind type chooses which child screen to show and how the filters are rebuilt.
        if (bindData != null) {

            //binding the list
            switch (bindData.getInt(BIND_TYPE, BIND_TYPE_NORMAL)) {
                // Resets the filters to the start filters, defaults the order to date_time,
                // persists them for the default list, then shows a new list.
                case BIND_TYPE_REFRESH:
                    filters = new Bundle();
                    filters.putAll(getStartFilters());
                    if (!filters.containsKey("order_by")) {
                        filters.putString("order_by", "date_time");
                    }
                    if (isDefaultList()) {
                        FilterPrefHelper.savePreferencesBundle(getContext(), PLACE_BLOG_FILTER, filters);
                    }
                    showFragment(BlogListFragment.newInstance(), false);
                    break;
                case BIND_TYPE_REFRESH_CURRENT:
                    // Keeps the current filters and only replaces the list.
                    showFragment(BlogListFragment.newInstance(), false);
                    break;
                // Incoming filters are overridden by any start filter with the same key, except
                // order_by, which is read first and put back. bindData must carry a filters
                // bundle, because getString is called on it directly.
                case BIND_TYPE_FILTER: {
                    filters = bindData.getBundle(DATA_FILTERS);
                    String orderBy = filters.getString("order_by", "date_time");
                    filters.putAll(getStartFilters());
                    if (orderBy != null) {
                        filters.putString("order_by", orderBy);
                    }
                    showFragment(BlogListFragment.newInstance(), false);
                    getMainFragmentManager().showBackArrow(hasBackAction());
                    if (isDefaultList()) {
                        FilterPrefHelper.savePreferencesBundle(getContext(), PLACE_BLOG_FILTER, filters);
                    }

                }
                break;
                case BIND_TYPE_DETAIL:
                    // Shows one item by id with no list behind it.
                    long detail_id = bindData.getLong(DATA_DETAIL_ID);
                    showFragment(BlogDetailFragment.newInstance(detail_id), false);
                    justDetail = true;
                    fragmentPosition = POSITION_DETAIL;
                    break;
                case 100:
                    // Bind type 100 routes to the saved-posts screen.
                    onSavedPosts();
                    break;


            }
        } else {
            // With no bind data, a list that is showing clears justDetail.
            if (fragmentPosition == POSITION_LIST) {
                justDetail = false;
            }
        }
        // Leaderboard lists highlight a different main icon. For the other lists, the menu icon is
        // tinted while justDetail is set and untinted otherwise.
        if (isLeaderboardList()) {
            getMainFragmentManager().setSelectedIcon(4);
        } else {
            getMainFragmentManager().setSelectedIcon(3);
            try {
                getMainFragmentManager().getMenuIcon(8)
                        .setColorFilter(justDetail ? Color.parseColor("#cccccc") : null);
            } catch (NullPointerException e) {

            }
        }
    }

    private Bundle getStartFilters() {
        Bundle filters = null;
        // Start filters apply only on a single-page screen whose start data holds a filters
        // bundle. Otherwise an empty bundle is returned, so callers can putAll without a null
        // check.
        if (getCallback().isSinglePage() && getCallback().getStartData() != null && getCallback().getStartData().containsKey(DATA_FILTERS)) {
            filters = getCallback().getStartData().getBundle(DATA_FILTERS);
        }

        return filters != null ? filters : new Bundle();
    }


    public void onSavedPosts() {
        Log.d("Blog fragment", "on saved posts");
        // Opens a new screen showing only favourites, bound as a filter. The request code is
        // MAIN_REQUEST_CODE. The fragment must be attached, since getActivity is used.
        Bundle startBundle = new Bundle();

        Bundle filters = new Bundle();
        filters.putBoolean(FILTER_FAV, true);
        filters.putString("order_by", "date_time");
        startBundle.putBundle(DATA_FILTERS, filters);
        startBundle.putInt(BIND_TYPE, BIND_TYPE_FILTER);

        Activity activity = this.getActivity();
        activity.startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_BLOG, startBundle, true), MainActivity.MAIN_REQUEST_CODE);
    }


    @Override
    public Bundle getFilters() {
        return filters;
    }

    @Override
    public void setFilters(Bundle filters) {
        this.filters = filters;
    }


    @Override
    public boolean hasFilters() {
        // Only a non-default order or one of the listed keys counts as filtered; favourites and
        // list-type flags alone do not. For example, {order_by=date_time} gives false, while any
        // other order_by value gives true.
        if (filters == null) {
            return false;
        }
        String defaultFilter = "date_time";
        if (filters.containsKey("order_by") && !filters.getString("order_by").equals(defaultFilter)) {
            return true;
        }
        /*category*/
        if (filters.containsKey("id_category")) {
            return true;
        }
        /*fishing style*/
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
        /* country */
        if (filters.containsKey("id_country")) {
            return true;
        }
        if (filters.containsKey("ids_fish_type")) {
            return true;
        }
        return false;
    }

    @Override
    protected int getSelectedIconPosition() {
        return isLeaderboardList() ? 8 : 3;
    }

    @Override
    protected void onVisibilityChange(boolean visible) {
        super.onVisibilityChange(visible);

        // With no child yet, a new list is shown and added to the back stack. A showing list is
        // told of the change, and a detail screen is left as it is.
        switch (fragmentPosition) {
            case POSITION_NONE:
                showFragment(BlogListFragment.newInstance(true), true);
                break;
            case POSITION_LIST:
                // The tag lookup relies on showFragment having tagged the list with this class's
                // simple name.
                BlogListFragment listFragment = (BlogListFragment) getChildFragmentManager().findFragmentByTag(BlogListFragment.class.getSimpleName());
                listFragment.onVisibilityChange(visible);
                break;
        }

        if (visible) {
            getMainFragmentManager().showBackArrow(fragmentPosition == POSITION_DETAIL || hasBackAction());
        } else {
            if (justDetail) {
                // Hiding a directly bound detail drops the kept view, so the next creation
                // inflates a new layout.
                rootView = null;
            }
        }

    }

    private boolean isDefaultList() {
        // The default list is the only one whose filters bind saves to preferences.
        return !isFavouriteUsersList() && !isFavList() && !isUserList() && !isMyList() && !isManageList()&& !isLeaderboardList();
    }

    private boolean isFavouriteUsersList() {
        return getFilters() != null && getFilters().getBoolean("filter_news");
    }

    private boolean isFavList() {
        return getFilters() != null && getFilters().getBoolean(BlogFragment.FILTER_FAV);
    }

    private boolean isUserList() {
        return getFilters() != null && getFilters().containsKey("id_user_show");
    }

    private boolean isMyList() {
        return getFilters() != null && getFilters().getBoolean(BlogFragment.LIST_TYPE_MY);
    }

    private boolean isManageList() {
        return getFilters() != null && getFilters().getBoolean(BlogFragment.LIST_TYPE_MANAGE);
    }
    private boolean isLeaderboardList() {
        return getFilters() != null && getFilters().getBoolean(BlogFragment.LIST_TYPE_LEADERBOARD);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void menuIconClicked() {
        // From a detail, this returns to the list: a direct detail gets a new list, while one
        // opened from the list pops back. In both cases the back arrow and back action are
        // cleared.
        switch (fragmentPosition) {
            case POSITION_NONE:
                showFragment(BlogListFragment.newInstance(), false);
                break;
            case POSITION_LIST:
                BlogListFragment listFragment = (BlogListFragment) getChildFragmentManager().findFragmentByTag(BlogListFragment.class.getSimpleName());
                listFragment.menuIconClick();
                break;
            case POSITION_DETAIL:
                if (justDetail) {
                    justDetail = false;
                    showFragment(BlogListFragment.newInstance(), false);
                } else {
                    getChildFragmentManager().popBackStack();
                }
                getMainFragmentManager().showBackArrow(false);
                setBackAction(null);
                fragmentPosition = POSITION_LIST;
                break;
        }
    }

    //we listen to fragment attaches
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Attaching a child is what sets fragmentPosition after showFragment, so callers of
        // showFragment need not set it themselves.
        if (childFragment instanceof BlogListFragment) {
            fragmentPosition = POSITION_LIST;
        } else if (childFragment instanceof BlogDetailFragment) {
            // The back arrow is shown only while this fragment is visible; otherwise
            // onVisibilityChange shows it later.
            if (isVisible())
                getMainFragmentManager().showBackArrow(true);
            fragmentPosition = POSITION_DETAIL;
        }

    }

    @Override
    protected int getToolsIconType() {
        return 9;
    }

    @Override
    protected boolean usesTools() {
        return true;
    }

    private void storeItemsToDb(final List<BlogItem> items, final boolean clear) {
        // Writes a page on a new thread and returns early once the callback is gone. For each
        // item, its user info, the item, its languages and its join rows are inserted or replaced
        // in one transaction.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Log.d("Insert start:", String.valueOf(items.size()));
                if (getCallback() == null) {
                    return;
                }
                DaoSession daoSession = getCallback().getDaoSession();
                final BlogItemDao blogDao = daoSession.getBlogItemDao();
                final UserInfoDao userDao = daoSession.getUserInfoDao();
                final LanguageDao languageDao = daoSession.getLanguageDao();
                final JoinBlogItemWithLanguagesDao blogLanguagesDao = daoSession.getJoinBlogItemWithLanguagesDao();

                // The delete runs outside runInTx, so it commits separately from the inserts that
                // follow.
                if (clear)
                    blogDao.deleteAll();
                daoSession.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        for (BlogItem item : items) {
                            userDao.insertOrReplace(item.getUserInfo());
                            if (clear) {
                                blogDao.insertOrReplace(item);
                            } else {
                                blogDao.insertOrReplace(item);
                            }
                            for (Language lng : item.getLanguages()) {
                                languageDao.insertOrReplace(lng);
                                // Each join row pairs the item's id with one language's id.
                                blogLanguagesDao.insertOrReplace(new JoinBlogItemWithLanguages(item.getId(), lng.getId()));
                            }
                        }
                        Log.d("Insert end:", "end");
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean mayRefresh() {
        PritaNexApp app = (PritaNexApp) getContext().getApplicationContext();
        // A missing timestamp defaults to 0, so the first run always counts as stale; otherwise
        // more than five minutes must have passed.
        long lastUpdate = app.preferences.getLong("blog_update", 0l);
        return System.currentTimeMillis() - lastUpdate > UPDATE_DELAY;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "blog_section";
    }
}
