/*
 * Loads a list of profiles for another user from the follow-list script. Each JSON array entry
 * becomes a TopProfile with gallery and blog totals and a UserInfo built from the same flat
 * object. One try covers the entire loop, so any malformed entry fails the whole call.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherFollowersEndpoint extends BaseEndpoint {

    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_HASH = "hash";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_COUNTRY_ID = "id_country";

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String json, int status) {
                ExecuteResult result = new ExecuteResult();
                result.success = true;
                try {
                    List<TopProfile> returnedList = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(json);
                    // There is no per-entry catch, so a single bad entry sets success false and
                    // leaves result.result unset.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        TopProfile c = createProfile(jsonArray.getJSONObject(i));
                        returnedList.add(c);
                    }
                    result.result = returnedList;
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.success = false;
                }

                return result;
            }

            private TopProfile createProfile(JSONObject jsonObject) throws JSONException {
                TopProfile p = new TopProfile();
                // The user fields and the totals come from the same object; even when createUser
                // returns an empty user, total_gallery and total_blog are still required.
                p.setUser(createUser(jsonObject));
                p.setGalleryCount(jsonObject.getInt("total_gallery"));
                p.setBlogCount(jsonObject.getInt("total_blog"));

                return p;
            }

            private UserInfo createUser(JSONObject jsonObject) throws JSONException {
                UserInfo u = new UserInfo();

                // Without an "id" key the entry yields a UserInfo with nothing set, and the other
                // user keys are not read.
                if (!jsonObject.has("id")) {
                    // entries without an id yield an empty user
                    return u;
                }

                u.setId(jsonObject.getInt("id"));
                // The display name comes from the "name" key here, not from "display_name".
                u.setDisplayName(jsonObject.getString("name"));
                u.setCity(jsonObject.getString("city"));
                u.setCountry(jsonObject.getString("country"));
                u.setPhotoURL(jsonObject.getString("photo"));
                // The is_fav integer is passed through unchanged.
                u.setFavourite(jsonObject.getInt("is_fav"));

                // The story flags are optional, and a count of 1 or more means true.
                if (jsonObject.has("has_stories")) {
                    u.setHasStory(jsonObject.getInt("has_stories") >= 1);
                }
                if (jsonObject.has("stories_viewed_by_user")) {
                    u.setPlayedStory(jsonObject.getInt("stories_viewed_by_user") >= 1);
                }
                return u;
            }
        };
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    protected String getApiPath() {
        return "/user-follow-list-other.php";
    }

    @Override
    public boolean doOutput() {
        return false;
    }
}
