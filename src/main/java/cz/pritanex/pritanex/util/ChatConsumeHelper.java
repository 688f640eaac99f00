package cz.pritanex.pritanex.util;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import cz.pritanex.pritanex.service.MyFirebaseMessagingService;

/**
 * Remembers whether a chat conversation is on screen and with whom, so that the push service adds
 * an incoming message of that conversation straight to it instead of showing a notification.
 * ChatDetailFragment sets both values when it becomes visible and clears the open flag when it is
 * paused or hidden. The values live in memory only and are shared by the whole process.
 */
public class ChatConsumeHelper {

    private static ChatConsumeHelper instance;

    /**
     * Written on the main thread and read on the messaging service's worker thread.
     */
    private volatile boolean chatOpen = false;
    private volatile long openUserId = 0;

    private ChatConsumeHelper() {
    }

    public static synchronized ChatConsumeHelper getInstance() {
        if (instance == null) {
            instance = new ChatConsumeHelper();
        }
        return instance;
    }

    public boolean isChatOpen() {
        return chatOpen;
    }

    public void setChatOpen(boolean chatOpen) {
        this.chatOpen = chatOpen;
    }

    /**
     * The other user of the open conversation. Only meaningful while isChatOpen() is true.
     */
    public long getOpenUserId() {
        return openUserId;
    }

    public void setOpenUserId(long openUserId) {
        this.openUserId = openUserId;
    }

    /**
     * Removes the notification of one conversation, which the push service posts under the chat
     * id, and the chat group's summary once no other chat notification is left under it.
     */
    public static void cancelChatNotification(int chatId, Context context) {
        if (context == null) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        notificationManager.cancel(chatId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] active = notificationManager.getActiveNotifications();
            String chatGroup = null;
            for (StatusBarNotification sbn : active) {
                if (sbn.getId() == MyFirebaseMessagingService.CHAT_SUMMARY_ID) {
                    chatGroup = sbn.getNotification().getGroup();
                    break;
                }
            }
            if (chatGroup == null) {
                return;
            }
            for (StatusBarNotification sbn : active) {
                if (sbn.getId() != MyFirebaseMessagingService.CHAT_SUMMARY_ID
                        && sbn.getId() != chatId
                        && chatGroup.equals(sbn.getNotification().getGroup())) {
                    return;
                }
            }
        }
        // Older versions cannot list what is shown, so the summary goes with the conversation.
        notificationManager.cancel(MyFirebaseMessagingService.CHAT_SUMMARY_ID);
    }
}
