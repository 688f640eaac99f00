/*
 * Wires a GalleryDetailItemFragment to its layout. The constructor looks up each required view in
 * source, stores it in a fragment field and attaches debounced click handlers that call the
 * fragment's methods. unbind reverses this by clearing the fields and detaching every handler, and
 * it may run only once per binding. Views that carry only a click handler are still kept in the
 * bound fields so unbind can reach them.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Each instance binds one fragment to one view tree; target becomes null after unbind.
 */
public class GalleryDetailItemFragment_ViewBinding implements Unbinder {
  private GalleryDetailItemFragment target;

  /**
   * The bound fields hold the views that received click listeners, so unbind can detach them
   * later.
   */
  private View boundPlayButton;

  private View boundInformation;

  private View boundTagGps;

  private View boundHeader;

  private View boundShare;

  private View boundFav;

  private View boundShowInformation;

  private View boundLikeList;

  @UiThread
  public GalleryDetailItemFragment_ViewBinding(GalleryDetailItemFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException, quoting the description string, when the id is
    // absent from source or the view has another type, so the layout must contain every id bound
    // here.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.gallery_detail_refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    View view;
    // This view is both a field and a click source, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.gallery_detail_play_button, "field 'playBtn' and method 'playVideo'");
    target.playBtn = Utils.castView(view, R.id.gallery_detail_play_button, "field 'playBtn'", ImageButton.class);
    boundPlayButton = view;
    // The debouncing listener drops a click that arrives before the re-enable posted by the
    // previous click has run, so a quick double tap calls playVideo once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playVideo();
      }
    });
    target.itemName = Utils.findRequiredViewAsType(source, R.id.gallery_detail_item_name, "field 'itemName'", TextView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.gallery_detail_user_name, "field 'userName'", TextView.class);
    target.dateTime = Utils.findRequiredViewAsType(source, R.id.gallery_detail_date_time, "field 'dateTime'", TextView.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.gallery_detail_user_avatar, "field 'userAvatar'", CircleImageView.class);
    target.userCountryFlag = Utils.findRequiredViewAsType(source, R.id.gallery_detail_user_country_flag, "field 'userCountryFlag'", ImageView.class);
    target.userGuideFlag = Utils.findRequiredViewAsType(source, R.id.gallery_detail_user_guide_flag, "field 'userGuideFlag'", ImageView.class);
    target.userAmbassadorFlag = Utils.findRequiredViewAsType(source, R.id.gallery_detail_user_ambassador_flag, "field 'userAmbassadorFlag'", ImageView.class);
    target.flagsContainer = Utils.findRequiredViewAsType(source, R.id.gallery_detail_flags_container, "field 'flagsContainer'", LinearLayout.class);
    target.likeCount = Utils.findRequiredViewAsType(source, R.id.gallery_detail_like_count, "field 'likeCount'", TextView.class);
    target.imgLike = Utils.findRequiredViewAsType(source, R.id.gallery_detail_like_img, "field 'imgLike'", LinearLayout.class);
    target.imgReact = Utils.findRequiredViewAsType(source, R.id.gallery_detail_react_img, "field 'imgReact'", ImageView.class);
    target.imgFav = Utils.findRequiredViewAsType(source, R.id.gallery_detail_fav_img, "field 'imgFav'", ImageView.class);
    target.imgShare = Utils.findRequiredViewAsType(source, R.id.gallery_detail_share_img, "field 'imgShare'", ImageView.class);
    // Three views lead to showInformation: this button, tagGps and show_information.
    view = Utils.findRequiredView(source, R.id.information, "field 'information' and method 'showInformation'");
    target.information = Utils.castView(view, R.id.information, "field 'information'", Button.class);
    boundInformation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showInformation();
      }
    });
    target.releaseReactions = Utils.findRequiredViewAsType(source, R.id.release_reaction, "field 'releaseReactions'", TextView.class);
    target.helpReactions = Utils.findRequiredViewAsType(source, R.id.help_reactions, "field 'helpReactions'", ConstraintLayout.class);
    target.reaction1 = Utils.findRequiredViewAsType(source, R.id.reaction1, "field 'reaction1'", ImageView.class);
    target.reaction2 = Utils.findRequiredViewAsType(source, R.id.reaction2, "field 'reaction2'", ImageView.class);
    target.reaction3 = Utils.findRequiredViewAsType(source, R.id.reaction3, "field 'reaction3'", ImageView.class);
    target.reaction4 = Utils.findRequiredViewAsType(source, R.id.reaction4, "field 'reaction4'", ImageView.class);
    target.reaction5 = Utils.findRequiredViewAsType(source, R.id.reaction5, "field 'reaction5'", ImageView.class);
    target.reaction6 = Utils.findRequiredViewAsType(source, R.id.reaction6, "field 'reaction6'", ImageView.class);
    target.tagUser1 = Utils.findRequiredViewAsType(source, R.id.tag_user_1, "field 'tagUser1'", ImageView.class);
    target.tagUser2 = Utils.findRequiredViewAsType(source, R.id.tag_user_2, "field 'tagUser2'", ImageView.class);
    target.tagUser3 = Utils.findRequiredViewAsType(source, R.id.tag_user_3, "field 'tagUser3'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tag_gps, "field 'tagGps' and method 'showInformation'");
    target.tagGps = Utils.castView(view, R.id.tag_gps, "field 'tagGps'", ImageView.class);
    boundTagGps = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showInformation();
      }
    });
    // The header, share, fav, show_information and like views get click handlers but no fragment
    // field.
    view = Utils.findRequiredView(source, R.id.gallery_detail_header, "method 'gotoProfile'");
    boundHeader = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_detail_share, "method 'shareClick'");
    boundShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_detail_fav, "method 'favClick'");
    boundFav = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.favClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.show_information, "method 'showInformation'");
    boundShowInformation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showInformation();
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_detail_like, "method 'showLikeList'");
    boundLikeList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLikeList();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GalleryDetailItemFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of working on a fragment already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment drop its views when the view tree is discarded while
    // the fragment itself lives on.
    target.refreshLayout = null;
    target.playBtn = null;
    target.itemName = null;
    target.userName = null;
    target.dateTime = null;
    target.userAvatar = null;
    target.userCountryFlag = null;
    target.userGuideFlag = null;
    target.userAmbassadorFlag = null;
    target.flagsContainer = null;
    target.likeCount = null;
    target.imgLike = null;
    target.imgReact = null;
    target.imgFav = null;
    target.imgShare = null;
    target.information = null;
    target.releaseReactions = null;
    target.helpReactions = null;
    target.reaction1 = null;
    target.reaction2 = null;
    target.reaction3 = null;
    target.reaction4 = null;
    target.reaction5 = null;
    target.reaction6 = null;
    target.tagUser1 = null;
    target.tagUser2 = null;
    target.tagUser3 = null;
    target.tagGps = null;

    // The click handlers capture the fragment, so detaching them removes the views' references to
    // it.
    boundPlayButton.setOnClickListener(null);
    boundPlayButton = null;
    boundInformation.setOnClickListener(null);
    boundInformation = null;
    boundTagGps.setOnClickListener(null);
    boundTagGps = null;
    boundHeader.setOnClickListener(null);
    boundHeader = null;
    boundShare.setOnClickListener(null);
    boundShare = null;
    boundFav.setOnClickListener(null);
    boundFav = null;
    boundShowInformation.setOnClickListener(null);
    boundShowInformation = null;
    boundLikeList.setOnClickListener(null);
    boundLikeList = null;
  }
}
