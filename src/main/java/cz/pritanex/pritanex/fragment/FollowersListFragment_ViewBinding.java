/*
 * Connects FollowersListFragment to its inflated layout. It fills the recycler, input, progress,
 * countText and label fields from their ids and wires the back button to back() through a
 * debouncing click listener. unbind() clears those fields and the listener so the fragment stops
 * holding the views. It may run only once; a second call throws IllegalStateException.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class FollowersListFragment_ViewBinding implements Unbinder {
  private FollowersListFragment target;

  /**
   * Kept so that unbind can remove its click listener.
   */
  private View view7f0a00fa;

  @UiThread
  public FollowersListFragment_ViewBinding(final FollowersListFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required, and the quoted text names the field in the error raised when the id
    // is missing from the layout.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.input = Utils.findRequiredViewAsType(source, R.id.input, "field 'input'", EditText.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.countText = Utils.findRequiredViewAsType(source, R.id.following, "field 'countText'", TextView.class);
    target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    view7f0a00fa = view;
    // Drops repeated clicks that arrive in quick succession, so a double tap calls back() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowersListFragment target = this.target;
    // Clearing target first makes any later unbind call fail here instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.input = null;
    target.progress = null;
    target.countText = null;
    target.label = null;

    view7f0a00fa.setOnClickListener(null);
    view7f0a00fa = null;
  }
}
