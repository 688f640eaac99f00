/*
 * Hosts the gallery section: it fetches gallery posts from the server, keeps them in the in-memory
 * list items, and mirrors them into two local greenDAO databases. The separate "top9-db" holds the
 * top block of the default list, and the app's main session holds the paged posts. refresh
 * replaces items and, for the default list, chains into loadNext, which appends the next page at
 * an offset. Both are gated by the loading flag and report to a per-call listener and a registered
 * listener. bind dispatches on the BIND_TYPE in its bundle, and fragmentPosition records which
 * child (list or detail) is showing for back and menu handling. mayRefresh and updateDelay
 * throttle full reloads with a timestamp kept in shared preferences.
 */
package cz.pritanex.pritanex.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.GalleryPagerDialog;
import cz.pritanex.pritanex.dialog.PhotoSavedDialog;
import cz.pritanex.pritanex.dialog.ShareMenuDialogFragment;
import cz.pritanex.pritanex.listener.DialogCloseListener;
import cz.pritanex.pritanex.listener.GalleryManager;
import cz.pritanex.pritanex.listener.GalleryPositionChangeListener;
import cz.pritanex.pritanex.listener.GalleryRefreshListener;
import cz.pritanex.pritanex.model.DaoMaster;
import cz.pritanex.pritanex.model.DaoSession;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.GalleryItemDao;
import cz.pritanex.pritanex.model.Section;
import cz.pritanex.pritanex.model.UserInfoDao;
import cz.pritanex.pritanex.rest.BaseEndpoint;
import cz.pritanex.pritanex.rest.DoFavouriteGalleryEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.GalleryListEndpoint;
import cz.pritanex.pritanex.rest.LikeDislikeEndpoint;
import cz.pritanex.pritanex.rest.ReactionsEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.rest.Top9ListEndpoint;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.FilterPrefHelper;
import cz.pritanex.pritanex.util.FragmentHelper;
import cz.pritanex.pritanex.util.ShareHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;

public class GalleryFragment extends PageFragment implements GalleryManager, GalleryPagerDialog.GalleryInteractor, ShareMenuDialogFragment.ShareMenuListener, GalleryPositionChangeListener, DialogCloseListener {

    /**
     * Bundle key that bind reads to pick its action; when absent, bind falls back to
     * BIND_TYPE_NORMAL, which does nothing extra.
     */
    public static final String BIND_TYPE = "bind_type";

    /**
     * Values for BIND_TYPE, each handled by its own case in bind; any other value reaches no case
     * and only the icon update at the end of bind runs.
     */
    public static final int BIND_TYPE_NORMAL = 1;
    public static final int BIND_TYPE_DETAIL = 2;
    public static final int BIND_TYPE_FILTER = 3;
    public static final int BIND_TYPE_REFRESH = 4;
    public static final int BIND_TYPE_REFRESH_CURRENT = 5;
    public static final int BIND_TYPE_SAVED = 100;

    public static final String DATA_DETAIL_ID = "detail_id";
    public static final String DATA_FILTERS = "filters";

    /**
     * Values of fragmentPosition: which child of gallery_container is showing, or POSITION_NONE
     * before any child has been attached.
     */
    protected static final int POSITION_LIST = 1;
    protected static final int POSITION_DETAIL = 2;
    private static final int POSITION_NONE = 0;


    /**
     * Key under which filters is stored in the saved instance state and read back in onCreate.
     */
    private static final String ARG_FILTERS = "filters";

    private static long UPDATE_DELAY = 300000; // 5 min

    /**
     * Boolean keys inside the filters bundle that mark the favourites list (FILTER_FAV) and the
     * favourite-users list (FILTER_NEWS); FILTER_FILTERED is not read in this class.
     */
    public static final String FILTER_FAV = "filter_fav";
    public static final String FILTER_FILTERED = "filter_filtered";
    public static final String FILTER_NEWS = "filter_news";

    /**
     * Boolean keys inside filters that select special list types; when any of them is true,
     * isDefaultList is false and no top block is loaded.
     */
    private static final String LIST_TYPE_MY = "my";
    private static final String LIST_TYPE_MANAGE = "manage";
    private static final String LIST_TYPE_TIMELINE = "timeline";
    private static final String LIST_TYPE_LEADERBOARD = "leaderboard";

    /**
     * Value of order_by treated as the default order: a missing order_by also counts as
     * recommended, and hasFilters does not report it as an active filter.
     */
    public static final String FILTER_RECOMMENDED = "recommended";

    /**
     * Kept across view recreation so onCreateView can hand back the same view; setting it to null
     * forces a fresh inflate on the next onCreateView.
     */
    private View rootView;
    /**
     * Shared with children through getItems and getItem; refresh clears and refills it, loadNext
     * appends to it, and the cache readers in onCreate append on the UI thread.
     */
    private List<GalleryItem> items = new ArrayList<>();
    /**
     * Number of leading entries in items that form the top block of the default list.
     */
    private int topItemCount = 0;
    /**
     * Static so every instance in the process shares one open helper for "top9-db"; each instance
     * still builds its own session over it in createTop9DaoSession.
     */
    private static DaoMaster.DevOpenHelper top9OpenHelper;
    private DaoSession top9DaoSession;

