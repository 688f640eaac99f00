/*
 * Connects a LoginFragment to its inflated layout. The constructor looks up the required views by
 * id, stores the error text, back icon and both background images in the fragment, and attaches
 * debounced click listeners that forward to goBack, login, google and noPasswordClick. The
 * clickable views are kept in fields so unbind can detach their listeners; unbind also nulls the
 * fragment's view fields and may run only once.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the bindings as already released.
   */
  private LoginFragment target;

  /**
   * Each view field here keeps one clickable view so unbind can remove its listener, one field per
   * listener attached.
   */
  private View view2131362042;

  private View view2131363255;

  private View view2131363252;

  private View view2131363256;

  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    target.errorText = Utils.findRequiredViewAsType(source, R.id.login_error, "field 'errorText'", TextView.class);
    // One lookup serves both the back field and its click handler; if the id is missing, the
    // lookup fails with an error naming both.
    view = Utils.findRequiredView(source, R.id.back_icon, "field 'back' and method 'goBack'");
    target.back = Utils.castView(view, R.id.back_icon, "field 'back'", ImageView.class);
    view2131362042 = view;
    // The debouncing listener ignores rapid repeat taps, so a double tap does not call goBack
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    target.bgImage = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bgImage'", ImageView.class);
    target.bgImage2 = Utils.findRequiredViewAsType(source, R.id.bg2, "field 'bgImage2'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.login_login, "method 'login'");
    view2131363255 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_add_google, "method 'google'");
    view2131363252 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.google();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_no_password, "method 'noPasswordClick'");
    view2131363256 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.noPasswordClick();
      }
    });
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind call fails here instead of touching fields that are already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.errorText = null;
    target.back = null;
    target.bgImage = null;
    target.bgImage2 = null;

    // Detaching the listeners stops clicks from reaching the fragment after release.
    view2131362042.setOnClickListener(null);
    view2131362042 = null;
    view2131363255.setOnClickListener(null);
    view2131363255 = null;
    view2131363252.setOnClickListener(null);
    view2131363252 = null;
    view2131363256.setOnClickListener(null);
    view2131363256 = null;
  }
}
