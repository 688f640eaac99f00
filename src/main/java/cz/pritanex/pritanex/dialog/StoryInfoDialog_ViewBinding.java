/*
 * Binds the views of a StoryInfoDialog layout to the dialog's fields and wires two click handlers,
 * then undoes all of it in unbind. The constructor looks up each view by resource id inside the
 * source view and assigns it, cast to its declared type, to a field of the target. A required view
 * that is missing or of the wrong type makes the lookup throw, with the quoted description naming
 * the field or method involved. The gps_tag and close_btn views are also kept here so unbind can
 * detach their listeners. Each instance is meant to be constructed once and unbound exactly once.
 */
package cz.pritanex.pritanex.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class StoryInfoDialog_ViewBinding implements Unbinder {
  /**
   * Holds the dialog until unbind; null afterwards, which is how a second unbind is detected.
   */
  private StoryInfoDialog target;

  /**
   * The gps_tag view, kept only so unbind can remove its click listener; the same instance is also
   * stored in target.selectedLayout.
   */
  private View view7f0a04af;

  /**
   * The close_btn view, kept only for listener removal; the dialog has no field for it.
   */
  private View view7f0a023f;

  /**
   * The source is the root view holding every id below; the dialog's fields are filled in place,
   * so they are usable as soon as this returns.
   */
  public StoryInfoDialog_ViewBinding(final StoryInfoDialog target, View source) {
    this.target = target;

    // Scratch variable reused for the two views that need both a lookup and a click listener.
    View view;
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
    target.gear1 = Utils.findRequiredViewAsType(source, R.id.gear_1, "field 'gear1'", LinearLayout.class);
    target.gear1Text = Utils.findRequiredViewAsType(source, R.id.gear_text_1, "field 'gear1Text'", TextView.class);
    target.gear2 = Utils.findRequiredViewAsType(source, R.id.gear_2, "field 'gear2'", LinearLayout.class);
    target.gear2Text = Utils.findRequiredViewAsType(source, R.id.gear_text_2, "field 'gear2Text'", TextView.class);
    target.gear3 = Utils.findRequiredViewAsType(source, R.id.gear_3, "field 'gear3'", LinearLayout.class);
    target.gear3Text = Utils.findRequiredViewAsType(source, R.id.gear_text_3, "field 'gear3Text'", TextView.class);
    target.gearTitle = Utils.findRequiredViewAsType(source, R.id.gear_title, "field 'gearTitle'", LinearLayout.class);
    target.taggedUser1 = Utils.findRequiredViewAsType(source, R.id.tagged_profile_1, "field 'taggedUser1'", ConstraintLayout.class);
    target.taggedAvatar1 = Utils.findRequiredViewAsType(source, R.id.tagged_profile_1_avatar, "field 'taggedAvatar1'", CircleImageView.class);
    target.taggedCountry1 = Utils.findRequiredViewAsType(source, R.id.tagged_profile_1_country, "field 'taggedCountry1'", ImageView.class);
    target.taggedName1 = Utils.findRequiredViewAsType(source, R.id.tagged_profile_1_name, "field 'taggedName1'", TextView.class);
    target.taggedUser2 = Utils.findRequiredViewAsType(source, R.id.tagged_profile_2, "field 'taggedUser2'", ConstraintLayout.class);
    target.taggedAvatar2 = Utils.findRequiredViewAsType(source, R.id.tagged_profile_2_avatar, "field 'taggedAvatar2'", CircleImageView.class);
    target.taggedCountry2 = Utils.findRequiredViewAsType(source, R.id.tagged_profile_2_country, "field 'taggedCountry2'", ImageView.class);
    target.taggedName2 = Utils.findRequiredViewAsType(source, R.id.tagged_profile_2_name, "field 'taggedName2'", TextView.class);
    target.taggedUser3 = Utils.findRequiredViewAsType(source, R.id.tagged_profile_3, "field 'taggedUser3'", ConstraintLayout.class);
    target.taggedAvatar3 = Utils.findRequiredViewAsType(source, R.id.tagged_profile_3_avatar, "field 'taggedAvatar3'", CircleImageView.class);
    target.taggedCountry3 = Utils.findRequiredViewAsType(source, R.id.tagged_profile_3_country, "field 'taggedCountry3'", ImageView.class);
    target.taggedName3 = Utils.findRequiredViewAsType(source, R.id.tagged_profile_3_name, "field 'taggedName3'", TextView.class);
    target.taggedAddress1 = Utils.findRequiredViewAsType(source, R.id.tagged_profile_1_address, "field 'taggedAddress1'", TextView.class);
    target.taggedAddress2 = Utils.findRequiredViewAsType(source, R.id.tagged_profile_2_address, "field 'taggedAddress2'", TextView.class);
    target.taggedAddress3 = Utils.findRequiredViewAsType(source, R.id.tagged_profile_3_address, "field 'taggedAddress3'", TextView.class);
    target.follow1 = Utils.findRequiredViewAsType(source, R.id.follow_btn, "field 'follow1'", LinearLayout.class);
    target.following1 = Utils.findRequiredViewAsType(source, R.id.following_btn, "field 'following1'", LinearLayout.class);
    target.follow2 = Utils.findRequiredViewAsType(source, R.id.follow_btn_2, "field 'follow2'", LinearLayout.class);
    target.following2 = Utils.findRequiredViewAsType(source, R.id.following_btn_2, "field 'following2'", LinearLayout.class);
    target.follow3 = Utils.findRequiredViewAsType(source, R.id.follow_btn_3, "field 'follow3'", LinearLayout.class);
    target.following3 = Utils.findRequiredViewAsType(source, R.id.following_btn_3, "field 'following3'", LinearLayout.class);
    // Looked up untyped first so the same instance can be cast into selectedLayout and also given
    // a listener; the description mentions both so a failure message covers both uses.
    view = Utils.findRequiredView(source, R.id.gps_tag, "field 'selectedLayout' and method 'goToGps'");
    target.selectedLayout = Utils.castView(view, R.id.gps_tag, "field 'selectedLayout'", CardView.class);
    view7f0a04af = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a quick double tap calls goToGps once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Runs on the dialog captured at bind time; after unbind the listener is removed, so this
        // is not reached on a cleared dialog.
        target.goToGps();
      }
    });
    target.image = Utils.findRequiredViewAsType(source, R.id.blog_list_item_image, "field 'image'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.blog_list_item_name, "field 'name'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.blog_list_item_address, "field 'address'", TextView.class);
    target.sectionLine = Utils.findRequiredViewAsType(source, R.id.section_icon, "field 'sectionLine'", ImageView.class);
    target.viewsCont = Utils.findRequiredViewAsType(source, R.id.gallery_info_overlay_views_c, "field 'viewsCont'", LinearLayout.class);
    // close_btn is bound only to a method, so it is fetched without a cast and no field is
    // assigned.
    view = Utils.findRequiredView(source, R.id.close_btn, "method 'close'");
    view7f0a023f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    StoryInfoDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.gear1 = null;
    target.gear1Text = null;
    target.gear2 = null;
    target.gear2Text = null;
    target.gear3 = null;
    target.gear3Text = null;
    target.gearTitle = null;
    target.taggedUser1 = null;
    target.taggedAvatar1 = null;
    target.taggedCountry1 = null;
    target.taggedName1 = null;
    target.taggedUser2 = null;
    target.taggedAvatar2 = null;
    target.taggedCountry2 = null;
    target.taggedName2 = null;
    target.taggedUser3 = null;
    target.taggedAvatar3 = null;
    target.taggedCountry3 = null;
    target.taggedName3 = null;
    target.taggedAddress1 = null;
    target.taggedAddress2 = null;
    target.taggedAddress3 = null;
    target.follow1 = null;
    target.following1 = null;
    target.follow2 = null;
    target.following2 = null;
    target.follow3 = null;
    target.following3 = null;
    target.selectedLayout = null;
    target.image = null;
    target.name = null;
    target.address = null;
    target.sectionLine = null;
    target.viewsCont = null;

    // Removing the listeners breaks the view-to-dialog reference held by each anonymous listener,
    // which captured the target.
    view7f0a04af.setOnClickListener(null);
    view7f0a04af = null;
    view7f0a023f.setOnClickListener(null);
    view7f0a023f = null;
  }
}