    /**
     * Set by onAttachFragment, bind and the back and menu handlers; saved and restored under
     * "position".
     */
    private int fragmentPosition = POSITION_NONE;
    /**
     * Index of the post currently shown, written by setCurrentPosition and the position callbacks;
     * -1 until the first position is reported.
     */
    private int galleryPosition = -1;
    /**
     * Server query parameters plus list-type flags; null means the default list with date_time
     * ordering in requests.
     */
    private Bundle filters = null;
    /**
     * Registered through addListener; refresh, loadNext and the background cache loads in onCreate
     * all notify it.
     */
    private GalleryRefreshListener listener;
    /**
     * Notified only by a successful loadNext, in addition to the per-call and registered
     * listeners.
     */
    private GalleryRefreshListener refreshListener;

    /**
     * True when the detail was opened straight from bind with BIND_TYPE_DETAIL rather than from
     * the list; back and menu handling then rebuild the list instead of popping the back stack.
     */
    private boolean justDetail = false;
    /**
     * Set right after a request is started and cleared in its callbacks; while true, refresh does
     * nothing and loadNext returns false, so only one list request runs at a time.
     */
    private boolean loading = false;
    /**
     * Post chosen in share, read later by onShareInApp and onShareOutApp once the share menu
     * answers.
     */
    private GalleryItem shareItem = null;

    public static GalleryFragment newInstance() {
        GalleryFragment fragment = new GalleryFragment();

        return fragment;
    }

    /**
     * Restores or loads filters, starts a background read of cached posts when the list is not
     * fetched fresh, and stamps the update time when a reload is due.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("galleryLC", "onCreate");

        // The session must exist before either cache thread below runs, since both read
        // top9DaoSession.
        createTop9DaoSession();

        // Read once here because updateDelay at the end of this method overwrites the stored
        // timestamp.
        boolean mayRefresh = mayRefresh();

        // A fresh start or a stale one takes filters from preferences; only a recent restore keeps
        // the filters from the saved state.
        if (savedInstanceState == null || mayRefresh) {
            Bundle savedFilters = FilterPrefHelper.loadPreferencesBundle(getContext(), "gallery");

            if (savedFilters != null && !savedFilters.isEmpty()) {
                filters = savedFilters;
                if (savedFilters.containsKey("ids_country")) {
                    getCallback().getCountries();

                    // The country ids are stored as one string joined by ';', for example "12;;5"
                    // gives {12, 0, 5}: each non-blank entry is parsed, and a blank entry leaves 0
                    // in its slot.
                    String[] strCountry = filters.getString("ids_country", "").split(";");
                    long[] countries = new long[strCountry.length];

                    for (int i = 0; i < strCountry.length; i++) {
                        if (!strCountry[i].trim().isEmpty()) {
                            countries[i] = Long.parseLong(strCountry[i]);
                        }
                    }

                    // The long array is kept only in filters; refresh and loadNext remove
                    // "id_country" from their request parameters, while the "ids_country" string
                    // stays.
                    filters.putLongArray("id_country", countries);
                }
            }

            // Clearing both makes onVisibilityChange add a new list child and onCreateView inflate
            // a new view, so a stale reload starts from an empty screen.
            if (mayRefresh) {
                fragmentPosition = POSITION_NONE;
                rootView = null;
            }

        } else {
            // On restore, the local caches are read in the background. For the default list the
            // top-9 database is read first. The result is added to items and posted to the
            // registered listener on the UI thread.
            if (!getCallback().isSinglePage()) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<GalleryItem> cached = new ArrayList<>();
                        if (isDefaultList()) {
                            cached.addAll(top9DaoSession.getGalleryItemDao().queryBuilder().orderAsc(GalleryItemDao.Properties.Order).list());
                        }
                        int topCount = cached.size();

                        cached.addAll(getCallback().getDaoSession().getGalleryItemDao().queryBuilder().orderAsc(GalleryItemDao.Properties.Order).list());
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                topItemCount = topCount;
                                items.addAll(cached);
                                if (listener != null) {
                                    listener.onRefresh(items);
                                }
                            });
                        }
                    }
                });
                thread.start();
            }

            // Only reached when the reload window has not passed, so the restored filters and
            // position match the cached posts being read above.
            filters = savedInstanceState.getBundle(ARG_FILTERS);

            justDetail = savedInstanceState.getBoolean("just_detail");
            fragmentPosition = savedInstanceState.getInt("position");
        }

        // Covers a new instance created within the reload window outside the first activity: posts
        // come from the local caches instead of the server, in the same top-9-then-main order as
        // the restore path.
        if (savedInstanceState == null && !mayRefresh && !getCallback().isFirstActivity() && !getCallback().isSinglePage()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    List<GalleryItem> cached = new ArrayList<>();
                    if (isDefaultList()) {
                        cached.addAll(top9DaoSession.getGalleryItemDao().queryBuilder().orderAsc(GalleryItemDao.Properties.Order).list());
                    }
                    int topCount = cached.size();

                    cached.addAll(getCallback().getDaoSession().getGalleryItemDao().queryBuilder().orderAsc(GalleryItemDao.Properties.Order).list());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            topItemCount = topCount;
                            items.addAll(cached);
                            if (listener != null) {
                                listener.onRefresh(items);
                            }
                        });
                    }
                }
            });
            thread.start();
        }

        // Stamping the time here means another instance created within the next five minutes takes
        // the cache path rather than treating the data as stale.
        if (mayRefresh) {
            updateDelay();
        }
    }

    /**
     * Saves what onCreate reads back on a recent restore: filters, whether the detail was opened
     * directly, and the child position.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.d("galleryLC", "onSaveInstanceState");
        super.onSaveInstanceState(outState);

        outState.putBundle(ARG_FILTERS, filters);
        outState.putBoolean("just_detail", justDetail);
        outState.putInt("position", fragmentPosition);
    }

    /**
     * Returns the retained rootView when it exists instead of inflating a new one, so the child
     * fragments in gallery_container keep their views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("galleryLC", "onCreateView");

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        } else {
            // A view may have only one parent, so the retained view is detached from its old
            // container before it is returned to be added again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Returns null for any position outside 0..size-1 instead of throwing, so callers can probe
     * past the end while a page is still loading.
     */
    @Override
    public GalleryItem getItem(int position) {
        Log.d("gallery fragment", "get item " + position + "(" + items.size() + ")");

        if (position < items.size() && position >= 0) {
            return items.get(position);
        }

        return null;
    }

