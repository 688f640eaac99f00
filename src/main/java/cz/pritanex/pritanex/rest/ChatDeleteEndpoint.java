/*
 * Posts a chat deletion and returns the server's integer state as the result. success only shows
 * that the reply parsed as an object with an integer state, so callers must check result.result to
 * judge the outcome.
 */
package cz.pritanex.pritanex.rest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatDeleteEndpoint extends BaseEndpoint {

    public static final String DATA_HASH = "hash";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_CHAT_ID = "id_chat";

    @Override
    protected String getApiPath() {
        return "/chat-delete.php";
    }

    @Override
    public String getMethod() {
        return "POST";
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
                    // A reply without state, or with a non-integer state, raises JSONException and
                    // sets success to false.
                    result.result = jsonObject.getInt("state");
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
        return true;
    }
}
