/*
 * Shows a full-screen dialog whose list, run by FindFriendsAdapter over the users list, is filled
 * by user searches. onSearch stores the query and calls downloadUsers, which raises searchId and
 * replaces the list with the first page. The scroll listener calls loadNext for further pages,
 * with the offset set to the number of users already held. Each page carries the searchId it
 * started under, so pages from an older query are dropped. The loading and end flags gate paging
 * between requests, and follow taps update their row at once while the request runs without
 * waiting for an answer.
 */
package cz.pritanex.pritanex.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.FindFriendsAdapter;
import cz.pritanex.pritanex.dialog.BaseDialogFragment;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.rest.SearchUsersEndpoint;
import cz.pritanex.pritanex.util.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen user search opened over the community's anglers list: the search box heads the
 * result list (FindFriendsAdapter), results page in as the list scrolls, and users can be
 * followed or opened (their stories or their profile) from it.
 */
public class SearchUserFragment extends BaseDialogFragment implements FindFriendsAdapter.RecommendedCallback {

    /**
     * Handed to the adapter in onViewCreated. A search clears and refills it and a page appends to
     * it, and each change is followed by a notify call on the adapter.
     */
    private final List<UserInfo> users = new ArrayList<>();
    private FindFriendsAdapter adapter;
    private RecyclerView recycler;
    /**
     * Searches still in flight; the header shows loading until all have returned.
     */
    private int downloading = 0;
    /**
     * The current search text, also sent with every page. While it is empty (at start, or after a
     * null keyword) the scroll listener does not page.
     */
    private String query = "";
    /**
     * Set by the scroll listener just before loadNext and cleared when that page or the latest
     * search returns, so only one page request runs at a time.
     */
    private boolean loading = false;
    /**
     * True once a page or search came back empty or failed, and then paging stops. A later
     * successful search sets it from whether its result is empty.
     */
    private boolean end = false;
    /**
     * Counts searches started; responses of older searches are dropped.
     */
    private int searchId = 0;

