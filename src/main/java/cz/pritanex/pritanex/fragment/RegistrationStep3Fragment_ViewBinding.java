/*
 * Connects a RegistrationStep3Fragment to its inflated layout. The constructor fills the password
 * input, the flags container, the language row and its two labels. It wires click listeners so the
 * language row calls chooseLangs, the back button calls goBack and the register button calls
 * register. unbind clears those fields and detaches the three listeners, and it refuses a second
 * call.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class RegistrationStep3Fragment_ViewBinding implements Unbinder {
  private RegistrationStep3Fragment target;

  /**
   * The views that carry listeners are kept only so unbind can detach them.
   */
  private View view2131363615;

  private View view2131363621;

  private View view2131363622;

  public RegistrationStep3Fragment_ViewBinding(final RegistrationStep3Fragment target,
      View source) {
    this.target = target;

    View view;
    target.passwordInput = Utils.findRequiredViewAsType(source, R.id.register_personal_password, "field 'passwordInput'", EditText.class);
    target.flagsContainer = Utils.findRequiredViewAsType(source, R.id.flags, "field 'flagsContainer'", LinearLayout.class);
    // The language row is looked up once and serves both as the langsBtn field, after a checked
    // cast to LinearLayout, and as the chooseLangs click target. The description names both uses,
    // so a missing id reports each of them.
    view = Utils.findRequiredView(source, R.id.register_personal_lang, "field 'langsBtn' and method 'chooseLangs'");
    target.langsBtn = Utils.castView(view, R.id.register_personal_lang, "field 'langsBtn'", LinearLayout.class);
    view2131363615 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseLangs();
      }
    });
    target.langsText = Utils.findRequiredViewAsType(source, R.id.langs_text, "field 'langsText'", TextView.class);
    target.optional = Utils.findRequiredViewAsType(source, R.id.optinal, "field 'optional'", TextView.class);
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
    RegistrationStep3Fragment target = this.target;
    // Because target is cleared first, any later unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.passwordInput = null;
    target.flagsContainer = null;
    target.langsBtn = null;
    target.langsText = null;
    target.optional = null;

    view2131363615.setOnClickListener(null);
    view2131363615 = null;
    view2131363621.setOnClickListener(null);
    view2131363621 = null;
    view2131363622.setOnClickListener(null);
    view2131363622 = null;
  }
}
