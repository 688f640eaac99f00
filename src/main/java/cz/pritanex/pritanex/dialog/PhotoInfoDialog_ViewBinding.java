/*
 * Connects a PhotoInfoDialog to its inflated layout. The constructor looks up each view by
 * resource id in source, checks its type and assigns it to a field of the dialog. It then attaches
 * debounced click listeners that forward taps on the GPS tag, close and report views to the
 * dialog's goToGps, close and report methods. Those three clickable views are also kept in this
 * object so unbind can detach their listeners later. unbind may run once after construction: it
 * drops the target, nulls each field the constructor set and removes the listeners, and a second
 * call throws.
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

public class PhotoInfoDialog_ViewBinding implements Unbinder {
  /**
   * The dialog whose fields are filled. unbind sets it to null, and that null is how a repeated
   * unbind is detected.
   */
  private PhotoInfoDialog target;

  /**
   * Kept so unbind can remove the listener from the gps_tag view. The same view also sits in
   * target.selectedLayout, which unbind nulls before it reaches this field.
   */
  private View viewGpsTag;

  /**
   * The close view is bound only for its click listener and has no matching field on the dialog.
   */
  private View viewClose;

  /**
   * The report view, like the close view, is held only so its listener can be removed in unbind.
   */
  private View viewReport;

  /**
   * Requires source to contain every listed id with a view of the stated type. A missing or
   * wrongly typed view fails at once, and the quoted string names the field or method in that
   * error.
   */
  public PhotoInfoDialog_ViewBinding(final PhotoInfoDialog target, View source) {
    this.target = target;

    // Reused for the three clickable views. Each is fetched as a plain View first so it can take a
    // listener and, for gps_tag, also be cast.
    View view;
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.gallery_info_overlay_loading, "field 'progressBar'", ProgressBar.class);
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
    target.follow1 = Utils.findRequiredViewAsType(source, R.id.follow_btn_1, "field 'follow1'", LinearLayout.class);
    // The first 'following' view uses the id following_btn, without the _1 suffix the other two
    // have.
    target.following1 = Utils.findRequiredViewAsType(source, R.id.following_btn, "field 'following1'", LinearLayout.class);
    target.follow2 = Utils.findRequiredViewAsType(source, R.id.follow_btn_2, "field 'follow2'", LinearLayout.class);
    target.following2 = Utils.findRequiredViewAsType(source, R.id.following_btn_2, "field 'following2'", LinearLayout.class);
    target.follow3 = Utils.findRequiredViewAsType(source, R.id.follow_btn_3, "field 'follow3'", LinearLayout.class);
    target.following3 = Utils.findRequiredViewAsType(source, R.id.following_btn_3, "field 'following3'", LinearLayout.class);
    // gps_tag backs both a field and a click method, so it is found untyped here and cast to
    // CardView on the next line.
    view = Utils.findRequiredView(source, R.id.gps_tag, "field 'selectedLayout' and method 'goToGps'");
    target.selectedLayout = Utils.castView(view, R.id.gps_tag, "field 'selectedLayout'", CardView.class);
    viewGpsTag = view;
    // The debouncing listener collapses rapid repeated taps into one call to goToGps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToGps();
      }
    });
    target.image = Utils.findRequiredViewAsType(source, R.id.blog_list_item_image, "field 'image'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.blog_list_item_name, "field 'name'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.blog_list_item_address, "field 'address'", TextView.class);
    target.sectionLine = Utils.findRequiredViewAsType(source, R.id.section_icon, "field 'sectionLine'", ImageView.class);
    target.gear1 = Utils.findRequiredViewAsType(source, R.id.gear_1, "field 'gear1'", LinearLayout.class);
    target.gear1Text = Utils.findRequiredViewAsType(source, R.id.gear_text_1, "field 'gear1Text'", TextView.class);
    target.gear2 = Utils.findRequiredViewAsType(source, R.id.gear_2, "field 'gear2'", LinearLayout.class);
    target.gear2Text = Utils.findRequiredViewAsType(source, R.id.gear_text_2, "field 'gear2Text'", TextView.class);
    target.gear3 = Utils.findRequiredViewAsType(source, R.id.gear_3, "field 'gear3'", LinearLayout.class);
    target.gear3Text = Utils.findRequiredViewAsType(source, R.id.gear_text_3, "field 'gear3Text'", TextView.class);
    target.gearTitle = Utils.findRequiredViewAsType(source, R.id.gear_title, "field 'gearTitle'", LinearLayout.class);
    // No dialog field takes this view; it exists here only to route taps to target.close().
    view = Utils.findRequiredView(source, R.id.gallery_info_overlay_close, "method 'close'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    // Like the close view, found only to route taps to target.report().
    view = Utils.findRequiredView(source, R.id.gallery_detail_report_button, "method 'report'");
    viewReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.report();
      }
    });
  }

  @Override
  public void unbind() {
    PhotoInfoDialog target = this.target;
    // A second unbind throws here rather than failing later on already-null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binder no longer references the dialog.
    this.target = null;

    target.progressBar = null;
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
    target.gear1 = null;
    target.gear1Text = null;
    target.gear2 = null;
    target.gear2Text = null;
    target.gear3 = null;
    target.gear3Text = null;
    target.gearTitle = null;

    // The anonymous listeners capture target, so they are removed through the views kept here.
    // target.selectedLayout is already null at this point, and close and report have no fields.
    viewGpsTag.setOnClickListener(null);
    viewGpsTag = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewReport.setOnClickListener(null);
    viewReport = null;
  }
}
