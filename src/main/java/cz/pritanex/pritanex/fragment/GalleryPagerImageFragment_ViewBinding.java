/*
 * Binds a GalleryPagerImageFragment to the views of its inflated layout using ButterKnife. The
 * constructor looks up each view by ID in the given root, stores most of them in fields of the
 * fragment, and attaches debounced click listeners that call the fragment's handler methods. Each
 * view that gets a listener is also kept in a private field here, so that unbind can detach the
 * listener later. The fragment's view fields hold views only from construction until unbind, which
 * sets every field it filled back to null and may run only once.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class GalleryPagerImageFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in. Set to null by unbind, which is how a second unbind call
   * is detected.
   */
  private GalleryPagerImageFragment target;

  /**
   * Each *Click field keeps the view a listener was attached to so that unbind can remove it. This
   * includes views the fragment has no field for, such as the back, profile, info and reactors
   * areas.
   */
  private View menuButtonClick;

  private View profileThumbClick;

  private View profileNameClick;

  private View followClick;

  private View followingClick;

  private View shareBtnClick;

  private View favBtnClick;

  private View postNameFullClick;

  private View showLessBtnClick;

  private View fullTranslateClick;

  private View deleteBtnClick;

  private View backClick;

  private View profileClick;

  private View infoClick;

  private View reactionsClick;

  /**
   * The source must be the root of an inflated layout that contains every ID looked up below.
   * Utils.findRequiredView throws IllegalStateException when an ID is absent, and the message uses
   * the quoted field or method description. Utils.castView throws IllegalStateException when the
   * view has a different type than requested.
   */
  public GalleryPagerImageFragment_ViewBinding(final GalleryPagerImageFragment target,
      View source) {
    this.target = target;

    // Reused for each view that both fills a field and gets a listener, so one lookup gives the
    // object that is cast, stored and listened to.
    View view;
    target.imgLike = Utils.findRequiredViewAsType(source, R.id.gallery_detail_like_img, "field 'imgLike'", ImageView.class);
    target.imgReact = Utils.findRequiredViewAsType(source, R.id.gallery_detail_react_img, "field 'imgReact'", ImageView.class);
    target.reactionDismiss = Utils.findRequiredViewAsType(source, R.id.reaction_dismiss, "field 'reactionDismiss'", ImageView.class);
    target.likeCount = Utils.findRequiredViewAsType(source, R.id.gallery_detail_likes, "field 'likeCount'", TextView.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'userAvatar'", CircleImageView.class);
    target.userCountryFlag = Utils.findRequiredViewAsType(source, R.id.user_country_flag, "field 'userCountryFlag'", ImageView.class);
    target.userGuideFlag = Utils.findRequiredViewAsType(source, R.id.user_guide_flag, "field 'userGuideFlag'", ImageView.class);
    target.userAmbassadorFlag = Utils.findRequiredViewAsType(source, R.id.user_ambassador_flag, "field 'userAmbassadorFlag'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.menu_button, "field 'menuButton' and method 'showMenu'");
    target.menuButton = Utils.castView(view, R.id.menu_button, "field 'menuButton'", ImageButton.class);
    menuButtonClick = view;
    // DebouncingOnClickListener calls doClick only while a shared enabled flag is set, then clears
    // it until a posted task sets it again. Rapid repeated taps, on this or any other debounced
    // view, therefore run only the first handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_detail_thumb, "field 'profileThumb' and method 'gotoProfile'");
    target.profileThumb = Utils.castView(view, R.id.gallery_detail_thumb, "field 'profileThumb'", ConstraintLayout.class);
    profileThumbClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // gotoProfile is passed the clicked view. The thumbnail, the name and the detail_profile
        // area all call it, and each hands over itself.
        target.gotoProfile(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_name, "field 'profileName' and method 'gotoProfile'");
    target.profileName = Utils.castView(view, R.id.profile_name, "field 'profileName'", TextView.class);
    profileNameClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoProfile(p0);
      }
    });
    target.profileDate = Utils.findRequiredViewAsType(source, R.id.profile_date, "field 'profileDate'", TextView.class);
    target.postName = Utils.findRequiredViewAsType(source, R.id.post_name, "field 'postName'", TextView.class);
    target.imgFav = Utils.findRequiredViewAsType(source, R.id.gallery_detail_fav_icon, "field 'imgFav'", ImageView.class);
    target.helpReactions = Utils.findRequiredViewAsType(source, R.id.help_reactions, "field 'helpReactions'", ConstraintLayout.class);
    target.helpInfo = Utils.findRequiredViewAsType(source, R.id.help_info, "field 'helpInfo'", ConstraintLayout.class);
    target.helpInfoArrow = Utils.findRequiredViewAsType(source, R.id.help_info_arrow, "field 'helpInfoArrow'", ImageView.class);
    target.reaction1 = Utils.findRequiredViewAsType(source, R.id.reaction_1, "field 'reaction1'", ImageView.class);
    target.reaction2 = Utils.findRequiredViewAsType(source, R.id.reaction_2, "field 'reaction2'", ImageView.class);
    target.reaction3 = Utils.findRequiredViewAsType(source, R.id.reaction_3, "field 'reaction3'", ImageView.class);
    target.reaction4 = Utils.findRequiredViewAsType(source, R.id.reaction_4, "field 'reaction4'", ImageView.class);
    target.reaction5 = Utils.findRequiredViewAsType(source, R.id.reaction_5, "field 'reaction5'", ImageView.class);
    target.reaction6 = Utils.findRequiredViewAsType(source, R.id.reaction_6, "field 'reaction6'", ImageView.class);
    target.tagGear = Utils.findRequiredViewAsType(source, R.id.iv_tag_gear, "field 'tagGear'", ImageView.class);
    target.tagGps = Utils.findRequiredViewAsType(source, R.id.iv_tag_gps, "field 'tagGps'", ImageView.class);
    target.tagUsers = Utils.findRequiredViewAsType(source, R.id.iv_tag_users, "field 'tagUsers'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.follow_btn, "field 'follow' and method 'follow'");
    target.follow = Utils.castView(view, R.id.follow_btn, "field 'follow'", LinearLayout.class);
    followClick = view;
    // The follow and following views both route to the same follow() handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.follow();
      }
    });
    view = Utils.findRequiredView(source, R.id.following_btn, "field 'following' and method 'follow'");
    target.following = Utils.castView(view, R.id.following_btn, "field 'following'", LinearLayout.class);
    followingClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.follow();
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_detail_share, "field 'shareBtn' and method 'shareClick'");
    // Stored as a plain View with no cast, so any view type at this ID is accepted. The same holds
    // for favBtn and for the shadow, circle and storyPlay fields below.
    target.shareBtn = view;
    shareBtnClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_detail_fav, "field 'favBtn' and method 'favClick'");
    target.favBtn = view;
    favBtnClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.favClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.post_name_full, "field 'postNameFull' and method 'showLessClick'");
    target.postNameFull = Utils.castView(view, R.id.post_name_full, "field 'postNameFull'", TextView.class);
    postNameFullClick = view;
    // postNameFull and showLess both call showLessClick, so tapping the full post text acts the
    // same as pressing the button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.show_less, "field 'showLess' and method 'showLessClick'");
    target.showLess = Utils.castView(view, R.id.show_less, "field 'showLess'", Button.class);
    showLessBtnClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.full_translate, "field 'fullTranslate' and method 'translate'");
    target.fullTranslate = Utils.castView(view, R.id.full_translate, "field 'fullTranslate'", ImageButton.class);
    fullTranslateClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.translate();
      }
    });
    // Bound without a listener. unbind only sets these fields to null.
    target.shadowBottom = Utils.findRequiredView(source, R.id.shadow_bottom, "field 'shadowBottom'");
    target.shadowTop = Utils.findRequiredView(source, R.id.shadow_top, "field 'shadowTop'");
    view = Utils.findRequiredView(source, R.id.delete_btn, "field 'deleteBtn' and method 'deleteClick'");
    target.deleteBtn = Utils.castView(view, R.id.delete_btn, "field 'deleteBtn'", ImageButton.class);
    deleteBtnClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteClick();
      }
    });
    target.circle = Utils.findRequiredView(source, R.id.circle, "field 'circle'");
    target.storyPlay = Utils.findRequiredView(source, R.id.post_name_story_play, "field 'storyPlay'");
    // Bound for its click only: the fragment has no field for this view, so it stays reachable
    // here only through backClick.
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    backClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.detail_profile, "method 'gotoProfile'");
    profileClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoProfile(p0);
      }
    });
    // Also click-only, like the back and detail_profile views. infoClick and reactionsClick are
    // the only references kept to these views.
    view = Utils.findRequiredView(source, R.id.detail_info, "method 'onInfo'");
    infoClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.reactors_area, "method 'showReactions'");
    reactionsClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showReactions();
      }
    });
  }

  /**
   * Clears the fragment's view fields and detaches all fifteen listeners. target is set to null
   * before anything else, so a second call fails with IllegalStateException instead of running
   * again over state that is already cleared.
   */
  @Override
  public void unbind() {
    GalleryPagerImageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the fragment's view fields are null, so any of its code that runs later
    // cannot rely on them.
    target.imgLike = null;
    target.imgReact = null;
    target.reactionDismiss = null;
    target.likeCount = null;
    target.userAvatar = null;
    target.userCountryFlag = null;
    target.userGuideFlag = null;
    target.userAmbassadorFlag = null;
    target.menuButton = null;
    target.profileThumb = null;
    target.profileName = null;
    target.profileDate = null;
    target.postName = null;
    target.imgFav = null;
    target.helpReactions = null;
    target.helpInfo = null;
    target.helpInfoArrow = null;
    target.reaction1 = null;
    target.reaction2 = null;
    target.reaction3 = null;
    target.reaction4 = null;
    target.reaction5 = null;
    target.reaction6 = null;
    target.tagGear = null;
    target.tagGps = null;
    target.tagUsers = null;
    target.follow = null;
    target.following = null;
    target.shareBtn = null;
    target.favBtn = null;
    target.postNameFull = null;
    target.showLess = null;
    target.fullTranslate = null;
    target.shadowBottom = null;
    target.shadowTop = null;
    target.deleteBtn = null;
    target.circle = null;
    target.storyPlay = null;

    // Listeners are removed because each anonymous listener captures the fragment. If left in
    // place, a view still referenced elsewhere would keep the fragment reachable and could still
    // call its handlers after unbind.
    menuButtonClick.setOnClickListener(null);
    menuButtonClick = null;
    profileThumbClick.setOnClickListener(null);
    profileThumbClick = null;
    profileNameClick.setOnClickListener(null);
    profileNameClick = null;
    followClick.setOnClickListener(null);
    followClick = null;
    followingClick.setOnClickListener(null);
    followingClick = null;
    shareBtnClick.setOnClickListener(null);
    shareBtnClick = null;
    favBtnClick.setOnClickListener(null);
    favBtnClick = null;
    postNameFullClick.setOnClickListener(null);
    postNameFullClick = null;
    showLessBtnClick.setOnClickListener(null);
    showLessBtnClick = null;
    fullTranslateClick.setOnClickListener(null);
    fullTranslateClick = null;
    deleteBtnClick.setOnClickListener(null);
    deleteBtnClick = null;
    backClick.setOnClickListener(null);
    backClick = null;
    profileClick.setOnClickListener(null);
    profileClick = null;
    infoClick.setOnClickListener(null);
    infoClick = null;
    reactionsClick.setOnClickListener(null);
    reactionsClick = null;
  }
}
