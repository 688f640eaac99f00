/*
 * Turns the JSON array returned for the ambassador gallery list into GalleryItem objects. The
 * constructor stores reference lists of countries, fish, fishing types and languages, which the
 * executor uses to turn numeric ids into those objects. getExecutor returns an executor whose
 * execute parses the body and passes each non-null element to createItem. createItem reads the
 * item fields, resolves ids through linear lookups, and builds the author and any tagged users
 * with createUser, which maps the user's language id string through createLanguages. A
 * JSONException anywhere marks the whole result unsuccessful.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.Fish;
import cz.pritanex.pritanex.model.Fishing;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Endpoint pro nacteni seznamu polozek ambasadoru v gallery.
 */

public class GalleryAmbassadorsListEndpoint extends BaseEndpoint {
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_SHOW_USER_ID = "id_user_show";
    public static final String DATA_OFFSET = "offset";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_SEARCH = "search";
    public static final String DATA_HASH = "hash";

    /**
     * Reference lists used only to resolve ids from the response. Any of them may be null: the
     * lookups then find nothing, and createLanguages yields an empty list.
     */
    private final List<Country> countries;
    private final List<Fish> fishes;
    private final List<Fishing> fishings;
    private final List<Language> languages;

    public GalleryAmbassadorsListEndpoint(List<Country> countries, List<Fish> fishes, List<Fishing> fishings, List<Language> langs) {
        this.countries = countries;
        this.fishes = fishes;
        this.fishings = fishings;
        this.languages = langs;
    }

    public String getMethod() {
        return "GET";
    }

    @Override
    protected String getApiPath() {
        return "/gallery-ambassador-list.php";
    }

    @Override
    public boolean doOutput() {
        return false;
    }

    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            // success starts true and becomes false only on a JSONException. items is assigned to
            // result only after the loop finishes, so a failure on any element leaves result
            // unset, even if earlier items were already built.
            ExecuteResult execute(String result, int statusCode) {
                ExecuteResult executeResult = new ExecuteResult();
                executeResult.success = true;
                try {
                    JSONArray response = new JSONArray(result);
                    List<GalleryItem> items = new ArrayList<GalleryItem>();
                    for (int i = 0; i < response.length(); i++) {
                        // Null entries are skipped, but the index still counts them, so order
                        // keeps each item's position in the response. For [a, null, b] the two
                        // items get orders 0 and 2.
                        if (!response.isNull(i)) {
                            JSONObject data = response.getJSONObject(i);
                            items.add(createItem(data, i));
                        }
                    }
                    executeResult.result = items;
                } catch (JSONException e) {
                    e.printStackTrace();
                    executeResult.success = false;
                }
                return executeResult;
            }

            // Every get call throws when its key is missing or has the wrong type, and that aborts
            // the whole list in execute. Only keys read through opt calls or guarded by has are
            // optional.
            private GalleryItem createItem(JSONObject data, int order) throws JSONException {
                GalleryItem item = new GalleryItem();
                item.setOrder(order);
                item.setId(data.getLong("id"));
                item.setUserId(data.getInt("id_user"));
                item.setName(data.getString("name"));

                item.setFishingTypeId(data.getInt("id_fishing_type"));
                // An id missing from the reference list gives null, and the setter is then
                // skipped, so the item keeps GalleryItem's own value for fishing. The same applies
                // to fish and country below.
                Fishing fishing = getFishing(item.getFishingTypeId());
                if (fishing != null) {
                    item.setFishing(fishing);
                }

                item.setFishTypeId(data.getInt("id_fish_type"));
                Fish fish = getFish(item.getFishTypeId());
                if (fish != null) {
                    item.setFish(fish);
                }

                item.setCountryId(data.getInt("id_country"));
                Country country = getCountry(item.getCountryId());
                if (country != null) {
                    item.setCountry(country);
                }

                item.setCity(data.getString("city"));
                item.setCity2(data.getString("city_2"));
                item.setCity3(data.getString("city_3"));
                item.setState(data.getInt("state"));
                item.setApproved(data.getInt("approved"));
                item.setType(data.getInt("type"));

                item.setDateTime(data.getString("date_time"));
                item.setVideoUrl(data.getString("video_url"));
                item.setVideoId(data.getString("video_id"));
                item.setLikes(data.getInt("likes"));
                item.setDislikes(data.getInt("dislikes"));
                item.setComments(data.getInt("comments"));
                item.setViews(data.getInt("views"));
                item.setLikesDay(data.getInt("likes_day"));
                item.setFishSize(data.getInt("fish_size"));
                item.setFishWeight(data.getInt("fish_weight"));
                item.setUnread(data.getInt("unread"));
                item.setImage(data.getString("image"));
                item.setStatusLike(data.getInt("status_like"));
                item.setStatusDislike(data.getInt("status_dislike"));
                item.setStatusFav(data.optInt("status_favourite", 0));
                // The user object itself is required, but createUser accepts one without an id and
                // returns a blank UserInfo.
                item.setUser(createUser(data.getJSONObject("user")));

                // Missing image dimensions default to 1 rather than 0.
                item.setWidth(data.optInt("image_width", 1));
                item.setHeight(data.optInt("image_height", 1));

                item.setReaction1(data.getInt("count_reaction_type_1"));
                item.setReaction2(data.getInt("count_reaction_type_2"));
                item.setReaction3(data.getInt("count_reaction_type_3"));
                item.setReaction4(data.getInt("count_reaction_type_4"));
                item.setReaction5(data.getInt("count_reaction_type_5"));
                item.setReaction6(data.getInt("count_reaction_type_6"));

                // A missing reaction_type gives 0.
                item.setStatusReaction(data.optInt("reaction_type", 0));

                if (data.has("image_thumb")) {
                    item.setImageThumb(data.getString("image_thumb"));
                }

                if (data.has("recommended")) {
                    item.setRecommended(data.getBoolean("recommended"));
                }

                if (data.has("tag_user_1_data")) {
                    item.setTagUser1(createUser(data.getJSONObject("tag_user_1_data")));
                }

                if (data.has("tag_user_2_data")) {
                    item.setTagUser2(createUser(data.getJSONObject("tag_user_2_data")));
                }

                if (data.has("tag_user_3_data")) {
                    item.setTagUser3(createUser(data.getJSONObject("tag_user_3_data")));
                }

                // The tag fields use opt getters, so a missing key gives 0 for the id and an empty
                // string for each text instead of throwing.
                item.setTagId(data.optLong("tag_item_id"));
                item.setTagCategory(data.optString("tag_item_category"));
                item.setTagName(data.optString("tag_item_name"));
                item.setTagPhoto(data.optString("tag_item_photo"));
                item.setTagCity(data.optString("tag_item_city"));
                // The tag country id is stored only when its key exists. The ISO code is set only
                // if that id matches a known country.
                if (data.has("tag_item_id_country")) {
                    long tagCountryId = data.optLong("tag_item_id_country");
                    item.setTagCountryId(tagCountryId);
                    Country tagCountry = getCountry(tagCountryId);
                    if (tagCountry != null) {
                        item.setTagCountryCode(tagCountry.getIso());
                    }
                }


                return item;
            }

