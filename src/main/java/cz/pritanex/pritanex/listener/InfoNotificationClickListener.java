/*
 * Single callback receiving the InfoNotification that was clicked.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.InfoNotification;

public interface InfoNotificationClickListener {
    void onInfoNotificationClick(InfoNotification infoNotification);
}
