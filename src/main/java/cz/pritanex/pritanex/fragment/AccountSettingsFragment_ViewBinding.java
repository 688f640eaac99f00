/*
 * Connects the seven menu rows of the account settings layout to the fragment's click handlers and
 * disconnects them again. The constructor looks up each row by id, which must exist, and gives it
 * a debouncing listener that calls one handler. Each row is kept in a field so that unbind can
 * remove its listener later. unbind can run only once; a second call throws IllegalStateException.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class AccountSettingsFragment_ViewBinding implements Unbinder {
  /**
   * A null target marks the bindings as released; unbind checks this before doing anything else.
   */
  private AccountSettingsFragment target;

  private View view2131363165;

  private View view2131363169;

  private View view2131363333;

  private View view2131363172;

  private View view2131363182;

  private View view2131363176;

  private View view2131363173;

  public AccountSettingsFragment_ViewBinding(final AccountSettingsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from source, and the description string names
    // the handler in that error.
    view = Utils.findRequiredView(source, R.id.left_menu_account_info, "method 'goToAccountSettings'");
    view2131363165 = view;
    // The debouncing listener drops further clicks until the main thread has handled the current
    // one, so a double tap does not push two fragments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToAccountSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.left_menu_change_password, "method 'goToChangePassword'");
    view2131363169 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToChangePassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_back, "method 'goBack'");
    view2131363333 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.left_menu_languages, "method 'goToLanguages'");
    view2131363172 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToLanguages();
      }
    });
    view = Utils.findRequiredView(source, R.id.left_menu_web_languages, "method 'goToWebLanguages'");
    view2131363182 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToWebLanguages();
      }
    });
    view = Utils.findRequiredView(source, R.id.left_menu_notifications, "method 'gotToNotificationsSettings'");
    view2131363176 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotToNotificationsSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.left_menu_logout, "method 'logout'");
    view2131363173 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
  }

  @Override
  public void unbind() {
    // Guards against a second unbind, which would otherwise fail on the already-nulled view
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each listener is removed and its view reference dropped, so neither the rows nor this object
    // keep the fragment reachable.
    view2131363165.setOnClickListener(null);
    view2131363165 = null;
    view2131363169.setOnClickListener(null);
    view2131363169 = null;
    view2131363333.setOnClickListener(null);
    view2131363333 = null;
    view2131363172.setOnClickListener(null);
    view2131363172 = null;
    view2131363182.setOnClickListener(null);
    view2131363182 = null;
    view2131363176.setOnClickListener(null);
    view2131363176 = null;
    view2131363173.setOnClickListener(null);
    view2131363173 = null;
  }
}
