/*
 * Lists the followers, or the followed users, of one profile, searchable by name and loaded page
 * by page. Every text change in the search field fetches the first page for that query and
 * replaces the list. Scrolling near the bottom fetches the next page, using an offset equal to the
 * number of items already shown. The loading and end flags are shared between the scroll listener
 * and the paging callbacks, so only one next-page request runs at a time and paging stops after an
 * empty page. Follow and unfollow send a request and update the row at once, without waiting for
 * the reply.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.RecommendedFollowersAdapter;
import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.OtherFollowersEndpoint;
import cz.pritanex.pritanex.rest.OtherFollowingEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class FollowersListFragment extends BaseFragment implements RecommendedFollowersAdapter.RecommendedCallback {

    private RecommendedFollowersAdapter adapter;
    private final List<TopProfile> users = new ArrayList<>();
    private int type = 1; //1 fans, 2 following
    /**
     * Shown as-is in countText and never recomputed from the loaded users.
     */
    private int count = 0;
    /**
     * The profile whose list is shown, sent to the server as id_user_other.
     */
    private long id = 0;
    /**
     * loading is true while a next-page request is pending; end becomes true once a next page
     * comes back empty.
     */
    private boolean loading = false;
    private boolean end = false;

    @BindView(R.id.following)
    protected TextView countText;

    @BindView(R.id.input)
    protected EditText input;

    @BindView(R.id.recycler)
    protected RecyclerView recycler;

    @BindView(R.id.progress)
    protected ProgressBar progress;

    @BindView(R.id.label)
    protected TextView label;

    public FollowersListFragment() {

    }

    /**
     * type selects both the endpoint and the label: 1 shows followers, and any other value shows
     * following.
     */
    public static FollowersListFragment newInstance(int type, int count, long id) {
        final Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("count", count);
        args.putLong("id", id);
        final FollowersListFragment fragment = new FollowersListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            type = getArguments().getInt("type", 1);
            count = getArguments().getInt("count", 0);
            id = getArguments().getLong("id", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_followers_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter shares the users list, which the download callbacks change in place, and
        // also receives the logged user's id.
        adapter = new RecommendedFollowersAdapter(users, this, getCallback().getLoggedUser().getId());
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!loading && !end) { //end vyuzit na konci kdyz nepujdou nacist dalsi profily
                    // Triggers when the last fully visible row is within ten of the end; for
                    // example, with 30 items, reaching position 20 starts a load. The position is
                    // -1 when no row is fully visible, which passes the check only when there are
                    // at most 9 items.
                    int lastCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                    if (lastCompletelyVisibleItemPosition >= recyclerView.getLayoutManager().getItemCount() - 10) {
                        loadNext();
                        // Set right after starting the request so that further scroll events do
                        // not start another one before the reply arrives.
                        loading = true;
                        // Changes the adapter's loading state on the next main-thread message,
                        // after this scroll callback has returned.
                        new Handler().post(() -> adapter.loading(true));
                    }
                }
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every keystroke, and each reply replaces the whole list.
                downloadUsers(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Setting the text fires the watcher, which downloads results for that query. Without a
        // query, the empty search is fetched directly.
        if (getArguments() != null && getArguments().containsKey("query")) {
            input.setText(getArguments().getString("query"));
        } else {
            downloadUsers("");
        }
        countText.setText(String.valueOf(count));
        if (type == 1) {
            label.setText(R.string.community_followers);
        } else {
            label.setText(R.string.community_following);
        }
    }

    @Override
    public void onFollow(UserInfo userInfo, int position) {
        doFollow(userInfo, position, true);
    }

    @Override
    public void onUnFollow(UserInfo userInfo, int position) {
        doFollow(userInfo, position, false);
    }

    /**
     * The request has no callback, so the row's favourite flag is set to 1 or 0 at once and the
     * row is redrawn whatever the reply. position indexes users, the same list the adapter shows.
     * Both directions are logged under user_follow.
     */
    private void doFollow(UserInfo userInfo, int position, boolean follow) {
        final Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putLong("id_user_other", userInfo.getId());
        final DownloadTask task = new DownloadTask(getContext())
                .setData(data);
        task.execute(new DoFavouriteUserEndpoint());

        users.get(position).getUser().setFavourite(follow ? 1 : 0);
        adapter.notifyItemChanged(position);

        final Bundle bundle = new Bundle();
        bundle.putString("place", "user_profile_followers");
        bundle.putLong("user_id", getCallback().getLoggedUser().getId());
        bundle.putLong("visited_user_id", userInfo.getId());
        AnalyticsUtils.logEvent(getContext(), "user_follow", bundle);
    }

    @Override
    public void onUserClick(UserInfo userInfo, boolean story) {
        // Opens the story only when asked for and when the user has one. Otherwise it opens the
        // profile through MainActivity with MAIN_REQUEST_CODE.
        if (story && userInfo != null && userInfo.isHasStory()) {
            getCallback().replaceFragment(StoryDetailFragment.newInstanceUser(userInfo.getId()), true);
        } else {
            final Bundle args = new Bundle();
            args.putLong("id", userInfo.getId());
            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, args, true), MainActivity.MAIN_REQUEST_CODE);
        }
    }

    /**
     * Fetches the first page for the query, with no offset, and replaces the list. end is reset so
     * paging can resume for the new query.
     */
    private void downloadUsers(String query) {
        final Bundle params = new Bundle();
        params.putString("hash", getCallback().getLoggedUser().getHash());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putLong("id_user_other", id);
        params.putString("lang", getCallback().getLanguage());
        params.putString("name", query);
        final DownloadTask task = new DownloadTask(getContext())
                .setParameters(params)
                .setCallback(new RestCallback<List<TopProfile>>() {
                    @Override
                    public void onSuccess(List<TopProfile> response) {
                        users.clear();
                        end = false;
                        users.addAll(response);
                        adapter.notifyDataSetChanged();

                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(String error) {
                        progress.setVisibility(View.GONE);
                    }
                });
        // loadNext makes the same endpoint choice, so later pages come from the same list.
        if (type == 1) {
            task.execute(new OtherFollowersEndpoint());
        } else {
            task.execute(new OtherFollowingEndpoint());
        }
    }

    /**
     * Requests the next page for the current search text. offset is the number of users already
     * held, so 20 loaded items ask for results from offset 20.
     */
    private void loadNext() {
        String query = input.getText().toString();
        final Bundle params = new Bundle();
        params.putString("hash", getCallback().getLoggedUser().getHash());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putLong("id_user_other", id);
        params.putString("lang", getCallback().getLanguage());
        params.putString("name", query);
        params.putInt("offset", users.size());
        final DownloadTask task = new DownloadTask(getContext())
                .setParameters(params)
                .setCallback(new RestCallback<List<TopProfile>>() {
                    @Override
                    public void onSuccess(List<TopProfile> response) {
                        users.addAll(response);
                        if (adapter != null) {
                            adapter.loading(false);
                            adapter.notifyDataSetChanged();
                        }

                        loading = false;
                        // An empty page marks the end, so the scroll listener stops requesting
                        // more; a non-empty page keeps paging open.
                        if (response == null || response.size() == 0) {
                            end = true;
                        } else {
                            if (adapter != null) {
                                end = false;
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Clearing loading while leaving end unchanged lets the next scroll retry
                        // the same offset.
                        loading = false;
                        progress.setVisibility(View.GONE);
                        if (adapter != null) {
                            adapter.loading(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
        if (type == 1) {
            task.execute(new OtherFollowersEndpoint());
        } else {
            task.execute(new OtherFollowingEndpoint());
        }
    }

    @OnClick(R.id.back)
    protected void back() {
        getCallback().triggerBackPress();
    }

    @Override
    public boolean toolbarPadding() {
        return true;
    }
}
