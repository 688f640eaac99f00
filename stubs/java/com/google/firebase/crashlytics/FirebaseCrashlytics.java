// Stand-in for Firebase Crashlytics' com.google.firebase.crashlytics.FirebaseCrashlytics: reports go to the log only.
package com.google.firebase.crashlytics;

import android.util.Log;

/** Recorded exceptions are written to the log (tag "FirebaseCrashlytics"); nothing is sent. */
public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        if (throwable != null) {
            Log.w("FirebaseCrashlytics", "non-fatal exception recorded", throwable);
        }
    }
}
