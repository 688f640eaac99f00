/*
 * Connects a GearPickerFragment to its inflated dialog layout. It fills the ten view fields, then
 * routes taps on the save and back buttons to save and back through debounced listeners. The two
 * clickable views are kept here so unbind can remove their listeners. Unbind also nulls every
 * field and throws if called a second time.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class GearPickerFragment_ViewBinding implements Unbinder {
  private GearPickerFragment target;

  private View view2131362662;

  private View view2131362042;

  /**
   * Any id missing from source, or a view of another class, makes Utils throw
   * IllegalStateException with the quoted description, which stops the binding.
   */
  public GearPickerFragment_ViewBinding(final GearPickerFragment target, View source) {
    this.target = target;

    View view;
    target.cont1 = Utils.findRequiredViewAsType(source, R.id.cont_1, "field 'cont1'", ConstraintLayout.class);
    target.cont2 = Utils.findRequiredViewAsType(source, R.id.cont_2, "field 'cont2'", ConstraintLayout.class);
    target.cont3 = Utils.findRequiredViewAsType(source, R.id.cont_3, "field 'cont3'", ConstraintLayout.class);
    target.input1 = Utils.findRequiredViewAsType(source, R.id.input_1, "field 'input1'", EditText.class);
    target.input2 = Utils.findRequiredViewAsType(source, R.id.input_2, "field 'input2'", EditText.class);
    target.input3 = Utils.findRequiredViewAsType(source, R.id.input_3, "field 'input3'", EditText.class);
    target.clear1 = Utils.findRequiredViewAsType(source, R.id.clear_1, "field 'clear1'", ImageButton.class);
    target.clear2 = Utils.findRequiredViewAsType(source, R.id.clear_2, "field 'clear2'", ImageButton.class);
    target.clear3 = Utils.findRequiredViewAsType(source, R.id.clear_3, "field 'clear3'", ImageButton.class);
    target.add = Utils.findRequiredViewAsType(source, R.id.add, "field 'add'", ImageButton.class);
    // The save and back buttons have no fragment field; only this object keeps them.
    view = Utils.findRequiredView(source, R.id.friends_save_btn, "method 'save'");
    view2131362662 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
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
    GearPickerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first turns a repeated unbind into the exception above.
    this.target = null;

    target.cont1 = null;
    target.cont2 = null;
    target.cont3 = null;
    target.input1 = null;
    target.input2 = null;
    target.input3 = null;
    target.clear1 = null;
    target.clear2 = null;
    target.clear3 = null;
    target.add = null;

    // Dropping the listeners removes each view's reference to the fragment, which every anonymous
    // listener captured.
    view2131362662.setOnClickListener(null);
    view2131362662 = null;
    view2131362042.setOnClickListener(null);
    view2131362042 = null;
  }
}
