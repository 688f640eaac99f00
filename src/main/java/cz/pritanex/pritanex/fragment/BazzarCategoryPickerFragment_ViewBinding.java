/*
 * Binds the progress bar and category grid to BazzarCategoryPickerFragment, and routes taps on the
 * save and back views to its save and back methods. The constructor stores each clickable view so
 * unbind can remove its listener, and unbind clears the target's fields and those views. unbind
 * may run only once; a second call throws IllegalStateException.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.gridlayout.widget.GridLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class BazzarCategoryPickerFragment_ViewBinding implements Unbinder {
  private BazzarCategoryPickerFragment target;

  /**
   * The save and back views have no target field, so these references are the only way unbind can
   * reach them.
   */
  private View view2131362629;

  private View view2131362042;

  public BazzarCategoryPickerFragment_ViewBinding(final BazzarCategoryPickerFragment target,
      View source) {
    this.target = target;

    View view;
    target.loadingBard = Utils.findRequiredViewAsType(source, R.id.fishings_progress, "field 'loadingBard'", ProgressBar.class);
    target.gridLayout = Utils.findRequiredViewAsType(source, R.id.add_bazzar_category_grid, "field 'gridLayout'", GridLayout.class);
    view = Utils.findRequiredView(source, R.id.fishings_save_btn, "method 'save'");
    view2131362629 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_go_back, "method 'back'");
    view2131362042 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    BazzarCategoryPickerFragment target = this.target;
    // Guards against a second unbind, which would otherwise operate on a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingBard = null;
    target.gridLayout = null;

    // Removing the listeners drops the handlers holding the target, so the views stop referring to
    // the dialog.
    view2131362629.setOnClickListener(null);
    view2131362629 = null;
    view2131362042.setOnClickListener(null);
    view2131362042 = null;
  }
}
