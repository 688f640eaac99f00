/*
 * Hands the added GpsItem to its implementer.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.GpsItem;

public interface OnAddNewSpotListener {
    void onAddedNewSpot(GpsItem gpsItem);
}
