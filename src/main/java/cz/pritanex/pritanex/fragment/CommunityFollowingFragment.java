/*
 * Shows a searchable, paged list of the profiles the logged-in user follows, fetched from
 * TopFollowingEndpoint, with links to each user's story, profile, gallery and blog and an option
 * to unfollow. The count label comes from getFav in the main-menu stats and drops by one on each
 * unfollow. The first view creation, search typing and pull-to-refresh go through downloadUsers,
 * which replaces the list; scrolling near the bottom calls downloadNext, which appends a page. The
 * loading, end and generation fields coordinate the two downloads. Unfollowing goes through a
 * confirmation bottom sheet and removes the row before the server answers.
 */
package cz.pritanex.pritanex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.RecommendedFollowingAdapter;
import cz.pritanex.pritanex.model.MainMenuStats;
import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.rest.StatsMainMenuEndpoint;
import cz.pritanex.pritanex.rest.TopFollowingEndpoint;
import cz.pritanex.pritanex.util.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityFollowingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecommendedFollowingAdapter.RecommendedCallback {

    /**
     * Handed to the adapter by reference in onViewCreated, so every download and removal edits
     * this list and then notifies the adapter. It survives view rebuilds because it belongs to the
     * fragment, not the view.
     */
    private final List<TopProfile> users = new ArrayList<>();

    /**
     * Number of followed users shown in the label; loadStats sets it from the server and doDelete
     * lowers it by one per unfollow.
     */
    private int total = 0;
    /**
     * Set while a download is outstanding; the scroll listener will not start another page while
     * it is true.
     */
    private boolean loading = false;
    /**
     * Becomes true after an empty page or a failed download and stops paging; only downloadUsers
     * resets it.
     */
    private boolean end = false;
    /**
     * Raised by each downloadUsers call. Responses from an older list are not applied.
     */
    private int generation = 0;

    protected RecyclerView recycler;
    protected SwipeRefreshLayout refreshLayout;
    protected EditText input;
    protected TextView following;
    protected ImageButton clearSearch;

    private RecommendedFollowingAdapter adapter;

    public static CommunityFollowingFragment newInstance() {
        return new CommunityFollowingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_following, container, false);
        recycler = view.findViewById(R.id.news_recycler_view);
        refreshLayout = view.findViewById(R.id.refresh);
        input = view.findViewById(R.id.search_users_box);
        following = view.findViewById(R.id.following);
        following.setText(String.valueOf(total));
        refreshLayout.setOnRefreshListener(this);
        clearSearch = view.findViewById(R.id.clear_search);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Every text change restarts the list with the new text; the generation check then
            // discards answers for older text, so typing quickly shows only the last query's
            // results.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().isEmpty()) {
                    clearSearch.setVisibility(View.GONE);
                } else {
                    clearSearch.setVisibility(View.VISIBLE);
                }
                downloadUsers(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (loading || end) return;
                LinearLayoutManager mLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                int lastPos = mLayoutManager.findLastVisibleItemPosition();
                int itemCount = recyclerView.getLayoutManager().getItemCount();
                // Triggers when the last visible row is within five of the end: with 30 rows
                // loaded, a last visible index of 25 meets 25 >= 30 - 5.
                if (lastPos >= itemCount - 5) {
                    // Set before downloadNext so repeated scroll events in the same gesture do not
                    // start a second page request.
                    loading = true;
                    downloadNext();
                    // Posted to the main thread so the adapter's loading state changes after this
                    // scroll callback finishes.
                    new Handler().post(() -> adapter.loading(true));
                }
            }
        });

        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text goes through onTextChanged, which hides this button and loads
                // the unfiltered list.
                input.setText("");
            }
        });
        return view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new RecommendedFollowingAdapter(users, this);
        recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        recycler.setAdapter(adapter);
        recycler.setNestedScrollingEnabled(true);
        // Stats load each time the view is created; the list loads only when empty, so returning
        // to a rebuilt view keeps existing rows.
        loadStats();
        if (users.isEmpty()) {
            refreshLayout.setRefreshing(true);
            downloadUsers("");
        }
    }

    @Override
    public void onUserClick(UserInfo user, boolean allowStory) {
        // With a story allowed and present, replaces the current fragment with the user's story
        // and logs stories_play; otherwise opens the profile in MainActivity for a result, keyed
        // by "id".
        if (allowStory && user != null && user.isHasStory()) {
            getCallback().replaceFragment(StoryDetailFragment.newInstanceUser(user.getId()), true);
            Bundle bundle = new Bundle();
            bundle.putString("place", "community_following");
            AnalyticsUtils.logEvent(getContext(), "stories_play", bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("id", user.getId());
            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, bundle, true), MainActivity.MAIN_REQUEST_CODE);
        }
    }

    /**
     * Filters to this user's entries ordered by date_time. onGoToBlog builds the same bundle and
     * differs only in the page: START_POINT_GALLERY and GalleryFragment's BIND_TYPE_FILTER here,
     * START_POINT_BLOG and BlogFragment's there.
     */
    @Override
    public void onGoToGallery(UserInfo user) {
        Bundle bundle = new Bundle();
        Bundle filters = new Bundle();
        filters.putLong("id_user_show", user.getId());
        filters.putString("order_by", "date_time");
        bundle.putBundle("filters", filters);
        bundle.putInt("bind_type", GalleryFragment.BIND_TYPE_FILTER);
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_GALLERY, bundle, true), MainActivity.MAIN_REQUEST_CODE);

    }

    @Override
    public void onGoToBlog(UserInfo user) {
        Bundle bundle = new Bundle();
        Bundle filters = new Bundle();
        filters.putLong("id_user_show", user.getId());
        filters.putString("order_by", "date_time");
        bundle.putBundle("filters", filters);
        bundle.putInt("bind_type", BlogFragment.BIND_TYPE_FILTER);
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_BLOG, bundle, true), MainActivity.MAIN_REQUEST_CODE);
    }

    /**
     * Asks for confirmation in a bottom sheet before unfollowing. The dismiss listener calls
     * adapter.dismissDelete on any dismissal, including a back press or an outside tap, so the row
     * leaves its delete state however the sheet closes; after cancel dismissDelete therefore runs
     * twice.
     */
    @Override
    public void onDelete(UserInfo user, int position) {
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        View view = getLayoutInflater().inflate(R.layout.edit_about_delete_dialog, null);
        ImageButton delete = view.findViewById(R.id.delete_about_d_delete);
        ImageButton cancel = view.findViewById(R.id.delete_about_d_cancel);

        dialog.setContentView(view);
        dialog.show();

        cancel.setOnClickListener(view1 -> {
            adapter.dismissDelete();
            dialog.dismiss();
        });

        // doDelete runs before dismiss, so the row is already gone when the dismiss listener
        // resets the adapter's delete state.
        delete.setOnClickListener(view1 -> {
            doDelete(user, position);
            dialog.dismiss();
        });

        dialog.setOnDismissListener(view1 -> {
            adapter.dismissDelete();
        });
    }

    /**
     * Sends DoFavouriteUserEndpoint with no callback, then removes the row and lowers the count at
     * once, whatever the server answers. Example: with total 12 and the row at position 3, users
     * loses index 3, the adapter is told of that single removal, and the label reads 11. position
     * must still match users, since the adapter shows this same list.
     */
    private void doDelete(UserInfo user, int position) {
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putLong("id_user_other", user.getId());
        new DownloadTask(getContext()).setData(data).execute(new DoFavouriteUserEndpoint());
        users.remove(position);
        adapter.notifyItemRemoved(position);
        total--;
        // The label may not be inflated yet; total is still lowered so onCreateView shows the
        // updated value.
        if (following != null) {
            following.setText(String.valueOf(total));
        }

        // Logged as user_follow even though this path unfollows, matching the event name used for
        // follow changes on the followers screen.
        Bundle bundle = new Bundle();
        bundle.putString("place", "community_following");
        bundle.putLong("user_id", getCallback().getLoggedUser().getId());
        bundle.putLong("visited_user_id", user.getId());
        AnalyticsUtils.logEvent(getContext(), "user_follow", bundle);
    }

    /**
     * Begins a new list: raises generation, clears end, sends the search text as name without an
     * offset, and on success swaps the whole contents of users. Example: generation 7 becomes 8,
     * so a page request that captured 7 is ignored when it answers.
     */
    private void downloadUsers(String name) {
        // Leaves all state untouched when no callback is attached, since the request is built from
        // its language, user and countries.
        if (getCallback() == null) return;
        loading = true;
        end = false;
        final int request = ++generation;
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putString("name", name);
        new DownloadTask(getContext())
                .setParameters(data)
                .setCallback(new RestCallback<List<TopProfile>>() {
                    @Override
                    public void onSuccess(List<TopProfile> result) {
                        if (request != generation) return;
                        users.clear();
                        users.addAll(result);
                        // The list and flags change even when the view is gone, so a later view
                        // shows the newest data.
                        if (adapter != null && refreshLayout != null) {
                            adapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                            adapter.loading(false);
                        }
                        loading = false;
                    }

                    @Override
                    public void onError(String error) {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (adapter != null) {
                            adapter.loading(false);
                            adapter.notifyDataSetChanged();
                        }
                        end = true;
                        loading = false;
                    }
                })
                .execute(new TopFollowingEndpoint(getCallback().getCountries()));
    }

    /**
     * Appends the next page for the text currently in the box, sending users.size() as offset:
     * with 30 rows the request asks from offset 30. It uses the current generation without raising
     * it, so a newer search makes its answer stale.
     */
    private void downloadNext() {
        if (getCallback() == null) return;
        loading = true;
        final int request = generation;
        String name = input.getText().toString();
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putString("name", name);
        data.putInt("offset", users.size());
        new DownloadTask(getContext())
                .setParameters(data)
                .setCallback(new RestCallback<List<TopProfile>>() {
                    @Override
                    public void onSuccess(List<TopProfile> result) {
                        if (request != generation) return;
                        users.addAll(result);
                        if (adapter != null && refreshLayout != null) {
                            adapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                            adapter.loading(false);
                        }
                        // Paging stops only on an empty page; any rows received keep it open.
                        if (result.isEmpty()) {
                            end = true;
                        }
                        loading = false;
                    }

                    @Override
                    public void onError(String error) {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (adapter != null) {
                            adapter.loading(false);
                            adapter.notifyDataSetChanged();
                        }
                        end = true;
                        loading = false;
                    }
                })
                .execute(new TopFollowingEndpoint(getCallback().getCountries()));
    }

    /**
     * Fetches the main-menu stats and takes getFav as the count; a failed call leaves the previous
     * total in place.
     */
    private void loadStats() {
        Bundle data = new Bundle();
        User user = getCallback().getLoggedUser();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", user.getId());
        data.putString("hash", user.getHash());
        new DownloadTask(getContext())
                .setParameters(data)
                .setCallback(new RestCallback<MainMenuStats>() {
                    @Override
                    public void onSuccess(MainMenuStats result) {
                        total = result.getFav();
                        if (following != null) {
                            following.setText(String.valueOf(total));
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                })
                .execute(new StatsMainMenuEndpoint());
    }

    /**
     * Pull-to-refresh reloads the count and restarts the list with the current search text, which
     * also re-enables paging.
     */
    @Override
    public void onRefresh() {
        loadStats();
        downloadUsers(input.getText().toString());
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "community_following";
    }
}
