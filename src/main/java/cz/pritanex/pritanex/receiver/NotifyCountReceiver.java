/*
 * Routes unread-count broadcasts to a NewsManager: the int extra under TYPE picks whether the
 * UNREAD value becomes the message count or the notification count. A receiver built with the
 * no-arg constructor ignores every broadcast.
 */
package cz.pritanex.pritanex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.pritanex.pritanex.listener.NewsManager;

public class NotifyCountReceiver extends BroadcastReceiver {

    public static final String TYPE = "type";
    public static final int TYPE_NOTIFY = 1;
    public static final int TYPE_CHAT = 2;
    public static final String UNREAD = "unread";

    private final NewsManager newsManager;

    public NotifyCountReceiver() {
        newsManager = null;
    }

    public NotifyCountReceiver(NewsManager newsManager) {
        this.newsManager = newsManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (newsManager == null) {
            return;
        }
        // An absent type reads as -1, which matches neither case, so the broadcast is dropped; an
        // absent unread count becomes 0.
        int type = intent.getIntExtra(TYPE, -1);
        switch (type) {
            case TYPE_CHAT:
                newsManager.setMessagesCount(intent.getIntExtra(UNREAD, 0));
                break;
            case TYPE_NOTIFY:
                newsManager.setNotificationsCount(intent.getIntExtra(UNREAD, 0));
                break;
        }
    }
}
