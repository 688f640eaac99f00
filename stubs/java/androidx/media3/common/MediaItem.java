// Stand-in for media3's androidx.media3.common.MediaItem (1.0 API), as far as the transformer stand-in needs it.
package androidx.media3.common;

import android.net.Uri;

/** A media source: its URI and an optional clipping window. */
public final class MediaItem {
    /**
     * Media3's MediaItem has no such field and keeps the URI in localConfiguration.uri.
     */
    public final Uri uri;
    public final ClippingConfiguration clippingConfiguration;

    private MediaItem(Uri uri, ClippingConfiguration clippingConfiguration) {
        this.uri = uri;
        this.clippingConfiguration = clippingConfiguration;
    }

    public static final class Builder {
        private Uri uri;
        private ClippingConfiguration clippingConfiguration = new ClippingConfiguration.Builder().build();

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setClippingConfiguration(ClippingConfiguration clippingConfiguration) {
            this.clippingConfiguration = clippingConfiguration;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(uri, clippingConfiguration);
        }
    }

    /** The part of the media to use, in milliseconds; the end is Long.MIN_VALUE for "to the end". */
    public static final class ClippingConfiguration {
        public final long startPositionMs;
        public final long endPositionMs;

        private ClippingConfiguration(long startPositionMs, long endPositionMs) {
            this.startPositionMs = startPositionMs;
            this.endPositionMs = endPositionMs;
        }

        public static final class Builder {
            private long startPositionMs = 0;
            private long endPositionMs = Long.MIN_VALUE;

            public Builder setStartPositionMs(long startPositionMs) {
                if (startPositionMs < 0) {
                    throw new IllegalArgumentException("startPositionMs must be >= 0");
                }
                this.startPositionMs = startPositionMs;
                return this;
            }

            /**
             * Media3 rejects an end below zero other than C.TIME_END_OF_SOURCE (Long.MIN_VALUE);
             * this stub accepts any value.
             */
            public Builder setEndPositionMs(long endPositionMs) {
                this.endPositionMs = endPositionMs;
                return this;
            }

            public ClippingConfiguration build() {
                return new ClippingConfiguration(startPositionMs, endPositionMs);
            }
        }
    }
}
