/*
 * Connects a MainFragment to its inflated layout. The constructor finds each required view by id
 * and stores the bottom menu container, menu and tools buttons, home icon, notification and chat
 * status labels and the GPS menu in the fragment. It then attaches debounced click listeners: the
 * menu button calls showLeftMenu, the tools button calls toolsIconClicked, and seven buttons all
 * call bottomMenuClick with the tapped view. The same seven buttons are also collected into the
 * menuButtons list. unbind undoes all of this, and may run only once: it nulls the fields and
 * removes each stored listener.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.view.GPSMenu;

public class MainFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; null means the bindings are already released.
   */
  private MainFragment target;

  /**
   * The nine view fields each keep one clickable view, one per listener attached, so unbind can
   * remove every listener.
   */
  private View view2131362392;

  private View view2131362443;

  private View view2131362099;

  private View view2131362094;

  private View view2131362097;

  private View view2131362096;

  private View view2131362098;

  private View view2131362369;

  private View view2131362093;

  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    View view;
    target.bottomMenu = Utils.findRequiredViewAsType(source, R.id.bottom_menu_container, "field 'bottomMenu'", LinearLayout.class);
    // If the id is missing, the lookup fails with an error that quotes this description, naming
    // both the field and the method.
    view = Utils.findRequiredView(source, R.id.home_menu, "field 'menuButton' and method 'showLeftMenu'");
    target.menuButton = Utils.castView(view, R.id.home_menu, "field 'menuButton'", ImageButton.class);
    view2131362392 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLeftMenu();
      }
    });
    target.homeIcon = Utils.findRequiredViewAsType(source, R.id.home_icon, "field 'homeIcon'", ImageView.class);
    // toolsIconClicked receives the tapped view, unlike showLeftMenu, which takes no argument.
    view = Utils.findRequiredView(source, R.id.home_tools, "field 'toolsButton' and method 'toolsIconClicked'");
    target.toolsButton = Utils.castView(view, R.id.home_tools, "field 'toolsButton'", ImageButton.class);
    view2131362443 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toolsIconClicked(p0);
      }
    });
    target.notificationsStatus = Utils.findRequiredViewAsType(source, R.id.main_notifications_status, "field 'notificationsStatus'", TextView.class);
    target.chatStatus = Utils.findRequiredViewAsType(source, R.id.main_chat_status, "field 'chatStatus'", TextView.class);
    target.gpsMenu = Utils.findRequiredViewAsType(source, R.id.gps_top_menu, "field 'gpsMenu'", GPSMenu.class);
    // All seven bottomMenuClick listeners pass the tapped view, so one handler must tell the
    // buttons apart by the view it receives.
    view = Utils.findRequiredView(source, R.id.bottom_menu_item_0, "method 'bottomMenuClick'");
    view2131362099 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bottomMenuClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_menu_item_1, "method 'bottomMenuClick'");
    view2131362094 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bottomMenuClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_menu_item_2, "method 'bottomMenuClick'");
    view2131362097 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bottomMenuClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_menu_item_3, "method 'bottomMenuClick'");
    view2131362096 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bottomMenuClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_menu_item_4, "method 'bottomMenuClick'");
    view2131362098 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bottomMenuClick(p0);
      }
    });
    // The notification and chat buttons go to the same handler as the five bottom menu items.
    view = Utils.findRequiredView(source, R.id.home_notify, "method 'bottomMenuClick'");
    view2131362369 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bottomMenuClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.home_chat, "method 'bottomMenuClick'");
    view2131362093 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bottomMenuClick(p0);
      }
    });
    // Looks the seven buttons up again as ImageButtons. Required lookups either return a view or
    // fail, so the list holds all seven in this order: item_0 to item_4, then home_notify, then
    // home_chat. Any button that is not an ImageButton fails the cast.
    target.menuButtons = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.bottom_menu_item_0, "field 'menuButtons'", ImageButton.class),
        Utils.findRequiredViewAsType(source, R.id.bottom_menu_item_1, "field 'menuButtons'", ImageButton.class),
        Utils.findRequiredViewAsType(source, R.id.bottom_menu_item_2, "field 'menuButtons'", ImageButton.class),
        Utils.findRequiredViewAsType(source, R.id.bottom_menu_item_3, "field 'menuButtons'", ImageButton.class),
        Utils.findRequiredViewAsType(source, R.id.bottom_menu_item_4, "field 'menuButtons'", ImageButton.class),
        Utils.findRequiredViewAsType(source, R.id.home_notify, "field 'menuButtons'", ImageButton.class),
        Utils.findRequiredViewAsType(source, R.id.home_chat, "field 'menuButtons'", ImageButton.class));
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    // Calling unbind a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomMenu = null;
    target.menuButton = null;
    target.homeIcon = null;
    target.toolsButton = null;
    target.notificationsStatus = null;
    target.chatStatus = null;
    target.gpsMenu = null;
    target.menuButtons = null;

    // Detaches each of the nine listeners so later clicks cannot reach a released fragment.
    view2131362392.setOnClickListener(null);
    view2131362392 = null;
    view2131362443.setOnClickListener(null);
    view2131362443 = null;
    view2131362099.setOnClickListener(null);
    view2131362099 = null;
    view2131362094.setOnClickListener(null);
    view2131362094 = null;
    view2131362097.setOnClickListener(null);
    view2131362097 = null;
    view2131362096.setOnClickListener(null);
    view2131362096 = null;
    view2131362098.setOnClickListener(null);
    view2131362098 = null;
    view2131362369.setOnClickListener(null);
    view2131362369 = null;
    view2131362093.setOnClickListener(null);
    view2131362093 = null;
  }
}
