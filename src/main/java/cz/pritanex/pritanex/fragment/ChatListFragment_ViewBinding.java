/*
 * Sets ChatListFragment's helpLayout to the required R.id.help view found in the source view, and
 * clears it on unbind. Because target is nulled first, a second unbind throws
 * IllegalStateException.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class ChatListFragment_ViewBinding implements Unbinder {
  private ChatListFragment target;

  public ChatListFragment_ViewBinding(ChatListFragment target, View source) {
    this.target = target;

    target.helpLayout = Utils.findRequiredViewAsType(source, R.id.help, "field 'helpLayout'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    ChatListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.helpLayout = null;
  }
}
