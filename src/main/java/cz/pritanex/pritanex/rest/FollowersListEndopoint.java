/*
 * Fetches a user list by GET and turns the JSON array in the response into UserInfo objects.
 * Unlike the favourites list it reads each user's is_fav value from the response, and where
 * possible it gives each user a readable country name looked up in the country list passed to the
 * constructor.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowersListEndopoint extends BaseEndpoint {

    /**
     * Query parameter keys; because doOutput is false, DownloadTask sends values only through
     * setParameters in the URL and never writes a body.
     */
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_HASH = "hash";
    public static final String DATA_OFFSET = "offset";
    public static final String DATA_SEARCH_NAME = "name";
    public static final String DATA_LANGUAGE = "lang";
    /**
     * May be null, in which case no country names are filled in.
     */
    private final List<Country> countries;

    public FollowersListEndopoint(List<Country> countries) {
        this.countries = countries;
    }

    @Override
    protected String getApiPath() {
        return "/user-follow-list.php";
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
            ExecuteResult execute(String response, int responseCode) {
                // Starts as success; any missing or mistyped field in any entry throws and turns
                // the whole response into a failure with no list, so partial lists are never
                // returned.
                ExecuteResult result = new ExecuteResult();
                result.success = true;
                try {
                    List<UserInfo> list = new ArrayList<>();
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        list.add(createUser(array.getJSONObject(i)));
                    }
                    result.result = list;
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.success = false;
                }
                return result;
            }

            private UserInfo createUser(JSONObject jsonObject) throws JSONException {
                UserInfo userInfo = new UserInfo();
                userInfo.setDisplayName(jsonObject.getString("name"));
                userInfo.setId(jsonObject.getLong("id"));
                userInfo.setCity(jsonObject.getString("city"));
                userInfo.setCountry(jsonObject.getString("country"));
                userInfo.setPhotoURL(jsonObject.getString("photo"));
                // is_fav is required: an entry without it, or with a value that is not an integer,
                // fails the whole response.
                userInfo.setFavourite(jsonObject.getInt("is_fav"));
                // Story flags are optional: when a key is absent the setter is not called and
                // UserInfo keeps its own default; a count such as 2 gives true and 0 gives false.
                if (jsonObject.has("has_stories")) {
                    userInfo.setHasStory(jsonObject.getInt("has_stories") >= 1);
                }
                if (jsonObject.has("stories_viewed_by_user")) {
                    userInfo.setPlayedStory(jsonObject.getInt("stories_viewed_by_user") >= 1);
                }
                String iso = jsonObject.getString("country");
                // Matches the ISO code case-insensitively and stops at the first match; with no
                // match the country name stays unset.
                if (countries != null) {
                    Iterator<Country> iterator = countries.iterator();
                    while (iterator.hasNext()) {
                        Country country = iterator.next();
                        if (country.getIso().equalsIgnoreCase(iso)) {
                            userInfo.setCountryName(country.getName());
                            break;
                        }
                    }
                }
                return userInfo;
            }
        };
    }
}
