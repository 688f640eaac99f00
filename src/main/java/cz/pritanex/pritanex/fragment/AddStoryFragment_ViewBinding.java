/*
 * Connects the views of the add-story layout to fields of an AddStoryFragment and routes taps on
 * them to its methods. The constructor looks up each view by id inside source, casts it to the
 * field's type and stores it on the target. For each clickable view it also keeps the View in a
 * private field and attaches a listener that calls the matching target method. unbind undoes all
 * of this: it nulls the target's fields, removes every listener and drops the stored views. The
 * constructor must run before unbind, and unbind may run only once.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class AddStoryFragment_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the fragment; null after unbind, which marks the bindings as
   * cleared.
   */
  private AddStoryFragment target;

  /**
   * Each clickable view is kept here so unbind can remove its listener later, even after the
   * target's own fields are nulled.
   */
  private View view2131362739;

  private View view2131362738;

  private View view2131362740;

  private View view2131361956;

  private View view2131361954;

  private View view2131361958;

  private View view2131362042;

  private View view2131361996;

  public AddStoryFragment_ViewBinding(final AddStoryFragment target, View source) {
    this.target = target;

    View view;
    // Utils throws if no view with this id exists or it is not an EditText; the quoted text names
    // the field in that error.
    target.itemName = Utils.findRequiredViewAsType(source, R.id.add_item_name, "field 'itemName'", EditText.class);
    target.itemCity = Utils.findRequiredViewAsType(source, R.id.add_link, "field 'itemCity'", EditText.class);
    // One lookup serves both the clearGear field and the clearGear click handler, so the field and
    // the listener always refer to the same view.
    view = Utils.findRequiredView(source, R.id.add_clear_gear, "field 'clearGear' and method 'clearGear'");
    target.clearGear = Utils.castView(view, R.id.add_clear_gear, "field 'clearGear'", ImageButton.class);
    view2131362739 = view;
    // DebouncingOnClickListener suppresses rapid repeated taps, so clearGear runs once per tap
    // burst rather than once per touch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearGear();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_clear_friends, "field 'clearFriends' and method 'clearFriends'");
    target.clearFriends = Utils.castView(view, R.id.add_clear_friends, "field 'clearFriends'", ImageButton.class);
    view2131362738 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearFriends();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_clear_gps, "field 'clearGps' and method 'clearGps'");
    target.clearGps = Utils.castView(view, R.id.add_clear_gps, "field 'clearGps'", ImageButton.class);
    view2131362740 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearGps();
      }
    });
    // The choose buttons are bound as Button, while the three clear buttons above are bound as
    // ImageButton; the layout must use these widget types or the cast fails.
    view = Utils.findRequiredView(source, R.id.add_item_gear, "field 'itemGear' and method 'chooseGear'");
    target.itemGear = Utils.castView(view, R.id.add_item_gear, "field 'itemGear'", Button.class);
    view2131361956 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseGear();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_item_friends, "field 'itemFriends' and method 'chooseFriends'");
    target.itemFriends = Utils.castView(view, R.id.add_item_friends, "field 'itemFriends'", Button.class);
    view2131361954 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseFriends();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_item_gps, "field 'itemGps' and method 'chooseGps'");
    target.itemGps = Utils.castView(view, R.id.add_item_gps, "field 'itemGps'", Button.class);
    view2131361958 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseGps();
      }
    });
    target.nameLength = Utils.findRequiredViewAsType(source, R.id.touristic_name_length, "field 'nameLength'", TextView.class);
    // The back and send views have click handlers but no field on the target, so only the stored
    // View references them.
    view = Utils.findRequiredView(source, R.id.add_go_back, "method 'backClick'");
    view2131362042 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_send_btn, "method 'save'");
    view2131361996 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    AddStoryFragment target = this.target;
    // A second unbind call fails here instead of touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields, so a failure below still leaves the
    // binding marked as cleared.
    this.target = null;

    target.itemName = null;
    target.itemCity = null;
    target.clearGear = null;
    target.clearFriends = null;
    target.clearGps = null;
    target.itemGear = null;
    target.itemFriends = null;
    target.itemGps = null;
    target.nameLength = null;

    // Removing the listeners drops the anonymous handlers, which hold the target, so the views
    // stop referring to the fragment.
    view2131362739.setOnClickListener(null);
    view2131362739 = null;
    view2131362738.setOnClickListener(null);
    view2131362738 = null;
    view2131362740.setOnClickListener(null);
    view2131362740 = null;
    view2131361956.setOnClickListener(null);
    view2131361956 = null;
    view2131361954.setOnClickListener(null);
    view2131361954 = null;
    view2131361958.setOnClickListener(null);
    view2131361958 = null;
    view2131362042.setOnClickListener(null);
    view2131362042 = null;
    view2131361996.setOnClickListener(null);
    view2131361996 = null;
  }
}
