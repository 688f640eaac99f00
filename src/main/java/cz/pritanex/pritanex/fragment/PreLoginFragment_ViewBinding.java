/*
 * Connects a PreLoginFragment to its inflated layout. The constructor looks up six required views
 * and stores them in the fragment's fields. It then finds five clickable views and gives each a
 * debouncing click listener that calls the fragment's overlayClick, selectedFlagClick, login or
 * register method. Both selected-flag containers call the same selectedFlagClick. The clickable
 * views are kept in private fields so that unbind can detach their listeners later. unbind may run
 * only once, because a second call throws.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class PreLoginFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, so a null here marks bindings that are already
   * released.
   */
  private PreLoginFragment target;

  private View view7f0a05b9;

  private View view7f0a05be;

  private View view7f0a05bf;

  private View view7f0a0424;

  private View view7f0a0425;

  public PreLoginFragment_ViewBinding(final PreLoginFragment target, View source) {
    this.target = target;

    // Reused for each clickable view in turn; every value is also copied into its own field so
    // unbind can reach it.
    View view;
    target.selectedFlag = Utils.findRequiredViewAsType(source, R.id.login_selected, "field 'selectedFlag'", ImageView.class);
    target.selectedName = Utils.findRequiredViewAsType(source, R.id.login_selected_name, "field 'selectedName'", TextView.class);
    target.flagsContainer = Utils.findRequiredViewAsType(source, R.id.login_flags_container, "field 'flagsContainer'", LinearLayout.class);
    target.otherFlagsContainer = Utils.findRequiredViewAsType(source, R.id.login_flags_other, "field 'otherFlagsContainer'", LinearLayout.class);
    target.selectedFlagIn = Utils.findRequiredViewAsType(source, R.id.login_selected_in, "field 'selectedFlagIn'", ImageView.class);
    target.selectedNameIn = Utils.findRequiredViewAsType(source, R.id.login_selected_name_in, "field 'selectedNameIn'", TextView.class);
    // The only view that is both stored in a fragment field and given a click handler; the
    // description string names both uses in the error raised if the view is missing.
    view = Utils.findRequiredView(source, R.id.login_overlay, "field 'dialogOverly' and method 'overlayClick'");
    target.dialogOverly = view;
    view7f0a05b9 = view;
    // DebouncingOnClickListener suppresses rapid repeat taps, so a double tap on the overlay does
    // not call overlayClick twice in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.overlayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_selected_container, "method 'selectedFlagClick'");
    view7f0a05be = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectedFlagClick();
      }
    });
    // A second container, the inner variant of the selected flag, that opens the same flag
    // selection as the outer one.
    view = Utils.findRequiredView(source, R.id.login_selected_container_in, "method 'selectedFlagClick'");
    view7f0a05bf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectedFlagClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.got_to_login, "method 'login'");
    view7f0a0424 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.got_to_register, "method 'register'");
    view7f0a0425 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
  }

  @Override
  public void unbind() {
    PreLoginFragment target = this.target;
    // A second unbind fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectedFlag = null;
    target.selectedName = null;
    target.flagsContainer = null;
    target.otherFlagsContainer = null;
    target.selectedFlagIn = null;
    target.selectedNameIn = null;
    target.dialogOverly = null;

    // Removing the listeners matters because the anonymous listeners capture the final target, and
    // would otherwise keep the fragment reachable from its views.
    view7f0a05b9.setOnClickListener(null);
    view7f0a05b9 = null;
    view7f0a05be.setOnClickListener(null);
    view7f0a05be = null;
    view7f0a05bf.setOnClickListener(null);
    view7f0a05bf = null;
    view7f0a0424.setOnClickListener(null);
    view7f0a0424 = null;
    view7f0a0425.setOnClickListener(null);
    view7f0a0425 = null;
  }
}
