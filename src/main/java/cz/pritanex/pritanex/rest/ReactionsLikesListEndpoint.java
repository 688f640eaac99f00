/*
 * Fetches a list of users with a GET and wraps each entry in a TopProfile. The reply must be a
 * JSON array of objects: execute walks it in order, createProfile wraps each entry and createUser
 * fills its UserInfo. A JSONException anywhere discards the whole list and marks failure rather
 * than skipping the bad entry.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactionsLikesListEndpoint extends BaseEndpoint {

    /**
     * Request parameter keys that callers fill in.
     */
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_COUNTRY_ID = "id_country";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_HASH = "hash";


    public ReactionsLikesListEndpoint() {
    }

    @Override
    protected String getApiPath() {

        return "/gallery-reactions-users-list.php";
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
                    List<TopProfile> profiles = new ArrayList<>();

                    JSONArray array = new JSONArray(content);

                    // Order is kept, so profile i comes from array element i.
                    for (int i = 0; i < array.length(); i++) {
                        profiles.add(createProfile(array.getJSONObject(i)));
                    }

                    result.result = profiles;
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.success = false;
                }

                return result;
            }

            private TopProfile createProfile(JSONObject obj) throws JSONException {
                TopProfile profile = new TopProfile();

                profile.setUser(createUser(obj));

                return profile;
            }

            private UserInfo createUser(JSONObject obj) throws JSONException {
                UserInfo user = new UserInfo();

                // An entry without id yields an empty UserInfo instead of failing, so the list
                // still holds one profile per array element.
                if (!obj.has("id")) {
                    return user;
                }

                // Once id is present, all of these keys are required, and a missing one throws and
                // fails the whole list.
                user.setId(obj.getInt("id"));
                user.setDisplayName(obj.getString("name"));
                user.setCity(obj.getString("city"));
                user.setCountry(obj.getString("country"));
                user.setPhotoURL(obj.getString("photo"));
                // The favourite state here is read from status_favourite, not from fav as in the
                // profile and recommended endpoints.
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
