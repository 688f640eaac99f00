/*
 * Connects ChatDetailFragment to its inflated layout. The constructor fills the header, input and
 * photo-preview view fields. It also sends taps to gotoProfile(), addPhoto(), sendMsg() and
 * removePhoto(). It keeps each tappable view in a field so unbind() can detach all five listeners.
 * unbind() must come once after the constructor; a second call throws IllegalStateException.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class ChatDetailFragment_ViewBinding implements Unbinder {
  private ChatDetailFragment target;

  private View view2131296554;

  private View view2131296528;

  private View view2131296560;

  private View view2131296557;

  private View view2131296553;

  @UiThread
  public ChatDetailFragment_ViewBinding(final ChatDetailFragment target, View source) {
    this.target = target;

    View view;
    // The avatar is both a field and a tap target, so one lookup feeds the castView that checks it
    // is an ImageView and the click listener that opens the profile.
    view = Utils.findRequiredView(source, R.id.chat_detail_friend_avatar, "field 'friendAvatar' and method 'gotoProfile'");
    target.friendAvatar = Utils.castView(view, R.id.chat_detail_friend_avatar, "field 'friendAvatar'", ImageView.class);
    view2131296554 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoProfile();
      }
    });
    // Each required lookup fails with its quoted description when the layout lacks the id, so
    // missing chat views show up at binding time.
    target.friendName = Utils.findRequiredViewAsType(source, R.id.chat_detail_friend_name, "field 'friendName'", TextView.class);
    target.statusLabel = Utils.findRequiredViewAsType(source, R.id.chat_detail_status, "field 'statusLabel'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.chat_detail_progress, "field 'progressBar'", ProgressBar.class);
    target.editInput = Utils.findRequiredViewAsType(source, R.id.chat_detail_edittext, "field 'editInput'", EditText.class);
    // The photo button likewise serves as the choosePhoto field and as the trigger for addPhoto().
    view = Utils.findRequiredView(source, R.id.chat_detail_photo, "field 'choosePhoto' and method 'addPhoto'");
    target.choosePhoto = Utils.castView(view, R.id.chat_detail_photo, "field 'choosePhoto'", ImageButton.class);
    view2131296560 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addPhoto();
      }
    });
    target.previewPhoto = Utils.findRequiredViewAsType(source, R.id.chat_detail_photo_preview, "field 'previewPhoto'", ImageView.class);
    target.containerPhoto = Utils.findRequiredViewAsType(source, R.id.chat_detail_photo_container, "field 'containerPhoto'", RelativeLayout.class);
    // The send and photo-close buttons are click targets only and are not stored on the fragment.
    view = Utils.findRequiredView(source, R.id.chat_detail_send, "method 'sendMsg'");
    view2131296557 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMsg();
      }
    });
    view = Utils.findRequiredView(source, R.id.chat_detail_photo_close, "method 'removePhoto'");
    view2131296553 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removePhoto();
      }
    });
    // The header also calls gotoProfile(), so a tap on either the avatar or the header opens the
    // profile; the debouncing listeners drop a tap that follows right after another.
    view = Utils.findRequiredView(source, R.id.chat_detail_header, "method 'gotoProfile'");
    view2131296528 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoProfile();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared first, so a repeated unbind throws instead of working on released views.
    ChatDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.friendAvatar = null;
    target.friendName = null;
    target.statusLabel = null;
    target.progressBar = null;
    target.editInput = null;
    target.choosePhoto = null;
    target.previewPhoto = null;
    target.containerPhoto = null;

    // Each of the five tappable views loses its listener, so none of them can call back into the
    // fragment after unbinding.
    view2131296554.setOnClickListener(null);
    view2131296554 = null;
    view2131296560.setOnClickListener(null);
    view2131296560 = null;
    view2131296557.setOnClickListener(null);
    view2131296557 = null;
    view2131296553.setOnClickListener(null);
    view2131296553 = null;
    view2131296528.setOnClickListener(null);
    view2131296528 = null;
  }
}
