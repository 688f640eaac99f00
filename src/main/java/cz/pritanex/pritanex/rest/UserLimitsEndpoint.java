/*
 * Fetches the user's daily gallery and story limits with a GET call and parses the JSON object
 * reply into a UserLimits. The executor starts out successful and parses through createLimits. A
 * malformed body, or any missing or non-integer key, throws JSONException; the exception is
 * printed, success turns false and result stays unset.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.UserLimits;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLimitsEndpoint extends BaseEndpoint {

    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_HASH = "hash";


    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String json, int usedUserId) {
                ExecuteResult ret = new ExecuteResult();
                ret.success = true;

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    ret.result = createLimits(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ret.success = false;
                }

                return ret;
            }

            // All four keys are required integers, and the story limit comes from
            // "stories_max_day". For example, gallery_limit_day 5 with gallery_available_day 2
            // gives a gallery limit of 5 with 2 available.
            private UserLimits createLimits(JSONObject jsonObject) throws JSONException {
                UserLimits limits = new UserLimits();
                limits.setGalleryLimitDay(jsonObject.getInt("gallery_limit_day"));
                limits.setGalleryAvailableDay(jsonObject.getInt("gallery_available_day"));

                limits.setStoryLimitDay(jsonObject.getInt("stories_max_day"));
                limits.setStoryAvailableDay(jsonObject.getInt("stories_available_day"));
                return limits;
            }
        };
    }

    @Override
    public boolean doOutput() {
        return false;
    }

    @Override
    protected String getApiPath() {
        return "/user-limit.php";
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
