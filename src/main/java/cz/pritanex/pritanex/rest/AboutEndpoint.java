/*
 * Fetches a user's profile with a GET request and parses the JSON reply into an AboutUser holding
 * an id, about-me text and four six-item lists: types, video URLs, video ids and images. The
 * executor reads each numbered key in turn, so list index 0 holds the value of the key ending in 1
 * and index 5 the key ending in 6. The DATA_ constants name request parameters the caller
 * supplies; the endpoint adds no data of its own.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.AboutUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutEndpoint extends BaseEndpoint {

    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_HASH = "hash";
    public static final String DATA_LOGGED_USER_ID = "id_user";
    public static final String DATA_SEARCH_USER_ID = "id";

    @Override
    protected String getApiPath() {
        return "/about.php";
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String msg, int code) {
                ExecuteResult executeResult = new ExecuteResult();
                // Success is assumed up front and cleared only by a JSON parse or lookup failure;
                // the HTTP code is not consulted.
                executeResult.success = true;
                try {
                    JSONObject object = new JSONObject(msg);
                    AboutUser aboutUser = new AboutUser();
                    // Each getInt or getString throws JSONException when its key is absent, so one
                    // missing field among the 26 fails the whole parse and leaves result null.
                    aboutUser.setUserId(object.getInt("id"));
                    aboutUser.setAbout(object.getString("about_me"));
                    List<Integer> types = new ArrayList<>(6);
                    types.add(object.getInt("type_1"));
                    types.add(object.getInt("type_2"));
                    types.add(object.getInt("type_3"));
                    types.add(object.getInt("type_4"));
                    types.add(object.getInt("type_5"));
                    types.add(object.getInt("type_6"));
                    aboutUser.setTypes(types);
                    List<String> videoUrls = new ArrayList<>(6);
                    videoUrls.add(object.getString("video_url_1"));
                    videoUrls.add(object.getString("video_url_2"));
                    videoUrls.add(object.getString("video_url_3"));
                    videoUrls.add(object.getString("video_url_4"));
                    videoUrls.add(object.getString("video_url_5"));
                    videoUrls.add(object.getString("video_url_6"));
                    aboutUser.setVideoUrls(videoUrls);
                    List<String> videoIds = new ArrayList<>(6);
                    videoIds.add(object.getString("video_id_1"));
                    videoIds.add(object.getString("video_id_2"));
                    videoIds.add(object.getString("video_id_3"));
                    videoIds.add(object.getString("video_id_4"));
                    videoIds.add(object.getString("video_id_5"));
                    videoIds.add(object.getString("video_id_6"));
                    aboutUser.setVideoIds(videoIds);
                    List<String> images = new ArrayList<>(6);
                    images.add(object.getString("image_1"));
                    images.add(object.getString("image_2"));
                    images.add(object.getString("image_3"));
                    images.add(object.getString("image_4"));
                    images.add(object.getString("image_5"));
                    images.add(object.getString("image_6"));
                    aboutUser.setImages(images);
                    // The result is set only after every field parsed, so callers see either a
                    // complete AboutUser or none.
                    executeResult.result = aboutUser;
                } catch (JSONException e) {
                    e.printStackTrace();
                    executeResult.success = false;
                }
                return executeResult;
            }
        };
    }

    @Override
    public String getMethod() {
        return METHOD_GET;
    }

    @Override
    public boolean doOutput() {
        // The GET endpoints in this package return false here and the POST ones return true.
        return false;
    }
}
