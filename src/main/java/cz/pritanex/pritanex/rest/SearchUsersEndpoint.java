/*
 * Searches users with a GET and parses the JSON array reply into UserInfo objects in array order.
 * The parsing matches the recommended list, but there is no country name lookup. A JSONException
 * in any entry drops the whole list and marks failure without logging.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUsersEndpoint extends BaseEndpoint {

    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_HASH = "hash";
    public static final String DATA_SEARCH_NAME = "name";

    public SearchUsersEndpoint() {
    }

    @Override
    protected String getApiPath() {

        return "/user-search.php";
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
                    // A reply that is not a JSON array, such as an object, throws here and fails.
                    JSONArray array = new JSONArray(content);
                    List<UserInfo> users = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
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

                // All six keys are required, and a missing one fails the whole list; favourite
                // state comes from status_favourite.
                user.setDisplayName(obj.getString("name"));
                user.setId(obj.getInt("id"));
                user.setCity(obj.getString("city"));
                user.setCountry(obj.getString("country"));
                user.setPhotoURL(obj.getString("photo"));
                user.setFavourite(obj.getInt("status_favourite"));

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

    @Override
    public boolean doOutput() {
        return false;
    }
}
