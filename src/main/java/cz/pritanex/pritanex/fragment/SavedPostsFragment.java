/*
 * Shows the user's saved posts in a tabbed pager and also supplies the gallery and blog lists that
 * the pages display. Gallery and blog items sit in two in-memory lists. refresh replaces a list
 * and loadNext appends to it, using the list's size as the next page offset. Each request goes
 * through DownloadTask with the logged-in user's id and hash; its callbacks update the list first
 * and then notify listeners, with null meaning failure. A back press first closes an open gallery
 * or blog detail from the child back stack.
 */
package cz.pritanex.pritanex.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.adapter.SavedPostsAdapter;
import cz.pritanex.pritanex.listener.BlogManager;
import cz.pritanex.pritanex.listener.BlogRefreshListener;
import cz.pritanex.pritanex.listener.GalleryManager;
import cz.pritanex.pritanex.listener.GalleryRefreshListener;
import cz.pritanex.pritanex.model.BlogItem;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.GalleryItemDao;
import cz.pritanex.pritanex.model.UserInfoDao;
import cz.pritanex.pritanex.rest.BlogListEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.GalleryListEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery and blog state are kept apart, each with its own list, position and loading flag.
 */
public class SavedPostsFragment extends BaseFragment implements GalleryManager, BlogManager {

    /**
     * Both views are assigned by the generated binding class and set to null again on unbind.
     */
    @BindView(R.id.posts_pager) protected ViewPager pager;
    @BindView(R.id.communityTabs) protected TabLayout communityTabs;

    private List<GalleryItem> galleryItems = new ArrayList<>();
    private List<BlogItem> blogItems = new ArrayList<>();
    /**
     * Index into galleryItems; setCurrentPosition records it and uses it to decide when to
     * prefetch.
     */
    private int galleryPosition = 0;
    private int blogPosition = 0;
    /**
     * Set once a gallery request has been handed to execute, and cleared in either callback;
     * loadNext refuses to start another request while it is true.
     */
    private boolean galleryLoading = false;
    private boolean blogLoading = false;
    /**
     * Supplied through setRefreshListener; only successful gallery loadNext results are passed to
     * it.
     */
    private GalleryRefreshListener refreshListener; //rucne nastavene
    /**
     * Notified in every gallery callback alongside the listener passed to that call, when it is
     * not null.
     */
    private GalleryRefreshListener listener;
    private boolean loading = false;

    public static SavedPostsFragment newInstance() {
        SavedPostsFragment fragment = new SavedPostsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_saved_posts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //padding . vyska status bary
        ViewGroup container = view.findViewById(R.id.saved_posts_container);
        // The platform's own status_bar_height dimen gives the top padding, which keeps the
        // content below the status bar.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        container.setPadding(0, statusBarHeight, 0, 0);

        Log.d("statusheight", String.valueOf(statusBarHeight));

        SavedPostsAdapter adapter = new SavedPostsAdapter(requireContext(), getChildFragmentManager());

        // The tabs are linked before the adapter is set; TabLayout follows adapter changes on the
        // pager, so the tabs are built from the adapter once it arrives.
        communityTabs.setupWithViewPager(pager);
        pager.setAdapter(adapter);




        pager.setCurrentItem(0);
    }


    @Override
    public boolean onBackPressed() {

        // An open detail page is popped from the child back stack and false is returned, instead
        // of delegating to BaseFragment.
        if (getChildFragmentManager().findFragmentByTag(GalleryDetailFragment.class.getSimpleName()) != null) {
            getChildFragmentManager().popBackStack();
            return false;
        }
        if (getChildFragmentManager().findFragmentByTag(BlogDetailFragment.class.getSimpleName()) != null) {
            getChildFragmentManager().popBackStack();
            return false;

        }

        return super.onBackPressed();

    }



    @Override
    public List<GalleryItem> getItems() {
        return galleryItems;
    }

    @Override
    public GalleryItem getItem(int position) {
        // Positions outside the current list size throw IndexOutOfBoundsException.
        return galleryItems.get(position);
    }

    @Override
    public void update(GalleryItem item, int position) {
        // Replaces an item in place, so position must be below the current list size.
        galleryItems.set(position, item);
    }

