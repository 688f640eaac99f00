/*
 * Selects one of four user-list paths from two constructor values and parses the returned JSON
 * array into TopProfile objects, each wrapping a UserInfo. A JSONException marks the result
 * unsuccessful.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Endpoint pro seznam like/dislike
 */

public class GalleryLikesListEndpoint extends BaseEndpoint {
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_COUNTRY_ID = "id_country";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_HASH = "hash";


    /**
     * likes chooses between the like and dislike lists. type 1 selects the gallery lists, and any
     * other value selects the blog lists.
     */
    private final boolean likes;
    private final int type ;


    public GalleryLikesListEndpoint(boolean likes, int type) {
        this.likes = likes;
        this.type = type;
    }

    public String getMethod() {
        return "GET";
    }

    @Override
    protected String getApiPath() {
        // For example, type 1 with likes false gives "/gallery-dislikes-users-list.php", and type
        // 2 with likes true gives "/blog-likes-users-list.php".
        if (type == 1) {
            if (likes) {
                return "/gallery-likes-users-list.php";
            } else {
                return "/gallery-dislikes-users-list.php";
            }
        } else {
            if (likes) {
                return "/blog-likes-users-list.php";
            } else {
                return "/blog-dislikes-users-list.php";
            }
        }
    }

    @Override
    public boolean doOutput() {
        return false;
    }

    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            ExecuteResult execute(String result, int statusCode) {
                ExecuteResult executeResult = new ExecuteResult();
                executeResult.success = true;
                try {
                    List<TopProfile> items = new ArrayList<>();
                    JSONArray response = new JSONArray(result);
                    // Every element must be a JSON object. A null or non-object element throws,
                    // which leaves result unset and success false.
                    for (int i = 0; i < response.length(); i++) {
                        items.add(createProfile(response.getJSONObject(i)));
                    }
                    executeResult.result = items;
                } catch (JSONException e) {
                    e.printStackTrace();
                    executeResult.success = false;
                }
                return executeResult;
            }

            private TopProfile createProfile(JSONObject data) throws JSONException {
                TopProfile item = new TopProfile();
                UserInfo user = createUser(data);
                item.setUser(user);
                return item;
            }

            // An element without id gives a blank user. Otherwise name, city, country, photo and
            // status_favourite are all required, and name fills the display name.
            private UserInfo createUser(JSONObject data) throws JSONException {
                UserInfo user = new UserInfo();

                if (!data.has("id")) {
                    return user;
                }

                user.setId(data.getInt("id"));
                user.setDisplayName(data.getString("name"));
                user.setCity(data.getString("city"));
                user.setCountry(data.getString("country"));
                user.setPhotoURL(data.getString("photo"));
                user.setFavourite(data.getInt("status_favourite"));

                    // The story counts become flags at 1 or more and are read only when present.
                    if (data.has("has_stories")) {
                        user.setHasStory(data.getInt("has_stories") >= 1);
                    }
                    if (data.has("stories_viewed_by_user")) {
                        user.setPlayedStory(data.getInt("stories_viewed_by_user") >= 1);
                    }
                return user;
            }
        };
    }
}
