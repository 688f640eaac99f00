/*
 * Edits a gallery filter held in a Bundle. onCreate takes the Bundle passed to newInstance, or
 * makes one with order_by "recommended", and onViewCreated shows its keys in the views. Click
 * handlers, text watchers and the three picker callbacks then change the view state. The sort and
 * time handlers write order_by and past_months into the Bundle at once, but type, span, city, fish
 * sizes and the country, fish and fishing-type lists reach it only in search(), which pops this
 * fragment and rebinds the gallery page with the Bundle. Setting any narrowing filter while the
 * recommended sort is selected switches the sort to newest (date_time).
 */
package cz.pritanex.pritanex.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.HomePagesAdapter;
import cz.pritanex.pritanex.dialog.ResetFilterDialog;
import cz.pritanex.pritanex.listener.CountrySelectListener;
import cz.pritanex.pritanex.listener.FishSelectListener;
import cz.pritanex.pritanex.listener.FishingSelectListener;
import cz.pritanex.pritanex.listener.MainFragmentManager;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.Fish;
import cz.pritanex.pritanex.model.Fishing;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.view.RoundCheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picker results arrive through the three select-listener interfaces, and the reset confirmation
 * arrives through ResetFilterDialog.ResetFilterListener.
 */
public class GalleryFilterFragment extends BaseFragment implements CountrySelectListener, FishSelectListener, ResetFilterDialog.ResetFilterListener, FishingSelectListener {

    private static final String ARG_OLD_FILTERS = "old_filters"; //puvodni filtry galerie predane pri otevreni filtru

    /**
     * Grid column count, 2 or 3, changed only by doSpan2 and doSpan3 and written to the "span" key
     * by search(). If the Bundle has no "span" key, the span buttons keep their layout look and
     * search() still writes 3.
     */
    private int span = 3;
    @BindView(R.id.time_container)
    protected HorizontalScrollView timeContainer;
    @BindView(R.id.gallery_filter_all)
    protected LinearLayout timeAll;
    @BindView(R.id.gallery_filter_month)
    protected LinearLayout timeMonth;
    @BindView(R.id.gallery_filter_months)
    protected LinearLayout timeThreeM;
    @BindView(R.id.gallery_filter_year)
    protected LinearLayout timeYear;
    @BindView(R.id.gallery_filter_span_2)
    protected ImageButton span2;
    @BindView(R.id.gallery_filter_span_3)
    protected ImageButton span3;

    @BindView(R.id.gallery_type_all)
    protected TextView typeAll;
    @BindView(R.id.gallery_type_photo)
    protected TextView typePhoto;
    @BindView(R.id.gallery_type_video)
    protected TextView typeVideo;

    @BindView(R.id.gallery_filter_from_extra)
    protected LinearLayout fromRecommended;
    @BindView(R.id.gallery_filter_from_best)
    protected LinearLayout fromBest;
    @BindView(R.id.gallery_filter_from_visit)
    protected LinearLayout fromVisit;
    @BindView(R.id.gallery_filter_from_fav)
    protected LinearLayout fromFav;
    @BindView(R.id.gallery_filter_from_new)
    protected LinearLayout fromNew;

    @BindView(R.id.gallery_filter_choose_countries_container)
    protected LinearLayout countriesBtnContainer;
    @BindView(R.id.gallery_filter_choose_countries)
    protected Button countriesBtn;
    @BindView(R.id.gallery_filter_item_city)
    protected EditText inputCity;
    @BindView(R.id.gallery_filter_item_size_from)
    protected EditText sizeFrom;
    @BindView(R.id.gallery_filter_item_size_to)
    protected EditText sizeTo;

    @BindView(R.id.gallery_filter_choose_fishes_container)
    protected LinearLayout fishesBtnContainer;
    @BindView(R.id.gallery_filter_choose_fishes)
    protected Button fishesBtn;

    @BindView(R.id.gallery_filter_choose_fishings_container)
    protected LinearLayout fishingsBtnContainer;
    @BindView(R.id.gallery_filter_choose_fishings)
    protected Button fishingsBtn;

    @BindView(R.id.gallery_filter_clear_countries)
    protected ImageButton clearCountries;
    @BindView(R.id.gallery_filter_clear_fishes)
    protected ImageButton clearFishes;
    @BindView(R.id.gallery_filter_clear_fishings)
    protected ImageButton clearFishings;
    /**
     * Looked up by id in onViewCreated rather than bound, and hidden there when the filter Bundle
     * carries "leaderboard" true.
     */
    protected HorizontalScrollView ordersContainer;

