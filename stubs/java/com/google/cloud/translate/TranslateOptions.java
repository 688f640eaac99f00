// Stand-in for Google Cloud Translate's com.google.cloud.translate.TranslateOptions.
package com.google.cloud.translate;

/** Options of the translation service; the API key is taken and never used, no request goes out. */
public final class TranslateOptions {
    private TranslateOptions() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Translate getService() {
        return new LocalTranslate();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder setApiKey(String apiKey) {
            return this;
        }

        public TranslateOptions build() {
            return new TranslateOptions();
        }
    }
}
