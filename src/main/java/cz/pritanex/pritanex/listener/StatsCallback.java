/*
 * Two click callbacks, each passing a Stats item with its position.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.Stats;

public interface StatsCallback {
    void openClick(Stats stats, int position);

    void iconClick(Stats stats, int position);
}
