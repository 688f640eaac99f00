// Stand-in for Play services location's com.google.android.gms.location.LocationServices.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    /**
     * Its client checks LocationManager, not Play services.
     */
    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
