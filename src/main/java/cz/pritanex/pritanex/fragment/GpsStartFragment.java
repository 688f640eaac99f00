/*
 * Lets the user pick one or more GPS categories and a country, then hands that choice to a parent
 * GpsStartCallback and removes itself. It also hosts a full-screen search overlay with a text
 * query, a single-category filter and scroll paging. Categories arrive as numeric ids in the
 * arguments and are rebuilt into the shared sections list in onCreate. The selected country
 * survives recreation through saved state. onAttach must find the parent callback, onCreateView
 * builds the main category buttons, and onViewCreated loads countries and wires the overlay. The
 * logged user's guide count, loaded lazily from stats, decides what the add action opens.
 */
package cz.pritanex.pritanex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.DonateActivity;
import cz.pritanex.pritanex.activity.GpsTutorialActivity;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.SearchGPSAdapter;
import cz.pritanex.pritanex.dialog.GpsMenuDialogFragment;
import cz.pritanex.pritanex.fragment.addgps.AddGpsFragment;
import cz.pritanex.pritanex.listener.CountrySelectListener;
import cz.pritanex.pritanex.listener.GpsStartCallback;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.GpsItem;
import cz.pritanex.pritanex.model.GpsSection;
import cz.pritanex.pritanex.model.Stats;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.GpsSearchListEndpoint;
import cz.pritanex.pritanex.rest.GpsSelectedCountriesEndpoint;
import cz.pritanex.pritanex.rest.LoggedUserInfoEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.rest.StatsEndpoint;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.GlideApp;
import cz.pritanex.pritanex.view.GpsSectionRadioButtonRectangle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the country picker, menu dialog and search adapter listeners, so those child
 * components report back here.
 */
public class GpsStartFragment extends BaseFragment implements CountrySelectListener, CountryPickerFragment.DistrictCountrySelectListener, GpsMenuDialogFragment.GpsItemMenuListener, SearchGPSAdapter.SearchGpsCallback {

    /**
     * Set in onAttach only when the parent fragment implements GpsStartCallback; otherwise it
     * stays null, and search() then returns without doing anything.
     */
    private GpsStartCallback callback;

    /**
     * Reassigned by initMenuButtons, so after onViewCreated it holds the six overlay buttons
     * rather than the eight main ones.
     */
    private List<GpsSectionRadioButtonRectangle> buttons;

    @BindView(R.id.gps_start_choose_country) protected View chooseCountry;
    @BindView(R.id.gps_start_choose_country_title) protected TextView chooseCountryTitle;
    @BindView(R.id.gps_start_country_name) protected TextView countryName;
    @BindView(R.id.gps_start_country_flag) protected ImageView countryFlag;

    /**
     * Current country choice; null when nothing is chosen or the first section is SECRET_SPOT.
     * Saved and restored through the instance state.
     */
    private Country country;
    /**
     * Checked main categories in button order; the first entry decides whether a country is needed
     * and which country list is loaded.
     */
    private List<GpsSection> sections = new ArrayList<>();
    /**
     * Copied lazily from the callback's country list the first time it is needed, then passed to
     * the country and profile endpoints.
     */
    @Nullable
    private List<Country> countries = null;

    /**
     * Group for the main category buttons, kept so SwitchToPublic can reset the selection.
     */
    private GpsSectionRadioButtonRectangle.GpsRadioButtonsGroup group;

    @BindView(R.id.gps_start_spinner) protected ProgressBar spinner;
    @BindView(R.id.gps_start_root) protected NestedScrollView root;


    @BindView(R.id.search_category) protected LinearLayout searchCategory;
    @BindView(R.id.search_category_all) protected TextView searchCategoryAll;
    @BindView(R.id.search_category_icon) protected ImageView searchCategoryIcon;
    @BindView(R.id.search_category_btn) protected LinearLayout searchCategoryBtn;

    @BindView(R.id.clear_search) protected ImageButton clearSearch;

    /**
     * Category filter for the overlay search, independent of sections; ALL disables paging in
     * downloadNext.
     */
    private GpsSection searchSection = GpsSection.ALL;
    /**
     * Same list instance the SearchGPSAdapter renders, so it is only mutated in place and followed
     * by a notify call.
     */
    private List<GpsItem> searchGpsItems = new ArrayList<>();

    @BindView(R.id.gps_search_real) protected EditText search;
    @BindView(R.id.search_recycler) protected RecyclerView searchRecycler;
    @BindView(R.id.overlay) protected ConstraintLayout overlay;

    /**
     * Paging flags: loading blocks another page request while one is running; end stops paging
     * after an empty page, an error, a query shorter than three characters, or the ALL filter.
     */
    private boolean loading = false;
    private boolean end = false;

    private SearchGPSAdapter searchGPSAdapter;

