/*
 * ButterKnife binding for the picker dialog. It fills the five view fields and attaches click
 * listeners that call filterFresh, filterSea, save and back. The clickable views are kept in
 * fields so that unbind can remove their listeners as well as setting the view fields back to
 * null.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class FishPickerFragment_ViewBinding implements Unbinder {
  private FishPickerFragment target;

  private View freshSwitchClick;

  private View seaSwitchClick;

  private View saveClick;

  private View backClick;

  public FishPickerFragment_ViewBinding(final FishPickerFragment target, View source) {
    this.target = target;

    target.loadingBard = Utils.findRequiredViewAsType(source, R.id.fishes_progress, "field 'loadingBard'", ProgressBar.class);
    View view;
    // Each switch button is both a field and a click target, so it is found once, cast for the
    // field, and kept for unbinding.
    view = Utils.findRequiredView(source, R.id.fishes_switch_fresh, "field 'switchFresh' and method 'filterFresh'");
    target.switchFresh = Utils.castView(view, R.id.fishes_switch_fresh, "field 'switchFresh'", Button.class);
    freshSwitchClick = view;
    // ButterKnife's debouncing listener ignores a repeat click that arrives before the previous
    // one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterFresh();
      }
    });
    view = Utils.findRequiredView(source, R.id.fishes_switch_sea, "field 'switchSea' and method 'filterSea'");
    target.switchSea = Utils.castView(view, R.id.fishes_switch_sea, "field 'switchSea'", Button.class);
    seaSwitchClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterSea();
      }
    });
    target.bgFresh = Utils.findRequiredView(source, R.id.fishes_switch_fresh_bg, "field 'bgFresh'");
    target.bgSea = Utils.findRequiredView(source, R.id.fishes_switch_sea_bg, "field 'bgSea'");
    // The save and back views are only click targets and have no matching field.
    view = Utils.findRequiredView(source, R.id.fishes_save_btn, "method 'save'");
    saveClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_toolbar_back, "method 'back'");
    backClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    FishPickerFragment target = this.target;
    // A second unbind throws because target is cleared first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingBard = null;
    target.switchFresh = null;
    target.switchSea = null;
    target.bgFresh = null;
    target.bgSea = null;

    // Removing the listeners means the views no longer hold a reference to the fragment after
    // unbind.
    freshSwitchClick.setOnClickListener(null);
    freshSwitchClick = null;
    seaSwitchClick.setOnClickListener(null);
    seaSwitchClick = null;
    saveClick.setOnClickListener(null);
    saveClick = null;
    backClick.setOnClickListener(null);
    backClick = null;
  }
}
