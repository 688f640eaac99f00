/*
 * Connects BlogDetailFragment to its layout: the constructor looks up each view by id in a root
 * view, stores it in the matching fragment field and, for clickable views, attaches a listener
 * that calls a fragment method. Several ids share one handler, such as follow and following_btn
 * both calling favProfileClick, and the paired like, share and fav buttons. Views that get a
 * listener are also kept in the view7f0a fields so that unbind can detach them. unbind nulls every
 * fragment field and listener and may run only once per binding.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.view.StopScrollNestedView;

public class BlogDetailFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind sets it to null, which marks the binding as
   * cleared.
   */
  private BlogDetailFragment target;

  /**
   * Each of these fields holds one view that received a click listener, so unbind can remove it;
   * views without a listener are not kept here.
   */
  private View view7f0a016d;

  private View view7f0a0351;

  private View view7f0a035b;

  private View view7f0a0168;

  private View view7f0a0538;

  private View view7f0a082b;

  private View view7f0a015d;

  private View view7f0a015e;

  private View view7f0a040f;

  private View view7f0a014f;

  private View view7f0a0150;

  private View view7f0a013c;

  private View view7f0a0163;

  private View view7f0a0164;

  private View view7f0a0143;

  private View view7f0a0144;

  private View view7f0a0846;

  /**
   * target is final because every listener created here captures it and calls its methods on
   * click.
   */
  public BlogDetailFragment_ViewBinding(final BlogDetailFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: it is looked up once, cast into the fragment field,
    // remembered in its own field and given the listener.
    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field if the id is not in
    // source or the view has another type, so the layout must contain every id bound here.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.blog_detail_refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    // rootScroll is cast to the app's StopScrollNestedView, so the view with this id must be of
    // that class.
    target.rootScroll = Utils.findRequiredViewAsType(source, R.id.blog_detail_root_scroll, "field 'rootScroll'", StopScrollNestedView.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.blog_detail_header, "field 'header'", LinearLayout.class);
    target.blogName = Utils.findRequiredViewAsType(source, R.id.blog_detail_name, "field 'blogName'", TextView.class);
    target.tdate = Utils.findRequiredViewAsType(source, R.id.blog_detail_date, "field 'tdate'", TextView.class);
    target.label = Utils.findRequiredViewAsType(source, R.id.blog_detail_label, "field 'label'", TextView.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.blog_detail_profile_avatar, "field 'userAvatar'", ImageView.class);
    target.userCountry = Utils.findRequiredViewAsType(source, R.id.blog_detail_user_country, "field 'userCountry'", ImageView.class);
    target.tdate_bottom = Utils.findRequiredViewAsType(source, R.id.blog_detail_date_2, "field 'tdate_bottom'", TextView.class);
    target.userName_bottom = Utils.findRequiredViewAsType(source, R.id.blog_detail_user_name, "field 'userName_bottom'", TextView.class);
    target.userAvatar_bottom = Utils.findRequiredViewAsType(source, R.id.blog_detail_profile_avatar_2, "field 'userAvatar_bottom'", ImageView.class);
    target.userCountry_bottom = Utils.findRequiredViewAsType(source, R.id.blog_detail_user_country_2, "field 'userCountry_bottom'", ImageView.class);
    // The description string names both the field and the method, so an error for a missing view
    // tells which binding needed it.
    view = Utils.findRequiredView(source, R.id.blog_detail_users_blog, "field 'usersBlog' and method 'usersBlogClick'");
    target.usersBlog = Utils.castView(view, R.id.blog_detail_users_blog, "field 'usersBlog'", Button.class);
    view7f0a016d = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier one on any such
    // listener is still pending, so a fast double tap runs usersBlogClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.usersBlogClick();
      }
    });
    target.header2 = Utils.findRequiredViewAsType(source, R.id.blog_detail_header2, "field 'header2'", LinearLayout.class);
    target.blogName2 = Utils.findRequiredViewAsType(source, R.id.blog_detail_name2, "field 'blogName2'", TextView.class);
    target.tdate2 = Utils.findRequiredViewAsType(source, R.id.blog_detail_date2, "field 'tdate2'", TextView.class);
    target.userAvatar2 = Utils.findRequiredViewAsType(source, R.id.blog_detail_profile_avatar2, "field 'userAvatar2'", ImageView.class);
    target.userCountry2 = Utils.findRequiredViewAsType(source, R.id.blog_detail_user_country2, "field 'userCountry2'", ImageView.class);
    // follow and following_btn both lead to favProfileClick, which gets no argument telling which
    // of the two was tapped.
    view = Utils.findRequiredView(source, R.id.follow, "field 'follow' and method 'favProfileClick'");
    target.follow = Utils.castView(view, R.id.follow, "field 'follow'", LinearLayout.class);
    view7f0a0351 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.favProfileClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.following_btn, "field 'following' and method 'favProfileClick'");
    target.following = Utils.castView(view, R.id.following_btn, "field 'following'", LinearLayout.class);
    view7f0a035b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.favProfileClick();
      }
    });
    target.footer = Utils.findRequiredViewAsType(source, R.id.blog_detail_footer, "field 'footer'", LinearLayout.class);
    target.footerContent = Utils.findRequiredViewAsType(source, R.id.blog_detail_footer_content, "field 'footerContent'", LinearLayout.class);
    target.likeCount = Utils.findRequiredViewAsType(source, R.id.blog_detail_like_count, "field 'likeCount'", TextView.class);
    target.dislikeCount = Utils.findRequiredViewAsType(source, R.id.blog_detail_dislike_count, "field 'dislikeCount'", TextView.class);
    target.imgLike = Utils.findRequiredViewAsType(source, R.id.blog_detail_like_img, "field 'imgLike'", ImageView.class);
    target.imgLike_2 = Utils.findRequiredViewAsType(source, R.id.blog_detail_like_img_2, "field 'imgLike_2'", ImageView.class);
    target.imgDislike = Utils.findRequiredViewAsType(source, R.id.blog_detail_dislike_img, "field 'imgDislike'", ImageView.class);
    target.imgFav = Utils.findRequiredViewAsType(source, R.id.blog_detail_fav_img, "field 'imgFav'", ImageView.class);
    target.imgFav2 = Utils.findRequiredViewAsType(source, R.id.blog_detail_fav_img_2, "field 'imgFav2'", ImageView.class);
    target.imgShare = Utils.findRequiredViewAsType(source, R.id.blog_detail_share_img, "field 'imgShare'", ImageView.class);
    target.imgShare2 = Utils.findRequiredViewAsType(source, R.id.blog_detail_share_img_2, "field 'imgShare2'", ImageView.class);
    target.likeCount2 = Utils.findRequiredViewAsType(source, R.id.like_count2, "field 'likeCount2'", TextView.class);
    // likeLabel comes from the gallery_detail_like_label id while likeLabel2 uses
    // blog_detail_like_label; both ids must exist in this layout.
    target.likeLabel = Utils.findRequiredViewAsType(source, R.id.gallery_detail_like_label, "field 'likeLabel'", TextView.class);
    target.likeLabel2 = Utils.findRequiredViewAsType(source, R.id.blog_detail_like_label, "field 'likeLabel2'", TextView.class);
    // goUp takes no view argument; only the blog_detail_up view triggers it.
    view = Utils.findRequiredView(source, R.id.blog_detail_up, "field 'blogUp' and method 'goUp'");
    target.blogUp = Utils.castView(view, R.id.blog_detail_up, "field 'blogUp'", LinearLayout.class);
    view7f0a0168 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goUp();
      }
    });
    target.pagerContainer = Utils.findRequiredViewAsType(source, R.id.blog_detail_pager_container, "field 'pagerContainer'", FrameLayout.class);
    target.languagesContainer = Utils.findRequiredViewAsType(source, R.id.blog_detail_languages_container, "field 'languagesContainer'", LinearLayout.class);
    // Nothing here links the TabLayout pageIndicator to galleryPager; both are only looked up.
    target.galleryPager = Utils.findRequiredViewAsType(source, R.id.blog_detail_pager, "field 'galleryPager'", ViewPager.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.blog_detail_page_indicator, "field 'pageIndicator'", TabLayout.class);
    target.webLoading = Utils.findRequiredViewAsType(source, R.id.blog_detail_web_loading, "field 'webLoading'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.information, "field 'information' and method 'showInformation'");
    target.information = Utils.castView(view, R.id.information, "field 'information'", Button.class);
    view7f0a0538 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showInformation();
      }
    });
    target.moreLayout = Utils.findRequiredViewAsType(source, R.id.more_layout, "field 'moreLayout'", LinearLayout.class);
    target.moreRecycler = Utils.findRequiredViewAsType(source, R.id.more_recycler, "field 'moreRecycler'", RecyclerView.class);
    // circle and storyPlay stay plain View because no cast is requested, and they get no listener.
    target.circle = Utils.findRequiredView(source, R.id.circle, "field 'circle'");
    target.storyPlay = Utils.findRequiredView(source, R.id.storyPlay, "field 'storyPlay'");
    // The field name traslate2 is used as it stands; the id is translate_2 and the label next to
    // it is translate2_label.
    view = Utils.findRequiredView(source, R.id.translate_2, "field 'traslate2' and method 'translate'");
    target.traslate2 = Utils.castView(view, R.id.translate_2, "field 'traslate2'", LinearLayout.class);
    view7f0a082b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.translate();
      }
    });
    target.translate2_label = Utils.findRequiredViewAsType(source, R.id.translate_2_label, "field 'translate2_label'", TextView.class);
    // The two profile thumbnails are bound for clicks only, with no fragment field, and
    // onAvatarClick receives the clicked view p0.
    view = Utils.findRequiredView(source, R.id.blog_detail_profile_thumb, "method 'onAvatarClick'");
    view7f0a015d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.blog_detail_profile_thumb2, "method 'onAvatarClick'");
    view7f0a015e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarClick(p0);
      }
    });
    // like_list opens showLikeList, separate from the like buttons below that call likeClick.
    view = Utils.findRequiredView(source, R.id.like_list, "method 'showLikeList'");
    view7f0a040f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLikeList();
      }
    });
    // blog_detail_like and blog_detail_like_2 call the same likeClick; the share and fav pairs
    // below follow the same pattern.
    view = Utils.findRequiredView(source, R.id.blog_detail_like, "method 'likeClick'");
    view7f0a014f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.likeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.blog_detail_like_2, "method 'likeClick'");
    view7f0a0150 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.likeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.blog_detail_dislike, "method 'dislikeClick'");
    view7f0a013c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dislikeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.blog_detail_share, "method 'shareClick'");
    view7f0a0163 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.blog_detail_share_2, "method 'shareClick'");
    view7f0a0164 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.blog_detail_fav, "method 'favClick'");
    view7f0a0143 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.favClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.blog_detail_fav_2, "method 'favClick'");
    view7f0a0144 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.favClick();
      }
    });
    // user_card is the last clickable view; its listener runs gotoProfile.
    view = Utils.findRequiredView(source, R.id.user_card, "method 'gotoProfile'");
    view7f0a0846 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoProfile();
      }
    });
  }

  /**
   * Must run once per binding; a second call throws because target was already nulled.
   */
  @Override
  public void unbind() {
    BlogDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, so any code reading them after unbind gets
    // null.
    target.refreshLayout = null;
    target.rootScroll = null;
    target.header = null;
    target.blogName = null;
    target.tdate = null;
    target.label = null;
    target.userAvatar = null;
    target.userCountry = null;
    target.tdate_bottom = null;
    target.userName_bottom = null;
    target.userAvatar_bottom = null;
    target.userCountry_bottom = null;
    target.usersBlog = null;
    target.header2 = null;
    target.blogName2 = null;
    target.tdate2 = null;
    target.userAvatar2 = null;
    target.userCountry2 = null;
    target.follow = null;
    target.following = null;
    target.footer = null;
    target.footerContent = null;
    target.likeCount = null;
    target.dislikeCount = null;
    target.imgLike = null;
    target.imgLike_2 = null;
    target.imgDislike = null;
    target.imgFav = null;
    target.imgFav2 = null;
    target.imgShare = null;
    target.imgShare2 = null;
    target.likeCount2 = null;
    target.likeLabel = null;
    target.likeLabel2 = null;
    target.blogUp = null;
    target.pagerContainer = null;
    target.languagesContainer = null;
    target.galleryPager = null;
    target.pageIndicator = null;
    target.webLoading = null;
    target.information = null;
    target.moreLayout = null;
    target.moreRecycler = null;
    target.circle = null;
    target.storyPlay = null;
    target.traslate2 = null;
    target.translate2_label = null;

    // Removing each listener drops the view's reference to a listener that holds target; the
    // matching field is then cleared too.
    view7f0a016d.setOnClickListener(null);
    view7f0a016d = null;
    view7f0a0351.setOnClickListener(null);
    view7f0a0351 = null;
    view7f0a035b.setOnClickListener(null);
    view7f0a035b = null;
    view7f0a0168.setOnClickListener(null);
    view7f0a0168 = null;
    view7f0a0538.setOnClickListener(null);
    view7f0a0538 = null;
    view7f0a082b.setOnClickListener(null);
    view7f0a082b = null;
    view7f0a015d.setOnClickListener(null);
    view7f0a015d = null;
    view7f0a015e.setOnClickListener(null);
    view7f0a015e = null;
    view7f0a040f.setOnClickListener(null);
    view7f0a040f = null;
    view7f0a014f.setOnClickListener(null);
    view7f0a014f = null;
    view7f0a0150.setOnClickListener(null);
    view7f0a0150 = null;
    view7f0a013c.setOnClickListener(null);
    view7f0a013c = null;
    view7f0a0163.setOnClickListener(null);
    view7f0a0163 = null;
    view7f0a0164.setOnClickListener(null);
    view7f0a0164 = null;
    view7f0a0143.setOnClickListener(null);
    view7f0a0143 = null;
    view7f0a0144.setOnClickListener(null);
    view7f0a0144 = null;
    // Every view given a listener in the constructor has one matching pair of lines here, so a new
    // clickable binding needs both.
    view7f0a0846.setOnClickListener(null);
    view7f0a0846 = null;
  }
}
