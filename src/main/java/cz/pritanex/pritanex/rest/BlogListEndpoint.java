/*
 * Fetches a page of blog posts with GET, or favourite posts when fav is set, and turns the JSON
 * array reply into BlogItem objects. The constructor takes the caller's lookup lists of countries,
 * languages, fish and fishing types. The executor reads each JSON object's fields, then resolves
 * the numeric ids against those lists by linear search. Each item's order is offset plus its index
 * in the reply, so pages loaded at successive offsets are numbered continuously. A missing or
 * mistyped required field fails the whole page rather than skipping one item.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogListEndpoint extends BaseEndpoint {

    /**
     * Keys for request parameters; nothing in this class reads them, so callers use them when
     * building the request data.
     */
    public static final String DATA_HASH = "hash";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_OFFSET = "offset";
    public static final String DATA_SEARCH = "search";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_SHOW_USER_ID = "id_user_show";

    /**
     * Lookup lists supplied by the caller and only read by the executor; an id with no match in
     * its list leaves the resolved field of the item null.
     */
    private final List<Country> countries;
    private final List<Language> languages;
    private final List<Fish> fishes;
    private final List<Fishing> fishings;
    /**
     * Position of this page's first item, added to each array index to give the BlogItem order;
     * with offset 20, the third item in the reply gets order 22.
     */
    private final int offset;
    /**
     * Selects which server script is called in getApiPath; the reply is parsed the same way for
     * both.
     */
    private final boolean fav;

    /**
     * Constructor for the first page, delegating with offset 0.
     */
    public BlogListEndpoint(List<Country> countries, List<Language> languages, List<Fish> fishes,
                            List<Fishing> fishings, boolean fav) {
        this(countries, languages, fishes, fishings, 0, fav);
    }

    public BlogListEndpoint(List<Country> countries, List<Language> languages, List<Fish> fishes,
                            List<Fishing> fishings, int offset, boolean fav) {
        this.countries = countries;
        this.languages = languages;
        this.fishes = fishes;
        this.fishings = fishings;
        this.offset = offset;
        this.fav = fav;
    }

    @Override
    protected String getApiPath() {
        // The favourites list and the general list come from different scripts but share one reply
        // format and parser.
        return fav ? "/blog-fav-list.php" : "/blog-list.php";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public BaseExecutor getExecutor() {
        // The anonymous executor captures this endpoint's lists and offset, so it must come from
        // the endpoint built for the page being parsed.
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String response, int responseCode) {
                ExecuteResult result = new ExecuteResult();
                // success starts true and is cleared only by a JSON error; in that case
                // result.result is never assigned, so items parsed before the failure are dropped
                // rather than returned as a partial list.
                result.success = true;
                try {
                    // The reply must be a top-level JSON array; any other text throws
                    // JSONException here and ends in success false.
                    JSONArray jsonArray = new JSONArray(response);
                    List<BlogItem> users = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        // For example, with offset 10 the element at index 0 gets order 10 and the
                        // element at index 1 gets order 11.
                        BlogItem item = createItem(itemObject, offset + i);
                        users.add(item);
                    }
                    result.result = users;
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.success = false;
                }

                return result;
            }

            private BlogItem createItem(JSONObject jsonObject, int order) throws JSONException {
                final BlogItem item = new BlogItem();

                item.setOrder(order);
                // The getX calls throw JSONException on a missing key or a wrong type, so every
                // field read with them is required; in this method only name_single is optional.
                item.setId(jsonObject.getLong("id"));
                item.setCategoryId(jsonObject.getInt("id_category"));
                item.setCountryId(jsonObject.getLong("id_country"));
                item.setFishingTypeId(jsonObject.getLong("id_fishing_type"));
                item.setFishTypeId(jsonObject.getLong("id_fish_type"));
                item.setFishSize(jsonObject.getInt("fish_size"));
                item.setFishWeight(jsonObject.getInt("fish_weight"));
                item.setName(jsonObject.getString("name"));
                // name_single falls back to the name set just above, so setName must stay before
                // this line.
                item.setSingleName(jsonObject.optString("name_single", item.getName()));
                item.setPerex(jsonObject.getString("perex"));
                item.setCity(jsonObject.getString("city"));
                item.setCity2(jsonObject.getString("city_2"));
                item.setCity3(jsonObject.getString("city_3"));
                item.setState(jsonObject.getInt("state"));
                item.setApproved(jsonObject.getInt("approved"));
                item.setDatetime(jsonObject.getString("date_time"));
                item.setStatusLike(jsonObject.getInt("status_like"));
                item.setStatusDislike(jsonObject.getInt("status_dislike"));
                item.setFavourite(jsonObject.getInt("status_favourite"));
                item.setLikes(jsonObject.getInt("likes"));
                item.setDislikes(jsonObject.getInt("dislikes"));
                item.setComments(jsonObject.getInt("comments"));
                item.setViews(jsonObject.getInt("views"));
                item.setLikesDay(jsonObject.getInt("likes_day"));
                item.setUnread(jsonObject.getInt("unread"));
                item.setAdv(jsonObject.getInt("adv"));
                // The user object itself is required, but createUser returns an empty UserInfo
                // when it has no id.
                item.setUserInfo(createUser(jsonObject.getJSONObject("user")));

                // The three language ids are kept in slot order with zeros included, so index 0, 1
                // and 2 match id_language, id_language_2 and id_language_3.
                List<Integer> languageIds = new ArrayList<>(3);
                languageIds.add(jsonObject.getInt("id_language"));
                languageIds.add(jsonObject.getInt("id_language_2"));
                languageIds.add(jsonObject.getInt("id_language_3"));
                item.setLanguagesIds(languageIds);

                // Resolved languages leave out empty slots and ids missing from the lookup list,
                // so this list can be shorter than languageIds and does not line up with it by
                // index.
                List<Language> languages = new ArrayList<>(3);
                for (int i : languageIds) {
                    // 0 means no language set in this slot
                    if (i == 0) {
                        continue;
                    }

                    Language language = getLanguage(i);
                    if (language != null) {
                        languages.add(language);
                    }
                }
                item.setLanguages(languages);

                // Slots 0 to 2 take text, text_2 and text_3 in that order.
                List<String> texts = new ArrayList<>(3);
                texts.add(jsonObject.getString("text"));
                texts.add(jsonObject.getString("text_2"));
                texts.add(jsonObject.getString("text_3"));
                item.setTexts(texts);

                // Types, video URLs, video ids and images each fill six fixed slots, where slot
                // n-1 holds the key ending in n; all 24 keys are required.
                List<Integer> types = new ArrayList<>(6);
                types.add(jsonObject.getInt("type_1"));
                types.add(jsonObject.getInt("type_2"));
                types.add(jsonObject.getInt("type_3"));
                types.add(jsonObject.getInt("type_4"));
                types.add(jsonObject.getInt("type_5"));
                types.add(jsonObject.getInt("type_6"));
                item.setTypes(types);

                List<String> videoUrls = new ArrayList<>(6);
                videoUrls.add(jsonObject.getString("video_url_1"));
                videoUrls.add(jsonObject.getString("video_url_2"));
                videoUrls.add(jsonObject.getString("video_url_3"));
                videoUrls.add(jsonObject.getString("video_url_4"));
                videoUrls.add(jsonObject.getString("video_url_5"));
                videoUrls.add(jsonObject.getString("video_url_6"));
                item.setVideoUrls(videoUrls);

                List<String> videoIds = new ArrayList<>(6);
                videoIds.add(jsonObject.getString("video_id_1"));
                videoIds.add(jsonObject.getString("video_id_2"));
                videoIds.add(jsonObject.getString("video_id_3"));
                videoIds.add(jsonObject.getString("video_id_4"));
                videoIds.add(jsonObject.getString("video_id_5"));
                videoIds.add(jsonObject.getString("video_id_6"));
                item.setVideoIds(videoIds);

                List<String> images = new ArrayList<>(6);
                images.add(jsonObject.getString("image_1"));
                images.add(jsonObject.getString("image_2"));
                images.add(jsonObject.getString("image_3"));
                images.add(jsonObject.getString("image_4"));
                images.add(jsonObject.getString("image_5"));
                images.add(jsonObject.getString("image_6"));
                item.setImages(images);
                // Resolution comes last because it reads the ids set above; an unmatched id gives
                // a null country, fish or fishing.
                item.setCountry(getCountry(item.getCountryId()));
                item.setFish(getFish(item.getFishTypeId()));
                item.setFishing(getFishing(item.getFishingTypeId()));

                return item;
            }

            // Returns an empty UserInfo when the object has no id, so a post without an author
            // still parses; once id is present, every key read with getX up to total_blog is
            // required.
            private UserInfo createUser(final JSONObject user) throws JSONException {
                final UserInfo userInfo = new UserInfo();

                if (!user.has("id")) {
                    return userInfo;
                }

                userInfo.setId(user.getInt("id"));
                userInfo.setDisplayName(user.getString("display_name"));
                userInfo.setCompanyName(user.getString("c_name"));
                userInfo.setCompanyId(user.getString("c_id"));
                userInfo.setFirstName(user.getString("first_name"));
                userInfo.setLastName(user.getString("last_name"));
                userInfo.setCity(user.getString("city"));
                userInfo.setStreet(user.getString("street"));
                userInfo.setZipCode(user.getString("zip_code"));
                userInfo.setSex(user.getInt("sex"));
                userInfo.setBirthDate(user.getString("date_birth"));
                userInfo.setLangId(user.getInt("id_lang"));
                userInfo.setCountry(user.getString("country"));
                userInfo.setAccountType(user.getInt("type"));
                // The key is spelled registred and must match the reply exactly.
                userInfo.setRegistered(user.getString("registred"));
                userInfo.setPhotoURL(user.getString("photo"));
                // Both the raw semicolon-separated string and the languages resolved from it are
                // stored.
                userInfo.setLangsRaw(user.getString("id_langs"));
                userInfo.setLanguages(createLanguages(user.getString("id_langs")));
                userInfo.setTotalGallery(user.getInt("total_gallery"));
                userInfo.setTotalBlog(user.getInt("total_blog"));

                // The story flags are optional; when a key is absent its setter is not called and
                // UserInfo keeps its default, and any value of 1 or more counts as true.
                if(user.has("has_stories")) {
                    userInfo.setHasStory(user.getInt("has_stories")>=1);
                }
                if (user.has("stories_viewed_by_user")){
                    userInfo.setPlayedStory(user.getInt("stories_viewed_by_user")>=1);
                }
                return userInfo;
            }

            // Splits the raw string on semicolons and collects each known language whose id equals
            // a parsed id. The outer loop runs over the lookup list, so results follow its order,
            // not the raw string's. A duplicate id in the raw string adds the language twice, and
            // pieces that are not numbers, such as the empty first piece of ";3;5", are skipped.
            private List<Language> createLanguages(String raw) {
                List<Language> list = new ArrayList<>();
                String toFind = raw.replace("^;+", "").replace(";+$", "");
                String[] ids = toFind.split(";");

                for (Language language : languages) {
                    for (String id : ids) {
                        try {
                            if (language.getId().equals(Long.valueOf(id))) {
                                list.add(language);
                            }
                        } catch (NumberFormatException ignore) {
                            // skip ids that are not numbers
                        }
                    }
                }

                return list;
            }

            // Linear scan that returns the first language with a matching id, or null; callers
            // must handle null.
            private Language getLanguage(int id) {
                for (Language language : languages) {
                    if (language.getId() == id) {
                        return language;
                    }
                }
                return null;
            }

            // Same first-match-or-null scan over countries; getFish and getFishing below repeat it
            // for their own lists, so building a page costs items times list size.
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
    public boolean doOutput() {
        // Returns false, as each GET endpoint here does; the POST endpoints return true.
        return false;
    }
}
