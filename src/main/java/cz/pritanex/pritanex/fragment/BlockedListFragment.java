/*
 * Lists the users returned by BlockedListEndopoint in a RecyclerView and filters them by the text
 * typed into an input field. Every text change calls downloadUsers, which sends the filter
 * together with the logged-in user's hash, id and language through DownloadTask. Its callback
 * refills the users list and hides the progress bar. BlockUsersAdapter calls back into onUserClick
 * to open a profile through MainActivity, and into onBlockChange to send a request to
 * DoBlockUserEndpoint.
 */
package cz.pritanex.pritanex.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.BlockUsersAdapter;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.BaseEndpoint;
import cz.pritanex.pritanex.rest.BlockedListEndopoint;
import cz.pritanex.pritanex.rest.DoBlockUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RestCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment pro vypis blokovanych uzivatelu
 */
public class BlockedListFragment extends BaseFragment implements BlockUsersAdapter.BlockCallback {

    /**
     * Filled by BlockedListFragment_ViewBinding from the inflated layout; onViewCreated uses them
     * right after super.onViewCreated, so binding must be done by then.
     */
    @BindView(R.id.recycler)
    protected RecyclerView recycler;
    @BindView(R.id.input)
    protected EditText input;
    @BindView(R.id.progress)
    protected ProgressBar progress;


    /**
     * Refilled in place by downloadUsers rather than reassigned, so the object passed to
     * BlockUsersAdapter stays the one that changes before notifyDataSetChanged.
     */
    private List<UserInfo> users = new ArrayList<>();
    private BlockUsersAdapter adapter;


    /**
     * Sets no arguments, so a fragment made here skips the query branch of onViewCreated and
     * starts with an empty filter.
     */
    public static BlockedListFragment newInstance() {
        BlockedListFragment fragment = new BlockedListFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_blocked_list, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new BlockUsersAdapter(users, getContext(), this);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);

        // The watcher is registered before the arguments are read, so the setText call below
        // already triggers a download.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change sends the whole current text as a new request, not just the edited
                // part.
                String filter = s.toString();
                downloadUsers(filter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A passed query is put into the input and downloaded through onTextChanged; otherwise the
        // list is loaded once with an empty filter.
        if (getArguments() != null && getArguments().containsKey("query")) {
            String query = getArguments().getString("query");
            input.setText(query);
        } else {
            downloadUsers("");
        }
    }

    @Override
    public void onUserClick(UserInfo userInfo) {
        Bundle data = new Bundle();
        data.putLong("id", userInfo.getId());
        // Started from the activity, so the result arrives in the activity's onActivityResult with
        // MAIN_REQUEST_CODE, not in this fragment.
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, data, true), MainActivity.MAIN_REQUEST_CODE);
    }

    @Override
    public void onBlockChange(UserInfo userInfo, boolean isBlock) {
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putLong("id_user_other", userInfo.getId());

        // No callback is set, so nothing here reacts to the outcome of the block request and the
        // list is not reloaded.
        new DownloadTask(getContext())
                .setData(data)
                .execute(new BaseEndpoint[]{new DoBlockUserEndpoint()});
    }


    /**
     * Nacte hledane uzivatele
     */
    private void downloadUsers(String query) {
        Bundle data = new Bundle();
        // Needs a logged-in user from getCallback(); the credentials and language go with every
        // search, and name carries the filter text.
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("lang", getCallback().getLanguage());
        data.putString("name", query);

        new DownloadTask(getContext())
                .setParameters(data)
                .setCallback(new RestCallback<List<UserInfo>>() {
                    @Override
                    public void onSuccess(List<UserInfo> result) {
                        // Replaces the whole list, so results of an earlier filter do not mix with
                        // the new ones.
                        users.clear();
                        users.addAll(result);
                        adapter.notifyDataSetChanged();
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(String message) {
                        // On failure the previous list stays shown; only the progress bar is
                        // hidden.
                        progress.setVisibility(View.GONE);
                    }
                })
                .execute(new BaseEndpoint[]{new BlockedListEndopoint()});
    }
}
