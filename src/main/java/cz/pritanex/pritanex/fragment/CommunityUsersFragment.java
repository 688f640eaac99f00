/*
 * Shows two lists of top profiles: a world list fetched with country id "0" and a home list for
 * the selected country, under a header with that country's name and flag. The selected country and
 * the world list's orientation are restored from the saved bundle or, on a fresh start, from
 * preferences saved under the same language; failing both, they are resolved from the logged
 * user's country code on a worker thread. Every load fetches the world list first and, only if
 * that succeeds, the home list, whose callback ends the refresh spinner. Follow taps update the
 * row at once, and the country picker and layout toggle change state, then reload or rebind the
 * lists.
 */
package cz.pritanex.pritanex.fragment;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.RecommendedFollowersAdapter;
import cz.pritanex.pritanex.listener.CountrySelectListener;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.LoggedUserInfoEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.rest.TopProfilesEndpoint;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommunityUsersFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, CountrySelectListener, RecommendedFollowersAdapter.RecommendedCallback {
    /**
     * Adapter over wUsers; bindWAdapter replaces it with a new instance each time the orientation
     * changes.
     */
    private RecommendedFollowersAdapter wAdapter;
    protected RecyclerView wvRecycler;

    /**
     * Adapter over users, the home-country list, which is always laid out vertically.
     */
    private RecommendedFollowersAdapter adapter;
    protected RecyclerView cRecycler;

    protected SwipeRefreshLayout refreshLayout;

    protected TextView regionHome;
    protected ImageView countryFlag;

    private ImageView layoutIcon;

    /**
     * Home-country profiles; the list is final and owned by the fragment, so its contents outlive
     * a destroyed view and the adapters show this same list instance.
     */
    private final List<TopProfile> users = new ArrayList<>();
    /**
     * World profiles, filled only by the request sent with id_country "0".
     */
    private final List<TopProfile> wUsers = new ArrayList<>();

    // 1 = vertical list, 2 = horizontal list
    private int worldOrientation = RecommendedFollowersAdapter.HORIZONTAL;

    /**
     * -1 means no country has been resolved yet, and 0 that the user's ISO code matched no known
     * country; either value is still sent as id_country when the home list loads.
     */
    private long currentCountry = -1L;
    /**
     * Name and ISO keep their last values when the id falls back to 0, so the header then still
     * shows the previous country.
     */
    private String  countryName = "";
    private String  countryISO = "";

    public static CommunityUsersFragment newInstance() {
        return new CommunityUsersFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the last choice is read from preferences, but only if it was saved
        // under the current language; an entry saved under another language is ignored and the
        // country is resolved again.
        if (savedInstanceState == null) {
            SharedPreferences prefs = ((PritaNexApp) getContext().getApplicationContext()).preferences;
            String currentLang = ((PritaNexApp) getContext().getApplicationContext()).getLanguage();

            if (prefs.contains("stats_selected_country_id") && prefs.getString("stats_lang_id", "").equals(currentLang)) {
                // The 0L default cannot be used here because contains() was checked just above; a
                // missing name falls back to "none".
                currentCountry = prefs.getLong("stats_selected_country_id", 0L);
                countryName = prefs.getString("stats_selected_country_name", "none");
                countryISO = prefs.getString("stats_selected_country_iso", "");
                worldOrientation = prefs.getInt("stats_selected_orientation", RecommendedFollowersAdapter.HORIZONTAL);
            } else {
                getCurrentCountry();
            }
        } else {
            currentCountry = savedInstanceState.getLong("country_id");
            countryName = savedInstanceState.getString("country_name");
            countryISO = savedInstanceState.getString("country_iso");
            worldOrientation = savedInstanceState.getInt("orientation");

            // A saved id of 0 or -1 means no country had been resolved when the state was saved,
            // so resolving is tried again.
            if (currentCountry == 0 || currentCountry == -1) {
                getCurrentCountry();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("country_id", currentCountry);
        outState.putString("country_name", countryName);
        outState.putString("country_iso", countryISO);
        outState.putInt("orientation", worldOrientation);

        // The same state also goes to preferences together with the current language, which is
        // what onCreate compares on the next fresh start; apply() writes asynchronously.
        SharedPreferences sharedPref = ((PritaNexApp) getContext().getApplicationContext()).preferences;
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString("stats_lang_id", ((PritaNexApp) getContext().getApplicationContext()).getLanguage());
        edit.putLong("stats_selected_country_id", currentCountry);
        edit.putString("stats_selected_country_name", countryName);
        edit.putString("stats_selected_country_iso", countryISO);
        edit.putInt("stats_selected_orientation", worldOrientation);
        edit.apply();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_community_users, container, false);

        cRecycler = rootView.findViewById(R.id.c_recycler);
        wvRecycler = rootView.findViewById(R.id.wv_recycler);
        refreshLayout = rootView.findViewById(R.id.refresh);

        regionHome = rootView.findViewById(R.id.region_home);
        countryFlag = rootView.findViewById(R.id.country_flag);
        layoutIcon = rootView.findViewById(R.id.layout_icon);

        refreshLayout.setOnRefreshListener(this);

        rootView.findViewById(R.id.country_switch).setOnClickListener(v -> changeCountry());
        rootView.findViewById(R.id.change_layout).setOnClickListener(v -> changeLayout());
        rootView.findViewById(R.id.search_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Search", "click2");
                // The search dialog is shown through the child fragment manager, so it is tied to
                // this fragment's lifecycle.
                SearchUserFragment.newInstance().show(getChildFragmentManager(), SearchUserFragment.class.getSimpleName());
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // getCallback() and the logged user are dereferenced without a check, so both must be
        // available by the time the view is created.
        adapter = new RecommendedFollowersAdapter(users, this, getCallback().getLoggedUser().getId());
        cRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        cRecycler.setAdapter(adapter);
        cRecycler.setNestedScrollingEnabled(true);

        updateOrientationIcon();
        bindWAdapter();

        // The lists survive view recreation, so a returning view reuses them and downloads only
        // when either is empty; downloadUsers fills both.
        if (users.isEmpty() || wUsers.isEmpty()) {
            refreshLayout.setRefreshing(true);
            downloadUsers();
        }

        if (regionHome != null) {
            regionHome.setText(countryName);
        }
        if (countryFlag != null) {
            GlideApp.with(this).load(Uri.parse("file:///android_asset/flags/"+countryISO.toLowerCase(Locale.ROOT)+".png")).dontAnimate().into(countryFlag);
        }
    }

    private void bindWAdapter() {
        // A new adapter is built with the orientation so its rows match the new direction; the
        // existing wUsers list is reused, so no download is needed.
        wAdapter = new RecommendedFollowersAdapter(wUsers, this, getCallback().getLoggedUser().getId(), worldOrientation);

        // Only a value equal to RecyclerView.VERTICAL lays the list out vertically; any other
        // value scrolls horizontally.
        wvRecycler.setLayoutManager(new LinearLayoutManager(getContext(), worldOrientation == RecyclerView.VERTICAL ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL, false));
        wvRecycler.setAdapter(wAdapter);
        wvRecycler.setNestedScrollingEnabled(true);
    }

    @Override
    public void onFollow(UserInfo user, int position) {
        doFollow(user, position, true);
    }

    @Override
    public void onUnFollow(UserInfo user, int position) {
        doFollow(user, position, false);
    }

    private void doFollow(UserInfo user, int position, boolean follow) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored, so nothing is sent or
        // changed for a row that is no longer bound.
        if (position >= 0) {
            Bundle params = new Bundle();
            params.putString("lang", getCallback().getLanguage());
            params.putLong("id_user", getCallback().getLoggedUser().getId());
            params.putString("hash", getCallback().getLoggedUser().getHash());
            params.putLong("id_user_other", user.getId());

            // The request has no callback, so the favourite flag set below is not tied to the
            // server's answer.
            new DownloadTask(getContext())
                    .setData(params)
                    .execute(new DoFavouriteUserEndpoint());

            // The row's user may be in the home list or in the world list.
            user.setFavourite(follow ? 1 : 0);
            adapter.notifyItemChanged(position);
            wAdapter.notifyItemChanged(position);

            Bundle bundle = new Bundle();
            bundle.putString("place", "community_users");
            bundle.putLong("user_id", getCallback().getLoggedUser().getId());
            bundle.putLong("visited_user_id", user.getId());
            AnalyticsUtils.logEvent(getContext(), "user_follow", bundle);
        }
    }

    @Override
    public void onUserClick(UserInfo user, boolean story) {
        // The story viewer opens only when a story was asked for and the user has one; any other
        // click falls through to the profile.
        if (story && user != null && user.isHasStory()) {
            getCallback().replaceFragment(StoryDetailFragment.newInstanceUser(user.getId()), true);

            Bundle bundle = new Bundle();
            bundle.putString("place", "community_users");
            AnalyticsUtils.logEvent(getContext(), "stories_play", bundle);
        } else {
            Bundle extras = new Bundle();
            extras.putLong("id", user.getId());
            // The profile opens in a new MainActivity started from the host activity, so its
            // result goes to the activity under MAIN_REQUEST_CODE, not to this fragment.
            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, extras, true), MainActivity.MAIN_REQUEST_CODE);
        }
    }

    private void downloadUsers() {
        if (getCallback() == null) {
            return;
        }

        Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());
        // Country id "0" requests the world list; the selected country is used only in the later
        // home-list request.
        params.putString("id_country", "0");

        new DownloadTask(getContext())
                .setParameters(params)
                .setCallback(new RestCallback<List<TopProfile>>() {
                    @Override
                    public void onSuccess(List<TopProfile> responseBody) {
                        // The null check skips the update if the view was never set up; the
                        // spinner stays on until the chained home download finishes.
                        if (adapter != null) {
                            wUsers.clear();
                            wUsers.addAll(responseBody);
                            wAdapter.notifyDataSetChanged();

                            // The home list is requested only after the world list succeeds, so
                            // one refresh gives two requests in a fixed order.
                            downloadHomeUsers();
                        }
                    }

                    @Override
                    public void onError(String eMsg) {
                        // A world-list failure stops the spinner and never requests the home list,
                        // which keeps its previous contents.
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                })
                .execute(new TopProfilesEndpoint(callback.getCountries()));
    }

    private void downloadHomeUsers() {
        if (getCallback() == null) {
            return;
        }

        Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());
        // The current id is sent as text, e.g. -1 becomes "-1" when no country has been resolved
        // yet.
        params.putString("id_country", String.valueOf(currentCountry));

        new DownloadTask(getContext())
                .setParameters(params)
                .setCallback(new RestCallback<List<TopProfile>>() {
                    @Override
                    public void onSuccess(List<TopProfile> responseBody) {
                        if (adapter != null) {
                            users.clear();
                            users.addAll(responseBody);
                            adapter.notifyDataSetChanged();
                        }

                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(String eMsg) {
                        // On failure the home list is emptied instead of keeping the previous
                        // country's profiles.
                        users.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                })
                .execute(new TopProfilesEndpoint(callback.getCountries()));
    }

    /**
     * Resolves the selected country from the logged user's country code on a new thread,
     * downloading the user info first if it is not cached.
     */
    private void getCurrentCountry() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Without cached user info it is fetched first and stored on the logged user, so
                // later calls take the cached branch.
                if (getCallback().getLoggedUser().getUserInfo() == null) {
                    Bundle params = new Bundle();
                    params.putString("lang", getCallback().getLanguage());
                    params.putString("hash", getCallback().getLoggedUser().getHash());
                    params.putLong("id_user", getCallback().getLoggedUser().getId());

                    new DownloadTask(getContext())
                            .setParameters(params)
                            .setCallback(new RestCallback<UserInfo>() {
                                @Override
                                public void onSuccess(UserInfo responseBody) {
                                    if (getCallback() != null) {
                                        User user = getCallback().getLoggedUser();
                                        user.setUserInfo(responseBody);
                                        getCallback().setUser(user);
                                    }

                                    // The response's country is an ISO code, matched
                                    // case-insensitively against the callback's country list.
                                    Country country = getCountryByIso(responseBody.getCountry());
                                    if (country != null) {
                                        currentCountry = country.getId();
                                        countryName = country.getName();
                                        countryISO = country.getIso();
                                    } else {
                                        // For an unknown code only the id changes to 0; name and
                                        // ISO keep whatever they held before.
                                        currentCountry = 0L;
                                    }
                                    // Only this branch loads the home list itself, because the
                                    // country became known only after this network reply.
                                    downloadHomeUsers();

                                    if (regionHome != null) {
                                        regionHome.setText(countryName);
                                    }
                                    if (countryFlag != null) {
                                        // Stops before Glide if the fragment is no longer attached
                                        // to an activity.
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        GlideApp.with(CommunityUsersFragment.this).load(Uri.parse("file:///android_asset/flags/"+countryISO.toLowerCase(Locale.ROOT)+".png")).dontAnimate().into(countryFlag);
                                    }
                                }

                                @Override
                                public void onError(String eMsg) {

                                }
                            })
                            .execute(new LoggedUserInfoEndpoint(callback.getCountries()));
                } else {
                    // The cached branch resolves the country directly on the worker thread and
                    // does not start a download itself.
                    Country country = getCountryByIso(getCallback().getLoggedUser().getUserInfo().getCountry());
                    if (country != null) {
                        currentCountry = country.getId();
                        countryName = country.getName();
                        countryISO = country.getIso();
                    } else {
                        currentCountry = 0L;
                    }

                    if (regionHome != null) {
                        // View updates are posted to the UI thread because this code runs on the
                        // worker thread started below.
                        getActivity().runOnUiThread(() -> regionHome.setText(countryName));
                    }
                    if (countryFlag != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GlideApp.with(CommunityUsersFragment.this).load(Uri.parse("file:///android_asset/flags/"+countryISO.toLowerCase(Locale.ROOT)+".png")).dontAnimate().into(countryFlag);
                            }
                        });
                    }
                }
            }
        });
        thread.start();
    }

    @Nullable
    private Country getCountryByIso(String iso) {
        // Linear search, case-insensitive on ISO; null when the callback or country list is
        // missing or nothing matches.
        if (getCallback() == null || getCallback().getCountries() == null) {
            return null;
        }
        for (Country country : getCallback().getCountries()) {
            if (country.getIso().equalsIgnoreCase(iso)) {
                return country;
            }
        }

        return null;
    }

    @Nullable
    private Country getCountryById(Long id) {
        if (getCallback() == null || getCallback().getCountries() == null) {
            return null;
        }
        for (Country country : getCallback().getCountries()) {
            // equals compares the boxed values, so -1 or 0 find a country only if one has exactly
            // that id.
            if (country.getId().equals(id)) {
                return country;
            }
        }

        return null;
    }

    protected void changeCountry() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The picker opens with the current country preselected, or with null when the id matches
        // no country.
        CountryPickerFragment countryPickerFragment = CountryPickerFragment.newInstance(getCountryById(currentCountry));
        // Added to the back stack so the back button dismisses the picker.
        ft.addToBackStack(countryPickerFragment.getClass().getSimpleName());
        countryPickerFragment.show(ft, countryPickerFragment.getClass().getSimpleName());
    }

    private void changeLayout() {
        // Toggles between the two orientations; the layout manager, adapter and icon must all
        // follow, hence the two calls after it.
        if (worldOrientation == RecommendedFollowersAdapter.VERTICAL) {
            worldOrientation = RecommendedFollowersAdapter.HORIZONTAL;
        } else {
            worldOrientation = RecommendedFollowersAdapter.VERTICAL;
        }
        bindWAdapter();
        updateOrientationIcon();
    }

    private void updateOrientationIcon() {
        // The icon shows the layout a tap switches to: horizontal cards show the vertical icon,
        // and vice versa.
        if (worldOrientation == RecommendedFollowersAdapter.HORIZONTAL) {
            layoutIcon.setImageResource(R.drawable.ic_cards_vertical);
        } else {
            layoutIcon.setImageResource(R.drawable.ic_cards_horizontal);
        }
    }

    @Override
    public void onSelectCountry(@Nullable Country country) {
        // A null selection sets id 0 but keeps the previous name, ISO and flag in the header.
        if (country != null) {
            currentCountry = country.getId();
            countryName = country.getName();
            countryISO = country.getIso();
        } else {
            currentCountry = 0L;
        }
        // Reloads both lists with the new country; the spinner is turned on here because the
        // refresh did not come from a swipe.
        onRefresh();
        refreshLayout.setRefreshing(true);

        if (regionHome != null) {
            regionHome.setText(countryName);
        }
        if (countryFlag != null) {
            GlideApp.with(this).load(Uri.parse("file:///android_asset/flags/"+countryISO.toLowerCase(Locale.ROOT)+".png")).dontAnimate().into(countryFlag);
        }
    }

    @Override
    public void onMultipleSelect(List<Country> countries) {

    }

    @Override
    public void onRefresh() {
        // A swipe reloads the world list and then, if it succeeds, the home list; the home
        // callback turns the spinner off.
        downloadUsers();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "community_users";
    }
}
