/*
 * Connects a BlogFilterFragment to the views of an inflated layout and routes their clicks to the
 * fragment's handler methods. The constructor looks up each view by resource id under the source
 * view. Where the fragment keeps a field, it checks the view's type and stores it there. Clickable
 * views get a debouncing listener that calls the matching fragment method, and this binding keeps
 * its own reference to each of them. The binding must be built before unbind is called, and unbind
 * may run only once; it clears both the fragment's fields and the listeners.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

/**
 * Keeps the fragment and every clickable view, so that unbind can later undo exactly what the
 * constructor set up.
 */
public class BlogFilterFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind sets it to null and uses that to detect a
   * second call.
   */
  private BlogFilterFragment target;

  /**
   * Each of these View fields holds the view that received a click listener in the constructor.
   * They are kept so that unbind can remove those listeners even after the fragment's own fields
   * have been nulled.
   */
  private View fromNewView;

  private View fromBestView;

  private View fromVisitView;

  private View fromFavView;

  private View languagesBtnView;

  private View countriesBtnView;

  private View fishesBtnView;

  private View fishingsBtnView;

  private View categoryBtnView;

  private View clearCountriesView;

  private View clearLanguagesView;

  private View clearFishesView;

  private View clearFishingsView;

  private View clearCategoryView;

  private View searchView;

  private View refreshView;

  private View backView;

  /**
   * Every lookup goes through findRequiredView or findRequiredViewAsType. A missing id therefore
   * fails the whole binding with an exception whose message names the field or method in the
   * description string. The binding does not skip that view. Views are bound in the order written,
   * so an earlier view may already be assigned to the fragment when a later lookup fails.
   */
  public BlogFilterFragment_ViewBinding(final BlogFilterFragment target, View source) {
    this.target = target;

    // A single local is reused for each view that needs both a field and a listener: the found
    // view is cast into the fragment field, then stored here and given its listener.
    View view;
    // The description string appears only in the exception message. It names both the field and
    // the method, because this id feeds the fromNew field and the doFromNew handler.
    view = Utils.findRequiredView(source, R.id.blog_filter_from_new, "field 'fromNew' and method 'doFromNew'");
    // castView fails if the view is not a LinearLayout, so a layout change to another widget type
    // surfaces here rather than at first use.
    target.fromNew = Utils.castView(view, R.id.blog_filter_from_new, "field 'fromNew'", LinearLayout.class);
    fromNewView = view;
    // The debouncing listener drops further clicks that arrive while an earlier click is still
    // being handled. Repeated taps therefore do not call doFromNew several times in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doFromNew();
      }
    });
    view = Utils.findRequiredView(source, R.id.blog_filter_from_best, "field 'fromBest' and method 'doFromBest'");
    target.fromBest = Utils.castView(view, R.id.blog_filter_from_best, "field 'fromBest'", LinearLayout.class);
    fromBestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doFromBest();
      }
    });
    view = Utils.findRequiredView(source, R.id.blog_filter_from_visit, "field 'fromVisit' and method 'doFromVisit'");
    target.fromVisit = Utils.castView(view, R.id.blog_filter_from_visit, "field 'fromVisit'", LinearLayout.class);
    fromVisitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doFromVisit();
      }
    });
    view = Utils.findRequiredView(source, R.id.blog_filter_from_fav, "field 'fromFav' and method 'doFromFav'");
    target.fromFav = Utils.castView(view, R.id.blog_filter_from_fav, "field 'fromFav'", LinearLayout.class);
    fromFavView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doFromFav();
      }
    });
    view = Utils.findRequiredView(source, R.id.blog_filter_choose_language, "field 'languagesBtn' and method 'selectLanguages'");
    target.languagesBtn = Utils.castView(view, R.id.blog_filter_choose_language, "field 'languagesBtn'", Button.class);
    languagesBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectLanguages();
      }
    });
    view = Utils.findRequiredView(source, R.id.blog_filter_choose_countries, "field 'countriesBtn' and method 'selectCountries'");
    target.countriesBtn = Utils.castView(view, R.id.blog_filter_choose_countries, "field 'countriesBtn'", Button.class);
    countriesBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectCountries();
      }
    });
    view = Utils.findRequiredView(source, R.id.blog_filter_choose_fishes, "field 'fishesBtn' and method 'selectFishes'");
    target.fishesBtn = Utils.castView(view, R.id.blog_filter_choose_fishes, "field 'fishesBtn'", Button.class);
    fishesBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectFishes();
      }
    });
    // The fishings and category buttons, with their containers and clear buttons, are looked up
    // under gallery_filter ids, unlike the blog_filter ids around them. Both sets must exist in
    // the same layout under source.
    view = Utils.findRequiredView(source, R.id.gallery_filter_choose_fishings, "field 'fishingsBtn' and method 'selectFishings'");
    target.fishingsBtn = Utils.castView(view, R.id.gallery_filter_choose_fishings, "field 'fishingsBtn'", Button.class);
    fishingsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectFishings();
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_filter_choose_category, "field 'categoryBtn' and method 'selectCategories'");
    target.categoryBtn = Utils.castView(view, R.id.gallery_filter_choose_category, "field 'categoryBtn'", Button.class);
    categoryBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectCategories();
      }
    });
    // These text inputs and containers are stored in fragment fields but get no listener, so they
    // have no View field here and unbind only nulls them on the fragment.
    target.inputCity = Utils.findRequiredViewAsType(source, R.id.blog_filter_item_city, "field 'inputCity'", EditText.class);
    target.sizeFrom = Utils.findRequiredViewAsType(source, R.id.blog_filter_item_size_from, "field 'sizeFrom'", EditText.class);
    target.sizeTo = Utils.findRequiredViewAsType(source, R.id.blog_filter_item_size_to, "field 'sizeTo'", EditText.class);
    target.languagesBtnContainer = Utils.findRequiredViewAsType(source, R.id.blog_filter_choose_language_container, "field 'languagesBtnContainer'", LinearLayout.class);
    target.countriesBtnContainer = Utils.findRequiredViewAsType(source, R.id.blog_filter_choose_countries_container, "field 'countriesBtnContainer'", LinearLayout.class);
    target.fishesBtnContainer = Utils.findRequiredViewAsType(source, R.id.blog_filter_choose_fishes_container, "field 'fishesBtnContainer'", LinearLayout.class);
    target.fishingsBtnContainer = Utils.findRequiredViewAsType(source, R.id.gallery_filter_choose_fishings_container, "field 'fishingsBtnContainer'", LinearLayout.class);
    target.categoryBtnContainer = Utils.findRequiredViewAsType(source, R.id.gallery_filter_choose_category_container, "field 'categoryBtnContainer'", LinearLayout.class);
    // Each clear button gets a listener that calls the fragment's clear method for the matching
    // list, for example clearCountries for the countries chooser.
    view = Utils.findRequiredView(source, R.id.blog_filter_clear_countries, "field 'clearCountries' and method 'clearCountries'");
    target.clearCountries = Utils.castView(view, R.id.blog_filter_clear_countries, "field 'clearCountries'", ImageButton.class);
    clearCountriesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearCountries();
      }
    });
    view = Utils.findRequiredView(source, R.id.blog_filter_clear_languages, "field 'clearLanguages' and method 'clearLanguages'");
    target.clearLanguages = Utils.castView(view, R.id.blog_filter_clear_languages, "field 'clearLanguages'", ImageButton.class);
    clearLanguagesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearLanguages();
      }
    });
    view = Utils.findRequiredView(source, R.id.blog_filter_clear_fishes, "field 'clearFishes' and method 'clearFishes'");
    target.clearFishes = Utils.castView(view, R.id.blog_filter_clear_fishes, "field 'clearFishes'", ImageButton.class);
    clearFishesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearFishes();
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_filter_clear_fishings, "field 'clearFishings' and method 'clearFishings'");
    target.clearFishings = Utils.castView(view, R.id.gallery_filter_clear_fishings, "field 'clearFishings'", ImageButton.class);
    clearFishingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearFishings();
      }
    });
    // The field is clearCategory, but the method it calls is clearCategories.
    view = Utils.findRequiredView(source, R.id.gallery_filter_clear_category, "field 'clearCategory' and method 'clearCategories'");
    target.clearCategory = Utils.castView(view, R.id.gallery_filter_clear_category, "field 'clearCategory'", ImageButton.class);
    clearCategoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearCategories();
      }
    });
    // Search, refresh and back are bound only for their clicks. No fragment field receives them,
    // and their only reference is the View field kept here.
    view = Utils.findRequiredView(source, R.id.blog_filter_search, "method 'search'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.search();
      }
    });
    view = Utils.findRequiredView(source, R.id.blog_filter_refresh, "method 'refresh'");
    refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh();
      }
    });
    // The back control uses a toolbar id, not a filter id, so the layout that source comes from
    // must also contain the toolbar view.
    view = Utils.findRequiredView(source, R.id.fragment_main_toolbar_back, "method 'backClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClick();
      }
    });
  }

  /**
   * Reverses the constructor. It nulls the fragment's view fields so the fragment no longer holds
   * the views, then removes every click listener so no handler can reach the fragment after this
   * point.
   */
  @Override
  public void unbind() {
    // The target is copied to a local before the field is cleared, so the remaining lines can
    // still reach the fragment.
    BlogFilterFragment target = this.target;
    // A second call finds target already null and throws instead of touching fields that were
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only fields the constructor assigned on the fragment are nulled here. Search, refresh and
    // back never had a fragment field, so they appear only in the listener section below.
    target.fromNew = null;
    target.fromBest = null;
    target.fromVisit = null;
    target.fromFav = null;
    target.languagesBtn = null;
    target.countriesBtn = null;
    target.fishesBtn = null;
    target.fishingsBtn = null;
    target.categoryBtn = null;
    target.inputCity = null;
    target.sizeFrom = null;
    target.sizeTo = null;
    target.languagesBtnContainer = null;
    target.countriesBtnContainer = null;
    target.fishesBtnContainer = null;
    target.fishingsBtnContainer = null;
    target.categoryBtnContainer = null;
    target.clearCountries = null;
    target.clearLanguages = null;
    target.clearFishes = null;
    target.clearFishings = null;
    target.clearCategory = null;

    // Each stored view first has its listener set to null, then its reference here is dropped. The
    // order matters: once the field is null, the view can no longer be reached to detach the
    // listener that calls into the fragment.
    fromNewView.setOnClickListener(null);
    fromNewView = null;
    fromBestView.setOnClickListener(null);
    fromBestView = null;
    fromVisitView.setOnClickListener(null);
    fromVisitView = null;
    fromFavView.setOnClickListener(null);
    fromFavView = null;
    languagesBtnView.setOnClickListener(null);
    languagesBtnView = null;
    countriesBtnView.setOnClickListener(null);
    countriesBtnView = null;
    fishesBtnView.setOnClickListener(null);
    fishesBtnView = null;
    fishingsBtnView.setOnClickListener(null);
    fishingsBtnView = null;
    categoryBtnView.setOnClickListener(null);
    categoryBtnView = null;
    clearCountriesView.setOnClickListener(null);
    clearCountriesView = null;
    clearLanguagesView.setOnClickListener(null);
    clearLanguagesView = null;
    clearFishesView.setOnClickListener(null);
    clearFishesView = null;
    clearFishingsView.setOnClickListener(null);
    clearFishingsView = null;
    clearCategoryView.setOnClickListener(null);
    clearCategoryView = null;
    // The three method-only views are detached the same way as the others, since their listeners
    // also call into the fragment.
    searchView.setOnClickListener(null);
    searchView = null;
    refreshView.setOnClickListener(null);
    refreshView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
