/*
 * Downloads the list of bloggers with GET and turns each element of the JSON array into a slim
 * UserInfo. Name, id, city and country come from the element itself, while photo and favourite
 * status come from its nested user object. Story flags are read only when present. A missing
 * required key fails the whole list.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloggersListEndopoint extends BaseEndpoint {
    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String response, int responseCode) {
                ExecuteResult result = new ExecuteResult();
                // success is cleared only by a JSON error; in that case result.result is left
                // unset.
                result.success = true;
                try {
                    List<UserInfo> users = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        UserInfo user = createUser(itemObject);
                        users.add(user);
                    }
                    result.result = users;
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.success = false;
                }
                return result;
            }

            private UserInfo createUser(JSONObject jsonObject) throws JSONException {
                final UserInfo item = new UserInfo();

                // The element's name key feeds the display name; unlike the blog and chat parsers,
                // no display_name key is read here.
                item.setDisplayName(jsonObject.getString("name"));
                item.setId(jsonObject.getLong("id"));
                item.setCity(jsonObject.getString("city"));
                item.setCountry(jsonObject.getString("country"));
                // The nested user object is required, and only photo and status_favourite are
                // taken from it.
                final JSONObject userObject = jsonObject.getJSONObject("user");
                item.setPhotoURL(userObject.getString("photo"));
                item.setFavourite(userObject.getInt("status_favourite"));

                // Optional story flags: a value of 1 or more means true, and an absent key leaves
                // the UserInfo default.
                if(jsonObject.has("has_stories")) {
                    item.setHasStory(jsonObject.getInt("has_stories")>=1);
                }
                if (jsonObject.has("stories_viewed_by_user")){
                    item.setPlayedStory(jsonObject.getInt("stories_viewed_by_user")>=1);
                }
                return item;
            }
        };
    }

    @Override
    public boolean doOutput() {
        return false;
    }

    @Override
    protected String getApiPath() {
        return "/user-blogger-list.php";
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