    public static SearchUserFragment newInstance() {
        return new SearchUserFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen light theme without an action bar. The window itself is sized in onStart.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the dialog's content is set, which is why it sits here
        // and not in onStart.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The window exists only once the dialog starts. Sizing it here makes the dialog fill
            // the screen on a white background.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_search_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.search_user_close).setOnClickListener(v -> dismiss());

        // The adapter draws the search header at row 0 and reports searches, row taps and follow
        // changes back through this fragment's RecommendedCallback methods.
        adapter = new FindFriendsAdapter(users, this, true);
        recycler = view.findViewById(R.id.search_user_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // No page is asked for while one is in flight, after the last page, or before any
                // search text is entered.
                if (loading || end || query.isEmpty()) {
                    return;
                }
                // Example: with 30 rows the next page is requested once the last fully visible
                // position reaches 20.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The next page is asked for 10 rows before the end.
                if (manager != null && manager.findLastCompletelyVisibleItemPosition() >= manager.getItemCount() - 10) {
                    // Set before the request so that further scroll events in the meantime return
                    // early at the check above.
                    loading = true;
                    loadNext();
                }
            }
        });
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "community_search_user";
    }

    @Override
    public void onSearch(String keyWord) {
        // A null keyword becomes empty. An empty query is still sent as a search here; only paging
        // skips it.
        query = keyWord == null ? "" : keyWord;
        downloadUsers();
    }

    private Bundle authParams() {
        Bundle params = new Bundle();
        params.putString("hash", getCallback().getLoggedUser().getHash());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("lang", getCallback().getLanguage());
        return params;
    }

    private void downloadUsers() {
        // On a detached fragment nothing starts, and neither counter changes.
        if (getCallback() == null || getContext() == null) {
            return;
        }
        downloading++;
        adapter.loading = true;
        // Each search gets a new id. Example: searches 1 and 2 are in flight and 1 answers last.
        // Then requestId 1 differs from searchId 2, so its results are ignored.
        final int requestId = ++searchId;

        Bundle params = authParams();
        params.putString("name", query);

        Bundle event = new Bundle();
        event.putString("section", "user");
        event.putString("input", query);
        event.putLong("user_id", getCallback().getLoggedUser().getId());
        AnalyticsUtils.logEvent(getContext(), "search", event);

        new DownloadTask(getContext()).setParameters(params).setCallback(new RestCallback<List<UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfo> result) {
                // Stale response: its users are dropped, but its in-flight count is still released
                // so the header's loading state can clear.
                if (requestId != searchId) {
                    downloading--;
                    adapter.loading = downloading > 0;
                    adapter.notifyDataSetChanged();
                    return;
                }
                // A new search replaces the list.
                users.clear();
                users.addAll(result);
                downloading--;
                adapter.loading = downloading > 0;
                adapter.notifyDataSetChanged();
                if (recycler != null) {
                    // New results replace the old ones, so the list returns to its top.
                    recycler.scrollToPosition(0);
                }
                // An empty first result means there is nothing to page through.
                end = result.isEmpty();
                loading = false;
            }

            @Override
            public void onError(String error) {
                // The previous results stay in the list; only the loading state and paging change.
                downloading--;
                adapter.loading = downloading > 0;
                adapter.notifyDataSetChanged();
                end = true;
                loading = false;
            }
        }).execute(new SearchUsersEndpoint());
    }

    private void loadNext() {
        if (getCallback() == null || getContext() == null) {
            loading = false;
            return;
        }
        Bundle params = authParams();
        params.putString("name", query);
        // Example: with 20 users loaded, the page asks from offset 20.
        params.putInt("offset", users.size());
        // The current id is reused, not raised, so a search started while this page loads makes
        // the page stale.
        final int requestId = searchId;

        new DownloadTask(getContext()).setParameters(params).setCallback(new RestCallback<List<UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfo> result) {
                if (requestId != searchId) {
                    return;
                }
                users.addAll(result);
                adapter.notifyDataSetChanged();
                end = result.isEmpty();
                loading = false;
            }

            @Override
            public void onError(String error) {
                end = true;
                loading = false;
            }
        }).execute(new SearchUsersEndpoint());
    }

    @Override
    public void onUserClick(UserInfo user, boolean fromAvatar) {
        if (user == null || getCallback() == null) {
            return;
        }
        // The dialog closes first in both branches below.
        dismiss();
        // An avatar tap on a user with a story opens the story player. Every other tap opens the
        // profile through MainActivity.
        if (fromAvatar && user.isHasStory()) {
            getCallback().replaceFragment(StoryDetailFragment.newInstanceUser(user.getId()), true);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("id", user.getId());
        if (getActivity() != null) {
            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, bundle, true), MainActivity.MAIN_REQUEST_CODE);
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
     * The endpoint toggles the follow; the row shows the new state at once.
     */
    private void doFollow(UserInfo userInfo, int position, boolean follow) {
        if (userInfo == null || getCallback() == null) {
            return;
        }
        Bundle params = authParams();
        params.putLong("id_user_other", userInfo.getId());
        // No callback is set, so the row's new state below does not wait for the response.
        new DownloadTask(getContext()).setData(params).execute(new DoFavouriteUserEndpoint());

        // 1 marks the user as followed, 0 as not followed.
        userInfo.setFavourite(follow ? 1 : 0);
        // Row 0 is the search header, so users[i] sits at row i + 1.
        adapter.notifyItemChanged(position + 1);

        Bundle event = new Bundle();
        event.putString("place", "community_search_user");
        event.putLong("user_id", getCallback().getLoggedUser().getId());
        event.putLong("visited_user_id", userInfo.getId());
        AnalyticsUtils.logEvent(getContext(), "user_follow", event);
    }
}
