/*
 * Requests the user's language with a GET and returns the id_lang value from the JSON object reply
 * as a string.
 */
package cz.pritanex.pritanex.rest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWebLanguageEndpoint extends BaseEndpoint {
    @Override
    protected String getApiPath() {
        return "/user-lang.php";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public boolean doOutput() {
        return false;
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String result, int code) {
                ExecuteResult e = new ExecuteResult();
                e.success = true;
                try {
                    JSONObject o = new JSONObject(result);
                    e.result = o.getString("id_lang");
                } catch (JSONException ex) {
                    // Fails when the reply is not a JSON object or lacks id_lang; the exception is
                    // swallowed without logging, and result stays unset.
                    e.success = false;
                }
                return e;
            }
        };
    }
}
