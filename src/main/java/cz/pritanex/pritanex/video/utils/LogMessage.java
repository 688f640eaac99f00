/*
 * Sends verbose and error messages to the Android log under one shared tag, but only while the
 * compile-time IS_LOG switch is true.
 */
package cz.pritanex.pritanex.video.utils;

import android.util.Log;

public class LogMessage {

    public static final boolean IS_LOG = true;

    public static void v(String msg) {
        if (IS_LOG) {
            Log.v("VIDEO_TRIMMER ::", msg);
        }
    }

    public static void e(String msg) {
        if (IS_LOG) {
            Log.e("VIDEO_TRIMMER ::", msg);
        }
    }
}
