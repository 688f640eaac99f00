/*
 * Binds views from a source layout into fields of a GPSFragment and routes clicks on three of them
 * to fragment methods; unbind reverses both steps. Each lookup is a required one that fails with
 * the quoted field or method description if the id is absent from the layout. The constructor must
 * run before unbind, and unbind may run only once, since it clears the stored target and every
 * listener it set.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class GPSFragment_ViewBinding
    implements Unbinder {
  private GPSFragment target;

  /**
   * Kept only so unbind can detach the click listener later; the same applies to the next two
   * fields.
   */
  private View myLocationView;

  private View spotsFiltersView;

  private View gpsMenuView;

  public GPSFragment_ViewBinding(
      final GPSFragment target,
      View source) {
    this.target = target;

    target.backToRegion = Utils.findRequiredViewAsType(source, R.id.back_to_region, "field 'backToRegion'", LinearLayout.class);
    View view;
    // One lookup serves both the myLocation field and the enableLocation click, so the field and
    // the listener always refer to the same view.
    view = Utils.findRequiredView(source, R.id.gps_my_location, "field 'myLocation' and method 'enableLocation'");
    target.myLocation = Utils.castView(view, R.id.gps_my_location, "field 'myLocation'", ImageView.class);
    myLocationView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap calls
    // enableLocation once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enableLocation();
      }
    });
    target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.gps_loading_overlay, "field 'loadingOverlay'", FrameLayout.class);
    target.loadedCount = Utils.findRequiredViewAsType(source, R.id.gps_loading_loaded, "field 'loadedCount'", TextView.class);
    target.loadedSlash = Utils.findRequiredViewAsType(source, R.id.gps_loading_slash, "field 'loadedSlash'", TextView.class);
    target.totalCount = Utils.findRequiredViewAsType(source, R.id.gps_loading_total, "field 'totalCount'", TextView.class);
    // The spots_tool_bar view is bound here as addButton and again below for the showMenu click,
    // so tapping addButton opens the menu.
    target.addButton = Utils.findRequiredView(source, R.id.spots_tool_bar, "field 'addButton'");
    view = Utils.findRequiredView(source, R.id.filters, "field 'spotsFilters' and method 'spotsFiltersClick'");
    target.spotsFilters = Utils.castView(view, R.id.filters, "field 'spotsFilters'", ImageButton.class);
    spotsFiltersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.spotsFiltersClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.spots_tool_bar, "method 'showMenu'");
    gpsMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMenu();
      }
    });
  }

  @Override
  public void unbind() {
    GPSFragment target = this.target;
    // A second unbind call fails here instead of touching null listener views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backToRegion = null;
    target.myLocation = null;
    target.loadingOverlay = null;
    target.loadedCount = null;
    target.loadedSlash = null;
    target.totalCount = null;
    target.addButton = null;
    target.spotsFilters = null;

    // The anonymous listeners capture the final target, so detaching them stops the views from
    // keeping the fragment reachable.
    myLocationView.setOnClickListener(null);
    myLocationView = null;
    spotsFiltersView.setOnClickListener(null);
    spotsFiltersView = null;
    gpsMenuView.setOnClickListener(null);
    gpsMenuView = null;
  }
}
