/*
 * Edits a Bundle of blog filter values and hands it back to the blog page: the sort order, city, a
 * fish size range, and semicolon-joined id lists for categories, fishing types, languages,
 * countries and fish types. On creation it takes earlier filters from its arguments, or starts
 * with newest-first ordering. Once the view exists it restores the inputs and buttons from that
 * Bundle, matching stored ids against lists from the host callback. Picker dialogs in the child
 * fragment manager feed selections back through the listener methods, which replace the in-memory
 * lists and redraw the matching button. search() writes the lists and text fields into the Bundle,
 * pops this screen and binds the blog page with the result.
 */
package cz.pritanex.pritanex.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.HomePagesAdapter;
import cz.pritanex.pritanex.listener.CategorySelectListener;
import cz.pritanex.pritanex.listener.CountrySelectListener;
import cz.pritanex.pritanex.listener.FishSelectListener;
import cz.pritanex.pritanex.listener.FishingSelectListener;
import cz.pritanex.pritanex.listener.LanguagesSelectListener;
import cz.pritanex.pritanex.listener.MainFragmentManager;
import cz.pritanex.pritanex.model.Category;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.Fish;
import cz.pritanex.pritanex.model.Fishing;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.util.AnalyticsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The five listener interfaces are the return path from the picker dialogs. The single-item
 * callbacks for fish, fishing and category, and the multi-country one, are left empty: this screen
 * uses the multi-select forms and a single country.
 */
public class BlogFilterFragment extends BaseFragment implements CountrySelectListener, FishSelectListener, LanguagesSelectListener, FishingSelectListener, CategorySelectListener {

    /**
     * Argument key for the Bundle of filters from a previous search; the second argument key,
     * "params", is written as a literal.
     */
    private static final String ARG_OLD_FILTERS = "old_filters";
    /**
     * Working filter Bundle, never null after onCreate. The sort handlers write order_by into it
     * at once, while every other key is written or removed only in search().
     */
    private Bundle filters;
    /**
     * Bundle received from the caller and forwarded unchanged under "params" when the results are
     * bound.
     */
    private Bundle params;
    /**
     * Joined into id_category at the start of search() and cleared by refresh().
     */
    private List<Integer> selectedCategories = new ArrayList<>();
    /**
     * Current selection for each picker. These lists are filled in onViewCreated and replaced
     * wholesale by the listener callbacks, which store the list they receive rather than building
     * a new one.
     */
    private List<Language> languages = new ArrayList<>();
    private List<Country> countries = new ArrayList<>();
    private List<Fish> fishes = new ArrayList<>();
    private List<Fishing> fishings = new ArrayList<>();
    private List<Category> categories = new ArrayList<>();

    @BindView(R.id.blog_filter_item_city)
    protected EditText inputCity;

    /**
     * The four sort rows use the view's selected state to show which ordering is active.
     */
    @BindView(R.id.blog_filter_from_new)
    protected LinearLayout fromNew;

    @BindView(R.id.blog_filter_from_best)
    protected LinearLayout fromBest;

    @BindView(R.id.blog_filter_from_visit)
    protected LinearLayout fromVisit;

    @BindView(R.id.blog_filter_from_fav)
    protected LinearLayout fromFav;

    @BindView(R.id.blog_filter_choose_language)
    protected Button languagesBtn;

    @BindView(R.id.blog_filter_choose_countries)
    protected Button countriesBtn;

    /**
     * Each picker has a container that opens it, a Button showing the joined names, and an
     * ImageButton that clears the selection or opens the picker.
     */
    @BindView(R.id.blog_filter_choose_countries_container)
    protected LinearLayout countriesBtnContainer;

    @BindView(R.id.blog_filter_clear_countries)
    protected ImageButton clearCountries;

    @BindView(R.id.blog_filter_choose_language_container)
    protected LinearLayout languagesBtnContainer;

    @BindView(R.id.blog_filter_clear_languages)
    protected ImageButton clearLanguages;

    @BindView(R.id.blog_filter_choose_fishes)
    protected Button fishesBtn;

    @BindView(R.id.blog_filter_choose_fishes_container)
    protected LinearLayout fishesBtnContainer;

