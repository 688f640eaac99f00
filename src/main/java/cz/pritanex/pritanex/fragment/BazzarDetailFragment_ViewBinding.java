/*
 * Binds the bazaar detail fragment's layout views into its fields and wires seven clickable views
 * to its handler methods, then undoes both in unbind. The constructor looks up each view by
 * resource id under the given root and casts it to the field's declared type. It keeps every
 * clicked view in a private field so unbind can later detach that view's listener. unbind clears
 * each bound field on the fragment and each listener, and it can run only once per binding,
 * because a second call finds the target already null and throws.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import cz.pritanex.pritanex.R;

public class BazzarDetailFragment_ViewBinding implements Unbinder {
  /**
   * The fragment that receives the bindings. unbind sets it to null, and that null is how a
   * repeated unbind call is detected.
   */
  private BazzarDetailFragment target;

  /**
   * Each of these seven View fields holds a view that was given a click listener. It is kept only
   * so that unbind can remove that listener again, and nothing else reads it.
   */
  private View view2131362641;

  private View view2131362651;

  private View view2131362141;

  private View view2131363911;

  private View view2131362147;

  private View view2131362115;

  private View view2131363536;

  /**
   * source must be the inflated root that contains every id used here. The required-view helpers
   * throw if an id is missing or has the wrong type, and the quoted description names the field or
   * method in that error.
   */
  public BazzarDetailFragment_ViewBinding(final BazzarDetailFragment target, View source) {
    this.target = target;

    View view;
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.blog_detail_refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.blog_detail_header, "field 'header'", LinearLayout.class);
    target.blogName = Utils.findRequiredViewAsType(source, R.id.blog_detail_name, "field 'blogName'", TextView.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.blog_detail_profile_avatar, "field 'userAvatar'", ImageView.class);
    target.userCountry = Utils.findRequiredViewAsType(source, R.id.blog_detail_user_country, "field 'userCountry'", ImageView.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.blog_detail_footer, "field 'footer'", LinearLayout.class);
    target.footerContent = Utils.findRequiredViewAsType(source, R.id.blog_detail_footer_content, "field 'footerContent'", LinearLayout.class);
    target.imgFav = Utils.findRequiredViewAsType(source, R.id.blog_detail_fav_img, "field 'imgFav'", ImageView.class);
    target.imgShare = Utils.findRequiredViewAsType(source, R.id.blog_detail_share_img, "field 'imgShare'", ImageView.class);
    target.pagerContainer = Utils.findRequiredViewAsType(source, R.id.blog_detail_pager_container, "field 'pagerContainer'", FrameLayout.class);
    target.galleryPager = Utils.findRequiredViewAsType(source, R.id.blog_detail_pager, "field 'galleryPager'", ViewPager.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.blog_detail_page_indicator, "field 'pageIndicator'", TabLayout.class);
    target.webLoading = Utils.findRequiredViewAsType(source, R.id.blog_detail_web_loading, "field 'webLoading'", FrameLayout.class);
    target.profileName = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'profileName'", TextView.class);
    target.protfileCity = Utils.findRequiredViewAsType(source, R.id.profile_city, "field 'protfileCity'", TextView.class);
    // This view is both a bound field and a click target. It is fetched once as a plain View, cast
    // for the field, and then stored for unbinding.
    view = Utils.findRequiredView(source, R.id.foollow_btn, "field 'foollowBtn' and method 'favProfileClick'");
    target.foollowBtn = Utils.castView(view, R.id.foollow_btn, "field 'foollowBtn'", LinearLayout.class);
    view2131362641 = view;
    // The debouncing listener suppresses rapid repeated taps, so a burst of taps reaches
    // favProfileClick once rather than several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.favProfileClick();
      }
    });
    // The follow and following buttons share favProfileClick. Any difference between the two
    // states has to be handled inside that method.
    view = Utils.findRequiredView(source, R.id.following_btn, "field 'foollowingBtn' and method 'favProfileClick'");
    target.foollowingBtn = Utils.castView(view, R.id.following_btn, "field 'foollowingBtn'", LinearLayout.class);
    view2131362651 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.favProfileClick();
      }
    });
    target.address = Utils.findRequiredViewAsType(source, R.id.bazzar_detail_address, "field 'address'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.state = Utils.findRequiredViewAsType(source, R.id.state, "field 'state'", TextView.class);
    target.categoryLabel = Utils.findRequiredViewAsType(source, R.id.category_label, "field 'categoryLabel'", TextView.class);
    target.categoryIcon = Utils.findRequiredViewAsType(source, R.id.category_icon, "field 'categoryIcon'", ImageView.class);
    // The profile thumbnail and the user container are bound for clicks only and get no field.
    // Both open onAvatarClick.
    view = Utils.findRequiredView(source, R.id.blog_detail_profile_thumb, "method 'onAvatarClick'");
    view2131362141 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_container, "method 'onAvatarClick'");
    view2131363911 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarClick();
      }
    });
    // The share, favourite and chat views are also bound for clicks only, and each one forwards to
    // its own fragment method.
    view = Utils.findRequiredView(source, R.id.blog_detail_share, "method 'shareClick'");
    view2131362147 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.blog_detail_fav, "method 'favClick'");
    view2131362115 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.favClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_chat_btn, "method 'chatUser'");
    view2131363536 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chatUser();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying the target into a local first lets this method clear this.target before it touches
    // the fragment's fields.
    BazzarDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the fragment stops holding these views once it is unbound.
    target.refreshLayout = null;
    target.header = null;
    target.blogName = null;
    target.userAvatar = null;
    target.userCountry = null;
    target.footer = null;
    target.footerContent = null;
    target.imgFav = null;
    target.imgShare = null;
    target.pagerContainer = null;
    target.galleryPager = null;
    target.pageIndicator = null;
    target.webLoading = null;
    target.profileName = null;
    target.protfileCity = null;
    target.foollowBtn = null;
    target.foollowingBtn = null;
    target.address = null;
    target.price = null;
    target.state = null;
    target.categoryLabel = null;
    target.categoryIcon = null;

    // The listener is removed before the stored reference is dropped, so the view can no longer
    // call back into the fragment.
    view2131362641.setOnClickListener(null);
    view2131362641 = null;
    view2131362651.setOnClickListener(null);
    view2131362651 = null;
    view2131362141.setOnClickListener(null);
    view2131362141 = null;
    view2131363911.setOnClickListener(null);
    view2131363911 = null;
    view2131362147.setOnClickListener(null);
    view2131362147 = null;
    view2131362115.setOnClickListener(null);
    view2131362115 = null;
    view2131363536.setOnClickListener(null);
    view2131363536 = null;
  }
}
