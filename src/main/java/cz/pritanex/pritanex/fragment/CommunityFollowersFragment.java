/*
 * Shows a searchable, paged list of profiles from TopFollowersEndpoint, each with follow and
 * unfollow buttons, plus a count taken from getFavMe in the main-menu stats. The first view
 * creation, typing in the search box and pull-to-refresh all go through downloadUsers, which
 * replaces the whole list. Scrolling near the bottom calls downloadNext, which appends a page
 * requested at offset users.size(). Both downloads share the loading, end and generation fields.
 * Follow changes update the row at once, without waiting for the server.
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

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.RecommendedFollowersAdapter;
import cz.pritanex.pritanex.model.MainMenuStats;
import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.rest.StatsMainMenuEndpoint;
import cz.pritanex.pritanex.rest.TopFollowersEndpoint;
import cz.pritanex.pritanex.util.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityFollowersFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecommendedFollowersAdapter.RecommendedCallback {

    /**
     * The same list object is handed to the adapter in onViewCreated, so downloads edit it in
     * place and then notify the adapter. As a fragment field it outlives the view, which is why
     * onViewCreated skips the first download when the list already holds rows.
     */
    private final List<TopProfile> users = new ArrayList<>();

    /**
     * Count shown in the label; loadStats fills it and onCreateView shows the stored value when
     * the view is rebuilt.
     */
    private int total = 0;
    /**
     * True while a download is outstanding; the scroll listener requests no further page while it
     * is set.
     */
    private boolean loading = false;
    /**
     * Set when a page comes back empty or any download fails; only downloadUsers clears it, so
     * paging resumes after a new search or a refresh.
     */
    private boolean end = false;
    /**
     * Raised by every downloadUsers call. A response whose request saw an older value is ignored.
     */
    private int generation = 0;

    protected RecyclerView recycler;
    protected SwipeRefreshLayout refreshLayout;
    protected EditText input;
    protected TextView followers;
    protected ImageButton clearSearch;

    private RecommendedFollowersAdapter adapter;

    public static CommunityFollowersFragment newInstance() {
        return new CommunityFollowersFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_followers, container, false);
        recycler = view.findViewById(R.id.news_recycler_view);
        refreshLayout = view.findViewById(R.id.refresh);
        input = view.findViewById(R.id.search_users_box);
        followers = view.findViewById(R.id.following);
        followers.setText(String.valueOf(total));
        refreshLayout.setOnRefreshListener(this);
        clearSearch = view.findViewById(R.id.clear_search);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each keystroke starts a fresh download with the current text. Responses from earlier
            // keystrokes that are still in flight fail the generation check, so only the latest
            // text's list is applied.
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
                // Paging starts once the last visible row is within five of the end: with 20 rows
                // loaded, a last visible index of 15 gives 15 >= 20 - 5 and calls downloadNext.
                if (lastPos >= itemCount - 5) {
                    // Set here as well as in downloadNext, so later scroll events in this burst
                    // stop at the check above.
                    loading = true;
                    downloadNext();
                    // Posted to the main thread's queue, so the adapter's loading state changes
                    // after this scroll callback returns rather than inside it.
                    new Handler().post(() -> adapter.loading(true));
                }
            }
        });

        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which hides this button and reloads the
                // list with no name filter.
                input.setText("");
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new RecommendedFollowersAdapter(users, this, getCallback().getLoggedUser().getId());
        recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        recycler.setAdapter(adapter);
        recycler.setNestedScrollingEnabled(true);
        // Stats are fetched on every view creation, but users only when the list is empty, so a
        // rebuilt view keeps the rows it had.
        loadStats();
        if (users.isEmpty()) {
            refreshLayout.setRefreshing(true);
            downloadUsers("");
        }
    }

    @Override
    public void onUserClick(UserInfo user, boolean allowStory) {
        // Opens the user's story and logs stories_play when the adapter allows it and the user has
        // one; otherwise starts MainActivity on the profile page with the user id under "id".
        if (allowStory && user != null && user.isHasStory()) {
            getCallback().replaceFragment(StoryDetailFragment.newInstanceUser(user.getId()), true);
            Bundle bundle = new Bundle();
            bundle.putString("place", "community_follow");
            AnalyticsUtils.logEvent(getContext(), "stories_play", bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("id", user.getId());
            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, bundle, true), MainActivity.MAIN_REQUEST_CODE);
        }
    }

    @Override
    public void onFollow(UserInfo user, int position) {
        doFollow(user, position, true);
    }

    @Override
    public void onUnFollow(UserInfo user, int position) {
        doFollow(user, position, false);
    }

    /**
     * Sends DoFavouriteUserEndpoint with no callback and sets the row's favourite flag to 1 or 0
     * straight away, so the button changes before the server answers and keeps that state whatever
     * the answer is. position indexes users directly, which works because the adapter shows that
     * same list.
     */
    private void doFollow(UserInfo user, int position, boolean isFollow) {
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putLong("id_user_other", user.getId());
        new DownloadTask(getContext()).setData(data).execute(new DoFavouriteUserEndpoint());
        users.get(position).getUser().setFavourite(isFollow ? 1 : 0);
        adapter.notifyItemChanged(position);

        // The same user_follow event is logged for follow and unfollow; the bundle does not record
        // which one it was.
        Bundle bundle = new Bundle();
        bundle.putString("place", "community_followers");
        bundle.putLong("user_id", getCallback().getLoggedUser().getId());
        bundle.putLong("visited_user_id", user.getId());
        AnalyticsUtils.logEvent(getContext(), "user_follow", bundle);
    }

    /**
     * Starts a new list: it raises generation, clears end, sends the search text as name with no
     * offset, and on success replaces users entirely. Example: generation 3 becomes 4 here, so a
     * page request captured under 3 that answers later fails its check and is ignored.
     */
    private void downloadUsers(String name) {
        // Returns before changing any state when there is no callback, since the request needs its
        // language, user and countries.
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
                        // The view may be gone when the response arrives; the list and flags are
                        // still updated, so a rebuilt view shows the data.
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
                .execute(new TopFollowersEndpoint(getCallback().getCountries()));
    }

    /**
     * Reads the search text from the box and sends users.size() as offset, so with 20 rows loaded
     * the request asks from offset 20. It captures generation without raising it, so a search
     * started meanwhile makes this response stale.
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
                        // Only an empty page ends paging; a short but non-empty page leaves it
                        // open.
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
                .execute(new TopFollowersEndpoint(getCallback().getCountries()));
    }

    /**
     * Fetches the main-menu stats and shows getFavMe as the count; errors are ignored, keeping the
     * previous total.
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
                        total = result.getFavMe();
                        // The label may not exist yet; total is kept so onCreateView can show it
                        // later.
                        if (followers != null) {
                            followers.setText(String.valueOf(total));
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
        return "community_followers";
    }
}
