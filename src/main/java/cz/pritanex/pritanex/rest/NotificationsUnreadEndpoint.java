/*
 * Fetches the number of unread notifications from a JSON object and returns it as the result.
 */
package cz.pritanex.pritanex.rest;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsUnreadEndpoint extends BaseEndpoint {

    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_HASH = "hash";

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    protected String getApiPath() {
        return "/notifications-unread.php";
    }

    @Override
    public boolean doOutput() {
        return false;
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String json, int status) {
                ExecuteResult result = new ExecuteResult();
                result.success = true;
                try {
                    JSONObject j = new JSONObject(json);
                    // The "unread" key is required; if it is missing or not a number, the call
                    // fails with success false and no result.
                    int size = j.getInt("unread");

                    // Stored as a boxed Integer, so callers read result.result as a number rather
                    // than a list.
                    result.result = size;
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.success = false;
                }

                return result;
            }
        };
    }
}
