/*
 * Shows a user's profile screen as a three-column grid whose adapter draws the profile header and
 * a gallery tab and a blog tab, all fed by REST calls run through DownloadTask. load fetches the
 * user info, and its success drives bindLayout, which downloads the first gallery and blog pages,
 * and then loadAbout, which chains into loadStats. While the user scrolls, the next page of the
 * active tab is requested; the shared loading flag and the endG/endB flags keep it to one request
 * at a time. The fragment is also the GalleryManager and BlogManager that child dialogs read, so
 * they see the same item lists the grid shows. A new avatar is cropped, then uploaded by
 * BitmapTask and followed by a reload that restarts the activity, with the static
 * afterAvatarChange fields carrying the fresh user into the next onCreate.
 */
package cz.pritanex.pritanex.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.bumptech.glide.Glide;
import com.canhub.cropper.CropImage;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.GpsTutorialActivity;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.ProfileContentAdapter;
import cz.pritanex.pritanex.dialog.AdvancedGalleryPagerDialog;
import cz.pritanex.pritanex.dialog.GalleryPagerDialog;
import cz.pritanex.pritanex.dialog.MyProfileMenuDialogFragment;
import cz.pritanex.pritanex.dialog.PhotoDetailDialog;
import cz.pritanex.pritanex.dialog.ProfileMenuDialogFragment;
import cz.pritanex.pritanex.dialog.ShareMenuDialogFragment;
import cz.pritanex.pritanex.fragment.addblog.AddBlogStep1Fragment;
import cz.pritanex.pritanex.fragment.addgps.AddGpsFragment;
import cz.pritanex.pritanex.listener.AdvancedGalleryPagerPositionCallback;
import cz.pritanex.pritanex.listener.BlogManager;
import cz.pritanex.pritanex.listener.BlogRefreshListener;
import cz.pritanex.pritanex.listener.DialogCloseListener;
import cz.pritanex.pritanex.listener.GalleryManager;
import cz.pritanex.pritanex.listener.GalleryPositionChangeListener;
import cz.pritanex.pritanex.listener.GalleryRefreshListener;
import cz.pritanex.pritanex.listener.VideoPlayListener;
import cz.pritanex.pritanex.model.AboutUser;
import cz.pritanex.pritanex.model.BlogItem;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.GpsSection;
import cz.pritanex.pritanex.model.Section;
import cz.pritanex.pritanex.model.Stats;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.AboutEndpoint;
import cz.pritanex.pritanex.rest.BlogListEndpoint;
import cz.pritanex.pritanex.rest.DoBlockUserEndpoint;
import cz.pritanex.pritanex.rest.DoFavouriteGalleryEndpoint;
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.GalleryListEndpoint;
import cz.pritanex.pritanex.rest.LikeDislikeEndpoint;
import cz.pritanex.pritanex.rest.OtherUserInfoEndpoint;
import cz.pritanex.pritanex.rest.ReactionsEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.rest.StatsEndpoint;
import cz.pritanex.pritanex.rest.UserImageUpdateEndpoint;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.BackAction;
import cz.pritanex.pritanex.util.BottomNavigationViewBehavior;
import cz.pritanex.pritanex.util.NpaGridLayoutManager;
import cz.pritanex.pritanex.util.ShareHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Adapter rows, menu dialogs and gallery pager dialogs all call back into this one fragment
 * through the interfaces it implements, so every one of them reads and changes the same lists,
 * positions and flags.
 */
public class ProfileFragment extends PageFragment implements GalleryManager, BlogManager, VideoPlayListener, AdvancedGalleryPagerPositionCallback, ProfileContentAdapter.ProfileContentListener, ProfileMenuDialogFragment.ProfileMenuListener, ShareMenuDialogFragment.ShareMenuListener, MyProfileMenuDialogFragment.MyProfileMenuListener, DialogCloseListener, GalleryPositionChangeListener, GalleryPagerDialog.GalleryInteractor {

    /**
     * bind looks for the user id under this same key "id", so callers can use this constant when
     * they build its bundle.
     */
    public static final String DATA_USER_ID = "id";
    /**
     * Key for userId in the saved instance state; onCreate reads it back.
     */
    private static final String ARG_USER_ID = "user_id";
    /**
     * Only onActivityResult checks for this request code, where it reads a bitmap from the result
     * intent.
     */
    private static final int REQUEST_PHOTO = 1;
    /**
     * Request code for the storage permission prompt that changePhoto raises and
     * onRequestPermissionsResult checks.
     */
    private static final int REQUEST_STORAGE = 2;
    /**
     * Static handoff that outlives this instance: BitmapTask.onPostExecute sets it, load's success
     * then stores the user and restarts, and the next onCreate reads it and clears it.
     */
    public static boolean afterAvatarChange = false;
    /**
     * User info carried across the restart; onCreate adopts it and sets it back to null so that
     * later instances do not pick it up.
     */
    public static UserInfo afterAvatarChangeUser = null;
    /**
     * The ButterKnife-bound views can still be null when load and bindLayout run, which is why
     * those methods check progressBar first.
     */
    @BindView(R.id.profile_progress_bar)
    protected ProgressBar progressBar;
    @BindView(R.id.show_stats)
    protected FrameLayout showStats;
    @BindView(R.id.show_stats_label)
    protected TextView showStatsLabel;
    /**
     * Zero means no user was chosen yet; onCreate starts a load only when this is non-zero.
     */
    protected long userId;
    /**
     * Null until load succeeds. onPhotoClick, onFollowClick, onBlock and the paging calls expect
     * it to be set.
     */
    protected UserInfo userInfo;
    /**
     * The recycler and refreshLayout are looked up by hand in onCreateView rather than bound by
     * ButterKnife.
     */
    private RecyclerView recycler;
    private SwipeRefreshLayout refreshLayout;
    /**
     * loadStats replaces this list wholesale with the server's list. showFollowers and
     * showFollowing read fixed indexes from it.
     */
    private List<Stats> stats = new ArrayList<>();
    /**
     * The adapter holds this same list instance, so the code changes it in place with clear,
     * addAll and set and never assigns a new list.
     */
    private final List<GalleryItem> galleryItems = new ArrayList<>();
    /**
     * Shared with the adapter by reference just like galleryItems, and filled in place by
     * downloadBlog and loadNextBlog.
     */
    private final List<BlogItem> blogItems = new ArrayList<>();
    private ProfileContentAdapter adapter;
    private AboutUser about;
    /**
     * One flag for both tabs. It is set before any page request and cleared in every callback, so
     * the scroll listener starts at most one request at a time.
     */
    private boolean loading = false;
    /**
     * Set when a gallery page comes back empty or fails. Once set, no further gallery pages are
     * requested until onChangePosition or a first-page success clears it.
     */
    private boolean endG = false;
    /**
     * The blog counterpart of endG, set and cleared the same way.
     */
    private boolean endB = false;
    /**
     * True while a GalleryPagerDialog is open. It hides the grid's loading row during gallery
     * paging and is kept in the saved state.
     */
    private boolean pagerDialog = false;
    /**
     * Active tab: 0 is the gallery and 1 the blog. Any other value falls into the profile case
     * used for screen names.
     */
    private int tabPosition = 0;
    /**
     * Set by share(GalleryItem). While it holds an item the share menu shares that item; while it
     * is null the share menu shares the profile.
     */
    private GalleryItem shareItem = null;
    /**
     * Request code for GpsTutorialActivity. A RESULT_OK reply opens AddGpsFragment.
     */
    private static final int REQUEST_TUTORIAL = 53;

