/*
 * Fetches contacts as a JSON array with a GET and turns each entry into a UserInfo carrying a few
 * profile fields. The country list passed to the constructor is used to add a readable country
 * name from each contact's ISO code.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GmailUsersEndpoint extends BaseEndpoint {
    /**
     * Request parameter names used by callers; nothing in this class reads them.
     */
    public static final String DATA_HASH = "hash";
    public static final String DATA_TOKEN = "access_token";
    public static final String DATA_USER_ID = "id_user";

    private final List<Country> countries;

    public GmailUsersEndpoint(List<Country> countries) {
        this.countries = countries;
    }

    @Override
    protected String getApiPath() {
        return "/user-google-contacts.php";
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
                e.success = true;
                try {
                    JSONArray root = new JSONArray(result);
                    List<UserInfo> users = new ArrayList<>();
                    for (int i = 0; i < root.length(); i++) {
                        JSONObject obj = root.getJSONObject(i);
                        // Null elements are not skipped: one makes getJSONObject throw and fails
                        // the whole list.
                        users.add(createUser(obj));
                    }
                    e.result = users;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    e.success = false;
                    // On failure, result is the string err rather than a list, so callers must
                    // check success before casting.
                    e.result = "err";
                }
                return e;
            }

            private UserInfo createUser(JSONObject o) throws JSONException {
                UserInfo userInfo = new UserInfo();
                userInfo.setDisplayName(o.getString("display_name"));
                userInfo.setId(o.getInt("id"));
                userInfo.setCountry(o.getString("country"));
                userInfo.setPhotoURL(o.getString("photo"));
                // status_favourite is required here, unlike the story fields below.
                userInfo.setFavourite(o.getInt("status_favourite"));
                if (o.has("has_stories")) {
                    userInfo.setHasStory(o.getInt("has_stories") >= 1);
                }
                if (o.has("stories_viewed_by_user")) {
                    userInfo.setPlayedStory(o.getInt("stories_viewed_by_user") >= 1);
                }

                String iso = o.getString("country");
                // ISO matching ignores case and the first match wins; with no match, the country
                // name stays unset. countries must not be null, because the resulting exception is
                // not a JSONException and is not caught above.
                for (Country c : countries) {
                    if (c.getIso().equalsIgnoreCase(iso)) {
                        userInfo.setCountryName(c.getName());
                        break;
                    }
                }

                return userInfo;
            }
        };
    }
}
