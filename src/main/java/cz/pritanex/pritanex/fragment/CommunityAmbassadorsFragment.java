/*
 * Lists top ambassador profiles in a two-column grid, loaded through TopAmbassadorsEndpoint and
 * reloaded by swipe. The fragment owns the users list and the adapter reads the same list, so
 * downloads replace its contents in place and then notify the adapter. Follow and unfollow send a
 * request without waiting for its reply and update the local favourite flag at once. Taps open the
 * profile activity or the user's story, and analytics events are logged for stories, follows and
 * resumes.
 */
package cz.pritanex.pritanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.RecommendedAmbassadros2Adapter;
import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.rest.TopAmbassadorsEndpoint;
import cz.pritanex.pritanex.util.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityAmbassadorsFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        RecommendedAmbassadros2Adapter.RecommendedCallback {

    protected SwipeRefreshLayout refreshLayout;

    /**
     * Shared with the adapter and kept with the fragment instance when its view is recreated, so a
     * new view reuses data that was already loaded.
     */
    private final List<TopProfile> users = new ArrayList<>();

    private RecommendedAmbassadros2Adapter adapter;
    protected RecyclerView recycler;

    public CommunityAmbassadorsFragment() {
        // Required empty public constructor
    }

    public static CommunityAmbassadorsFragment newInstance() {
        return new CommunityAmbassadorsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_ambassadors, container, false);

        recycler = view.findViewById(R.id.recommended_recycler);
        refreshLayout = view.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built on each view creation around the same users list, in HORIZONTAL mode and with the
        // logged user's id.
        adapter = new RecommendedAmbassadros2Adapter(users, this, getCallback().getLoggedUser().getId(), RecommendedAmbassadros2Adapter.HORIZONTAL);
        recycler.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        recycler.setAdapter(adapter);
        recycler.setNestedScrollingEnabled(true);

        // Downloads only when nothing has been loaded yet.
        if (users.isEmpty()) {
            refreshLayout.setRefreshing(true);
            downloadUsers();
        }
    }

    @Override
    public void onUserClick(UserInfo info, boolean openStory) {
        // Opens the profile unless a story was asked for and the user has one. Only story playback
        // is logged, with the place "community_ambassadors".
        if (!openStory || info == null || !info.isHasStory()) {
            Bundle args = new Bundle();
            args.putLong("id", info.getId());
            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, args, true), MainActivity.MAIN_REQUEST_CODE);
        } else {
            getCallback().replaceFragment(StoryDetailFragment.newInstanceUser(info.getId()), true);

            Bundle params =new Bundle();
            params.putString("place", "community_ambassadors");
            AnalyticsUtils.logEvent(getContext(), "stories_play", params);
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
     * Follow and unfollow use the same endpoint and arguments; only the local flag differs (1 or
     * 0). The request has no callback, so the flag changes even if the request fails. Position
     * must be valid for both users and the adapter.
     */
    private void doFollow(UserInfo userInfo, int position, boolean follow) {
        Bundle args = new Bundle();

        args.putString("lang", getCallback().getLanguage());
        args.putLong("id_user", getCallback().getLoggedUser().getId());
        args.putString("hash", getCallback().getLoggedUser().getHash());
        args.putLong("id_user_other", userInfo.getId());

        new DownloadTask(getContext())
                .setData(args)
                .execute(new DoFavouriteUserEndpoint());

        users.get(position).getUser().setFavourite(follow ? 1 : 0);
        adapter.notifyItemChanged(position);

        Bundle params = new Bundle();
        params.putString("place", "community_ambassadors");
        params.putLong("user_id", getCallback().getLoggedUser().getId());
        params.putLong("visited_user_id", userInfo.getId());
        AnalyticsUtils.logEvent(getContext(), "user_follow", params);
    }

    private void downloadUsers() {
        // Without a host callback there is no user or language to send, so nothing is requested.
        if (getCallback() == null)
            return;

        Bundle args = new Bundle();

        args.putString("lang", getCallback().getLanguage());
        args.putLong("id_user", getCallback().getLoggedUser().getId());
        args.putString("hash", getCallback().getLoggedUser().getHash());
        // Country id "0" is sent as a string.
        args.putString("id_country", "0");

        new DownloadTask(getContext())
                .setParameters(args)
                .setCallback(new RestCallback<List<TopProfile>>() {
                    @Override
                    public void onSuccess(List<TopProfile> model) {
                        // Clearing and refilling the same list object keeps the adapter's
                        // reference valid.
                        users.clear();
                        users.addAll(model);

                        // If the reply arrives before a view exists, the data is still stored and
                        // onViewCreated shows it without downloading again.
                        if (adapter != null && refreshLayout != null) {
                            adapter.notifyDataSetChanged();

                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                })
                .execute(new TopAmbassadorsEndpoint(callback.getCountries()));
    }

    @Override
    public void onRefresh() {
        downloadUsers();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getCallback() != null && getCallback().getFirebaseAnalytics() != null)
            getCallback().getFirebaseAnalytics().logEvent("ambassador_section", null);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "community_ambassadors";
    }
}
