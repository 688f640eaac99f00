/*
 * Binds the views of a GpsStartFragment layout to that fragment's fields and wires their click
 * handlers, acting as a Butter Knife Unbinder. The constructor finds each id in source and assigns
 * the view to the matching target field. For each clickable view it attaches a
 * DebouncingOnClickListener that calls the matching target method, and keeps the view in one of
 * the view7f0a fields. unbind later uses those fields to detach the listeners and clears the
 * target's fields. It may run only once, because a second call throws IllegalStateException.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class GpsStartFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the binding has already been
   * released.
   */
  private GpsStartFragment target;

  /**
   * Each of the eight view fields holds one clickable view, kept so unbind can remove its
   * listener. For the help, menu, search box, close and donate views, these fields are the only
   * reference.
   */
  private View view7f0a04a7;

  private View view7f0a0492;

  private View view7f0a0238;

  private View view7f0a046e;

  private View view7f0a047a;

  private View view7f0a0485;

  private View view7f0a0240;

  private View view7f0a02a2;

  public GpsStartFragment_ViewBinding(final GpsStartFragment target, View source) {
    this.target = target;

    View view;
    // The required-view lookups fail with an exception when the id is missing or the view has a
    // different type, and the quoted text describes the binding in that message. So the layout
    // must contain each of these ids with the expected view class.
    target.countryFlag = Utils.findRequiredViewAsType(source, R.id.gps_start_country_flag, "field 'countryFlag'", ImageView.class);
    target.countryName = Utils.findRequiredViewAsType(source, R.id.gps_start_country_name, "field 'countryName'", TextView.class);
    // The search button is both a field and a click target. So the plain view is looked up first,
    // then cast for the field, and also kept for unbind.
    view = Utils.findRequiredView(source, R.id.gps_start_search, "field 'searchBtn' and method 'search'");
    target.searchBtn = Utils.castView(view, R.id.gps_start_search, "field 'searchBtn'", Button.class);
    view7f0a04a7 = view;
    // DebouncingOnClickListener ignores repeated taps arriving in quick succession, so a fast
    // double tap calls search() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.search();
      }
    });
    target.root = Utils.findRequiredViewAsType(source, R.id.gps_start_root, "field 'root'", NestedScrollView.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.gps_start_spinner, "field 'spinner'", ProgressBar.class);
    target.searchCategory = Utils.findRequiredViewAsType(source, R.id.search_category, "field 'searchCategory'", LinearLayout.class);
    target.searchCategoryBtn = Utils.findRequiredViewAsType(source, R.id.search_category_btn, "field 'searchCategoryBtn'", LinearLayout.class);
    target.searchCategoryIcon = Utils.findRequiredViewAsType(source, R.id.search_category_icon, "field 'searchCategoryIcon'", ImageView.class);
    target.searchCategoryAll = Utils.findRequiredViewAsType(source, R.id.search_category_all, "field 'searchCategoryAll'", TextView.class);
    target.searchRecycler = Utils.findRequiredViewAsType(source, R.id.search_recycler, "field 'searchRecycler'", RecyclerView.class);
    target.chooseCountryTitle = Utils.findRequiredViewAsType(source, R.id.gps_start_choose_country_title, "field 'chooseCountryTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.gps_start_choose_country, "field 'chooseCountry' and method 'chooseCountry'");
    // chooseCountry is declared as a plain View on the fragment, so no cast is needed here.
    target.chooseCountry = view;
    view7f0a0492 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseCountry();
      }
    });
    target.overlay = Utils.findRequiredViewAsType(source, R.id.overlay, "field 'overlay'", ConstraintLayout.class);
    target.search = Utils.findRequiredViewAsType(source, R.id.gps_search_real, "field 'search'", EditText.class);
    view = Utils.findRequiredView(source, R.id.clear_search, "field 'clearSearch' and method 'doClearSearch'");
    target.clearSearch = Utils.castView(view, R.id.clear_search, "field 'clearSearch'", ImageButton.class);
    view7f0a0238 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClearSearch();
      }
    });
    // From here on, the views get click handlers but no target field.
    view = Utils.findRequiredView(source, R.id.gps_help, "method 'showHelpDialog'");
    view7f0a046e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHelpDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.gps_menu, "method 'showMenu'");
    view7f0a047a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.gps_search_box, "method 'searchStart'");
    view7f0a0485 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchStart();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_search, "method 'close'");
    view7f0a0240 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.donate_banner, "method 'donate'");
    view7f0a02a2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.donate();
      }
    });
  }

  @Override
  public void unbind() {
    GpsStartFragment target = this.target;
    // Clearing target first makes a second unbind fail loudly instead of working on an already
    // released fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment drop its references to the old view tree.
    target.countryFlag = null;
    target.countryName = null;
    target.searchBtn = null;
    target.root = null;
    target.spinner = null;
    target.searchCategory = null;
    target.searchCategoryBtn = null;
    target.searchCategoryIcon = null;
    target.searchCategoryAll = null;
    target.searchRecycler = null;
    target.chooseCountryTitle = null;
    target.chooseCountry = null;
    target.overlay = null;
    target.search = null;
    target.clearSearch = null;

    // Removing the listeners keeps taps on views that are still attached from calling methods on
    // the fragment after unbind.
    view7f0a04a7.setOnClickListener(null);
    view7f0a04a7 = null;
    view7f0a0492.setOnClickListener(null);
    view7f0a0492 = null;
    view7f0a0238.setOnClickListener(null);
    view7f0a0238 = null;
    view7f0a046e.setOnClickListener(null);
    view7f0a046e = null;
    view7f0a047a.setOnClickListener(null);
    view7f0a047a = null;
    view7f0a0485.setOnClickListener(null);
    view7f0a0485 = null;
    view7f0a0240.setOnClickListener(null);
    view7f0a0240 = null;
    view7f0a02a2.setOnClickListener(null);
    view7f0a02a2 = null;
  }
}
