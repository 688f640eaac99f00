/*
 * Connects CategoryPickerFragment to its inflated layout. The constructor fills loadingBard and
 * sends taps on the save and back buttons to save() and back(). It keeps each button so unbind()
 * can detach its listener. unbind() is meant to run once after the constructor; a second call
 * throws.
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

public class CategoryPickerFragment_ViewBinding implements Unbinder {
  private CategoryPickerFragment target;

  private View view2131297172;

  private View view2131296652;

  @UiThread
  public CategoryPickerFragment_ViewBinding(final CategoryPickerFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with the quoted description when the layout lacks the id, so a
    // missing view shows up at binding time.
    target.loadingBard = Utils.findRequiredViewAsType(source, R.id.fishings_progress, "field 'loadingBard'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.fishings_save_btn, "method 'save'");
    view2131297172 = view;
    // DebouncingOnClickListener drops a tap that follows right after another, so a double tap on
    // save runs save() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.fishings_back, "method 'back'");
    view2131296652 = view;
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
    // target is cleared first, so a second unbind throws instead of touching released views.
    CategoryPickerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingBard = null;

    // Removing the listeners stops the buttons from holding references back to the fragment.
    view2131297172.setOnClickListener(null);
    view2131297172 = null;
    view2131296652.setOnClickListener(null);
    view2131296652 = null;
  }
}
