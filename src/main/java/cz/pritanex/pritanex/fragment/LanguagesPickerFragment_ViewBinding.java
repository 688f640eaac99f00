/*
 * Binds the language picker's progress bar field and wires its continue, skip and back buttons to
 * save, skip and back through debouncing click listeners. The constructor does all lookups with
 * the required-view helpers, and unbind undoes them.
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

public class LanguagesPickerFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses it as the marker for bindings already cleared.
   */
  private LanguagesPickerFragment target;

  /**
   * The clicked views are kept so that unbind can remove their listeners.
   */
  private View view2131363147;

  private View view2131363152;

  private View view2131362042;

  @UiThread
  public LanguagesPickerFragment_ViewBinding(final LanguagesPickerFragment target, View source) {
    this.target = target;

    View view;
    // Every one of these lookups must succeed. The quoted text names the field or method in the
    // failure message.
    target.loadingBar = Utils.findRequiredViewAsType(source, R.id.languages_progress, "field 'loadingBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.languages_continue_btn, "method 'save'");
    view2131363147 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.languages_skip_btn, "method 'skip'");
    view2131363152 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skip();
      }
    });
    view = Utils.findRequiredView(source, R.id.languages_back_btn, "method 'back'");
    view2131362042 = view;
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
    LanguagesPickerFragment target = this.target;
    // A second unbind call fails here, before any view is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingBar = null;

    view2131363147.setOnClickListener(null);
    view2131363147 = null;
    view2131363152.setOnClickListener(null);
    view2131363152 = null;
    view2131362042.setOnClickListener(null);
    view2131362042 = null;
  }
}
