// Stand-in for the Google Cloud Translate service behind com.google.cloud.translate.Translate: works on this device.
package com.google.cloud.translate;

import java.util.Locale;

/**
 * No machine translation is to be had here, so a translation gives the input text marked with the
 * target language: "[de] Hello". A text already in the target language (its source language,
 * given or detected, equal to the target) comes back as it is. Detection is a small count of
 * each language's common words and letters, over the languages the app offers; a text with none
 * of them is "und" (undetermined), as the service answers.
 */
final class LocalTranslate implements Translate {
    private static final String[][] WORDS = {
            {"en", " the ", " and ", " is ", " are ", " of ", " to ", " with ", " this ", " fish ", " was ", " i ", " it ", " you "},
            {"cs", " je ", " a ", " na ", " se ", " to ", " jsem ", " ryba ", " byl ", " bylo ", " ale ", " jak ", " že ", " ř", "ě"},
            {"sk", " je ", " a ", " na ", " sa ", " som ", " ryba ", " bol ", " ale ", " že ", " ako ", "ä", "ô", "ľ"},
            {"de", " der ", " die ", " das ", " und ", " ist ", " nicht ", " ich ", " mit ", " ein ", " eine ", "ß", " fisch "},
            {"pl", " jest ", " i ", " nie ", " się ", " na ", " to ", " ryba ", " że ", "ł", "ą", "ę", "ś"},
            {"fr", " le ", " la ", " les ", " et ", " est ", " un ", " une ", " je ", " poisson ", " avec ", "ç"},
            {"es", " el ", " la ", " los ", " y ", " es ", " un ", " una ", " pez ", " con ", " que ", "ñ"},
            {"it", " il ", " la ", " e ", " è ", " un ", " una ", " pesce ", " con ", " che ", " sono "},
            {"hu", " a ", " az ", " és ", " hal ", " egy ", " nem ", "ő", "ű"},
            {"ro", " și ", " este ", " un ", " o ", " pește ", " cu ", "ș", "ț", "ă"},
            {"da", " og ", " er ", " det ", " en ", " fisk ", " jeg ", "ø", "æ"},
            {"bg", " и ", " е ", " на ", " с ", " риба ", " не ", "ъ"},
    };

    @Override
    public Translation translate(String text, TranslateOption... options) {
        String target = null;
        String source = null;
        for (TranslateOption option : options) {
            if ("target".equals(option.name)) {
                target = option.value;
            } else if ("source".equals(option.name)) {
                source = option.value;
            }
        }
        if (text == null) {
            throw new IllegalArgumentException("text must not be null");
        }
        if (target == null || target.isEmpty()) {
            target = "en";
        }
        if (source == null || source.isEmpty()) {
            source = detect(text).getLanguage();
        }
        if (base(source).equalsIgnoreCase(base(target))) {
            return new Translation(text);
        }
        return new Translation("[" + target + "] " + text);
    }

    @Override
    public Detection detect(String text) {
        if (text == null) {
            return new Detection("und");
        }
        String padded = " " + text.toLowerCase(Locale.ROOT).replaceAll("[\\p{Punct}\\s]+", " ") + " ";
        String best = "und";
        int bestScore = 0;
        for (String[] language : WORDS) {
            int score = 0;
            for (int i = 1; i < language.length; i++) {
                int from = 0;
                int at;
                while ((at = padded.indexOf(language[i], from)) >= 0) {
                    score++;
                    from = at + 1;
                }
            }
            if (score > bestScore) {
                best = language[0];
                bestScore = score;
            }
        }
        return new Detection(best);
    }

    private static String base(String code) {
        int dash = code.indexOf('-');
        return dash > 0 ? code.substring(0, dash) : code;
    }
}
