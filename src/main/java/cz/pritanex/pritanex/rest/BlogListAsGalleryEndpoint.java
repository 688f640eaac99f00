/*
 * Turns the JSON array body of a blog-list GET response into a list of GalleryItem summaries, one
 * for each array element, in array order. The executor parses the body and gives each item an
 * order number shifted by the page's starting offset. It reads the item's core fields and resolves
 * the fishing, fish and country ids and up to three language ids against reference lists passed to
 * the constructor. Items with a blank first image fall back to a video thumbnail address built
 * from the first video id. A missing or mistyped required key in any element fails the whole page,
 * not just that item.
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

public class BlogListAsGalleryEndpoint extends BaseEndpoint {

    /**
     * Key names for this endpoint's request data; nothing in this class reads them itself.
     */
    public static final String DATA_OFFSET = "offset";
    public static final String DATA_HASH = "hash";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_SEARCH = "search";
    public static final String DATA_SHOW_USER_ID = "id_user_show";
    private final List<Country> countries;
    private final List<Language> languages;
    private final List<Fish> fishes;
    private final List<Fishing> fishings;
    /**
     * Position of this page's first item in the overall list; used only to number items, and this
     * class does not send it.
     */
    private final int offset;

    /**
     * Starts numbering at 0, for the first page.
     */
    public BlogListAsGalleryEndpoint(List<Country> countries, List<Language> languages, List<Fish> fishes, List<Fishing> fishings) {
        this(countries, languages, fishes, fishings, 0);
    }

    /**
     * Lists are kept by reference, not copied; an offset of 20 numbers this page's items 20, 21
     * and onward.
     */
    public BlogListAsGalleryEndpoint(List<Country> countries, List<Language> languages, List<Fish> fishes, List<Fishing> fishings, int offset) {
        this.countries = countries;
        this.languages = languages;
        this.fishes = fishes;
        this.fishings = fishings;
        this.offset = offset;
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String responseBody, int responseCode) {
                ExecuteResult executeResult = new ExecuteResult();
                executeResult.success = true;
                try {
                    // The body must be a JSON array; an empty array gives an empty list with
                    // success true.
                    JSONArray resultBody = new JSONArray(responseBody);
                    List<GalleryItem> items = new ArrayList<>();
                    for (int i = 0; i < resultBody.length(); i++) {
                        JSONObject itemJson = resultBody.getJSONObject(i);
                        // order is the position across pages: with offset 20, the element at index
                        // 2 gets order 22.
                        items.add(createItem(itemJson, offset + i));
                    }
                    executeResult.result = items;
                } catch (JSONException e) {
                    e.printStackTrace();
                    executeResult.success = false;
                }
                return executeResult;
            }

            // Unlike the detail parser, ids here are read with getInt, only the first video and
            // image slots are read, and a lookup that finds nothing leaves the item's field as it
            // was instead of storing null. status_favourite is the only optional key, with a
            // default of 0.
            private GalleryItem createItem(JSONObject itemJson, int order) throws JSONException {
                GalleryItem item = new GalleryItem();
                item.setOrder(order);
                item.setId(itemJson.getLong("id"));
                item.setCategoryId(itemJson.getInt("id_category"));
                item.setUserId(itemJson.getInt("id_user"));
                item.setName(itemJson.getString("name"));
                item.setDateTime(itemJson.getString("date_time"));
                item.setVideoUrl(itemJson.getString("video_url_1"));
                item.setVideoId(itemJson.getString("video_id_1"));
                item.setLikes(itemJson.getInt("likes"));
                item.setDislikes(itemJson.getInt("dislikes"));
                item.setComments(itemJson.getInt("comments"));
                item.setViews(itemJson.getInt("views"));
                item.setImage(itemJson.getString("image_1"));
                // A blank image_1, whether empty or only whitespace, is replaced by a thumbnail
                // address built from video_id_1, so this branch needs the video id already set
                // above.
                if (item.getImage().trim().isEmpty()) {
                    item.setImage("https://img.youtube.com/vi/" + item.getVideoId() + "/hqdefault.jpg");
                }
                item.setStatusLike(itemJson.getInt("status_like"));
                item.setStatusDislike(itemJson.getInt("status_dislike"));
                item.setStatusFav(itemJson.optInt("status_favourite", 0));

                // The raw id is stored before the lookup; when no reference entry matches,
                // setFishing is not called and the item keeps its default fishing value. Fish and
                // country below follow the same rule.
                item.setFishingTypeId(itemJson.getInt("id_fishing_type"));
                Fishing fishing = getFishing(item.getFishingTypeId());
                if (fishing != null){
                    item.setFishing(fishing);
                }
                item.setFishTypeId(itemJson.getInt("id_fish_type"));
                Fish fish = getFish(item.getFishTypeId());
                if (fish != null){
                    item.setFish(fish);
                }
                item.setCountryId(itemJson.getInt("id_country"));
                Country country = getCountry(item.getCountryId());
                if (country != null){
                    item.setCountry(country);
                }

                // getJSONObject throws if user is missing or not an object; an object without id
                // gives an empty UserInfo.
                UserInfo userInfo = createUser(itemJson.getJSONObject("user"));
                item.setUser(userInfo);

                // All three raw ids are kept, zeros included, so this list always has three
                // entries.
                List<Integer> languagesIds = new ArrayList<>(3);
                languagesIds.add(itemJson.getInt("id_language"));
                languagesIds.add(itemJson.getInt("id_language_2"));
                languagesIds.add(itemJson.getInt("id_language_3"));
                item.setLanguagesIds(languagesIds);

                // Zero ids are skipped and unknown ids are dropped: raw ids 4, 0, 0 with 4 known
                // give one language.
                List<Language> languages = new ArrayList<>(3);
                for (int langId : languagesIds) {
                    if (langId == 0) continue;
                    Language language = getLanguage(langId);
                    if (language != null) {
                        languages.add(language);
                    }
                }
                item.setLanguages(languages);
                return item;
            }

            // Same reading as the detail parser's user builder, except that status_favourite,
            // total_gallery and total_blog are not read here. Without an id it returns a default
            // UserInfo; otherwise every field except the two story flags is required.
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
                // A flag is set only when its key is present; a value of 1 or more gives true.
                if (jsonObject.has("has_stories")) {
                    userInfo.setHasStory(jsonObject.getInt("has_stories") >= 1);
                }
                if (jsonObject.has("stories_viewed_by_user")) {
                    userInfo.setPlayedStory(jsonObject.getInt("stories_viewed_by_user") >= 1);
                }
                return userInfo;
            }

            // Pieces of the semicolon-split string that do not parse as a long are skipped, so an
            // empty id_langs gives an empty list. The result follows the reference list's order,
            // and a repeated id adds its language twice.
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

            // Linear scan in which the first match wins and null means no match; getCountry,
            // getFish and getFishing repeat this pattern over their own lists.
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
        };
    }

    @Override
    protected String getApiPath() {
        // Server script path for the list request, sent with the GET method below.
        return "/blog-list.php";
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
