/*
 * Connects InfoFragment's avatar view to ceoAvatarClick when constructed and disconnects it in
 * unbind. It keeps the target and the view so that both references can be released.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class InfoFragment_ViewBinding implements Unbinder {
  private InfoFragment target;

  private View ceoAvatarView;

  public InfoFragment_ViewBinding(final InfoFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks info_ceo_avatar; the string names the bound
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.info_ceo_avatar, "method 'ceoAvatarClick'");
    ceoAvatarView = view;
    // DebouncingOnClickListener ignores taps that arrive right after one already handled, so a
    // double tap opens the profile once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ceoAvatarClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call is rejected because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ceoAvatarView.setOnClickListener(null);
    ceoAvatarView = null;
  }
}
