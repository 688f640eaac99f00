/*
 * Shows a dialog for choosing one country for a story, with a search box and a scrolling list. The
 * country list is requested as soon as the fragment is created, so the request can finish before
 * or after the view exists. The `loaded` flag and the null checks on the progress bar and adapter
 * cover both orders. The request callback refills the same `countries` list object that was handed
 * to the adapter. A tapped country is only remembered until Save, which passes it to the parent
 * fragment if that fragment is a `CountrySelectListener`, then closes the dialog.
 */
package cz.pritanex.pritanex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.adapter.CountryAdapter;
import cz.pritanex.pritanex.dialog.BaseDialogFragment;
import cz.pritanex.pritanex.listener.CountrySelectListener;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.rest.StorySelectedCountriesEndpoint;

import java.util.ArrayList;
import java.util.List;

public class StoryCountryPickerDialogFragment extends BaseDialogFragment implements CountrySelectListener {

    private EditText search;
    /**
     * This list object is handed to the adapter in `onCreateView`, so it is refilled in place and
     * never replaced.
     */
    private List<Country> countries = new ArrayList<>();
    private CountryAdapter adapter;
    /**
     * Passed to the adapter unchanged; nothing in this class sets it to true.
     */
    private boolean gps = false;
    @BindView(R.id.countries_progress)
    protected ProgressBar loadingBard;
    private Country selectedCountry;
    /**
     * Set when the country request ends, whether it succeeds or fails, so a view created later
     * starts with the progress bar hidden.
     */
    private boolean loaded = false;

    private CountrySelectListener selectListener;


    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every keystroke. `adapter` is non-null here because the watcher is only
            // attached after the adapter is built.
            adapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    public static StoryCountryPickerDialogFragment newInstance() {
        return new StoryCountryPickerDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fetchCountries();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is added to the window, so it is done
        // here, before the dialog gets its view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs in `onStart`, once the dialog window exists, so the dialog spans the full width
            // and is only as tall as its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The transparent window background leaves only the layout's own background visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_story_countries, container, false);
        RecyclerView recycler = view.findViewById(R.id.countries_recycler);
        // With no item animator, refreshing or filtering the list swaps rows without animation.
        recycler.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager((layoutManager));
        // `selectedCountry` is passed in when the adapter is built, so a view created again after
        // a selection starts with that country marked.
        adapter = new CountryAdapter(getContext(), countries, this, selectedCountry, gps);
        recycler.setAdapter(adapter);
        search = view.findViewById(R.id.countries_search_box);
        search.addTextChangedListener(searchWatcher);
        // `loadingBard` is null until this bind runs, so the visibility line below must come after
        // it; the bind also connects the save button.
        ButterKnife.bind(this, view);
        // If the download already finished before the view existed, the spinner starts hidden.
        loadingBard.setVisibility(loaded ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void onSelectCountry(Country country) {
        // Only stored; nothing reaches the listener until `save()` runs.
        selectedCountry = country;
    }

    @Override
    public void onMultipleSelect(List<Country> country) {

    }

    @OnClick(R.id.button_save)
    public void save() {
        // If nothing was tapped, `selectedCountry` is still null and null is what gets passed on.
        if (selectListener != null) selectListener.onSelectCountry(selectedCountry);
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a parent fragment is taken as the listener, so the result is delivered only when
        // the dialog is shown from a fragment's child fragment manager.
        if (getParentFragment() != null && getParentFragment() instanceof CountrySelectListener) {
            selectListener = (CountrySelectListener) getParentFragment();
        }
        if (context instanceof MainActivityCallback) {
            // `fetchCountries()` in `onCreate` reads this callback, which works because `onAttach`
            // runs before `onCreate`.
            callback = (MainActivityCallback) context;
        }
    }

    /**
     * Sends the logged-in user's id, hash and language to the selected-countries endpoint, which
     * is built from the callback's country list.
     */
    private void fetchCountries() {
        Bundle bundle = new Bundle();
        bundle.putLong("id_user", getCallback().getLoggedUser().getId());
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());
        new DownloadTask(getContext())
                .setParameters(bundle)
                .setCallback(new RestCallback<List<Country>>() {
                    @Override
                    public void onSuccess(List<Country> countries) {
                        // Clearing and refilling in place keeps the list object the adapter holds.
                        StoryCountryPickerDialogFragment.this.countries.clear();
                        StoryCountryPickerDialogFragment.this.countries.addAll(countries);
                        loaded = true;
                        if (loadingBard != null) loadingBard.setVisibility(View.GONE);
                        // The `getContext()` check skips the refresh once the fragment is
                        // detached.
                        if (adapter != null && getContext() != null)
                            adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String error) {
                        // On failure the error is only logged, the list stays empty and the
                        // spinner is hidden.
                        Log.d("counts err", error);
                        loaded = true;
                        if (loadingBard != null) loadingBard.setVisibility(View.GONE);
                    }
                }).executeParallel(
                new StorySelectedCountriesEndpoint(getCallback().getCountries())
        );
    }


}
