/*
 * ButterKnife binding that fills the fragment's three @BindView fields from the inflated view and
 * sets them back to null on unbind. findRequiredViewAsType fails if an id is absent or the view
 * has the wrong type.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class FavouriteListFragment_ViewBinding implements Unbinder {
  private FavouriteListFragment target;

  public FavouriteListFragment_ViewBinding(FavouriteListFragment target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.input = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'input'", EditText.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FavouriteListFragment target = this.target;
    // target is cleared before the fields, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.input = null;
    target.progress = null;
  }
}
