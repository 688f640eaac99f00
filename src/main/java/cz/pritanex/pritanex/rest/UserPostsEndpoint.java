/*
 * Fetches a list of stories with a GET call and turns the JSON array reply into StoryItem objects,
 * each with its author and up to three tagged users as UserInfo. The constructor's flags choose
 * which server path is requested. The country and language lists passed in are used during parsing
 * to resolve country ids, ISO codes and language ids into the shared model objects. Parsing flows
 * from execute to createStory for each element, then to createUser, which in turn uses
 * createLanguages and the two country lookups.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.StoryItem;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPostsEndpoint extends BaseEndpoint {

    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_ITEM_ID = "id";
    public static final String DATA_HASH = "hash";
    public static final String DATA_LANGUAGE = "lang";

    /**
     * Searched by numeric id for each story and story tag, and by ISO code for each user; neither
     * lookup modifies the list.
     */
    private final List<Country> countries;
    /**
     * Candidates for createLanguages. Only entries whose id appears in a user's id_langs string
     * are attached, and they come out in this list's order.
     */
    private final List<Language> languages;
    /**
     * Together with isCountry and recommended, this flag only selects the path in getApiPath.
     */
    private final boolean isWorld;
    private final boolean isCountry;
    private final boolean recommended;

    public UserPostsEndpoint(List<Country> countries, List<Language> languages,
                             boolean isWorld, boolean isCountry, boolean recommended) {
        this.countries = countries;
        this.languages = languages;
        this.isWorld = isWorld;
        this.isCountry = isCountry;
        this.recommended = recommended;
    }

    /**
     * Flags are checked in a fixed priority: recommended first, then world and country together,
     * then world alone. For example, recommended=false, isWorld=false and isCountry=true falls
     * through to the per-user list, because isCountry only matters together with isWorld.
     */
    @Override
    protected String getApiPath() {
        if (recommended) {
            return "/stories-list-for-gallery.php";
        } else if (isWorld && isCountry) {
            return "/stories-world-list-for-country.php";
        } else if (isWorld) {
            return "/stories-world-list.php";
        } else {
            return "/stories-list-for-user.php";
        }
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            // A single bad element aborts the whole parse: success becomes false and result stays
            // unset, so no partial list is returned. An empty array gives success with an empty
            // list.
            @Override
            ExecuteResult execute(String json, int usedUserId) {
                ExecuteResult ret = new ExecuteResult();
                ret.success = true;

                try {
                    // Throws when the body is a JSON object or not JSON at all, so an error object
                    // from the server also ends with success=false.
                    JSONArray itemsArray = new JSONArray(json);

                    List<StoryItem> items = new ArrayList<>();
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject jsonObject = itemsArray.getJSONObject(i);
                        items.add(createStory(jsonObject));
                    }

                    ret.result = items;
                } catch (JSONException e) {
                    e.printStackTrace();
                    ret.success = false;
                }

                return ret;
            }

            // Keys read with get* are required and throw when absent; opt* and has-guarded keys
            // are optional. Tagged users and gear strings are only set when their keys exist;
            // otherwise StoryItem keeps its own values.
            private StoryItem createStory(JSONObject item) throws JSONException {
                StoryItem storyItem = new StoryItem();
                storyItem.setId(item.getLong("id"));
                storyItem.setUserId(item.getLong("id_user"));
                storyItem.setName(item.getString("name"));
                storyItem.setDescription(item.getString("description"));
                storyItem.setCountryId(item.getLong("id_country"));
                // Resolved after the id is stored; an id with no matching country sets a null
                // country rather than failing.
                storyItem.setCountry(getCountry(storyItem.getCountryId()));

                storyItem.setDateTime(item.getString("date_time"));
                storyItem.setUrl(item.getString("external_url"));
                storyItem.setState(item.getInt("state"));
                storyItem.setApproved(item.getInt("approved"));
                storyItem.setSaved(item.getInt("saved"));
                storyItem.setViewed(item.getInt("stories_viewed_by_user"));
                storyItem.setType(item.getString("type"));

                storyItem.setViews(item.getInt("views"));
                storyItem.setVideo(item.getString("video_url"));
                storyItem.setImage(item.getString("image"));
                // The author goes through the same createUser as tagged users, so one missing key
                // inside it fails the whole reply.
                storyItem.setUser(createUser(item.getJSONObject("user")));
                storyItem.setSeconds(item.getInt("seconds"));
                storyItem.setReaction1(item.getInt("count_reaction_type_1"));
                storyItem.setReaction2(item.getInt("count_reaction_type_2"));
                storyItem.setReaction3(item.getInt("count_reaction_type_3"));
                storyItem.setReaction4(item.getInt("count_reaction_type_4"));
                storyItem.setReaction5(item.getInt("count_reaction_type_5"));
                storyItem.setReaction6(item.getInt("count_reaction_type_6"));

                // A missing reaction_type reads as 0 instead of throwing.
                storyItem.setStatusReaction(item.optInt("reaction_type", 0));

                if (item.has("tag_user_1_data")) {
                    JSONObject jsonObject = item.getJSONObject("tag_user_1_data");
                    storyItem.setTagUser1(createUser(jsonObject));
                }
                if (item.has("tag_user_2_data")) {
                    JSONObject jsonObject = item.getJSONObject("tag_user_2_data");
                    storyItem.setTagUser2(createUser(jsonObject));
                }
                if (item.has("tag_user_3_data")) {
                    JSONObject jsonObject = item.getJSONObject("tag_user_3_data");
                    storyItem.setTagUser3(createUser(jsonObject));
                }

                // optLong and optString yield 0 and an empty string for missing keys, so these tag
                // fields are set on every story.
                storyItem.setTagId(item.optLong("tag_item_id"));
                storyItem.setTagCategory(item.optString("tag_item_category"));
                storyItem.setTagName(item.optString("tag_item_name"));
                storyItem.setTagPhoto(item.optString("tag_item_photo"));
                storyItem.setTagCity(item.optString("tag_item_city"));
                // The raw id is stored even when nothing matches. The ISO code is copied only when
                // getCountry finds a country; for example, an id absent from countries leaves the
                // tag country code unset.
                if (item.has("tag_item_id_country")) {
                    long countryId = item.optLong("tag_item_id_country");
                    storyItem.setTagCountryId(countryId);

                    Country country = getCountry(countryId);
                    if (country != null)
                        storyItem.setTagCountryCode(country.getIso());
                }

                // Defaults if not exists

                if (item.has("gear_1"))
                    storyItem.setGear1(item.getString("gear_1"));
                if (item.has("gear_2"))
                    storyItem.setGear2(item.getString("gear_2"));
                if (item.has("gear_3"))
                    storyItem.setGear3(item.getString("gear_3"));

                return storyItem;
            }

            // Keys from id through photo, plus id_langs, are required. Counters, flags and
            // favourite status are set only when present. has_stories and stories_viewed_by_user
            // become true at 1 or more (3 gives true, 0 gives false), whereas is_ambassador must
            // equal exactly 1.
            private UserInfo createUser(JSONObject jsonObject) throws JSONException {
                UserInfo user = new UserInfo();

                user.setId(jsonObject.getInt("id"));
                user.setDisplayName(jsonObject.getString("display_name"));
                user.setCompanyName(jsonObject.getString("c_name"));
                user.setCompanyId(jsonObject.getString("c_id"));
                user.setFirstName(jsonObject.getString("first_name"));
                user.setLastName(jsonObject.getString("last_name"));
                user.setCity(jsonObject.getString("city"));
                user.setStreet(jsonObject.getString("street"));
                user.setZipCode(jsonObject.getString("zip_code"));
                user.setSex(jsonObject.getInt("sex"));
                user.setBirthDate(jsonObject.getString("date_birth"));
                user.setLangId(jsonObject.getInt("id_lang"));
                user.setCountry(jsonObject.getString("country"));
                user.setAccountType(jsonObject.getInt("type"));
                user.setRegistered(jsonObject.getString("registred"));

                user.setLanguages(createLanguages(jsonObject.getString("id_langs")));

                user.setPhotoURL(jsonObject.getString("photo"));

                if (jsonObject.has("has_stories")) {
                    int hasStoryNum = jsonObject.getInt("has_stories");
                    user.setHasStory(hasStoryNum >= 1);
                }
                if (jsonObject.has("stories_viewed_by_user")) {
                    int postsPlayedNum = jsonObject.getInt("stories_viewed_by_user");
                    user.setPlayedStory(postsPlayedNum >= 1);
                }
                if (jsonObject.has("status_favourite")) {
                    user.setFavourite(jsonObject.getInt("status_favourite"));
                }

                // Read after status_favourite, so when a reply carries both keys, the is_fav value
                // is the one kept.
                if (jsonObject.has("is_fav")) {
                    user.setFavourite(jsonObject.getInt("is_fav"));
                }

                if (jsonObject.has("total_guide")) {
                    user.setTotalGuide(jsonObject.getInt("total_guide"));
                }
                if (jsonObject.has("total_gallery")) {
                    user.setTotalGallery(jsonObject.getInt("total_gallery"));
                }
                if (jsonObject.has("total_blog")) {
                    user.setTotalBlog(jsonObject.getInt("total_blog"));
                }
                if (jsonObject.has("is_ambassador")) {
                    user.setAmbassador(jsonObject.getInt("is_ambassador") == 1);
                }

                // The ISO code is matched without regard to case, so "cz" finds an entry stored as
                // "CZ"; with no match the country name stays unset.
                Country country = getCountryByCode(user.getCountry());
                if (country != null) {
                    user.setCountryName(country.getName());
                }

                return user;
            }

            // Splits the string on ';' and keeps each language whose id equals one of the pieces.
            // Pieces that do not parse as a long, such as empty ones, are skipped by the empty
            // catch. The outer loop follows the languages list, so "3;1;x" with languages [1,2,3]
            // gives [1,3]. An id repeated in the string adds that language twice.
            private List<Language> createLanguages(String languagesString) {
                List<Language> languagesRet = new ArrayList<>();

                String cleaned = languagesString.replace("^;+", "");
                cleaned = cleaned.replace(";+$", "");
                String[] idsArray = cleaned.split(";");

                for (Language lang : languages) {
                    for (String id : idsArray) {
                        try {
                            if (lang.getId().equals(Long.valueOf(id))) {
                                languagesRet.add(lang);
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                }

                // Max 10
                if (languagesRet.size() > 10) {
                    // Keeps the first ten matches; subList returns a view backed by the longer
                    // list.
                    languagesRet = languagesRet.subList(0, 10);
                }

                return languagesRet;
            }

            // Linear scan returning the first country with this id, or null. longValue makes the
            // comparison numeric rather than by boxed identity.
            private Country getCountry(long id) {
                for (Country country : countries) {
                    if (country.getId().longValue() == id)
                        return country;
                }
                return null;
            }

            // Returns the first case-insensitive ISO match, or null. A null code matches nothing,
            // since equalsIgnoreCase(null) is false.
            private Country getCountryByCode(String id) {
                for (Country country : countries) {
                    if (country.getIso().equalsIgnoreCase(id))
                        return country;
                }
                return null;
            }
        };
    }

    @Override
    public boolean doOutput() {
        return false;
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
