/*
 * Shows a titled gallery list filtered by a Bundle of criteria and hosts a GalleryListFragment
 * child in its content frame. As GalleryManager it serves one shared list of gallery items:
 * refresh replaces the list and loadNext appends the next page, both sending the filters plus
 * language and user credentials to the server. The galleryLoading flag is set while either request
 * runs and stops loadNext from starting another page. Reactions, likes, dislikes, favourites and
 * share requests from the pager and share dialogs become fire-and-forget REST calls plus analytics
 * events.
 */
package cz.pritanex.pritanex.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import cz.pritanex.pritanex.R;

import cz.pritanex.pritanex.dialog.GalleryPagerDialog;
import cz.pritanex.pritanex.dialog.ShareMenuDialogFragment;
import cz.pritanex.pritanex.listener.GalleryManager;
import cz.pritanex.pritanex.listener.GalleryRefreshListener;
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
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.ShareHelper;

import java.util.ArrayList;
import java.util.List;

public class GalleryFilteredListFragment extends BaseFragment implements GalleryManager,
        GalleryPagerDialog.GalleryInteractor, ShareMenuDialogFragment.ShareMenuListener {
    /**
     * Backing list for getItems, getItem and update; refresh clears and refills it, and loadNext
     * appends to it using its current size as the paging offset.
     */
    private final List<GalleryItem> galleryItems = new ArrayList<>();
    private int galleryPosition = 0;
    /**
     * True from the moment a refresh or loadNext request is started until its success or error
     * callback runs; loadNext returns false without a request while it is set.
     */
    private boolean galleryLoading = false;
    private Bundle filters;
    private String title;
    View rootView;
    @BindView(R.id.title)
    protected TextView titlev;
    /**
     * Creation number read back from the arguments; because newInstance bumps the static counter,
     * each later instance gets a larger value, which getBackPressPriority reports.
     */
    private int myIndex;
    private static int index;
    /**
     * Item chosen in share(), kept so the share menu callbacks know what to share; null until
     * share is first called.
     */
    private GalleryItem shareItem = null;

    /**
     * The filters and title travel in the arguments, so they survive recreation; the first
     * instance gets index 0, the next 1, and so on.
     */
    public static GalleryFilteredListFragment newInstance(Bundle filters, String title) {
        GalleryFilteredListFragment fragment = new GalleryFilteredListFragment();
        Bundle bd = new Bundle();
        bd.putBundle("filters", filters);
        bd.putString("title", title);
        bd.putInt("index", index++);
        fragment.setArguments(bd);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        // Arguments are read before super.onCreate; this needs arguments set by newInstance, since
        // getArguments() would be null on a bare constructor and throw here.
        filters = getArguments().getBundle("filters");
        title = getArguments().getString("title");
        myIndex = getArguments().getInt("index");

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view itself.
        rootView = inflater.inflate(cz.pritanex.pritanex.R.layout.fragment_filtered_gallery_list, null);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ViewGroup vContainer = view.findViewById(cz.pritanex.pritanex.R.id.saved_posts_container);

        //pad container below the status bar
        final String RES_NAME = "status_bar_height";
        // The platform status bar height is looked up by resource name and applied as top padding,
        // so the container's content starts below the status bar.
        int resourceId = getResources().getIdentifier(RES_NAME, "dimen", "android");
        int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        vContainer.setPadding(0, statusBarHeight, 0, 0);

        final FrameLayout container = view.findViewById(cz.pritanex.pritanex.R.id.content);
        final int bc = container.getChildCount();
        // The child list is added only when the content frame has no children; replace tags it
        // with its simple class name, and commitAllowingStateLoss lets the commit go through even
        // after state was saved.
        if (bc == 0) {
            final GalleryListFragment filteredFragment = GalleryListFragment.newInstance();
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            transaction.replace(cz.pritanex.pritanex.R.id.content, filteredFragment, filteredFragment.getClass().getSimpleName());

            transaction.commitAllowingStateLoss();
        }

        //setup header
        titlev.setText(" " + title + " ");
    }

    @Override
    public boolean onBackPressed() {
        Log.d("backpress", "" + myIndex);
        // While a GalleryDetailFragment sits in the child manager, back pops only the child back
        // stack; if that pop throws, control falls through and pops the activity's back stack
        // instead.
        if (getChildFragmentManager().findFragmentByTag(GalleryDetailFragment.class.getSimpleName()) != null) {
                try {
                    getChildFragmentManager().popBackStackImmediate();
                    return false;
                } catch (final Exception e) {
                    e.printStackTrace();
                }
        }
        getActivity().getSupportFragmentManager().popBackStack();
        return false;
    }

    @Override
    protected int getBackPressPriority() {
        return myIndex;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean mayRefresh() {
        return false;
    }

    @Override
    public List<GalleryItem> getItems() {
        return galleryItems;
    }

    @Override
    public GalleryItem getItem(final int position) {
        // Positions at or past the end give null rather than throwing, e.g. position 5 on a 5-item
        // list; a negative position still throws from ArrayList.get.
        return (galleryItems.size() <= position) ? null : galleryItems.get(position);
    }

    @Override
    public void update(final GalleryItem item, final int position) {
        // Replaces in place; position must be within 0..size-1, or ArrayList.set throws.
        galleryItems.set(position, item);
    }

    @Override
    public void setRefreshListener(final GalleryRefreshListener listener) {
    }

    @Override
    public void refresh(final GalleryRefreshListener listener) {
        Bundle data = new Bundle();

        // Filters are copied first, so search, lang, id_user and hash put afterwards override any
        // same-named keys in them.
        data.putAll(this.filters);
        data.putInt("search", 1);
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());

        // No offset is passed here, unlike in loadNext, so this request fetches from the start of
        // the list.
        final GalleryListEndpoint endpoint = new GalleryListEndpoint(getCallback().getCountries(), getCallback().getFishes(),
                getCallback().getFishings(), getCallback().getLanguages(), false, false);

        new DownloadTask(getContext())
                .setParameters(data)
                .setCallback(new RestCallback<List<GalleryItem>>() {
                    @Override
                    public void onSuccess(List<GalleryItem> uploadGalleryItems) {
                        galleryLoading = false;
                        // A successful refresh discards everything loaded so far and keeps only
                        // the new result.
                        galleryItems.clear();
                        galleryItems.addAll(uploadGalleryItems);

                        if (listener != null)
                            listener.onRefresh(uploadGalleryItems);
                    }

                    @Override
                    public void onError(String message) {
                        galleryLoading = false;

                        // Listeners receive null to signal failure, as distinct from an empty
                        // list.
                        if (listener != null)
                            listener.onRefresh(null);
                    }
                })
                .execute(new BaseEndpoint[]{endpoint});

        // Marks the request as outstanding; both callbacks clear the flag again.
        galleryLoading = true;
    }

    @Override
    public boolean loadNext(final GalleryRefreshListener listener) {
        // Returns false without requesting when a page is already loading or the fragment is
        // detached (no callback or context); otherwise it starts a request and returns true.
        if (!galleryLoading && getCallback() != null && getContext() != null) {
            // Offset equals the number of items already held, e.g. 20 loaded items request the
            // page starting at 20; it is sent both as a parameter and to the endpoint.
            final int offset = galleryItems.size();

            Bundle data = new Bundle();

            data.putAll(this.filters);
            data.putInt("search", 1);
            data.putString("lang", getCallback().getLanguage());
            data.putLong("id_user", getCallback().getLoggedUser().getId());
            data.putString("hash", getCallback().getLoggedUser().getHash());
            data.putInt("offset", offset);

            new DownloadTask(getContext())
                    .setParameters(data)
                    .setCallback(new RestCallback<List<GalleryItem>>() {
                        @Override
                        public void onSuccess(final List<GalleryItem> items) {
                            galleryLoading = false;
                            // Appends the new page; the listener gets only these new items, not
                            // the whole list.
                            galleryItems.addAll(items);

                            if (listener != null)
                                listener.onRefresh(items);

                            // Pages are stored in the database only when the callback is not in
                            // single-page mode, and the writes run on a new background thread.
                            if (getCallback() != null && !getCallback().isSinglePage()) {
                                //update db
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final GalleryItemDao dao = getCallback().getDaoSession().getGalleryItemDao();
                                        final UserInfoDao daoUI = getCallback().getDaoSession().getUserInfoDao();
                                        for (GalleryItem uu : items) {
                                            Log.d("Save(2)", "order= " + uu.getOrder());
                                            // Each item's user is saved first, then all items in
                                            // one transaction.
                                            daoUI.insertOrReplace(uu.getUser());
                                        }

                                        dao.insertOrReplaceInTx(items);
                                    }
                                }).start();
                            }
                        }

                        @Override
                        public void onError(String message) {
                            galleryLoading = false;

                            if (listener != null)
                                listener.onRefresh(null);
                        }
                    })
                    .execute(new BaseEndpoint[]{new GalleryListEndpoint(getCallback().getCountries(), getCallback().getFishes(),
                            getCallback().getFishings(), getCallback().getLanguages(), false, false, offset)});

            galleryLoading = true;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setCurrentPosition(int position) {
        this.galleryPosition = position;
    }

    @Override
    public void setCurrentPosition(int position, boolean setStaticNavBar) {
        this.galleryPosition = position;
    }

    @Override
    public void setCurrentPosition(int position, boolean setStaticNavBar, GalleryRefreshListener listener) {
        this.galleryPosition = position;
    }

    @Override
    public int getCurrentPosition() {
        return galleryPosition;
    }

    @Override
    public Bundle getFilters() {
        // Returns a new Bundle rather than the stored filters: two true flags plus
        // tag_item_category when present, with every other filter key left out.
        final Bundle newBundle = new Bundle();
        newBundle.putBoolean("filter_filtered", true);
        newBundle.putBoolean("savedPostsFragment", true);
        if (filters != null && filters.containsKey("tag_item_category")) {
            newBundle.putString("tag_item_category", this.filters.getString("tag_item_category"));
        }

        return newBundle;
    }

    @Override
    public void setFilters(Bundle filters) {
        // Replaces the filters that later refresh and loadNext calls send.
        this.filters = filters;
    }

    @Override
    public void sendReaction(int type, Long id) {
        // The reaction is posted with no callback, so its result is ignored; the analytics event
        // logged afterwards is the same user_like event that sendLike and sendDislike log.
        Bundle bundle = new Bundle();
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putLong("id", id);
        bundle.putLong("id_user", getCallback().getLoggedUser().getId());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());
        bundle.putString("section", Section.GALLERY.getName());
        bundle.putInt("type", type);

        new DownloadTask(getContext())
                .setData(bundle)
                .execute(new BaseEndpoint[]{new ReactionsEndpoint()});

        //analytics
        final Bundle b = new Bundle();
        b.putString("place", "gallery_detail");
        b.putLong("user_id", getCallback().getLoggedUser().getId());
        b.putLong("visited_user_id", id);
        AnalyticsUtils.logEvent(getContext(), "user_like", b);
    }

    @Override
    public void sendLike(Long id) {
        // Same request as sendDislike except the endpoint argument: sendLike passes 1, sendDislike
        // passes 2.
        Bundle bundle = new Bundle();
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putLong("id", id);
        bundle.putLong("id_user", getCallback().getLoggedUser().getId());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());
        bundle.putString("section", Section.GALLERY.getName());

        new DownloadTask(getContext())
                .setData(bundle)
                .execute(new BaseEndpoint[]{new LikeDislikeEndpoint(1)});

        //analytics
        final Bundle b = new Bundle();
        b.putString("place", "gallery_detail");
        b.putLong("user_id", getCallback().getLoggedUser().getId());
        b.putLong("visited_user_id", id);
        AnalyticsUtils.logEvent(getContext(), "user_like", b);
    }

    @Override
    public void sendDislike(Long id) {
        Bundle bundle = new Bundle();
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putLong("id", id);
        bundle.putLong("id_user", getCallback().getLoggedUser().getId());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());
        bundle.putString("section", Section.GALLERY.getName());

        new DownloadTask(getContext())
                .setData(bundle)
                .execute(new BaseEndpoint[]{new LikeDislikeEndpoint(2)});

        //analytics
        final Bundle b = new Bundle();
        b.putString("place", "gallery_detail");
        b.putLong("user_id", getCallback().getLoggedUser().getId());
        b.putLong("visited_user_id", id);
        AnalyticsUtils.logEvent(getContext(), "user_like", b);
    }

    @Override
    public void sendFav(Long id) {
        // Unlike the like calls, the post id goes under id_post and no section is sent; the
        // analytics event is user_save.
        Bundle bundle = new Bundle();
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putLong("id_post", id);
        bundle.putLong("id_user", getCallback().getLoggedUser().getId());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());

        new DownloadTask(getContext())
                .setData(bundle)
                .execute(new BaseEndpoint[]{new DoFavouriteGalleryEndpoint()});
        //analytics
        final Bundle b = new Bundle();
        b.putString("section", "gallery");
        b.putLong("user_id", getCallback().getLoggedUser().getId());
        b.putLong("gallery_id", id);
        AnalyticsUtils.logEvent(getContext(), "user_save", b);
    }

    @Override
    public void onShareInApp() {
        // Shares the item stored by the last share() call; the boolean picks in-app (true) or
        // outside-app (false) sharing.
        ShareHelper.INSTANCE.shareGallery(shareItem, requireContext(), true);
    }

    @Override
    public void onShareOutApp() {
        ShareHelper.INSTANCE.shareGallery(shareItem, requireContext(), false);
    }

    @Override
    public void share(GalleryItem item) {
        // The item is stored before the menu opens because the menu reports its choice through
        // onShareInApp or onShareOutApp, which take no item; the event is logged only when
        // analytics are available.
        shareItem = item;
        ShareMenuDialogFragment dialog = ShareMenuDialogFragment.newInstance();
        dialog.show(getChildFragmentManager(), ShareMenuDialogFragment.class.getSimpleName());
        if (getCallback() != null && getCallback().getFirebaseAnalytics() != null) {
            getCallback().getFirebaseAnalytics().logEvent("share_gallery", null);
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        // Order matters: a city starting with "#" is checked before any other city, so "#carp"
        // gives the hashtag screen and "Prague" the place screen; after that city beats country,
        // then fish, then fishing type, and null or unmatched filters give gallery_world.
        if (filters == null) {
            return "gallery_world";
        } else if (filters.containsKey("city")
                && filters.getString("city").startsWith("#")) {
            return "gallery_information_hashtag";
        } else if (filters.containsKey("city")) {
            return "gallery_information_place";
        } else if (filters.containsKey("ids_country")) {
            return "gallery_information_country";
        } else if (filters.containsKey("ids_fish_type")) {
            return "gallery_information_fish";
        } else if (filters.containsKey("ids_fishing_type")) {
            return "gallery_information_fishingtype";
        } else {
            return "gallery_world";
        }
    }
}
