/*
 * Parses the JSON object returned for a single gallery item's detail into one GalleryItem. Ids are
 * resolved through the country, language, fish and fishing lists given to the constructor. execute
 * reads the item fields directly and builds the author and up to three tagged users with
 * createUser, which maps each user's language id string through createLanguages. A JSONException
 * anywhere marks the result unsuccessful and leaves no item. The lookups here iterate the
 * reference lists without null checks, and every user object must carry an id.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Endpoint pro nacteni detailu polozky.
 */

public class GalleryDetailEndpoint extends BaseEndpoint {
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_ITEM_ID = "id";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_HASH = "hash";

    /**
     * These lists must be non-null when the executor runs, because the lookups and createLanguages
     * loop over them directly. A null list throws NullPointerException, which the JSONException
     * handler does not catch.
     */
    private List<Country> countries;
    private List<Language> languages;
    private List<Fish> fishes;
    private List<Fishing> fishings;

    public GalleryDetailEndpoint(List<Country> countries, List<Language> languages, List<Fish> fishes, List<Fishing> fishings) {
        this.countries = countries;
        this.languages = languages;
        this.fishes = fishes;
        this.fishings = fishings;
    }

    public String getMethod() {
        return "GET";
    }

    @Override
    protected String getApiPath() {
        return "/gallery-detail.php";
    }

    @Override
    public boolean doOutput() {
        return false;
    }

    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            // The item is assigned to result only after every field has been read. Any
            // JSONException leaves result unset and success false.
            ExecuteResult execute(String result, int statusCode) {
                ExecuteResult executeResult = new ExecuteResult();
                executeResult.success = true;
                try {
                    JSONObject response = new JSONObject(result);
                    GalleryItem item = new GalleryItem();
                    item.setId(response.getLong("id"));
                    item.setUserId(response.getInt("id_user"));
                    item.setFishingTypeId(response.getInt("id_fishing_type"));
                    // Lookup results are stored directly, so an id missing from the reference list
                    // sets null on the item.
                    item.setFishing(getFishing(item.getFishingTypeId()));
                    item.setFishTypeId(response.getInt("id_fish_type"));
                    item.setFish(getFish(item.getFishTypeId()));
                    item.setName(response.getString("name"));
                    item.setCountryId(response.getInt("id_country"));
                    item.setCountry(getCountry(item.getCountryId()));
                    item.setCity(response.getString("city"));
                    item.setCity2(response.getString("city_2"));
                    item.setCity3(response.getString("city_3"));
                    item.setState(response.getInt("state"));
                    item.setApproved(response.getInt("approved"));
                    item.setType(response.getInt("type"));

                    item.setDateTime(response.getString("date_time"));
                    item.setVideoUrl(response.getString("video_url"));
                    item.setVideoId(response.getString("video_id"));
                    item.setLikes(response.getInt("likes"));
                    item.setDislikes(response.getInt("dislikes"));
                    item.setComments(response.getInt("comments"));
                    item.setViews(response.getInt("views"));
                    item.setLikesDay(response.getInt("likes_day"));
                    item.setFishSize(response.getInt("fish_size"));
                    item.setFishWeight(response.getInt("fish_weight"));
                    item.setUnread(response.getInt("unread"));
                    item.setImage(response.getString("image"));
                    item.setStatusLike(response.getInt("status_like"));
                    item.setStatusDislike(response.getInt("status_dislike"));
                    item.setStatusFav(response.optInt("status_favourite", 0));
                    // This createUser has no id guard, so a user or tagged-user object without id
                    // throws and fails the whole detail.
                    item.setUser(createUser(response.getJSONObject("user")));

                    item.setReaction1(response.getInt("count_reaction_type_1"));
                    item.setReaction2(response.getInt("count_reaction_type_2"));
                    item.setReaction3(response.getInt("count_reaction_type_3"));
                    item.setReaction4(response.getInt("count_reaction_type_4"));
                    item.setReaction5(response.getInt("count_reaction_type_5"));
                    item.setReaction6(response.getInt("count_reaction_type_6"));

                    item.setStatusReaction(response.optInt("reaction_type", 0));

                    // Tagged users are optional, and each one is built only when its key exists.
                    if (response.has("tag_user_1_data")) {
                        item.setTagUser1(createUser(response.getJSONObject("tag_user_1_data")));
                    }

                    if (response.has("tag_user_2_data")) {
                        item.setTagUser2(createUser(response.getJSONObject("tag_user_2_data")));
                    }

                    if (response.has("tag_user_3_data")) {
                        item.setTagUser3(createUser(response.getJSONObject("tag_user_3_data")));
                    }

                    // Each gear text is set only when its key is present, and a present key must
                    // hold a string.
                    if (response.has("gear_1")) {
                        item.setGear1(response.getString("gear_1"));
                    }


                    if (response.has("gear_2")) {
                        item.setGear2(response.getString("gear_2"));
                    }


                    if (response.has("gear_3")) {
                        item.setGear3(response.getString("gear_3"));
                    }


                    // Missing tag keys give 0 for the id and an empty string for the texts,
                    // through the opt getters.
                    item.setTagId(response.optLong("tag_item_id"));
                    item.setTagCategory(response.optString("tag_item_category"));
                    item.setTagName(response.optString("tag_item_name"));
                    item.setTagPhoto(response.optString("tag_item_photo"));
                    item.setTagCity(response.optString("tag_item_city"));
                    // The tag country's ISO code is filled only when the id key exists and matches
                    // a known country.
                    if (response.has("tag_item_id_country")) {
                        long tagCountryId = response.optLong("tag_item_id_country");
                        item.setTagCountryId(tagCountryId);
                        Country tagCountry = getCountry(tagCountryId);
                        if (tagCountry != null) {
                            item.setTagCountryCode(tagCountry.getIso());
                        }
                    }


                    executeResult.result = item;
                } catch (JSONException e) {
                    e.printStackTrace();
                    executeResult.success = false;
                }
                return executeResult;
            }