    @BindView(R.id.gps_start_search) protected Button searchBtn;

    /**
     * Whether the logged user has at least one guide entry; chooses the onAdd target and is passed
     * to the menu dialog.
     */
    private boolean hasGuide = false;

    public GpsStartFragment() {
    }

    /**
     * Stores each section's numeric id in an int array under "section_id". With a null list the
     * key is left out, so onCreate keeps the default empty list.
     */
    public static GpsStartFragment newInstance(@Nullable List<GpsSection> sections) {

        GpsStartFragment fragment = new GpsStartFragment();

        Bundle bundle = new Bundle();

        if (sections != null) {
            int[] ids = new int[sections.size()];
            for (int i = 0; i < sections.size(); i++) {
                ids[i] = sections.get(i).getNumId();
            }
            bundle.putIntArray("section_id", ids);
        }

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Maps each stored id back to the first enum value with that numeric id; unknown ids are
        // skipped and the stored order is kept.
        if (getArguments() != null && getArguments().containsKey("section_id")) {
            sections = new ArrayList<>();
            int[] ids = getArguments().getIntArray("section_id");
            if (ids != null) {
                for (int id : ids) {
                    for (GpsSection s : GpsSection.values()) {
                        if (s.getNumId() == id) {
                            sections.add(s);
                            break;
                        }
                    }
                }
            }
        }

        if (savedInstanceState != null) {
            // Only restores the field here; onViewCreated shows it once the views exist.
            country = savedInstanceState.getParcelable("country");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (country != null) {
            outState.putParcelable("country", country);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_gps_start, container, false);

        // Runs after onCreate, so the sections rebuilt from the arguments pre-check the matching
        // buttons.
        initMainButtons(v);

        return v;
    }

    @OnClick(R.id.gps_start_help)
    protected void showHelpDialog() {
        // The tutorial needs the account type, so it opens only when the profile is already
        // loaded.
        if (getCallback() == null || getContext() == null || getCallback().getLoggedUser().getUserInfo() == null) {
            return;
        }
        Intent i = new Intent(getContext(), GpsTutorialActivity.class);
        i.putExtra("type", getCallback().getLoggedUser().getUserInfo().getAccountType());
        startActivity(i);
    }

    /**
     * Collects the eight main buttons, checks those matching sections, and builds the group whose
     * listener turns checked buttons back into sections and updates the country row and search
     * button.
     */
    private void initMainButtons(View v) {
        GpsSectionRadioButtonRectangle shops = v.findViewById(R.id.gps_start_radio_fish_shops);
        GpsSectionRadioButtonRectangle grounds = v.findViewById(R.id.gps_start_radio_grounds);
        GpsSectionRadioButtonRectangle comp = v.findViewById(R.id.gps_start_radio_competitions);
        GpsSectionRadioButtonRectangle guide = v.findViewById(R.id.gps_start_radio_guide);
        GpsSectionRadioButtonRectangle bazaar = v.findViewById(R.id.gps_start_radio_bazaar);
        GpsSectionRadioButtonRectangle accom = v.findViewById(R.id.gps_start_radio_accommodation);
        GpsSectionRadioButtonRectangle state = v.findViewById(R.id.gps_start_radio_state_district);
        GpsSectionRadioButtonRectangle secret = v.findViewById(R.id.gps_start_radio_secret_spot);

        buttons = new ArrayList<>();
        buttons.add(shops);
        buttons.add(grounds);
        buttons.add(comp);
        buttons.add(guide);
        buttons.add(bazaar);
        buttons.add(accom);
        buttons.add(state);
        buttons.add(secret);

        List<GpsSectionRadioButtonRectangle> checked = new ArrayList<>();
        for (GpsSection section : sections) {
            switch (section) {
                case FISHING_SHOP:
                    shops.setChecked(true);
                    checked.add(shops);
                    break;
                case GROUNDS:
                    grounds.setChecked(true);
                    checked.add(grounds);
                    break;
                case COMPETITIONS:
                    comp.setChecked(true);
                    checked.add(comp);
                    break;
                case GUIDE:
                    guide.setChecked(true);
                    checked.add(guide);
                    break;
                case BAZAAR:
                    bazaar.setChecked(true);
                    checked.add(bazaar);
                    break;
                case ACCOMMODATION:
                    accom.setChecked(true);
                    checked.add(accom);
                    break;
                case STATE_DISTRICT:
                    state.setChecked(true);
                    checked.add(state);
                    break;
                case SECRET_SPOT:
                    secret.setChecked(true);
                    checked.add(secret);
                    break;
            }
        }

        group = new GpsSectionRadioButtonRectangle.GpsRadioButtonsGroup(buttons, checked);
        // The listener receives the checked buttons and rebuilds sections from their view ids in
        // the order given.
        group.setCheckedChangeListener(checkedButtons -> {
            List<GpsSection> checkedSections = new ArrayList<>();

            for (GpsSectionRadioButtonRectangle btn : checkedButtons) {
                switch (btn.getId()) {
                    case R.id.gps_start_radio_fish_shops:
                        checkedSections.add(GpsSection.FISHING_SHOP);
                        break;

                    case R.id.gps_start_radio_grounds:
                        checkedSections.add(GpsSection.GROUNDS);
                        break;

                    case R.id.gps_start_radio_competitions:
                        checkedSections.add(GpsSection.COMPETITIONS);
                        break;

                    case R.id.gps_start_radio_guide:
                        checkedSections.add(GpsSection.GUIDE);
                        break;

                    case R.id.gps_start_radio_bazaar:
                        checkedSections.add(GpsSection.BAZAAR);
                        break;

                    case R.id.gps_start_radio_accommodation:
                        checkedSections.add(GpsSection.ACCOMMODATION);
                        break;

                    case R.id.gps_start_radio_state_district:
                        checkedSections.add(GpsSection.STATE_DISTRICT);
                        break;

                    case R.id.gps_start_radio_secret_spot:
                        checkedSections.add(GpsSection.SECRET_SPOT);
                        break;

                    case R.id.gps_start_radio_user_shop:
                        checkedSections.add(GpsSection.USERS);
                        break;

                    case R.id.gps_start_radio_other:
                        checkedSections.add(GpsSection.OTHER_SHOP);
                        break;
                }
            }

            // Replaces the list rather than mutating it, so the list handed to the callback by an
            // earlier search is left alone.
            sections = checkedSections;

            // The country list may not be copied yet if a button changes before onViewCreated.
            if (countries == null) {
                countries = new ArrayList<>();
                countries.addAll(getCallback().getCountries());
            }

            if (!checkedSections.isEmpty()) {

                // Only the first checked section matters. For example, with GROUNDS and
                // SECRET_SPOT checked, GROUNDS comes first, so the country row is shown and
                // reloaded. With only SECRET_SPOT, search is enabled without any country.
                if (checkedSections.get(0) != GpsSection.SECRET_SPOT) {
                    chooseCountry.setVisibility(View.VISIBLE);
                    chooseCountryTitle.setVisibility(View.VISIBLE);
                    refreshCountries(checkedSections.get(0));
                } else {
                    chooseCountry.setVisibility(View.GONE);
                    chooseCountryTitle.setVisibility(View.GONE);
                    searchBtn.setEnabled(true);
                    this.country = null;
                }
                // Posted with a delay so the scroll runs after the visibility changes above,
                // bringing the country row and search button into view.
                new Handler().postDelayed(() -> root.fullScroll(NestedScrollView.FOCUS_DOWN), 200);
            } else {
                // With nothing checked, search stays disabled until a category is picked again.
                searchBtn.setEnabled(false);
            }
        });
    }

    /**
     * Sets up the search overlay: six single-choice category buttons, the category panel toggle,
     * the results list, the text watcher that starts searches, and the scroll listener that loads
     * further pages.
     */
    private void initMenuButtons(View v) {
        GpsSectionRadioButtonRectangle shops = v.findViewById(R.id.gps_start_radio_fish_shops_2);
        GpsSectionRadioButtonRectangle grounds = v.findViewById(R.id.gps_start_radio_grounds_2);
        GpsSectionRadioButtonRectangle guide = v.findViewById(R.id.gps_start_radio_guide_2);
        GpsSectionRadioButtonRectangle all = v.findViewById(R.id.gps_start_radio_all);
        GpsSectionRadioButtonRectangle accom = v.findViewById(R.id.gps_start_radio_accommodation_2);
        GpsSectionRadioButtonRectangle state = v.findViewById(R.id.gps_start_radio_state_district_2);

        // "All" is checked before the loop. The loop adds to the checked list only the buttons
        // whose section is in sections, so with sections [GROUNDS] the group starts with the
        // grounds button checked.
        all.setChecked(true);

        buttons = new ArrayList<>();
        buttons.add(shops);
        buttons.add(grounds);
        buttons.add(guide);
        buttons.add(all);
        buttons.add(accom);
        buttons.add(state);

        List<GpsSectionRadioButtonRectangle> checked = new ArrayList<>();
        for (GpsSection section : sections) {
            switch (section) {
                case FISHING_SHOP:
                    shops.setChecked(true);
                    checked.add(shops);
                    break;
                case GROUNDS:
                    grounds.setChecked(true);
                    checked.add(grounds);
                    break;
                case GUIDE:
                    guide.setChecked(true);
                    checked.add(guide);
                    break;
                case ALL:
                    all.setChecked(true);
                    checked.add(all);
                    break;
                case ACCOMMODATION:
                    accom.setChecked(true);
                    checked.add(accom);
                    break;
                case STATE_DISTRICT:
                    state.setChecked(true);
                    checked.add(state);
                    break;
            }
        }

        // A local group, so the field still refers to the main-category group.
        GpsSectionRadioButtonRectangle.GpsRadioButtonsGroup group = new GpsSectionRadioButtonRectangle.GpsRadioButtonsGroup(buttons, checked);
        group.setCheckedChangeListener(checkedButtons -> {

            // An empty selection is ignored, and the previous searchSection stays in effect.
            if (checkedButtons.isEmpty()) {
                return;
            }
            // Only the first checked button is used; an unmatched id leaves the filter at ALL.
            GpsSectionRadioButtonRectangle btn = checkedButtons.get(0);
            GpsSection section = GpsSection.ALL;

            switch (btn.getId()) {
                case R.id.gps_start_radio_fish_shops_2:
                    section = GpsSection.FISHING_SHOP;
                    break;

                case R.id.gps_start_radio_grounds_2:
                    section = GpsSection.GROUNDS;
                    break;

                case R.id.gps_start_radio_guide_2:
                    section = GpsSection.GUIDE;
                    break;

                case R.id.gps_start_radio_all:
                    section = GpsSection.ALL;
                    break;

                case R.id.gps_start_radio_accommodation_2:
                    section = GpsSection.ACCOMMODATION;
                    break;

                case R.id.gps_start_radio_state_district_2:
                    section = GpsSection.STATE_DISTRICT;
                    break;
            }

            // ALL shows a text label, while any other category shows its icon in the filter
            // button.
            if (section == GpsSection.ALL) {
                searchCategoryIcon.setVisibility(View.GONE);
                searchCategoryAll.setVisibility(View.VISIBLE);
            } else {
                searchCategoryIcon.setVisibility(View.VISIBLE);
                searchCategoryAll.setVisibility(View.GONE);
                searchCategoryIcon.setImageResource(section.outImageResource());
            }

            // Closes the category panel once a choice is made.
            searchCategory.setVisibility(View.GONE);

            searchSection = section;
            // Clears old results before rerunning; the query is resent only at three or more
            // trimmed characters, the same threshold as the text watcher.
            searchGpsItems.clear();
            searchGPSAdapter.notifyDataSetChanged();

            String text = search.getText().toString().trim();
            if (text.length() >= 3) {
                downloadSearch(text);
            }
        });

        searchCategoryBtn.setOnClickListener((view) -> {

            // The keyboard is hidden first so the panel is not covered when it opens.
            hideKeyboard(view);

            if (searchCategory.getVisibility() == View.VISIBLE) {
                searchCategory.setVisibility(View.GONE);
            } else {
                searchCategory.setVisibility(View.VISIBLE);
            }
        });

        // The adapter receives searchGpsItems itself, which is why every change to that list is
        // followed by a notify call.
        searchGPSAdapter = new SearchGPSAdapter(searchGpsItems, requireContext(), this);

        searchRecycler.setHasFixedSize(true);
        searchRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        searchRecycler.setAdapter(searchGPSAdapter);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change starts a new first-page search at three or more trimmed characters.
                // For example, "ab" clears the results and stops paging, while "abc" sends a
                // request. Replies for text that has since changed are dropped in downloadSearch.
                String str = s.toString().trim();

                if (str.isEmpty()) {
                    clearSearch.setVisibility(View.GONE);
                } else {
                    clearSearch.setVisibility(View.VISIBLE);
                }

                if (str.length() < 3) {

                    searchGpsItems.clear();
                    searchGPSAdapter.notifyDataSetChanged();
                    // Setting end and clearing loading keeps the scroll listener from requesting
                    // pages for a short query.
                    end = true;
                    loading = false;
                    return;
                }

                downloadSearch(str);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Skips while a page is in flight or paging has ended.
                if (loading || end) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int total = layoutManager.findLastVisibleItemPosition();
                // Loads the next page when the last visible row is within five of the end. For
                // example, with 20 items and row 15 visible, 15 >= 15 triggers a load.
                if (total >= recyclerView.getLayoutManager().getItemCount() - 5) {

                    // Set before downloadNext so further scroll events in the meantime do not send
                    // duplicate requests.
                    loading = true;

                    downloadNext();

                    if (!end) {
                        // downloadNext sets end for ALL, so the loading row is only shown when a
                        // request was actually sent. It is posted so the adapter change happens
                        // after the scroll callback, where RecyclerView refuses adapter updates.
                        new Handler().post(() -> searchGPSAdapter.loading(true));
                    }
                }
            }
        });
    }

    @OnClick(R.id.clear_search)
    protected void doClearSearch() {
        // The text watcher reacts to the empty text by hiding this button and clearing the
        // results.
        search.setText("");
    }

    @Override
    public void onGpsItemClick(GpsItem gpsItem, int pos) {
        // A detached fragment or a null item cannot open the detail screen.
        if (gpsItem == null || getActivity() == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("id", gpsItem.getId());
        bundle.putString("category", gpsItem.getSection().getId());
        bundle.putInt("bind_type", GPSFragment.BIND_TYPE_DETAIL);
        // The detail screen receives the item's id, category id, detail bind type and lowercased
        // country ISO.
        bundle.putString("country", gpsItem.getCountry().getIso().toLowerCase());

        // The result comes back to the activity under MAIN_REQUEST_CODE, not to this fragment.
        getActivity().startActivityForResult(MainActivity.createIntent(requireContext(), MainActivity.START_POINT_GPS, bundle, true), MainActivity.MAIN_REQUEST_CODE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The guide count can change while the fragment is away, so it is checked on every view
        // creation.
        checkHasGuide();

        Log.d("start", "view created");

        if (countries == null) {
            countries = new ArrayList<>();
            countries.addAll(getCallback().getCountries());
        }

        if (country != null) {
            // Shows the restored country. When sections is not empty, refreshCountries below
            // resets it and picks again from the downloaded list.
            onSelectCountry(country);
        }

        // spin can be only refreshed when there is some category selected
        if (!sections.isEmpty()) {
            refreshCountries(sections.get(0));
        } else {
            searchBtn.setEnabled(false);
        }

        // The country row stays hidden until a category is chosen.
        if (sections == null || sections.isEmpty()) {
            chooseCountry.setVisibility(View.GONE);
            chooseCountryTitle.setVisibility(View.GONE);
        }

        // Consumes every touch so views under the open search overlay do not receive them.
        overlay.setOnTouchListener((v, event) -> true);

        // Runs last; it reassigns the buttons field to the overlay buttons.
        initMenuButtons(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks on resume so a guide added on another screen changes the add action.
        checkHasGuide();

        Log.d("start", "resume");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("start", "visible");

        if (isVisibleToUser) {
            // Rechecks when the fragment becomes visible to the user, for example inside a pager.
            checkHasGuide();
        }
    }

    /**
     * Only account type 1 can have guides. A negative totalGuide is treated as not yet loaded and
     * triggers a stats download. For example, -1 downloads stats first, 0 gives false, and 3 gives
     * true.
     */
    private void checkHasGuide() {
        Log.d("start", "check guide");

        UserInfo info = getCallback().getLoggedUser().getUserInfo();
        if (info == null || getCallback().getLoggedUser().getUserInfo().getAccountType() != 1) {
            setHasGuide(false);
        } else {
            if (getCallback().getLoggedUser().getUserInfo().getTotalGuide() < 0) {
                downloadUser(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecks the profile because the download finishes later.
                        if (getCallback().getLoggedUser().getUserInfo() != null) {
                            setHasGuide(getCallback().getLoggedUser().getUserInfo().getTotalGuide() > 0);
                        }
                    }
                });
            } else {
                setHasGuide(getCallback().getLoggedUser().getUserInfo().getTotalGuide() > 0);
            }
        }
    }

    private void setHasGuide(boolean hasGuide) {
        this.hasGuide = hasGuide;
    }

    /**
     * Needs a callback and at least one section, and shows the toast only when a callback exists.
     * A country is required unless the first section is SECRET_SPOT.
     */
    @OnClick(R.id.gps_start_search)
    protected void search() {
        if (callback == null || sections == null || sections.size() == 0) {
            if (callback != null) {
                Toast.makeText(getContext(), getString(R.string.gps_err_choose_category), Toast.LENGTH_LONG).show();
            }
            return;
        }

        if (country == null && sections.get(0) != GpsSection.SECRET_SPOT) {
            Toast.makeText(getContext(), getString(R.string.gps_err_choose_country), Toast.LENGTH_LONG).show();
            return;
        }

        if (sections.get(0) == GpsSection.SECRET_SPOT) {
            // SECRET_SPOT always sends a null country, even if one was chosen earlier.
            country = null;
        }
        callback.onChoose(country, sections, true);
        // Removes itself once the parent has the choice.
        getFragmentManager().beginTransaction().remove(this).commit();
    }


    @Override
    public void onSelectCountry(Country country) {
        this.country = country;
        if (country == null || getContext() == null || getActivity() == null) {
            countryName.setText(getString(R.string.add_item_country));
            countryFlag.setImageResource(0);
            countryFlag.setVisibility(View.GONE);
        } else {
            countryName.setText(country.getName());
            GlideApp.with(this).load(Uri.parse("file:///android_asset/flags/" + country.getIso().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(countryFlag);
            countryFlag.setVisibility(View.VISIBLE);

            SharedPreferences.Editor editor = ((PritaNexApp) getContext().getApplicationContext()).preferences.edit();
            editor.putString("gps_country_code", country.getIso());
            editor.apply();
        }
    }

    @OnClick(R.id.gps_start_choose_country)
    protected void chooseCountry() {
        if (sections == null || sections.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.gps_err_choose_category), Toast.LENGTH_LONG).show();
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        // Both picker flags are true only when the first section is STATE_DISTRICT.
        CountryPickerFragment countryPickerFragment = CountryPickerFragment.newInstanceGpsDistrict(country, sections.get(0).equals(GpsSection.STATE_DISTRICT), sections.get(0).equals(GpsSection.STATE_DISTRICT));
        ft.addToBackStack(countryPickerFragment.getClass().getSimpleName());
        // Shown as a dialog in the child fragment manager and added to the back stack under its
        // class name.
        countryPickerFragment.show(ft, countryPickerFragment.getClass().getSimpleName());
    }

    /**
     * Clears the current choice, shows the spinner, and loads the countries available for the
     * given category. On success it selects the first country, then the user's own country if that
     * country is in the list and active.
     */
    private void refreshCountries(GpsSection gpsSection) {
        Bundle bundle = new Bundle();
        bundle.putString("lang", getCallback().getLanguage().toLowerCase());
        bundle.putLong("id_user", getCallback().getLoggedUser().getId());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());
        bundle.putString("id_category", gpsSection.getId());

        // clear any selected country
        onSelectCountry(null);

        spinner.setVisibility(View.VISIBLE);
        countryName.setVisibility(View.INVISIBLE);

        new DownloadTask(getContext()).setParameters(bundle).setCallback(new RestCallback<List<Country>>() {
            @Override
            public void onSuccess(List<Country> countries) {
                searchBtn.setEnabled(true);
                spinner.setVisibility(View.GONE);
                countryName.setVisibility(View.VISIBLE);

                if (country != null) {
                    onSelectCountry(GpsStartFragment.this.country);
                } else {
                    // The first country is shown right away. A later match on the user's country
                    // replaces it; for example, with [AT, CZ, DE] and an active "cz" profile, AT
                    // appears first and then CZ.
                    if (countries.size() > 0) {
                        onSelectCountry(countries.get(0));
                    }

                    if (getCallback() != null && getCallback().getLoggedUser().getUserInfo() != null) {
                        String countryCode = getCallback().getLoggedUser().getUserInfo().getCountry();
                        // The search runs on a background thread, and the UI update is sent back
                        // with runOnUiThread. getActivity is checked because the fragment may
                        // detach in the meantime.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                for (Country country : countries) {
                                    if (country.getIso().equalsIgnoreCase(countryCode)) {
                                        // Stops at the first ISO match, even when that country is
                                        // inactive.
                                        if (country.isActive()) {
                                            Activity activity = getActivity();
                                            if (activity != null) {
                                                activity.runOnUiThread(() -> onSelectCountry(country));
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }).start();
                    }
                }
            }

            @Override
            public void onError(String error) {
                // On error the spinner is hidden, but the search button keeps its current state.
                spinner.setVisibility(View.GONE);
                countryName.setVisibility(View.VISIBLE);
                Log.d("gps selected error", "#4 size: " + countries.size());
            }
        }).execute(new GpsSelectedCountriesEndpoint(countries, gpsSection));
    }

    @Override
    public void onMultipleSelect(List<Country> countries) {

    }

    @Override
    public void onAttach(Context context) {
        // The callback only comes from a parent fragment, never from the activity.
        super.onAttach(context);
        if (getParentFragment() instanceof GpsStartCallback) {
            callback = (GpsStartCallback) getParentFragment();
        }
    }

    /**
     * Uses the saved ISO if there is one, otherwise the profile country. With neither a saved ISO
     * nor a loaded profile, it downloads the profile and calls itself again. If that download
     * fails, nothing is selected.
     */
    private void setDefaultCountry() {
        if (getCallback() == null) {
            return;
        }

        String save = ((PritaNexApp) getContext().getApplicationContext()).preferences.getString("gps_country_code", null);
        if (save == null && (getCallback() != null && getCallback().getLoggedUser().getUserInfo() == null)) {
            downloadUserInfo(() -> setDefaultCountry());
            return;
        }

        if (country != null) {
            onSelectCountry(country);
        } else {
            // A saved choice wins. For example, saved "DE" is used even when the profile says
            // "CZ".
            String countryCode = save != null ? save : getCallback().getLoggedUser().getUserInfo().getCountry();
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Searches the callback's full country list rather than the category-specific
                    // one.
                    for (Country c : getCallback().getCountries()) {
                        if (c.getIso().equalsIgnoreCase(countryCode)) {
                            getActivity().runOnUiThread(() -> onSelectCountry(c));
                            break;
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Loads the logged user's profile and then runs the continuation. On error the continuation
     * never runs.
     */
    private void downloadUserInfo(Runnable run) {
        User user = getCallback().getLoggedUser();
        Bundle bundle = new Bundle();
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putString("hash", user.getHash());
        bundle.putLong("id_user", user.getId());

        new DownloadTask(getContext()).setParameters(bundle).setCallback(new RestCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo info) {
                // The profile is stored on the user and handed back to the callback before the
                // continuation runs, so the continuation sees it through getLoggedUser().
                user.setUserInfo(info);
                GpsStartFragment.this.getCallback().setUser(user);

                run.run();
            }

            @Override
            public void onError(String error) {
            }
        }).execute(new LoggedUserInfoEndpoint(countries));
    }

    /**
     * Loads stats for the user's account type and stores the third entry's getTotalAll() as the
     * guide count before running the continuation. The user's id is sent both as "id_user" and as
     * "id".
     */
    private void downloadUser(Runnable afterDownload) {
        Bundle bundle = new Bundle();
        User user = getCallback().getLoggedUser();
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putLong("id_user", user.getId());
        bundle.putString("hash", user.getHash());
        bundle.putLong("id", user.getId());

        new DownloadTask(getContext()).setParameters(bundle).setCallback(new RestCallback<List<Stats>>() {
            @Override
            public void onSuccess(List<Stats> stats) {

                if (getCallback() == null) {
                    return;
                }

                // Requires the stats response to have at least three entries and the profile to
                // still be loaded.
                getCallback().getLoggedUser().getUserInfo().setTotalGuide(stats.get(2).getTotalAll());
                if (afterDownload != null) {
                    afterDownload.run();
                }
            }

            @Override
            public void onError(String error) {
            }
        }).execute(new StatsEndpoint(getCallback().getLoggedUser().getUserInfo().getAccountType()));
    }

    /**
     * Resets the selection to GROUNDS alone. Index 1 is the position of the grounds button in the
     * list the main group was built with.
     */
    @Override
    public void SwitchToPublic(){
            sections.clear();
            sections.add(GpsSection.GROUNDS);
            group.clearAll();
            group.select(1);
    }

    /**
     * Finds the fragment only if it was added with its simple class name as the tag.
     */
    public static void updateGuideCount(FragmentManager fm) {
        Fragment f = fm.findFragmentByTag(GpsStartFragment.class.getSimpleName());
        if (f instanceof GpsStartFragment) {
            ((GpsStartFragment) f).checkHasGuide();
        }
    }

    @Override
    public void onEdit() {
        // Uses the callback field set in onAttach, not getCallback().
        this.callback.manage(true);
    }

    @Override
    public void onAdd() {
        // Without any guide the add action opens the add form; with guides it opens the manage
        // view instead.
        if (!hasGuide) {
            getCallback().replaceFragment(AddGpsFragment.newInstance(), true);
        } else {
            this.callback.manage(true);
        }
    }

    @Override
    public void onSaved() {
        this.callback.fav(true);
    }

    @OnClick(R.id.gps_start_menu)
    protected void showMenu() {
        // The menu depends on the account type, so it opens only when the profile is loaded.
        if (getCallback().getLoggedUser().getUserInfo() == null) {
            return;
        }
        GpsMenuDialogFragment fragment = GpsMenuDialogFragment.newInstance(getCallback().getLoggedUser().getUserInfo().getAccountType(), hasGuide);
        fragment.show(getChildFragmentManager(), GpsMenuDialogFragment.class.getSimpleName());
    }

    @OnClick(R.id.gps_start_fake_search)
    protected void searchStart() {
        // Scrolls to the top, shows the overlay, then focuses the real search field and asks for
        // the keyboard.
        root.scrollTo(0, 0);
        overlay.setVisibility(View.VISIBLE);
        showSoftKeyboard(search);
    }

    protected void searchStop() {
        overlay.setVisibility(View.GONE);
        // Clearing the text lets the watcher empty the results and stop paging.
        search.setText("");
    }

    private void showSoftKeyboard(View view) {
        // The keyboard is requested only when the field actually takes focus.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard(View view) {
        if (view == null) {
            return;
        }

        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onBackPressed() {
        // While the overlay is open, back closes it and returns false instead of going to the base
        // handling.
        if(overlay!=null && overlay.getVisibility() == View.VISIBLE){
            searchStop();
            return false;
        }

        return super.onBackPressed();
    }
    @OnClick(R.id.search_close)
    protected void close() {
        // Routed through onBackPressed so the close button and back behave the same.
        onBackPressed();
    }

    /**
     * Starts a first-page search and resets the paging flags. STATE_DISTRICT sends the text only
     * as "title"; other categories send the search flag, category and "name". Each query is also
     * logged as an analytics event.
     */
    private void downloadSearch(String input) {

        if (getCallback() == null || getContext() == null) {
            return;
        }

        loading = true;
        end = false;

        Bundle bundle = new Bundle();
        bundle.putLong("id_user", getCallback().getLoggedUser().getId());
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());

        if (searchSection != GpsSection.STATE_DISTRICT) {
            bundle.putInt("search", 1);
            bundle.putString("id_category", searchSection.toString());
            bundle.putString("name", input);
        } else {
            bundle.putString("title", input);
        }
        bundle.putInt("offset", 0);

        Bundle analytics = new Bundle();
        analytics.putString("section", "gps");
        analytics.putString("input", input);
        analytics.putString("gps_category", searchSection.getAnalyticsId());
        analytics.putLong("user_id", getCallback().getLoggedUser().getId());

        AnalyticsUtils.logEvent(getContext(), "search", analytics);

        // The category is captured so a reply is dropped if the filter or the trimmed text changed
        // while the request was running.
        final GpsSection requestSection = searchSection;
        new DownloadTask(getContext())
                .setParameters(bundle)
                .setCallback(new RestCallback<List<GpsItem>>() {
                    @Override
                    public void onSuccess(List<GpsItem> data) {
                        if (requestSection != searchSection || !input.equals(search.getText().toString().trim())) {
                            return;
                        }
                        // Replaces the list. An empty first page does not set end, so scrolling
                        // may still ask for a next page.
                        searchGpsItems.clear();
                        searchGpsItems.addAll(data);
                        if (searchGPSAdapter != null) {
                            searchGPSAdapter.notifyDataSetChanged();
                            searchGPSAdapter.loading(false);
                        }
                        loading = false;
                    }

                    @Override
                    public void onError(String error) {
                        if (searchGPSAdapter != null) {
                            searchGPSAdapter.loading(false);
                            searchGPSAdapter.notifyDataSetChanged();
                        }
                        // After an error, scroll paging stops until a new query resets end.
                        end = true;
                        loading = false;
                    }
                }).execute(new GpsSearchListEndpoint(getCallback().getLanguages(), searchSection, getCallback().getCountries()));
    }

    @OnClick(R.id.donate)
    protected void donate() {
        if (getActivity() == null) {
            return;
        }
        getActivity().startActivity(new Intent(getActivity(), DonateActivity.class));
    }

    /**
     * Loads the next page at an offset equal to the current item count, e.g. 20 items give offset
     * 20, and appends the result. The ALL filter ends paging without a request.
     */
    private void downloadNext() {
        if (getCallback() == null || getContext() == null) {
            return;
        }

        if (searchSection == GpsSection.ALL) {
            end = true;
            return;
        }

        loading = true;

        // Uses the untrimmed text, unlike downloadSearch, both for the request and for the
        // staleness check.
        String text = search.getText().toString();

        Bundle bundle = new Bundle();
        bundle.putLong("id_user", getCallback().getLoggedUser().getId());
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());
        if (searchSection != GpsSection.STATE_DISTRICT) {
            bundle.putInt("search", 1);
            bundle.putString("id_category", searchSection.toString());
            bundle.putString("name", text);
        } else {
            bundle.putString("title", text);
        }
        bundle.putInt("offset", searchGpsItems.size());

        final GpsSection requestSection = searchSection;
        new DownloadTask(getContext())
                .setParameters(bundle)
                .setCallback(new RestCallback<List<GpsItem>>() {
                    @Override
                    public void onSuccess(List<GpsItem> data) {
                        if (requestSection != searchSection || !text.equals(search.getText().toString())) {
                            return;
                        }
                        searchGpsItems.addAll(data);
                        if (searchGPSAdapter != null) {

                            searchGPSAdapter.notifyDataSetChanged();
                            searchGPSAdapter.loading(false);
                        }
                        // An empty page marks the end, so no further page requests are sent.
                        if (data.isEmpty()) {
                            end = true;
                        }
                        loading = false;
                    }

                    @Override
                    public void onError(String error) {
                        if (searchGPSAdapter != null) {
                            searchGPSAdapter.loading(false);
                            searchGPSAdapter.notifyDataSetChanged();
                        }
                        end = true;
                        loading = false;
                    }
                }).execute(new GpsSearchListEndpoint(getCallback().getLanguages(), searchSection, getCallback().getCountries()));
    }

}