    /**
     * Takes no arguments; the user to show arrives later through bind.
     */
    public static ProfileFragment newInstance() {
        ProfileFragment f = new ProfileFragment();

        return f;
    }

    /**
     * Restores state and consumes the avatar handoff. The handoff must be read before the
     * saved-state branch, because a saved state clears userInfo again.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adopts the user stored before the restart, so the screen can be drawn without waiting
        // for a fresh request.
        if(afterAvatarChange){
            if(afterAvatarChangeUser != null){
                this.userInfo = afterAvatarChangeUser;
                afterAvatarChangeUser = null;
            }
        }
        // Cleared whether or not a user was stored, so the load in this instance binds normally
        // instead of restarting again.
        afterAvatarChange = false;
        // A restored instance keeps its user id and tab but drops userInfo; onViewCreated then
        // sees a null user together with a saved state and calls load.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getLong(ARG_USER_ID);
            userInfo = null;
            tabPosition = savedInstanceState.getInt("tab_position");
        } else if (userId != 0) {
            load();
            tabPosition = 0;
        }
        // Restores whether the gallery pager dialog was open, so the scroll listener keeps the
        // loading row hidden while it is.
        if (savedInstanceState != null) {
            pagerDialog = savedInstanceState.getBoolean("pagerDialog", false);
        }
    }

    /**
     * userInfo is not saved here; it is fetched again after restore.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(ARG_USER_ID, userId);
        outState.putInt("tab_position", tabPosition);
        outState.putBoolean("pagerDialog", pagerDialog);
    }

    /**
     * Pull-to-refresh calls load(true), which leaves the list on screen and lets the refresh
     * spinner show progress instead of the progress bar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_profile, container, false);
        recycler = v.findViewById(R.id.profile_content_recycler);
        refreshLayout = v.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(() -> {
            load(true);
        });
        return v;
    }

    /**
     * On every pause, each ProfileGalleryFragment child is removed with a plain commit.
     */
    @Override
    public void onPause() {
        super.onPause();

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof ProfileGalleryFragment) {
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
    }

    /**
     * Builds the grid and adapter for the current lists and tab, then wires scroll paging and the
     * stats toggle and starts the first downloads.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The grid has three columns, and the same span count is handed to the adapter so that it
        // can size its rows.
        final NpaGridLayoutManager layoutManager = new NpaGridLayoutManager(getContext(), 3);
        recycler.setLayoutManager(layoutManager);

        // The adapter receives the shared item lists and the tab restored in onCreate, so rows
        // already loaded show again without a new request.
        adapter = new ProfileContentAdapter(galleryItems, blogItems, this, requireContext(), getChildFragmentManager(), tabPosition);
        adapter.setLayoutManager(layoutManager, 3);
        recycler.setAdapter(adapter);

        // A user already known, whether kept or taken from the avatar handoff, is bound without
        // forcing downloads. A restored instance with no user reloads it instead.
        if (userInfo != null) {
            bindLayout(false);
        } else if (savedInstanceState != null) {
            load();
        }

        // About and stats are requested again each time the view is created, but only once a user
        // is known.
        if (userInfo != null) loadAbout();

        // Stats already fetched are handed to the new adapter at once instead of waiting for
        // loadStats.
        if (showStats() && stats != null && stats.size() != 0)
            bindStats();

        // The listener runs on every scroll step and does two things: it adjusts the first row's
        // position and it triggers paging.
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // nudge the list when the first visible item is also fully visible
                int firstVis = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                int firstComVis = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                // An offset of -1 places the first visible item one pixel above the top edge
                // whenever it is fully visible.
                if (firstVis == firstComVis) {
                    ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(firstVis, -1);
                }
                // load the next page when the end of the list gets close
                if (!loading) {
                    // Returns when both tabs have ended, or when the last fully visible position
                    // is more than six items from the end. With 40 items, position 33 returns
                    // because 33 < 34, and position 34 starts a load.
                    if ((endG && endB) || ((GridLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() < (recyclerView.getLayoutManager().getItemCount() - 6))
                        return;

                    // Set before the request is dispatched, so later scroll events return at the
                    // !loading check until a callback clears the flag.
                    loading = true;
                    // Only the active tab pages. When the gallery has ended while tab 0 is active,
                    // the final else clears the flag again.
                    if (!endG && tabPosition == 0) { // load gallery items
                        loadNextGallery();
                        if (!pagerDialog) {
                            // Posting defers the adapter change until after this scroll callback
                            // has returned.
                            new Handler().post(() -> adapter.loading(true));
                        }
                    } else if (!endB && tabPosition == 1) {
                        loadNextBlog();
                        new Handler().post(() -> adapter.loading(true));
                    } else {
                        // Nothing was requested, so the flag is released at once; otherwise the
                        // next scroll event could not try again.
                        loading = false;
                    }
                }
            }
        });

        // The stats toggle sits in a CoordinatorLayout, and this attaches
        // BottomNavigationViewBehavior as its layout behavior.
        final CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) showStats.getLayoutParams();
        lp.setBehavior(new BottomNavigationViewBehavior());
        showStatsLabel.setText(adapter.galleryStats ? R.string.hide_stats : R.string.show_stats);

        // Flips the adapter's gallery stats mode and relabels the toggle from the adapter's new
        // state, so the label follows the adapter rather than a separate flag.
        showStats.setOnClickListener(v -> {
            adapter.showStats(!adapter.galleryStats);
            showStatsLabel.setText(adapter.galleryStats ? R.string.hide_stats : R.string.show_stats);
        });
        // The first page of each empty list is requested here. Both downloads return at once while
        // userInfo is null, and bindLayout requests them again once the user arrives.
        if (galleryItems.isEmpty()) {
            loading = true;
            downloadGallery();
        }
        if (blogItems.isEmpty()) {
            loading = true;
            downloadBlog();
        }
    }

    /**
     * A load started without a refresh hides the list behind the progress bar.
     */
    protected void load(){
        load(false);
    }

