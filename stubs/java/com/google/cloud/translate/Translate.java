// Stand-in for Google Cloud Translate's com.google.cloud.translate.Translate: translation done on this device.
package com.google.cloud.translate;

/** The translation service, as TranslateOptions.getService() gives it (see LocalTranslate). */
public interface Translate {
    Translation translate(String text, TranslateOption... options);

    Detection detect(String text);

    /** An option of a translate call: the source or the target language. */
    final class TranslateOption {
        final String name;
        final String value;

        private TranslateOption(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public static TranslateOption targetLanguage(String targetLanguage) {
            return new TranslateOption("target", targetLanguage);
        }

        public static TranslateOption sourceLanguage(String sourceLanguage) {
            return new TranslateOption("source", sourceLanguage);
        }
    }
}
