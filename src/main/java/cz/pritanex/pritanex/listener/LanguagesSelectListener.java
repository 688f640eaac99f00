/*
 * Receives the chosen languages as one list; there is no single-item variant.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.Language;

import java.util.List;

public interface LanguagesSelectListener {
    void onSelectLanguages(List<Language> languages);
}
