/*
 * Fetches a page of gallery posts with a GET request and turns the JSON array reply into a list of
 * GalleryItem objects. The constructor picks one of three server paths from the fav and
 * recommended flags. It also holds the country, fish, fishing and language lists that the executor
 * searches to attach full objects to the numeric ids in each post. The executor walks the array,
 * skips null slots, builds each item with its nested users, and numbers each item offset + i. Any
 * JSON error fails the whole page rather than a single item.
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

public class GalleryListEndpoint extends BaseEndpoint {
    /**
     * Request parameter names that callers use to build the query; nothing inside this class reads
     * them.
     */
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_OFFSET = "offset";
    public static final String DATA_SEARCH = "search";
    public static final String DATA_HASH = "hash";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_SHOW_USER_ID = "id_user_show";

    /**
     * Lookup tables searched linearly by id in the executor. countries, fishes and fishings may be
     * null, and a null list or a missing entry leaves the matching object unset on the item.
     * languages is iterated without a null check.
     */
    private final List<Country> countries;
    private final List<Fishing> fishings;
    private final List<Fish> fishes;
    private final List<Language> languages;
    /**
     * Order number given to the first element of the reply; element i gets offset + i, so with
     * offset 20 the third element gets order 22.
     */
    private final int offset;
    private final boolean fav, recommended;

    /**
     * Builds an endpoint with empty lookup lists and fav set, so it requests the favourites path
     * and leaves every fish, fishing, country and language unresolved.
     */
    public static GalleryListEndpoint demo() {
        return new GalleryListEndpoint(new ArrayList<Country>(), new ArrayList<Fish>(), new ArrayList<Fishing>(), new ArrayList<Language>(), true, false);
    }

    /**
     * Plain gallery list with neither flag set, numbered from 0.
     */
    public GalleryListEndpoint(List<Country> countries, List<Fish> fishes, List<Fishing> fishings, List<Language> languages) {
        this(countries,fishes,fishings, languages, false, false);
    }

    public GalleryListEndpoint(List<Country> countries, List<Fish> fishes, List<Fishing> fishings, List<Language> languages, boolean fav, boolean recommended) {
        this(countries,fishes,fishings, languages, fav, recommended, 0);
    }

    /**
     * Keeps the list references it is given, so later changes to those lists are seen by the
     * executor.
     */
    public GalleryListEndpoint(List<Country> countries, List<Fish> fishes, List<Fishing> fishings, List<Language> languages, boolean fav, boolean recommended, int offset) {
        this.countries = countries;
        this.fishes = fishes;
        this.fishings = fishings;
        this.languages = languages;
        this.offset = offset;
        this.fav = fav;
        this.recommended = recommended;
    }

    @Override
    protected String getApiPath() {
        // fav takes priority over recommended: with both true, the favourites path is used.
        if (fav) {
            return "/gallery-fav-list.php";
        } else if (recommended) {
            return "/top-posts-extra.php";
        } else {
            return "/gallery-list.php";
        }
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public boolean doOutput() {
        return false;
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String result, int code) {
                ExecuteResult e = new ExecuteResult();
                // success starts true and is cleared only when parsing throws, so a reply that is
                // a valid empty array gives success with an empty list.
                e.success = true;
                try {
                    JSONArray array = new JSONArray(result);
                    List<GalleryItem> fishingItems = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // Null elements are skipped but still use up an index, so order numbers
                        // can have gaps: with offset 10 and a null at index 1, the items get
                        // orders 10 and 12.
                        if (!array.isNull(i)) {
                            GalleryItem item = createItem(array.getJSONObject(i), offset + i);
                            fishingItems.add(item);
                        }
                    }

                    e.result = fishingItems;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    e.success = false;
                }
                return e;
            }

            // Copies fields from one post object. Each getX call throws if its key is missing,
            // while optX calls and has()-guarded keys tolerate absence. Each id is stored even
            // when its lookup finds nothing.
            private GalleryItem createItem(JSONObject object, int offset) throws JSONException {
                GalleryItem item = new GalleryItem();
                item.setOrder(offset);
                item.setId(object.getLong("id"));
                item.setUserId(object.getInt("id_user"));
                item.setName(object.getString("name"));
                item.setFishingTypeId(object.getInt("id_fishing_type"));
                // The lookup reads back the id just stored through the getter, so the setter must
                // run first.
                Fishing fishing = getFishing(item.getFishingTypeId());
                if (fishing != null) {
                    item.setFishing(fishing);
                }
                item.setFishTypeId(object.getInt("id_fish_type"));
                Fish fish = getFish(item.getFishTypeId());
                if (fish != null) {
                    item.setFish(fish);
                }
                item.setCountryId(object.getInt("id_country"));
                Country country = getCountry(item.getCountryId());
                if (country != null) {
                    item.setCountry(country);
                }
                item.setCity(object.getString("city"));
                item.setCity2(object.getString("city_2"));
                item.setCity3(object.getString("city_3"));
                item.setState(object.getInt("state"));
                item.setApproved(object.getInt("approved"));
                item.setType(object.getInt("type"));
                item.setDateTime(object.getString("date_time"));
                item.setVideoUrl(object.getString("video_url"));
                item.setVideoId(object.getString("video_id"));
                item.setLikes(object.getInt("likes"));
                item.setDislikes(object.getInt("dislikes"));
                item.setComments(object.getInt("comments"));
                item.setViews(object.getInt("views"));
                item.setLikesDay(object.getInt("likes_day"));
                item.setFishSize(object.getInt("fish_size"));
                item.setFishWeight(object.getInt("fish_weight"));
                item.setUnread(object.getInt("unread"));
                item.setImage(object.getString("image"));
                item.setStatusLike(object.getInt("status_like"));
                item.setStatusDislike(object.getInt("status_dislike"));
                // A missing favourite status counts as 0.
                item.setStatusFav(object.optInt("status_favourite", 0));
                // The user object is required; if it has no id, createUser returns a blank
                // UserInfo instead of failing.
                item.setUser(createUser(object.getJSONObject("user")));
                // A missing image size falls back to 1 by 1, keeping width and height nonzero.
                item.setWidth(object.optInt("image_width", 1));
                item.setHeight(object.optInt("image_height", 1));
                item.setReaction1(object.getInt("count_reaction_type_1"));
                item.setReaction2(object.getInt("count_reaction_type_2"));
                item.setReaction3(object.getInt("count_reaction_type_3"));
                item.setReaction4(object.getInt("count_reaction_type_4"));
                item.setReaction5(object.getInt("count_reaction_type_5"));
                item.setReaction6(object.getInt("count_reaction_type_6"));
                // A missing reaction type counts as 0.
                item.setStatusReaction(object.optInt("reaction_type", 0));
                // Optional fields below are set only when present, so absent ones keep whatever
                // GalleryItem holds by default.
                if (object.has("image_thumb")) {
                    item.setImageThumb(object.getString("image_thumb"));
                }
                if (object.has("recommended")) {
                    item.setRecommended(object.getBoolean("recommended"));
                }
                if (object.has("tag_user_1_data")) {
                    item.setTagUser1(createUser(object.getJSONObject("tag_user_1_data")));
                }
                if (object.has("tag_user_2_data")) {
                    item.setTagUser2(createUser(object.getJSONObject("tag_user_2_data")));
                }
                if (object.has("tag_user_3_data")) {
                    item.setTagUser3(createUser(object.getJSONObject("tag_user_3_data")));
                }

                if (object.has("gear_1")) {
                    item.setGear1(object.getString("gear_1"));
                }
                if (object.has("gear_2")) {
                    item.setGear2(object.getString("gear_2"));
                }
                if (object.has("gear_3")) {
                    item.setGear3(object.getString("gear_3"));
                }

                // These tag setters run even when the keys are absent, receiving the opt methods'
                // defaults.
                item.setTagId(object.optLong("tag_item_id"));
                item.setTagCategory(object.optString("tag_item_category"));
                item.setTagName(object.optString("tag_item_name"));
                item.setTagPhoto(object.optString("tag_item_photo"));
                item.setTagCity(object.optString("tag_item_city"));
                // The tag country code is resolved only when the key exists; an id with no match
                // in countries still stores the id but leaves the code unset.
                if (object.has("tag_item_id_country")) {
                    long countryId = object.optLong("tag_item_id_country");
                    item.setTagCountryId(countryId);
                    Country tagCountry = getCountry(countryId);
                    if (tagCountry != null) {
                        item.setTagCountryCode(tagCountry.getIso());
                    }
                }
                return item;
            }

            // Returns an empty UserInfo when there is no id. Once id is present, every field
            // through id_langs is required and throws if missing; the fields after it are
            // optional.
            private UserInfo createUser(JSONObject o) throws JSONException {
                UserInfo userInfo = new UserInfo();
                if (!o.has("id")) {
                    return userInfo;
                }
                userInfo.setId(o.getInt("id"));
                userInfo.setDisplayName(o.getString("display_name"));
                userInfo.setCompanyName(o.getString("c_name"));
                userInfo.setCompanyId(o.getString("c_id"));
                userInfo.setFirstName(o.getString("first_name"));
                userInfo.setLastName(o.getString("last_name"));
                userInfo.setCity(o.getString("city"));
                userInfo.setStreet(o.getString("street"));
                userInfo.setZipCode(o.getString("zip_code"));
                userInfo.setSex(o.getInt("sex"));
                userInfo.setBirthDate(o.getString("date_birth"));
                userInfo.setLangId(o.getInt("id_lang"));
                userInfo.setCountry(o.getString("country"));
                userInfo.setAccountType(o.getInt("type"));
                userInfo.setRegistered(o.getString("registred"));
                userInfo.setPhotoURL(o.getString("photo"));
                userInfo.setLangsRaw(o.getString("id_langs"));
                // id_langs is read twice: once kept raw, once resolved into Language objects.
                userInfo.setLanguages(createLanguages(o.getString("id_langs")));
                if (o.has("has_stories")) {
                    // Any count of 1 or more sets the flag.
                    userInfo.setHasStory(o.getInt("has_stories") >= 1);
                }
                if (o.has("stories_viewed_by_user")) {
                    userInfo.setPlayedStory(o.getInt("stories_viewed_by_user") >= 1);
                }
                if (o.has("status_favourite")) {
                    userInfo.setFavourite(o.getInt("status_favourite"));
                }
                if (o.has("total_guide")) {
                    userInfo.setTotalGuide(o.getInt("total_guide"));
                }
                if (o.has("is_ambassador")) {
                    // Only exactly 1 counts as an ambassador.
                    userInfo.setAmbassador(o.getInt("is_ambassador") == 1);
                }
                return userInfo;
            }

            // Linear scan that returns the first id match, or null when the list is null or has no
            // match; getFish and getFishing below follow the same pattern.
            private Country getCountry(long id) {
                if (countries != null) {
                    for (Country c : countries) {
                        if (c.getId() == id) {
                            return c;
                        }
                    }
                }
                return null;
            }

            private Fish getFish(long id) {
                if (fishes != null) {
                    for (Fish f : fishes) {
                        if (f.getId() == id) {
                            return f;
                        }
                    }
                }
                return null;
            }

            private Fishing getFishing(long id) {
                if (fishings != null) {
                    for (Fishing f : fishings) {
                        if (f.getId() == id) {
                            return f;
                        }
                    }
                }
                return null;
            }

            // Keeps each Language whose id appears in the semicolon-separated string, in the order
            // of the languages list rather than the order in the string.
            private List<Language> createLanguages(String rawLangs) {
                List<Language> result = new ArrayList<>();
                String[] ids = rawLangs.replace("^;+", "").replace(";+$", "").split(";");
                for (Language l : languages) {
                    for (String id : ids) {
                        try {
                            // Entries that do not parse as a number are skipped by the catch
                            // below. An id repeated in the string adds the same Language once per
                            // repeat.
                            if (l.getId().equals(Long.valueOf(id))) {
                                result.add(l);
                            }
                        } catch (NumberFormatException ex) {
                            //ignored
                        }
                    }
                }
                // At most ten languages are returned; the returned subList is a view backed by
                // result.
                if (result.size() > 10) {
                    return result.subList(0, 10);
                }
                return result;
            }
        };
    }
}
