/*
 * Reports one notification as read, or all of them at once via onReadAll.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.Notification;

public interface NotificationsReadListener {
    void onReadNotification(Notification notification);

    void onReadAll();
}
