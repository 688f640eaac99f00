/*
 * Sends a chat message with a POST and returns the chat id from the reply as an Integer. The reply
 * is logged at debug level before parsing. An unparsable reply or a missing or non-numeric id_chat
 * marks failure with no result.
 */
package cz.pritanex.pritanex.rest;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageEndpoint extends BaseEndpoint {

    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_USER_TO_ID = "id_user_to";
    public static final String DATA_HASH = "hash";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_MESSAGE = "text";
    /**
     * Uses the same "id_chat" key that is read back from the reply.
     */
    public static final String DATA_CHAT_ID = "id_chat";
    public static final String DATA_SHARE_SECTION = "share_section";
    public static final String DATA_SHARE_ID = "share_id";

    public SendMessageEndpoint() {
    }

    @Override
    protected String getApiPath() {

        return "/chat-user-send.php";
    }

    @Override
    public String getMethod() {

        return "POST";
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String content, int code) {
                ExecuteResult result = new ExecuteResult();
                Log.d("Send resposne", content);
                result.success = true;

                try {
                    JSONObject obj = new JSONObject(content);
                    // getInt also accepts a number sent as a string, e.g. "12" gives 12.
                    result.result = obj.getInt("id_chat");
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    result.success = false;
                }

                return result;
            }
        };
    }

    @Override
    public boolean doOutput() {
        return true;
    }
}
