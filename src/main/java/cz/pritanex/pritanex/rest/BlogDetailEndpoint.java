/*
 * Turns the JSON body of a blog-detail GET response into a single BlogItem, resolving its numeric
 * ids against reference lists of countries, languages, fish and fishing types passed to the
 * constructor. The executor from getExecutor parses the body as one JSON object. createItem then
 * copies the scalar fields, builds the author through createUser and groups the numbered keys into
 * lists. Last, it resolves ids through linear lookups over the shared lists. The lists are only
 * read while execute runs, so they must be filled before a response is parsed. A single missing or
 * mistyped required key aborts the whole parse, and the result is reported as failed.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.BlogItem;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.Fish;
import cz.pritanex.pritanex.model.Fishing;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogDetailEndpoint extends BaseEndpoint {

    /**
     * Key names for this endpoint's request data; nothing in this class reads them itself.
     */
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_ITEM_ID = "id";
    public static final String DATA_HASH = "hash";
    public static final String DATA_USER_ID = "id_user";
    /**
     * The four reference lists are kept by reference, not copied, so entries added later are seen
     * by the lookups; a null list makes the first lookup over it throw NullPointerException during
     * parsing.
     */
    private final List<Country> countries;
    private final List<Language> languages;
    private final List<Fish> fishes;
    private final List<Fishing> fishings;

    public BlogDetailEndpoint(List<Country> countries, List<Language> languages, List<Fish> fishes, List<Fishing> fishings) {
        this.countries = countries;
        this.languages = languages;
        this.fishes = fishes;
        this.fishings = fishings;
    }

    @Override
    public BaseExecutor getExecutor() {
        // Each call builds a fresh executor whose helper methods read the endpoint's four lists
        // directly.
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String responseBody, int responseCode) {
                ExecuteResult executeResult = new ExecuteResult();
                executeResult.success = true;
                try {
                    // The body must be one JSON object; an array or non-JSON text throws
                    // JSONException here and is reported as a failure.
                    JSONObject resultBody = new JSONObject(responseBody);
                    executeResult.result = createItem(resultBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                    executeResult.success = false;
                }
                return executeResult;
            }

            // Every getX call throws JSONException when its key is absent or cannot be converted,
            // so all of these keys are required. Only status_favourite is optional and defaults to
            // 0. Lookups run only after every key has been read, so a bad key fails before any
            // reference list is touched.
            private BlogItem createItem(JSONObject itemJson) throws JSONException {
                BlogItem item = new BlogItem();
                item.setId(itemJson.getLong("id"));
                item.setCategoryId(itemJson.getInt("id_category"));
                item.setCountryId(itemJson.getLong("id_country"));
                item.setFishingTypeId(itemJson.getLong("id_fishing_type"));
                item.setFishTypeId(itemJson.getLong("id_fish_type"));
                item.setFishSize(itemJson.getInt("fish_size"));
                item.setFishWeight(itemJson.getInt("fish_weight"));
                item.setName(itemJson.getString("name"));
                item.setSingleName(itemJson.getString("name_single"));
                item.setPerex(itemJson.getString("perex"));
                item.setCity(itemJson.getString("city"));
                item.setCity2(itemJson.getString("city_2"));
                item.setCity3(itemJson.getString("city_3"));
                item.setState(itemJson.getInt("state"));
                item.setApproved(itemJson.getInt("approved"));
                item.setDatetime(itemJson.getString("date_time"));
                item.setStatusLike(itemJson.getInt("status_like"));
                item.setStatusDislike(itemJson.getInt("status_dislike"));
                item.setFavourite(itemJson.optInt("status_favourite", 0));
                item.setLikes(itemJson.getInt("likes"));
                item.setDislikes(itemJson.getInt("dislikes"));
                item.setComments(itemJson.getInt("comments"));
                item.setViews(itemJson.getInt("views"));
                item.setLikesDay(itemJson.getInt("likes_day"));
                item.setUnread(itemJson.getInt("unread"));
                item.setAdv(itemJson.getInt("adv"));

                // getJSONObject throws if user is missing or not an object; an object that lacks
                // id gives an empty UserInfo instead of failing.
                UserInfo userInfo = createUser(itemJson.getJSONObject("user"));
                item.setUserInfo(userInfo);

                // Keeps all three raw ids in key order, zeros included, so this list always has
                // three entries, while the resolved list below may be shorter.
                List<Integer> languagesIds = new ArrayList<>(3);
                languagesIds.add(itemJson.getInt("id_language"));
                languagesIds.add(itemJson.getInt("id_language_2"));
                languagesIds.add(itemJson.getInt("id_language_3"));
                item.setLanguagesIds(languagesIds);

                // Zero ids are skipped and ids with no reference entry are dropped silently: raw
                // ids 2, 0, 9 with only 2 known give a one-element list.
                List<Language> languages = new ArrayList<>(3);
                for (int langId : languagesIds) {
                    if (langId == 0) continue;
                    Language language = getLanguage(langId);
                    if (language != null) {
                        languages.add(language);
                    }
                }
                item.setLanguages(languages);

                // Numbered keys are collected in suffix order, so index 0 holds text, index 1
                // text_2, and so on; empty strings stay in place as slots.
                List<String> texts = new ArrayList<>(3);
                texts.add(itemJson.getString("text"));
                texts.add(itemJson.getString("text_2"));
                texts.add(itemJson.getString("text_3"));
                item.setTexts(texts);

                // Six fixed slots: type_1 lands at index 0 and type_6 at index 5, whatever their
                // values.
                List<Integer> types = new ArrayList<>(6);
                types.add(itemJson.getInt("type_1"));
                types.add(itemJson.getInt("type_2"));
                types.add(itemJson.getInt("type_3"));
                types.add(itemJson.getInt("type_4"));
                types.add(itemJson.getInt("type_5"));
                types.add(itemJson.getInt("type_6"));
                item.setTypes(types);

                List<String> videoUrl = new ArrayList<>(6);
                videoUrl.add(itemJson.getString("video_url_1"));
                videoUrl.add(itemJson.getString("video_url_2"));
                videoUrl.add(itemJson.getString("video_url_3"));
                videoUrl.add(itemJson.getString("video_url_4"));
                videoUrl.add(itemJson.getString("video_url_5"));
                videoUrl.add(itemJson.getString("video_url_6"));
                item.setVideoUrls(videoUrl);

                List<String> videoId = new ArrayList<>(6);
                videoId.add(itemJson.getString("video_id_1"));
                videoId.add(itemJson.getString("video_id_2"));
                videoId.add(itemJson.getString("video_id_3"));
                videoId.add(itemJson.getString("video_id_4"));
                videoId.add(itemJson.getString("video_id_5"));
                videoId.add(itemJson.getString("video_id_6"));
                item.setVideoIds(videoId);

                List<String> imageUrls = new ArrayList<>(6);
                imageUrls.add(itemJson.getString("image_1"));
                imageUrls.add(itemJson.getString("image_2"));
                imageUrls.add(itemJson.getString("image_3"));
                imageUrls.add(itemJson.getString("image_4"));
                imageUrls.add(itemJson.getString("image_5"));
                imageUrls.add(itemJson.getString("image_6"));
                item.setImages(imageUrls);

                // An id with no matching reference entry stores null here, so callers of
                // getCountry, getFish and getFishing on the item must allow null.
                Country country = getCountry(item.getCountryId());
                item.setCountry(country);

                Fish fish = getFish(item.getFishTypeId());
                item.setFish(fish);

                Fishing fishing = getFishing(item.getFishingTypeId());
                item.setFishing(fishing);

                return item;
            }

            // A user object without id returns a default UserInfo with nothing set. Otherwise
            // every field is required except status_favourite, which defaults to 0, and the two
            // story flags. id_langs is stored both raw and resolved through createLanguages.
            private UserInfo createUser(JSONObject jsonObject) throws JSONException {
                UserInfo userInfo = new UserInfo();
                if (!jsonObject.has("id")) {
                    return userInfo;
                }
                userInfo.setId(jsonObject.getInt("id"));
                userInfo.setDisplayName(jsonObject.getString("display_name"));
                userInfo.setCompanyName(jsonObject.getString("c_name"));
                userInfo.setCompanyId(jsonObject.getString("c_id"));
                userInfo.setFirstName(jsonObject.getString("first_name"));
                userInfo.setLastName(jsonObject.getString("last_name"));
                userInfo.setCity(jsonObject.getString("city"));
                userInfo.setStreet(jsonObject.getString("street"));
                userInfo.setZipCode(jsonObject.getString("zip_code"));
                userInfo.setSex(jsonObject.getInt("sex"));
                userInfo.setBirthDate(jsonObject.getString("date_birth"));
                userInfo.setLangId(jsonObject.getInt("id_lang"));
                userInfo.setCountry(jsonObject.getString("country"));
                userInfo.setAccountType(jsonObject.getInt("type"));
                userInfo.setRegistered(jsonObject.getString("registred"));
                userInfo.setPhotoURL(jsonObject.getString("photo"));
                userInfo.setLangsRaw(jsonObject.getString("id_langs"));
                userInfo.setLanguages(createLanguages(jsonObject.getString("id_langs")));
                userInfo.setFavourite(jsonObject.optInt("status_favourite", 0));
                userInfo.setTotalGallery(jsonObject.getInt("total_gallery"));
                userInfo.setTotalBlog(jsonObject.getInt("total_blog"));
                // The story flags are set only when their keys are present; a value of 1 or more
                // gives true, 0 or below gives false.
                if (jsonObject.has("has_stories")) {
                    userInfo.setHasStory(jsonObject.getInt("has_stories") >= 1);
                }
                if (jsonObject.has("stories_viewed_by_user")) {
                    userInfo.setPlayedStory(jsonObject.getInt("stories_viewed_by_user") >= 1);
                }
                return userInfo;
            }

            // Linear scan that returns the first entry with a matching id, or null when none
            // matches; getCountry, getFish and getFishing repeat this pattern over their own
            // lists.
            private Language getLanguage(int id) {
                for (Language lang : languages) {
                    if (lang.getId() == id) {
                        return lang;
                    }
                }
                return null;
            }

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

            // Splits the raw string on semicolons and parses each piece as a long; pieces that do
            // not parse, including empty ones, are skipped. The outer loop runs over the reference
            // languages, so the result follows their order, not the raw order, and an id repeated
            // in the raw string adds its language again. For example, raw 3;1 with references
            // ordered 1, 2, 3 gives languages 1 then 3, and an empty string gives an empty list.
            private List<Language> createLanguages(String rawLangs) {
                List<Language> result = new ArrayList<>();
                rawLangs = rawLangs.replace("^;+", "");
                rawLangs = rawLangs.replace(";+$", "");
                String[] split = rawLangs.split(";");
                for (Language language : languages) {
                    for (String id : split) {
                        try {
                            long matchedId = Long.valueOf(id);
                            if (language.getId().equals(matchedId)) {
                                result.add(language);
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
                return result;
            }
        };
    }

    @Override
    protected String getApiPath() {
        // Server script path for the detail request, sent with the GET method below.
        return "/blog-detail.php";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public boolean doOutput() {
        return false;
    }
}
