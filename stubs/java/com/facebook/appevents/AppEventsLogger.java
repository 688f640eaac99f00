// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger: events go to the log only.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/** App events are written to the log (tag "AppEventsLogger"); nothing is sent to Facebook. */
public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.d("AppEventsLogger", "logEvent " + eventName);
    }
}
