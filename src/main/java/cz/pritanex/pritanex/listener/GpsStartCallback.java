/*
 * Callbacks for choosing a country with sections, switching sections, opening or closing a detail,
 * and toggling the manage and fav flags.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.GpsSection;

import java.util.List;

public interface GpsStartCallback {
    void onChoose(Country country, List<GpsSection> gpsSections, boolean isAll);

    void detail(Long id, String name);

    void changeSection(List<GpsSection> gpsSections);

    boolean detail();

    void closeDetail();

    void manage(boolean managed);

    void fav(boolean onFav);
}
