package cz.pritanex.pritanex.util;

import android.os.AsyncTask;

import com.google.cloud.translate.Detection;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Detects, off the main thread, the language of a text and tells whether it differs from the
 * user's language, that is whether offering a translation makes sense. The detected language is
 * handed on too, so the caller can use it as the source language of a later translation.
 */
public class MayTranslateTask extends AsyncTask<String, Void, String> {

    public interface MayTranslateCallback {
        void onResult(boolean mayTranslate, String lang);
    }

    private final MayTranslateCallback callback;
    private final String userLang;

    public MayTranslateTask(MayTranslateCallback callback, String userLang) {
        this.callback = callback;
        this.userLang = userLang;
    }

    @Override
    protected String doInBackground(String... texts) {
        if (texts.length == 0 || texts[0] == null || texts[0].trim().isEmpty()) {
            return null;
        }

        try {
            String api_key = "YOUR_GOOGLE_TRANSLATE_API_KEY";

            TranslateOptions options = TranslateOptions.newBuilder().setApiKey(api_key).build();
            Translate translate = options.getService();

            // Stored texts are Java-escaped, as TranslateTask unescapes them before translating.
            Detection detection = translate.detect(StringEscapeUtils.unescapeJava(texts[0]));
            return detection.getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String lang) {
        super.onPostExecute(lang);

        if (callback == null) {
            return;
        }

        // An undetected language (or a failed request) offers no translation. Codes are compared
        // on their language part, so "en" and "en-GB" count as the same language.
        boolean mayTranslate = lang != null && !lang.isEmpty() && !"und".equals(lang)
                && (userLang == null || !baseLang(lang).equalsIgnoreCase(baseLang(userLang)));
        callback.onResult(mayTranslate, lang);
    }

    private static String baseLang(String code) {
        int dash = code.indexOf('-');
        return dash > 0 ? code.substring(0, dash) : code;
    }
}
