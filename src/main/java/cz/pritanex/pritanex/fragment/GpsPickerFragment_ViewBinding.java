/*
 * Connects GpsPickerFragment to its layout. The constructor looks up each view by id, assigns it
 * to the matching fragment field, and attaches click listeners that call doClearSearch,
 * removeSelected, save and back. The click views are kept in fields so that unbind can detach
 * their listeners and null every bound field when the view is torn down.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class GpsPickerFragment_ViewBinding implements Unbinder {
  private GpsPickerFragment target;

  private View clearSearchView;

  private View countryTickView;

  private View saveButtonView;

  private View backView;

  @UiThread
  public GpsPickerFragment_ViewBinding(final GpsPickerFragment target, View source) {
    this.target = target;

    View view;
    target.recycler = Utils.findRequiredViewAsType(source, R.id.gps_recycler, "field 'recycler'", RecyclerView.class);
    target.input = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'input'", EditText.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.gps_progress, "field 'progress'", ProgressBar.class);
    target.searchIcon = Utils.findRequiredViewAsType(source, R.id.search_icon, "field 'searchIcon'", ImageView.class);
    target.selectedLayout = Utils.findRequiredViewAsType(source, R.id.gps_selected, "field 'selectedLayout'", CardView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.blog_list_item_image, "field 'image'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.blog_list_item_name, "field 'name'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.blog_list_item_address, "field 'address'", TextView.class);
    target.sectionLine = Utils.findRequiredView(source, R.id.section_line, "field 'sectionLine'");
    target.flag = Utils.findRequiredViewAsType(source, R.id.gps_list_item_country, "field 'flag'", ImageView.class);
    target.searchCategory = Utils.findRequiredViewAsType(source, R.id.search_category, "field 'searchCategory'", LinearLayout.class);
    target.searchCategoryBtn = Utils.findRequiredViewAsType(source, R.id.search_category_btn, "field 'searchCategoryBtn'", LinearLayout.class);
    target.searchCategoryIcon = Utils.findRequiredViewAsType(source, R.id.search_category_icon, "field 'searchCategoryIcon'", ImageView.class);
    target.searchCategoryAll = Utils.findRequiredViewAsType(source, R.id.search_category_all, "field 'searchCategoryAll'", TextView.class);
    // clear_search is both a bound field and a click target, so the view is found once, then cast
    // for the field and given a listener.
    view = Utils.findRequiredView(source, R.id.clear_search, "field 'clearSearch' and method 'doClearSearch'");
    target.clearSearch = Utils.castView(view, R.id.clear_search, "field 'clearSearch'", ImageButton.class);
    clearSearchView = view;
    // Butter Knife's debouncing listener ignores a second click that arrives before the first one
    // has been handled, which keeps a double tap on save from dismissing twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClearSearch();
      }
    });
    // country_tick, gps_save_btn and action_back are bound only for clicks, not to fields.
    view = Utils.findRequiredView(source, R.id.country_tick, "method 'removeSelected'");
    countryTickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.removeSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.gps_save_btn, "method 'save'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GpsPickerFragment target = this.target;
    // A second unbind call throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views from the fragment once its view is destroyed.
    target.recycler = null;
    target.input = null;
    target.progress = null;
    target.searchIcon = null;
    target.selectedLayout = null;
    target.image = null;
    target.name = null;
    target.address = null;
    target.sectionLine = null;
    target.flag = null;
    target.searchCategory = null;
    target.searchCategoryBtn = null;
    target.searchCategoryIcon = null;
    target.searchCategoryAll = null;
    target.clearSearch = null;

    // Listeners are removed so the views no longer hold references to the fragment.
    clearSearchView.setOnClickListener(null);
    clearSearchView = null;
    countryTickView.setOnClickListener(null);
    countryTickView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
