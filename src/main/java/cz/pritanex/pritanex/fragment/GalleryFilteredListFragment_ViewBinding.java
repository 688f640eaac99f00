/*
 * Attaches GalleryFilteredListFragment's title TextView: the constructor finds R.id.title in the
 * source view and stores it in titlev, failing when it is missing; unbind clears it.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import cz.pritanex.pritanex.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GalleryFilteredListFragment_ViewBinding implements Unbinder {
  private GalleryFilteredListFragment target;

  @UiThread
  public GalleryFilteredListFragment_ViewBinding(GalleryFilteredListFragment target, View source) {
    this.target = target;

    target.titlev = Utils.findRequiredViewAsType(source, R.id.title, "field 'titlev'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GalleryFilteredListFragment target = this.target;
    // Bindings may be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlev = null;
  }
}
