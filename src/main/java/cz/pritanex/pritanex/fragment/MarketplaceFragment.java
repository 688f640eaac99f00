/*
 * Hosts the marketplace section. It keeps the in-memory list of bazaar items, loads pages of them
 * from the server through DownloadTask using the current filter bundle, and swaps a list or detail
 * child fragment into its container. Child fragments read and page that list through the
 * BazzarManager methods, while bind() picks which child to show from the bind type in an incoming
 * bundle. Filters live in one Bundle that is restored from saved state or stored preferences,
 * merged into every request and saved back for the default list. Each refresh stamps a preference
 * time that mayRefresh checks, and outside single-page mode downloaded items are mirrored to the
 * local database, which seeds the list when no refresh is due.
 */
package cz.pritanex.pritanex.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.PhotoSavedDialog;
import cz.pritanex.pritanex.listener.BazzarManager;
import cz.pritanex.pritanex.listener.BazzarRefreshListener;
import cz.pritanex.pritanex.model.BazzarItem;
import cz.pritanex.pritanex.model.BazzarItemDao;
import cz.pritanex.pritanex.model.DaoSession;
import cz.pritanex.pritanex.model.UserInfoDao;
import cz.pritanex.pritanex.rest.BazzarListEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.FilterPrefHelper;
import cz.pritanex.pritanex.util.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class MarketplaceFragment extends PageFragment implements BazzarManager {

    public static MarketplaceFragment newInstance() {
        return new MarketplaceFragment();
    }

    /**
     * Keys of the bind bundle: BIND_TYPE picks a case in bind(), DATA_FILTERS carries a filter
     * bundle and DATA_DETAIL_ID the item to open; FILTER_FAV and LIST_TYPE_MANAGE are boolean
     * flags read from the filter bundle.
     */
    public static final String DATA_FILTERS = "filters";
    public static final String DATA_DETAIL_ID = "detail_id";
    public static final String BIND_TYPE = "bind_type";
    public static final String FILTER_FAV = "filter_fav";
    public static final String LIST_TYPE_MANAGE = "manage";

    /**
     * When the BIND_TYPE key is absent, bind() falls back to BIND_TYPE_NORMAL, which matches no
     * case and so changes nothing.
     */
    public static final int BIND_TYPE_NORMAL = 1;
    public static final int BIND_TYPE_DETAIL = 2;
    public static final int BIND_TYPE_FILTER = 3;
    public static final int BIND_TYPE_REFRESH = 4;
    public static final int BIND_TYPE_REFRESH_CURRENT = 5;
    /**
     * Minimum age of the last refresh stamp before mayRefresh returns true: 5 * 60 * 1000 = 300000
     * ms, five minutes.
     */
    private static long UPDATE_DELAY = 5 * 60 * 1000;

    /**
     * Kept across onCreateView calls so the child container and its fragments survive; set to null
     * whenever the view must be built anew.
     */
    private View rootView;
    /**
     * Shared with child fragments through getBazzarItems: refresh replaces its contents, loadNext
     * appends, and the database loaders fill it only while it is empty, so the list object itself
     * never changes.
     */
    private List<BazzarItem> items = new ArrayList<>();

    /**
     * Which child the container holds; kept current by onAttachFragment and the back and menu
     * handlers, and saved under "position".
     */
    private static final int POSITION_NONE = 0;
    private static final int POSITION_LIST = 1;
    private static final int POSITION_DETAIL = 2;

    private int fragmentPosition = POSITION_NONE;
    /**
     * Index of the item shown in detail, -1 when none; set through changePosition and read by
     * hasNext and hasPrevious.
     */
    private int bazzarPosition = -1;
    /**
     * Null means no filters, which makes requests send search=0.
     */
    private Bundle filters = null;
    /**
     * True when a detail was opened directly by BIND_TYPE_DETAIL rather than from the list; it
     * turns off next and previous and changes back handling.
     */
    private boolean justDetail = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When a refresh is due, any saved state is ignored: filters come from preferences, the
        // position resets to none and rootView is dropped so the list is shown afresh.
        boolean mayRefresh = mayRefresh();
        if (savedInstanceState == null || mayRefresh) {
            Bundle filters = FilterPrefHelper.loadPreferencesBundle(getContext(), "bazzar");
            if (filters != null && !filters.isEmpty()) {
                this.filters = filters;
            }
            if (mayRefresh) {
                this.fragmentPosition = POSITION_NONE;
                rootView = null;
            }
        } else {
            // On restore, cached rows are read off the main thread in ascending Order and posted
            // back to it; they are added only if nothing has filled the list meanwhile, so a
            // faster network load is not overwritten.
            if (!getCallback().isSinglePage()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<BazzarItem> cached = getCallback().getDaoSession().getBazzarItemDao().queryBuilder().orderAsc(BazzarItemDao.Properties.Order).list();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (items.isEmpty()) {
                                    items.addAll(cached);
                                }
                            }
                        });
                    }
                }).start();
            }
            this.filters = savedInstanceState.getBundle(DATA_FILTERS);
            this.bazzarPosition = savedInstanceState.getInt("bazzar_position");
            this.justDetail = savedInstanceState.getBoolean("just_detail");
            this.fragmentPosition = savedInstanceState.getInt("position");
        }

        // Fresh start with no refresh due: outside the first activity and single-page mode the
        // list is seeded from the same cache.
        if (savedInstanceState == null && !mayRefresh && !getCallback().isFirstActivity() && !getCallback().isSinglePage()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<BazzarItem> cached = getCallback().getDaoSession().getBazzarItemDao().queryBuilder().orderAsc(BazzarItemDao.Properties.Order).list();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (items.isEmpty()) {
                                items.addAll(cached);
                            }
                        }
                    });
                }
            }).start();
        }

        // Stamping now means another instance created within five minutes will not reset its state
        // too.
        if (mayRefresh) {
            updateDelay();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(DATA_FILTERS, filters);
        outState.putInt("bazzar_position", bazzarPosition);
        outState.putBoolean("just_detail", justDetail);
        outState.putInt("position", fragmentPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view must first leave its old parent, because adding a view that still has a
        // parent throws IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_marketplace, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Each view creation starts a full reload; the listener only logs the count, 0 when the
        // load failed.
        refresh(new BazzarRefreshListener() {
            @Override
            public void onRefresh(List<BazzarItem> items) {
                Log.d("Refreshed", "" + (items == null ? 0 : items.size()));
            }
        });
        return rootView;
    }

    @Override
    public List<BazzarItem> getBazzarItems() {
        return items;
    }

    @Override
    public BazzarItem getBazzarItem(int position) {
        // Out-of-range positions give null, e.g. position 5 with 5 items held.
        if (position < items.size() && position >= 0) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public void refresh(final BazzarRefreshListener listener) {
        // Without a host callback nothing is requested and the refresh stamp is not moved.
        if (getCallback() == null) {
            return;
        }
        boolean filterFavorites = filters != null && filters.getBoolean(FILTER_FAV, false);
        Bundle parameters = new Bundle();
        // search is 1 whenever the filter bundle has any key; filters are merged last, so a filter
        // key such as order_by overrides the defaults set here.
        parameters.putInt("search", filters != null && !filters.isEmpty() ? 1 : 0);
        parameters.putString("lang", getCallback().getLanguage());
        parameters.putLong("id_user", getCallback().getLoggedUser().getId());
        parameters.putString("hash", getCallback().getLoggedUser().getHash());
        parameters.putString("order_by", "date_time");
        parameters.putString("order_by_asc_or_desc", "DESC");

        if (filters != null) {
            parameters.putAll(filters);
        }

        new DownloadTask(getContext()).setParameters(parameters).setCallback(new RestCallback<List<BazzarItem>>() {
            @Override
            public void onSuccess(List<BazzarItem> response) {
                // Cleared and refilled in place so the list returned by getBazzarItems shows the
                // new page.
                items.clear();
                items.addAll(response);
                listener.onRefresh(response);
                if (getCallback() != null && !getCallback().isSinglePage()) {
                    // true empties the cached table before writing, so the cache holds only this
                    // first page.
                    storeItemsToDb(response, true);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // A null list tells the listener the load failed.
                listener.onRefresh(null);
            }
        }).execute(new BazzarListEndpoint(getCallback().getCountries(), getCallback().getBazzarCategories(), filterFavorites));
        // The stamp is taken when the request starts, not when it succeeds.
        updateDelay();
    }

    private void updateDelay() {
        SharedPreferences.Editor editor = ((PritaNexApp)getContext().getApplicationContext()).preferences.edit();
        editor.putLong("bazzar_update", System.currentTimeMillis());
        editor.apply();
    }

    @Override
    public void loadNext(final BazzarRefreshListener listener) {
        // The offset is the count already held, e.g. 20 items held sends offset=20 and the reply
        // is appended after them.
        int offset = items.size();
        boolean filterFavorites = filters != null && filters.getBoolean(FILTER_FAV, false);
        if (getCallback() != null && getCallback().getFirebaseAnalytics() != null) {
            getCallback().getFirebaseAnalytics().logEvent("bazaar_paging", null);
        }

        Bundle parameters = new Bundle();
        parameters.putInt("search", filters != null && !filters.isEmpty() ? 1 : 0);
        parameters.putString("lang", getCallback().getLanguage());
        parameters.putLong("id_user", getCallback().getLoggedUser().getId());
        parameters.putString("hash", getCallback().getLoggedUser().getHash());
        parameters.putInt("offset", offset);
        parameters.putString("order_by", "date_time");
        parameters.putString("order_by_asc_or_desc", "DESC");

        if (filters != null) {
            parameters.putAll(filters);
        }

        new DownloadTask(getContext()).setParameters(parameters).setCallback(new RestCallback<List<BazzarItem>>() {
            @Override
            public void onSuccess(List<BazzarItem> response) {
                items.addAll(response);
                if (listener != null) {
                    listener.onRefresh(response);
                }
                if (getCallback() != null && !getCallback().isSinglePage()) {
                    // false keeps earlier cached rows and adds this page to them.
                    storeItemsToDb(response, false);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // A null list reports the failure.
                listener.onRefresh(null);
            }
        }).execute(new BazzarListEndpoint(getCallback().getCountries(), getCallback().getBazzarCategories(), offset, filterFavorites));
    }

    private void showFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Tagging with the simple class name lets later findFragmentByTag lookups find the child;
        // commitAllowingStateLoss lets this run even after state was saved.
        transaction.replace(R.id.market_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean hasNext() {
        // E.g. position 3 of 5 items gives 4 < 5, true; position 4 gives false.
        return !justDetail && bazzarPosition + 1 < items.size();
    }

    @Override
    public boolean hasPrevious() {
        return !justDetail && bazzarPosition > 0 && items.size() > 0;
    }

    @Override
    public void changePosition(int position) {
        bazzarPosition = position;
    }

    @Override
    public int getPosition() {
        return bazzarPosition;
    }

    @Override
    public boolean onBackPressed() {
        // In single-page mode every case except a detail opened from the list goes straight to the
        // base class.
        if (!(fragmentPosition == POSITION_DETAIL && !justDetail) && getCallback().isSinglePage()) {
            return super.onBackPressed();
        }
        // A lone detail is removed and state reset, so the next view starts with the list.
        if (justDetail) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(BazzarDetailFragment.class.getSimpleName());
            if (fragment != null) {
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
            }
            justDetail = false;
            rootView = null;
            fragmentPosition = POSITION_NONE;
            getMainFragmentManager().invalidateMenus();
            return super.onBackPressed();
        }
        // A detail opened from the list pops back to it; false is returned after that pop instead
        // of the base result.
        if (fragmentPosition == POSITION_DETAIL) {
            getChildFragmentManager().popBackStack();
            getMainFragmentManager().showBackArrow(hasBackAction());
            fragmentPosition = POSITION_LIST;
            getMainFragmentManager().invalidateMenus();
            return false;
        } else {
            return super.onBackPressed();
        }
    }

    public void filter() {
        // Opens the filter screen through the host, passing the current filters.
        getCallback().replaceFragment(BazzarFilterFragment.newInstance(filters), true);
    }

    @Override
    public void filterIconClicked() {
        filter();
    }

    @Override
    protected void bind(Bundle data) {
        if (data != null) {
            int bindType = data.getInt(BIND_TYPE, BIND_TYPE_NORMAL);
            switch (bindType) {
                // Filters are rebuilt from the start filters with a default order; only the
                // default list saves them, so favourite, user or manage filters never replace the
                // stored ones.
                case BIND_TYPE_REFRESH:
                    filters = new Bundle();
                    filters.putAll(getStartFilters());
                    if (!filters.containsKey("order_by")) {
                        filters.putString("order_by", "date_time");
                    }
                    if (isDefaultList()) {
                        FilterPrefHelper.savePreferencesBundle(getContext(), "bazzar", filters);
                    }
                    showFragment(BazzarListFragment.newInstance(), false);
                    break;

                // Filters stay as they are; the "insert" flag also shows PhotoSavedDialog.
                case BIND_TYPE_REFRESH_CURRENT:
                    showFragment(BazzarListFragment.newInstance(), false);
                    if (data.getBoolean("insert", false) && getContext() != null) {
                        FragmentHelper.showAllowingStateLoss(getFragmentManager(), PhotoSavedDialog.newInstance());
                    }
                    break;

                case BIND_TYPE_FILTER:
                    // The incoming bundle must hold DATA_FILTERS. Its order_by is kept over the
                    // start filters: an incoming "price" is put back after putAll.
                    filters = data.getBundle(DATA_FILTERS);
                    String order = filters.getString("order_by", "date_time");
                    filters.putAll(getStartFilters());
                    if (order != null) {
                        filters.putString("order_by", order);
                    }
                    showFragment(BazzarListFragment.newInstance(), false);
                    // The items held were found with the old filters: the list shown loads afresh.
                    refresh(list -> {
                        BazzarListFragment shown = (BazzarListFragment) getChildFragmentManager().findFragmentByTag(BazzarListFragment.class.getSimpleName());
                        if (shown != null && shown.getView() != null) {
                            shown.onRefresh(list);
                        }
                    });
                    getMainFragmentManager().showBackArrow(hasBackAction());
                    if (isDefaultList()) {
                        FilterPrefHelper.savePreferencesBundle(getContext(), "bazzar", filters);
                    }
                    break;

                case BIND_TYPE_DETAIL:
                    // The detail replaces the list without a back stack entry, hence the
                    // justDetail flag.
                    showFragment(BazzarDetailFragment.newInstance(data.getLong(DATA_DETAIL_ID)), false);
                    justDetail = true;
                    fragmentPosition = POSITION_DETAIL;
                    break;

                // Bind type 100 hands off to onSavedPosts.
                case 100:
                    onSavedPosts();
                    break;
            }
        }
    }

    public void onSavedPosts() {
        // Builds a favourites filter and starts a new MainActivity at the marketplace with
        // BIND_TYPE_FILTER, so that instance's bind() runs the filter case.
        Bundle data = new Bundle();
        Bundle filters = new Bundle();
        filters.putBoolean(FILTER_FAV, true);
        filters.putString("order_by", "date_time");
        data.putBundle(DATA_FILTERS, filters);
        data.putInt(BIND_TYPE, BIND_TYPE_FILTER);
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_MARKETPLACE, data, true), MainActivity.MAIN_REQUEST_CODE);
    }

    @Override
    protected boolean usesTools() {
        return true;
    }

    @Override
    public void changeDetail(int detail) {
        return;
    }

    @Override
    protected int getToolsIconType() {
        return fragmentPosition == POSITION_DETAIL ? 8 : 9;
    }

    private Bundle getStartFilters() {
        // Start filters come only from the host's start data in single-page mode; otherwise an
        // empty bundle, never null.
        Bundle filters = null;
        if (getCallback().isSinglePage() && getCallback().getStartData() != null && getCallback().getStartData().containsKey(DATA_FILTERS)) {
            filters = getCallback().getStartData().getBundle(DATA_FILTERS);
        }
        if (filters == null) {
            filters = new Bundle();
        }
        return filters;
    }

    @Override
    public Bundle getFilters() {
        // Creates default filters lazily; afterwards the bundle is no longer empty, so later
        // requests send search=1.
        if (filters == null) {
            filters = new Bundle();
            filters.putString("order_by", "date_time");
            filters.putString("order_by_asc_or_desc", "DESC");
        }
        return filters;
    }

    @Override
    public void setFilters(Bundle filters) {
        this.filters = filters;
    }

    @Override
    public boolean hasFilters() {
        return super.hasFilters();
    }

    @Override
    protected void onVisibilityChange(boolean visible) {
        super.onVisibilityChange(visible);
        // On first show with nothing in the container, a list is added with a back stack entry;
        // hiding a lone detail drops rootView so it is rebuilt.
        if (fragmentPosition == POSITION_NONE) {
            showFragment(BazzarListFragment.newInstance(true), true);
        }
        if (visible) {
            getMainFragmentManager().showBackArrow(fragmentPosition == POSITION_DETAIL || hasBackAction());
        } else {
            if (justDetail) {
                rootView = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getCallback() != null && getCallback().getFirebaseAnalytics() != null) {
            getCallback().getFirebaseAnalytics().logEvent("bazaar_section", null);
        }
    }

    @Override
    public void moreIconClicked() {
        // Forwards the tap to the detail child when one is attached.
        BazzarDetailFragment fragment = (BazzarDetailFragment)getChildFragmentManager().findFragmentByTag(BazzarDetailFragment.class.getSimpleName());
        Log.d("Marketplace", "more clicked " + fragment);
        if (fragment != null) {
            fragment.moreClicked();
        }
    }

    @Override
    public void shareIconClicked() {
        // Opens the system chooser to share a plain-text link.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.app.example?utm_source=link&utm_medium=share&utm_campaign=app-link-share");
        startActivity(Intent.createChooser(sendIntent, "share app.example"));
    }

    @Override
    public void menuIconClicked() {
        // On the list the tap goes to the list child; with nothing shown a list is added; from a
        // detail it returns to the list by replacing a lone detail or popping the back stack.
        switch (fragmentPosition) {
            case POSITION_LIST:
                BazzarListFragment listFragment = (BazzarListFragment)getChildFragmentManager().findFragmentByTag(BazzarListFragment.class.getSimpleName());
                if (listFragment != null) {
                    listFragment.menuIconClick();
                }
                break;

            case POSITION_NONE:
                showFragment(BazzarListFragment.newInstance(), false);
                break;

            case POSITION_DETAIL:
                if (justDetail) {
                    justDetail = false;
                    showFragment(BazzarListFragment.newInstance(), false);
                } else {
                    getChildFragmentManager().popBackStack();
                }
                getMainFragmentManager().showBackArrow(false);
                setBackAction(null);
                fragmentPosition = POSITION_LIST;
                break;
        }
    }

    /**
     * The default list is neither favourites, a user's list (marked by an id_user_show key), nor a
     * manage list.
     */
    private boolean isDefaultList() {
        return !isFavList() && !isUserList() && !isManageList();
    }

    private boolean isFavList() {
        return getFilters() != null && getFilters().getBoolean(FILTER_FAV, false);
    }

    private boolean isUserList() {
        return getFilters() != null && getFilters().containsKey("id_user_show");
    }

    private boolean isManageList() {
        return getFilters() != null && getFilters().getBoolean(LIST_TYPE_MANAGE, false);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof BazzarListFragment) {
            fragmentPosition = POSITION_LIST;
        } else if (fragment instanceof BazzarDetailFragment) {
            if (isVisible()) {
                getMainFragmentManager().showBackArrow(true);
            }
            fragmentPosition = POSITION_DETAIL;
        }
        getMainFragmentManager().invalidateMenus();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "bazaar";
    }

    @Override
    protected int getSelectedIconPosition() {
        return 4;
    }

    @Override
    public void update(BazzarItem item, int position) {

    }

    /**
     * Runs on its own thread and stops if the fragment has lost its host. With clear, every cached
     * item row is deleted first; then, in one transaction, each item's user info is inserted or
     * replaced before the item itself.
     */
    private void storeItemsToDb(final List<BazzarItem> items, final boolean clear) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("Insert start:", String.valueOf(items.size()));
                if (getCallback() == null) {
                    return;
                }
                DaoSession session = getCallback().getDaoSession();
                final BazzarItemDao bazzarItemDao = session.getBazzarItemDao();
                final UserInfoDao userDao = session.getUserInfoDao();

                if (clear) {
                    bazzarItemDao.deleteAll();
                }
                session.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        for (BazzarItem item : items) {
                            userDao.insertOrReplace(item.getUserInfo());
                            if (clear) {
                                bazzarItemDao.insertOrReplace(item);
                            } else {
                                bazzarItemDao.insertOrReplace(item);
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
        // With no stamp stored the value is 0, so the first check after install is always true.
        long lastUpdate = ((PritaNexApp)getContext().getApplicationContext()).preferences.getLong("bazzar_update", 0);
        return System.currentTimeMillis() - lastUpdate > UPDATE_DELAY;
    }
}
