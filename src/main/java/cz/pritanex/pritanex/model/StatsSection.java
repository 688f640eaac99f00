package cz.pritanex.pritanex.model;

import cz.pritanex.pritanex.R;

/**
 * The sections the user statistics (rest/StatsEndpoint) are counted for, each with the icon its
 * statistics page shows.
 */
public enum StatsSection {
    GALLERY(R.drawable.ic_gallery),
    BLOG(R.drawable.ic_blog),
    GUIDE(R.drawable.ic_gps_guide_i),
    FOLLOW(R.drawable.fav_user_active),
    PROMO_COMPETITION(R.drawable.ic_competitions),
    PROMO_SHOP_FISH(R.drawable.ic_gps_shops_i),
    PROMO_SHOP_OTHER(R.drawable.ic_other_shops),
    PROMO_GROUND(R.drawable.ic_gps_private_i),
    PROM_ACCOMMODATION(R.drawable.ic_gps_accomo_i),
    BAZZAR(R.drawable.ic_bazzar);

    private final int icon;

    StatsSection(int icon) {
        this.icon = icon;
    }

    /** The drawable resource of the section's icon. */
    public int getIcon() {
        return icon;
    }
}