    @BindView(R.id.blog_filter_clear_fishes)
    protected ImageButton clearFishes;

    @BindView(R.id.gallery_filter_choose_fishings)
    protected Button fishingsBtn;

    @BindView(R.id.gallery_filter_choose_fishings_container)
    protected LinearLayout fishingsBtnContainer;

    @BindView(R.id.gallery_filter_clear_fishings)
    protected ImageButton clearFishings;

    @BindView(R.id.gallery_filter_choose_category)
    protected Button categoryBtn;

    @BindView(R.id.gallery_filter_choose_category_container)
    protected LinearLayout categoryBtnContainer;

    @BindView(R.id.gallery_filter_clear_category)
    protected ImageButton clearCategory;

    @BindView(R.id.blog_filter_item_size_from)
    protected EditText sizeFrom;

    @BindView(R.id.blog_filter_item_size_to)
    protected EditText sizeTo;

    public BlogFilterFragment() {
    }

    /**
     * Both bundles are stored as fragment arguments so they come back on recreation. Either may be
     * null, and onCreate replaces a null filters Bundle with a default one.
     */
    public static BlogFilterFragment newInstance(final Bundle filters, final Bundle params) {
        final BlogFilterFragment fragment = new BlogFilterFragment();
        final Bundle args = new Bundle();
        args.putBundle(ARG_OLD_FILTERS, filters);
        args.putBundle("params", params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filters = getArguments().getBundle(ARG_OLD_FILTERS);
            params = getArguments().getBundle("params");
        }
        // Without earlier filters a fresh newest-first Bundle is used, so later code reads filters
        // without null checks.
        if (filters == null) {
            filters = createNewFilters();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blog_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Text values are stored as strings, in the same form search() writes them after trimming.
        if (filters.containsKey("city")) {
            inputCity.setText(filters.getString("city"));
        }
        if (filters.containsKey("fish_size_from")) {
            sizeFrom.setText(filters.getString("fish_size_from"));
        }
        if (filters.containsKey("fish_size_to")) {
            sizeTo.setText(filters.getString("fish_size_to"));
        }
        // Each stored sort key re-runs its click handler, which highlights the row and writes the
        // same value back. An unrecognised value leaves no row highlighted.
        if (filters.containsKey("order_by")) {
            switch (filters.getString("order_by")) {
                case "date_time":
                    doFromNew();
                    break;
                case "likes":
                    doFromBest();
                    break;
                case "views":
                    doFromVisit();
                    break;
                case "date_time_fav":
                    doFromFav();
                    break;
            }
        }
        // The outer loop walks Category.getAll() in its own order, and the inner loop breaks on
        // the first matching id. Each category is therefore added at most once, in catalogue
        // order, and ids with no catalogue entry are ignored. Example: "5;2;" splits to ["5","2"],
        // and if the catalogue lists 2 before 5, the button shows category 2 first.
        if (filters.containsKey("id_category")) {
            final StringBuilder text = new StringBuilder();
            final List<Category> categories = Category.getAll();
            final List<String> selectedCat = Arrays.asList(filters.getString("id_category").split(";"));
            for (final Category category : categories) {
                for (final String id : selectedCat) {
                    // The emptiness check skips blank tokens, such as the one a leading separator
                    // produces. Because && short-circuits, parsing runs only on non-blank tokens.
                    if (!id.trim().isEmpty() && category.id == Integer.parseInt(id)) {
                        this.categories.add(category);
                        text.append(getString(category.stringRes));
                        text.append(", ");
                        break;
                    }
                }
            }
            if (text.length() > 0) {
                // Deletes one character, the comma of the final ", " separator: "Lake, River, "
                // becomes "Lake, River ".
                text.delete(text.length() - 2, text.length() - 1);
                categoryBtn.setText(text.toString());
                // The close icon and the active background mark a field with a selection. The
                // empty state uses the down arrow and the plain background, as in refresh() and
                // the listener callbacks.
                clearCategory.setImageResource(R.drawable.ic_close);
                categoryBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2_active);
            }
        }
        if (filters.containsKey("ids_fishing_type")) {
            final StringBuilder text = new StringBuilder();
            // Fishing, language, country and fish names come from lists supplied by the host
            // callback. Their ids are parsed with Long.valueOf and compared to getId() with
            // equals.
            final List<Fishing> fishings = getCallback().getFishings();
            final List<String> fishingsIds = Arrays.asList(filters.getString("ids_fishing_type").split(";"));
            for (final Fishing fishing : fishings) {
                for (final String fishingId : fishingsIds) {
                    if (!fishingId.trim().isEmpty() && fishing.getId().equals(Long.valueOf(fishingId))) {
                        this.fishings.add(fishing);
                        text.append(fishing.getName());
                        text.append(", ");
                        break;
                    }
                }
            }
            if (text.length() > 0) {
                text.delete(text.length() - 2, text.length() - 1);
                fishingsBtn.setText(text.toString());
                clearFishings.setImageResource(R.drawable.ic_close);
                fishingsBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2_active);
            }
        }
        if (filters.containsKey("ids_language")) {
            final StringBuilder text = new StringBuilder();
            final List<Language> languages = getCallback().getLanguages();
            // search() writes ids_language with a leading ";" (for example ";3;7;"). split
            // therefore yields an empty first token, which the isEmpty check skips, while trailing
            // empty tokens are dropped by split.
            final List<String> languagesIds = Arrays.asList(filters.getString("ids_language").split(";"));
            for (final Language language : languages) {
                for (final String languageId : languagesIds) {
                    if (!languageId.trim().isEmpty() && language.getId().equals(Long.valueOf(languageId))) {
                        this.languages.add(language);
                        text.append(language.getName());
                        text.append(", ");
                        break;
                    }
                }
            }
            if (text.length() > 0) {
                text.delete(text.length() - 2, text.length() - 1);
                languagesBtn.setText(text.toString());
                clearLanguages.setImageResource(R.drawable.ic_close);
                languagesBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2_active);
            }
        }
        if (filters.containsKey("ids_country")) {
            final StringBuilder text = new StringBuilder();
            // Restoring can add several countries here, although the country picker callback keeps
            // at most one.
            final List<Country> countries = getCallback().getCountries();
            final List<String> countriesIds = Arrays.asList(filters.getString("ids_country").split(";"));
            for (final Country country : countries) {
                for (final String countryId : countriesIds) {
                    if (!countryId.trim().isEmpty() && country.getId().equals(Long.valueOf(countryId))) {
                        this.countries.add(country);
                        text.append(country.getName());
                        text.append(", ");
                        break;
                    }
                }
            }
            if (text.length() > 0) {
                text.delete(text.length() - 2, text.length() - 1);
                countriesBtn.setText(text.toString());
                clearCountries.setImageResource(R.drawable.ic_close);
                countriesBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2_active);
            }
        }
        if (filters.containsKey("ids_fish_type")) {
            final StringBuilder text = new StringBuilder();
            final List<Fish> fishes = getCallback().getFishes();
            final List<String> fishesIds = Arrays.asList(filters.getString("ids_fish_type").split(";"));
            for (final Fish fish : fishes) {
                for (final String fishId : fishesIds) {
                    if (!fishId.trim().isEmpty() && fish.getId().equals(Long.valueOf(fishId))) {
                        this.fishes.add(fish);
                        text.append(fish.getName());
                        text.append(", ");
                        break;
                    }
                }
            }
            if (text.length() > 0) {
                text.delete(text.length() - 2, text.length() - 1);
                fishesBtn.setText(text.toString());
                clearFishes.setImageResource(R.drawable.ic_close);
                fishesBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2_active);
            }
        }
        // Each text field's watcher switches to the active background while the field holds any
        // text, and back to the plain one when it is emptied.
        inputCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    inputCity.setBackgroundResource(R.drawable.gallery_filter_input_3_active);
                } else {
                    inputCity.setBackgroundResource(R.drawable.gallery_filter_input_3);
                }
            }
        });
        sizeFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    sizeFrom.setBackgroundResource(R.drawable.gallery_filter_input_3_active);
                } else {
                    sizeFrom.setBackgroundResource(R.drawable.gallery_filter_input_3);
                }
            }
        });
        sizeTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    sizeTo.setBackgroundResource(R.drawable.gallery_filter_input_3_active);
                } else {
                    sizeTo.setBackgroundResource(R.drawable.gallery_filter_input_3);
                }
            }
        });
    }

    /**
     * Builds the final filters from the current screen state, forwards them with the caller's
     * params to the blog page, then logs a "filter" analytics event. Every filter key is either
     * set from a non-empty value or removed, so a field cleared on screen also disappears from the
     * Bundle. order_by is left as the sort handlers set it.
     */
    @OnClick(R.id.blog_filter_do_search)
    protected void search() {
        // The host activity must be a MainActivity; any other host makes this cast throw
        // ClassCastException.
        final MainFragmentManager manager = ((MainActivity) getActivity()).getMainFragmentManager();
        final Bundle params = new Bundle();
        // bind_type tells the blog page that the bundle comes from this filter screen.
        params.putInt("bind_type", BlogFragment.BIND_TYPE_FILTER);

        final StringBuilder selectedCategoriesJoined = new StringBuilder();
        for(final Integer i : selectedCategories) {
            selectedCategoriesJoined.append(String.valueOf(i)).append(";");
        }
        if (selectedCategoriesJoined.length() > 0) {
            filters.putString("id_category", selectedCategoriesJoined.toString());
        } else {
            filters.remove("id_category");
        }

        // Text inputs are trimmed, so a value of only spaces counts as empty and removes the key.
        if (!inputCity.getText().toString().trim().isEmpty()) {
            filters.putString("city", inputCity.getText().toString().trim());
        } else {
            filters.remove("city");
        }
        if (!sizeFrom.getText().toString().trim().isEmpty()) {
            filters.putString("fish_size_from", sizeFrom.getText().toString().trim());
        } else {
            filters.remove("fish_size_from");
        }
        if (!sizeTo.getText().toString().trim().isEmpty()) {
            filters.putString("fish_size_to", sizeTo.getText().toString().trim());
        } else {
            filters.remove("fish_size_to");
        }
        if (languages.size() > 0) {
            // Languages are joined with a leading separator, so ids 3 and 7 give ";3;7;". The
            // other lists have no leading separator and give "3;7;".
            StringBuilder langIds = new StringBuilder(";");
            for (Language language : languages) {
                langIds.append(String.valueOf(language.getId())).append(";");
            }
            filters.putString("ids_language", langIds.toString());
        } else {
            filters.remove("ids_language");
        }
        if (countries.size() > 0) {
            StringBuilder countryIds = new StringBuilder();
            for (Country country : countries) {
                countryIds.append(String.valueOf(country.getId())).append(";");
            }
            // Besides the joined list, the first country is stored on its own twice: its id as
            // id_country and its ISO code in lower case as first_country. With no country
            // selected, all three keys are removed.
            filters.putLong("id_country", countries.get(0).getId());
            filters.putString("ids_country", countryIds.toString());
            if (!countries.isEmpty()) {
                filters.putString("first_country", countries.get(0).getIso().toLowerCase());
            }
        } else {
            filters.remove("ids_country");
            filters.remove("id_country");
            filters.remove("first_country");
        }
        if (fishings.size() > 0) {
            StringBuilder fishingIds = new StringBuilder();
            for (Fishing fishing : fishings) {
                fishingIds.append(String.valueOf(fishing.getId())).append(";");
            }
            filters.putString("ids_fishing_type", fishingIds.toString());
        } else {
            filters.remove("ids_fishing_type");
        }
        // This block runs after the selectedCategories block, so its value is the one id_category
        // keeps. Categories 2 and 5, for example, give "2;5;".
        if (categories.size() > 0) {
            StringBuilder fishCat = new StringBuilder();
            for (Category category : categories) {
                fishCat.append(String.valueOf(category.id)).append(";");
            }
            filters.putString("id_category", fishCat.toString());
        } else {
            filters.remove("id_category");
        }
        if (fishes.size() > 0) {
            StringBuilder fishIds = new StringBuilder();
            for (Fish fish : fishes) {
                fishIds.append(String.valueOf(fish.getId())).append(";");
            }
            filters.putString("ids_fish_type", fishIds.toString());
        } else {
            filters.remove("ids_fish_type");
        }
        params.putBundle("filters", filters);
        params.putBundle("params", this.params);
        // Pops back through the entry named after this class, inclusive, which removes this screen
        // and anything above it before the blog page is bound.
        getFragmentManager().popBackStackImmediate(BlogFilterFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The blog page receives the filters and the caller's params nested in one Bundle, under
        // "filters" and "params".
        manager.bindItem(HomePagesAdapter.POSITION_BLOG, params);

        final Bundle bx = new Bundle();
        bx.putString("section", "blog");
        // getLoggedUser() is dereferenced here, so it must not return null. This runs after the
        // screen has been popped and the results bound.
        bx.putLong("user_id", getCallback().getLoggedUser().getId());
        AnalyticsUtils.logEvent(getContext(), "filter", bx);
    }

    /**
     * The icon beside the language button both clears and opens. With a selection, it clears
     * through the normal callback so the text, icon and background reset together; with none, it
     * opens the picker.
     */
    @OnClick(R.id.blog_filter_clear_languages)
    protected void clearLanguages() {
        if (languages != null && !languages.isEmpty()) {
            onSelectLanguages(new ArrayList<>());
        } else {
            selectLanguages();
        }
    }

    @OnClick(R.id.blog_filter_clear_countries)
    protected void clearCountries() {
        if (countries != null && !countries.isEmpty()) {
            // Passing null empties the country list and resets its button to the placeholder.
            onSelectCountry(null);
        } else {
            selectCountries();
        }
    }

    @OnClick(R.id.blog_filter_clear_fishes)
    protected void clearFishes() {
        if (fishes != null && !fishes.isEmpty()) {
            onMultipleSelectFishes(new ArrayList<>());
        } else {
            selectFishes();
        }
    }

    @OnClick(R.id.gallery_filter_clear_fishings)
    protected void clearFishings() {
        if (fishings != null && !fishings.isEmpty()) {
            onMultipleSelectFishing(new ArrayList<>());
        } else {
            selectFishings();
        }
    }

    @OnClick(R.id.gallery_filter_clear_category)
    protected void clearCategories() {
        if (categories != null && !categories.isEmpty()) {
            onMultipleSelectCategories(new ArrayList<>());
        } else {
            selectCategories();
        }
    }

    /**
     * Resets every control to its empty state and the sort to newest. Apart from order_by, filters
     * is left alone here; the other keys keep their old values until search() rewrites or removes
     * them from the now-empty lists. clear() empties the list objects in place, and these may be
     * lists handed in earlier by a picker callback.
     */
    @OnClick(R.id.blog_filter_refresh)
    protected void refresh() {
        doFromNew();
        selectedCategories.clear();
        // languages
        languages.clear();
        languagesBtn.setText(getString(R.string.blog_filter_language));
        clearLanguages.setImageResource(R.drawable.ic_arrow_down);
        languagesBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2);
        // countries
        countries.clear();
        countriesBtn.setText(getString(R.string.blog_filter_country));
        clearCountries.setImageResource(R.drawable.ic_arrow_down);
        countriesBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2);
        // input city
        inputCity.setText("");
        // fishings type
        fishings.clear();
        fishingsBtn.setText(getString(R.string.add_fishing_type));
        clearFishings.setImageResource(R.drawable.ic_arrow_down);
        fishingsBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2);
        // category
        categories.clear();
        categoryBtn.setText(R.string.blog_filter_category);
        clearCategory.setImageResource(R.drawable.ic_arrow_down);
        categoryBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2);
        // fish
        fishes.clear();
        fishesBtn.setText(getString(R.string.blog_filter_fish_type));
        clearFishes.setImageResource(R.drawable.ic_arrow_down);
        fishesBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2);
        // fish size
        sizeFrom.setText("");
        sizeTo.setText("");
    }

    /**
     * The sort rows act as a single choice: each handler deselects the other three, selects its
     * own row, and writes its order_by value (date_time, likes, views or date_time_fav) straight
     * into filters.
     */
    @OnClick(R.id.blog_filter_from_new)
    protected void doFromNew() {
        fromBest.setSelected(false);
        fromVisit.setSelected(false);
        fromFav.setSelected(false);
        fromNew.setSelected(true);
        filters.putString("order_by", "date_time");
    }

    @OnClick(R.id.blog_filter_from_best)
    protected void doFromBest() {
        fromVisit.setSelected(false);
        fromFav.setSelected(false);
        fromNew.setSelected(false);
        fromBest.setSelected(true);
        filters.putString("order_by", "likes");
    }

    @OnClick(R.id.blog_filter_from_visit)
    protected void doFromVisit() {
        fromFav.setSelected(false);
        fromNew.setSelected(false);
        fromBest.setSelected(false);
        fromVisit.setSelected(true);
        filters.putString("order_by", "views");
    }

    @OnClick(R.id.blog_filter_from_fav)
    protected void doFromFav() {
        fromNew.setSelected(false);
        fromBest.setSelected(false);
        fromVisit.setSelected(false);
        fromFav.setSelected(true);
        filters.putString("order_by", "date_time_fav");
    }

    /**
     * Shows the language picker as a dialog in the child fragment manager, passing the current
     * list. The dialog is added to the child back stack and tagged with the picker's class name.
     */
    @OnClick(R.id.blog_filter_choose_language_container)
    protected void selectLanguages() {
        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        final LanguagesPickerFragment languagesPickerFragment = LanguagesPickerFragment.newInstance(4, languages);
        ft.addToBackStack(languagesPickerFragment.getClass().getSimpleName());
        languagesPickerFragment.show(ft, languagesPickerFragment.getClass().getSimpleName());
    }

    /**
     * Stores the given list as the new selection and rebuilds the button. A non-empty list joins
     * the names with ", " and shows the close icon and active background. An empty list restores
     * the placeholder text, the down arrow and the plain background.
     */
    @Override
    public void onSelectLanguages(List<Language> selectedLanguages) {
        this.languages = selectedLanguages;
        final StringBuilder text = new StringBuilder();
        for (final Language language : selectedLanguages) {
            text.append(language.getName());
            text.append(", ");
        }
        if (text.length() > 0) {
            text.delete(text.length() - 2, text.length() - 1);
            languagesBtn.setText(text.toString());
            clearLanguages.setImageResource(R.drawable.ic_close);
            languagesBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2_active);
        } else {
            languagesBtn.setText(getString(R.string.blog_filter_language));
            clearLanguages.setImageResource(R.drawable.ic_arrow_down);
            languagesBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2);
        }
    }

    @OnClick(R.id.blog_filter_choose_countries_container)
    protected void selectCountries() {
        // The picker gets only the first country as its preselected value, or null when none is
        // chosen.
        final Country selected = countries.size() > 0 ? countries.get(0) : null;
        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        final CountryPickerFragment countryPickerFragment = CountryPickerFragment.newInstanceGps(selected);
        ft.addToBackStack(countryPickerFragment.getClass().getSimpleName());
        countryPickerFragment.show(ft, countryPickerFragment.getClass().getSimpleName());
    }

    @Override
    public void onSelectCountry(Country country) {
        // A new list is created on every call, so the country selection holds zero or one entry
        // after this callback.
        this.countries = new ArrayList<>();
        if (country != null) {
            countries.add(country);
        }
        final StringBuilder text = new StringBuilder();
        for (final Country c : countries) {
            text.append(c.getName());
            text.append(", ");
        }
        if (text.length() > 0) {
            text.delete(text.length() - 2, text.length() - 1);
            countriesBtn.setText(text.toString());
            clearCountries.setImageResource(R.drawable.ic_close);
            countriesBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2_active);
        } else {
            countriesBtn.setText(getString(R.string.blog_filter_country));
            clearCountries.setImageResource(R.drawable.ic_arrow_down);
            countriesBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2);
        }
    }

    @OnClick(R.id.blog_filter_choose_fishes_container)
    protected void selectFishes() {
        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        final FishPickerFragment fishPickerFragment = FishPickerFragment.newInstance(fishes);
        ft.addToBackStack(fishPickerFragment.getClass().getSimpleName());
        fishPickerFragment.show(ft, fishPickerFragment.getClass().getSimpleName());
    }

    @Override
    public void onSelectFish(Fish fish) {
        //unused
    }

    /**
     * Follows the same display rules as onSelectLanguages, with the fish type placeholder for the
     * empty case.
     */
    @Override
    public void onMultipleSelectFishes(List<Fish> selected) {
        this.fishes = selected;
        final StringBuilder text = new StringBuilder();
        for (final Fish fish : selected) {
            text.append(fish.getName());
            text.append(", ");
        }
        if (text.length() > 0) {
            text.delete(text.length() - 2, text.length() - 1);
            fishesBtn.setText(text.toString());
            clearFishes.setImageResource(R.drawable.ic_close);
            fishesBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2_active);
        } else {
            fishesBtn.setText(getString(R.string.blog_filter_fish_type));
            clearFishes.setImageResource(R.drawable.ic_arrow_down);
            fishesBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2);
        }
    }

    @OnClick(R.id.gallery_filter_choose_fishings_container)
    protected void selectFishings() {
        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        final FishingPickerFragment fishingPickerFragment = FishingPickerFragment.newInstance(fishings);
        ft.addToBackStack(fishingPickerFragment.getClass().getSimpleName());
        fishingPickerFragment.show(ft, fishingPickerFragment.getClass().getSimpleName());
    }

    @Override
    public void onSelectFishing(Fishing fishing) {
        // unused
    }

    /**
     * Follows the same display rules as onSelectLanguages, with the add_fishing_type placeholder
     * for the empty case.
     */
    @Override
    public void onMultipleSelectFishing(List<Fishing> selected) {
        this.fishings = selected;
        final StringBuilder text = new StringBuilder();
        for (final Fishing fishing : selected) {
            text.append(fishing.getName());
            text.append(", ");
        }
        if (text.length() > 0) {
            text.delete(text.length() - 2, text.length() - 1);
            fishingsBtn.setText(text.toString());
            clearFishings.setImageResource(R.drawable.ic_close);
            fishingsBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2_active);
        } else {
            fishingsBtn.setText(getString(R.string.add_fishing_type));
            clearFishings.setImageResource(R.drawable.ic_arrow_down);
            fishingsBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2);
        }
    }

    @OnClick(R.id.gallery_filter_choose_category_container)
    protected void selectCategories() {
        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        final CategoryPickerFragment countryPickerFragment = CategoryPickerFragment.newInstance(categories);
        ft.addToBackStack(countryPickerFragment.getClass().getSimpleName());
        countryPickerFragment.show(ft, countryPickerFragment.getClass().getSimpleName());
    }

    /**
     * Categories display their localised names through getString(stringRes), not a name getter.
     */
    @Override
    public void onMultipleSelectCategories(List<Category> categories) {
        this.categories = categories;
        final StringBuilder text = new StringBuilder();
        for (final Category category : categories) {
            text.append(getString(category.stringRes));
            text.append(", ");
        }
        if (text.length() > 0) {
            text.delete(text.length() - 2, text.length() - 1);
            categoryBtn.setText(text.toString());
            clearCategory.setImageResource(R.drawable.ic_close);
            categoryBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2_active);
        } else {
            categoryBtn.setText(getString(R.string.blog_filter_category));
            clearCategory.setImageResource(R.drawable.ic_arrow_down);
            categoryBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2);
        }
    }

    @Override
    public void onSelectCategory(Category category) {
        // unused
    }

    @Override
    public void onMultipleSelect(List<Country> selected) {
        // unused
    }

    /**
     * The default filter Bundle holds only newest-first ordering.
     */
    private Bundle createNewFilters() {
        final Bundle bundle = new Bundle();
        bundle.putString("order_by", "date_time");
        return bundle;
    }

    /**
     * Delegates to the host callback's triggerBackPress and leaves filters unchanged.
     */
    @OnClick(R.id.toolbar_back_btn)
    protected void backClick() {
        getCallback().triggerBackPress();
    }

    /**
     * The name under which this screen is reported to analytics.
     */
    @Override
    protected String getAnalyticsScreenName() {
        return "blog_filter";
    }
}
