/*
 * Shows gallery items in a swipeable pager and acts as the GalleryManager for the pages inside it,
 * passing item access, loading and position changes on to the parent fragment's manager while
 * keeping the pager on the same position. onAttach must take the manager from the parent before
 * onCreate and onCreateView read it, so the parent has to implement GalleryManager. Page swipes
 * flow out through onPageSelected. Position changes from the parent GalleryFragment come in
 * through onPositionChange and onPositionRefresh while this fragment is registered in onResume.
 * Like, reaction, favourite and share actions from pages become background requests through
 * DownloadTask, each paired with an analytics event.
 */
package cz.pritanex.pritanex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.adapter.GalleryDetailAdapter;
import cz.pritanex.pritanex.dialog.GalleryPagerDialog;
import cz.pritanex.pritanex.dialog.ShareMenuDialogFragment;
import cz.pritanex.pritanex.listener.DialogCloseListener;
import cz.pritanex.pritanex.listener.GalleryManager;
import cz.pritanex.pritanex.listener.GalleryPositionChangeListener;
import cz.pritanex.pritanex.listener.GalleryRefreshListener;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.Section;
import cz.pritanex.pritanex.rest.DoFavouriteGalleryEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.LikeDislikeEndpoint;
import cz.pritanex.pritanex.rest.ReactionsEndpoint;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.ShareHelper;

import java.util.List;

