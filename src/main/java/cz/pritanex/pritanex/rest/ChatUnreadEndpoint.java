/*
 * Fetches the unread chat count with a GET and reads it from the "unread" integer of a JSON object
 * response. A body that isn't an object, or that lacks that key, marks the result failed and
 * leaves result unset. httpCode is not consulted.
 */
package cz.pritanex.pritanex.rest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUnreadEndpoint extends BaseEndpoint {
    public static final String DATA_HASH = "hash";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_LANGUAGE = "lang";
    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String result, int httpCode) {
                ExecuteResult returnResult = new BaseExecutor.ExecuteResult();

                returnResult.success = true;
                try {
                    final JSONObject unreadJson = new JSONObject(result);

                    // The count is stored boxed as an Integer in the untyped result field.
                    returnResult.result = unreadJson.getInt("unread");
                } catch (JSONException e) {
                    e.printStackTrace();
                    returnResult.success = false;
                }

                return returnResult;
            }
        };
    }

    @Override
    protected String getApiPath() {
        return "/chat-unread.php";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public boolean doOutput() {
        return false;
    }
}
