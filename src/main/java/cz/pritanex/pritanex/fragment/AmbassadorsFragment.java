/*
 * Shows a swipe-to-refresh list of ambassador users and opens a user's profile when one is tapped.
 * The users list is created once per fragment and handed to AmbassadorsAdapter, and load() refills
 * that same list in place before notifying the adapter. load() builds request parameters from the
 * logged-in user and language, then runs a DownloadTask against AmbassadorsEndopoint with the
 * callback's countries. The refresh spinner is switched on before each request and off in both the
 * success and the error path.
 */
package cz.pritanex.pritanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.AmbassadorsAdapter;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.AmbassadorsEndopoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RestCallback;

import java.util.ArrayList;
import java.util.List;

public class AmbassadorsFragment extends PageFragment implements
    SwipeRefreshLayout.OnRefreshListener,
    AmbassadorsAdapter.AmbassadorsCallback {

    @BindView(R.id.ambassadors_recycler)
    protected RecyclerView recycler;

    private AmbassadorsAdapter adapter;
    /**
     * The adapter holds this exact list instance, so updates must clear and refill it; assigning a
     * new list would leave the adapter showing stale data.
     */
    private List<UserInfo> users = new ArrayList<>();

    /**
     * Looked up by hand in onCreateView rather than injected, and it must exist before load() runs
     * because load() uses it without a null check.
     */
    private SwipeRefreshLayout refreshLayout;

    public AmbassadorsFragment() {}

    /**
     * Takes no arguments, so the fragment has no Bundle state to restore.
     */
    public static AmbassadorsFragment newInstance() {
        AmbassadorsFragment fragment = new AmbassadorsFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ambassadors, container, false);

        refreshLayout = view.findViewById(R.id.ambassadors_refresh);
        // Uses colorPrimaryDark as the spinner colour; getContext() must be non-null here, which
        // holds once the fragment is attached.
        refreshLayout.setColorSchemeColors(
            ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        refreshLayout.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is rebuilt on each view creation but always wraps the same users list, so
        // data loaded earlier survives a view rebuild.
        adapter = new AmbassadorsAdapter(users, getContext(), this);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);

        // Loads only when there is nothing to show, so a view recreated while the fragment keeps
        // its users reuses them without a network call.
        if (users == null || users.isEmpty()) {
            load();
        }
    }

    @Override
    protected void bind(Bundle bundle) {}

    /**
     * The screen uses no tools, so the icon type and selected position below are placeholders of
     * 0.
     */
    @Override
    protected boolean usesTools() {
        return false;
    }

    @Override
    protected int getToolsIconType() {
        return 0;
    }

    @Override
    protected int getSelectedIconPosition() {
        return 0;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh runs the same request as the first load.
        load();
    }

    /**
     * Requires a non-null callback and a logged-in user; a null user would fail on getId().
     */
    protected void load() {
        Bundle bundle = new Bundle();
        User user = getCallback().getLoggedUser();
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putLong("id_user", user.getId());
        bundle.putString("hash", user.getHash());

        // Turned off again in onSuccess or onError, whichever the task calls.
        refreshLayout.setRefreshing(true);
        DownloadTask task = new DownloadTask(getContext())
            .setParameters(bundle)
            .setCallback(new RestCallback<List<UserInfo>>() {
                @Override
                public void onSuccess(List<UserInfo> mUsers) {

                    // The response can arrive after the view is destroyed; the list and adapter
                    // are updated only while a view exists.
                    if (getView() != null) {
                        // save users
                        users.clear();
                        users.addAll(mUsers);
                        adapter.notifyDataSetChanged();
                    }

                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onError(String message) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        // The endpoint is built from the callback's current countries at the moment load() runs.
        task.execute(new AmbassadorsEndopoint(getCallback().getCountries()));
    }

    // ambassadors user click
    @Override
    public void onUserClick(UserInfo userInfo) {
        // The profile screen receives the user id under the key "id".
        Bundle bundle = new Bundle();
        bundle.putLong("id", userInfo.getId());
        // Starts through the activity, so the result with MAIN_REQUEST_CODE goes to the activity's
        // onActivityResult, not this fragment's.
        getActivity().startActivityForResult(
            MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, bundle,
                true), MainActivity.MAIN_REQUEST_CODE);
    }
}
