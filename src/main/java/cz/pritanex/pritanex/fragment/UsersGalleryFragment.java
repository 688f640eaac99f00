/*
 * Shows one user's gallery as a three-column grid that loads in pages. The first page is requested
 * at offset 0 when the view is created with no items. Later pages are requested as the user
 * scrolls near the end, with the offset set to the number of items already held. The `loading`
 * flag stops a second request from starting while one is running, and `end` stops paging after an
 * empty page or an error. The fragment also handles taps from the recommended-users adapter by
 * opening a story, a profile, a gallery or a blog.
 */
package cz.pritanex.pritanex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.GalleryAdapter;
import cz.pritanex.pritanex.adapter.RecommendedUsersAdapter;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.Stats;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.BaseEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.GalleryListEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.NpaGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class UsersGalleryFragment extends BaseFragment implements RecommendedUsersAdapter.RecommendedCallback {

    private GalleryAdapter adapter;
    private Long id;
    private int likes;
    private TextView likesView;
    protected RecyclerView recycler;
    private int total;
    private TextView totalView;
    private int views;
    private TextView viewsView;
    /**
     * Kept by the fragment across view rebuilds; each new adapter gets this same list.
     */
    private final List<GalleryItem> items = new ArrayList<>();
    private boolean loading = false;
    private boolean end = false;
    /**
     * True while item 0 is completely visible; updated on every scroll.
     */
    private boolean top = true;

    /**
     * `stats` must have at least one element, since only element 0 is read. `id` is unboxed into
     * the bundle, so it must not be null.
     */
    public static UsersGalleryFragment newInstance(List<Stats> stats, Long id) {
        UsersGalleryFragment fragment = new UsersGalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        bundle.putInt("total", stats.get(0).getTotal());
        bundle.putInt("likes", stats.get(0).getLikes());
        bundle.putInt("views", stats.get(0).getViews());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // `getLong` and `getInt` return 0 for a missing key.
            id = getArguments().getLong("id");
            total = getArguments().getInt("total");
            likes = getArguments().getInt("likes");
            views = getArguments().getInt("views");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_users_gallery, container, false);
        recycler = view.findViewById(R.id.gallery_recycler);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new GalleryAdapter(items, requireContext());
        NpaGridLayoutManager layoutManager = new NpaGridLayoutManager(getContext(), 3);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        recycler.setNestedScrollingEnabled(true);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItemPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                int firstCompletelyVisibleItemPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                // When the first visible cell is also fully visible, the grid is scrolled to that
                // cell with an offset of -1, which moves it up by one pixel.
                if (firstVisibleItemPosition == firstCompletelyVisibleItemPosition) {
                    ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(firstVisibleItemPosition, -1);
                }
                top = firstCompletelyVisibleItemPosition == 0;
                // Load the next page once the last six items come into view
                if (!loading && !end && ((GridLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() >= recyclerView.getLayoutManager().getItemCount() - 6) {
                    // `loading` is set before the request starts so later scroll events don't
                    // start a duplicate one. For example, with 30 items held, a request fires once
                    // the last fully visible position reaches 24.
                    loading = true;
                    loadNext();
                }
            }
        });
        // When the view is rebuilt with items already held, no request is made and the new adapter
        // shows the kept list.
        if (items.isEmpty()) {
            loading = true;
            downloadUsers();
        }
    }

    @Override
    public void onUserClick(final UserInfo record, boolean story) {
        // A story tap on a user who has a story replaces the current fragment with that user's
        // stories. Any other tap opens the profile in a new `MainActivity`.
        if (story && record != null && record.isHasStory()) {
            getCallback().replaceFragment(StoryDetailFragment.newInstanceUser(record.getId()), true);
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("id", record.getId());
            Intent intent = MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, bundle, true);
            // MAIN_REQUEST_CODE is shared with onGoToGallery and onGoToBlog.
            getActivity().startActivityForResult(intent, MainActivity.MAIN_REQUEST_CODE);
        }
    }

    @Override
    public void onGoToGallery(UserInfo record) {
        // Opens a gallery in a new `MainActivity`, filtered to this user and ordered by date and
        // time; `bind_type` tells the gallery fragment to use the filters bundle.
        Bundle bundle = new Bundle();
        Bundle filters = new Bundle();
        filters.putLong("id_user_show", record.getId());
        filters.putString("order_by", "date_time");
        bundle.putBundle("filters", filters);
        bundle.putInt("bind_type", GalleryFragment.BIND_TYPE_FILTER);
        Intent intent = MainActivity.createIntent(getContext(), MainActivity.START_POINT_GALLERY, bundle, true);
        getActivity().startActivityForResult(intent, MainActivity.MAIN_REQUEST_CODE);
    }

    @Override
    public void onGoToBlog(UserInfo record) {
        // Does the same as `onGoToGallery`, but starts the blog screen with the blog fragment's
        // filter bind type.
        Bundle bundle = new Bundle();
        Bundle filters = new Bundle();
        filters.putLong("id_user_show", record.getId());
        filters.putString("order_by", "date_time");
        bundle.putBundle("filters", filters);
        bundle.putInt("bind_type", BlogFragment.BIND_TYPE_FILTER);
        Intent intent = MainActivity.createIntent(getContext(), MainActivity.START_POINT_BLOG, bundle, true);
        getActivity().startActivityForResult(intent, MainActivity.MAIN_REQUEST_CODE);
    }

    /**
     * Uses the same parameters as `downloadUsers` except the offset, which is the current item
     * count. With 30 items held, it asks for items starting at offset 30.
     */
    private void loadNext() {
        if (getCallback() == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putLong("id_user", getCallback().getLoggedUser().getId());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());
        bundle.putLong("id_user_show", id);
        bundle.putInt("search", 1);
        bundle.putString("order_by", "date_time");
        bundle.putLong("offset", items.size());
        new DownloadTask(getContext())
                .setParameters(bundle)
                .setCallback(new RestCallback<List<GalleryItem>>() {
                    @Override
                    public void onSuccess(List<GalleryItem> records) {
                        // An empty page marks the end, so scrolling no longer triggers requests.
                        if (records.isEmpty()) {
                            end = true;
                        }
                        // If no adapter exists yet, the page is dropped instead of being added to
                        // `items`.
                        if (adapter != null) {
                            items.addAll(records);
                            adapter.notifyDataSetChanged();
                        }
                        loading = false;
                    }

                    @Override
                    public void onError(String error) {
                        loading = false;
                        // After an error, paging stops for good unless `downloadUsers` succeeds
                        // later and clears `end`.
                        end = true;
                    }
                }).execute(new BaseEndpoint[]{
                new GalleryListEndpoint(callback.getCountries(), callback.getFishes(), callback.getFishings(), callback.getLanguages())
        });
    }

    /**
     * Loads the first page at offset 0 and replaces the whole list with it.
     */
    private void downloadUsers() {
        if (getCallback() == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putLong("id_user", getCallback().getLoggedUser().getId());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());
        bundle.putLong("id_user_show", id);
        bundle.putInt("search", 1);
        bundle.putString("order_by", "date_time");
        bundle.putLong("offset", 0);
        new DownloadTask(getContext())
                .setParameters(bundle)
                .setCallback(new RestCallback<List<GalleryItem>>() {
                    @Override
                    public void onSuccess(List<GalleryItem> records) {
                        if (adapter != null) {
                            // Clearing first means the list holds exactly this page, even if items
                            // were added earlier.
                            items.clear();
                            items.addAll(records);
                            adapter.notifyDataSetChanged();
                        }
                        loading = false;
                        // Resets `end` so scrolling can request further pages after a successful
                        // first load.
                        end = false;
                    }

                    @Override
                    public void onError(String error) {
                        loading = false;
                        // On failure `end` is set, so no further pages are requested.
                        end = true;
                    }
                }).execute(new BaseEndpoint[]{
                new GalleryListEndpoint(callback.getCountries(), callback.getFishes(), callback.getFishings(), callback.getLanguages())
        });
    }
}
