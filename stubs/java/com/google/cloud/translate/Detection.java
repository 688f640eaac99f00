// Stand-in for Google Cloud Translate's com.google.cloud.translate.Detection.
package com.google.cloud.translate;

/** The language found for a text: an ISO 639-1 code, or "und" when none could be told. */
public final class Detection {
    private final String language;

    Detection(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
