/*
 * Wires CountryPickerFragment's views for ButterKnife. The constructor finds the progress bar and
 * the save and back buttons in the inflated root and routes the button clicks to save() and
 * back(), and unbind() releases all of it.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class CountryPickerFragment_ViewBinding implements Unbinder {
  private CountryPickerFragment target;

  private View view7f0a0266;

  private View view7f0a00fa;

  public CountryPickerFragment_ViewBinding(final CountryPickerFragment target, View source) {
    this.target = target;

    View view;
    target.loadingBard = Utils.findRequiredViewAsType(source, R.id.countries_progress, "field 'loadingBard'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.countries_save_btn, "method 'save'");
    view7f0a0266 = view;
    // DebouncingOnClickListener drops repeat taps that arrive too quickly, so a double tap does
    // not run save() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'back'");
    view7f0a00fa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    CountryPickerFragment target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingBard = null;

    // The listeners are removed so the views stop referring to the fragment.
    view7f0a0266.setOnClickListener(null);
    view7f0a0266 = null;
    view7f0a00fa.setOnClickListener(null);
    view7f0a00fa = null;
  }
}
