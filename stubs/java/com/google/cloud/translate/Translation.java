// Stand-in for Google Cloud Translate's com.google.cloud.translate.Translation.
package com.google.cloud.translate;

/** The result of a translation. */
public final class Translation {
    private final String translatedText;

    Translation(String translatedText) {
        this.translatedText = translatedText;
    }

    public String getTranslatedText() {
        return translatedText;
    }
}
