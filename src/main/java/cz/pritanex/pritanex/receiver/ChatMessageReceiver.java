/*
 * Turns a broadcast intent carrying a chat message into a ChatMessage object and hands it to the
 * listener given at construction. Three extras supply the date-time, user id and text. With no
 * listener, as after the no-arg constructor, a broadcast is only logged.
 */
package cz.pritanex.pritanex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.pritanex.pritanex.model.ChatMessage;

public class ChatMessageReceiver extends BroadcastReceiver {

    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_DATE_TIME = "date_time";
    public static final String EXTRA_USER_ID = "user_id";

    private final ChatMessageListener listener;

    public ChatMessageReceiver() {
        listener = null;
    }

    public ChatMessageReceiver(ChatMessageListener listener) {
        this.listener = listener;
    }

    public interface ChatMessageListener {
        void onNewMessage(ChatMessage message);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("message receiver", "onReceive");
        if (listener != null) {
            ChatMessage message = new ChatMessage();
            message.setDateTime(intent.getStringExtra(EXTRA_DATE_TIME));
            // A missing user id extra yields 0, and missing string extras yield null.
            message.setUserId(intent.getLongExtra(EXTRA_USER_ID, 0));
            message.setMessage(intent.getStringExtra(EXTRA_MESSAGE));
            listener.onNewMessage(message);
        }
    }
}
