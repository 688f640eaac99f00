/*
 * Repeats the GpsItemClickListener callbacks as separate methods rather than by extension, and
 * adds onFilter, which takes a GpsSection.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.GpsItem;
import cz.pritanex.pritanex.model.GpsSection;

public interface GpsFavItemClickListener {
    void onGpsItemClick(GpsItem gpsItem, int position);

    void onGpsEditClick(GpsItem gpsItem, int position);

    void onGpsDeleteClick(GpsItem gpsItem, int position);

    void onFilter(GpsSection gpsSection);
}