    /**
     * Fetches the shown user's info with the logged user's id and hash, and hands the result to
     * bindLayout, loadAbout and analytics. getCallback() and its logged user must be available
     * when this is called.
     */
    protected void load(boolean fromRefresh) {
        // A pull-to-refresh keeps the list on screen; any other load swaps it for the progress bar
        // until bindLayout runs.
        if (!fromRefresh && progressBar != null && recycler != null) {
            recycler.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        Bundle data = new Bundle();
        final User user = getCallback().getLoggedUser();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", user.getId());
        data.putString("hash", user.getHash());
        data.putLong("id_user_other", userId);


        DownloadTask dt = new DownloadTask(getContext())
                .setParameters(data)
                .setCallback(new RestCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo data) {
                        // During an avatar update, the fresh user is stored in the static handoff
                        // and the activity restarts; this instance skips binding entirely.
                        if (afterAvatarChange) {
                            afterAvatarChangeUser = data;
                            ProfileFragment.this.restartApp();
                            return;
                        }
                        // bindLayout(true) also downloads both lists again, so a refresh reloads
                        // the gallery and blog along with the profile.
                        ProfileFragment.this.userInfo = data;
                        if (getView() != null) ProfileFragment.this.bindLayout(true);
                        // loadAbout runs even when there is no view; its result is kept in about
                        // for later use.
                        ProfileFragment.this.loadAbout();
                        ProfileFragment.this.refreshLayout.setRefreshing(false);

                        // send user to analytics
                        if (getCallback() != null && getCallback().getFirebaseAnalytics() != null) {
                            Bundle b = new Bundle();
                            b.putLong("user_id", data.getId());
                            getCallback().getFirebaseAnalytics().logEvent("user_profile", b);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // On failure both spinners stop and the previous userInfo stays in place.
                        progressBar.setVisibility(View.INVISIBLE);
                        ProfileFragment.this.refreshLayout.setRefreshing(false);
                    }
                });
        // The endpoint receives the callback's language and country lists.
        dt.execute(new OtherUserInfoEndpoint(getCallback().getLanguages(), getCallback().getCountries()));
    }

    /**
     * Fetches the about data for userId and, on success, goes on to fetch stats, so stats always
     * come after about. It returns quietly when no callback is attached.
     */
    private void loadAbout() {
        if (getCallback() == null) return;
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putLong("id", userId);

        DownloadTask dt = new DownloadTask(getContext())
                .setParameters(data)
                .setCallback(new RestCallback<AboutUser>() {
                    @Override
                    public void onSuccess(AboutUser data) {
                        ProfileFragment.this.about = data;
                        // Without a view, about is only stored.
                        if (getView() != null)
                            bindAbout();
                        // The chain continues only while showStats() allows it. The method is
                        // protected, so a subclass can turn stats off.
                        if (showStats())
                            ProfileFragment.this.loadStats();
                    }

                    // A failure leaves any earlier about data in place and never starts the stats
                    // request.
                    @Override
                    public void onError(String error) {

                    }
                });
        dt.execute(new AboutEndpoint());
    }

    /**
     * Needs userInfo because the stats endpoint is built from its account type.
     */
    private void loadStats() {
        if (getCallback() == null || userInfo == null) return;
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putLong("id", userId);

        DownloadTask dt = new DownloadTask(getContext())
                .setParameters(data)
                .setCallback(new RestCallback<List<Stats>>() {
                    @Override
                    public void onSuccess(List<Stats> data) {
                        // The whole list is replaced with the server's list. The adapter gets it
                        // only when a view exists, and onViewCreated hands it over later
                        // otherwise.
                        ProfileFragment.this.stats = data;
                        if (getView() != null)
                            bindStats();
                    }

                    @Override
                    public void onError(String error) {

                    }
                });
        dt.execute(new StatsEndpoint(userInfo.getAccountType()));
    }

    /**
     * Pushes userInfo into the adapter and shows the list. It does nothing before onViewCreated
     * has created the adapter and the views are bound.
     */
    private void bindLayout(boolean force) {
        if (adapter != null && progressBar != null) {
            // The adapter's own-profile flag is found by comparing this user's id with the logged
            // user's id.
            adapter.setProfile(userInfo, userInfo.getId() == getCallback().getLoggedUser().getId());
            progressBar.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
            // force comes from load and downloads both first pages again; otherwise only an empty
            // list is fetched.
            if (force || galleryItems.isEmpty()) {
                loading = true;
                downloadGallery();
            }
            if (force || blogItems.isEmpty()) {
                loading = true;
                downloadBlog();
            }

            // Menus are rebuilt because moreIconClicked depends on whether the profile is the
            // logged user's.
            getMainFragmentManager().invalidateMenus();
            // The stats toggle is visible only on the gallery tab, the same rule onChangePosition
            // and bind apply.
            if (tabPosition == 0) {
                showStats.setVisibility(View.VISIBLE);
            } else {
                showStats.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hands the current list to the adapter; callers check first that the adapter exists.
     */
    private void bindStats() {
        adapter.setStats(stats);
    }

    /**
     * A user with a story opens the story player; any other user opens the full photo.
     */
    @Override
    public void onPhotoClick() {
        if (userInfo.isHasStory()) {
            showStory();
        } else {
            showPhoto();
        }
    }

    /**
     * Hook that gates both the stats request and the rebinding of stats; here it always returns
     * true.
     */
    protected boolean showStats() {
        return true;
    }

    /**
     * Replaces the page with the user's story and logs the stories_play event.
     */
    private void showStory() {
        getCallback().replaceFragment(StoryDetailFragment.newInstanceUser(userInfo.getId()), true);
        Bundle logData = new Bundle();
        logData.putString("place", "user_profile");
        AnalyticsUtils.logEvent(getContext(), "stories_play", logData);
    }

    /**
     * Shows the big photo when the user has one and the normal photo otherwise.
     */
    private void showPhoto() {
        final PhotoDetailDialog dialog = PhotoDetailDialog.newInstance(userInfo.getBigPhotoURL() != null ? userInfo.getBigPhotoURL() : userInfo.getPhotoURL());
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The transaction goes onto the back stack under the dialog's simple class name, so Back
        // closes the dialog.
        ft.addToBackStack(dialog.getClass().getSimpleName());
        dialog.show(ft, dialog.getClass().getSimpleName());
    }

    /**
     * Toggles follow locally, sends the change to the server and logs it. The adapter is redrawn
     * at once, before any reply arrives.
     */
    @Override
    public void onFollowClick() {
        // Flips between 0 and 1: abs(0 - 1) = 1 and abs(1 - 1) = 0.
        userInfo.setFavourite(Math.abs(userInfo.getFavourite() - 1));
        // Starting to follow also clears the local block flag.
        if (userInfo.isFavourite()) {
            userInfo.setBlock(0);
        }
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putLong("id_user_other", userId);

        // The request is sent through setData with no callback attached.
        new DownloadTask(getContext())
                .setData(data).execute(new DoFavouriteUserEndpoint());
        Bundle logData = new Bundle();
        logData.putString("place", "user_profile");
        logData.putLong("user_id", getCallback().getLoggedUser().getId());
        logData.putLong("visited_user_id", userInfo.getId());
        AnalyticsUtils.logEvent(getContext(), "user_follow", logData);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens list type 1 with the likes count of stats entry 8 as its first argument, so it needs
     * at least nine stats entries.
     */
    @Override
    public void showFollowers() {
        if (stats == null) return;
        // The count passed on is read from the entry at index 8 of the stats list.
        getCallback().replaceFragment(FollowersListFragment.newInstance(1, stats.get(8).getLikes(), userId), true);
    }

    /**
     * Same as showFollowers, but opens list type 2 with the dislikes count of the same entry.
     */
    @Override
    public void showFollowing() {
        if (stats == null) return;
        getCallback().replaceFragment(FollowersListFragment.newInstance(2, stats.get(8).getDislikes(), userId), true);

    }

    /**
     * Opens the chat detail for this user through redirectPage. The BackAction carries menu
     * position 8 for the way back.
     */
    @Override
    public void onMessageClick() {
        Bundle args = new Bundle();
        BackAction back = new BackAction();
        back.setMenuPosition(8);
        args.putInt("bind_type", ChatFragment.BIND_TYPE_DETAIL);
        args.putLong("detail_id", userId);
        args.putParcelable("back", back);
        redirectPage(6, args, 7);
    }

    /**
     * Position 2 opens the community guide at the ambassadors tab. Every other position opens the
     * GPS screen filtered to this user, in the section mapped below.
     */
    @Override
    public void onFeatureClick(int position) {
        int positionTab = 0;
        Bundle intent = new Bundle();
        // This case returns early, so none of the user extras are put into its bundle.
        if (position == 2) {
            intent.putInt("position", GuideFragment.POSITION_COMMUNITY);
            intent.putInt("c_position", CommunityFragment.TAB_AMBASSADORS);
            requireActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_GUIDE, intent, true), MainActivity.MAIN_REQUEST_CODE);
            return;
        }

        intent.putBoolean("user", true);
        intent.putLong("user_id", userInfo.getId());
        // 1 maps to GUIDE, 3 to ACCOMMODATION and 4 to GROUNDS; any other position leaves the
        // section at 0. For example, position 3 sends GpsSection.ACCOMMODATION.getNumId().
        switch (position) {
            case 1:
                positionTab = GpsSection.GUIDE.getNumId();
                break;
            case 3:
                positionTab = GpsSection.ACCOMMODATION.getNumId();
                break;
            case 4:
                positionTab = GpsSection.GROUNDS.getNumId();
                break;
        }
        intent.putInt("section", positionTab);

        requireActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_GPS, intent, true), MainActivity.MAIN_REQUEST_CODE);
    }

