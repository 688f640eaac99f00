package cz.pritanex.pritanex.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import cz.pritanex.pritanex.adapter.TagFriendsAdapter;
import cz.pritanex.pritanex.adapter.TagGPSAdapter;
import cz.pritanex.pritanex.model.GpsItem;
import cz.pritanex.pritanex.fragment.BaseFragment;
import cz.pritanex.pritanex.listener.BazzarCategorySelectListener;
import cz.pritanex.pritanex.listener.CategorySelectListener;
import cz.pritanex.pritanex.listener.CountrySelectListener;
import cz.pritanex.pritanex.listener.DateSelectListener;
import cz.pritanex.pritanex.listener.FishSelectListener;
import cz.pritanex.pritanex.listener.FishingSelectListener;
import cz.pritanex.pritanex.listener.LanguagesSelectListener;
import cz.pritanex.pritanex.listener.SpotCategorySelectListener;
import cz.pritanex.pritanex.model.BazzarCategory;
import cz.pritanex.pritanex.model.Category;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.Fish;
import cz.pritanex.pritanex.model.Fishing;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.SpotCategory;
import cz.pritanex.pritanex.model.TopProfile;

/** A screen that opens the shared pickers as its children and keeps what they hand back. */
public class PickerHostFragment extends BaseFragment implements CountrySelectListener, FishSelectListener,
        FishingSelectListener, LanguagesSelectListener, CategorySelectListener, BazzarCategorySelectListener,
        SpotCategorySelectListener, DateSelectListener, TagFriendsAdapter.TagFriendsCallback, TagGPSAdapter.SearchGpsCallback {

    Country country;
    List<Country> countries;
    Fish fish;
    Fishing fishing;
    List<Language> languages;
    Category category;
    BazzarCategory bazzarCategory;
    SpotCategory spotCategory;
    int spotPosition = -1;
    String date;
    List<TopProfile> friends;
    GpsItem gps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    void open(DialogFragment picker) {
        picker.show(getChildFragmentManager(), picker.getClass().getSimpleName());
    }

    @Override
    public void onSelectCountry(Country country) {
        this.country = country;
    }

    @Override
    public void onMultipleSelect(List<Country> countries) {
        this.countries = countries;
    }

    @Override
    public void onSelectFish(Fish fish) {
        this.fish = fish;
    }

    @Override
    public void onMultipleSelectFishes(List<Fish> fishes) {
    }

    @Override
    public void onSelectFishing(Fishing fishing) {
        this.fishing = fishing;
    }

    @Override
    public void onMultipleSelectFishing(List<Fishing> fishings) {
    }

    @Override
    public void onSelectLanguages(List<Language> languages) {
        this.languages = languages;
    }

    @Override
    public void onSelectCategory(Category category) {
        this.category = category;
    }

    @Override
    public void onMultipleSelectCategories(List<Category> categories) {
    }

    @Override
    public void onSelectBazzarCategories(List<BazzarCategory> bazzarCategories) {
    }

    @Override
    public void onSelectParentBazzarCategory(BazzarCategory parentCategory) {
        this.bazzarCategory = parentCategory;
    }

    @Override
    public void onSelectParentBazzarSubCategory(BazzarCategory subChildCategory) {
    }

    @Override
    public void onSelectSpotCategory(SpotCategory spotCategory, int position) {
        this.spotCategory = spotCategory;
        this.spotPosition = position;
    }

    @Override
    public void onMultipleSelectUsers(List<TopProfile> users) {
        this.friends = users;
    }

    @Override
    public void onGpsItemClick(GpsItem gps, int position) {
        this.gps = gps;
    }

    @Override
    public void onDateSelect(String date) {
        this.date = date;
    }
}
