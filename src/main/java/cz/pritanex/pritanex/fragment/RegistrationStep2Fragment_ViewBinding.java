/*
 * Connects a RegistrationStep2Fragment to its inflated layout. The constructor looks up the
 * country button and the name and surname inputs, stores them in the fragment's fields, and
 * attaches click listeners that call goBack and register. unbind reverses this: it clears the
 * fragment's fields and detaches both listeners, and it may run only once per binding, after the
 * constructor.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class RegistrationStep2Fragment_ViewBinding implements Unbinder {
  private RegistrationStep2Fragment target;

  /**
   * Kept only so unbind can remove the back button's listener; the next field does the same for
   * the register button.
   */
  private View view2131363621;

  private View view2131363622;

  public RegistrationStep2Fragment_ViewBinding(final RegistrationStep2Fragment target,
      View source) {
    this.target = target;

    View view;
    target.personCountry = Utils.findRequiredViewAsType(source, R.id.register_personal_country, "field 'personCountry'", Button.class);
    target.personName = Utils.findRequiredViewAsType(source, R.id.register_personal_name, "field 'personName'", EditText.class);
    target.personSurname = Utils.findRequiredViewAsType(source, R.id.register_personal_surname, "field 'personSurname'", EditText.class);
    // Required lookups fail with the quoted description when the id is absent from the layout, so
    // every bound id must exist in the inflated view.
    view = Utils.findRequiredView(source, R.id.registration_back, "method 'goBack'");
    view2131363621 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.registration_register, "method 'register'");
    view2131363622 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
  }

  @Override
  public void unbind() {
    RegistrationStep2Fragment target = this.target;
    // A second unbind call is rejected, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.personCountry = null;
    target.personName = null;
    target.personSurname = null;

    view2131363621.setOnClickListener(null);
    view2131363621 = null;
    view2131363622.setOnClickListener(null);
    view2131363622 = null;
  }
}