    /**
     * Returns the live list, not a copy; changes made by refresh and loadNext are visible through
     * the same reference.
     */
    @Override
    public List<GalleryItem> getItems() {
        return items;
    }

    /**
     * Replaces the entry at position with galleryItem but first copies the like, dislike and
     * favourite status from the entry being replaced, so the reaction state already held in the
     * list survives the swap. Out-of-range positions are ignored.
     */
    @Override
    public void update(GalleryItem galleryItem, int position) {
        if (items != null && position >= 0 && position < items.size()) {
            int statusLike = items.get(position).getStatusLike();
            int statusDislike = items.get(position).getStatusDislike();
            int statusFav = items.get(position).getStatusFav();

            galleryItem.setStatusLike(statusLike);
            galleryItem.setStatusDislike(statusDislike);
            galleryItem.setStatusFav(statusFav);

            items.set(position, galleryItem);
        }
    }

    /**
     * Reloads the list from the start, replacing items. For the default list it asks
     * Top9ListEndpoint for the top block and then calls loadNext for the first page. Other lists
     * go straight to GalleryListEndpoint. Does nothing while a request is running or without a
     * callback or context.
     */
    @Override
    public void refresh(@Nullable GalleryRefreshListener listener) {
        if (!loading && getCallback() != null && getContext() != null) {
            boolean filtered = false;
            if (filters != null) {
                filtered = filters.getBoolean(FILTER_FAV, false);
            }

            // Captured as final so the callback and the cache thread both see which endpoint and
            // database this request used, even if filters change meanwhile.
            final boolean top9 = isDefaultList();

            boolean recommended = false;
            // recommended stays false unless the list is the default one with no order_by or
            // order_by set to recommended.
            if (top9) {
                recommended = filters == null ||
                        filters != null && filters.getString("order_by", FILTER_RECOMMENDED).equals(FILTER_RECOMMENDED);
            }

            // Request parameters: fixed search flag, language and user credentials, then date_time
            // ordering when filters name none, then every filter key, which can override any of
            // the earlier keys.
            Bundle data = new Bundle();
            data.putInt("search", 1);
            data.putString("lang", getCallback().getLanguage());
            data.putLong("id_user", getCallback().getLoggedUser().getId());
            data.putString("hash", getCallback().getLoggedUser().getHash());
            if (filters == null || !filters.containsKey("order_by")) {
                data.putString("order_by", "date_time");
            }
            if (filters != null) {
                data.putAll(filters);
            }
            // Removes the long array that onCreate builds from "ids_country"; the string form
            // stays in the request.
            data.remove("id_country");


            // The default list's first request fetches the top block; every other list fetches its
            // first page directly.
            BaseEndpoint endpoint;
            if (top9) {
                endpoint = new Top9ListEndpoint(
                        getCallback().getCountries(),
                        getCallback().getFishes(),
                        getCallback().getFishings(),
                        getCallback().getLanguages(),
                        filtered
                );
            } else {
                endpoint = new GalleryListEndpoint(
                        getCallback().getCountries(),
                        getCallback().getFishes(),
                        getCallback().getFishings(),
                        getCallback().getLanguages(),
                        filtered,
                        recommended
                );
            }

            new DownloadTask(getContext())
                    .setParameters(data)
                    .setCallback(new RestCallback<List<GalleryItem>>() {
                        // The parameter items shadows the field, which is why the field is written
                        // as GalleryFragment.this.items.
                        @Override
                        public void onSuccess(List<GalleryItem> items) {
                            loading = false;
                            GalleryFragment.this.items.clear();
                            GalleryFragment.this.items.addAll(items);
                            // For the default list this response is the whole top block, so its
                            // size becomes topItemCount; loadNext subtracts it to get the server
                            // offset of the paged list.
                            topItemCount = top9 ? items.size() : 0;

                            if (listener != null) {
                                listener.onRefresh(items);
                            }

                            if (GalleryFragment.this.listener != null) {
                                GalleryFragment.this.listener.onRefresh(items);
                            }

                            // loading was cleared at the top of this callback, so this loadNext
                            // passes its guard and fetches the first page after the top block
                            // (offset 0). It runs only on success.
                            if (top9) {
                                loadNext(listener);
                            }

                            // Caching runs off the UI thread and is skipped in single-page mode,
                            // matching onCreate, which also never reads the caches there.
                            if (getCallback() != null && !getCallback().isSinglePage()) {
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GalleryItemDao galleryItemDao;
                                        UserInfoDao userInfoDao;

                                        // A default-list response goes to "top9-db" and wipes the
                                        // main gallery cache; any other list does the reverse.
                                        // Pages added by loadNext then land in the main cache.
                                        // This is the split that the readers in onCreate expect.
                                        if (top9) {
                                            galleryItemDao = top9DaoSession.getGalleryItemDao();
                                            userInfoDao = top9DaoSession.getUserInfoDao();

                                            getCallback().getDaoSession().getGalleryItemDao().deleteAll();
                                        } else {
                                            galleryItemDao = getCallback().getDaoSession().getGalleryItemDao();
                                            userInfoDao = getCallback().getDaoSession().getUserInfoDao();

                                            top9DaoSession.getGalleryItemDao().deleteAll();
                                        }

                                        // Each post's user is stored first with insertOrReplace,
                                        // so a repeated user overwrites its row instead of
                                        // failing.
                                        for (GalleryItem galleryItem : items) {
                                            userInfoDao.insertOrReplace(galleryItem.getUser());
                                        }

                                        // The target table is emptied before the insert, so the
                                        // cache holds only this response.
                                        galleryItemDao.deleteAll();
                                        galleryItemDao.insertOrReplaceInTx(items);
                                    }
                                });
                                thread.start();
                            }
                        }

                        // Both listeners get null on failure, which lets them tell an error apart
                        // from an empty result; items is left unchanged.
                        @Override
                        public void onError(String error) {
                            loading = false;

                            if (listener != null) {
                                listener.onRefresh(null);
                            }

                            if (GalleryFragment.this.listener != null) {
                                GalleryFragment.this.listener.onRefresh(null);
                            }
                        }
                    })
                    .executeParallel(endpoint);
            // Set after the request is started; refresh and loadNext stay blocked until one of the
            // callbacks above clears it.
            loading = true;

            updateDelay();
        }
    }

    /**
     * Stores the current time under "gallery_update"; mayRefresh measures the reload window from
     * this value. apply writes asynchronously.
     */
    private void updateDelay() {
        PritaNexApp app = (PritaNexApp) getContext().getApplicationContext();
        SharedPreferences.Editor editor = app.preferences.edit();
        editor.putLong("gallery_update", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Appends the next page to items. Returns true when a request was started and false when it
     * was blocked by a running request or a missing callback or context. Logs a paging analytics
     * event each time it starts one.
     */
    @Override
    public boolean loadNext(@Nullable GalleryRefreshListener listener) {
        if (!loading && getCallback() != null && getContext() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("place", "gallery");
            bundle.putLong("user_id", getCallback().getLoggedUser().getId());
            AnalyticsUtils.logEvent(getContext(), "gallery_paging", bundle);

            boolean filtered = false;
            if (filters != null) {
                filtered = filters.getBoolean(FILTER_FAV, false);
            }

            boolean recommended = false;
            if (isDefaultList()) {
                recommended = filters == null ||
                        filters != null && filters.getString("order_by", FILTER_RECOMMENDED).equals(FILTER_RECOMMENDED);
            }

            // the default list starts with the 9 top items, which are not part of the paged list
            int offset = items.size();
            // With 9 top items and 20 paged items, size 29 gives offset 20. topItemCount holds the
            // size of the top block at the start of items.
            if (isDefaultList()) {
                offset -= topItemCount;
            }

            // Same parameter set as refresh plus the computed offset; a filter bundle holding its
            // own "offset" key would replace it through putAll.
            Bundle data = new Bundle();
            data.putInt("search", 1);
            data.putString("lang", getCallback().getLanguage());
            data.putLong("id_user", getCallback().getLoggedUser().getId());
            data.putString("hash", getCallback().getLoggedUser().getHash());
            data.putInt("offset", offset);
            if (filters == null || !filters.containsKey("order_by")) {
                data.putString("order_by", "date_time");
            }
            if (filters != null) {
                data.putAll(filters);
            }
            data.remove("id_country");

            new DownloadTask(getContext())
                    .setParameters(data)
                    .setCallback(new RestCallback<List<GalleryItem>>() {
                        // Appends without clearing, so a page that arrives after a refresh has
                        // replaced items lands at the end of the new list.
                        @Override
                        public void onSuccess(List<GalleryItem> items) {
                            loading = false;
                            GalleryFragment.this.items.addAll(items);

                            if (listener != null) {
                                listener.onRefresh(items);
                            }

                            // refreshListener is notified only here, not in refresh or on error.
                            if (refreshListener != null) {
                                refreshListener.onRefresh(items);
                            }

                            if (GalleryFragment.this.listener != null) {
                                GalleryFragment.this.listener.onRefresh(items);
                            }

                            // Paged posts always go to the main cache and are inserted without
                            // deleting, so the cache grows page by page after the rows that
                            // refresh wrote.
                            if (getCallback() != null && !getCallback().isSinglePage()) {
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GalleryItemDao galleryItemDao = getCallback().getDaoSession().getGalleryItemDao();
                                        UserInfoDao userInfoDao = getCallback().getDaoSession().getUserInfoDao();

                                        for (GalleryItem galleryItem : items) {
                                            userInfoDao.insertOrReplace(galleryItem.getUser());
                                        }

                                        galleryItemDao.insertOrReplaceInTx(items);
                                    }
                                });
                                thread.start();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            loading = false;

                            if (listener != null) {
                                listener.onRefresh(null);
                            }

                            if (GalleryFragment.this.listener != null) {
                                GalleryFragment.this.listener.onRefresh(null);
                            }
                        }
                    })
                    .executeParallel(new GalleryListEndpoint(
                            getCallback().getCountries(),
                            getCallback().getFishes(),
                            getCallback().getFishings(),
                            getCallback().getLanguages(),
                            filtered,
                            recommended,
                            offset
                    ));
            // Set after the request is started; setCurrentPosition can call this method repeatedly
            // while scrolling, and this flag limits it to one page request at a time.
            loading = true;

            return true;
        }

        return false;
    }

    /**
     * Replaces the child in gallery_container under its simple class name as tag; onBackPressed,
     * onVisibilityChange and menuIconClicked find the children by that tag.
     */
    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.gallery_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            ft.addToBackStack(fragment.getClass().getSimpleName());
        }
        // commitAllowingStateLoss lets bind and the visibility callbacks swap children even after
        // the state has been saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * Decides whether back is handled inside the gallery or passed to the base class.
     */
    @Override
    public boolean onBackPressed() {
        // && binds tighter than ||, so this branch runs when a list-launched detail is showing, or
        // whenever the app is not in single-page mode.
        if (fragmentPosition == POSITION_DETAIL && !justDetail || !getCallback().isSinglePage()) {
            // A directly opened detail has no list under it in the back stack, so it is removed,
            // the view and position are reset for a fresh list next time, and back goes on to the
            // base class.
            if (justDetail) {
                Fragment fragment = getChildFragmentManager().findFragmentByTag(GalleryDetailFragment.class.getSimpleName());

                if (fragment != null) {
                    getChildFragmentManager().beginTransaction().remove(fragment).commit();
                }

                justDetail = false;

                rootView = null;
                fragmentPosition = POSITION_NONE;

                return super.onBackPressed();
            }

            // A detail opened from the list is popped back to the list and the position updated;
            // any other state falls back to the base class.
            if (fragmentPosition == POSITION_DETAIL) {
                getChildFragmentManager().popBackStack();
                getMainFragmentManager().showBackArrow(hasBackAction());
                fragmentPosition = POSITION_LIST;
            } else {
                return super.onBackPressed();
            }

        } else {
            return super.onBackPressed();
        }

        return false;
    }

    /**
     * In single-page mode, closing a dialog closes the screen unless a detail opened from the list
     * is showing, in which case the list stays.
     */
    @Override
    public void onDismissDialog(DialogFragment fragment) {
        Log.d("OnDismissDialog", "#1");
        if (fragmentPosition != POSITION_DETAIL || justDetail) {
            if (getCallback().isSinglePage()) {
                Log.d("OnDismissDialog", "#2");
                if (getActivity() != null) getActivity().onBackPressed();
            }
        }
    }

    /**
     * Opens the simple filter screen for user, favourites and favourite-users lists, and the full
     * filter screen otherwise. When a detail was opened directly, no filter screen opens.
     */
    public void filter() {
        if (fragmentPosition == POSITION_LIST) {
            if (
                    filters != null &&
                            (
                                    filters.containsKey("id_user_show") ||
                                            filters.getBoolean(FILTER_FAV, false) ||
                                            filters.getBoolean(FILTER_NEWS, false))
            ) {
                getCallback().replaceFragment(SimpleGalleryFilterFragment.newInstance(filters), true);
            } else {
                getCallback().replaceFragment(GalleryFilterFragment.newInstance(filters), true);
            }
        } else {
            if (!justDetail) {
                if (filters != null && (filters.containsKey("id_user_show") || filters.getBoolean(FILTER_FAV, false) || filters.getBoolean(FILTER_NEWS, false)))  {
                    getCallback().replaceFragment(SimpleGalleryFilterFragment.newInstance(filters), true);
                } else {
                    getCallback().replaceFragment(GalleryFilterFragment.newInstance(filters), true);
                }
            }
        }
    }

    @Override
    public void filterIconClicked() {
        filter();
    }

    /**
     * Applies an action requested through the bundle's BIND_TYPE, then updates the selected bottom
     * icon and the tint of menu icon 8. A null bundle only clears justDetail when the list is
     * showing.
     */
    @Override
    protected void bind(@Nullable Bundle bundle) {
        Log.d("gallery_bind", "bind");

        if (bundle != null) {
            switch (bundle.getInt(BIND_TYPE, BIND_TYPE_NORMAL)) {
                case BIND_TYPE_NORMAL:
                    break;

                // Shows the pager dialog for the post id in DATA_DETAIL_ID on top of the gallery
                // and marks the detail as opened directly.
                case BIND_TYPE_DETAIL:
                    Log.d("gallery_bind", "detail");
                    bundle.getBoolean("show_info", false);

                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    GalleryPagerDialog fragment = GalleryPagerDialog.newInstanceId(bundle.getLong(DATA_DETAIL_ID));
                    ft.add(fragment, fragment.getClass().getSimpleName());
                    ft.commitAllowingStateLoss();

                    justDetail = true;
                    fragmentPosition = POSITION_DETAIL;

                    break;

                // Requires a DATA_FILTERS bundle; the incoming keys are merged with the start
                // filters, and the list is rebuilt through a new GalleryListFragment.
                case BIND_TYPE_FILTER:
                    filters = bundle.getBundle(DATA_FILTERS);
                    // The requested order is read before the merge because putAll would replace it
                    // if the start filters carry an order_by; the merge otherwise lets
                    // start-filter keys win.
                    String filterType = filters.getString("order_by", "date_time");
                    Log.d("order", " " + filterType);
                    filters.putAll(getStartFilters());
                    filters.putString("order_by", filterType);
                    Log.d("Gallery_Filter", "filtered: " + filters.getString("order_by"));

                    if (!filters.containsKey("order_by")) {
                        if (isDefaultList()) {
                            filters.putString("order_by", FILTER_RECOMMENDED);
                        } else {
                            filters.putString("order_by", "date_time");
                        }
                    }

                    showFragment(GalleryListFragment.newInstance(true), false);

                    getMainFragmentManager().showBackArrow(hasBackAction());

                    // Only default-list filters are persisted, so the filters onCreate loads from
                    // preferences always describe the default list.
                    if (isDefaultList()) {
                        FilterPrefHelper.savePreferencesBundle(getContext(), "gallery", filters);
                    }
                    break;

                // Discards the current filters and starts again from the start filters, defaulting
                // the order to recommended for the default list and date_time otherwise.
                case BIND_TYPE_REFRESH:
                    filters = new Bundle();
                    filters.putAll(getStartFilters());

                    if (!filters.containsKey("order_by")) {
                        if (isDefaultList()) {
                            filters.putString("order_by", FILTER_RECOMMENDED);
                        } else {
                            filters.putString("order_by", "date_time");
                        }
                    }

                    showFragment(GalleryListFragment.newInstance(true), false);
                    if (isDefaultList()) {
                        FilterPrefHelper.savePreferencesBundle(getContext(), "gallery", filters);
                    }
                    break;

                // Rebuilds the list with the current filters. With "insert" set, it also shows the
                // post-saved dialog and asks for an in-app review.
                case BIND_TYPE_REFRESH_CURRENT:
                    showFragment(GalleryListFragment.newInstance(true), false);

                    if (bundle.getBoolean("insert", false)) {
                        if (getContext() != null) {
                            FragmentHelper.showAllowingStateLoss(getFragmentManager(), PhotoSavedDialog.newInstance());
                            showInAppReview();
                        }
                    }
                    break;

                // Opens a separate screen showing the favourites list.
                case BIND_TYPE_SAVED:
                    onSavedPosts();
                    break;
            }
        } else {
            if (fragmentPosition == POSITION_LIST) {
                justDetail = false;
            }
        }

        // Leaderboard lists select icon 4 and every other list icon 2. Only non-leaderboard lists
        // touch menu icon 8: it is tinted while a detail is opened directly, and a null filter
        // clears the tint.
        if (isLeaderboardList()) {
            getMainFragmentManager().setSelectedIcon(4);
        } else {
            getMainFragmentManager().setSelectedIcon(2);

            Integer colorFilter = null;
            if (justDetail) {
                colorFilter = Color.parseColor("#cccccc");
            }

            try {
                getMainFragmentManager().getMenuIcon(8).setColorFilter(colorFilter);
            } catch (NullPointerException npe) {
            }
        }
    }

    /**
     * Requests review info from the Play review API and, if the request succeeds, launches the
     * review flow; the "review_show" event is logged when that flow completes, and a failed
     * request logs nothing.
     */
    private void showInAppReview() {
        ReviewManager manager = ReviewManagerFactory.create(requireContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();

        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();

                Task<Void> flow = manager.launchReviewFlow(requireActivity(), reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    if (getCallback() != null && getCallback().getFirebaseAnalytics() != null) {
                        getCallback().getFirebaseAnalytics().logEvent("review_show", null);
                    }
                });
            }
        });
    }

    /**
     * Launches MainActivity at the gallery start point with bind data of type BIND_TYPE_FILTER and
     * filters {FILTER_FAV: true}; the new screen's bind then shows only favourite posts.
     */
    public void onSavedPosts() {
        Log.d("Gallery fragment", "on saved posts");
        Bundle bData = new Bundle();

        Bundle bundle = new Bundle();
        bundle.putBoolean(FILTER_FAV, true);
        bData.putBundle("filters", bundle);

        bData.putInt(BIND_TYPE, GalleryFragment.BIND_TYPE_FILTER);
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_GALLERY, bData, true), MainActivity.MAIN_REQUEST_CODE);
    }

    /**
     * In single-page mode, uses the filters the activity was started with, if it has any;
     * otherwise returns a fresh default set from GalleryFilterFragment.createNewFilters.
     */
    private Bundle getStartFilters() {
        Bundle bundle = null;

        if (getCallback().isSinglePage() && getCallback().getStartData() != null && getCallback().getStartData().containsKey(DATA_FILTERS)) {
            bundle = getCallback().getStartData().getBundle(DATA_FILTERS);
        }

        return bundle == null ? GalleryFilterFragment.createNewFilters() : bundle;
    }

    @Override
    protected int getSelectedIconPosition() {
        if (isLeaderboardList()) {
            return 8;
        } else {
            return 2;
        }
    }

    /**
     * Keeps fragmentPosition in step with whichever child is attached; the back arrow is shown for
     * a detail only while this fragment is visible.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if (fragment instanceof GalleryListFragment) {
            fragmentPosition = POSITION_LIST;
        } else if (fragment instanceof GalleryDetailFragment) {
            if (isVisible()) {
                getMainFragmentManager().showBackArrow(true);
            }
            fragmentPosition = POSITION_DETAIL;
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();

        getMainFragmentManager().setSelectedIcon(isLeaderboardList() ? 4 : 2);
    }

    /**
     * On the first visibility change with no child, adds the list; while the list is showing, it
     * forwards the change to the list, found by its class-name tag.
     */
    @Override
    protected void onVisibilityChange(boolean isVisible) {
        super.onVisibilityChange(isVisible);
        Log.d("galleryLC", "onVisibilityChange");

        if (fragmentPosition == POSITION_NONE) {
            showFragment(GalleryListFragment.newInstance(true), true);
        } else if (fragmentPosition == POSITION_LIST) {
            ((GalleryListFragment) getChildFragmentManager().findFragmentByTag(GalleryListFragment.class.getSimpleName())).onVisibilityChange(isVisible);
        }

        if (isVisible) {
            getMainFragmentManager().showBackArrow(fragmentPosition == POSITION_DETAIL || hasBackAction());
        } else {
            // Dropping the view when a directly opened detail is hidden means the next
            // onCreateView inflates a clean layout without that detail.
            if (justDetail) {
                rootView = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("galleryLC", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("galleryLC", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("galleryLC", "onStop");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("galleryLC", "onStart");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("galleryLC", "onViewCreated");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("galleryLC", "onDestroy");
    }

    @Override
    public void setCurrentPosition(int position) {
        setCurrentPosition(position, false);
    }

    @Override
    public void setCurrentPosition(int position, boolean loadMore) {
        setCurrentPosition(position, loadMore, null);
    }

    /**
     * Records the position and, when loadMore is set, prefetches once the position is within five
     * posts of the end. For example, with 29 posts, positions 24 to 28 call loadNext; while
     * loading is set, loadNext returns early.
     */
    @Override
    public void setCurrentPosition(int position, boolean loadMore, @Nullable GalleryRefreshListener listener) {
        Log.d("Gallerypos set", String.valueOf(position));
        this.galleryPosition = position;

        if (loadMore && position >= items.size() - 5) {
            loadNext(listener);
        }
    }

    @Override
    public int getCurrentPosition() {
        Log.d("Gallerypos get", String.valueOf(this.galleryPosition));
        return galleryPosition;
    }

    @Override
    public Bundle getFilters() {
        return filters;
    }

    @Override
    public void setFilters(Bundle filters) {
        this.filters = filters;
    }

    /**
     * Returns true when any filter differs from the defaults. Those defaults are recommended
     * order, type "1;2", and no fishing type, city, fish size bounds, country or fish type. A null
     * bundle counts as unfiltered.
     */
    @Override
    public boolean hasFilters() {
        if (filters == null) {
            return false;
        }

        // A missing order_by and order_by set to recommended both count as the default order.
        if (filters.containsKey("order_by") && !filters.getString("order_by").equals(FILTER_RECOMMENDED) ) {
            return true;
        }

        if (filters.containsKey("type") && !filters.getString("type").equals("1;2")) {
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

        if (filters.containsKey("ids_country")) {
            return true;
        }

        if (filters.containsKey("ids_fish_type")) {
            return true;
        }

        return false;
    }

    /**
     * In detail, returns to the list, replacing the detail with a new list if it was opened
     * directly or popping the back stack otherwise, and hides the back arrow. In list, delegates
     * to the list child. With no child, it shows the list.
     */
    @Override
    public void menuIconClicked() {
        switch (fragmentPosition) {
            case POSITION_NONE:
                showFragment(GalleryListFragment.newInstance(), false);
                break;

            case POSITION_LIST:
                ((GalleryListFragment) getChildFragmentManager().findFragmentByTag(GalleryListFragment.class.getSimpleName())).menuIconClick();
                break;

            case POSITION_DETAIL:
                if (justDetail) {
                    justDetail = false;
                    showFragment(GalleryListFragment.newInstance(), false);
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
     * Only one registered listener is kept; a later call replaces the earlier one.
     */
    public void addListener(GalleryRefreshListener listener) {
        this.listener = listener;
    }


    /**
     * Opens "top9-db" through the shared helper using the application context, so the static
     * helper holds no activity, and gives this instance its own session.
     */
    private void createTop9DaoSession() {
        if (top9OpenHelper == null) {
            top9OpenHelper = new DaoMaster.DevOpenHelper(requireContext().getApplicationContext(), "top9-db", null);
        }
        Database db = top9OpenHelper.getWritableDb();
        top9DaoSession = new DaoMaster(db).newSession();
    }

    /**
     * True only when none of the list-type flags in filters is set; a null filters bundle is
     * therefore the default list, which is the one with a top block.
     */
    private boolean isDefaultList() {
        return !isFavouriteUsersList() && !isFavList() && !isUserList() && !isMyList() && !isManageList() && !isTimelineList() && !isLeaderboardList();
    }

    private boolean isFavouriteUsersList() {
        return getFilters() != null && getFilters().getBoolean(GalleryFragment.FILTER_NEWS, false);
    }

    private boolean isFavList() {
        return getFilters() != null && getFilters().getBoolean(GalleryFragment.FILTER_FAV, false);
    }

    private boolean isUserList() {
        return getFilters() != null && getFilters().containsKey("id_user_show");
    }

    private boolean isMyList() {
        return getFilters() != null && getFilters().getBoolean(LIST_TYPE_MY, false);
    }

    private boolean isManageList() {
        return getFilters() != null && getFilters().getBoolean(LIST_TYPE_MANAGE, false);
    }

    private boolean isTimelineList() {
        return getFilters() != null && getFilters().getBoolean(LIST_TYPE_TIMELINE, false);
    }

    private boolean isLeaderboardList() {
        return getFilters() != null && getFilters().getBoolean(LIST_TYPE_LEADERBOARD, false);
    }

    /**
     * True when more than UPDATE_DELAY milliseconds have passed since the last stamp, for example
     * stamped at t and checked at t + 200000 gives false. With no stored stamp the default 0 makes
     * it true.
     */
    @Override
    public boolean mayRefresh() {
        PritaNexApp app = (PritaNexApp) getContext().getApplicationContext();
        long lastUpdate = app.preferences.getLong("gallery_update", 0);

        return System.currentTimeMillis() - lastUpdate > UPDATE_DELAY;
    }

    /**
     * Sends a reaction of the given type for post id without a callback, then logs a "user_like"
     * analytics event with the id.
     */
    @Override
    public void sendReaction(int type, Long id) {
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id", id);
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putString("section", Section.GALLERY.getName());
        data.putInt("type", type);

        new DownloadTask(getContext()).setData(data).execute(new ReactionsEndpoint());

        Bundle bundle = new Bundle();
        bundle.putString("place", "gallery_detail");
        bundle.putLong("user_id", getCallback().getLoggedUser().getId());
        bundle.putLong("visited_user_id", id);
        AnalyticsUtils.logEvent(getContext(), "user_like", bundle);
    }

    /**
     * Sends a like for post id without a callback (argument 1 here, 2 in sendDislike) and logs the
     * same analytics event as sendReaction.
     */
    @Override
    public void sendLike(Long id) {
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id", id);
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putString("section", Section.GALLERY.getName());

        new DownloadTask(getContext()).setData(data).execute(new LikeDislikeEndpoint(1));

        Bundle bundle = new Bundle();
        bundle.putString("place", "gallery_detail");
        bundle.putLong("user_id", getCallback().getLoggedUser().getId());
        bundle.putLong("visited_user_id", id);
        AnalyticsUtils.logEvent(getContext(), "user_like", bundle);
    }

    /**
     * Same request and event as sendLike, with argument 2 to the endpoint.
     */
    @Override
    public void sendDislike(Long id) {
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id", id);
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putString("section", Section.GALLERY.getName());

        new DownloadTask(getContext()).setData(data).execute(new LikeDislikeEndpoint(2));

        Bundle bundle = new Bundle();
        bundle.putString("place", "gallery_detail");
        bundle.putLong("user_id", getCallback().getLoggedUser().getId());
        bundle.putLong("visited_user_id", id);
        AnalyticsUtils.logEvent(getContext(), "user_like", bundle);
    }

    /**
     * Toggles the saved state of the post on the server without a callback and logs a "user_save"
     * event with the post id.
     */
    @Override
    public void sendFav(Long idPost) {
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_post", idPost);
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());

        new DownloadTask(getContext()).setData(data).execute(new DoFavouriteGalleryEndpoint());

        Bundle bundle = new Bundle();
        bundle.putString("section", "gallery");
        bundle.putLong("user_id", getCallback().getLoggedUser().getId());
        bundle.putLong("gallery_id", idPost);
        AnalyticsUtils.logEvent(getContext(), "user_save", bundle);
    }

    /**
     * Called by the share menu; both share actions use the item stored by the last call to share.
     */
    @Override
    public void onShareInApp() {
        ShareHelper.INSTANCE.shareGallery(shareItem, requireContext(), true);
    }

    @Override
    public void onShareOutApp() {
        ShareHelper.INSTANCE.shareGallery(shareItem, requireContext(), false);
    }


    /**
     * Stores the item before showing the menu, because the menu answers later through onShareInApp
     * or onShareOutApp, which read shareItem.
     */
    @Override
    public void share(GalleryItem item) {
        this.shareItem = item;
        ShareMenuDialogFragment.newInstance().show(getChildFragmentManager(), ShareMenuDialogFragment.class.getSimpleName());

        if (getCallback() != null && getCallback().getFirebaseAnalytics() != null) {
            getCallback().getFirebaseAnalytics().logEvent("share_gallery", null);
        }
    }

    /**
     * Both position callbacks only store the index; no loading is triggered here, unlike
     * setCurrentPosition.
     */
    @Override
    public void onPositionChange(int position) {
        this.galleryPosition = position;
    }

    @Override
    public void onPositionRefresh(int lastPosition) {
        this.galleryPosition = lastPosition;
    }

    /**
     * Sets the extra listener that loadNext notifies on success.
     */
    @Override
    public void setRefreshListener(GalleryRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Lets children avoid asking for pages while refresh or loadNext has a request running.
     */
    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "gallery_section";
    }

    @Override
    protected int getToolsIconType() {
        return 9;
    }

    @Override
    protected boolean usesTools() {
        return true;
    }
}
