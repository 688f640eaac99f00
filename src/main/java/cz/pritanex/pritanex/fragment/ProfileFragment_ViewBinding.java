/*
 * Connects a ProfileFragment to its layout. Three views are required and are stored in the
 * fragment's fields. The GPS-edit and add-guide buttons are optional, because the layout may lack
 * them. They get debouncing listeners that call manageGps and addGuide only when they are found.
 * unbind clears the fields, removes any listeners that were installed, and throws if it is called
 * a second time.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  private View view7f0a06d5;

  private View view7f0a06cc;

  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.profile_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.showStats = Utils.findRequiredViewAsType(source, R.id.show_stats, "field 'showStats'", FrameLayout.class);
    target.showStatsLabel = Utils.findRequiredViewAsType(source, R.id.show_stats_label, "field 'showStatsLabel'", TextView.class);
    // findViewById returns null for an absent view instead of throwing as findRequiredView does,
    // so this button is optional in the layout.
    view = source.findViewById(R.id.profile_edit_gps);
    if (view != null) {
      view7f0a06d5 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.manageGps();
        }
      });
    }
    view = source.findViewById(R.id.profile_add_guide);
    if (view != null) {
      view7f0a06cc = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.addGuide();
        }
      });
    }
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.showStats = null;
    target.showStatsLabel = null;

    // These fields stay null when the matching view was missing at bind time, so they are checked
    // before the listeners are cleared.
    if (view7f0a06d5 != null) {
      view7f0a06d5.setOnClickListener(null);
      view7f0a06d5 = null;
    }
    if (view7f0a06cc != null) {
      view7f0a06cc.setOnClickListener(null);
      view7f0a06cc = null;
    }
  }
}
