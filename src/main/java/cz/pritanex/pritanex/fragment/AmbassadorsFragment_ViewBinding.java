/*
 * Binds the ambassadors_recycler view to AmbassadorsFragment.recycler and nulls it again on
 * unbind.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class AmbassadorsFragment_ViewBinding implements Unbinder {
  private AmbassadorsFragment target;

  public AmbassadorsFragment_ViewBinding(AmbassadorsFragment target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.ambassadors_recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AmbassadorsFragment target = this.target;
    // A second unbind call throws instead of clearing an already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}
