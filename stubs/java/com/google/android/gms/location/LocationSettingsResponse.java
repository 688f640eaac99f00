// Stand-in for Play services location's com.google.android.gms.location.LocationSettingsResponse.
package com.google.android.gms.location;

/** The answer of a location settings check that passed. */
public final class LocationSettingsResponse {
    private final boolean gpsUsable;
    private final boolean networkLocationUsable;

    LocationSettingsResponse(boolean gpsUsable, boolean networkLocationUsable) {
        this.gpsUsable = gpsUsable;
        this.networkLocationUsable = networkLocationUsable;
    }

    @Override
    public String toString() {
        return "LocationSettingsResponse{gps=" + gpsUsable + ", network=" + networkLocationUsable + "}";
    }
}
