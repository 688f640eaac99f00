/*
 * Receives either one chosen Country or a list of them for multiple selection.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.Country;

import java.util.List;

public interface CountrySelectListener {
    void onSelectCountry(Country country);

    void onMultipleSelect(List<Country> countries);
}