    /**
     * Opens the gallery pager at the tapped item. The pager reads its items and position back
     * through the GalleryManager methods below.
     */
    @Override
    public void onGalleryClick(View view, int position) {
        // Stays true until onDismissDialog sees the pager close, and meanwhile hides the grid's
        // paging indicator.
        this.pagerDialog = true;
        setCurrentPosition(position);
        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The dialog starts at getCurrentPosition(), which the line above has just set to the
        // tapped position.
        final GalleryPagerDialog frag = GalleryPagerDialog.newInstance(getCurrentPosition());
        ft.add(frag, frag.getClass().getSimpleName());
        // The commit allows state loss, so a tap that arrives after the state has been saved does
        // not throw.
        ft.commitAllowingStateLoss();

        AnalyticsUtils.logScreenView(getCallback().getFirebaseAnalytics(), isMe() ? "my_gallery_detail" : "user_gallery_detail");

        // firebase analytics log event gallery detail
        GalleryItem item = getItem(position);
        // getItem returns null for a position outside the list, and then no detail event is
        // logged.
        if (item != null) {
            Bundle logData = new Bundle();
            logData.putString("place", "user_gallery");
            logData.putLong("gallery_id", item.getId());
            logData.putLong("user_id", getCallback().getLoggedUser().getId());
            logData.putLong("visited_user_id", item.getUserId());
            AnalyticsUtils.logEvent(getContext(), "gallery_detail", logData);
        }

    }

    @Override
    public void onGalleryAdd() {
        getCallback().replaceFragment(AddPhotoFragment.newInstance(), true);
    }

