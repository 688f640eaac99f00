package cz.pritanex.pritanex.model;

import android.graphics.Color;

import cz.pritanex.pritanex.R;

/**
 * The sections of the map (GPS) part of the app. Each has a numeric id (kept in GpsItem.sectionId
 * and in saved states), the string id the API takes as "id_category", the name used in
 * analytics events, a title, the colour of its markers and lines, and its icons (coloured,
 * dark, and the one shown in search).
 */
public enum GpsSection {
    ALL(0, "all", "all", R.string.all, "#3593FC",
            R.drawable.gps_section_all, R.drawable.gps_section_dark, R.drawable.gps_section_all),
    STATE_DISTRICT(1, "state_district", "state_district", R.string.map_category_public, "#2E7D32",
            R.drawable.ic_state_district_active, R.drawable.ic_state_district, R.drawable.ic_gps_public_i),
    DISTRICT(2, "grounds", "district", R.string.gps_section_district, "#43A047",
            R.drawable.ic_gps_region, R.drawable.gps_section_dark, R.drawable.ic_gps_region),
    GROUNDS(3, "promo_ground", "ground", R.string.map_category_grounds, "#8E24AA",
            R.drawable.ic_gps_private_i, R.drawable.gps_section_dark, R.drawable.ic_gps_private_i),
    ACCOMMODATION(4, "promo_accommodation", "accommodation", R.string.map_category_accommodation, "#F4511E",
            R.drawable.ic_gps_accomo_i, R.drawable.gps_section_dark, R.drawable.ic_gps_accomo_i),
    GUIDE(5, "guide", "guide", R.string.map_category_guide, "#F9A825",
            R.drawable.ic_gps_guide_i, R.drawable.gps_section_dark, R.drawable.ic_gps_guide_i),
    FISHING_SHOP(6, "promo_shop_fish", "fish_shop", R.string.map_category_shop, "#1E88E5",
            R.drawable.ic_gps_shops_i, R.drawable.gps_section_dark, R.drawable.ic_gps_shops_i),
    OTHER_SHOP(7, "promo_shop_other", "other_shop", R.string.gps_section_other_shop, "#00ACC1",
            R.drawable.ic_other_shops, R.drawable.gps_section_dark, R.drawable.ic_other_shops),
    COMPETITIONS(8, "promo_competition", "competition", R.string.gps_section_competitions, "#E53935",
            R.drawable.ic_competitions, R.drawable.gps_section_dark, R.drawable.ic_competitions),
    SECRET_SPOT(9, "my_spots", "secret_spot", R.string.gps_section_secret_spot, "#6D4C41",
            R.drawable.gps_section_secret_spot, R.drawable.gps_section_dark, R.drawable.gps_section_secret_spot),
    SPECIALITY(10, "speciality", "speciality", R.string.gps_section_speciality, "#C0CA33",
            R.drawable.gps_section_speciality, R.drawable.gps_section_dark, R.drawable.gps_section_speciality),
    BAZAAR(11, "bazaar", "bazaar", R.string.gps_section_bazaar, "#FB8C00",
            R.drawable.icon_bazaar, R.drawable.gps_section_dark, R.drawable.icon_bazaar),
    USERS(12, "users", "users", R.string.gps_section_users, "#5E35B1",
            R.drawable.gps_section_users, R.drawable.gps_section_dark, R.drawable.gps_section_users),
    BOAT(13, "boat", "boat", R.string.gps_section_boat, "#039BE5",
            R.drawable.gps_section_boat, R.drawable.gps_section_dark, R.drawable.gps_section_boat),
    CHALLENGE(14, "challenge", "challenge", R.string.gps_section_challenge, "#D81B60",
            R.drawable.gps_section_challenge, R.drawable.gps_section_dark, R.drawable.gps_section_challenge),
    COMPETITION(15, "competition", "competition", R.string.gps_section_competitions, "#E53935",
            R.drawable.ic_competitions, R.drawable.gps_section_dark, R.drawable.ic_competitions);

    private final int numId;
    private final String id;
    private final String analyticsId;
    private final int titleString;
    private final String color;
    private final Integer colorInt;
    private final int colorImage;
    private final int darkImage;
    private final int outImage;

    GpsSection(int numId, String id, String analyticsId, int titleString, String color,
               int colorImage, int darkImage, int outImage) {
        this.numId = numId;
        this.id = id;
        this.analyticsId = analyticsId;
        this.titleString = titleString;
        this.color = color;
        this.colorInt = Color.parseColor(color);
        this.colorImage = colorImage;
        this.darkImage = darkImage;
        this.outImage = outImage;
    }

    /** The section with this numeric id, or null. */
    public static GpsSection getById(int numId) {
        for (GpsSection section : values()) {
            if (section.numId == numId) {
                return section;
            }
        }
        return null;
    }

    /**
     * The section of an API category: its string id or its enum name, in any case; links and
     * deep links write "my-spots" for "my_spots". Null or unknown gives null.
     */
    public static GpsSection getByStringId(String id) {
        if (id == null) {
            return null;
        }
        for (GpsSection section : values()) {
            if (section.id.equalsIgnoreCase(id.replace('-', '_')) || section.name().equalsIgnoreCase(id)) {
                return section;
            }
        }
        return null;
    }

    public int getNumId() {
        return numId;
    }

    /** The id the API takes as "id_category". */
    public String getId() {
        return id;
    }

    public String getAnalyticsId() {
        return analyticsId;
    }

    /** The string resource of the section's title. */
    public int getTitleString() {
        return titleString;
    }

    /** The section's colour as "#RRGGBB". */
    public String getColor() {
        return color;
    }

    /** The section's colour as a colour int. */
    public Integer getColorInt() {
        return colorInt;
    }

    public int colorImageResource() {
        return colorImage;
    }

    public int darkImageResource() {
        return darkImage;
    }

    public int outImageResource() {
        return outImage;
    }
}
