/*
 * Lets the user pick one country, or build a list of several, from a full-screen dialog. The
 * factories put the mode into the arguments, and onCreate copies, filters and sorts the countries
 * the host activity already holds. When that list is empty, onShow downloads it instead.
 * onCreateView chooses single or multiple mode by whether a selected list was passed, and the add
 * and remove callbacks edit the same countries and selectedCountries lists handed to the adapters,
 * then re-apply the search filter. In GPS district mode a per-country count map is fetched for the
 * adapter, and save reports the result to the parent fragment.
 */
package cz.pritanex.pritanex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.adapter.CountryAdapter;
import cz.pritanex.pritanex.adapter.SelectedCountryAdapter;
import cz.pritanex.pritanex.dialog.BaseDialogFragment;
import cz.pritanex.pritanex.listener.CountrySelectListener;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.rest.CountriesEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.GpsGroundsTotalAllEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.CountriesHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CountryPickerFragment extends BaseDialogFragment implements CountrySelectListener, SelectedCountryAdapter.RemoveCountryListener, DialogInterface.OnShowListener {

    /**
     * Argument and saved-state keys. The gps, hide and district flags use string literals instead,
     * written by the factories and read back in onCreate, so both places must match.
     */
    private static final String ARG_COUNTRY = "country";
    private static final String ARG_SELECTED_COUNTRIES = "selected_countries";
    private static final String SELECTED_COUNTRY = "selected_country";
    /**
     * Countries still available to pick. In multiple mode anything moved to selectedCountries is
     * taken out of here, and it is added back when removed from the selection.
     */
    private List<Country> countries = new ArrayList<>();
    /**
     * Single-mode choice. It is updated on each adapter tap but reported only by save().
     */
    private Country selectedCountry;
    /**
     * Filled from the arguments by the list factory. Its being non-null when onCreateView runs is
     * what switches the view to multiple mode.
     */
    private List<Country> selectedCountries;
    /**
     * Bound by ButterKnife near the end of onCreateView, so it is null before then; onShow and the
     * download callbacks check it first.
     */
    @BindView(R.id.countries_progress)
    protected ProgressBar loadingBard;

    private CountryAdapter adapter;
    private SelectedCountryAdapter selectedAdapter;
    private CountrySelectListener selectListener;
    private MainActivityCallback callback;
    private EditText search;
    private boolean gps = false;
    private boolean hideDisabled = false;
    private boolean district = false;
    /**
     * Per-country totals fetched in GPS district mode, keyed by string as the endpoint's Map type
     * returns them.
     */
    private Map<String, Integer> counts = new HashMap<>();
    private DistrictCountrySelectListener districtCountrySelectListener;

    /**
     * Single-selection picker without GPS ordering; the given country starts as the selection.
     */
    public static CountryPickerFragment newInstance(Country selectedCountry) {
        CountryPickerFragment fragment = new CountryPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_COUNTRY, selectedCountry);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * GPS mode: inactive countries are sorted after active ones but still listed.
     */
    public static CountryPickerFragment newInstanceGps(Country selectedCountry) {
        return newInstanceGps(selectedCountry, false);
    }

    /**
     * With hideDisabled true, inactive countries are dropped instead of being sorted last.
     */
    public static CountryPickerFragment newInstanceGps(Country selectedCountry, boolean hideDisabled) {
        CountryPickerFragment fragment = new CountryPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_COUNTRY, selectedCountry);
        args.putBoolean("gps", true);
        args.putBoolean("hide", hideDisabled);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This factory always sets gps. When district is also true, onCreate fetches the per-country
     * counts and onCreateView shows the gps_soon panel.
     */
    public static CountryPickerFragment newInstanceGpsDistrict(Country selectedCountry, boolean hideDisabled, boolean district) {
        CountryPickerFragment fragment = new CountryPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_COUNTRY, selectedCountry);
        args.putBoolean("gps", true);
        args.putBoolean("hide", hideDisabled);
        args.putBoolean("district", district);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Multiple-selection picker. The list is wrapped in a CountriesHolder to fit in the arguments
     * Bundle, and onCreate unwraps it back into selectedCountries.
     */
    public static CountryPickerFragment newInstance(List<Country> selected) {
        CountryPickerFragment fragment = new CountryPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SELECTED_COUNTRIES, new CountriesHolder(selected));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar);

        if (getArguments() != null) {
            gps = getArguments().getBoolean("gps", false);
            hideDisabled = getArguments().getBoolean("hide", false);
            district = getArguments().getBoolean("district", false);
            if (getArguments().containsKey(ARG_COUNTRY)) {
                selectedCountry = getArguments().getParcelable(ARG_COUNTRY);
            }
            if (getArguments().containsKey(ARG_SELECTED_COUNTRIES)) {
                CountriesHolder holder = getArguments().getParcelable(ARG_SELECTED_COUNTRIES);
                if (holder != null) {
                    selectedCountries = holder.getCountries();
                }
            }
        }
        // onAttach runs before onCreate, so callback is already set when the host activity
        // implements MainActivityCallback. Otherwise the list stays empty and onShow downloads it.
        countries = new ArrayList<>();
        if (callback != null) {
            countries.addAll(callback.getCountries());
        }
        // Iterator.remove is used because removing from the list inside a for-each loop would
        // throw ConcurrentModificationException.
        if (hideDisabled) {
            Iterator<Country> iter = countries.iterator();
            while (iter.hasNext()) {
                Country c = iter.next();
                if (!c.isActive()) {
                    iter.remove();
                }
            }

        }
        if (gps) {
            // Active countries compare by order. Any pair with an inactive country puts the active
            // one first: active A versus inactive B gives Boolean.compare(false, true) = -1, so A
            // sorts first. Two inactive countries compare equal and keep their relative order,
            // since Collections.sort is stable.
            Collections.sort(countries, (o1, o2) -> {
                if (o1.isActive() && o2.isActive()) {
                    return Integer.compare(o1.getOrder(), o2.getOrder());
                } else {
                    return Boolean.compare(o2.getActive(), o1.getActive());
                }
            });
        } else {
            // Without GPS, activity is ignored and only order counts.
            Collections.sort(countries, (o1, o2) -> Integer.compare(o1.getOrder(), o2.getOrder()));
        }
        // Counts are only needed in GPS district mode; otherwise the map is left empty for the
        // adapter.
        if (gps && district) {
            fetchCount();
        } else {
            counts.clear();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the single-mode choice is saved. The multiple-mode list is not stored here, so
        // onCreate takes it from the arguments again.
        outState.putParcelable(SELECTED_COUNTRY, selectedCountry);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog.getWindow() != null) {
            // Lets the dialog's content draw under the status bar.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The download is scheduled whenever there are no countries. After recreation, the saved
        // selection is restored as well.
        if (countries.size() == 0) {
            dialog.setOnShowListener(this);
        }
        if (savedInstanceState != null) {
            selectedCountry = savedInstanceState.getParcelable(SELECTED_COUNTRY);
        }

        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (countries.size() <= 0) {
            Bundle parameters = new Bundle();
            parameters.putInt("lang_id", ((PritaNexApp) getContext().getApplicationContext()).getLanguageId());
            // The progress bar stays visible until one of the two callbacks hides it.
            if (loadingBard != null) loadingBard.setVisibility(View.VISIBLE);
            new DownloadTask(getContext())
                    .setParameters(parameters)
                    .setCallback(new RestCallback<List<Country>>() {
                        @Override
                        public void onSuccess(List<Country> returnedObject) {
                            // The contents are replaced in place instead of assigning a new list,
                            // so the list object passed to CountryAdapter in onCreateView is the
                            // one that changes.
                            countries.clear();
                            countries.addAll(returnedObject);
                            if (hideDisabled) {
                                Iterator<Country> iter = countries.iterator();
                                while (iter.hasNext()) {
                                    if (!iter.next().isActive()) {
                                        iter.remove();
                                    }
                                }
                            }
                            // Already chosen countries are removed so each country appears in only
                            // one of the two lists; removeAll matches them through Country.equals.
                            if (selectedCountries != null) {
                                countries.removeAll(selectedCountries);
                            }
                            // Only GPS mode sorts the download. Otherwise the order returned by
                            // the endpoint is kept.
                            if (gps) {
                                Collections.sort(countries, (o1, o2) -> {
                                    if (o1.isActive() && o2.isActive()) {
                                        return Integer.compare(o1.getOrder(), o2.getOrder());
                                    } else {
                                        return Boolean.compare(o2.getActive(), o1.getActive());
                                    }
                                });
                            }
                            // The null checks guard against the response arriving before
                            // onCreateView has created the adapter and bound the progress bar.
                            if (adapter != null) adapter.notifyDataSetChanged();
                            if (loadingBard != null) loadingBard.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(String error) {
                            // On failure the list stays empty and only the progress bar changes.
                            if (loadingBard != null) loadingBard.setVisibility(View.GONE);
                        }
                    })
                    .execute(new CountriesEndpoint());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.dialog_countries, container, false);

        RecyclerView countries_list = root.findViewById(R.id.countries_recycler);
        countries_list.setItemAnimator(null);
        countries_list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Single mode: the adapter gets the one selected country, the GPS flag and the counts map.
        if (selectedCountries == null) {
            adapter = new CountryAdapter(getContext(), countries, this, selectedCountry, gps, counts);
        } else {
            // Multiple mode: chosen countries leave the available list before the adapter is
            // built, the same rule onShow applies to downloaded data.
            countries.removeAll(selectedCountries);
            adapter = new CountryAdapter(getContext(), countries, this, selectedCountries, gps);
        }
        countries_list.setAdapter(adapter);
        RecyclerView selected_list = root.findViewById(R.id.selected_countries_recycler);
        selected_list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The selected list only gets an adapter in multiple mode; in single mode it shows
        // nothing.
        if (selectedCountries != null) {
            selectedAdapter = new SelectedCountryAdapter(getContext(), selectedCountries, this);
            selected_list.setAdapter(selectedAdapter);
        }

        search = root.findViewById(R.id.countries_search_box);
        search.addTextChangedListener(searchWatcher);
        // In district mode the gps_soon panel is shown over the content. Tapping the panel just
        // hides it, while its button asks the parent to switch to public and closes the picker.
        if (district) {
            root.findViewById(R.id.gps_soon).setVisibility(View.VISIBLE);
            root.findViewById(R.id.gps_soon).setOnClickListener((view) -> {
                view.setVisibility(View.GONE);
            });
            root.findViewById(R.id.gps_soon_btn).setOnClickListener((view) -> {
                if (districtCountrySelectListener != null) {
                    districtCountrySelectListener.SwitchToPublic();
                }
                dismiss();
            });
        }
        // Binding comes after the manual lookups, so loadingBard and the save and back clicks only
        // work from here on.
        ButterKnife.bind(this, root);
        // Hidden at start; onShow makes it visible only while a download runs.
        loadingBard.setVisibility(View.GONE);
        return root;
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each keystroke re-filters with the full current text, not only the changed part.
            adapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void removeCountry(Country country, int position) {
        // Removes by position, so position must index selectedCountries exactly as the selected
        // adapter shows it.
        selectedCountries.remove(position);
        selectedAdapter.notifyDataSetChanged();

        // The country goes back into the available list and is re-sorted with the same rules as
        // onCreate. The current search text is then applied again, so the country only appears if
        // it matches.
        countries.add(country);
        if (gps) {
            Collections.sort(countries, (o1, o2) -> {
                if (o1.isActive() && o2.isActive()) {
                    return Integer.compare(o1.getOrder(), o2.getOrder());
                } else {
                    return Boolean.compare(o2.getActive(), o1.getActive());
                }
            });
        } else {
            Collections.sort(countries, (o1, o2) -> Integer.compare(o1.getOrder(), o2.getOrder()));
        }
        adapter.getFilter().filter(search.getText().toString());
    }

    @Override
    public void onSelectCountry(Country country) {
        // The choice is only remembered here; nothing is reported until save().
        selectedCountry = country;
    }

    @OnClick(R.id.countries_save_btn)
    public void save() {
        // Both results are sent whatever the mode, so the listener can receive null for the unused
        // one; for example, selectedCountries is null in single mode.
        if (selectListener != null) {
            selectListener.onSelectCountry(selectedCountry);
            selectListener.onMultipleSelect(selectedCountries);
        }
        dismiss();
    }

    @OnClick(R.id.back_btn)
    public void back() {
        // Closes without reporting the selection.
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Listeners come only from a parent fragment, never from the activity. Without a parent,
        // save() just dismisses.
        if (getParentFragment() != null && getParentFragment() instanceof CountrySelectListener) {
            selectListener = (CountrySelectListener) getParentFragment();
        }

        if (getParentFragment() != null && getParentFragment() instanceof DistrictCountrySelectListener) {
            districtCountrySelectListener = (DistrictCountrySelectListener) getParentFragment();
        }

        // The activity, not the parent fragment, supplies the preloaded countries that onCreate
        // reads.
        if (context instanceof MainActivityCallback) {
            callback = (MainActivityCallback) context;
        }
    }

    @Override
    public void onMultipleSelect(List<Country> countries) {
        if (selectedCountries == null) {
            selectedCountries = new ArrayList<>();
        }

        // Additions go into the selected list and are taken out of the available list. The current
        // filter is then reapplied so the view reflects both changes.
        selectedCountries.addAll(countries);
        selectedAdapter.notifyDataSetChanged();
        this.countries.removeAll(countries);
        adapter.getFilter().filter(search.getText().toString());
    }


    /**
     * Requests totals for all countries at once, identified by the logged user's id and hash. It
     * starts from onCreate, before any view exists, and its result is applied whenever it arrives.
     */
    private void fetchCount() {
        Bundle parameters = new Bundle();
        parameters.putLong("id_user", getCallback().getLoggedUser().getId());
        parameters.putString("lang", getCallback().getLanguage());
        parameters.putString("hash", getCallback().getLoggedUser().getHash());
        parameters.putString("country", "all");
        new DownloadTask(getContext())
                .setParameters(parameters)
                .setCallback(new RestCallback<Map<String, Integer>>() {
                    @Override
                    public void onSuccess(Map<String, Integer> returnedObject) {
                        Log.d("counts", returnedObject.toString());
                        Log.d("counts", ""+returnedObject.size());

                        // The map is refilled in place because this same object was passed to
                        // CountryAdapter. A null getContext() means the fragment is detached, so
                        // the adapter is not refreshed.
                        counts.clear();
                        counts.putAll(returnedObject);
                        if (adapter != null && getContext() != null) adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String error) {
                        // Errors are only logged, and counts keeps its previous contents.
                        Log.d("counts err", error);
                    }
                })
                .executeParallel(new GpsGroundsTotalAllEndpoint());
    }

    /**
     * Implemented by a parent fragment to leave district mode; onAttach picks it up.
     */
    interface DistrictCountrySelectListener {
        void SwitchToPublic();
    }
}