            // The same builder serves the author and the three tagged users. Once id is present,
            // every key read with get, from display_name through id_langs, is required, and any
            // missing one throws.
            private UserInfo createUser(JSONObject data) throws JSONException {
                UserInfo user = new UserInfo();

                // objekt bez id vraci prazdneho uzivatele
                if (!data.has("id")) {
                    return user;
                }

                user.setId(data.getInt("id"));
                user.setDisplayName(data.getString("display_name"));
                user.setCompanyName(data.getString("c_name"));
                user.setCompanyId(data.getString("c_id"));
                user.setFirstName(data.getString("first_name"));
                user.setLastName(data.getString("last_name"));
                user.setCity(data.getString("city"));
                user.setStreet(data.getString("street"));
                user.setZipCode(data.getString("zip_code"));
                user.setSex(data.getInt("sex"));
                user.setBirthDate(data.getString("date_birth"));
                user.setLangId(data.getInt("id_lang"));
                user.setCountry(data.getString("country"));
                user.setAccountType(data.getInt("type"));
                user.setRegistered(data.getString("registred"));
                user.setPhotoURL(data.getString("photo"));

                // The raw id string is kept next to the parsed list. The parsed list drops unknown
                // ids and holds at most ten languages.
                user.setLangsRaw(data.getString("id_langs"));
                user.setLanguages(createLanguages(data.getString("id_langs")));

                if (data.has("has_stories")) {
                    // The story counts become flags at 1 or more, while is_ambassador counts as
                    // true only when it is exactly 1.
                    user.setHasStory(data.getInt("has_stories") >= 1);
                }
                if (data.has("stories_viewed_by_user")) {
                    user.setPlayedStory(data.getInt("stories_viewed_by_user") >= 1);
                }
                if (data.has("status_favourite")) {
                    user.setFavourite(data.getInt("status_favourite"));
                }

                if (data.has("total_guide")) {
                    user.setTotalGuide(data.getInt("total_guide"));
                }

                if (data.has("is_ambassador")) {
                    user.setAmbassador(data.getInt("is_ambassador") == 1);
                }

                return user;
            }

            // Returns the first country whose id matches, or null when the list is null or nothing
            // matches. The other two lookups work the same way.
            private Country getCountry(long id) {
                if (countries != null) {
                    for (Country country : countries) {
                        if (country.getId() == id) {
                            return country;
                        }
                    }
                }
                return null;

            }

            private Fish getFish(long id) {
                if (fishes != null) {
                    for (Fish fish : fishes) {
                        if (fish.getId() == id) {
                            return fish;
                        }
                    }
                }
                return null;
            }

            private Fishing getFishing(long id) {
                if (fishings != null) {
                    for (Fishing fishing : fishings) {
                        if (fishing.getId() == id) {
                            return fishing;
                        }
                    }
                }
                return null;
            }

            // The outer loop runs over the known languages and the inner loop over the ids in the
            // string. The result therefore follows the reference list's order, not the string's,
            // and an id repeated in the string adds its language twice. With reference ids [1, 2,
            // 3] and the string "3;1", the result is [1, 3].
            private List<Language> createLanguages(String allLangs) {
                List<Language> langs = new ArrayList<Language>();

                allLangs = allLangs.replace("^;+", "").replace(";+$", "");
                // A token that doesn't parse as a number, such as an empty one between two
                // semicolons, throws NumberFormatException inside the loop and is skipped.
                String[] allLangsArray = allLangs.split(";");

                for (Language lang : languages != null ? languages : new ArrayList<Language>()) {
                    for (String allLangsItem : allLangsArray) {
                        try {
                        if (lang.getId().equals(Long.valueOf(allLangsItem))) {
                            langs.add(lang);
                        }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
                // Only the first ten matches, in reference-list order, are kept.
                if (langs.size() > 10) {
                    langs = langs.subList(0, 10);
                }
                return langs;
            }
        };
    }
}
