/*
 * Fetches the list of ambassador users with a GET request and turns the JSON array reply into
 * UserInfo objects, one per element and in the same order. The country list given at construction
 * is used to swap each user's country code for the matching country name, while the raw code is
 * kept in the zip-code field. A JSON error anywhere in the array fails the whole call.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmbassadorsEndopoint extends BaseEndpoint {

    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_HASH = "hash";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_SEARCH_NAME = "name";
    public static final String DATA_OFFSET = "offset";

    /**
     * Searched once for each parsed user, from start to finish, so the cost grows with users times
     * countries.
     */
    private List<Country> countries;

    public AmbassadorsEndopoint(List<Country> countries) {
        this.countries = countries;
    }

    @Override
    protected String getApiPath() {
        return "/user-ambassador-list.php";
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String msg, int code) {
                ExecuteResult executeResult = new ExecuteResult();
                executeResult.success = true;
                try {
                    List<UserInfo> userInfoList = new ArrayList<>();
                    JSONArray array = new JSONArray(msg);
                    for (int i = 0; i < array.length(); i++) {
                        userInfoList.add(createUser(array.getJSONObject(i)));
                    }
                    executeResult.result = userInfoList;
                } catch (JSONException e) {
                    e.printStackTrace();
                    executeResult.success = false;
                }

                return executeResult;
            }

            private UserInfo createUser(JSONObject item) throws JSONException {
                UserInfo info = new UserInfo();
                info.setDisplayName(item.getString("name"));
                info.setId(item.getLong("id"));
                info.setCity(item.getString("city"));
                info.setCountry(item.getString("country")); // code
                // Copied before the lookup below replaces the country, so the zip-code field keeps
                // the raw code while the country becomes a name.
                info.setZipCode(info.getCountry());
                info.setPhotoURL(item.getString("photo"));
                // Both story flags are optional: absent keys leave the UserInfo defaults, and any
                // value of 1 or more counts as true.
                if(item.has("has_stories")) {
                    info.setHasStory(item.getInt("has_stories") >= 1);
                }
                if(item.has("stories_viewed_by_user")) {
                    info.setPlayedStory(item.getInt("stories_viewed_by_user") >= 1);
                }
                // The first case-insensitive ISO match wins; with no match the country keeps the
                // raw code.
                for (Country country : countries) {
                    if (country.getIso().equalsIgnoreCase(info.getCountry())) {
                        info.setCountry(country.getName());
                        break;
                    }
                }
                return info;
            }
        };
    }

    @Override
    public String getMethod() {
        return METHOD_GET;
    }

    @Override
    public boolean doOutput() {
        return false;
    }
}
