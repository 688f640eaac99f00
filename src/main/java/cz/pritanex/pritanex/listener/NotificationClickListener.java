/*
 * Notification callbacks: a plain click, and a user click with an openStory flag.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.Notification;

public interface NotificationClickListener {
    void onNotificationClick(Notification notification);

    /**
     * Same openStory flag shape as ChatItemClickListener.onActionUserClick.
     */
    void onActionUserClick(Notification notification, boolean openStory);
}
