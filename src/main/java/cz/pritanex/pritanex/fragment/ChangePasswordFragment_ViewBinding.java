/*
 * Connects ChangePasswordFragment to its inflated layout. The constructor fills the three password
 * fields and the two message views, and sends taps on the save button to savePassword(). unbind()
 * clears those fields and the listener. It must run once after the constructor; a second call
 * throws IllegalStateException.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class ChangePasswordFragment_ViewBinding implements Unbinder {
  private ChangePasswordFragment target;

  private View view2131297186;

  @UiThread
  public ChangePasswordFragment_ViewBinding(final ChangePasswordFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with its quoted description if the id is missing, so a layout
    // without one of these views fails at binding time, not later in savePassword().
    target.oldPassword = Utils.findRequiredViewAsType(source, R.id.change_password_old, "field 'oldPassword'", EditText.class);
    target.newPassword = Utils.findRequiredViewAsType(source, R.id.change_password_new, "field 'newPassword'", EditText.class);
    target.newPasswordAgain = Utils.findRequiredViewAsType(source, R.id.change_password_new_again, "field 'newPasswordAgain'", EditText.class);
    target.messageOk = Utils.findRequiredViewAsType(source, R.id.change_password_message_ok, "field 'messageOk'", TextView.class);
    target.messageError = Utils.findRequiredViewAsType(source, R.id.change_password_message_error, "field 'messageError'", TextView.class);
    // The save button is kept in a field only so unbind() can remove its listener; its debouncing
    // listener ignores a tap that comes right after another, so one quick double tap sends one
    // request.
    view = Utils.findRequiredView(source, R.id.change_password_save, "method 'savePassword'");
    view2131297186 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.savePassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared before the fields, so any later unbind call fails at once.
    ChangePasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.oldPassword = null;
    target.newPassword = null;
    target.newPasswordAgain = null;
    target.messageOk = null;
    target.messageError = null;

    // Detaching the listener stops the button from calling savePassword() on a fragment whose
    // views were released.
    view2131297186.setOnClickListener(null);
    view2131297186 = null;
  }
}
