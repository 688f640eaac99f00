/*
 * Reports a GpsItem after an edit or after its removal.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.GpsItem;

public interface OnEditSpotListener {
    void onEditedSpot(GpsItem gpsItem);

    void onRemovedSpot(GpsItem gpsItem);
}
