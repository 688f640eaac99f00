/*
 * Connects a GalleryPagerVideoFragment to its inflated layout. The constructor finds each required
 * child view, stores it in the fragment's fields, and attaches click listeners that forward taps
 * to the fragment's handler methods. Views that carry a click handler are also kept in this
 * object's own fields, so that unbind can later detach their listeners. The fragment's fields are
 * filled only between construction and unbind. Unbind nulls them all and may run once, since a
 * second call finds no target and throws.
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

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import cz.pritanex.pritanex.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Implements ButterKnife's Unbinder, so whoever holds this instance calls unbind to drop the view
 * references when the fragment's view is torn down.
 */
public class GalleryPagerVideoFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being populated. It is set in the constructor and cleared by unbind, which uses its
   * null state to detect a repeated call.
   */
  private GalleryPagerVideoFragment target;

  /**
   * Each of these fields keeps one view that received a click listener, so unbind can reset that
   * listener to null. Views bound only as plain fields are not kept here.
   */
  private View view2131363332;

  private View view2131362695;

  private View view2131363548;

  private View view2131362641;

  private View view2131362651;

  private View view2131363514;

  private View view2131363710;

  private View view2131362670;

  private View view2131362436;

  private View view2131362042;

  private View view2131362700;

  private View view2131362676;

  private View view2131362362;

  private View view2131362831;

  /**
   * source is the root of the inflated layout, and every lookup below searches inside it. A
   * missing id, or a view of the wrong class, makes ButterKnife's Utils throw an
   * IllegalStateException carrying the quoted description. Construction then stops part way, with
   * the fragment's earlier fields already assigned.
   */
  public GalleryPagerVideoFragment_ViewBinding(final GalleryPagerVideoFragment target,
      View source) {
    this.target = target;

    View view;
    // Plain field bindings: findRequiredViewAsType finds the view by id and casts it to the given
    // class in one step, with no listener attached.
    target.imgLike = Utils.findRequiredViewAsType(source, R.id.gallery_detail_like_img, "field 'imgLike'", ImageView.class);
    target.imgReact = Utils.findRequiredViewAsType(source, R.id.img_react, "field 'imgReact'", ImageView.class);
    target.reactionDismiss = Utils.findRequiredViewAsType(source, R.id.reaction_dismiss, "field 'reactionDismiss'", ImageView.class);
    target.likeCount = Utils.findRequiredViewAsType(source, R.id.gallery_detail_like_count, "field 'likeCount'", TextView.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.gallery_detail_avatar, "field 'userAvatar'", CircleImageView.class);
    target.userCountryFlag = Utils.findRequiredViewAsType(source, R.id.gallery_detail_country_flag, "field 'userCountryFlag'", ImageView.class);
    target.userGuideFlag = Utils.findRequiredViewAsType(source, R.id.gallery_detail_guide, "field 'userGuideFlag'", ImageView.class);
    target.userAmbassadorFlag = Utils.findRequiredViewAsType(source, R.id.gallery_detail_ambassador, "field 'userAmbassadorFlag'", ImageView.class);
    // A view that is both a field and a click target is first found untyped, then cast for the
    // field. The untyped reference is kept so unbind can clear its listener.
    view = Utils.findRequiredView(source, R.id.main_menu, "field 'menuButton' and method 'showMenu'");
    target.menuButton = Utils.castView(view, R.id.main_menu, "field 'menuButton'", ImageButton.class);
    view2131363332 = view;
    // ButterKnife's DebouncingOnClickListener ignores taps that follow too quickly after a handled
    // one, so a fast double tap calls showMenu once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMenu();
      }
    });
    // profileThumb and profileName both call gotoProfile and pass the tapped view, so the
    // fragment's handler receives whichever of the two was touched.
    view = Utils.findRequiredView(source, R.id.gallery_detail_like, "field 'profileThumb' and method 'gotoProfile'");
    target.profileThumb = Utils.castView(view, R.id.gallery_detail_like, "field 'profileThumb'", ConstraintLayout.class);
    view2131362695 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoProfile(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_detail_user_name, "field 'profileName' and method 'gotoProfile'");
    target.profileName = Utils.castView(view, R.id.gallery_detail_user_name, "field 'profileName'", TextView.class);
    view2131363548 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoProfile(p0);
      }
    });
    target.profileDate = Utils.findRequiredViewAsType(source, R.id.gallery_detail_date, "field 'profileDate'", TextView.class);
    target.postName = Utils.findRequiredViewAsType(source, R.id.gallery_detail_post_name, "field 'postName'", TextView.class);
    target.imgFav = Utils.findRequiredViewAsType(source, R.id.gallery_detail_fav_img, "field 'imgFav'", ImageView.class);
    target.helpReactions = Utils.findRequiredViewAsType(source, R.id.help_reactions, "field 'helpReactions'", ConstraintLayout.class);
    target.helpInfo = Utils.findRequiredViewAsType(source, R.id.help_info, "field 'helpInfo'", ConstraintLayout.class);
    target.helpInfoArrow = Utils.findRequiredViewAsType(source, R.id.help_info_arrow, "field 'helpInfoArrow'", ImageView.class);
    target.reaction1 = Utils.findRequiredViewAsType(source, R.id.reaction_1, "field 'reaction1'", ImageView.class);
    target.reaction2 = Utils.findRequiredViewAsType(source, R.id.reaction_2, "field 'reaction2'", ImageView.class);
    target.reaction3 = Utils.findRequiredViewAsType(source, R.id.reaction_3, "field 'reaction3'", ImageView.class);
    target.reaction4 = Utils.findRequiredViewAsType(source, R.id.reaction_4, "field 'reaction4'", ImageView.class);
    target.reaction5 = Utils.findRequiredViewAsType(source, R.id.reaction_5, "field 'reaction5'", ImageView.class);
    target.reaction6 = Utils.findRequiredViewAsType(source, R.id.reaction_6, "field 'reaction6'", ImageView.class);
    target.tagGear = Utils.findRequiredViewAsType(source, R.id.tag_gear, "field 'tagGear'", ImageView.class);
    target.tagGps = Utils.findRequiredViewAsType(source, R.id.tag_gps, "field 'tagGps'", ImageView.class);
    target.tagUsers = Utils.findRequiredViewAsType(source, R.id.tag_users, "field 'tagUsers'", ImageView.class);
    // follow and following share one handler: a tap on either calls the same no-argument follow().
    view = Utils.findRequiredView(source, R.id.follow, "field 'follow' and method 'follow'");
    target.follow = Utils.castView(view, R.id.follow, "field 'follow'", LinearLayout.class);
    view2131362641 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.follow();
      }
    });
    view = Utils.findRequiredView(source, R.id.following_btn, "field 'following' and method 'follow'");
    target.following = Utils.castView(view, R.id.following_btn, "field 'following'", LinearLayout.class);
    view2131362651 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.follow();
      }
    });
    target.footerLayout = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footerLayout'", ConstraintLayout.class);
    // The YouTube player view is bound as a field only; no listener is attached to it here.
    target.ytPlayer = Utils.findRequiredViewAsType(source, R.id.yt_player, "field 'ytPlayer'", YouTubePlayerView.class);
    // postNameFull and showLess both call showLessClick, so tapping the full post text has the
    // same effect as tapping the showLess button.
    view = Utils.findRequiredView(source, R.id.post_name_full, "field 'postNameFull' and method 'showLessClick'");
    target.postNameFull = Utils.castView(view, R.id.post_name_full, "field 'postNameFull'", TextView.class);
    view2131363514 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.show_less, "field 'showLess' and method 'showLessClick'");
    target.showLess = Utils.castView(view, R.id.show_less, "field 'showLess'", Button.class);
    view2131363710 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.full_translate, "field 'fullTranslate' and method 'translate'");
    target.fullTranslate = Utils.castView(view, R.id.full_translate, "field 'fullTranslate'", ImageButton.class);
    view2131362670 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.translate();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_btn, "field 'deleteBtn' and method 'deleteClick'");
    target.deleteBtn = Utils.castView(view, R.id.delete_btn, "field 'deleteBtn'", ImageButton.class);
    view2131362436 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteClick();
      }
    });
    // circle and storyPlay are bound with findRequiredView and no cast, so the fragment's fields
    // receive a plain View.
    target.circle = Utils.findRequiredView(source, R.id.circle, "field 'circle'");
    target.storyPlay = Utils.findRequiredView(source, R.id.story_play, "field 'storyPlay'");
    // From here on, each view has a click handler but no fragment field. Only this object holds
    // them, for unbind.
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    view2131362042 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_detail_share, "method 'shareClick'");
    view2131362700 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fav, "method 'favClick'");
    view2131362676 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.favClick();
      }
    });
    // Taps on the view with id R.id.like go to onInfo.
    view = Utils.findRequiredView(source, R.id.like, "method 'onInfo'");
    view2131362362 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.reaction, "method 'showReactions'");
    view2131362831 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showReactions();
      }
    });
  }

  @Override
  public void unbind() {
    GalleryPagerVideoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes any later unbind call hit the check above and
    // throw, instead of nulling the fields a second time.
    this.target = null;

    // Nulling the fragment's view fields stops the fragment from holding the detached layout after
    // unbind.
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
    target.footerLayout = null;
    target.ytPlayer = null;
    target.postNameFull = null;
    target.showLess = null;
    target.fullTranslate = null;
    target.deleteBtn = null;
    target.circle = null;
    target.storyPlay = null;

    // Each anonymous listener captured the fragment as the final target. Removing the listeners
    // breaks the link from these views back to the fragment before this object drops them.
    view2131363332.setOnClickListener(null);
    view2131363332 = null;
    view2131362695.setOnClickListener(null);
    view2131362695 = null;
    view2131363548.setOnClickListener(null);
    view2131363548 = null;
    view2131362641.setOnClickListener(null);
    view2131362641 = null;
    view2131362651.setOnClickListener(null);
    view2131362651 = null;
    view2131363514.setOnClickListener(null);
    view2131363514 = null;
    view2131363710.setOnClickListener(null);
    view2131363710 = null;
    view2131362670.setOnClickListener(null);
    view2131362670 = null;
    view2131362436.setOnClickListener(null);
    view2131362436 = null;
    view2131362042.setOnClickListener(null);
    view2131362042 = null;
    view2131362700.setOnClickListener(null);
    view2131362700 = null;
    view2131362676.setOnClickListener(null);
    view2131362676 = null;
    view2131362362.setOnClickListener(null);
    view2131362362 = null;
    view2131362831.setOnClickListener(null);
    view2131362831 = null;
  }
}
