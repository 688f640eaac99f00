// Stand-in for Firebase Dynamic Links' com.google.firebase.dynamiclinks.ShortDynamicLink.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** A shortened link; the stand-in's builder makes it on this device (see DynamicLink). */
public interface ShortDynamicLink {
    Uri getShortLink();

    Uri getPreviewLink();

    /** How the short link's path is made. */
    final class Suffix {
        public static final int UNGUESSABLE = 1;
        public static final int SHORT = 2;

        private Suffix() {
        }
    }
}
