/*
 * Connects SpotCategoryPickerFragment to its layout. The constructor assigns the recycler and save
 * button fields and sends clicks on save and back to the fragment's save and back methods. unbind
 * may run once; it clears those fields and detaches both click listeners.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class SpotCategoryPickerFragment_ViewBinding implements Unbinder {
  private SpotCategoryPickerFragment target;

  private View view2131363649;

  private View view2131362042;

  @UiThread
  public SpotCategoryPickerFragment_ViewBinding(final SpotCategoryPickerFragment target,
      View source) {
    this.target = target;

    View view;
    // The recycler is only assigned and gets no click handling.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.spot_category_recycler, "field 'recycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.spot_category_save, "field 'save' and method 'save'");
    target.save = Utils.castView(view, R.id.spot_category_save, "field 'save'", Button.class);
    view2131363649 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    // The back view has no field in the fragment; it is stored only so unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.spot_category_back, "method 'back'");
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
    SpotCategoryPickerFragment target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.save = null;

    view2131363649.setOnClickListener(null);
    view2131363649 = null;
    view2131362042.setOnClickListener(null);
    view2131362042 = null;
  }
}
