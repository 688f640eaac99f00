/*
 * Binds a BlogInfoDialog's view fields and click handlers to views found under a given root view,
 * and undoes that binding on unbind. The constructor looks up each required view, casting it where
 * a typed field needs it, and attaches click listeners that forward to gotoProfile, close and
 * report. The clicked views are kept in fields so unbind can later detach their listeners. unbind
 * may run once per binding: it clears the target's fields and listeners, and a second call throws.
 */
package cz.pritanex.pritanex.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class BlogInfoDialog_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the binding as already
   * cleared.
   */
  private BlogInfoDialog target;

  private View view7f0a0387;

  private View view7f0a023f;

  private View view7f0a038a;

  public BlogInfoDialog_ViewBinding(final BlogInfoDialog target, View source) {
    this.target = target;

    View view;
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.gallery_detail_user_avatar, "field 'userAvatar'", CircleImageView.class);
    target.userCountryFlag = Utils.findRequiredViewAsType(source, R.id.gallery_detail_user_country_flag, "field 'userCountryFlag'", ImageView.class);
    target.userGuideFlag = Utils.findRequiredViewAsType(source, R.id.gallery_detail_user_guide_flag, "field 'userGuideFlag'", ImageView.class);
    target.userAmbassadorFlag = Utils.findRequiredViewAsType(source, R.id.gallery_detail_user_ambassador_flag, "field 'userAmbassadorFlag'", ImageView.class);
    // One view both fills profileThumb and receives the gotoProfile click, so it is looked up once
    // and then cast to ConstraintLayout for the field.
    view = Utils.findRequiredView(source, R.id.gallery_detail_user_name, "field 'profileThumb' and method 'gotoProfile'");
    target.profileThumb = Utils.castView(view, R.id.gallery_detail_user_name, "field 'profileThumb'", ConstraintLayout.class);
    // Kept so unbind can remove this view's click listener.
    view7f0a0387 = view;
    // The debouncing listener from Butter Knife suppresses rapid repeat clicks before calling
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.gotoProfile();
      }
    });
    // This view is found only for its click handler and is not stored on the target.
    view = Utils.findRequiredView(source, R.id.bottomSheetClose, "method 'close'");
    view7f0a023f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_detail_report_button, "method 'report'");
    view7f0a038a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.report();
      }
    });
  }

  @Override
  public void unbind() {
    BlogInfoDialog target = this.target;
    // Guards against a second unbind, which would otherwise dereference the already nulled view
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.userAvatar = null;
    target.userCountryFlag = null;
    target.userGuideFlag = null;
    target.userAmbassadorFlag = null;
    target.profileThumb = null;

    // Removing the listeners drops the views' references to the target through the anonymous
    // classes.
    view7f0a0387.setOnClickListener(null);
    view7f0a0387 = null;
    view7f0a023f.setOnClickListener(null);
    view7f0a023f = null;
    view7f0a038a.setOnClickListener(null);
    view7f0a038a = null;
  }
}
