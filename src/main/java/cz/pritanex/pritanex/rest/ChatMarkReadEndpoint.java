/*
 * Tells the server a chat has been read, using GET, and returns the unread count from the reply as
 * the result. The request keys carry the chat id along with DATA_USER_ID and DATA_USER_ID_FIND.
 * success only means the reply parsed and held an integer unread value.
 */
package cz.pritanex.pritanex.rest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMarkReadEndpoint extends BaseEndpoint {

    public static final String DATA_HASH = "hash";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_USER_ID_FIND = "id_user_find";
    public static final String DATA_CHAT_ID = "id_chat";

    @Override
    protected String getApiPath() {
        return "/chat-mark-read.php";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String response, int responseCode) {
                ExecuteResult result = new ExecuteResult();
                result.success = true;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The result is the reply's unread count; a missing or non-integer unread key
                    // sets success to false and leaves the result unset.
                    result.result = jsonObject.getInt("unread");
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.success = false;
                }

                return result;
            }
        };
    }

    @Override
    public boolean doOutput() {
        return false;
    }
}
