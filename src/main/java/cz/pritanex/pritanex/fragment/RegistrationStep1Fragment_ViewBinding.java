/*
 * Connects RegistrationStep1Fragment to its inflated layout. The constructor looks up each
 * required view, casts it to the field's type and assigns it. It also attaches debounced click
 * listeners that forward to googleLogin, hideBusinessHelp, goBack and register. The clicked views
 * are kept in fields so that unbind can detach their listeners. After unbind, every bound field of
 * the fragment is null, so fragment code must not touch those fields until a new binding is made.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class RegistrationStep1Fragment_ViewBinding implements Unbinder {
  private RegistrationStep1Fragment target;

  private View view2131363252;

  private View view2131362262;

  private View view2131363621;

  private View view2131363622;

  @UiThread
  public RegistrationStep1Fragment_ViewBinding(final RegistrationStep1Fragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field, if the id is absent from the layout or the
    // view has another type.
    target.switchPersonal = Utils.findRequiredViewAsType(source, R.id.register_radio_personal, "field 'switchPersonal'", Button.class);
    target.switchBusiness = Utils.findRequiredViewAsType(source, R.id.register_radio_business, "field 'switchBusiness'", Button.class);
    // login_google is both a bound field and a click target, so the view is looked up once, then
    // cast and kept.
    view = Utils.findRequiredView(source, R.id.login_google, "field 'login_google' and method 'googleLogin'");
    target.login_google = Utils.castView(view, R.id.login_google, "field 'login_google'", LinearLayout.class);
    view2131363252 = view;
    // DebouncingOnClickListener ignores further taps until the current one has been handled, so a
    // double tap cannot start sign-in twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.googleLogin();
      }
    });
    target.emailInput = Utils.findRequiredViewAsType(source, R.id.register_personal_email, "field 'emailInput'", EditText.class);
    target.businessHelp = Utils.findRequiredViewAsType(source, R.id.business_help, "field 'businessHelp'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.business_help_ok, "method 'hideBusinessHelp'");
    view2131362262 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideBusinessHelp();
      }
    });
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
    RegistrationStep1Fragment target = this.target;
    // A second unbind throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switchPersonal = null;
    target.switchBusiness = null;
    target.login_google = null;
    target.emailInput = null;
    target.businessHelp = null;

    // Removing the listeners stops the views from calling into a fragment whose bound fields are
    // now null.
    view2131363252.setOnClickListener(null);
    view2131363252 = null;
    view2131362262.setOnClickListener(null);
    view2131362262 = null;
    view2131363621.setOnClickListener(null);
    view2131363621 = null;
    view2131363622.setOnClickListener(null);
    view2131363622 = null;
  }
}