    private List<RoundCheckBox> fishingTypes = new ArrayList<>();
    /**
     * The selected countries, fish and fishing types. onViewCreated restores them from id strings,
     * the picker callbacks replace each list with the one they receive (kept as is, not copied),
     * and search() turns them into ";"-terminated id strings.
     */
    private List<Country> countries = new ArrayList<>();
    private List<Fish> fishes = new ArrayList<>();
    private List<Fishing> fishings = new ArrayList<>();

    /**
     * Working filter Bundle. It is non-null after onCreate, and the restore code and handlers
     * below read or write it, so none of them may run before onCreate.
     */
    private Bundle filters;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_filter, container, false);
    }

    /**
     * oldFilters is stored under ARG_OLD_FILTERS for onCreate to read back. A null oldFilters
     * yields a fresh filter with the recommended sort.
     */
    public static GalleryFilterFragment newInstance(Bundle oldFilters) {
        GalleryFilterFragment fragment = new GalleryFilterFragment();

        Bundle args = new Bundle();
        args.putBundle(ARG_OLD_FILTERS, oldFilters);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Bundle.deepCopy exists only from API 26. There, edits made in this fragment leave
            // the argument Bundle untouched, so leaving without search discards them. Below API 26
            // the argument Bundle itself is the one edited.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.filters = getArguments().getBundle(ARG_OLD_FILTERS);

                if (filters != null) {
                    filters = filters.deepCopy();
                }
            } else {
                this.filters = getArguments().getBundle(ARG_OLD_FILTERS);
            }
        }

        // Reached with no arguments or no Bundle stored under ARG_OLD_FILTERS.
        if (filters == null) {
            filters = createNewFilters();
        }

        // Makes the order_by switch in onViewCreated select a sort button. A Bundle passed in
        // without this key would otherwise show no sort selected.
        if (!filters.containsKey("order_by")) {
            filters.putString("order_by", "recommended");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //nastavit defaulty

        if(filters.containsKey("type")) {
            String type = filters.getString("type");
            String[] split = type.split(";");

            if(split.length == 1){
                if(split[0].equals("1")){
                    typeAll.setVisibility(View.GONE);
                    typePhoto.setVisibility(View.VISIBLE);
                    typeVideo.setVisibility(View.GONE);
                }else{
                    typeAll.setVisibility(View.GONE);
                    typePhoto.setVisibility(View.GONE);
                    typeVideo.setVisibility(View.VISIBLE);
                }
            }else{
                typeAll.setVisibility(View.VISIBLE);
                typePhoto.setVisibility(View.GONE);
                typeVideo.setVisibility(View.GONE);
            }
        }else{
            typeAll.setVisibility(View.VISIBLE);
            typePhoto.setVisibility(View.GONE);
            typeVideo.setVisibility(View.GONE);
        }

        if(filters.containsKey("city")) {
            inputCity.setText(filters.getString("city"));
            // An empty stored value leaves the normal background; only non-empty text is marked
            // active.
            if(inputCity.length() > 0){
                inputCity.setBackgroundResource(R.drawable.gallery_filter_input_3_active);
            }
        }

        if(filters.containsKey("fish_size_from")) {
            sizeFrom.setText(filters.getString("fish_size_from"));
            if(sizeFrom.length() > 0){
                sizeFrom.setBackgroundResource(R.drawable.gallery_filter_input_3_active);
            }
        }

        if(filters.containsKey("fish_size_to")) {
            sizeTo.setText(filters.getString("fish_size_to"));
            if(sizeTo.length() > 0){
                sizeTo.setBackgroundResource(R.drawable.gallery_filter_input_3_active);
            }
        }

        // A value other than 2 or 3 is ignored, leaving the span field at its default of 3 with
        // the layout's button images.
        if(filters.containsKey("span")) {
            int span = filters.getInt("span");

            switch (span) {
                case 2:
                    doSpan2();
                    break;
                case 3:
                    doSpan3();
                    break;
            }
        }

        // The sort has to be restored before past_months. doFromRecommended, doFromNew and
        // doFromFav reset time to all and delete past_months, while doFromBest and doFromVisit
        // leave it. So with order_by "likes" and past_months "3", the switch below still selects
        // the three-month button. An unknown order_by selects no sort button.
        if(filters.containsKey("order_by")) {
            Log.d("Gallery_Filter", "has: " + filters.getString("order_by"));

            String sort = filters.getString("order_by");

            switch (sort) {
                case "recommended":
                    doFromRecommended(null);
                    break;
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

        // Only reached when the sort kept the key. An unrecognized value such as "6" falls back to
        // all time and is rewritten as "0".
        if(filters.containsKey("past_months")) {
            String when = filters.getString("past_months");

            switch (when) {
                case "0":
                    doTimeAll();
                    break;
                case "1":
                    doTimeMonth();
                    break;
                case "3":
                    doTimeThreeMonths();
                    break;
                case "12":
                    doTimeYear();
                    break;
                default:
                    doTimeAll();
                    break;
            }
        }

        // Each country from the callback's list is checked against the stored ids, so the restored
        // selection follows the callback's order, not the stored order, and ids with no matching
        // country are dropped. The trailing ";" written by search() adds no empty part, because
        // String.split drops trailing empty strings. Empty inner parts, such as the middle of
        // "5;;7", are skipped by the isEmpty test.
        if(filters.containsKey("ids_country")) {
            List<Country> countries = getCallback().getCountries();

            List<String> selectedCountryIds = Arrays.asList(filters.getString("ids_country").split(";"));

            StringBuilder names = new StringBuilder();

            for (Country country : countries) {

                for (String idString : selectedCountryIds) {
                    if(!idString.trim().isEmpty() && country.getId().equals(Long.valueOf(idString))){
                        this.countries.add(country);
                        names.append(country.getName());
                        names.append(", ");
                        break;
                    }
                }
            }

            if (names.length() > 0) {
                // Deletes one character, the comma of the last ", " separator, so "Spain, Italy, "
                // becomes "Spain, Italy " and the trailing space stays. The fishing-type and fish
                // labels below are trimmed the same way.
                names.delete(names.length() - 2, names.length() - 1);
                countriesBtn.setText(names.toString());
                // The close icon marks the selection as set; clearCountries() then empties the
                // list instead of opening the picker.
                clearCountries.setImageResource(R.drawable.ic_close);
                countriesBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2_active);
            }
        }

        // Restored by the same matching as countries, against getCallback().getFishings(); fish
        // types below use getCallback().getFishes().
        if(filters.containsKey("ids_fishing_type")) {
            List<Fishing> fishings = getCallback().getFishings();

            List<String> selectedFishingIds = Arrays.asList(filters.getString("ids_fishing_type").split(";"));

            StringBuilder names = new StringBuilder();

            for (Fishing fishing : fishings) {

                for (String idString : selectedFishingIds) {
                    if(!idString.trim().isEmpty() && fishing.getId().equals(Long.valueOf(idString))){
                        this.fishings.add(fishing);

                        names.append(fishing.getName());
                        names.append(", ");
                        break;

                    }
                }

            }

            if (names.length() > 0) {
                names.delete(names.length() - 2, names.length() - 1);
                fishingsBtn.setText(names.toString());
                clearFishings.setImageResource(R.drawable.ic_close);
                fishingsBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2_active);
            }
        }

        if(filters.containsKey("ids_fish_type")) {
            List<Fish> fishes = getCallback().getFishes();

            List<String> selectedFishIds = Arrays.asList(filters.getString("ids_fish_type").split(";"));

            StringBuilder names = new StringBuilder();

            for (Fish fish : fishes) {

                for (String idString : selectedFishIds) {
                    if(!idString.trim().isEmpty() && fish.getId().equals(Long.valueOf(idString))){
                        this.fishes.add(fish);

                        names.append(fish.getName());
                        names.append(", ");
                        break;
                    }
                }

            }

            if (names.length() > 0) {
                names.delete(names.length() - 2, names.length() - 1);
                fishesBtn.setText(names.toString());
                clearFishes.setImageResource(R.drawable.ic_close);
                fishesBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2_active);
            }
        }

        ordersContainer = view.findViewById(R.id.orders_container);

        // A missing key reads as false, so the sort row stays visible unless the Bundle sets
        // "leaderboard" to true.
        if(filters.getBoolean("leaderboard", false)) {
            ordersContainer.setVisibility(View.GONE);
        }

        // Typing any character while the recommended sort is selected switches to newest. Emptying
        // the field reports length 0, so it never switches back. refresh() relies on this when it
        // clears the field after reselecting recommended.
        inputCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length() > 0 && fromRecommended.isSelected()){
                    doFromNew();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs for programmatic setText too, so clearing a field also updates its
                // background. Restored text is set before the watchers, and marked above.
                if(editable.length() > 0){
                    inputCity.setBackgroundResource(R.drawable.gallery_filter_input_3_active);
                }else{
                    inputCity.setBackgroundResource(R.drawable.gallery_filter_input_3);
                }
            }
        });

        // Same rules as the city watcher: non-empty input leaves recommended, and the background
        // follows whether the field is empty.
        sizeFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length() > 0 && fromRecommended.isSelected()){
                    doFromNew();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length() > 0){
                    sizeFrom.setBackgroundResource(R.drawable.gallery_filter_input_3_active);
                }else{
                    sizeFrom.setBackgroundResource(R.drawable.gallery_filter_input_3);
                }
            }
        });

        // Same rules again for the upper fish size bound.
        sizeTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length() > 0 && fromRecommended.isSelected()){
                    doFromNew();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length() > 0){
                    sizeTo.setBackgroundResource(R.drawable.gallery_filter_input_3_active);
                }else{
                    sizeTo.setBackgroundResource(R.drawable.gallery_filter_input_3);
                }
            }
        });
    }

    /**
     * The chosen type is kept only as which of the three labels is visible, and search() reads
     * that visibility back into "type". Choosing photo or video leaves the recommended sort;
     * choosing all never changes the sort.
     */
    @OnClick({R.id.gallery_type_all_btn, R.id.gallery_type_photo_btn, R.id.gallery_type_video_btn})
    protected void changeType(View view){
        switch (view.getId()){
            case R.id.gallery_type_photo_btn: {
                typeAll.setVisibility(View.GONE);
                typePhoto.setVisibility(View.VISIBLE);
                typeVideo.setVisibility(View.GONE);

                if(fromRecommended.isSelected()){
                    doFromNew();
                }

                break;
            }

            case R.id.gallery_type_video_btn: {
                typeAll.setVisibility(View.GONE);
                typePhoto.setVisibility(View.GONE);
                typeVideo.setVisibility(View.VISIBLE);

                if(fromRecommended.isSelected()){
                    doFromNew();
                }

                break;
            }

            // The all button and any other id bound here land in this branch.
            default:
                typeAll.setVisibility(View.VISIBLE);
                typePhoto.setVisibility(View.GONE);
                typeVideo.setVisibility(View.GONE);
        }
    }

    /**
     * Writes each view-only filter into the Bundle, hands it to the gallery page inside a new
     * Bundle, and logs an analytics event. The cast requires the host activity to be MainActivity.
     */
    @OnClick(R.id.gallery_filter_search)
    protected void search(){
        MainFragmentManager mainFragmentManager = ((MainActivity)getActivity()).getMainFragmentManager();

        Bundle newBundle = new Bundle();
        // The bind_type value tells the gallery page it is being bound with a filter rather than
        // another kind of data.
        newBundle.putInt("bind_type", GalleryFragment.BIND_TYPE_FILTER);

        filters.putInt("span", span);

        // Reverses the visibility mapping: photo gives "1", video gives "2", and all removes the
        // key, so a stale type from the incoming Bundle never survives.
        if(typePhoto.getVisibility() == View.VISIBLE){
            filters.putString("type", "1");
        }else if(typeVideo.getVisibility() == View.VISIBLE){
            filters.putString("type", "2");
        }else{
            filters.remove("type");
        }

        // Empty or whitespace-only text removes the key, so a cleared field does not keep an old
        // value from the incoming Bundle. Stored text is trimmed, so " abc " is saved as "abc".
        // Both size bounds below follow the same rule.
        if(!inputCity.getText().toString().trim().isEmpty()){
            filters.putString("city", inputCity.getText().toString().trim());
        }else{
            filters.remove("city");
        }

        if(!sizeFrom.getText().toString().trim().isEmpty()){
            filters.putString("fish_size_from", sizeFrom.getText().toString().trim());
        }else{
            filters.remove("fish_size_from");
        }

        if(!sizeTo.getText().toString().trim().isEmpty()){
            filters.putString("fish_size_to", sizeTo.getText().toString().trim());
        }else{
            filters.remove("fish_size_to");
        }

        // Countries go out in three forms. For ids 5 and 7 this gives "ids_country" "5;7;",
        // "id_country" as the long array {5, 7}, and "first_country" as the lowercased ISO code of
        // the first country in list order.
        if(countries.size() > 0){
            StringBuilder idCountries = new StringBuilder();
            long[] idCountriesArray = new long[countries.size()];
            int i = 0;

            for (Country country : countries) {
                idCountries.append(String.valueOf(country.getId()));
                idCountries.append(";");

                idCountriesArray[i] = country.getId();
                i++;
            }

            filters.putString("ids_country", idCountries.toString());
            filters.putLongArray("id_country", idCountriesArray);

            if(!countries.isEmpty()){
                filters.putString("first_country", countries.get(0).getIso().toLowerCase());
            }

        }else{
            // All three country keys are removed together, so emptying the selection leaves no
            // stale country key.
            filters.remove("ids_country");
            filters.remove("id_country");
            filters.remove("first_country");
        }

        // Ids are joined with a trailing ";", for example "3;" for a single fishing type. This is
        // the format the restore code in onViewCreated reads back.
        if(fishings.size() > 0){
            StringBuilder idFisings = new StringBuilder();

            for (Fishing fishing : fishings) {
                idFisings.append(String.valueOf(fishing.getId()));
                idFisings.append(";");
            }

            filters.putString("ids_fishing_type", idFisings.toString());
        }else{
            filters.remove("ids_fishing_type");
        }

        if(fishes.size() > 0){
            StringBuilder idFishes = new StringBuilder();

            for (Fish fish : fishes) {
                idFishes.append(String.valueOf(fish.getId()));
                idFishes.append(";");
            }

            filters.putString("ids_fish_type", idFishes.toString());
        }else{
            filters.remove("ids_fish_type");
        }

        newBundle.putBundle("filters", filters);

        // Pops synchronously, by the back-stack name equal to this class's simple name, including
        // that entry. The filter screen is therefore gone before the gallery is rebound. If no
        // entry with that name exists, nothing is popped.
        getFragmentManager().popBackStackImmediate(GalleryFilterFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        mainFragmentManager.bindItem(HomePagesAdapter.POSITION_GALLERY, newBundle);

        // The analytics event is logged only after the gallery has been rebound.
        Bundle data = new Bundle();
        data.putString("section", "gallery");
        // getCallback() and getLoggedUser() must be non-null here, or the search ends with an
        // exception after the gallery is already rebound.
        data.putLong("user_id", getCallback().getLoggedUser().getId());

        AnalyticsUtils.logEvent(getContext(), "filter", data);
    }

    @OnClick(R.id.gallery_filter_span_2)
    protected void doSpan2(){
        span = 2;
        span2.setImageResource(R.drawable.gallery_span_2_active);
        span3.setImageResource(R.drawable.gallery_span_3_normal);
    }

    @OnClick(R.id.gallery_filter_span_3)
    protected void doSpan3(){
        span = 3;
        span2.setImageResource(R.drawable.gallery_span_2_normal);
        span3.setImageResource(R.drawable.gallery_span_3_active);
    }

    @OnClick(R.id.gallery_filter_clear_countries)
    protected void clearCountries(){
        if(countries == null || countries.isEmpty()){
            selectCountries();
        }else{
            onMultipleSelect(new ArrayList<Country>());
        }
    }

    @OnClick(R.id.gallery_filter_clear_fishes)
    protected void clearFishes(){
        if(fishes == null || fishes.isEmpty()){
            selectFishes();
        }else{
            onMultipleSelectFishes(new ArrayList<Fish>());
        }
    }

    @OnClick(R.id.gallery_filter_clear_fishings)
    protected void clearFishings(){
        if(fishings == null || fishings.isEmpty()){
            selectFishings();
        }else{
            onMultipleSelectFishing(new ArrayList<Fishing>());
        }
    }

    @OnClick(R.id.gallery_filter_reset)
    protected void refresh(){
        doFromRecommended(null);
        doTimeAll();

        typeAll.setVisibility(View.VISIBLE);
        typeVideo.setVisibility(View.GONE);
        typePhoto.setVisibility(View.GONE);

        for (RoundCheckBox filterType : fishingTypes) {
            filterType.setChecked(false);
        }

        countries.clear();
        countriesBtn.setText(getString(R.string.gallery_filter_country));
        clearCountries.setImageResource(R.drawable.ic_arrow_down);
        countriesBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2);

        inputCity.setText("");

        fishings.clear();
        fishingsBtn.setText(getString(R.string.add_fishing_type));
        clearFishings.setImageResource(R.drawable.ic_arrow_down);
        fishingsBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2);

        fishes.clear();
        fishesBtn.setText(getString(R.string.gallery_filter_fish_type));
        clearFishes.setImageResource(R.drawable.ic_arrow_down);
        fishesBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2);

        sizeFrom.setText("");
        sizeTo.setText("");
    }

    @OnClick(R.id.gallery_filter_from_extra)
    protected void doFromRecommended(View v){
        if(fromRecommended.isSelected()){
            return;
        }

        if(v != null){//pokud se kliklo na ikonu tak se jedna o handler onClick
            ResetFilterDialog.newInstance().show(getChildFragmentManager(), ResetFilterDialog.class.getSimpleName());
        }else{//jinak se vola primo z kodu
            fromRecommended.setSelected(true);
            fromBest.setSelected(false);
            fromVisit.setSelected(false);
            fromFav.setSelected(false);
            fromNew.setSelected(false);
            timeContainer.setVisibility(View.GONE);
            // doTimeAll writes past_months "0" and the next line removes it, so the recommended
            // sort leaves no time key at all.
            doTimeAll();
            filters.remove("past_months");
            filters.putString("order_by", "recommended");
        }
    }


    @Override
    public void onReset() {
        refresh();
    }

    @OnClick(R.id.gallery_filter_from_new)
    protected void doFromNew(){
        fromRecommended.setSelected(false);
        fromBest.setSelected(false);
        fromVisit.setSelected(false);
        fromFav.setSelected(false);
        fromNew.setSelected(true);
        timeContainer.setVisibility(View.GONE);
        doTimeAll();
        filters.remove("past_months");
        filters.putString("order_by", "date_time");
    }

    @OnClick(R.id.gallery_filter_from_best)
    protected void doFromBest(){
        fromRecommended.setSelected(false);
        fromVisit.setSelected(false);
        fromFav.setSelected(false);
        fromNew.setSelected(false);
        fromBest.setSelected(true);
        timeContainer.setVisibility(View.VISIBLE);
        filters.putString("order_by", "likes");
    }

    @OnClick(R.id.gallery_filter_from_visit)
    protected void doFromVisit(){
        fromRecommended.setSelected(false);
        fromFav.setSelected(false);
        fromNew.setSelected(false);
        fromBest.setSelected(false);
        fromVisit.setSelected(true);
        timeContainer.setVisibility(View.VISIBLE);
        filters.putString("order_by", "views");
    }

    @OnClick(R.id.gallery_filter_from_fav)
    protected void doFromFav(){
        fromRecommended.setSelected(false);
        fromNew.setSelected(false);
        fromBest.setSelected(false);
        fromVisit.setSelected(false);
        fromFav.setSelected(true);
        timeContainer.setVisibility(View.GONE);
        doTimeAll();
        filters.remove("past_months");
        filters.putString("order_by", "date_time_fav");
    }

    @OnClick(R.id.gallery_filter_all)
    protected void doTimeAll(){
        timeAll.setSelected(true);
        timeMonth.setSelected(false);
        timeThreeM.setSelected(false);
        timeYear.setSelected(false);
        filters.putString("past_months", "0");
    }

    @OnClick(R.id.gallery_filter_month)
    protected void doTimeMonth(){
        timeAll.setSelected(false);
        timeMonth.setSelected(true);
        timeThreeM.setSelected(false);
        timeYear.setSelected(false);
        filters.putString("past_months", "1");
    }

    @OnClick(R.id.gallery_filter_months)
    protected void doTimeThreeMonths(){
        timeAll.setSelected(false);
        timeMonth.setSelected(false);
        timeThreeM.setSelected(true);
        timeYear.setSelected(false);
        filters.putString("past_months", "3");
    }

    @OnClick(R.id.gallery_filter_year)
    protected void doTimeYear(){
        timeAll.setSelected(false);
        timeMonth.setSelected(false);
        timeThreeM.setSelected(false);
        timeYear.setSelected(true);
        filters.putString("past_months", "12");
    }

    @OnClick(R.id.gallery_filter_choose_countries)
    protected void selectCountries() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        CountryPickerFragment fragment = CountryPickerFragment.newInstance(countries);
        ft.addToBackStack(fragment.getClass().getSimpleName());
        fragment.show(ft, fragment.getClass().getSimpleName());
    }

    @Override
    public void onMultipleSelect(List<Country> countries) {
        this.countries = countries;
        StringBuilder names = new StringBuilder();

        for (Country country : countries) {
            names.append(country.getName());
            names.append(", ");
        }

        if (names.length() > 0) {
            names.delete(names.length() - 2, names.length() - 1);
            countriesBtn.setText(names.toString());
            clearCountries.setImageResource(R.drawable.ic_close);
            countriesBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2_active);
        }else{
            countriesBtn.setText(getString(R.string.gallery_filter_country));
            clearCountries.setImageResource(R.drawable.ic_arrow_down);
            countriesBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2);
        }

        if(!countries.isEmpty() && fromRecommended.isSelected()){
            doFromNew();
        }
    }

    /**
     * Single-item selections are ignored; only the multiple-select result changes the filter.
     */
    @Override
    public void onSelectCountry(Country country) {

    }

    @OnClick(R.id.gallery_filter_choose_fishes)
    protected void selectFishes() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        FishPickerFragment fragment = FishPickerFragment.newInstance(fishes);
        ft.addToBackStack(fragment.getClass().getSimpleName());
        fragment.show(ft, fragment.getClass().getSimpleName());
    }

    @Override
    public void onMultipleSelectFishes(List<Fish> fishes) {
        this.fishes = fishes;
        StringBuilder names = new StringBuilder();

        for (Fish fish : fishes) {
            names.append(fish.getName());
            names.append(", ");
        }

        if (names.length() > 0) {
            names.delete(names.length() - 2, names.length() - 1);
            fishesBtn.setText(names.toString());
            clearFishes.setImageResource(R.drawable.ic_close);
            fishesBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2_active);
        }else{
            fishesBtn.setText(getString(R.string.gallery_filter_fish_type));
            clearFishes.setImageResource(R.drawable.ic_arrow_down);
            fishesBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2);
        }

        if(!fishes.isEmpty() && fromRecommended.isSelected()){
            doFromNew();
        }
    }

    @Override
    public void onSelectFish(Fish fish) {

    }

    /**
     * The default filter holds only order_by "recommended"; onCreate uses it when no Bundle was
     * passed, and being static it needs no instance.
     */
    public static Bundle createNewFilters(){
        Bundle filters = new Bundle();
        filters.putString("order_by", "recommended");
        return filters;
    }

    @OnClick(R.id.gallery_filter_choose_fishings)
    protected void selectFishings() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        FishingPickerFragment fragment = FishingPickerFragment.newInstance(fishings);
        ft.addToBackStack(fragment.getClass().getSimpleName());
        fragment.show(ft, fragment.getClass().getSimpleName());
    }

    @Override
    public void onMultipleSelectFishing(List<Fishing> fishings) {
        this.fishings = fishings;
        StringBuilder names = new StringBuilder();

        for (Fishing fishing : fishings) {
            names.append(fishing.getName());
            names.append(", ");
        }

        if (names.length() > 0) {
            names.delete(names.length() - 2, names.length() - 1);
            fishingsBtn.setText(names.toString());
            clearFishings.setImageResource(R.drawable.ic_close);
            fishingsBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2_active);
        }else{
            fishingsBtn.setText(getString(R.string.add_fishing_type));
            clearFishings.setImageResource(R.drawable.ic_arrow_down);
            fishingsBtnContainer.setBackgroundResource(R.drawable.gallery_filter_input_2);
        }

        if(!fishings.isEmpty() && fromRecommended.isSelected()){
            doFromNew();
        }
    }

    @OnClick(R.id.filter_back_btn)
    protected void backClick() {
        getCallback().triggerBackPress();
    }

    @Override
    public void onSelectFishing(Fishing fishing) {

    }

    @Override
    protected String getAnalyticsScreenName() {
        return "gallery_filter";
    }
}