            // Every key read with get, from id through photo, is required. The counts and flags
            // after them are read only when present.
            private UserInfo createUser(JSONObject data) throws JSONException {
                UserInfo user = new UserInfo();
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
                // Only the parsed language list is stored; unknown ids drop out and at most ten
                // languages remain.
                user.setLanguages(createLanguages(data.getString("id_langs")));
                user.setPhotoURL(data.getString("photo"));

                if (data.has("has_stories")) {
                    user.setHasStory(data.getInt("has_stories") >= 1);
                }
                if (data.has("stories_viewed_by_user")) {
                    user.setPlayedStory(data.getInt("stories_viewed_by_user") >= 1);
                }
                // Both status_favourite and is_fav write the favourite value. When both are
                // present, is_fav wins because it is applied last.
                if (data.has("status_favourite")) {
                    user.setFavourite(data.getInt("status_favourite"));
                }

                if (data.has("total_guide")) {
                    user.setTotalGuide(data.getInt("total_guide"));
                }

                if (data.has("total_gallery")) {
                    user.setTotalGallery(data.getInt("total_gallery"));
                }

                if (data.has("total_blog")) {
                    user.setTotalBlog(data.getInt("total_blog"));
                }

                if (data.has("is_ambassador")) {
                    user.setAmbassador(data.getInt("is_ambassador") == 1);
                }

                if (data.has("is_fav")) {
                    user.setFavourite(data.getInt("is_fav"));
                }

                return user;
            }

            // The outer loop runs over the known languages, so the result follows their order, and
            // an id repeated in the string adds its language twice. With reference ids [1, 2, 3]
            // and the string "3;1", the result is [1, 3].
            private List<Language> createLanguages(String allLangs) {
                List<Language> langs = new ArrayList<Language>();

                allLangs = allLangs.replace("^;+", "").replace(";+$", "");
                // A non-numeric or empty token throws NumberFormatException inside the loop and is
                // skipped.
                String[] allLangsArray = allLangs.split(";");

                for (Language lang : languages) {
                    for (String allLangsItem : allLangsArray) {
                        try {
                        if (lang.getId().equals(Long.valueOf(allLangsItem))) {
                            langs.add(lang);
                        }
                        } catch (NumberFormatException ignored) {

                        }
                    }
                }
                // Only the first ten matches are kept.
                if (langs.size() > 10) {
                    langs = langs.subList(0, 10);
                }
                return langs;
            }

            // A linear scan that returns the first match or null. It serves both the item's
            // country and the tag country.
            private Country getCountry(long id) {
                for (Country country : countries) {
                    if (country.getId() == id) {
                        return country;
                    }
                }
                return null;
            }

            private Fish getFish(long id) {
                for (Fish fish : fishes) {
                    if (fish.getId() == id) {
                        return fish;
                    }
                }
                return null;
            }

            private Fishing getFishing(long id) {
                for (Fishing fishing : fishings) {
                    if (fishing.getId() == id) {
                        return fishing;
                    }
                }
                return null;
            }

        };
    }
}
