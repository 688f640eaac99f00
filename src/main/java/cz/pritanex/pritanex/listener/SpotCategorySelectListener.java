/*
 * Passes the chosen SpotCategory together with its int list position.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.SpotCategory;

public interface SpotCategorySelectListener {
    void onSelectSpotCategory(SpotCategory spotCategory, int position);
}
