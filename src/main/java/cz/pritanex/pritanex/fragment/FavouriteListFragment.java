/*
 * Shows the logged-in user's favourite users as a searchable list that loads more rows as it
 * scrolls. Each change to the search box calls downloadUsers, which replaces the whole list with
 * the first page for that name. Scrolling to within ten rows of the end calls loadNext, which
 * appends the page that starts at the current list size. The loading and end flags stop a second
 * request for the same page and stop paging once a page comes back empty. Adapter callbacks fetch
 * a user's stats, toggle a favourite, or open that user's profile, gallery or blog in a new
 * MainActivity started by the host activity.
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
import cz.pritanex.pritanex.adapter.FavUsersAdapter;
import cz.pritanex.pritanex.model.Stats;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.FavouritesListEndopoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.rest.StatsEndpoint;
import cz.pritanex.pritanex.util.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class FavouriteListFragment extends BaseFragment implements FavUsersAdapter.FavsCallback{

    /**
     * Created in onViewCreated, so it is null until the view exists; loadNext's callback checks it
     * for that reason.
     */
    private FavUsersAdapter adapter;
    /* Data */
    private List<UserInfo> users = new ArrayList<>();
    /**
     * Set when a page request starts and cleared when that page arrives or fails, so scrolling
     * cannot fire a second request for the same offset.
     */
    private boolean loading = false;
    /**
     * Becomes true once a page comes back empty, after which scrolling requests no more pages,
     * until a new search replaces the list.
     */
    private boolean end = false;
    /* Views */
    @BindView(R.id.recycler)
    protected RecyclerView recycler;
    @BindView(R.id.search_bar)
    protected EditText input;
    @BindView(R.id.progress)
    protected ProgressBar progress;

    public static FavouriteListFragment newInstance(){
        return new FavouriteListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favourite_list, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The network callbacks change users in place and then call notifyDataSetChanged on this
        // adapter.
        adapter = new FavUsersAdapter(users, getContext(), this);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(!loading && !end){
                    // check if we show the end
                    LinearLayoutManager lm = ((LinearLayoutManager)recyclerView.getLayoutManager());
                    // Worked example: with 50 items loaded, the next page is requested once the
                    // last fully visible position reaches 40.
                    if(lm.findLastCompletelyVisibleItemPosition() >= (recyclerView.getLayoutManager().getItemCount() - 10)){
                        loadNext();
                        // Blocks further page requests until the page callback clears it.
                        loading = true;
                    }
                }
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires on every change to the text, and each change starts a new first-page
                // request for the current text.
                downloadUsers(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The text watcher is registered above, so setting the saved query here triggers
        // downloadUsers through it; with no query, an empty-name search loads the unfiltered list.
        if(getArguments() != null && getArguments().containsKey("query")){
            input.setText(getArguments().getString("query"));
        }else {
            downloadUsers("");
        }
    }

    @Override
    public void getUserStats(UserInfo info, int position, final RestCallback<List<Stats>> callback) {
        Bundle b = new Bundle();
        b.putString("lang", getCallback().getLanguage());
        b.putLong("id_user", getCallback().getLoggedUser().getId());
        b.putString("hash", getCallback().getLoggedUser().getHash());
        b.putLong("id",info.getId());

        new DownloadTask(getContext())
                .setParameters(b)
                .setCallback(new RestCallback<List<Stats>>() {
                    @Override
                    public void onSuccess(List<Stats> data) {
                        if(getView() != null){
                            callback.onSuccess(data);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        callback.onError(error);
                    }
                }).execute(new StatsEndpoint(info.getAccountType()));
    }

    @Override
    public void onUserClick(UserInfo info) {
        Bundle b = new Bundle();
        // The profile page is opened for this user through the "id" key.
        b.putLong("id", info.getId());
        // The result goes to the host activity under MAIN_REQUEST_CODE, not to this fragment.
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, b, true), MainActivity.MAIN_REQUEST_CODE);
    }

    @Override
    public void onFavChange(UserInfo user, boolean newState) {
        Bundle b = new Bundle();
        b.putString("lang", getCallback().getLanguage());
        b.putLong("id_user", getCallback().getLoggedUser().getId());
        b.putString("hash", getCallback().getLoggedUser().getHash());
        b.putLong("id_user_other", user.getId());

        new DownloadTask(getContext())
                .setData(b)
                .execute(new DoFavouriteUserEndpoint());

        //send analytics event
        Bundle params = new Bundle();
        params.putString("place", "user_profile");
        params.putLong("user_id",getCallback().getLoggedUser().getId());
        params.putLong("visited_user_id",user.getId());

        AnalyticsUtils.logEvent(getContext(), "user_follow",params);
    }

    @Override
    public void onGoToGallery(UserInfo user) {
        Bundle mainFragmentArgs = new Bundle();
        Bundle filters = new Bundle();
        filters.putLong("id_user_show", user.getId());
        filters.putString("order_by", "date_time");
        mainFragmentArgs.putBundle("filters", filters);
        mainFragmentArgs.putInt("bind_type", GalleryFragment.BIND_TYPE_FILTER);
        // Gallery and blog build the same filters (this user, ordered by date_time) and differ
        // only in the page they open: START_POINT_GALLERY and GalleryFragment's BIND_TYPE_FILTER
        // here, START_POINT_BLOG and BlogFragment's for the blog.
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_GALLERY, mainFragmentArgs, true), MainActivity.MAIN_REQUEST_CODE);

    }

    @Override
    public void onGoToBlog(UserInfo user) {
        Bundle mainFragmentArgs = new Bundle();
        Bundle filters = new Bundle();
        filters.putLong("id_user_show", user.getId());
        filters.putString("order_by", "date_time");
        mainFragmentArgs.putBundle("filters", filters);
        mainFragmentArgs.putInt("bind_type", BlogFragment.BIND_TYPE_FILTER);
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_BLOG, mainFragmentArgs, true), MainActivity.MAIN_REQUEST_CODE);
    }

    /**
     * Sends no offset, so the request asks for the first page of matches for searchTerm.
     */
    private void downloadUsers(String searchTerm){
        Bundle b = new Bundle();
        b.putString("hash", getCallback().getLoggedUser().getHash());
        b.putLong("id_user", getCallback().getLoggedUser().getId());
        b.putString("lang", getCallback().getLanguage());
        b.putString("name", searchTerm);

        new DownloadTask(getContext())
                .setParameters(b)
                .setCallback(new RestCallback<List<UserInfo>>() {
                    @Override
                    public void onSuccess(List<UserInfo> data) {
                        // Clearing first makes a new search replace the list instead of appending
                        // to it. Resetting end lets scrolling page through the new results even if
                        // the old search had run out.
                        users.clear();
                        end = false;
                        users.addAll(data);
                        adapter.notifyDataSetChanged();
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(String error) {
                        progress.setVisibility(View.GONE);
                    }
                }).execute(new FavouritesListEndopoint(getCallback().getCountries()));
    }

    /**
     * The name comes from the search box at call time, so each appended page belongs to the search
     * that is currently shown.
     */
    private void loadNext(){
        String name = input.getText().toString();

        Bundle b = new Bundle();
        b.putString("hash", getCallback().getLoggedUser().getHash());
        b.putLong("id_user", getCallback().getLoggedUser().getId());
        b.putString("lang", getCallback().getLanguage());
        b.putString("name", name);
        // The offset is the number of users already held. For example, after two pages of 20 it is
        // 40.
        b.putInt("offset", users.size());

        new DownloadTask(getContext())
                .setParameters(b)
                .setCallback(new RestCallback<List<UserInfo>>() {
                    @Override
                    public void onSuccess(List<UserInfo> data) {
                        users.addAll(data);
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // Clearing the flag here lets the scroll listener request the following
                        // page.
                        loading = false;
                        // An empty or null page marks the end, and no further pages are requested
                        // until downloadUsers starts a new search.
                        if (data == null || data.size() == 0) {
                            end = true;
                        } else if(adapter != null) {
                            end = false;
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Clearing the flag on failure too means the next scroll retries the same
                        // offset.
                        loading = false;
                        progress.setVisibility(View.GONE);
                    }
                }).execute(new FavouritesListEndopoint(getCallback().getCountries()));
    }
}