public class GalleryDetailFragment extends BaseFragment
        implements GalleryPositionChangeListener, DialogCloseListener, GalleryManager,
        GalleryRefreshListener, ShareMenuDialogFragment.ShareMenuListener,
        GalleryPagerDialog.GalleryInteractor {

    private static final String ARG_POSITION = "position";
    private static final String ARG_ELEMENT_NAME = "elementName";
    private static final String ARG_START_POSITION = "start_position";
    /**
     * Static, so one value is shared by every instance of this class; each onCreate with arguments
     * overwrites elementName.
     */
    static String elementName;
    /**
     * Position the detail view was first opened at, set only on a fresh start and carried through
     * saved state after that.
     */
    static int startPosition;
    /**
     * Pager index currently shown; it is pushed to galleryManager whenever it changes.
     */
    private int position;
    private ViewPager pager;
    private GalleryDetailAdapter adapter;

    private View rootView = null;

    /**
     * Taken from the parent fragment in onAttach; onCreate and every delegating method dereference
     * it.
     */
    private GalleryManager galleryManager;

    public static GalleryDetailFragment newInstance(String name, int position) {
        GalleryDetailFragment fragment = new GalleryDetailFragment();
        // Keeps this instance across configuration changes instead of recreating it.
        fragment.setRetainInstance(true);
        Bundle args = new Bundle();
        args.putString(ARG_ELEMENT_NAME, name);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Carries only an id, so onCreate finds no position argument: getInt falls back to 0 and
     * elementName becomes null.
     */
    public static GalleryDetailFragment newInstance(long id) {
        GalleryDetailFragment fragment = new GalleryDetailFragment();
        fragment.setRetainInstance(true);
        Bundle args = new Bundle();
        args.putLong("id", id);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            elementName = getArguments().getString(ARG_ELEMENT_NAME);
            // Arguments decide the position only on a fresh start; after recreation the saved
            // bundle below wins.
            if (savedInstanceState == null) {
                position = getArguments().getInt(ARG_POSITION);
                startPosition = position;
                galleryManager.setCurrentPosition(position);
            }
        }
        if (savedInstanceState != null) {
            // Keeps the current value if the saved bundle lacks the key.
            position = savedInstanceState.getInt("position", position);
            galleryManager.setCurrentPosition(position);
            startPosition = savedInstanceState.getInt(ARG_START_POSITION, startPosition);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
        outState.putInt(ARG_START_POSITION, startPosition);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gallery_detail_parent, container, false);
        pager = v.findViewById(R.id.gallery_detail_pager);

        // Items come straight from the manager, so the pages show whatever list the parent holds,
        // and changes appear only after notifyDataSetChanged.
        adapter = new GalleryDetailAdapter(getChildFragmentManager(), 1, galleryManager.getItems());
        pager.setAdapter(adapter);
        // Set before the listener is added, so this initial jump does not reach onPageSelected.
        pager.setCurrentItem(position);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                GalleryDetailFragment.this.position = position;
                // forceReload is true, and the callback redraws the pages when the manager calls
                // it.
                galleryManager.setCurrentPosition(position, true,
                        galleryFragmentListener -> GalleryDetailFragment.this.adapter.notifyDataSetChanged());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        rootView = v;


        return v;
    }

    @Override
    public boolean onBackPressed() {
        // Hands the last viewed position back to the manager before the default back handling
        // runs.
        galleryManager.setCurrentPosition(position);
        return super.onBackPressed();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("galleryDetail", "onViewCrated, items= " + galleryManager.getItems().size());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) adapter.notifyDataSetChanged();
        // Registers with the parent GalleryFragment only while resumed; onPause passes null to
        // addListener to drop the registration.
        if (getParentFragment() instanceof GalleryFragment) {
            ((GalleryFragment) getParentFragment()).addListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getParentFragment() instanceof GalleryFragment) {
            ((GalleryFragment) getParentFragment()).addListener(null);
        }
    }

    @Override
    public void onRefresh(List<GalleryItem> galleryItems) {
        // A refresh can arrive after the view is gone, so it is ignored unless the fragment is
        // attached and has an adapter.
        if (getContext() != null && isAdded() && adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDismissDialog(DialogFragment dialogFragment) {
        // Only the pager dialog moves the pager, jumping without animation to the position the
        // manager now holds. Any dismissed dialog resets the orientation to portrait, which needs
        // the context to be an Activity.
        if (dialogFragment instanceof GalleryPagerDialog)
            pager.setCurrentItem(galleryManager.getCurrentPosition(), false);

        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * When the position differs, only the field and the manager are updated and the pager stays
     * put; when it matches, the pager snaps to it. Example: with position 3, newPosition 5 stores
     * 5 without scrolling, and newPosition 3 scrolls to 3. An IllegalStateException from
     * setCurrentItem is printed and swallowed.
     */
    public void onPositionChange(int newPosition) {
        if (position != newPosition) {
            position = newPosition;
            galleryManager.setCurrentPosition(position);
        } else
            try {
                pager.setCurrentItem(this.position, false);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
    }

    /**
     * Unlike onPositionChange, a new position also moves the pager, and the pages are redrawn in
     * both branches. Example: with position 2, newPosition 4 stores 4, scrolls to 4 and notifies
     * the adapter; newPosition 2 only notifies.
     */
    public void onPositionRefresh(int newPosition) {
        if (position != newPosition) {
            position = newPosition;
            galleryManager.setCurrentPosition(position);
            try {
                pager.setCurrentItem(this.position, false);
                adapter.notifyDataSetChanged();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else
            try {
                adapter.notifyDataSetChanged();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The parent must implement GalleryManager, because onCreate uses galleryManager right
        // after attach.
        if (getParentFragment() instanceof GalleryManager) {
            galleryManager = (GalleryManager) getParentFragment();
        }
    }

    /**
     * Assumes getCallback() and getLoggedUser() are non-null. The user's id and hash go with every
     * request as id_user and hash.
     */
    @Override
    public void sendReaction(int type, Long id) {
        // Parameters go to ReactionsEndpoint through DownloadTask. Analytics records the item id
        // as visited_user_id under the user_like event.
        Bundle args = new Bundle();
        args.putString("lang", getCallback().getLanguage());
        args.putLong("id", id);
        args.putLong("id_user", getCallback().getLoggedUser().getId());
        args.putString("hash", getCallback().getLoggedUser().getHash());
        args.putString("section", Section.GALLERY.getName());
        args.putInt("type", type);
        new DownloadTask(getContext()).setData(args).execute(new ReactionsEndpoint());
        Bundle bundle = new Bundle();
        bundle.putString("place", "gallery_detail");
        bundle.putLong("user_id", getCallback().getLoggedUser().getId());
        bundle.putLong("visited_user_id", id);
        AnalyticsUtils.logEvent(getContext(), "user_like", bundle);
    }

    @Override
    public void sendLike(Long id) {
        // Same request parameters as sendReaction, minus the type.
        Bundle args = new Bundle();
        args.putString("lang", getCallback().getLanguage());
        args.putLong("id", id);
        args.putLong("id_user", getCallback().getLoggedUser().getId());
        args.putString("hash", getCallback().getLoggedUser().getHash());
        args.putString("section", Section.GALLERY.getName());
        // Differs from sendDislike only in the argument passed to LikeDislikeEndpoint; both log
        // the user_like event.
        new DownloadTask(getContext()).setData(args).execute(new LikeDislikeEndpoint(1));
        Bundle bundle = new Bundle();
        bundle.putString("place", "gallery_detail");
        bundle.putLong("user_id", getCallback().getLoggedUser().getId());
        bundle.putLong("visited_user_id", id);
        AnalyticsUtils.logEvent(getContext(), "user_like", bundle);
    }

    @Override
    public void sendDislike(Long id) {
        Bundle args = new Bundle();
        args.putString("lang", getCallback().getLanguage());
        args.putLong("id", id);
        args.putLong("id_user", getCallback().getLoggedUser().getId());
        args.putString("hash", getCallback().getLoggedUser().getHash());
        args.putString("section", Section.GALLERY.getName());
        new DownloadTask(getContext()).setData(args).execute(new LikeDislikeEndpoint(2));
        Bundle bundle = new Bundle();
        bundle.putString("place", "gallery_detail");
        bundle.putLong("user_id", getCallback().getLoggedUser().getId());
        bundle.putLong("visited_user_id", id);
        AnalyticsUtils.logEvent(getContext(), "user_like", bundle);
    }

    /**
     * Set by share and read by the share menu callbacks, so those callbacks pass null if share was
     * never called.
     */
    private GalleryItem shareItem = null;

    @Override
    public void onShareInApp() {
        // onShareOutApp differs from this only in the boolean passed to ShareHelper.
        ShareHelper.INSTANCE.shareGallery(shareItem, requireContext(), true);
    }

    @Override
    public void onShareOutApp() {
        ShareHelper.INSTANCE.shareGallery(shareItem, requireContext(), false);
    }

    @Override
    public void share(GalleryItem item) {
        this.shareItem = item;
        // The menu shown here answers through onShareInApp or onShareOutApp, which read shareItem
        // stored above.
        ShareMenuDialogFragment.newInstance().show(getChildFragmentManager(), ShareMenuDialogFragment.class.getSimpleName());
        // Analytics is optional here, unlike the request methods, which assume a callback and a
        // logged user.
        if (getCallback() != null && getCallback().getFirebaseAnalytics() != null) {
            getCallback().getFirebaseAnalytics().logEvent("share_gallery", null);
        }
    }

    @Override
    public void sendFav(Long id) {
        Bundle args = new Bundle();
        args.putString("lang", getCallback().getLanguage());
        // The favourite request sends the item id under id_post and no section, unlike the like
        // and reaction requests.
        args.putLong("id_post", id);
        args.putLong("id_user", getCallback().getLoggedUser().getId());
        args.putString("hash", getCallback().getLoggedUser().getHash());
        new DownloadTask(getContext()).setData(args).execute(new DoFavouriteGalleryEndpoint());
        Bundle bundle = new Bundle();
        bundle.putString("section", "gallery");
        bundle.putLong("user_id", getCallback().getLoggedUser().getId());
        bundle.putLong("gallery_id", id);
        AnalyticsUtils.logEvent(getContext(), "user_save", bundle);
    }

    /**
     * From here to getFilters the GalleryManager calls go on to the parent's manager, so pages
     * inside the pager work on the parent's list.
     */
    @Override
    public List<GalleryItem> getItems() {
        return galleryManager.getItems();
    }

    @Override
    public GalleryItem getItem(int position) {
        Log.d("gallery detailf", "get item " + position);
        return galleryManager.getItem(position);
    }

    @Override
    public void update(GalleryItem item, int position) {
        galleryManager.update(item, position);
    }

    @Override
    public void refresh(GalleryRefreshListener listener) {
        galleryManager.refresh(listener);
    }

    @Override
    public boolean loadNext(GalleryRefreshListener listener) {
        return galleryManager.loadNext(listener);
    }

    /**
     * Also snaps the pager without animation, which needs onCreateView to have run first.
     */
    @Override
    public void setCurrentPosition(int position) {
        galleryManager.setCurrentPosition(position);
        pager.setCurrentItem(position, false);
    }

    @Override
    public void setCurrentPosition(int position, boolean forceReload) {
        galleryManager.setCurrentPosition(position, forceReload);
        pager.setCurrentItem(position, false);
    }

    @Override
    public void setCurrentPosition(int position, boolean forceReload, GalleryRefreshListener listener) {
        // Wraps the caller's listener so it runs first and the pages are redrawn after it.
        galleryManager.setCurrentPosition(position, forceReload, galleryFragmentListener -> {
            listener.onRefresh(galleryFragmentListener);
            adapter.notifyDataSetChanged();
        });

    }

    @Override
    public int getCurrentPosition() {
        return galleryManager.getCurrentPosition();
    }

    /**
     * Ignores the listener.
     */
    @Override
    public void setRefreshListener(GalleryRefreshListener listener) {
    }

    /**
     * This and isLoading return false unconditionally instead of asking the parent manager.
     */
    @Override
    public boolean mayRefresh() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public Bundle getFilters() {
        return galleryManager.getFilters();
    }

    /**
     * Ignores the bundle; getFilters still reads from the parent.
     */
    @Override
    public void setFilters(Bundle bundle) {
    }

    /**
     * Walks the items on a new thread and sets the favourite state on each item that has a user
     * object and a matching user id. It then posts an adapter refresh to the UI thread, but only
     * if the activity and adapter still exist.
     */
    public void favProfile(long userId, int state) {
        new Thread(() -> {
            for (GalleryItem item : galleryManager.getItems()) {
                if (item.getUser() != null && item.getUserId() == userId)
                    item.getUser().setFavourite(state);
            }
            Activity activity = getActivity();
            if (adapter != null && activity != null)
                activity.runOnUiThread(() -> adapter.notifyDataSetChanged());
        }).start();
    }

    /**
     * Sets the pager's disallow-intercept flag, which ViewGroup also passes to its parents;
     * enableScroll clears it. The framework resets the flag on the next touch down.
     */
    public void disableScroll() {
        pager.requestDisallowInterceptTouchEvent(true);
    }

    public void enableScroll() {
        pager.requestDisallowInterceptTouchEvent(false);
    }
}
