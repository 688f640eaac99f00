/*
 * Passes a chosen location as two double coordinates, lat first and then lng.
 */
package cz.pritanex.pritanex.listener;

public interface OnChooseLocationListener {
    void onChooseLocation(double lat, double lng);
}
