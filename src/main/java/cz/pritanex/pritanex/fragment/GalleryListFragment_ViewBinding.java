/*
 * Wires GalleryListFragment's views from its inflated layout: each required view is found by id
 * and stored in its field, failing when missing. Two views also get click handlers: gallery_tip
 * calls openBanner and gallery_add calls addToGallery, both through debouncing listeners. unbind
 * nulls every field and detaches both handlers, and may run only once.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.view.ReallyRefreshLayout;

public class GalleryListFragment_ViewBinding implements Unbinder {
  private GalleryListFragment target;

  /**
   * Click views are kept so unbind can remove their listeners; the add button has no field of its
   * own.
   */
  private View tipClickView;

  private View addClickView;

  @UiThread
  public GalleryListFragment_ViewBinding(final GalleryListFragment target, View source) {
    this.target = target;

    View view;
    // The same gallery_tip view is both the tip field and the openBanner click target.
    view = Utils.findRequiredView(source, R.id.gallery_tip, "method 'openBanner'");
    target.tip = Utils.castView(view, R.id.gallery_tip, "field 'tip'", ImageButton.class);
    tipClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openBanner();
      }
    });
    target.root = Utils.findRequiredViewAsType(source, R.id.gallery_list_root, "field 'root'", RelativeLayout.class);
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.gallery_tool_bar, "field 'toolBar'", ConstraintLayout.class);
    target.reallyRefresh = Utils.findRequiredViewAsType(source, R.id.gallery_really_refresh, "field 'reallyRefresh'", ReallyRefreshLayout.class);
    target.statsFb = Utils.findRequiredViewAsType(source, R.id.show_stats, "field 'statsFb'", FrameLayout.class);
    target.showStatsLabel = Utils.findRequiredViewAsType(source, R.id.show_stats_label, "field 'showStatsLabel'", TextView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.gallery_list_app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.gallery_list_header, "field 'headerLayout'", FrameLayout.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.gallery_list_coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    view = Utils.findRequiredView(source, R.id.gallery_add, "method 'addToGallery'");
    addClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addToGallery();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GalleryListFragment target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tip = null;
    target.root = null;
    target.toolBar = null;
    target.reallyRefresh = null;
    target.statsFb = null;
    target.showStatsLabel = null;
    target.appBarLayout = null;
    target.headerLayout = null;
    target.coordinatorLayout = null;

    // Removing the listeners stops clicks from reaching the fragment after unbinding.
    tipClickView.setOnClickListener(null);
    tipClickView = null;
    addClickView.setOnClickListener(null);
    addClickView = null;
  }
}
