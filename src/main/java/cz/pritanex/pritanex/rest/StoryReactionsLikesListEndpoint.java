/*
 * Parses a JSON array of reacting users into a list of TopProfile objects, each wrapping only a
 * UserInfo. execute walks the array, and createProfile wraps the result of createUser, which reads
 * a smaller field set than the stories user list does. Any JSONException clears success and no
 * list is returned.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryReactionsLikesListEndpoint extends BaseEndpoint {
    public static final String DATA_HASH = "hash";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_COUNTRY_ID = "id_country";
    public static final String DATA_USER_ID = "id_user";

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String result, int status) {
                ExecuteResult executeResult = new ExecuteResult();
                executeResult.success = true;

                try {
                    // The list is created inside the try, so on failure result is never set.
                    List<TopProfile> list = new ArrayList<TopProfile>();

                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        TopProfile topProfile = createProfile(jsonObject);
                        list.add(topProfile);
                    }

                    executeResult.result = list;
                } catch (JSONException e) {
                    e.printStackTrace();
                    executeResult.success = false;
                }

                return executeResult;
            }

            private TopProfile createProfile(final JSONObject jsonObject) throws JSONException {
                TopProfile topProfile = new TopProfile();
                // Only the user is set on the TopProfile; no other profile data comes from this
                // response.
                topProfile.setUser(createUser(jsonObject));
                return topProfile;
            }

            private UserInfo createUser(final JSONObject jsonUser) throws JSONException {
                UserInfo user = new UserInfo();

                // An element without "id" gives a blank user that is still wrapped and added to
                // the list.
                if (!jsonUser.has("id")) {
                    return user;
                }

                user.setId(jsonUser.getInt("id"));
                // This response uses "name" for the display name, not "display_name" as in the
                // stories user list.
                user.setDisplayName(jsonUser.getString("name"));
                user.setCity(jsonUser.getString("city"));
                user.setCountry(jsonUser.getString("country"));
                user.setPhotoURL(jsonUser.getString("photo"));
                user.setFavourite(jsonUser.getInt("status_favourite"));
                // The story flags are optional; a count of 1 or more sets them true, and when
                // absent the defaults stay.
                if (jsonUser.has("has_stories")) {
                    user.setHasStory(jsonUser.getInt("has_stories") >= 1);
                }
                if (jsonUser.has("stories_viewed_by_user")) {
                    user.setPlayedStory(jsonUser.getInt("stories_viewed_by_user") >= 1);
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
        return "/stories-reactions-users-list.php";
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