    @Override
    public void refresh(final GalleryRefreshListener listener) {
        // The first page is requested without an offset parameter, unlike loadNext.
        Bundle parameters = new Bundle();
        parameters.putInt("search", 1);
        parameters.putString("lang", getCallback().getLanguage());
        parameters.putLong("id_user", getCallback().getLoggedUser().getId());
        parameters.putString("hash", getCallback().getLoggedUser().getHash());

        GalleryListEndpoint endpoint = new GalleryListEndpoint(getCallback().getCountries(), getCallback().getFishes(), getCallback().getFishings(), getCallback().getLanguages(), true, false);
        new DownloadTask(getContext()).setParameters(parameters).setCallback(new RestCallback<List<GalleryItem>>() {
            @Override
            public void onSuccess(List<GalleryItem> items) {
                galleryLoading = false;
                // Clearing and refilling the same list object drops earlier pages, while callers
                // that hold the list from getItems see the new contents.
                galleryItems.clear();
                galleryItems.addAll(items);
                if (listener != null) {
                    listener.onRefresh(items);
                }
                if (SavedPostsFragment.this.listener!=null){
                    SavedPostsFragment.this.listener.onRefresh(items);
                }
            }

            @Override
            public void onError(String message) {
                galleryLoading = false;

                if (listener != null) {
                    // Passing null tells listeners that the load failed, as opposed to an empty
                    // result.
                    listener.onRefresh(null);
                }
                if (SavedPostsFragment.this.listener!=null){
                    SavedPostsFragment.this.listener.onRefresh(null);
                }
            }
        }).execute(endpoint);

        // Blocks loadNext while this refresh is in flight.
        galleryLoading = true;
    }

