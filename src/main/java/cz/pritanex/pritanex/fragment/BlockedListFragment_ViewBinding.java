/*
 * Finds the recycler, input and progress views of BlockedListFragment by id in a root view and
 * stores them in its fields; unbind clears them again and may run only once.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class BlockedListFragment_ViewBinding implements Unbinder {
  private BlockedListFragment target;

  public BlockedListFragment_ViewBinding(BlockedListFragment target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.input = Utils.findRequiredViewAsType(source, R.id.input, "field 'input'", EditText.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    BlockedListFragment target = this.target;
    // Clearing target first makes a second unbind throw IllegalStateException instead of touching
    // the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.input = null;
    target.progress = null;
  }
}
