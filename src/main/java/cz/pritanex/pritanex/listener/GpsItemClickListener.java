/*
 * Callbacks for opening, editing and deleting a GpsItem, each passing the item's list position.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.GpsItem;

public interface GpsItemClickListener {
    void onGpsItemClick(GpsItem gpsItem, int position);

    void onGpsEditClick(GpsItem gpsItem, int position);

    void onGpsDeleteClick(GpsItem gpsItem, int position);
}