    /**
     * Opens the blog detail as a child fragment, using shared-element transitions when the adapter
     * passes views.
     */
    @Override
    public void onBlogClick(BlogItem blogItem, List<View> views, int position) {
        // Records the tapped position for BlogManager.getPosition.
        changePosition(position);

        BlogDetailFragment f;
        boolean isShared = false;
        // A non-empty views list means a transition: the first view's transition name goes to the
        // detail fragment.
        if (views != null && views.size() != 0) {
            f = BlogDetailFragment.newInstance(blogItem, ViewCompat.getTransitionName(views.get(0)));
            isShared = true;
        } else {
            f = BlogDetailFragment.newInstance(blogItem, null);
        }

        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (isShared) {
            for (View view : views) {
                // Each shared view must have a transition name; requireNonNull throws if one does
                // not.
                ft.addSharedElement(view, Objects.requireNonNull(ViewCompat.getTransitionName(view)));
            }
        }

        AnalyticsUtils.logScreenView(getCallback().getFirebaseAnalytics(), isMe() ? "my_blog_detail" : "user_blog_detail");

        // firebase analytics log event blog detail
        final BlogItem item = getBlogItem(position);
        // getBlogItem does no range check, so position must be within blogItems.
        if (item != null) {
            Bundle logData = new Bundle();
            logData.putString("place", "uesr_blog");
            logData.putLong("blog_id", item.getId());
            logData.putLong("user_id", getCallback().getLoggedUser().getId());
            logData.putLong("visited_user_id", item.getUserId());
            AnalyticsUtils.logEvent(getContext(), "blog_detail", logData);
        }

        // The detail is added into profile_content_container on the child back stack under its
        // simple class name, and onBackPressed finds and pops it under that name.
        ft.addToBackStack(f.getClass().getSimpleName()).add(R.id.profile_content_container, f, f.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    @Override
    public void onBlogAdd() {
        getCallback().replaceFragment(AddBlogStep1Fragment.newInstance(), true);
    }

    /**
     * Called when the adapter switches tab. It clears the paging flags so the new tab can page at
     * once.
     */
    @Override
    public void onChangePosition(int position) {
        // The end flags are reset for both tabs, so a tab that ended earlier tries its next page
        // again.
        this.endG = false;
        this.endB = false;
        this.loading = false;
        tabPosition = position;
        if (position == 0) {
            showStats.setVisibility(View.VISIBLE);
        } else {
            showStats.setVisibility(View.GONE);
        }

        // Tab 0 maps to gallery and tab 1 to blog, and any other tab to profile. Each gets a my_
        // or user_ prefix depending on isMe.
        String screenName = null;
        if (isMe()) {
            screenName = tabPosition == 0 ? "my_gallery" : tabPosition == 1 ? "my_blog" : "my_profile";
        } else {
            screenName = tabPosition == 0 ? "user_gallery" : tabPosition == 1 ? "user_blog" : "user_profile";
        }
        AnalyticsUtils.logScreenView(getCallback().getFirebaseAnalytics(), screenName);
    }

    /**
     * Returns false instead of throwing when the user, the callback or the logged user is missing.
     */
    public boolean isMe() {
        return userInfo != null && getCallback() != null && getCallback().getLoggedUser() != null && userInfo.getId() == getCallback().getLoggedUser().getId();
    }

    /**
     * Resets the edit screen's updated flag before opening it.
     */
    @Override
    public void onEdit() {
        if (getCallback() != null) {
            EditAboutFragment.Companion.setUpdated(false);
            getCallback().replaceFragment(EditAboutFragment.newInstance(), true);
        }
    }

    /**
     * Hook values read by PageFragment.
     */
    @Override
    protected int getSelectedIconPosition() {
        return 0;
    }

    @Override
    protected int getToolsIconType() {
        return 8;
    }

    @Override
    protected boolean usesTools() {
        return true;
    }

    /**
     * Shares the selected gallery item when there is one and the profile otherwise, inside the
     * app; onShareOutApp does the same outside the app.
     */
    @Override
    public void onShareInApp() {
        if (shareItem != null) {
            ShareHelper.INSTANCE.shareGallery(shareItem, requireContext(), true);
        } else {
            ShareHelper.INSTANCE.shareUser(userInfo, requireContext(), true);
        }
        // Cleared after each share, so the next profile share does not send a stale gallery item.
        shareItem = null;
    }

    @Override
    public void onShareOutApp() {
        if (shareItem != null) {
            ShareHelper.INSTANCE.shareGallery(shareItem, requireContext(), false);
        } else {
            ShareHelper.INSTANCE.shareUser(userInfo, requireContext(), false);
        }
        shareItem = null;
    }

    /**
     * Does nothing until the profile has loaded.
     */
    @Override
    public void onShare() {
        if(userInfo != null){
            ShareMenuDialogFragment dialog = ShareMenuDialogFragment.newInstance();
            dialog.show(getChildFragmentManager(), ShareMenuDialogFragment.class.getSimpleName());

            // analytics
            if (getCallback() != null && getCallback().getFirebaseAnalytics() != null) {
                getCallback().getFirebaseAnalytics().logEvent("share_profilepage", null);
            }
        }

    }

    /**
     * Sends the block request and sets the local block flag without waiting for a reply.
     */
    @Override
    public void onBlock() {
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putLong("id_user_other", userId);

        new DownloadTask(getContext())
                .setData(data).execute(new DoBlockUserEndpoint());
        userInfo.setBlock(1);
    }

    /**
     * Blocks the user and then leaves the profile through a back press.
     */
    @Override
    public void onReport() {
        onBlock();
        getCallback().triggerBackPress();
    }

    /**
     * Sends the same DoBlockUserEndpoint request as onBlock; only the local flag it sets differs.
     */
    @Override
    public void onUnblock() {
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putLong("id_user_other", userId);

        new DownloadTask(getContext())
                .setData(data).execute(new DoBlockUserEndpoint());
        userInfo.setBlock(0);
    }

    /**
     * Sets the static flag that GalleryPagerVideoFragment reads, then opens the advanced gallery
     * pager.
     */
    @Override
    public void onPlay() {
        GalleryPagerVideoFragment.play = true;
        onGalleryClick();
    }

    private void bindAbout() {
        adapter.setAbout(about);
    }

    /**
     * Keeps the adapter's gallery position in step with the pager.
     */
    @Override
    public void onGalleryPagerPositionChange(int position) {
        if (adapter != null) adapter.setGalleryPosition(position);
    }

    /**
     * Needs the about data, which the dialog is built from. It opens at the adapter's current
     * gallery position.
     */
    public void onGalleryClick() {
        if (about != null && getCallback() != null) {
            AdvancedGalleryPagerDialog dialog = AdvancedGalleryPagerDialog.newInstance(about, adapter.getGalleryPosition());
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
        }

    }

    /**
     * Receives navigation arguments. Only a bundle with an "id" key switches the user, and then
     * the old user and about are dropped before loading again.
     */
    @Override
    protected void bind(Bundle bundle) {
        if (bundle != null && bundle.containsKey("id")) {
            // The tab comes from "tab_pos" and defaults to 0, the gallery.
            tabPosition = bundle.getInt("tab_pos", 0);
            userId = bundle.getLong("id", 0);
            userInfo = null;
            about = null;

            // Without a callback the new id is only stored; load needs the callback for the logged
            // user.
            if (getCallback() != null) {
                load();
                // Reaches showStats without a null check, so the view must already be bound at
                // this point.
                if (tabPosition == 0) {
                    showStats.setVisibility(View.VISIBLE);
                } else {
                    showStats.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void editIconClicked() {
        MyProfileMenuDialogFragment dialog = MyProfileMenuDialogFragment.newInstance();
        dialog.show(getChildFragmentManager(), MyProfileMenuDialogFragment.class.getSimpleName());
    }

    /**
     * Returns until the profile is loaded. On the logged user's own profile this opens the
     * own-profile menu; for any other user it opens the profile menu with the current block state.
     */
    @Override
    public void moreIconClicked() {
        if(this.userInfo == null)
            return;
        if(this.callback != null && this.userInfo != null && this.userInfo.getId() == this.callback.getLoggedUser().getId()){
            this.editIconClicked();
            return;
        }
        ProfileMenuDialogFragment dialog = ProfileMenuDialogFragment.newInstance(this.userInfo.isBlocked());
        dialog.show(getChildFragmentManager(), ProfileMenuDialogFragment.class.getSimpleName());
    }

    @Override
    public void onEditProfile() {
        onEdit();
    }

    /**
     * Opens the gallery screen filtered to the logged user's own items.
     */
    @Override
    public void onEditGallery() {
        Bundle b = new Bundle();
        Bundle subBundle = new Bundle();
        subBundle.putLong("id_user_show", getCallback().getLoggedUser().getId());
        subBundle.putBoolean("my", true);
        b.putBundle("filters", subBundle);
        b.putInt("bind_type", GalleryFragment.BIND_TYPE_FILTER);
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_GALLERY, b, true), MainActivity.MAIN_REQUEST_CODE);
    }

    /**
     * Opens the blog screen filtered to the logged user's posts, ordered by date_time, in manage
     * mode.
     */
    @Override
    public void onEditBlog() {
        Bundle b = new Bundle();
        Bundle subBundle = new Bundle();
        subBundle.putLong("id_user_show", getCallback().getLoggedUser().getId());
        subBundle.putString("order_by", "date_time");
        subBundle.putBoolean("manage", true);
        b.putBundle("filters", subBundle);
        b.putInt("bind_type", BlogFragment.BIND_TYPE_FILTER);
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_BLOG, b, true), MainActivity.MAIN_REQUEST_CODE);
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();

    }

    /**
     * While hidden, the progress bar is shown in place of the list. Once visible again, the list
     * comes back only when a user is loaded; otherwise the spinner stays until bindLayout runs.
     */
    @Override
    protected void onVisibilityChange(boolean visible) {
        super.onVisibilityChange(visible);
        if (!visible && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
            return;
        }

        if (userInfo != null) {
            progressBar.setVisibility(View.INVISIBLE);
            recycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pops one child detail per press, checking the gallery detail before the blog detail. Only
     * when neither is present does the press go to PageFragment.
     */
    @Override
    public boolean onBackPressed() {
        if (getChildFragmentManager().findFragmentByTag(GalleryDetailFragment.class.getSimpleName()) != null) {
            getChildFragmentManager().popBackStack();
            getMainFragmentManager().invalidateMenus();
            return false;
        }
        if (getChildFragmentManager().findFragmentByTag(BlogDetailFragment.class.getSimpleName()) != null) {
            getChildFragmentManager().popBackStack();
            getMainFragmentManager().invalidateMenus();
            return false;
        }
        return super.onBackPressed();
    }

    @Optional
    @OnClick(R.id.header_edit)
    protected void manageGps() {
        Bundle b = new Bundle();
        b.putBoolean("manage", true);
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_GPS, b, true), MainActivity.MAIN_REQUEST_CODE);
    }

    /**
     * Works only on the logged user's own profile. It opens the tutorial for the logged user's
     * account type, and the result is handled in onActivityResult.
     */
    @Optional
    @OnClick(R.id.add_guide)
    protected void addGuide() {
        if (userInfo.getId() == getCallback().getLoggedUser().getId()) {
            if (getCallback() != null) {
                Intent intent = new Intent(getContext(), GpsTutorialActivity.class);
                intent.putExtra("type", callback.getLoggedUser().getUserInfo().getAccountType());
                intent.putExtra("add", true);
                startActivityForResult(intent, REQUEST_TUTORIAL);
            }
        }
    }

    /**
     * Requests the next gallery page for the shown user and appends it. The offset is the number
     * of items already held.
     */
    private void loadNextGallery() {
        if (getCallback() == null) return;
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putLong("id_user_show", userInfo.getId());
        data.putInt("search", 1);
        data.putString("order_by", "date_time");
        // With 20 items loaded, offset 20 asks for the items after them.
        data.putLong("offset", galleryItems.size());

        Bundle logData = new Bundle();
        logData.putString("place", "user_gallery");
        logData.putLong("user_id", getCallback().getLoggedUser().getId());
        AnalyticsUtils.logEvent(getContext(), "gallery_paging", logData);


        DownloadTask dt = new DownloadTask(getContext())
                .setParameters(data)
                .setCallback(new RestCallback<List<GalleryItem>>() {
                    @Override
                    public void onSuccess(List<GalleryItem> data) {
                        // An empty page marks the gallery as ended, so the scroll listener stops
                        // asking for more.
                        if (data.isEmpty()) ProfileFragment.this.endG = true;
                        if (adapter != null) {
                            adapter.loading(false);
                            ProfileFragment.this.galleryItems.addAll(data);
                            // The pager dialog, which registered through setRefreshListener, also
                            // receives each new page.
                            if (refreshListener != null)
                                refreshListener.onRefresh(data);
                            adapter.notifyDataSetChanged();
                        }
                        // The flag is cleared even when the adapter is gone, so paging is never
                        // left blocked.
                        ProfileFragment.this.loading = false;
                    }

                    @Override
                    public void onError(String error) {
                        if (adapter != null) {
                            adapter.loading(false);
                            adapter.notifyDataSetChanged();
                        }
                        ProfileFragment.this.loading = false;
                        // A failed page also ends gallery paging until onChangePosition or a
                        // first-page download resets endG.
                        ProfileFragment.this.endG = true;
                    }
                });
        dt.execute(new GalleryListEndpoint(callback.getCountries(), callback.getFishes(), callback.getFishings(), callback.getLanguages()));
    }

    /**
     * Downloads the first gallery page at offset 0 and replaces the list in place.
     */
    private void downloadGallery() {
        if (userInfo == null || getCallback() == null) return;
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putLong("id_user_show", userInfo.getId());
        data.putInt("search", 1);
        data.putString("order_by", "date_time");
        data.putLong("offset", 0);


        DownloadTask dt = new DownloadTask(getContext())
                .setParameters(data)
                .setCallback(new RestCallback<List<GalleryItem>>() {
                    @Override
                    public void onSuccess(List<GalleryItem> data) {
                        if (adapter != null) {
                            adapter.loading(false);
                            // The list is cleared and refilled in the same callback, so the
                            // adapter never sees it half-filled between the two calls.
                            galleryItems.clear();
                            galleryItems.addAll(data);
                            adapter.notifyDataSetChanged();
                        }
                        ProfileFragment.this.loading = false;
                        // Success re-enables paging even after an earlier error had set endG.
                        ProfileFragment.this.endG = false;
                    }

                    @Override
                    public void onError(String error) {
                        if (adapter != null) {
                            adapter.loading(false);
                            adapter.notifyDataSetChanged();
                        }
                        ProfileFragment.this.loading = false;
                        ProfileFragment.this.endG = true;
                    }
                });
        dt.execute(new GalleryListEndpoint(callback.getCountries(), callback.getFishes(), callback.getFishings(), callback.getLanguages()));
    }

    /**
     * The blog counterpart of loadNextGallery. The current item count goes both into the
     * parameters and to the endpoint constructor.
     */
    private void loadNextBlog() {
        if (getCallback() == null) return;
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putLong("id_user_show", userInfo.getId());
        data.putInt("search", 1);
        data.putString("order_by", "date_time");
        data.putLong("offset", blogItems.size());

        Bundle logData = new Bundle();
        logData.putString("place", "user_blog");
        logData.putLong("user_id", getCallback().getLoggedUser().getId());
        AnalyticsUtils.logEvent(getContext(), "blog_paging", logData);

        DownloadTask dt = new DownloadTask(getContext())
                .setParameters(data)
                .setCallback(new RestCallback<List<BlogItem>>() {
                    @Override
                    public void onSuccess(List<BlogItem> data) {
                        // An empty page sets endB; unlike the gallery path, no refresh listener is
                        // told.
                        if (data.isEmpty()) ProfileFragment.this.endB = true;
                        if (adapter != null) {
                            adapter.loading(false);
                            ProfileFragment.this.blogItems.addAll(data);
                            adapter.notifyDataSetChanged();
                        }
                        ProfileFragment.this.loading = false;
                    }

                    @Override
                    public void onError(String error) {
                        if (adapter != null) {
                            adapter.loading(false);
                            adapter.notifyDataSetChanged();
                        }
                        ProfileFragment.this.loading = false;
                        ProfileFragment.this.endB = true;
                    }
                });
        dt.execute(new BlogListEndpoint(
                callback.getCountries(),
                callback.getLanguages(),
                callback.getFishes(),
                callback.getFishings(),
                blogItems.size(),
                false));
    }

    /**
     * Downloads the first blog page and replaces blogItems in place, with the same flag handling
     * as downloadGallery.
     */
    private void downloadBlog() {
        if (userInfo == null || getCallback() == null) return;
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putLong("id_user_show", userInfo.getId());
        data.putInt("search", 1);
        data.putString("order_by", "date_time");
        data.putLong("offset", 0);

        DownloadTask dt = new DownloadTask(getContext())
                .setParameters(data)
                .setCallback(new RestCallback<List<BlogItem>>() {
                    @Override
                    public void onSuccess(List<BlogItem> data) {
                        if (adapter != null) {
                            adapter.loading(false);
                            blogItems.clear();
                            blogItems.addAll(data);
                            adapter.notifyDataSetChanged();
                        }
                        ProfileFragment.this.loading = false;
                        ProfileFragment.this.endB = false;
                    }

                    @Override
                    public void onError(String error) {
                        if (adapter != null) {
                            adapter.loading(false);
                            adapter.notifyDataSetChanged();
                        }
                        ProfileFragment.this.loading = false;
                        ProfileFragment.this.endB = true;
                    }
                });
        dt.execute(new BlogListEndpoint(
                callback.getCountries(),
                callback.getLanguages(),
                callback.getFishes(),
                callback.getFishings(),
                false));
    }

    /**
     * Handles three results in turn: the GPS tutorial, a photo intent and a crop. The last two
     * hand their bitmap to BitmapTask for upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A tutorial that returns RESULT_OK opens the add-GPS screen, and the method returns
        // there.
        if (requestCode == REQUEST_TUTORIAL && resultCode == Activity.RESULT_OK && getContext() != null) {
            getCallback().replaceFragment(AddGpsFragment.newInstance(), true);
            return;
        }

        // On RESULT_OK, data must be non-null, because it is dereferenced directly.
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK) {
            Bitmap bmp = null;
            // The "data" extra is tried first, and the image at the result's URI is the fallback.
            if (data.getExtras() != null) {
                try {
                    bmp = (Bitmap) data.getExtras().get("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bmp == null) {
                try {
                    bmp = MediaStore.Images.Media.getBitmap(
                            getContext().getContentResolver(), data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When neither source gives a bitmap, the error has already been printed and nothing
            // is uploaded.
            if (bmp != null) {
                new BitmapTask().execute(bmp);
            }
        }
        // The crop result is read whatever the result code, but the bitmap is loaded only on
        // RESULT_OK; any load error skips the upload.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), result.getUri());
                    new BitmapTask().execute(bmp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks for storage permission first when needed; onRequestPermissionsResult then continues to
     * the picker.
     */
    @Override
    public void changePhoto() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            chooseProfilePhoto();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    /**
     * Starts the cropper with a fixed aspect ratio. Its result comes back to this fragment under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void chooseProfilePhoto() {
        CropImage.activity().setFixAspectRatio(true).start(getContext(), this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues only for this request code with exactly one granted result.
        if (requestCode == REQUEST_STORAGE && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            chooseProfilePhoto();
        }
    }

    /**
     * Sends a gallery reaction of the given type for galId and logs it under the user_like event.
     */
    @Override
    public void sendReaction(int type, Long galId) {
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id", galId);
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putString("section", Section.GALLERY.getName());
        data.putInt("type", type);

        new DownloadTask(getContext())
                .setData(data).execute(new ReactionsEndpoint());

        Bundle logData = new Bundle();
        logData.putString("place", "gallery_profile");
        logData.putLong("user_id", getCallback().getLoggedUser().getId());
        logData.putLong("visited_user_id", userId);
        AnalyticsUtils.logEvent(getContext(), "user_like", logData);
    }

    /**
     * Sends a like for galId to the gallery section; sendDislike below sends the same request with
     * 2 instead of 1.
     */
    @Override
    public void sendLike(Long galId) {
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id", galId);
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putString("section", Section.GALLERY.getName());

        new DownloadTask(getContext())
                .setData(data).execute(new LikeDislikeEndpoint(1));

        Bundle logData = new Bundle();
        logData.putString("place", "gallery_profile");
        logData.putLong("user_id", getCallback().getLoggedUser().getId());
        logData.putLong("visited_user_id", userId);
        AnalyticsUtils.logEvent(getContext(), "user_like", logData);
    }

    @Override
    public void sendDislike(Long galId) {
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id", galId);
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putString("section", Section.GALLERY.getName());

        new DownloadTask(getContext())
                .setData(data).execute(new LikeDislikeEndpoint(2));

        Bundle logData = new Bundle();
        logData.putString("place", "gallery_profile");
        logData.putLong("user_id", getCallback().getLoggedUser().getId());
        AnalyticsUtils.logEvent(getContext(), "user_like", logData);
    }

    /**
     * Saves a gallery post as a favourite. This endpoint takes the id under "id_post" instead of
     * "id".
     */
    @Override
    public void sendFav(Long galId) {
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_post", galId);
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());

        new DownloadTask(getContext())
                .setData(data).execute(new DoFavouriteGalleryEndpoint());
        Bundle logData = new Bundle();
        logData.putString("section", "gallery");
        logData.putLong("user_id", getCallback().getLoggedUser().getId());
        logData.putLong("gallery_id", galId);
        AnalyticsUtils.logEvent(getContext(), "user_save", logData);
    }

    /**
     * Remembers the item so that the share choice handlers share it instead of the profile.
     */
    @Override
    public void share(GalleryItem galleryItem) {
        shareItem = galleryItem;
        ShareMenuDialogFragment dialog = ShareMenuDialogFragment.newInstance();
        dialog.show(getChildFragmentManager(), ShareMenuDialogFragment.class.getSimpleName());

        // analytics
        if (getCallback() != null && getCallback().getFirebaseAnalytics() != null) {
            getCallback().getFirebaseAnalytics().logEvent("share_gallery", null);
        }
    }

    /**
     * Saves the current userInfo in the static handoff unless a profile is already stored there,
     * and restarts. From the first activity it
     * relaunches the same intent with start_point START_POINT_MENU. Otherwise it returns RESULT_OK
     * with start_point START_POINT_MENU to the caller and finishes.
     */
    private void restartApp() {
        if (afterAvatarChangeUser == null) afterAvatarChangeUser = this.userInfo;
        if (getCallback().isFirstActivity()) {
            Intent i = getActivity().getIntent();
            i.putExtra("start_point", MainActivity.START_POINT_MENU);
            startActivity(i);
        } else {
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("action", MainActivity.RESULT_ACTION_RESTART).putExtra("start_point", MainActivity.START_POINT_MENU));
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Uses the same tab-to-name mapping as onChangePosition, and the same own-profile check as
     * isMe.
     */
    @Override
    protected String getAnalyticsScreenName() {
        if (userInfo != null && getCallback() != null && getCallback().getLoggedUser() != null && userInfo.getId() == getCallback().getLoggedUser().getId()) {
            return tabPosition == 0 ? "my_gallery" : tabPosition == 1 ? "my_blog" : "my_profile";
        }
        return tabPosition == 0 ? "user_gallery" : tabPosition == 1 ? "user_blog" : "user_profile";
    }

    @Override
    public List<GalleryItem> getItems() {
        return galleryItems;
    }

    /**
     * Returns null rather than throwing for any position outside the list, -1 included.
     */
    @Override
    public GalleryItem getItem(int position) {
        if (position >= 0 && position < galleryItems.size()) {
            return galleryItems.get(position);
        }
        return null;
    }

    /**
     * A position past the end is ignored: with 5 items, position 5 fails the check 4 >= 5. A
     * negative position reaches set and throws.
     */
    @Override
    public void update(GalleryItem galleryItem, int position) {
        if (galleryItems.size() - 1 >= position) galleryItems.set(position, galleryItem);
    }


    /**
     * The pager position that all three setCurrentPosition overloads write and getCurrentPosition
     * reads.
     */
    private int galleryManagerPosition = 0;
    /**
     * Set only through setRefreshListener; loadNextGallery passes each new page to it.
     */
    private GalleryRefreshListener refreshListener;

    @Override
    public void setCurrentPosition(int position) {
        galleryManagerPosition = position;
    }

    @Override
    public void setCurrentPosition(int position, boolean notify) {
        galleryManagerPosition = position;
    }

    @Override
    public void setCurrentPosition(int position, boolean notify, GalleryRefreshListener refreshListener) {
        this.galleryManagerPosition = position;
    }

    @Override
    public int getCurrentPosition() {
        return galleryManagerPosition;
    }

    @Override
    public void onPositionRefresh(int position) {
    }

    @Override
    public void refresh(GalleryRefreshListener listener) {
    }

    /**
     * The pager cannot page through this manager: loadNext, hasNext, hasPrevious and mayRefresh
     * all return false, and new items arrive only through the grid's scroll paging.
     */
    @Override
    public boolean loadNext(GalleryRefreshListener listener) {
        return false;
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public boolean hasPrevious() {
        return false;
    }

    @Override
    public boolean mayRefresh() {
        return false;
    }

    @Override
    public Bundle getFilters() {
        return null;
    }

    @Override
    public void setFilters(Bundle filters) {

    }

    /**
     * changeDetail and changePosition both write this position, and getPosition reads it.
     */
    private int blogManagerPosition = 0;

    @Override
    public List<BlogItem> getBlogItems() {
        return blogItems;
    }

    /**
     * No range check here, unlike getItem, so an out-of-range position throws.
     */
    @Override
    public BlogItem getBlogItem(int position) {
        return blogItems.get(position);
    }

    @Override
    public void update(BlogItem blogItem, int position) {
        blogItems.set(position, blogItem);
    }

    @Override
    public void refresh(BlogRefreshListener listener) {

    }

    @Override
    public void loadNext(BlogRefreshListener listener) {

    }

    @Override
    public void changeDetail(int position) {
        blogManagerPosition = position;
    }

    @Override
    public void changePosition(int position) {
        blogManagerPosition = position;
    }

    @Override
    public int getPosition() {
        return blogManagerPosition;
    }

    @Override
    public void setRefreshListener(GalleryRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Exposes the loading flag that both tabs share.
     */
    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * Only closing the gallery pager clears pagerDialog; other dialogs leave it alone.
     */
    @Override
    public void onDismissDialog(DialogFragment fragment) {
        if (fragment instanceof GalleryPagerDialog) {
            this.pagerDialog = false;
        }
    }

    /**
     * Keeps the grid in step with the pager, four positions ahead. Pager position 10 scrolls the
     * grid to 14, unless 14 is already the first fully visible item.
     */
    @Override
    public void onPositionChange(int position) {
        if (recycler != null && ((GridLayoutManager) recycler.getLayoutManager()).findFirstCompletelyVisibleItemPosition() != position + 4) {
            recycler.scrollToPosition(position + 4);
        }
    }

    /**
     * Scales the chosen avatar, encodes it as Base64 PNG and uploads it, then starts the reload
     * that leads to the restart.
     */
    private class BitmapTask extends AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * Runs on the main thread. It marks the avatar as loading and clears Glide's memory cache
         * there, and clears the disk cache on its own thread because Glide requires that call off
         * the main thread.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (adapter != null && adapter.profile != null) {
                adapter.profile.avatarLoading = true;
                adapter.notifyDataSetChanged();
            }
            Glide.get(getContext()).clearMemory();
            new Thread(() -> Glide.get(getContext()).clearDiskCache()).start();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... voids) {
            Bitmap bitmap = voids[0];

            final int w = bitmap.getWidth();
            final int h = bitmap.getHeight();
            int w1 = 350;
            // Only images wider than 350 px are scaled. Height is scaled by the same ratio as the
            // width: 700x500 becomes 350x250. A scaling failure keeps the
            // original bitmap.
            if (w > w1) {
                try {
                    // Casting to long keeps h * 350 from overflowing int before it is divided by
                    // w.
                    bitmap = Bitmap.createScaledBitmap(bitmap, w1, (int) ((long) h * w1 / w), false);
                } catch (Exception e) {

                }
            }
            final ByteArrayOutputStream b = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 80 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, b);

            byte[] bitmapdata = b.toByteArray();
            // Base64.DEFAULT inserts line breaks into the encoded text.
            String encodedImage = Base64.encodeToString(bitmapdata, Base64.DEFAULT);

            // The upload starts only when a callback is attached; otherwise null is returned and
            // onPostExecute does nothing.
            if (getCallback() != null) {
                final Bundle data = new Bundle();
                data.putString("lang", getCallback().getLanguage());
                data.putLong("id_user", getCallback().getLoggedUser().getId());
                data.putString("hash", getCallback().getLoggedUser().getHash());
                data.putString("image_data", encodedImage);
                new DownloadTask(getContext())
                        .setData(data).execute(new UserImageUpdateEndpoint());
                return bitmap;
            }
            return null;
        }

        /**
         * Clears Glide's caches again and sets the handoff flag, so the load(true) that follows
         * stores the fresh user and restarts instead of binding.
         */
        @Override
        protected void onPostExecute(Bitmap b) {
            if (b != null) {
                Glide.get(getContext()).clearMemory();
                new Thread(() -> Glide.get(getContext()).clearDiskCache()).start();

                if (adapter != null && adapter.profile != null) {
                    adapter.profile.avatarLoading = false;
                }
                afterAvatarChange = true;
                load(true);
            }
        }
    }
}
