/*
 * Connects MenuFragment's annotated fields and click handlers to views found under the given
 * layout root. The constructor looks up the four display views into the fragment's fields and
 * attaches a debouncing click listener to each of ten clickable views, each listener calling one
 * handler on the target. Every clickable view is kept in its own field so unbind can detach its
 * listener later. unbind works once per instance: it clears the fragment's view fields and every
 * listener, and a second call throws IllegalStateException.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class MenuFragment_ViewBinding
  implements Unbinder
{
  /**
   * The fragment whose fields and handlers are wired; unbind sets it to null, and that null is
   * what marks the bindings as cleared.
   */
  private MenuFragment target;
  /**
   * Each of these fields holds one clickable view so unbind can remove its listener.
   */
  private View view2131363166;
  private View view2131363168;
  private View view2131363170;
  private View view2131363174;
  private View view2131363178;
  private View view2131363179;
  private View view2131363180;
  private View view2131363183;
  private View view2131363333;
  private View view2131363535;
  
  public MenuFragment_ViewBinding(MenuFragment target, View source)
  {
    this.target = target;
    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // given class; the quoted text names the field in that error.
    target.profilePhoto = Utils.findRequiredViewAsType(source, R.id.left_menu_photo, "field 'profilePhoto'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.left_menu_name, "field 'name'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.left_menu_address, "field 'address'", TextView.class);
    target.flag = Utils.findRequiredViewAsType(source, R.id.left_menu_flag, "field 'flag'", ImageView.class);
    // The debouncing listener ignores further clicks until the first has been handled and the main
    // thread has moved on, so a quick double tap does not run a handler twice, for example
    // starting the same activity two times.
    View view = Utils.findRequiredView(source, R.id.left_menu_web_support, "method 'showInfo'");
    this.view2131363183 = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.showInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.left_menu_donate, "method 'donate'");
    this.view2131363170 = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.donate();
      }
    });
    view = Utils.findRequiredView(source, R.id.left_menu_posts, "method 'goToSavedPosts'");
    this.view2131363178 = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.goToSavedPosts();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_card, "method 'goToMyProfile'");
    this.view2131363535 = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.goToMyProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.left_menu_search_user, "method 'goToSearchUsers'");
    this.view2131363179 = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.goToSearchUsers();
      }
    });
    view = Utils.findRequiredView(source, R.id.left_menu_map, "method 'exploreMap'");
    this.view2131363174 = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.exploreMap();
      }
    });
    view = Utils.findRequiredView(source, R.id.left_menu_share, "method 'sharePritanex'");
    this.view2131363180 = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.sharePritanex();
      }
    });
    view = Utils.findRequiredView(source, R.id.left_menu_bussiness, "method 'becomeFishingGuide'");
    this.view2131363168 = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.becomeFishingGuide();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_back, "method 'goBack'");
    this.view2131363333 = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.goBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.left_menu_account_settings, "method 'goToAccountSettings'");
    this.view2131363166 = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.goToAccountSettings();
      }
    });
  }
  
  /**
   * Listeners are removed before the references are dropped so the views can no longer call into
   * the fragment, and the fragment's view fields are nulled so it keeps no views once its layout
   * is gone.
   */
  public void unbind()
  {
    MenuFragment menuFragment = this.target;
    if (menuFragment != null)
    {
      this.target = null;
      menuFragment.profilePhoto = null;
      menuFragment.name = null;
      menuFragment.address = null;
      menuFragment.flag = null;
      this.view2131363183.setOnClickListener(null);
      this.view2131363183 = null;
      this.view2131363170.setOnClickListener(null);
      this.view2131363170 = null;
      this.view2131363178.setOnClickListener(null);
      this.view2131363178 = null;
      this.view2131363535.setOnClickListener(null);
      this.view2131363535 = null;
      this.view2131363179.setOnClickListener(null);
      this.view2131363179 = null;
      this.view2131363174.setOnClickListener(null);
      this.view2131363174 = null;
      this.view2131363180.setOnClickListener(null);
      this.view2131363180 = null;
      this.view2131363168.setOnClickListener(null);
      this.view2131363168 = null;
      this.view2131363333.setOnClickListener(null);
      this.view2131363333 = null;
      this.view2131363166.setOnClickListener(null);
      this.view2131363166 = null;
      return;
    }
    // Reached only when target is already null, that is, when unbind has already run on this
    // instance.
    throw new IllegalStateException("Bindings already cleared.");
  }
}
