/*
 * Connects FishingPickerFragment to its inflated layout. It looks up the progress bar into
 * loadingBard and wires the save and back buttons to save() and back() through debouncing click
 * listeners. unbind() reverses all of this and may run only once; a second call throws
 * IllegalStateException.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class FishingPickerFragment_ViewBinding implements Unbinder {
  private FishingPickerFragment target;

  /**
   * Both button views are kept so that unbind can remove their click listeners.
   */
  private View view7f0a0345;

  private View view7f0a00fa;

  @UiThread
  public FishingPickerFragment_ViewBinding(final FishingPickerFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required, and the quoted text names the member in the error raised when the
    // id is missing from the layout.
    target.loadingBard = Utils.findRequiredViewAsType(source, R.id.fishings_progress, "field 'loadingBard'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.fishings_save_btn, "method 'save'");
    view7f0a0345 = view;
    // Drops repeated clicks that arrive in quick succession, so a double tap calls save() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    view7f0a00fa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FishingPickerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingBard = null;

    view7f0a0345.setOnClickListener(null);
    view7f0a0345 = null;
    view7f0a00fa.setOnClickListener(null);
    view7f0a00fa = null;
  }
}
