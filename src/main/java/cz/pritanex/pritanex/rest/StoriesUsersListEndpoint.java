/*
 * Parses a JSON array of users into a list of UserInfo and leaves out the user whose id equals
 * skipId. execute reads each element with createUser, which copies the profile fields and then
 * resolves a display country name from the countries list passed to the constructor. If any
 * element fails to parse, the exception clears success and no list is returned.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoriesUsersListEndpoint extends BaseEndpoint {
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_SHOW_USER_ID = "id_user_show";
    public static final String DATA_HASH = "hash";
    public static final String DATA_OFFSET = "offset";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_SEARCH = "search";

    private List<Language> languages;
    private List<Country> countries;
    /**
     * Must not be null: execute unboxes it once per element, and the resulting
     * NullPointerException is not caught by the JSONException handler.
     */
    private Long skipId;

    public StoriesUsersListEndpoint(List<Language> languages, List<Country> countries, Long skipId) {
        this.languages = languages;
        this.countries = countries;
        this.skipId = skipId;
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String result, int status) {
                ExecuteResult executeResult = new ExecuteResult();
                executeResult.success = true;

                try {
                    JSONArray array = new JSONArray(result);
                    List<UserInfo> usersList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonUser = array.getJSONObject(i);
                        UserInfo spot = createUser(jsonUser);
                        // The id is compared as a long value. With skipId 42, an element with id
                        // 42 is left out and every other element is kept.
                        if(spot.getId() != skipId.longValue()) {
                            usersList.add(spot);
                        }

                    }
                    executeResult.result = usersList;
                } catch (JSONException e) {
                    e.printStackTrace();
                    executeResult.success = false;
                }

                return executeResult;
            }

            private UserInfo createUser(JSONObject jsonUser) throws JSONException {
                UserInfo user = new UserInfo();

                // An element without "id" yields an empty UserInfo with no other fields read; it
                // is still added unless its default id matches skipId.
                if (!jsonUser.has("id")) {
                    return user;
                }

                // Every field from here to status_favourite is required; one missing key in any
                // element aborts the whole list.
                user.setId(jsonUser.getInt("id"));
                user.setDisplayName(jsonUser.getString("display_name"));
                user.setCompanyName(jsonUser.getString("c_name"));
                user.setCompanyId(jsonUser.getString("c_id"));
                user.setFirstName(jsonUser.getString("first_name"));
                user.setLastName(jsonUser.getString("last_name"));
                user.setCity(jsonUser.getString("city"));
                user.setStreet(jsonUser.getString("street"));
                user.setZipCode(jsonUser.getString("zip_code"));
                user.setSex(jsonUser.getInt("sex"));
                user.setBirthDate(jsonUser.getString("date_birth"));
                user.setLangId(jsonUser.getInt("id_lang"));
                user.setCountry(jsonUser.getString("country"));
                user.setAccountType(jsonUser.getInt("type"));
                user.setRegistered(jsonUser.getString("registred"));
                user.setPhotoURL(jsonUser.getString("photo"));
                user.setLangsRaw(jsonUser.getString("id_langs"));
                user.setTotalGallery(jsonUser.getInt("total_gallery"));
                user.setTotalBlog(jsonUser.getInt("total_blog"));
                user.setFavourite(jsonUser.getInt("status_favourite"));
                // The story flags are optional. A count of 1 or more means true, so 3 gives true
                // and 0 gives false; when the key is absent, the UserInfo default stays.
                if (jsonUser.has("has_stories")) {
                    user.setHasStory(jsonUser.getInt("has_stories") >= 1);
                }
                if (jsonUser.has("stories_viewed_by_user")) {
                    user.setPlayedStory(jsonUser.getInt("stories_viewed_by_user") >= 1);
                }

                // The first country whose ISO code matches the user's country, ignoring case,
                // supplies the name, so "cz" matches "CZ". If nothing matches or no list was
                // given, the raw country code is used as the name.
                if (countries != null) {
                    boolean found = false;
                    for (Country country : countries) {
                        if (country.getIso().equalsIgnoreCase(user.getCountry())) {
                            user.setCountryName(country.getName());
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        user.setCountryName(user.getCountry());
                    }
                } else {
                    user.setCountryName(user.getCountry());
                }

                return user;
            }
        };
    }

    @Override
    public boolean doOutput() {
        return false;
    }

    @Override
    protected String getApiPath() {
        return "/stories-user-list.php";
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
