/*
 * Shows a paged, filterable list of gallery posts inside a parent fragment that implements
 * GalleryManager, which owns the item list, the filter Bundle and the paging calls. The fragment
 * picks its adapter, header and empty view from the flags in that Bundle: manage, my, user,
 * timeline, leaderboard, favourites, filtered, or the default gallery. Pages flow from
 * galleryManager.refresh or loadNext back into onRefresh(List), which updates the adapter, the
 * paging flags and the empty view. Item taps open a pager dialog, a detail fragment or a new
 * MainActivity, and menu and picker dialogs answer through the listener interfaces this class
 * implements. Alongside the list it loads story users, recommended users and stories, and a
 * promotional banner, and it keeps the country region in the filters and in shared preferences.
 */
package cz.pritanex.pritanex.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.GalleryAdapter;
import cz.pritanex.pritanex.adapter.HomePagesAdapter;
import cz.pritanex.pritanex.adapter.ManageGalleryAdapter;
import cz.pritanex.pritanex.adapter.MyGalleryAdapter;
import cz.pritanex.pritanex.adapter.StoriesUsersAdapter;
import cz.pritanex.pritanex.adapter.TimelineBlogAdapter;
import cz.pritanex.pritanex.adapter.TimelineGalleryAdapter;
import cz.pritanex.pritanex.dialog.BannerDialog;
import cz.pritanex.pritanex.dialog.DislikeListDialogFragment;
import cz.pritanex.pritanex.dialog.help.GalleryHelpDialog;
import cz.pritanex.pritanex.dialog.GalleryMenuDialogFragment;
import cz.pritanex.pritanex.dialog.GalleryPagerDialog;
import cz.pritanex.pritanex.dialog.LikeListDialogFragment;
import cz.pritanex.pritanex.dialog.PhotoInfoDialog;
import cz.pritanex.pritanex.dialog.ReactionsListDialogFragment;
import cz.pritanex.pritanex.dialog.ReportMenuDialogFragment;
import cz.pritanex.pritanex.dialog.ShareMenuDialogFragment;
import cz.pritanex.pritanex.dialog.TimelineHelpDialog;
import cz.pritanex.pritanex.dialog.TimelineMenuDialogFragment;
import cz.pritanex.pritanex.fragment.addblog.AddBlogStep1Fragment;
import cz.pritanex.pritanex.listener.BlogHeaderListener;
import cz.pritanex.pritanex.listener.CountrySelectListener;
import cz.pritanex.pritanex.listener.DialogCloseListener;
import cz.pritanex.pritanex.listener.GalleryManager;
import cz.pritanex.pritanex.listener.GalleryOnItemClickListener;
import cz.pritanex.pritanex.listener.GalleryPositionChangeListener;
import cz.pritanex.pritanex.listener.GalleryRefreshListener;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.listener.MainFragmentManager;
import cz.pritanex.pritanex.listener.TimelineHeaderCallback;
import cz.pritanex.pritanex.model.Banner;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.Fish;
import cz.pritanex.pritanex.model.Fishing;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.Section;
import cz.pritanex.pritanex.model.Stats;
import cz.pritanex.pritanex.model.StoryItem;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.BannerEndpoint;
import cz.pritanex.pritanex.rest.DeleteGalleryEndpoint;
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.FollowAmbassadorsEndpoint;
import cz.pritanex.pritanex.rest.GalleryAmbassadorsListEndpoint;
import cz.pritanex.pritanex.rest.LoggedUserInfoEndpoint;
import cz.pritanex.pritanex.rest.OtherUserInfoEndpoint;
import cz.pritanex.pritanex.rest.RecommendedUsersEndpoint;
import cz.pritanex.pritanex.rest.ReportEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.rest.StatsEndpoint;
import cz.pritanex.pritanex.rest.StoriesUsersListEndpoint;
import cz.pritanex.pritanex.rest.UnFollowAmbassadorsEndpoint;
import cz.pritanex.pritanex.rest.UserPostsEndpoint;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.BackAction;
import cz.pritanex.pritanex.util.BottomNavigationViewBehavior;
import cz.pritanex.pritanex.util.CountFormater;
import cz.pritanex.pritanex.util.FilterPrefHelper;
import cz.pritanex.pritanex.util.GlideApp;
import cz.pritanex.pritanex.util.NpaGridLayoutManager;
import cz.pritanex.pritanex.util.ShareHelper;
import cz.pritanex.pritanex.view.ReallyRefreshLayout;
import cz.pritanex.pritanex.view.RecyclerUtilsKt;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class GalleryListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, GalleryRefreshListener, ReallyRefreshLayout.ReallyRefreshCallback, DialogCloseListener, GalleryPositionChangeListener, GalleryMenuDialogFragment.GalleryMenuListener, ShareMenuDialogFragment.ShareMenuListener, ReportMenuDialogFragment.ReportMenuListener, BlogHeaderListener, CountrySelectListener, PhotoInfoDialog.PhotoInfoDialogCallback, TimelineMenuDialogFragment.TimelineMenuListener {

    /**
     * Filter keys that choose the list type; LIST_TYPE_MANAGE and LIST_TYPE_MY are public so other
     * screens can build such filter Bundles, as onEditPosts and onMyStats do here. The is*List
     * predicates read each of them as a boolean from galleryManager's filters.
     */
    public static final String LIST_TYPE_MANAGE = "manage";
    public static final String LIST_TYPE_MY = "my";
    private static final String LIST_TYPE_TIMELINE = "timeline";
    private static final String LIST_TYPE_LEADERBOARD = "leaderboard";
    /**
     * Span used when the filters carry no "span" entry; the grid layout manager itself always has
     * 6 columns, and the chosen span is handed to the adapter along with it.
     */
    private static final int DEFAULT_SPAN_SIZE = 3;
    /**
     * Static, so the open or closed state of the top-nine section is shared by every instance in
     * the process; loadTop9 reloads it from preferences in onCreate and top9HideOpen writes it
     * back.
     */
    private static boolean top9open = true;
    /**
     * Static cache of the last downloaded banner, so a fragment created later shows it in
     * onViewCreated without downloading again; the banner dialog's onClose clears it.
     */
    private static Banner banner;
    /**
     * Remembers whether the bottom toolbar was last shown, so onViewCreated restores the same
     * state; showBottomMenu only updates it outside single-page mode.
     */
    private boolean MENU_VISIBLE = true;
    @BindView(R.id.gallery_list_coordinator_layout)
    protected CoordinatorLayout coordinatorLayout;
    @BindView(R.id.gallery_list_header)
    protected FrameLayout headerLayout;
    @BindView(R.id.gallery_list_app_bar_layout)
    protected AppBarLayout appBarLayout;
    @BindView(R.id.gallery_really_refresh)
    protected ReallyRefreshLayout reallyRefresh;
    private boolean firstInstance;//gallerymanager has created first instance
    private GalleryAdapter adapter;
    private int span = DEFAULT_SPAN_SIZE;
    /**
     * Paging flags: loading blocks a second loadNext while a page is in flight, and end is set by
     * onRefresh(List) when a page comes back empty, so scrolling stops asking for more until a
     * manual refresh clears it.
     */
    private boolean loading = false;
    private boolean end = false;
    private SwipeRefreshLayout refreshLayout;
    /**
     * True while item 0 is fully visible; menuIconClick refreshes only when the list is already at
     * the top, or when it is a timeline.
     */
    private boolean top = true;
    /**
     * Inflated view kept across onCreateView calls, so returning from the back stack reuses the
     * same view, adapter and listeners instead of rebuilding them.
     */
    private View rootView = null;
    @BindView(R.id.gallery_list_root)
    protected RelativeLayout root;
    protected View noResults;
    private RecyclerView recyclerView;
    private GalleryManager galleryManager;
    private boolean statsActive = false;
    @BindView(R.id.show_stats)
    protected FrameLayout statsFb;
    @BindView(R.id.show_stats_label)
    protected TextView showStatsLabel;
    /**
     * Cached result of isDefaultList from onViewCreated, read by onRefresh(List) when deciding
     * whether to run the ad check.
     */
    private boolean defaultList = true;
    /**
     * True while a GalleryPagerDialog is open; it keeps the adapter's loading row from being shown
     * during paging and is cleared in onDismissDialog.
     */
    private boolean pagerDialog = false;

    /**
     * Keeps the first_instance argument after onCreateView resets firstInstance, so onViewCreated
     * can still force the first refresh; it is cleared once that refresh starts.
     */
    private boolean hadFirstInstanceOnInit = false;
    /**
     * Set by the adapter's onShare to choose between shareGallery and shareBlog when the share
     * menu later calls onShareInApp or onShareOutApp; shareItem holds the item for the same pair
     * of calls.
     */
    private boolean shareGallery = true;
    private boolean reportGallery = true;
    private GalleryItem shareItem;
    /**
     * Set by a manual onRefresh and reset at the end of onRefresh(List); on the timeline, only a
     * manual refresh that returns items clears the adapter's empty state.
     */
    boolean refreshed = false;

    private StoriesUsersAdapter storyUsersAdapter;
    /**
     * Story row data, shared by reference with both GalleryAdapter and StoriesUsersAdapter. Index
     * 0 holds the logged user's UserInfo, which can be null, and index 1 holds a placeholder with
     * id -1 for the around-the-world entry. Downloaded story users follow from index 2.
     */
    private final List<UserInfo> stories = new ArrayList<>();
    /**
     * Guards for story-user paging: storyUsersLoading prevents overlapping downloads, and
     * storyUsersEnd stops the scroll and loadMore callers after an empty page or an error.
     */
    private boolean storyUsersLoading = false;
    private boolean storyUsersEnd = false;
    /**
     * Click handler passed to both story adapters; its indexes follow the layout of stories, so
     * indexes 0 and 1 are the two fixed entries.
     */
    private final StoriesUsersAdapter.StoryUserClickListener storyUserClickListener = new StoriesUsersAdapter.StoryUserClickListener() {
        @Override
        public void onStoryUserClick(UserInfo selected, int index) {
            if (index == 0) {//your story
                // The user's own entry plays only when UserInfo is loaded and reports a story;
                // otherwise tapping it opens the add-story screen.
                if (stories.get(0) != null && stories.get(0).isHasStory()) {
                    startPlayStory(index, false);
                } else {
                    onAddStory();
                }
            } else {

                startPlayStory(index, false);
            }
        }

        @Override
        public void onStoryUserLongClick(UserInfo selected, int index) {
            if (index == 0) {//your story
                onAddStory();
            } else if (index == 1) {//around the world stories
                onStoryChooseCountry();
            }
        }

        @Override
        public void loadMoreStoryUsers() {
            // downloadStoryUsers itself checks only storyUsersLoading, so the end flag is enforced
            // here and in the timeline header's scroll listener.
            if (storyUsersLoading || storyUsersEnd) {
                return;
            }

            downloadStoryUsers();
        }

        @Override
        public void onAddStory() {
            GalleryListFragment.this.onAddStory();
        }

        @Override
        public void onRecommendedClick(int position) {
            startPlayStory(position, true);
        }
    };
    @BindView(R.id.gallery_tip)
    protected ImageButton tip;
    @BindView(R.id.gallery_tool_bar)
    protected ConstraintLayout toolBar;
    /**
     * 1 means the national view filtered by currentCountry, and 2 the worldwide view without
     * country filters; onRegionSwitch and the country pickers keep it in step with the filter
     * Bundle.
     */
    private int region = 2;

    /**
     * Selected country ids. countryISO holds their ISO codes in the same order, and countryName
     * holds the display name of one of them; all three feed refreshHeader and the ids_country
     * filter.
     */
    private ArrayList<Long> currentCountry = new ArrayList<>();
    private String countryName = "";
    private ArrayList<String> countryISO = new ArrayList<>();
    private GalleryItem reportItem;
    /**
     * Set before the story country picker opens, so onSelectCountry and onMultipleSelect treat the
     * next pick as a story choice instead of changing the gallery region.
     */
    private boolean storySelectCountry = false;
    private int openType = 1;//2-photo viewer

    public static GalleryListFragment newInstance() {
        return new GalleryListFragment();
    }

    /**
     * Passing true marks the instance as the first one the GalleryManager created; onCreate reads
     * the flag, and onViewCreated then forces a refresh even if items are already present.
     */
    public static GalleryListFragment newInstance(boolean first) {
        GalleryListFragment fragment = new GalleryListFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("first_instance", first);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is copied into both fields because onCreateView resets firstInstance, while
        // hadFirstInstanceOnInit must survive until onViewCreated.
        firstInstance = hadFirstInstanceOnInit = getArguments() != null && getArguments().getBoolean("first_instance", false);
        // Clearing the arguments means a fragment recreated from saved state no longer sees
        // first_instance, so it does not force a reload a second time.
        setArguments(null);

        // Runs in onCreate, where the fragment is attached, because loadTop9 reads preferences
        // through getActivity().
        loadTop9();

        // Only the default gallery and the timeline download a banner; every other list type skips
        // it.
        if (mayShowBanner()) {
            downloadBanner();
        }

        // Restores whether the pager dialog was open, so paging keeps the loading row hidden after
        // recreation.
        if (savedInstanceState != null) {
            pagerDialog = savedInstanceState.getBoolean("pagerDialog", false);
        }

        // Loads the saved choice between the pager dialog (2) and the detail fragment, with 2 as
        // the default.
        initOpenType();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // All of this state, including pagerDialog and the region preference, is written only when
        // at least one country is selected. With an empty selection nothing is saved, and
        // onCreateView falls back to getCurrentCountry.
        if (!currentCountry.isEmpty()) {
            // The ArrayList<Long> is unboxed into a long[] because Bundle stores primitive long
            // arrays.
            long[] ids = new long[currentCountry.size()];
            for (int idx = 0; idx < currentCountry.size(); ++idx) {
                ids[idx] = currentCountry.get(idx);
            }

            outState.putLongArray("country_id", ids);
            outState.putString("country_name", countryName);
            outState.putStringArrayList("country_iso", countryISO);
            outState.putInt("region", region);
            outState.putBoolean("pagerDialog", pagerDialog);
            // The region is also written to shared preferences under gallery_selected_region, so
            // it outlives the saved instance state.
            SharedPreferences.Editor editor = ((PritaNexApp) getContext().getApplicationContext()).preferences.edit();
            editor.putInt("gallery_selected_region", region);
            editor.apply();

        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once; later calls, for example after the fragment comes back from the
        // back stack, return the cached rootView untouched.
        if (rootView == null) {
            View view = inflater.inflate(R.layout.fragment_gallery_list, container, false);
            recyclerView = view.findViewById(R.id.gallery_recycler);

            span = 3;
            // span comes from the filter Bundle's "span" entry, with 3 as the fallback; it also
            // decides which tap branch applies, since the timeline pager branch needs span 1.
            if (galleryManager != null && galleryManager.getFilters() != null) {
                span = galleryManager.getFilters().getInt("span", 3);
            }

            NpaGridLayoutManager layoutManager;

            // The grid has a fixed 6 columns; the adapter's setLayoutManager receives both this
            // manager and span.
            layoutManager = new NpaGridLayoutManager(getContext(), 6);
            recyclerView.setLayoutManager(layoutManager);


            // Adapter selection, in this order: a manage flag gives ManageGalleryAdapter with
            // stats shown, an id_user_show filter gives MyGalleryAdapter, a timeline flag gives a
            // blog or gallery timeline adapter, and anything else gives the plain GalleryAdapter.
            // statsActive mirrors the adapter's starting stats state, so the stats button toggles
            // from the right value.
            if (galleryManager.getFilters() != null && galleryManager.getFilters().getBoolean("manage", false)) {
                adapter = new ManageGalleryAdapter(galleryManager.getItems(), getContext());
                ((ManageGalleryAdapter) adapter).setStatsActive(true);
                statsActive = true;
            } else if (galleryManager.getFilters() != null && galleryManager.getFilters().containsKey("id_user_show")) {
                adapter = new MyGalleryAdapter(galleryManager.getItems(), getContext());
                // Stats start visible only when the shown user is the logged user; for other users
                // they stay off until the stats button is pressed.
                if (galleryManager.getFilters().getLong("id_user_show") == getCallback().getLoggedUser().getId()) {
                    ((MyGalleryAdapter) adapter).setStatsActive(true);
                    statsActive = true;
                }
            } else if (isTimelineList()) {//timeline list

                // The timeline stores its type as an int: 2 selects blogs, and any other value
                // (default 1) selects photos, matching isTimelineBlogList.
                boolean blogs = galleryManager.getFilters().getInt("type", 1) == 2 ? true : false;

                if (blogs) {
                    adapter = new TimelineBlogAdapter(galleryManager.getItems(), getContext());
                } else {
                    adapter = new TimelineGalleryAdapter(galleryManager.getItems(), getContext(), recyclerView);
                }
            } else {

                // withTag is true only when the filters carry tag_item_category; with no filters
                // the check runs on an empty Bundle and gives false.
                boolean withTag = false;
                if (galleryManager != null && galleryManager.getFilters() != null) {
                    withTag = galleryManager.getFilters().containsKey("tag_item_category");
                } else {
                    withTag = new Bundle().containsKey("tag_item_category");
                }

                adapter = new GalleryAdapter(galleryManager.getItems(), getContext(), withTag, storyUserClickListener);

                // Only the plain GalleryAdapter gets the story list, by reference, so later
                // changes to stories appear after a notify.
                adapter.stories = stories;
            }
            // hasFilters lets the adapter mark a filtered list; onRefresh(List) sets it again
            // after every load because the filters may have changed since.
            adapter.setHasFilters(hasFilters());
            adapter.setLayoutManager(layoutManager, span);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);


                    // Both positions come from the same layout pass: pos is the first item touched
                    // by the viewport, and completeFirst is the first item fully inside it.
                    int pos = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    int completeFirst = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

                    // When the first visible item is also fully visible, the list is pinned with
                    // that item's top one pixel above the edge; this runs on every scroll event
                    // that meets the condition.
                    if (pos == completeFirst) {
                        ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, -1);
                    }

                    // top feeds menuIconClick: a tap on the menu icon refreshes only when item 0
                    // is fully on screen.
                    top = completeFirst == 0;

                    // Paging trigger: once the last fully visible position is within 6 of the item
                    // count, the next page is requested. For example, with 30 items a last visible
                    // position of 24 or more calls loadNext, while 23 does not.
                    if (!loading && !end) {
                        int toEnd = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                        if (toEnd >= recyclerView.getLayoutManager().getItemCount() - 6) {
                            // When loadNext returns false, loading stays false, so a later scroll
                            // event can try again.
                            if (galleryManager.loadNext(GalleryListFragment.this)) {
                                loading = true;

                                // The loading row is added on the next main-loop pass because
                                // RecyclerView does not allow adapter changes inside a scroll
                                // callback; it is not added at all while the pager dialog is open.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!pagerDialog) {
                                            adapter.loading(true);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });

            // Bridge from adapter events to this fragment; the positions passed in index
            // galleryManager's item list directly.
            adapter.setOnItemClickListener(new GalleryOnItemClickListener() {
                @Override
                public MainActivityCallback getCallback() {
                    return GalleryListFragment.this.getCallback();
                }

                @Override
                public void onEdit(View v, int pos) {
                    getCallback().replaceFragment(GalleryEditFragment.newInstance(galleryManager.getItem(pos).getId()), true);
                }

                @Override
                public void onDelete(View v, int pos) {
                    deleteItem(galleryManager.getItem(pos), pos);
                }

                @Override
                public void onClick(View v, int pos) {
                    GalleryItem galleryItem = galleryManager.getItem(pos);
                    // Tap routing: manage lists open the editor, and a one-column photo timeline
                    // opens the pager dialog. Blog timelines open a blog detail activity, and
                    // every other list follows openType.
                    if (galleryManager.getFilters() != null && galleryManager.getFilters().containsKey(LIST_TYPE_MANAGE)) {//manage list
                        getCallback().replaceFragment(GalleryEditFragment.newInstance(galleryManager.getItem(pos).getId()), true);
                    } else if (!isTimelineBlogList() && span == 1 && isTimelineList()) {

                        // The pager reads its start position from galleryManager; onDismissDialog
                        // later scrolls the list to wherever the pager ended and resets the
                        // position to -1.
                        pagerDialog = true;
                        galleryManager.setCurrentPosition(pos);

                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

                        GalleryPagerDialog dialog = GalleryPagerDialog.newInstance(galleryManager.getCurrentPosition());
                        ft.add(dialog, dialog.getClass().getSimpleName());
                        ft.commitAllowingStateLoss();

                        if (galleryItem != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("place", "timeline_gallery");
                            bundle.putLong("gallery_id", galleryItem.getId());
                            bundle.putLong("user_id", getCallback().getLoggedUser().getId());
                            bundle.putLong("visited_user_id", galleryItem.getUserId());
                            cz.pritanex.pritanex.util.AnalyticsUtils.logEvent(getContext(), "gallery_detail", bundle);
                        }


                    } else if (GalleryListFragment.this.isTimelineBlogList()) {//// 仅博客列表流 timeline blog list
                        // The blog opens in a new MainActivity started for MAIN_REQUEST_CODE,
                        // pointed at the blog screen with a detail bind type and the item id.
                        Bundle bundle = new Bundle();
                        bundle.putLong("detail_id", galleryManager.getItem(pos).getId());
                        bundle.putInt("bind_type", BlogFragment.BIND_TYPE_DETAIL);


                        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_BLOG, bundle, true), MainActivity.MAIN_REQUEST_CODE);

                        if (galleryItem != null) {
                            Bundle b = new Bundle();
                            b.putString("place", "timeline_blog");//timeline blog detail

                            b.putLong("blog_id", galleryItem.getId());
                            b.putLong("user_id", getCallback().getLoggedUser().getId());
                            b.putLong("visited_user_id", galleryItem.getUserId());
                            cz.pritanex.pritanex.util.AnalyticsUtils.logEvent(getContext(), "blog_detail", b);
                        }
                    } else {
                        // openType 2 opens the swipeable pager dialog over the list; any other
                        // value opens GalleryDetailFragment.
                        if (openType == 2) {


                            pagerDialog = true;
                            galleryManager.setCurrentPosition(pos);
                            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                            GalleryPagerDialog dialog = GalleryPagerDialog.newInstance(galleryManager.getCurrentPosition());
                            ft.add(dialog, dialog.getClass().getSimpleName());
                            ft.commitAllowingStateLoss();


                            if (galleryItem != null) {
                                Bundle bundle = new Bundle();
                                // Analytics place: positions 0 to 9 count as top9 and 10 upward as
                                // gallery, so a tap at position 9 logs top9 and one at position 10
                                // logs gallery.
                                bundle.putString("place", pos > 9 ? "gallery" : "top9");//top9
                                bundle.putLong("gallery_id", galleryItem.getId());
                                bundle.putLong("user_id", getCallback().getLoggedUser().getId());
                                bundle.putLong("visited_user_id", galleryItem.getUserId());
                                cz.pritanex.pritanex.util.AnalyticsUtils.logEvent(getContext(), "gallery_detail", bundle);
                            }
                        } else {
                            // On the saved-posts screen the detail is added on top in
                            // saved_posts_container, with a shared-element transition from the
                            // tapped view. Elsewhere it replaces gallery_container in the parent's
                            // manager without one.
                            if (isFavList() && galleryManager.getFilters().getBoolean("savedPostsFragment", false)) {
                                String transitionName = ViewCompat.getTransitionName(v);
                                GalleryDetailFragment fragment = GalleryDetailFragment.newInstance(transitionName, pos);
                                getFragmentManager().beginTransaction().addSharedElement(v, transitionName).addToBackStack(fragment.getClass().getSimpleName()).add(R.id.saved_posts_container, fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
                            } else {
                                String transitionName = ViewCompat.getTransitionName(v);
                                GalleryDetailFragment fragment = GalleryDetailFragment.newInstance(transitionName, pos);

                                if (galleryItem != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("place", pos > 9 ? "gallery" : "top9");
                                    bundle.putLong("gallery_id", galleryItem.getId());
                                    bundle.putLong("user_id", getCallback().getLoggedUser().getId());
                                    bundle.putLong("visited_user_id", galleryItem.getUserId());
                                    AnalyticsUtils.logEvent(getContext(), "gallery_detail", bundle);
                                }
                                // commitAllowingStateLoss lets the transaction run even after
                                // state was saved; the cost is that the change is lost if the
                                // activity is then recreated.
                                getParentFragmentManager().beginTransaction().addToBackStack(fragment.getClass().getSimpleName()).replace(R.id.gallery_container, fragment).commitAllowingStateLoss();
                            }
                        }
                    }
                }

                @Override
                public void onReaction(int reaction, GalleryItem galleryItem) {
                    // Reactions, likes, dislikes and saving are handed to the parent when it
                    // implements TimelineHeaderCallback; with any other parent, or once detached,
                    // they are ignored.
                    if (getContext() == null || getParentFragment() == null) {
                        return;
                    }

                    if (getParentFragment() instanceof TimelineHeaderCallback) {
                        ((TimelineHeaderCallback) getParentFragment()).sendReaction(reaction, galleryItem);
                    }
                }

                @Override
                public void onLike(GalleryItem item) {
                    if (getContext() == null || getParentFragment() == null) {
                        return;
                    }

                    if (getParentFragment() instanceof TimelineHeaderCallback) {
                        ((TimelineHeaderCallback) getParentFragment()).sendLike(item);
                    }
                }

                @Override
                public void onDislike(GalleryItem item) {
                    if (getContext() == null || getParentFragment() == null) {
                        return;
                    }
                    if (getParentFragment() instanceof TimelineHeaderCallback) {
                        ((TimelineHeaderCallback) getParentFragment()).sendDislike(item);
                    }
                }

                @Override
                public void onShowLike(GalleryItem galleryItem) {
                    // The likes and dislikes dialogs are seeded with the item's id and its current
                    // count.
                    LikeListDialogFragment fragment = LikeListDialogFragment.Companion.newInstance(galleryItem.getId(), galleryItem.getLikes());
                    fragment.show(GalleryListFragment.this.getFragmentManager(), DislikeListDialogFragment.class.getSimpleName());
                }

                @Override
                public void onShowReactions(GalleryItem galleryItem) {
                    ReactionsListDialogFragment fragment = ReactionsListDialogFragment.Companion.newInstance(galleryItem);
                    fragment.show(GalleryListFragment.this.getFragmentManager(), ReactionsListDialogFragment.class.getSimpleName());
                }

                @Override
                public void onShowDislike(GalleryItem galleryItem) {
                    DislikeListDialogFragment fragment = DislikeListDialogFragment.Companion.newInstance(galleryItem.getId(), galleryItem.getDislikes());
                    fragment.show(GalleryListFragment.this.getFragmentManager(), DislikeListDialogFragment.class.getSimpleName());
                }

                @Override
                public void onFav(GalleryItem item) {
                    if (getContext() == null || getParentFragment() == null) {
                        return;
                    }
                    if (getParentFragment() instanceof TimelineHeaderCallback) {
                        ((TimelineHeaderCallback) getParentFragment()).saveToFav(item);
                    }
                }

                @Override
                public void userClick(GalleryItem item) {
                    if (item.getUser() != null && item.getUser().isHasStory()) {
                        getCallback().replaceFragment(StoryDetailFragment.newInstanceUser(item.getUser().getId()), true);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putLong("id", item.getUserId());
                        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, bundle, true), MainActivity.MAIN_REQUEST_CODE);
                    }
                }


                @Override
                public void onShare(GalleryItem item) {
                    if (item != null) {
                        // shareItem and shareGallery are stored for the share menu, which answers
                        // later through onShareInApp or onShareOutApp.
                        shareItem = item;
                        if (isTimelineBlogList()) {// 仅博客列表流 timeline blog list
                            shareGallery = false;
                            ShareMenuDialogFragment.newInstance().show(getChildFragmentManager(), ShareMenuDialogFragment.class.getSimpleName());

                            if (getCallback() != null && getCallback().getFirebaseAnalytics() != null) {
                                getCallback().getFirebaseAnalytics().logEvent("share_blog", null);
                            }
                        } else {
                            shareGallery = true;
                            ShareMenuDialogFragment.newInstance().show(getChildFragmentManager(), ShareMenuDialogFragment.class.getSimpleName());

                            if (getCallback() != null && getCallback().getFirebaseAnalytics() != null) {
                                getCallback().getFirebaseAnalytics().logEvent("share_gallery", null);
                            }
                        }
                    }
                }

                @Override
                public void top9HideOpen(boolean top9) {
                    // The static flag changes for every instance at once and is written straight
                    // to preferences.
                    top9open = top9;
                    saveTop9();
                }

                @Override
                public void onFilter() {
                    if (getParentFragment() != null && getParentFragment() instanceof GalleryFragment) {
                        ((GalleryFragment) getParentFragment()).filter();
                    }
                }

                @Override
                public void onAd(int pos) {
                    // Whatever the position, an ad tap opens the GPS start point in a new
                    // MainActivity.
                    getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_GPS, null, true), MainActivity.MAIN_REQUEST_CODE);
                }

                @Override
                public void onReport(GalleryItem item, int type, int pos) {
                    report(item, type);
                }

                @Override
                public void onReportDialog(GalleryItem item) {
                    // The item waits in reportItem until the report menu calls onReport with the
                    // chosen type.
                    reportItem = item;
                    ReportMenuDialogFragment.newInstance().show(getChildFragmentManager(), ReportMenuDialogFragment.class.getSimpleName());
                }

                @Override
                public void onGoToSection(String section) {
                    goToSection(section);
                }

                @Override
                public void onRefresh() {
                    GalleryListFragment.this.onRefresh();
                }

                @Override
                public void onFollow(GalleryItem item) {
                    followUser(item);
                }

                @Override
                public void onFollowAmbassadors() {
                    followAmbassadors();
                }

                @Override
                public void onInfoDialog(GalleryItem item) {
                    showInfoDialog(item);

                    Bundle bundle = new Bundle();
                    bundle.putString("section", "timeline");
                    bundle.putLong("user_id", getCallback().getLoggedUser().getId());
                    AnalyticsUtils.logEvent(getContext(), "information", bundle);
                }

                @Override
                public String getFiltersLabel() {
                    return getFiltersLabelStr();
                }

                @Override
                public void cancelFilters() {
                    onResetFilters();
                }

                @Override
                public void onShowStories() {
                    // forceShow is set before switching to POSITION_TIMELINE so the timeline help
                    // shows there.
                    TimelineHelpDialog.forceShow = true;
                    ((MainActivity) getActivity()).getMainFragmentManager().bindItem(HomePagesAdapter.POSITION_TIMELINE, null);
                }
            });

            // Default-list setup: the adapter gets the top-nine state and this fragment as its
            // header listener. The country selection is rebuilt from the filters on a fresh start,
            // or from saved state after recreation.
            if (isDefaultList()) {
                adapter.top9(top9open);
                adapter.headerListener = this;

                if (savedInstanceState == null) {
                    // A fresh start prefers the id_country array stored in the filters; without
                    // it, the user's country is looked up in the background and the region is set
                    // to world.
                    if (galleryManager.getFilters() != null && galleryManager.getFilters().containsKey("id_country")) {
                        long[] ids = galleryManager.getFilters().getLongArray("id_country");
                        if (ids == null) {
                            getCurrentCountry();
                            region = 2;
                        } else {
                            countryISO.clear();
                            currentCountry.clear();

                            // Ids are matched against the callback's country list, and unknown ids
                            // are skipped. The first id sets countryName and switches to region 1
                            // only if it resolves, so with ids {4, 9} where 4 is unknown, both
                            // lists hold only 9 and region keeps its previous value.
                            for (int idx = 0; idx < ids.length; ++idx) {

                                Country country = getCountryById(ids[idx]);
                                if (country != null) {
                                    countryISO.add(country.getIso());
                                    currentCountry.add(country.getId());


                                    if (idx == 0) {
                                        countryName = country.getName();
                                        region = 1;
                                    }
                                }
                            }
                        }


                    } else {
                        getCurrentCountry();

                        region = 2;
                    }
                } else {
                    // After recreation the selection comes from onSaveInstanceState. Those keys
                    // are written only with a non-empty selection, so otherwise country_id is
                    // missing, currentCountry stays empty, and region reads back as 0.
                    long[] ids = savedInstanceState.getLongArray("country_id");
                    currentCountry = new ArrayList<>();
                    if (ids != null) {
                        for (int idx = 0; idx < ids.length; ++idx) {
                            currentCountry.add(ids[idx]);
                        }
                    }

                    countryName = savedInstanceState.getString("country_name");
                    countryISO = savedInstanceState.getStringArrayList("country_iso");
                    if (countryISO == null) {
                        countryISO = new ArrayList<>();
                    }
                    region = savedInstanceState.getInt("region");

                    if (currentCountry.isEmpty()) {
                        getCurrentCountry();
                    }
                }

                // Pushes the region and country labels into the adapter's header; refreshHeader
                // does nothing for non-default lists.
                refreshHeader(region, countryName, countryISO);
            }

            // Pull-to-refresh calls onRefresh() on this fragment; the spinner is also driven from
            // onViewCreated, onRefresh(List) and the country pickers.
            refreshLayout = view.findViewById(R.id.gallery_swipe_refresh);
            refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            refreshLayout.setOnRefreshListener(this);

            if (root == null) {
                root = view.findViewById(R.id.gallery_list_root);
            }

            // The empty-state view is created once with the root view and stays hidden until a
            // load returns no items.
            createEmptyLayout();

            // firstInstance is spent once the view exists; hadFirstInstanceOnInit carries the same
            // flag into onViewCreated.
            firstInstance = false;
            rootView = view;

        }

        return rootView;
    }

    /**
     * Builds the short summary shown for active filters, as parts joined by " / ": type, order,
     * period, city, fishing types and fish types. Any exception, such as a missing order_by (a
     * switch on a null String throws) or a non-numeric id, makes the whole label empty.
     */
    private String getFiltersLabelStr() {
        Bundle filters = galleryManager.getFilters();

        StringBuilder builder = new StringBuilder("");
        String[] arr;

        try {

            // The type part appears only when exactly one type is selected: "1" reads as photo and
            // any other single value as video, so "1;2" adds nothing.
            if (filters.containsKey("type")) {
                arr = filters.getString("type").split(";");
                if (arr.length == 1) {
                    if (arr[0].equals("1")) {
                        builder.append(getString(R.string.add_type_photo));
                        builder.append(" / ");
                    } else {
                        builder.append(getString(R.string.add_type_video));
                        builder.append(" / ");
                    }
                }
            }

            switch (filters.getString("order_by")) {
                case "date_time":
                    builder.append(getString(R.string.gallery_filter_order_new));
                    builder.append(" / ");

                    break;
                case "date_time_fav":
                    builder.append(getString(R.string.gallery_filter_order_fav));
                    builder.append(" / ");

                    break;
                case "likes":
                    builder.append(getString(R.string.gallery_filter_order_likes));
                    builder.append(" / ");

                    break;
                case "views":
                    builder.append(getString(R.string.gallery_filter_order_views));
                    builder.append(" / ");

                    break;
            }

            // past_months maps 1, 3 and 12 to their labels; other values add nothing.
            if (filters.containsKey("past_months")) {
                switch (filters.getString("past_months")) {
                    case "1":
                        builder.append(getString(R.string.gallery_filter_time_month));
                        builder.append(" / ");

                        break;
                    case "3":
                        builder.append(getString(R.string.gallery_filter_time_months));
                        builder.append(" / ");

                        break;
                    case "12":
                        builder.append(getString(R.string.gallery_filter_time_year));
                        builder.append(" / ");

                        break;
                }
            }

            if (filters.containsKey("city")) {
                builder.append(filters.getString("city"));
                builder.append(" / ");
            }


            // Fishing names come out in the order of the callback's fishing list, not the order of
            // the ids in the filter; blank ids between separators are skipped.
            if (filters.containsKey("ids_fishing_type")) {
                List<Fishing> fishings = getCallback().getFishings();


                List<String> ids = Arrays.asList(filters.getString("ids_fishing_type").split(";"));
                StringBuilder b = new StringBuilder();

                for (Fishing fishing : fishings) {
                    boolean contains = false;

                    for (String id : ids) {
                        if (id.trim().isEmpty()) {
                            continue;
                        }

                        // Long.valueOf throws on a non-numeric id, and the outer catch turns that
                        // into an empty label.
                        if (fishing.getId().equals(Long.valueOf(id))) {
                            contains = true;
                            break;
                        }
                    }

                    if (contains) {
                        b.append(fishing.getName());
                        b.append(", ");
                    }

                }

                if (b.length() > 0) {
                    // delete(length - 2, length - 1) removes the final comma but keeps the space
                    // after it: "Fly, Spin, " becomes "Fly, Spin " before " / " is added.
                    b.delete(b.length() - 2, b.length() - 1);
                    builder.append(b.toString());
                    builder.append(" / ");
                }

            }

            if (filters.containsKey("ids_fish_type")) {
                List<Fish> fishes = getCallback().getFishes();


                List<String> ids = Arrays.asList(filters.getString("ids_fish_type").split(";"));
                StringBuilder b = new StringBuilder();

                for (Fish fish : fishes) {
                    boolean contains = false;

                    for (String id : ids) {
                        if (id.trim().isEmpty()) {
                            continue;
                        }

                        if (fish.getId().equals(Long.valueOf(id))) {
                            contains = true;
                            break;
                        }
                    }

                    if (contains) {
                        b.append(fish.getName());
                        b.append(", ");
                    }

                }

                if (b.length() > 0) {
                    b.delete(b.length() - 2, b.length() - 1);
                    builder.append(b.toString());
                    builder.append(" / ");
                }

            }


        } catch (Exception ex) {
            return "";
        }

        // The same trim on the whole label removes the last " /" and keeps one trailing space, so
        // "A / B / " ends up as "A / B ".
        if (builder.length() > 0) {
            builder.delete(builder.length() - 3, builder.length() - 1);
        }

        return builder.toString();
    }

    private void showInfoDialog(GalleryItem item) {
        if (item == null || getContext() == null) {
            return;
        }

        // The info dialog gets only the item id and reports back through onReportFromInfo.
        PhotoInfoDialog dialog = PhotoInfoDialog.newInstance(item.getId());
        dialog.show(getChildFragmentManager(), PhotoInfoDialog.class.getSimpleName());
    }

    @Override
    public void onReportFromInfo(GalleryItem item) {
        // Same flow as the adapter's report path: the item is held until the report menu answers
        // with a type.
        reportItem = item;
        ReportMenuDialogFragment.newInstance().show(getChildFragmentManager(), ReportMenuDialogFragment.class.getSimpleName());
    }

    private void deleteItem(GalleryItem item, int pos) {
        if (item == null) {
            return;
        }

        // The item is looked up by id after the server confirms, since the list may have changed
        // since the dialog opened.
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        // The sheet uses the delete-confirmation layout with one delete button and one cancel
        // button.
        View view = getLayoutInflater().inflate(R.layout.edit_about_delete_dialog, null);
        ImageButton delete = view.findViewById(R.id.delete_about_d_delete);
        ImageButton cancel = view.findViewById(R.id.delete_about_d_cancel);

        dialog.setContentView(view);
        dialog.show();

        cancel.setOnClickListener(view1 -> dialog.dismiss());

        delete.setOnClickListener(view12 -> {

            Bundle param = new Bundle();
            param.putString("lang", callback.getLanguage());

            param.putLong("id_user", callback.getLoggedUser().getId());
            param.putString("hash", callback.getLoggedUser().getHash());

            param.putLong("id", item.getId());


            new DownloadTask(requireContext()).setData(param).setCallback(new RestCallback<Object>() {
                @Override
                public void onSuccess(Object object) {
                    // On success, the first entry with the same id is removed from the manager's
                    // list and only that row is animated out; a failure leaves the list as it was.
                    if (adapter != null) {
                        List<GalleryItem> items = galleryManager.getItems();
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i) != null && item.getId().equals(items.get(i).getId())) {
                                items.remove(i);
                                adapter.notifyItemRemoved(i);
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onError(String error) {

                }
            }).execute(new DeleteGalleryEndpoint());

            // The sheet closes as soon as the request is started, without waiting for its result.
            dialog.dismiss();

        });
    }

    private void followUser(GalleryItem item) {//count don't update onFail
        // The adapter's follow counter moves one step before the request is sent, based on the
        // user's current favourite flag.
        if (!item.getUser().isFavourite()) {
            ((TimelineGalleryAdapter) adapter).setFollow(((TimelineGalleryAdapter) adapter).getFollow() + 1);
        } else {
            ((TimelineGalleryAdapter) adapter).setFollow(((TimelineGalleryAdapter) adapter).getFollow() - 1);
        }

        Bundle bundle = new Bundle();
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putLong("id_user", getCallback().getLoggedUser().getId());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());
        bundle.putLong("id_user_other", item.getUserId());

        // No callback is set, so the request's result is not read here.
        new DownloadTask(getContext()).setData(bundle).execute(new DoFavouriteUserEndpoint());

        Bundle b = new Bundle();
        b.putString("place", "timeline_ambassadors");
        b.putLong("user_id", getCallback().getLoggedUser().getId());
        b.putLong("visited_user_id", item.getUserId());
        cz.pritanex.pritanex.util.AnalyticsUtils.logEvent(getContext(), "user_follow", b);

    }

    private void followAmbassadors() {
        // Follow-all toggle: when the counter already equals the number of items, everything is
        // unfollowed and each user's favourite flag is set to 0; otherwise all are followed and
        // set to 1. For example, with 12 items a counter of 12 unfollows, while a counter of 11
        // follows all 12.
        if (((TimelineGalleryAdapter) adapter).getFollow() == galleryManager.getItems().size()) {
            ((TimelineGalleryAdapter) adapter).setFollow(0);

            Bundle bundle = new Bundle();
            bundle.putString("lang", getCallback().getLanguage());
            bundle.putLong("id_user", getCallback().getLoggedUser().getId());
            bundle.putString("hash", getCallback().getLoggedUser().getHash());

            new DownloadTask(getContext()).setData(bundle).execute(new UnFollowAmbassadorsEndpoint());

            for (GalleryItem item : galleryManager.getItems()) {
                item.getUser().setFavourite(0);
            }

        } else {
            ((TimelineGalleryAdapter) adapter).setFollow(galleryManager.getItems().size());

            Bundle bundle = new Bundle();
            bundle.putString("lang", getCallback().getLanguage());
            bundle.putLong("id_user", getCallback().getLoggedUser().getId());
            bundle.putString("hash", getCallback().getLoggedUser().getHash());

            new DownloadTask(getContext()).setData(bundle).execute(new FollowAmbassadorsEndpoint());

            for (GalleryItem item : galleryManager.getItems()) {
                item.getUser().setFavourite(1);
            }

            adapter.notifyDataSetChanged();
        }
    }

    private void goToSection(String section) {
        MainFragmentManager manager = ((MainActivity) getActivity()).getMainFragmentManager();
        // Maps the adapter's section string to a home page; strings other than blog, gallery and
        // map are ignored.
        switch (section) {
            case "blog":
                manager.bindItem(HomePagesAdapter.POSITION_BLOG, null);
                break;
            case "gallery":
                manager.bindItem(HomePagesAdapter.POSITION_GALLERY, null);
                break;
            case "map":
                manager.bindItem(HomePagesAdapter.POSITION_GPS, null);
                break;
        }
    }

    @Override
    public void onShareInApp() {
        // The boolean passed to ShareHelper is true for sharing inside the app and false for the
        // system share.
        if (shareGallery) {
            ShareHelper.INSTANCE.shareGallery(shareItem, requireContext(), true);
        } else {
            ShareHelper.INSTANCE.shareBlog(shareItem, requireContext(), true);
        }
    }

    @Override
    public void onShareOutApp() {
        if (shareGallery) {
            ShareHelper.INSTANCE.shareGallery(shareItem, requireContext(), false);
        } else {
            ShareHelper.INSTANCE.shareBlog(shareItem, requireContext(), false);
        }
    }

    @Override
    public void onReport(int type) {
        report(reportItem, type);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Own-ad slots are cleared so positions left from an earlier view are not reused.
        adapter.ownAds.clear();
        defaultList = isDefaultList();

        if (defaultList) {
            checkToLoaddAds(galleryManager.getItems().size());
        }


        Log.d("gallerylistcreateview", (savedInstanceState == null) + ", " + hadFirstInstanceOnInit + ", " + galleryManager.getItems().size());

        // The first load starts here on a fresh start when this is the manager's first instance or
        // the list is still empty; after recreation, the manager's items are shown as they are.
        // loading is set so the scroll listener does not also call loadNext.
        if (savedInstanceState == null && (hadFirstInstanceOnInit || galleryManager.getItems().size() == 0)) {
            hadFirstInstanceOnInit = false;
            loading = true;
            refreshLayout.setRefreshing(true);
            galleryManager.refresh(this);
        }


        // Half a second after a fresh timeline start, a spinner that is still running triggers one
        // more refresh; the spinner is then stopped and the list redrawn either way. Nothing
        // happens if the fragment is detached or no longer resumed by then.
        if (isTimelineList() && savedInstanceState == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null || !isResumed()) {
                        return;
                    }

                    if (adapter == null) {
                        return;
                    }

                    if (refreshLayout.isRefreshing()) {
                        galleryManager.refresh(GalleryListFragment.this);
                    }
                    refreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                }
            }, 500);
        }

        // The bottom menu is shown for the default gallery and the timeline outside single-page
        // mode, and only if it was not hidden earlier.
        boolean showMenu = (!getCallback().isSinglePage() && (isDefaultList() || isTimelineList()));
        showBottomMenu(showMenu && MENU_VISIBLE);

        // User, my and manage lists download the shown user's profile to build their header;
        // statsFb becomes visible in createHeader, so a visible button means the header already
        // exists.
        if (galleryManager.getFilters() != null && (galleryManager.getFilters().containsKey("id_user_show") || galleryManager.getFilters().getBoolean("my", false) || galleryManager.getFilters().getBoolean("manage", false))) {
            if (statsFb.getVisibility() != View.VISIBLE) {
                downloadUser();
            }
        }

        // Header selection, in this order: news list, favourites or filtered list (except on the
        // saved-posts screen), leaderboard, timeline, then the default gallery. User lists get
        // their header from downloadUser.
        if (isFavouriteUsersList()) {
            createTitleHeader(R.layout.gallery_list_title_header_news);
        } else if ((isFavList() || isFilteredList()) && !galleryManager.getFilters().getBoolean("savedPostsFragment", false)) {
            createTitleHeader(R.layout.gallery_list_title_header_fav);
        } else if (isLeaderboardList()) {
            createTitleHeader(R.layout.gallery_list_title_header_leaderboard);
        } else if (isTimelineList()) {
            createTimeLineHeader();
        } else if (isDefaultList()) {
            createDefaultHeader();
        }


        // Decides whether the app bar may scroll away, based on whether the current items fit on
        // one screen.
        updateHeaderBehaviour((NpaGridLayoutManager) recyclerView.getLayoutManager());

        // The bottom toolbar gets a scroll behaviour inside the coordinator layout, and
        // reallyRefresh reports back through onReallyRefresh.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) toolBar.getLayoutParams();
        params.setBehavior(new BottomNavigationViewBehavior());
        reallyRefresh.setCallback(this);

        Log.d("gallery list", "on view created");

        // A banner cached by another instance is shown at once; otherwise default and timeline
        // lists download one.
        if (banner != null) {
            showBanner();
        } else if (mayShowBanner()) {
            downloadBanner();
        }

        // Recommended stories and users load one second later, and only when both recommended user
        // lists are still empty.
        if (adapter.recommendedCountry.isEmpty() && adapter.recommendedWorld.isEmpty()) {
            new Handler().postDelayed(() -> {
                if (getContext() == null || adapter == null) {
                    return;
                }


                loadRecommendedStories();


                loadRecommendedUsers();
            }, 1000);
        }

    }

    private boolean isDefaultList() {
        // The default gallery is whatever none of the other list-type predicates claims; with null
        // filters every one of them is false, so such a list counts as default.
        return !isFavouriteUsersList() && !isFavList() && !isFilteredList() && !isUserList() && !isMyList() && !isManageList() && !isTimelineList() && !isLeaderboardList();
    }

    private boolean isFavouriteUsersList() {
        return galleryManager.getFilters() != null && galleryManager.getFilters().getBoolean("filter_news", false);
    }

    private boolean isFavList() {
        return galleryManager.getFilters() != null && galleryManager.getFilters().getBoolean("filter_fav", false);
    }

    private boolean isFilteredList() {
        return galleryManager.getFilters() != null && galleryManager.getFilters().getBoolean("filter_filtered", false);
    }

    private boolean isUserList() {
        return galleryManager.getFilters() != null && galleryManager.getFilters().containsKey("id_user_show");
    }

    private boolean isMyList() {
        return galleryManager.getFilters() != null && galleryManager.getFilters().getBoolean(LIST_TYPE_MY, false);
    }

    private boolean isManageList() {
        return galleryManager.getFilters() != null && galleryManager.getFilters().getBoolean(LIST_TYPE_MANAGE, false);
    }

    private boolean isTimelineList() {
        return galleryManager.getFilters() != null && galleryManager.getFilters().getBoolean(LIST_TYPE_TIMELINE, false);
    }

    private boolean isLeaderboardList() {
        return galleryManager.getFilters() != null && galleryManager.getFilters().getBoolean(LIST_TYPE_LEADERBOARD, false);
    }

    private boolean isTimelineBlogList() {// 仅博客列表流 timeline blog list
        // type is read as an int here; with no type, the default 1 means a photo timeline.
        return galleryManager.getFilters() != null && galleryManager.getFilters().getBoolean(LIST_TYPE_TIMELINE, false) && galleryManager.getFilters().getInt("type", 1) == 2;
    }

    private void downloadUser() {
        Bundle bundle = new Bundle();
        bundle.putLong("id_user", getCallback().getLoggedUser().getId());
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());
        // Bundle.getLong returns 0 when id_user_show is absent.
        bundle.putLong("id_user_other", galleryManager.getFilters().getLong("id_user_show"));

        new DownloadTask(getContext()).setParameters(bundle).setCallback(new RestCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // The header is built from the returned profile; a failure leaves the header
                // empty.
                createHeader(userInfo);
            }

            @Override
            public void onError(String error) {
            }
        }).execute(new OtherUserInfoEndpoint(getCallback().getLanguages(), getCallback().getCountries()));
    }

    @Override
    public void onRefresh(List<GalleryItem> items) {
        // Called by the GalleryManager with the page that just arrived, for both a refresh and
        // loadNext; the full list lives in the manager. The adapter is redrawn as a whole, its
        // loading row is removed, and its filter mark and top-nine state are reapplied.
        Log.d("gallery list", "on refresh " + items.size() + " " + (adapter == null));
        loading = false;
        if (adapter != null) {
            adapter.setHasFilters(hasFilters());
            adapter.notifyDataSetChanged();
            adapter.loading(false);
            if (isDefaultList()) {
                adapter.top9(top9open);
            }

            if (isTimelineList() && adapter instanceof TimelineGalleryAdapter) {
                // && binds before ||, so the list counts as non-empty when either the new page or
                // the manager's list has items; only then, and only after a manual refresh, is the
                // empty state cleared. An empty result shows the empty state and loads replacement
                // posts instead. The follow counter restarts at 0 in both cases.
                if (items != null && !items.isEmpty() || !galleryManager.getItems().isEmpty()) {
                    if (refreshed) {
                        ((TimelineGalleryAdapter) adapter).setEmpty(false);
                    }
                } else {
                    ((TimelineGalleryAdapter) adapter).setEmpty(true);
                    downloadFromAmbassadors();
                }

                ((TimelineGalleryAdapter) adapter).setFollow(0);
            }
        }
        // An empty or null page ends paging; a non-empty one reopens it only while the adapter
        // exists.
        if (items == null || items.size() == 0) {
            end = true;
        } else {
            if (adapter != null) {
                end = false;
            }
        }

        if (!end && defaultList) {
            checkToLoaddAds(galleryManager.getItems().size());
        }

        refreshLayout.setRefreshing(false);
        // The header scroll check waits 100 ms so that it runs after the list has had a chance to
        // lay out the new items.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateHeaderBehaviour((NpaGridLayoutManager)
                        recyclerView.getLayoutManager());
            }
        }, 100);

        // The empty view exists for every list type except the timeline, hence the null check.
        if (noResults != null) {
            if (galleryManager.getItems().size() == 0) {
                noResults.setVisibility(View.VISIBLE);
            } else {
                noResults.setVisibility(View.GONE);
            }
        }

        // refreshed is used up by this one result, so a later paging result does not count as a
        // manual refresh.
        refreshed = false;
    }

    /**
     * Used when the timeline came back empty: posts from GalleryAmbassadorsListEndpoint replace
     * the manager's items entirely, so the timeline shows them instead of nothing. search is sent
     * as 1 alongside the usual language and credentials.
     */
    private void downloadFromAmbassadors() {
        if (getCallback() == null || getContext() == null) {
            return;
        }

        Bundle params = new Bundle();
        params.putInt("search", 1);
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());


        GalleryAmbassadorsListEndpoint endpoint = new GalleryAmbassadorsListEndpoint(getCallback().getCountries(), getCallback().getFishes(), getCallback().getFishings(), getCallback().getLanguages());

        new DownloadTask(getContext()).setParameters(params).setCallback(new RestCallback<List<GalleryItem>>() {
            @Override
            public void onSuccess(List<GalleryItem> result) {
                loading = false;
                // The manager's list is cleared and refilled in place rather than replaced, and
                // the adapter is then redrawn with its loading row removed.
                galleryManager.getItems().clear();
                galleryManager.getItems().addAll(result);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    adapter.loading(false);
                }
            }

            @Override
            public void onError(String error) {
                loading = false;
            }
        }).executeParallel(endpoint);
    }

    @Override
    public void onRefresh() {
        // Manual refresh: paging is reopened, the coming result is marked as manual for
        // onRefresh(List), and loading is set so scrolling does not request a page meanwhile.
        end = false;
        refreshed = true;
        loading = true;
        galleryManager.refresh(this);

        adapter.ownAds.clear();

        // Recommended content reloads one second later, after checking that the fragment is still
        // attached and the adapter exists.
        new Handler().postDelayed(() -> {
            if (getContext() == null || adapter == null) {
                return;
            }


            loadRecommendedStories();


            loadRecommendedUsers();
        }, 1000);

        // Story users are reloaded only on the timeline; an exception there is printed and does
        // not stop the refresh.
        try {
            if (isTimelineList()) {
                refreshStories();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // galleryManager is set only when the parent implements GalleryManager; the rest of the
        // class uses it directly, so this fragment depends on such a parent.
        if (getParentFragment() instanceof GalleryManager) {
            galleryManager = (GalleryManager) getParentFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // A position other than -1 is left by the detail screen or pager; the list scrolls there
        // once, and the position is reset so later resumes stay where they are.
        if (recyclerView != null && galleryManager.getCurrentPosition() != -1) {
            recyclerView.scrollToPosition(galleryManager.getCurrentPosition());
            galleryManager.setCurrentPosition(-1);
        }

        if (isTimelineList() && adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (galleryManager != null && galleryManager.getItems().size() == 0) {
            if (noResults != null && refreshLayout != null && !refreshLayout.isRefreshing()) {
                noResults.setVisibility(View.VISIBLE);
            }
        }

        // The help dialog for the default gallery or the timeline is offered 800 ms after resume,
        // with the visible and attached checks repeated; whether it actually appears is decided
        // inside GalleryHelpDialog.show and TimelineHelpDialog.show.
        if ((isDefaultList() || isTimelineList()) && getContext() != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible() && isDefaultList() && getContext() != null) {
                        GalleryHelpDialog.show(getChildFragmentManager(), getContext());
                    } else if (isVisible() && isTimelineList() && getContext() != null) {
                        TimelineHelpDialog.show(getChildFragmentManager(), getContext());
                    }
                }
            }, 800);
        }

        Log.d("gallery list", "resume");

        // An empty timeline refreshes itself on every resume.
        if (isTimelineList() && adapter instanceof TimelineGalleryAdapter) {
            if (galleryManager.getItems().isEmpty()) {
                onRefresh();
            }
        }
    }

    private void loadRecommendedUsers() {
        // Recommended content loads only while the adapter shows the top-nine section;
        // adapter.userInfo is refreshed from the logged user before the requests go out.
        if (adapter == null || !adapter.isTop9() || callback == null) {
            return;
        }

        adapter.userInfo = callback.getLoggedUser().getUserInfo();

        // Both requests use RecommendedUsersEndpoint; the country request adds id_country when the
        // user's ISO code resolves, and otherwise sends the same parameters as the worldwide one.
        loadRecommendedUsersFromCountry();
        loadRecommendedUsersFromEverywhere();
    }

    private void loadRecommendedStories() {
        if (adapter == null || !adapter.isTop9() || callback == null) {
            return;
        }

        adapter.userInfo = callback.getLoggedUser().getUserInfo();

        Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());

        new DownloadTask(getContext()).setParameters(params).setCallback(new RestCallback<List<StoryItem>>() {
            @Override
            public void onSuccess(List<StoryItem> storyItems) {
                // Success checks the top-nine state again because the section may have been closed
                // while the request ran; the list is then replaced, not appended to.
                if (adapter == null || !adapter.isTop9()) {
                    return;
                }

                adapter.recommendedStories.clear();
                adapter.recommendedStories.addAll(storyItems);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {

            }
        }).executeParallel(new UserPostsEndpoint(callback.getCountries(), callback.getLanguages(), false, false, true));
    }

    private void loadRecommendedUsersFromCountry() {
        Country country = null;

        if (callback.getLoggedUser().getUserInfo() != null) {
            // The user's ISO code is resolved against the callback's country list, ignoring case.
            country = getCountryByIso(callback.getLoggedUser().getUserInfo().getCountry());
        }

        Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());
        if (country != null) {
            params.putLong("id_country", country.getId());
        }

        new DownloadTask(getContext()).setParameters(params).setCallback(new RestCallback<List<UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfo> resultList) {
                if (adapter == null || !adapter.isTop9()) {
                    return;
                }

                adapter.recommendedCountry.clear();
                adapter.recommendedCountry.addAll(resultList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {

            }
        }).executeParallel(new RecommendedUsersEndpoint(callback.getCountries()));
    }

    private void loadRecommendedUsersFromEverywhere() {
        Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());

        new DownloadTask(getContext()).setParameters(params).setCallback(new RestCallback<List<UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfo> resultList) {
                if (adapter == null || !adapter.isTop9()) {
                    return;
                }

                adapter.recommendedWorld.clear();
                adapter.recommendedWorld.addAll(resultList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {

            }
        }).executeParallel(new RecommendedUsersEndpoint(callback.getCountries()));
    }

    @Override
    public void onDismissDialog(DialogFragment fragment) {
        Log.d("on dismiss", "pos: " + galleryManager.getCurrentPosition());
        // Only the pager dialog matters here: closing it clears pagerDialog, scrolls the list to
        // the last item shown in the pager, and resets the shared position to -1 so onResume does
        // not scroll again.
        if (fragment instanceof GalleryPagerDialog) {
            pagerDialog = false;
            Log.d("on dismiss", "pos: " + galleryManager.getCurrentPosition() + " #2");
            if (recyclerView != null && galleryManager.getCurrentPosition() != -1) {
                Log.d("on dismiss", "pos: " + galleryManager.getCurrentPosition() + " #3");
                recyclerView.scrollToPosition(galleryManager.getCurrentPosition());
                galleryManager.setCurrentPosition(-1);
            }

            if (isTimelineList() && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPositionChange(int position) {
        // Scrolls only when the pager moved to an item other than the first fully visible one, so
        // repeated calls for the same item do not jump the list.
        if (recyclerView != null && ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() != position) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onAddPost() {
        getCallback().replaceFragment(AddPhotoFragment.newInstance(), true);
    }

    @Override
    public void onAddStoryPost() {
        onAddStory();
    }

    @Override
    public void onEditPosts() {
        Bundle bundle = new Bundle();

        // Opens this screen type again in a new MainActivity, with a filter Bundle that makes
        // isUserList and isManageList true for the logged user; that gives the manage adapter and
        // the my header.
        Bundle filters = new Bundle();
        filters.putLong("id_user_show", getCallback().getLoggedUser().getId());
        filters.putBoolean(LIST_TYPE_MANAGE, true);

        bundle.putBundle("filters", filters);
        bundle.putInt("bind_type", GalleryFragment.BIND_TYPE_FILTER);
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_GALLERY, bundle, true), MainActivity.MAIN_REQUEST_CODE);
    }

    @Override
    public void onMyStats() {
        Bundle bundle = new Bundle();

        // Same pattern with the my flag; since id_user_show is the logged user, this gives
        // MyGalleryAdapter with stats on.
        Bundle filters = new Bundle();
        filters.putLong("id_user_show", getCallback().getLoggedUser().getId());
        filters.putBoolean(LIST_TYPE_MY, true);

        bundle.putBundle("filters", filters);
        bundle.putInt("bind_type", GalleryFragment.BIND_TYPE_FILTER);
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_GALLERY, bundle, true), MainActivity.MAIN_REQUEST_CODE);
    }

    @Override
    public void onSavedPosts() {
        Log.d("GalleryList fragment", "on saved posts");
        Bundle bundle = new Bundle();

        Bundle filters = new Bundle();
        // filter_fav on its own makes the new list a favourites list.
        filters.putBoolean("filter_fav", true);

        bundle.putBundle("filters", filters);
        bundle.putInt("bind_type", GalleryFragment.BIND_TYPE_FILTER);
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_GALLERY, bundle, true), MainActivity.MAIN_REQUEST_CODE);
    }

    @Override
    public void onResetFilters() {
        this.reallyRefresh.show(false);
    }

    @OnClick(R.id.gallery_add_icon)
    protected void addToGallery() {
        // The add button opens the gallery menu for the default list, passing the filter state and
        // openType, or the timeline menu; on other list types it does nothing.
        if (isDefaultList()) {
            GalleryMenuDialogFragment dialog = GalleryMenuDialogFragment.newInstance(hasFilters(), openType);
            dialog.show(getChildFragmentManager(), GalleryMenuDialogFragment.class.getSimpleName());
        } else if (isTimelineList()) {
            TimelineMenuDialogFragment dialog = TimelineMenuDialogFragment.newInstance();
            dialog.show(getChildFragmentManager(), TimelineMenuDialogFragment.class.getSimpleName());
        }
    }

    /**
     * Shows the bottom menu for default and timeline lists. Once the view exists, it then
     * refreshes when the list is already at the top (or is a timeline), scrolls to item 0, and
     * slides the toolbar back into place.
     */
    public void menuIconClick() {
        if (isDefaultList() || isTimelineList()) {
            showBottomMenu(true);
        }

        if (getView() == null) {
            return;
        }

        if (top || isTimelineList()) {
            onRefresh();

            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
        }
        // The scroll follows the refresh check, so on a non-timeline list the first tap far down
        // only scrolls up, and a second tap at the top refreshes.
        RecyclerUtilsKt.betterSmoothScrollToPos(recyclerView, 0);
        toolBar.clearAnimation();
        toolBar.animate().translationY(0).setDuration(200);
    }

    protected void noResultsFilters() {
        ((GalleryFragment) galleryManager).filterIconClicked();
    }

    protected void noResultsRefresh() {
        Bundle data = new Bundle();
        data.putInt("bind_type", GalleryFragment.BIND_TYPE_REFRESH);
        ((GalleryFragment) galleryManager).bind(data);
    }

    protected void noResultsGoToGallery() {
        if (getParentFragment() instanceof PageFragment) {
            ((PageFragment) getParentFragment()).getMainFragmentManager().bindItem(HomePagesAdapter.POSITION_GALLERY, null);
        }
    }

    protected void noResultsGoToBlog() {
        if (getParentFragment() instanceof PageFragment) {
            ((PageFragment) getParentFragment()).getMainFragmentManager().bindItem(HomePagesAdapter.POSITION_BLOG, null);
        }
    }

    protected void noResultsGoToFriends() {
        if (getParentFragment() instanceof PageFragment) {
            MainFragmentManager mainFragmentManager = ((PageFragment) getParentFragment()).getMainFragmentManager();

            Bundle bundle = new Bundle();
            bundle.putInt("position", GuideFragment.POSITION_FRIENDS);

            mainFragmentManager.bindItem(HomePagesAdapter.POSITION_GUIDE, bundle);
        }
    }

    private void showBottomMenu(boolean show) {
        if (toolBar != null) {
            // The slide transition needs API 21 or later; older versions just switch the
            // visibility.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TransitionManager.beginDelayedTransition(toolBar, new Slide(Gravity.BOTTOM));
            }
            // INVISIBLE keeps the toolbar's space in the layout, unlike GONE.
            toolBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }

        // In single-page mode the remembered state keeps its previous value.
        if (!getCallback().isSinglePage()) {
            MENU_VISIBLE = show;
        }
    }

    @Override
    public void onReallyRefresh() {
        // BIND_TYPE_REFRESH asks the parent to rebind. The cast requires a GalleryFragment parent.
        Bundle data = new Bundle();
        data.putInt("bind_type", GalleryFragment.BIND_TYPE_REFRESH);
        ((GalleryFragment) galleryManager).bind(data);
    }

    @Override
    public void onEdit() {
        getCallback().replaceFragment(GalleryFilterFragment.newInstance(galleryManager.getFilters()), true);
    }

    private void createEmptyLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The timeline gets no empty view, so noResults stays null for it and every later use
        // checks for null.
        if (isTimelineList()) {

        } else {
            View v;
            // Layout by list type, in this order: my or manage, user, favourites, filtered, and
            // the plain gallery. Only the plain gallery's view has its filter and refresh buttons
            // wired here.
            if (isMyList() || isManageList()) {
                v = inflater.inflate(R.layout.no_results_layout_manage_post, null);
            } else if (isUserList()) {
                v = inflater.inflate(R.layout.no_results_layout_user_post, null);
            } else if (isFavList()) {
                v = inflater.inflate(R.layout.no_results_layout_fav, null);
            } else if (isFilteredList()) {
                v = inflater.inflate(R.layout.no_results_layout_filtered, null);
            } else {
                v = inflater.inflate(R.layout.no_results_layout_gallery, null);
                v.findViewById(R.id.no_results_filters).setOnClickListener(view -> GalleryListFragment.this.noResultsFilters());
                v.findViewById(R.id.no_results_refresh).setOnClickListener(view -> GalleryListFragment.this.noResultsRefresh());
            }

            v.setLayoutParams(params);
            // Added hidden; onRefresh(List) and onResume show it when the manager's list is empty.
            v.setVisibility(View.GONE);

            noResults = v;
            root.addView(v);
        }
    }

    private void createTitleHeader(int layoutId) {
        if (getActivity() == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(layoutId, null);
        if (isLeaderboardList()) {
            ImageView flag = v.findViewById(R.id.star);
            if (flag != null && galleryManager != null && galleryManager.getFilters() != null) {
                // For the leaderboard, first_country from the filters selects a flag image from
                // the app's assets by lower-cased ISO code; with no value, the flag stays as the
                // layout defines it.
                String fc = galleryManager.getFilters().getString("first_country", "");

                if (!fc.isEmpty()) {
                    GlideApp.with(this).load(Uri.parse("file:///android_asset/flags/" + fc.toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(flag);
                    flag.setVisibility(View.VISIBLE);
                }

            }
        }


        // Each header build replaces whatever headerLayout held before.
        headerLayout.removeAllViews();
        headerLayout.addView(v);

    }

    private void checkMyProfile() {
        // Polls every 500 ms until the logged user's UserInfo is loaded, then rebuilds the
        // timeline or default header if the fragment is resumed. Polling stops when getCallback
        // returns null, and a fragment that is not resumed when the data arrives gets no rebuild.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getCallback() == null) {
                    return;
                }

                if (getCallback().getLoggedUser().getUserInfo() == null) {
                    checkMyProfile();
                } else {
                    if (isResumed()) {
                        if (isTimelineList()) {
                            createTimeLineHeader();
                        } else if (isDefaultList()) {
                            createDefaultHeader();
                        }
                    }
                }
            }
        }, 500);
    }

    private void createDefaultHeader() {
        if (getActivity() == null || adapter == null) {
            return;
        }


        // With no UserInfo yet, polling starts and the header is built now with a null first
        // entry, which the story click handler treats as having no story.
        if (getCallback().getLoggedUser().getUserInfo() == null) {
            checkMyProfile();
        }

        // The list is reset to the two fixed entries, so the story download that follows starts
        // from offset 0.
        stories.clear();

        stories.add(getCallback().getLoggedUser().getUserInfo());
        UserInfo user = new UserInfo();
        user.setId(-1L);
        stories.add(user);

        adapter.notifyDataSetChanged();

        downloadStoryUsers();
    }

    private void createTimeLineHeader() {
        if (getActivity() == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.timeline_header, null);

        TabLayout tabLayout = v.findViewById(R.id.tab_layout);
        LinearLayout openSwitch = v.findViewById(R.id.open_switch);
        ImageButton grid1 = v.findViewById(R.id.open_grid_1);
        ImageButton grid3 = v.findViewById(R.id.open_grid_3);


        RecyclerView storiesRecycler = v.findViewById(R.id.stories_recycler);

        if (getCallback().getLoggedUser().getUserInfo() == null) {
            checkMyProfile();
        }

        // A new StoriesUsersAdapter is created on each header build, over the same shared stories
        // list.
        storyUsersAdapter = new StoriesUsersAdapter(stories, storyUserClickListener);
        storiesRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        storiesRecycler.setAdapter(storyUsersAdapter);


        stories.clear();
        stories.add(getCallback().getLoggedUser().getUserInfo());
        UserInfo user = new UserInfo();
        user.setId(-1L);
        stories.add(user);

        downloadStoryUsers();


        storiesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (storyUsersLoading || storyUsersEnd) {
                    return;
                }

                // Story users page in when the last fully visible entry is within 6 of the end,
                // for example at entry 14 or later in a row of 20.
                int toEnd = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                if (toEnd >= recyclerView.getLayoutManager().getItemCount() - 6) {
                    downloadStoryUsers();
                }
            }
        });


        grid1.setOnClickListener(view -> {
            // Each grid button acts only when the other layout is current, so tapping the layout
            // already in use does nothing; otherwise it swaps the icons and tells the parent.
            if (getContext() == null || getParentFragment() == null || !(getParentFragment() instanceof TimelineHeaderCallback) || ((TimelineHeaderCallback) getParentFragment()).getLayoutType() != TimelineHeaderCallback.TimelineLayoutType.THREE) {
                return;
            }
            grid1.setImageResource(R.drawable.timeline_grid_1_on);
            grid3.setImageResource(R.drawable.timeline_grid_3_off);
            ((TimelineHeaderCallback) getParentFragment()).onSwitchToLayout(TimelineHeaderCallback.TimelineLayoutType.ONE);
        });

        grid3.setOnClickListener(view -> {
            if (getContext() == null || getParentFragment() == null || !(getParentFragment() instanceof TimelineHeaderCallback) || ((TimelineHeaderCallback) getParentFragment()).getLayoutType() != TimelineHeaderCallback.TimelineLayoutType.ONE) {
                return;
            }

            grid1.setImageResource(R.drawable.timeline_grid_1_off);
            grid3.setImageResource(R.drawable.timeline_grid_3_on);
            ((TimelineHeaderCallback) getParentFragment()).onSwitchToLayout(TimelineHeaderCallback.TimelineLayoutType.THREE);
        });

        // The starting tab and layout icons come from the parent's current type: type 1 shows the
        // photo tab with the layout switch, and any other type shows the blog tab with the switch
        // hidden.
        if (getContext() != null && getParentFragment() != null && getParentFragment() instanceof TimelineHeaderCallback) {
            if (((TimelineHeaderCallback) getParentFragment()).getType() == 1) {//photo
                tabLayout.getTabAt(0).select();
                openSwitch.setVisibility(View.VISIBLE);

                if (((TimelineHeaderCallback) getParentFragment()).getLayoutType() == TimelineHeaderCallback.TimelineLayoutType.ONE) {
                    grid1.setImageResource(R.drawable.timeline_grid_1_on);
                    grid3.setImageResource(R.drawable.timeline_grid_3_off);
                } else {
                    grid1.setImageResource(R.drawable.timeline_grid_1_off);
                    grid3.setImageResource(R.drawable.timeline_grid_3_on);
                }
            } else {//blog
                tabLayout.getTabAt(1).select();

                openSwitch.setVisibility(View.GONE);
            }
        }

        // The starting tab is selected above, before this listener is attached, so building the
        // header does not call onSwitchType. If the listener were attached first, every header
        // rebuild would fire a type switch in the parent.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (tab.getPosition() == 0) {//photo
                    if (getContext() == null || getParentFragment() == null || !(getParentFragment() instanceof TimelineHeaderCallback)) {
                        return;
                    }

                    ((TimelineHeaderCallback) getParentFragment()).onSwitchType(1);

                } else {
                    if (getContext() == null || getParentFragment() == null || !(getParentFragment() instanceof TimelineHeaderCallback)) {
                        return;
                    }

                    ((TimelineHeaderCallback) getParentFragment()).onSwitchType(2);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        headerLayout.removeAllViews();
        headerLayout.addView(v);
    }

    private void refreshStories() {
        // Works only once the timeline header has created storyUsersAdapter; before that the call
        // returns without changing anything.
        if (storyUsersAdapter == null || adapter == null) {
            return;
        }

        // Rebuilds the two fixed entries and reloads story users from offset 0; downloadStoryUsers
        // does not read storyUsersEnd, so this reload runs even after paging has ended.
        stories.clear();

        stories.add(getCallback().getLoggedUser().getUserInfo());
        UserInfo user = new UserInfo();
        user.setId(-1L);
        stories.add(user);

        storyUsersAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();

        downloadStoryUsers();
    }

    private void downloadStoryUsers() {
        // Only one story request runs at a time; a call made during a request is dropped, not
        // queued.
        if (getContext() == null || getCallback() == null || storyUsersLoading) {
            return;
        }

        storyUsersLoading = true;

        Bundle params = new Bundle();
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("lang", getCallback().getLanguage());
        params.putString("hash", getCallback().getLoggedUser().getHash());
        // The offset skips the two fixed entries: with only those present the offset is 0, and
        // after 20 downloaded users it is 20.
        params.putInt("offset", stories.size() - 2);

        new DownloadTask(getContext()).setParameters(params).setCallback(new RestCallback<List<UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfo> result) {

                // New users are appended; the story row adapter is redrawn, and the main adapter
                // is told how many were added.
                stories.addAll(result);
                if (storyUsersAdapter != null) {
                    storyUsersAdapter.notifyDataSetChanged();
                }

                if (adapter != null) {
                    adapter.notifyStoryUsersAdded(result.size());
                }

                // An empty page ends story paging, and an error ends it too, so a failed request
                // is not retried by scrolling.
                storyUsersEnd = result.isEmpty();

                storyUsersLoading = false;
            }

            @Override
            public void onError(String error) {
                storyUsersLoading = false;
                storyUsersEnd = true;
            }
        }).executeParallel(new StoriesUsersListEndpoint(getCallback().getLanguages(), getCallback().getCountries(), getCallback().getLoggedUser().getId()));
    }

    @Override
    public void onAddStory() {
        AddStoryFragment f = AddStoryFragment.newInstance(null);
        getCallback().replaceFragment(f, true);

    }

    @Override
    public void onAddGallery() {
        onAddPost();
    }

    @Override
    public void onAddBlog() {
        getCallback().replaceFragment(AddBlogStep1Fragment.newInstance(), true);
    }

    private void onStoryChooseCountry() {
        // The flag routes the picker's answer to the story branch of onSelectCountry; the picker
        // goes on the child back stack so back closes it.
        storySelectCountry = true;

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        StoryCountryPickerDialogFragment fragment = StoryCountryPickerDialogFragment.newInstance();
        ft.addToBackStack(fragment.getClass().getSimpleName());
        fragment.show(ft, fragment.getClass().getSimpleName());
    }

    private void onStorySelectCountry(Long id) {
        // The shared story list is handed to StoriesPagerFragment through its static setter before
        // the pager opens for the chosen country id.
        StoriesPagerFragment.setStoryUsers(stories, true);
        getCallback().replaceFragment(StoriesPagerFragment.newInstance(0, true, false, id), true);
    }

    private void startPlayStory(int index, boolean recommended) {
        if (recommended) {
            // Recommended stories come from the adapter's list, or an empty list when there is no
            // adapter; index selects within that list.
            if (adapter == null || adapter.recommendedStories == null) {
                StoriesPagerFragment.setRecommendedStories(new ArrayList<>());
            } else {
                StoriesPagerFragment.setRecommendedStories(adapter.recommendedStories);
            }
            getCallback().replaceFragment(StoriesPagerFragment.newInstance(index, false, true, -1L), true);

            Bundle bundle = new Bundle();
            bundle.putString("place", "recommended");
            AnalyticsUtils.logEvent(getContext(), "stories_play", bundle);
        } else {
            // Indexes past the end of stories are ignored.
            if (index >= stories.size()) {
                return;
            }

            if (index == 1) {//around the world
                // setStoryUsers returns how many leading entries it left out, and the start page
                // is shifted by that count; if it reports 2 skipped, tapping entry 5 opens page 3.
                // Index 1 passes true and every other index false, which selects the world or
                // normal story mode.
                int skip = StoriesPagerFragment.setStoryUsers(stories, true);
                getCallback().replaceFragment(StoriesPagerFragment.newInstance(index - skip, true, false, -1L), true);

                Bundle bundle = new Bundle();
                bundle.putString("place", "world_stories");
                AnalyticsUtils.logEvent(getContext(), "stories_play", bundle);
            } else {
                int skip = StoriesPagerFragment.setStoryUsers(stories, false);
                getCallback().replaceFragment(StoriesPagerFragment.newInstance(index - skip, false, false, -1L), true);

                Bundle bundle = new Bundle();
                bundle.putString("place", "stories");
                AnalyticsUtils.logEvent(getContext(), "stories_play", bundle);
            }
        }
    }

    private void createMyHeader(UserInfo userInfo, View v) {
        TextView title = v.findViewById(R.id.title);
        if (galleryManager.getFilters().getBoolean(LIST_TYPE_MY, false)) {
            title.setText(getString(R.string.edit_title));
        } else if (galleryManager.getFilters().getBoolean(LIST_TYPE_MANAGE, false)) {
            title.setText(getString(R.string.manage_gallery));
        }

        // Tapping anywhere on the header opens the user's profile in a new MainActivity.
        v.setOnClickListener(view -> {
            Bundle data = new Bundle();
            data.putLong("id", userInfo.getId());


            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, data, true), MainActivity.MAIN_REQUEST_CODE);
        });

        // The counters are filled from the first Stats entry when it arrives, and skipped if the
        // fragment's view is gone by then.
        downloadStats(userInfo, new RestCallback<List<Stats>>() {
            @Override
            public void onSuccess(List<Stats> object) {
                if (v == null || getView() == null) {
                    return;
                }
                ((TextView) v.findViewById(R.id.gallery_header_dislikes)).setText(CountFormater.INSTANCE.format(object.get(0).getLikes()));
                ((TextView) v.findViewById(R.id.gallery_header_likes)).setText(CountFormater.INSTANCE.format(object.get(0).getTotal()));
                ((TextView) v.findViewById(R.id.gallery_header_views)).setText(CountFormater.INSTANCE.format(object.get(0).getViews()));
            }

            @Override
            public void onError(String reason) {
            }
        });
    }

    private void createOtherHeader(UserInfo userInfo, View v) {
        TextView name = v.findViewById(R.id.gallery_header_user_name);
        CircleImageView avatar = v.findViewById(R.id.gallery_header_user_avatar);
        ImageView flag = v.findViewById(R.id.gallery_header_user_country);
        LinearLayout flags = v.findViewById(R.id.gallery_header_flags_container);
        ImageView tag = v.findViewById(R.id.tag);

        name.setText(userInfo.getDisplayName());
        GlideApp.with(this).load(userInfo.getPhotoURL()).placeholder(R.drawable.profile_avatar).into(avatar);
        GlideApp.with(this).load(Uri.parse("file:///android_asset/flags/" + userInfo.getCountry().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(flag);
        // The guide badge and the coloured avatar border show when the profile reports guides;
        // when it does not, the user data on the first gallery item is checked as a fallback.
        if (userInfo.getTotalGuide() <= 0) {//use user info from gallery
            if (galleryManager != null && galleryManager.getItem(0) != null && galleryManager.getItem(0).getUser() != null && galleryManager.getItem(0).getUser().getTotalGuide() > 0) {
                tag.setVisibility(View.VISIBLE);
                avatar.setBorderColor(Color.parseColor("#ffc608"));
            } else {
                tag.setVisibility(View.GONE);
                avatar.setBorderColor(Color.WHITE);
            }
        } else {
            tag.setVisibility(View.VISIBLE);
            avatar.setBorderColor(Color.parseColor("#ffc608"));
        }

        Resources r = getContext().getResources();
        // Language flags are 14 dp circles with a 5 dp gap, converted to pixels for the current
        // screen density.
        int dpSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, r.getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());

        for (Language l : userInfo.getLanguages()) {
            CircleImageView flagImg = new CircleImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpSize, dpSize);
            lp.setMargins(0, 0, margin, 0);
            flagImg.setLayoutParams(lp);

            GlideApp.with(this).load(Uri.parse("file:///android_asset/flags/" + l.getIso().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(flagImg);

            flags.addView(flagImg);
        }

        final TextView title = v.findViewById(R.id.gallery_header_title);
        v.setOnClickListener(view -> {
            Bundle data = new Bundle();
            data.putLong("id", userInfo.getId());


            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, data, true), MainActivity.MAIN_REQUEST_CODE);
        });

        downloadStats(userInfo, new RestCallback<List<Stats>>() {
            @Override
            public void onSuccess(List<Stats> object) {
                if (v == null || getView() == null) {
                    return;
                }

                ((TextView) v.findViewById(R.id.gallery_header_likes)).setText(CountFormater.INSTANCE.format(object.get(0).getLikes()));
                ((TextView) v.findViewById(R.id.gallery_header_dislikes)).setText(CountFormater.INSTANCE.format(object.get(0).getDislikes()));
                ((TextView) v.findViewById(R.id.gallery_header_views)).setText(CountFormater.INSTANCE.format(object.get(0).getViews()));

                // The title's existing text gets the total count appended, so a title of "Gallery"
                // becomes "Gallery (42)".
                title.setText(title.getText() + " (" + object.get(0).getTotal() + ")");

            }

            @Override
            public void onError(String reason) {
            }
        });
    }

    private void createHeader(UserInfo userInfo) {
        if (getActivity() == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v;
        // My and manage lists share one header layout with different titles; every other user list
        // gets the profile-style header.
        if (galleryManager.getFilters().getBoolean(LIST_TYPE_MY, false)) {
            v = inflater.inflate(R.layout.users_gallery_my_header_layout, null);
            createMyHeader(userInfo, v);
        } else if (galleryManager.getFilters().getBoolean(LIST_TYPE_MANAGE, false)) {
            v = inflater.inflate(R.layout.users_gallery_my_header_layout, null);
            createMyHeader(userInfo, v);
        } else {
            v = inflater.inflate(R.layout.users_gallery_header_layout, null);
            createOtherHeader(userInfo, v);
        }

        // The stats button is shown with each header build, so onViewCreated does not download the
        // user again while it is visible.
        addFloatingButton();

        headerLayout.removeAllViews();
        headerLayout.addView(v);
    }


    private void downloadStats(UserInfo userInfo, RestCallback<List<Stats>> callback) {
        Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());
        params.putLong("id", userInfo.getId());

        DownloadTask task = new DownloadTask(getContext()).setParameters(params).setCallback(callback);
        // The stats endpoint is built for the shown user's account type.
        task.execute(new StatsEndpoint(userInfo.getAccountType()));
    }

    private void addFloatingButton() {
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());

        statsFb.setVisibility(View.VISIBLE);

        statsFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips statsActive and passes it to whichever stats adapter is in use;
                // the label then names the next action.
                statsActive = !statsActive;
                showStatsLabel.setText(statsActive ? R.string.hide_stats : R.string.show_stats);

                if (adapter instanceof MyGalleryAdapter) {
                    ((MyGalleryAdapter) adapter).setStatsActive(statsActive);
                } else if (adapter instanceof ManageGalleryAdapter) {
                    ((ManageGalleryAdapter) adapter).setStatsActive(statsActive);
                }
            }
        });
    }

    private void turnOffToolbarScrolling() {
        // Pins the header by clearing its scroll flags and removing the app bar behaviour, so it
        // stays in place when all items fit on screen.
        AppBarLayout.LayoutParams headerParams = (AppBarLayout.LayoutParams) headerLayout.getLayoutParams();
        headerParams.setScrollFlags(0);
        headerLayout.setLayoutParams(headerParams);

        CoordinatorLayout.LayoutParams appBarParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        appBarParams.setBehavior(null);
        appBarLayout.setLayoutParams(appBarParams);
    }

    private void turnOnToolbarScrolling() {
        AppBarLayout.LayoutParams headerParams = (AppBarLayout.LayoutParams) headerLayout.getLayoutParams();

        // SCROLL_FLAG_SCROLL has the value 1, so the masked value is 1 only when the flag is
        // already set, and then nothing changes. Otherwise the scroll and enter-always flags and a
        // new AppBarLayout.Behavior are restored.
        if ((headerParams.getScrollFlags() & AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL) != 1) {
            headerParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            headerLayout.setLayoutParams(headerParams);

            CoordinatorLayout.LayoutParams appBarParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            appBarParams.setBehavior(new AppBarLayout.Behavior());
            appBarLayout.setLayoutParams(appBarParams);
        }
    }

    private void updateHeaderBehaviour(NpaGridLayoutManager rcLayoutManager) {
        int firstCompletelyVisibleItemPosition = rcLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstCompletelyVisibleItemPosition == 0) {
            int lastCompletelyItemPosition = rcLayoutManager.findLastCompletelyVisibleItemPosition();
            // Slots are counted as full rows of three: 7 items give ceil(7/3) = 3 rows and 9
            // slots, so the header is pinned only when item 0 and position 8 are both fully
            // visible. Away from the top the header scrolls again; at the top with more content,
            // nothing changes.
            double val = galleryManager.getItems().size() / 3.0;
            int galleryItemsCount = (int) Math.ceil(val) * 3;
            if (lastCompletelyItemPosition == galleryItemsCount - 1) {
                turnOffToolbarScrolling();
            }
        } else {
            turnOnToolbarScrolling();
        }
    }

    @Override
    public boolean onBackPressed() {
        // An open refresh overlay is closed first and false is returned, without asking the base
        // class.
        if (reallyRefresh != null && reallyRefresh.getVisibility() == View.VISIBLE) {
            reallyRefresh.hide();
            return false;
        }

        return super.onBackPressed();
    }

    private void downloadBanner() {
        // Waits for the logged user's country, retrying every second until the fragment is
        // detached; the country is then sent with the request.
        if (getCallback().getLoggedUser() == null || getCallback().getLoggedUser().getUserInfo() == null || getCallback().getLoggedUser().getUserInfo().getCountry() == null) {
            //not ready yet
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || getContext() == null) {
                        return;
                    }


                    downloadBanner();
                }
            }, 1000);

            return;
        }

        Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putInt("id_category", 2);
        if (getCallback().getLoggedUser() != null && getCallback().getLoggedUser().getUserInfo() != null && getCallback().getLoggedUser().getUserInfo().getCountry() != null) {
            params.putString("id_country", getCallback().getLoggedUser().getUserInfo().getCountry());
        }

        DownloadTask task = new DownloadTask(getContext()).setParameters(params).setCallback(new RestCallback<Banner>() {
            @Override
            public void onSuccess(Banner result) {

                if (getActivity() != null) {
                    SharedPreferences preferences = ((PritaNexApp) getActivity().getApplication()).preferences;

                    int lastBanner = preferences.getInt("gallery_banner_last_id_", -1);
                    // A banner whose id differs from the last one shown turns automatic opening
                    // back on.
                    if (result.getId() != lastBanner) {
                        preferences.edit().putBoolean("gallery_banner_open", true).apply();
                    }
                }

                // The result is cached in the static field for other instances before its image
                // size is known.
                banner = result;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Glide's submit().get() blocks, so the image is loaded on a separate
                            // thread to record its width and height on the banner; a failure
                            // leaves the size unset but still shows the banner.
                            Bitmap bitmap = GlideApp.with(getContext()).asBitmap().load(result.getImage()).submit().get();
                            result.setWidth(bitmap.getWidth());
                            result.setHeight(bitmap.getHeight());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // showBanner runs back on the UI thread, and only while the fragment is
                        // visible.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                if (isVisible()) {
                                    showBanner();
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void onError(String error) {

            }
        });
        task.execute(new BannerEndpoint());
    }

    private void showBanner() {
        Log.d("gallery list", "show banner");
        if (getView() == null || root == null) {
            return;
        }

        SharedPreferences preferences = ((PritaNexApp) getActivity().getApplication()).preferences;

        // The tip button stays visible so the user can open the banner later, and the id is stored
        // as the last one shown.
        if (tip != null) {
            tip.setVisibility(View.VISIBLE);
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("gallery_banner_last_id_", banner.getId());
        editor.apply();

        // After 5 seconds the banner opens by itself if the fragment is still visible and
        // mayOpenBanner allows it.
        new Handler().postDelayed(() -> {
            if (getActivity() == null || getContext() == null || !isVisible()) {
                return;
            }

            if (!mayOpenBanner()) {
                return;
            }

            openBanner();
        }, 5000);
    }

    @OnClick(R.id.gallery_tip)
    public void openBanner() {
        // Also bound to the tip button; opening marks the banner as seen, so it does not open by
        // itself again.
        if (getContext() == null || !isVisible() || !isResumed()) {
            return;
        }

        openedBannerNow();

        BannerDialog d = new BannerDialog(banner, new BannerDialog.BannerListener() {
            @Override
            public void onClose() {
                // Closing hides the tip, drops the cached banner for all instances, and records
                // the dismissal.
                if (root != null && tip != null) {
                    tip.setVisibility(View.GONE);
                }
                banner = null;
                dismissedBannerNow();
            }

            @Override
            public void onUp() {
            }

            @Override
            public void onUser(Long id) {
                Bundle data = new Bundle();
                data.putLong("id", id);
                // Opening a profile from the banner switches the main pager to the profile page,
                // with a back action to menu position 0.
                BackAction backAction = new BackAction();
                backAction.setMenuPosition(0);
                data.putParcelable("back", backAction);

                MainFragmentManager manager = ((PageFragment) getParentFragment()).getMainFragmentManager();
                manager.bindItem(HomePagesAdapter.POSITION_PROFILE, data);
                manager.setSelectedIcon(0);
            }

            @Override
            public void onShare(String country) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://www.share.example?utm_source=link&utm_medium=share&utm_campaign=app-link-share\"");
                startActivity(Intent.createChooser(shareIntent, "share share.example"));

            }

            @Override
            public void onWeb(String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
        d.show(getFragmentManager(), BannerDialog.class.getSimpleName());
    }

    private boolean mayShowBanner() {
        return isDefaultList() || isTimelineList();
    }

    /**
     * Automatic opening needs a default or timeline list, no main tutorial in progress, and the
     * gallery_banner_open preference, which defaults to true.
     */
    private boolean mayOpenBanner() {
        if (!isDefaultList() && !isTimelineList()) {
            return false;
        }

        if (MainFragment.mainTutoOn) {
            return false;
        }

        SharedPreferences preferences = ((PritaNexApp) getActivity().getApplication()).preferences;
        return preferences.getBoolean("gallery_banner_open", true);
    }

    private void openedBannerNow() {
        SharedPreferences preferences = ((PritaNexApp) getActivity().getApplication()).preferences;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("gallery_banner_open", false);
        editor.apply();
    }

    private void dismissedBannerNow() {
        // Stores 00:00 of the next day in milliseconds, keeping the current seconds, so dismissing
        // at 15:42:10 stores 00:00:10 of the following day. gallery_banner_open is set back to
        // true so a later banner may open by itself.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        Log.d("dismissed", String.valueOf(c.getTimeInMillis()));
        SharedPreferences preferences = ((PritaNexApp) getActivity().getApplication()).preferences;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("gallery_banner_dismissed", c.getTimeInMillis());
        editor.putBoolean("gallery_banner_open", true);
        editor.apply();
    }

    private void saveTop9() {
        SharedPreferences preferences = ((PritaNexApp) getActivity().getApplication()).preferences;
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("top9_open", top9open);
        editor.apply();
    }

    private void loadTop9() {
        SharedPreferences preferences = ((PritaNexApp) getActivity().getApplication()).preferences;

        top9open = preferences.getBoolean("top9_open", true);
    }

    private void loadNativeAds(int position) {
        Log.d("MainActivity", "load ad #1_" + position);
        // Up to four own-ad slots, each position used once. The image is chosen by how many slots
        // are already taken, so the first position added gets ad_1 and the fourth gets ad_4.
        if (adapter.ownAds.containsKey(position) || adapter.ownAds.size() >= 4) {
            return;
        }

        if (adapter.ownAds.size() == 0) {
            adapter.ownAds.put(position, R.drawable.ad_1);
            adapter.notifyDataSetChanged();
            Log.d("MainActivity", "load ad #2_" + position);
        } else if (adapter.ownAds.size() == 1) {
            adapter.ownAds.put(position, R.drawable.ad_2);
            adapter.notifyDataSetChanged();
            Log.d("MainActivity", "load ad #3_" + position);
        } else if (adapter.ownAds.size() == 2) {
            adapter.ownAds.put(position, R.drawable.ad_3);
            adapter.notifyDataSetChanged();
            Log.d("MainActivity", "load ad #4_" + position);
        } else {
            adapter.ownAds.put(position, R.drawable.ad_4);
            adapter.notifyDataSetChanged();
            Log.d("MainActivity", "load ad #5_" + position);
        }
    }

    private void report(GalleryItem item, int t) {
        // A report needs an item with an id; the type comes from the report menu, and the section
        // is always the gallery.
        if (item == null || item.getId() == null) {
            return;
        }

        Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());
        params.putInt("type", t);
        params.putString("section", Section.GALLERY.getName());
        params.putLong("id", item.getId());

        new DownloadTask(getContext()).setData(params).setCallback(new RestCallback() {
            @Override
            public void onSuccess(Object object) {
                Toast.makeText(getContext(), getString(R.string.report_was_send), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error) {

            }
        }).execute(new ReportEndpoint());
    }

    private boolean hasFilters() {
        Bundle filters = galleryManager.getFilters();
        if (filters == null) {
            // Returns true for any setting away from the defaults: order_by other than
            // recommended, type other than "1;2", or any fishing, city, size, country or fish
            // filter. A Bundle with only order_by recommended and type "1;2" counts as unfiltered,
            // while one carrying ids_country from the national region counts as filtered.
            return false;
        } else if (filters.containsKey("order_by") && !filters.getString("order_by").equals("recommended")) {

            return true;
        } else if (filters.containsKey("type") && !filters.getString("type").equals("1;2")) {
            return true;
        } else if (filters.containsKey("ids_fishing_type")) {
            return true;
        } else if (filters.containsKey("city")) {
            return true;
        } else if (filters.containsKey("fish_size_from")) {
            return true;
        } else if (filters.containsKey("fish_size_to")) {
            return true;
        } else if (filters.containsKey("ids_country")) {
            return true;
        } else if (filters.containsKey("ids_fish_type")) {
            return true;
        }

        return false;
    }

    @Override
    public void onPositionRefresh(int oldPosition) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onRegionSwitch(int region) {
        // previousRegion decides at the end whether a refresh is needed.
        int previousRegion = this.region;
        this.region = region;

        // Region 1 (national) writes the selected countries into the filters; it first creates a
        // filter Bundle ordered by date_time if none exists, and it replaces a recommended or
        // missing order with date_time.
        if (region == 1) {
            if (galleryManager.getFilters() == null) {
                Bundle filters = new Bundle();
                filters.putString("order_by", "date_time");

                long ids[] = new long[currentCountry.size()];
                StringBuilder builder = new StringBuilder();
                for (int idx = 0; idx < currentCountry.size(); ++idx) {
                    ids[idx] = currentCountry.get(idx);
                    builder.append(currentCountry.get(idx)).append(";");
                }

                filters.putString("ids_country", builder.toString());

                filters.putLongArray("id_country", ids);

                galleryManager.setFilters(filters);
            }

            if (galleryManager.getFilters() != null) {
                if (galleryManager.getFilters().getString("order_by", "recommended").equals("recommended")) {
                    galleryManager.getFilters().putString("order_by", "date_time");
                }

                // Each id goes into both a semicolon-terminated string and a long array, so ids 3
                // and 7 give "3;7;" and {3, 7}.
                long ids[] = new long[currentCountry.size()];
                StringBuilder builder = new StringBuilder();
                for (int idx = 0; idx < currentCountry.size(); ++idx) {
                    ids[idx] = currentCountry.get(idx);
                    builder.append(currentCountry.get(idx)).append(";");
                }

                galleryManager.getFilters().putString("ids_country", builder.toString());

                galleryManager.getFilters().putLongArray("id_country", ids);
            }

            // The screen name lists each ISO code, so codes aa and bb give gallery_national_aa_bb.
            StringBuilder builder = new StringBuilder("gallery_national");
            if (countryISO != null) {
                for (String iso : countryISO) {
                    builder.append("_").append(iso);
                }

                AnalyticsUtils.logScreenView(AnalyticsUtils.getAnalytics(getContext()), builder.toString());
            }
        } else {
            if (galleryManager.getFilters() == null) {
                Bundle filters = new Bundle();
                galleryManager.setFilters(filters);
            }

            // The worldwide region removes both country keys and keeps the other filters.
            if (galleryManager.getFilters() != null) {
                galleryManager.getFilters().remove("ids_country");
                galleryManager.getFilters().remove("id_country");
            }

            AnalyticsUtils.logScreenView(AnalyticsUtils.getAnalytics(getContext()), "gallery_world");
        }

        // The updated filters are saved under the gallery key, so the region choice persists.
        FilterPrefHelper.savePreferencesBundle(getContext(), "gallery", galleryManager.getFilters());

        // Reloads only on an actual change; choosing the current region again only saves.
        if (previousRegion != this.region) {
            refreshLayout.setRefreshing(true);
            this.onRefresh();
        }
    }

    @Override
    public void changeCountry() {
        // region is set to national before the picker opens, even if the user then cancels it.
        region = 1;

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        List<Country> selectedCountries = new ArrayList<>();
        // Ids that do not resolve add null entries to the preselected list.
        for (Long id : currentCountry) {
            selectedCountries.add(getCountryById(id));
        }
        CountryPickerFragment fragment = CountryPickerFragment.newInstance(selectedCountries);
        ft.addToBackStack(fragment.getClass().getSimpleName());
        fragment.show(ft, fragment.getClass().getSimpleName());
    }

    @Override
    public void onSelectCountry(Country country) {
        // In story mode the pick opens that country's stories and leaves the gallery selection
        // untouched; the flag is cleared either way.
        if (storySelectCountry) {
            if (country != null) {
                onStorySelectCountry(country.getId());
            }
            storySelectCountry = false;
            return;
        }

        // A single pick replaces the whole selection, writes it into the filters and saves them,
        // then refreshes and updates the header; region is not changed here.
        if (country != null) {
            currentCountry.clear();
            currentCountry.add(country.getId());
            countryName = country.getName();

            countryISO.clear();
            countryISO.add(country.getIso());

            if (galleryManager.getFilters() != null) {
                long ids[] = new long[currentCountry.size()];
                StringBuilder builder = new StringBuilder();
                for (int idx = 0; idx < currentCountry.size(); ++idx) {
                    ids[idx] = currentCountry.get(idx);
                    builder.append(currentCountry.get(idx)).append(";");
                }

                galleryManager.getFilters().putString("ids_country", builder.toString());

                galleryManager.getFilters().putLongArray("id_country", ids);
                FilterPrefHelper.savePreferencesBundle(getContext(), "gallery", galleryManager.getFilters());
            }

            onRefresh();
            refreshLayout.setRefreshing(true);
            refreshHeader(region, countryName, countryISO);
        } else {
            // A null country clears only the id list; the ISO list and the name are kept.
            currentCountry.clear();
        }
    }

    @Override
    public void onMultipleSelect(List<Country> selected) {
        // In story mode a multi-select is ignored.
        if (storySelectCountry) {
            storySelectCountry = false;
            return;
        }

        if (selected != null) {
            currentCountry.clear();
            countryISO.clear();

            // countryName ends up as the name of the last selected country, so selecting A and
            // then B shows B.
            for (Country c : selected) {
                currentCountry.add(c.getId());
                countryISO.add(c.getIso());
                countryName = c.getName();
            }

            if (galleryManager.getFilters() != null) {
                long ids[] = new long[currentCountry.size()];
                StringBuilder builder = new StringBuilder();
                for (int idx = 0; idx < currentCountry.size(); ++idx) {
                    ids[idx] = currentCountry.get(idx);
                    builder.append(currentCountry.get(idx)).append(";");
                }

                galleryManager.getFilters().putString("ids_country", builder.toString());

                galleryManager.getFilters().putLongArray("id_country", ids);
                FilterPrefHelper.savePreferencesBundle(getContext(), "gallery", galleryManager.getFilters());
            }

            // An empty selection switches to the worldwide region and looks up the user's own
            // country; ids_country has just been written as an empty string, which hasFilters
            // still counts as set.
            if (selected.isEmpty()) {
                region = 2;
                getCurrentCountry();
            }

            onRefresh();
            refreshLayout.setRefreshing(true);
            refreshHeader(region, countryName, countryISO);
        } else {
            currentCountry.clear();
            countryISO.clear();
        }
    }

    /**
     * Linear search of the callback's countries by id; returns null when the list is missing or
     * has no match.
     */
    private Country getCountryById(Long id) {
        if (getCallback() == null || getCallback().getCountries() == null) {
            return null;
        }

        for (Country c : getCallback().getCountries()) {
            if (c.getId().equals(id)) {
                return c;
            }
        }

        return null;
    }

    @Override
    public void onUserClick(UserInfo userInfo, boolean story) {
        // A story tap plays the user's stories only if they have one; any other case opens the
        // profile.
        if (story && userInfo != null && userInfo.isHasStory()) {
            getCallback().replaceFragment(StoryDetailFragment.newInstanceUser(userInfo.getId()), true);

            Bundle bundle = new Bundle();
            bundle.putString("place", "timeline_gallery_detail");
            AnalyticsUtils.logEvent(getContext(), "stories_play", bundle);
        } else {
            Bundle data = new Bundle();
            data.putLong("id", userInfo.getId());


            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, data, true), MainActivity.MAIN_REQUEST_CODE);
        }
    }

    @Override
    public void follow(UserInfo userInfo) {
        // Follow request for a recommended user, sent without reading the result, followed by a
        // follow analytics event.
        Bundle bundle = new Bundle();
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putLong("id_user", getCallback().getLoggedUser().getId());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());
        bundle.putLong("id_user_other", userInfo.getId());

        new DownloadTask(getContext()).setData(bundle).execute(new DoFavouriteUserEndpoint());

        Bundle b = new Bundle();
        b.putString("place", "gallery_recommended");
        b.putLong("user_id", getCallback().getLoggedUser().getId());
        b.putLong("visited_user_id", userInfo.getId());
        cz.pritanex.pritanex.util.AnalyticsUtils.logEvent(getContext(), "user_follow", b);
    }

    @Override
    public void onFilter() {
        // Forwards to whichever of the two parent types is present; with any other parent the
        // request is ignored.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof GalleryFragment) {
                ((GalleryFragment) getParentFragment()).filter();
            } else if (getParentFragment() instanceof BlogFragment) {
                ((BlogFragment) getParentFragment()).filter();
            }
        }
    }

    private Country getCountryByIso(String country) {
        if (getCallback() == null || getCallback().getCountries() == null) {
            return null;
        }

        for (Country c : getCallback().getCountries()) {
            // Case-insensitive ISO match; returns null when nothing matches.
            if (c.getIso().equalsIgnoreCase(country)) {
                return c;
            }
        }

        return null;
    }

    private void refreshHeader(int region, String countryName, List<String> countryISO) {
        // Header labels exist only on the default gallery.
        if (!isDefaultList()) {
            return;
        }

        adapter.setUpHeader(region, countryName, countryISO);
    }

    @Override
    public void setOpenType(int type) {
        openType = type;
        // The choice is saved so that initOpenType restores it for new instances.
        SharedPreferences preferences = ((PritaNexApp) getActivity().getApplication()).preferences;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("gallery_list_open_type_info_full_v2", type);
        editor.apply();
    }

    private void initOpenType() {
        SharedPreferences preferences = ((PritaNexApp) getActivity().getApplication()).preferences;
        // Defaults to 2, the pager dialog, when nothing has been saved.
        openType = preferences.getInt("gallery_list_open_type_info_full_v2", 2);
    }

    private void getCurrentCountry() {
        Log.d("blog list", "get current country ");
        // Runs on a new thread. Without UserInfo it requests the logged user's profile, stores it
        // on the callback's user, and takes the country from it; with UserInfo present, it
        // resolves the country on the UI thread. In both paths an unknown ISO code leaves
        // countryName as it was, and the header is refreshed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getCallback().getLoggedUser().getUserInfo() == null) {
                    Bundle params = new Bundle();
                    params.putString("lang", getCallback().getLanguage());
                    params.putString("hash", getCallback().getLoggedUser().getHash());
                    params.putLong("id_user", getCallback().getLoggedUser().getId());

                    DownloadTask task = new DownloadTask(getContext()).setParameters(params).setCallback(new RestCallback<UserInfo>() {
                        @Override
                        public void onSuccess(UserInfo result) {
                            Log.d("blog list", "get current country " + result.getCountry());
                            // The fetched profile is stored on the logged user, so later reads
                            // such as the banner and recommended-country requests find it.
                            if (getCallback() != null) {
                                User user = getCallback().getLoggedUser();
                                user.setUserInfo(result);
                                getCallback().setUser(user);
                            }

                            Country country = getCountryByIso(result.getCountry());
                            if (country != null) {
                                currentCountry.clear();
                                countryISO.clear();

                                currentCountry.add(country.getId());
                                countryName = country.getName();

                                countryISO.add(country.getIso());
                            } else {
                                countryISO.clear();
                            }


                            refreshHeader(region, countryName, countryISO);
                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
                    task.execute(new LoggedUserInfoEndpoint(callback.getCountries()));
                } else {

                    // The country is resolved and the header refreshed on the UI thread, where
                    // the country lists are also read and changed.
                    getActivity().runOnUiThread(() -> {
                        Country country = getCountryByIso(getCallback().getLoggedUser().getUserInfo().getCountry());
                        if (country != null) {
                            currentCountry.clear();
                            countryISO.clear();

                            currentCountry.add(country.getId());
                            countryName = country.getName();

                            countryISO.add(country.getIso());
                        } else {
                            currentCountry.clear();
                        }

                        refreshHeader(region, countryName, countryISO);
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onVisibilityChange(boolean visible) {
        super.onVisibilityChange(visible);

        // Same delayed help-dialog check as in onResume, run when the fragment becomes visible.
        if (visible && (isDefaultList() || isTimelineList()) && getContext() != null) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible() && isDefaultList() && getContext() != null) {
                        GalleryHelpDialog.show(getChildFragmentManager(), getContext());
                    } else if (isVisible() && isTimelineList() && getContext() != null) {
                        TimelineHelpDialog.show(getChildFragmentManager(), getContext());
                    }
                }
            }, 800);
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        // Screen names follow the list type first (saved, then my, then user); otherwise the
        // region decides, with national names built from the ISO codes and everything else
        // reported as gallery_world.
        if (isFavList() || isFilteredList()) {
            return "saved_gallery";
        } else if (isMyList() || isManageList()) {
            return "my_gallery";
        } else if (isUserList()) {
            return "user_gallery";
        }

        if (region == 1) {
            StringBuilder builder = new StringBuilder("gallery_national");
            if (countryISO != null) {
                for (String iso : countryISO) {
                    builder.append("_").append(iso);
                }

                return builder.toString();
            }
        }

        return "gallery_world";
    }

    private void checkToLoaddAds(int galleryCount) {
    }

    @Override
    public void onFindFriends() {

    }
}
