package cz.pritanex.pritanex.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import cz.pritanex.pritanex.PritaNexApp;

/**
 * Logs the app's analytics events and screen views to Firebase Analytics, through the instance
 * the Application keeps.
 */
public final class AnalyticsUtils {

    private AnalyticsUtils() {
    }

    /**
     * The app's FirebaseAnalytics instance (PritaNexApp's, or Firebase's own when the application
     * is another one); null for a null context, e.g. a fragment already detached.
     */
    public static FirebaseAnalytics getAnalytics(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        if (app instanceof PritaNexApp && ((PritaNexApp) app).getFirebaseAnalytics() != null) {
            return ((PritaNexApp) app).getFirebaseAnalytics();
        }
        return FirebaseAnalytics.getInstance(context);
    }

    /** Logs an event with its parameters (which may be null); nothing without a context. */
    public static void logEvent(Context context, String name, Bundle params) {
        FirebaseAnalytics analytics = getAnalytics(context);
        if (analytics != null) {
            analytics.logEvent(name, params);
        }
    }

    /** Logs that the screen of this name was shown; nothing without an analytics instance. */
    public static void logScreenView(FirebaseAnalytics analytics, String screenName) {
        if (analytics == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }
}