    @Override
    public boolean loadNext(final GalleryRefreshListener listener) {
        // Nothing starts while a gallery request is running, or once the fragment has no callback
        // or context; false tells the caller that no request was made.
        if (!galleryLoading && getCallback() != null && getContext() != null) {
            // The next page starts after the items already held; for example, with 20 items loaded
            // the request asks for offset 20.
            final int offset = galleryItems.size();
            final Bundle parameters = new Bundle();
            parameters.putInt("search", 1);
            parameters.putString("lang", getCallback().getLanguage());
            parameters.putLong("id_user", getCallback().getLoggedUser().getId());
            parameters.putString("hash", getCallback().getLoggedUser().getHash());
            parameters.putInt("offset", offset);

            new DownloadTask(getContext()).setParameters(parameters).setCallback(new RestCallback<List<GalleryItem>>() {
                @Override
                public void onSuccess(final List<GalleryItem> items) {
                    galleryLoading = false;

                    // Appends the page, so positions of already loaded items stay valid.
                    galleryItems.addAll(items);
                    if (listener != null) {
                        listener.onRefresh(items);
                    }
                    if (refreshListener != null) {
                        refreshListener.onRefresh(items);
                    }
                    if (SavedPostsFragment.this.listener != null) {
                        SavedPostsFragment.this.listener.onRefresh(items);
                    }

                    // Unless the callback reports single-page mode, the page is stored through the
                    // DAO session on a new thread, off the thread that runs this callback.
                    if(getCallback() != null && !getCallback().isSinglePage()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                GalleryItemDao galleryItemDao = getCallback().getDaoSession().getGalleryItemDao();
                                UserInfoDao userInfoDao = getCallback().getDaoSession().getUserInfoDao();

                                for (GalleryItem item : items) {
                                    Log.d("Save(2)", "order= " + item.getOrder());
                                    // Each item's user row is written first, so the gallery rows
                                    // saved next have their user present.
                                    userInfoDao.insertOrReplace(item.getUser());
                                }

                                // All items of the page are inserted or replaced in one
                                // transaction.
                                galleryItemDao.insertOrReplaceInTx(items);

                            }
                        }).start();
                    }
                }

                @Override
                public void onError(String message) {
                    galleryLoading = false;

                    if (listener != null) {
                        listener.onRefresh(null);
                    }
                    if (SavedPostsFragment.this.listener != null) {
                        SavedPostsFragment.this.listener.onRefresh(null);
                    }
                }
            }).execute(new GalleryListEndpoint(getCallback().getCountries(), getCallback().getFishes(), getCallback().getFishings(), getCallback().getLanguages(), true, false, offset));

            galleryLoading = true;
            // True means a page request was actually started.
            return true;
        }
        return false;
    }

    @Override
    public void changeDetail(int position) {
    }

    @Override
    public void setCurrentPosition(int position) {
        // This overload and the next only record the position; neither one prefetches.
        galleryPosition = position;
    }

    @Override
    public void setCurrentPosition(int position, boolean loadMore) {
        galleryPosition = position;
    }

    @Override
    public void setCurrentPosition(int position, boolean loadMore, GalleryRefreshListener listener) {
        galleryPosition = position;
        // Prefetch starts when the position reaches the last five items; for example, with 30
        // items, position 25 triggers it (25 >= 25) and position 24 does not. loadNext itself
        // ignores the call while a request is running.
        if (loadMore && galleryPosition >= galleryItems.size() - 5) {
            loadNext(listener);
        }
    }

    @Override
    public int getCurrentPosition() {
        return this.galleryPosition;
    }

    @Override
    public boolean hasNext() {
        // Stepping to a neighbouring item is reported as unavailable in both directions.
        return false;
    }

    @Override
    public boolean hasPrevious() {
        return false;
    }

    @Override
    public boolean mayRefresh() {
        // Reports that refreshing is not offered.
        return false;
    }

    @Override
    public Bundle getFilters() {
        // The filters are fixed: favourites only, and a flag that identifies this fragment.
        // setFilters ignores what it is given.
        Bundle bundle = new Bundle();
        bundle.putBoolean("filter_fav", true);
        bundle.putBoolean("savedPostsFragment", true);
        return bundle;
    }

    @Override
    public void setFilters(Bundle filters) {

    }

    // blog items
    @Override
    public List<BlogItem> getBlogItems() {
        return  blogItems;
    }

    @Override
    public BlogItem getBlogItem(int position) {
        return blogItems.get(position);
    }

    @Override
    public void update(BlogItem item, int position) {
        blogItems.set(position, item);
    }

    @Override
    public void refresh(final BlogRefreshListener listener) {
        Bundle parameters = new Bundle();
        parameters.putInt("search", 1);
        parameters.putString("lang", getCallback().getLanguage());
        parameters.putLong("id_user", getCallback().getLoggedUser().getId());
        parameters.putString("hash", getCallback().getLoggedUser().getHash());



        // BlogListEndpoint takes languages before fishes, unlike the argument order of
        // GalleryListEndpoint.
        BlogListEndpoint endpoint = new BlogListEndpoint(getCallback().getCountries(), getCallback().getLanguages(), getCallback().getFishes(), getCallback().getFishings(), true);
        new DownloadTask(getContext()).setParameters(parameters).setCallback(new RestCallback<List<BlogItem>>() {
            @Override
            public void onSuccess(List<BlogItem> items) {

                // Same replace-in-place as the gallery refresh, so holders of getBlogItems see the
                // new page.
                blogItems.clear();
                blogItems.addAll(items);

                listener.onRefresh(items);
            }

            @Override
            public void onError(String message) {
                listener.onRefresh(null);
            }
        }).execute(endpoint);
    }

    @Override
    public void loadNext(final BlogRefreshListener listener) {
        // Only one blog page request runs at a time, so two quick calls cannot send the same offset.
        if (blogLoading) {
            return;
        }
        // The flag is set before the request is built, so a reentrant call during setup already
        // sees it.
        blogLoading = true;
        // Offset equals the number of blog items held; for example, 10 items give offset 10.
        final int offset = blogItems.size();
        final Bundle parameters = new Bundle();
        parameters.putInt("search", 1);
        parameters.putString("lang", getCallback().getLanguage());
        parameters.putLong("id_user", getCallback().getLoggedUser().getId());
        parameters.putString("hash", getCallback().getLoggedUser().getHash());
        parameters.putInt("offset", offset);

        new DownloadTask(getContext()).setParameters(parameters).setCallback(new RestCallback<List<BlogItem>>() {
            @Override
            public void onSuccess(List<BlogItem> items) {
                // Cleared before appending, so a listener may start the next page from inside
                // onRefresh.
                blogLoading = false;
                blogItems.addAll(items);
                if (listener != null) {
                    listener.onRefresh(items);
                }
            }

            @Override
            public void onError(String message) {
                // Cleared on failure as well, so a later loadNext can retry the same offset.
                blogLoading = false;
                listener.onRefresh(null);
            }
        }).execute(new BlogListEndpoint(getCallback().getCountries(), getCallback().getLanguages(), getCallback().getFishes(), getCallback().getFishings(), offset, true));
    }

    @Override
    public void changePosition(int position) {
        // Only stored; changing the blog position never triggers loading.
        blogPosition = position;
    }

    @Override
    public int getPosition() {
        return blogPosition;
    }

    /**
     * Reports only the gallery loading state. Blog loads are not reported.
     */
    @Override
    public boolean isLoading() {
        return galleryLoading;
    }

    @Override
    public void setRefreshListener(GalleryRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    protected String getAnalyticsScreenName() {

        String screen = "saved_gallery";
        // Before binding, or after unbind, the pager is null and the screen name stays
        // saved_gallery.
        if (pager != null) {
            // Tab 0 maps to the gallery and tab 2 to the blog; any other index, such as 1, is
            // reported as GPS.
            switch (pager.getCurrentItem()) {
                case 0:
                    screen = "saved_gallery";
                    break;
                case 2:
                    screen = "saved_blog";
                    break;
                default:
                    screen = "saved_gps";
                    break;
            }
        }
        return screen;
    }
}
