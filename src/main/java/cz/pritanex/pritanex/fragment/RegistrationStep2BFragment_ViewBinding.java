/*
 * Connects RegistrationStep2BFragment to its inflated layout. The constructor assigns the four
 * company fields from required views of the expected types and attaches debounced listeners that
 * forward back and register taps to goBack and register. The two clicked views are kept so unbind
 * can remove their listeners and null the fragment's fields.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class RegistrationStep2BFragment_ViewBinding implements Unbinder {
  private RegistrationStep2BFragment target;

  private View view2131363621;

  private View view2131363622;

  @UiThread
  public RegistrationStep2BFragment_ViewBinding(final RegistrationStep2BFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or a wrong view type makes the lookup throw, naming the field.
    target.companyName = Utils.findRequiredViewAsType(source, R.id.register_company_name, "field 'companyName'", EditText.class);
    target.companyCity = Utils.findRequiredViewAsType(source, R.id.register_company_city, "field 'companyCity'", EditText.class);
    // The country button is only bound here; the fragment attaches its own listener in
    // onViewCreated.
    target.companyCountry = Utils.findRequiredViewAsType(source, R.id.register_company_country, "field 'companyCountry'", Button.class);
    target.companyId = Utils.findRequiredViewAsType(source, R.id.register_company_id, "field 'companyId'", EditText.class);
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
  @CallSuper
  public void unbind() {
    RegistrationStep2BFragment target = this.target;
    // A second unbind throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.companyName = null;
    target.companyCity = null;
    target.companyCountry = null;
    target.companyId = null;

    // Detaching the listeners keeps taps from reaching the fragment after its fields are nulled.
    view2131363621.setOnClickListener(null);
    view2131363621 = null;
    view2131363622.setOnClickListener(null);
    view2131363622 = null;
  }
}
