/*
 * Fetches recommended users with a GET and parses the JSON array reply into UserInfo objects in
 * array order. The country list given at construction is kept for the endpoint's life and used by
 * getCountry to add a display name for each user's ISO code. A JSONException in any entry drops
 * the whole list and marks failure, and the error is not logged.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedUsersEndpoint extends BaseEndpoint {

    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_HASH = "hash";
    public static final String DATA_SEARCH_NAME = "name";

    /**
     * May be null, in which case getCountry finds nothing.
     */
    private final List<Country> countries;

    public RecommendedUsersEndpoint(List<Country> countries) {
        this.countries = countries;
    }

    @Override
    protected String getApiPath() {

        return "/user-recommended-list.php";
    }

    @Override
    public String getMethod() {

        return "GET";
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String content, int code) {
                ExecuteResult result = new ExecuteResult();
                result.success = true;

                try {
                    JSONArray array = new JSONArray(content);
                    List<UserInfo> users = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        // Each element must be an object; getJSONObject throws for anything else
                        // and fails the whole list.
                        users.add(createUser(array.getJSONObject(i)));
                    }

                    result.result = users;
                } catch (JSONException e) {
                    result.success = false;
                }

                return result;
            }

            private UserInfo createUser(JSONObject obj) throws JSONException {
                UserInfo user = new UserInfo();

                // These keys are all required, and any missing one throws.
                user.setDisplayName(obj.getString("name"));
                user.setId(obj.getInt("id"));
                user.setCity(obj.getString("city"));
                user.setCountry(obj.getString("country"));

                // There is no fallback here: when no country matches, countryName stays unset
                // instead of taking the raw code as in the single-profile endpoint.
                Country cnt = getCountry(user.getCountry());
                if (cnt != null) {
                    user.setCountryName(cnt.getName());
                }

                user.setPhotoURL(obj.getString("photo"));
                // Favourite state is read from fav in this reply.
                user.setFavourite(obj.getInt("fav"));

                // Optional story flags, where 1 or more means true.
                if (obj.has("has_stories")) {
                    user.setHasStory(obj.getInt("has_stories") >= 1);
                }
                if (obj.has("stories_viewed_by_user")) {
                    user.setPlayedStory(obj.getInt("stories_viewed_by_user") >= 1);
                }

                return user;
            }
        };
    }

    /**
     * Case-insensitive linear search that returns the first match, e.g. "cz" finds ISO "CZ", or
     * null when the list is null or nothing matches.
     */
    private Country getCountry(String isoCountry) {
        Country country = null;
        if (countries != null) {
            for (Country cnt : countries) {
                if (cnt.getIso().equalsIgnoreCase(isoCountry)) {
                    country = cnt;
                    break;
                }
            }
        }

        return country;
    }

    @Override
    public boolean doOutput() {
        return false;
    }
}
