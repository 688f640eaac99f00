/*
 * Requests the languages a user speaks with a GET and returns the raw id_langs string from the
 * JSON object reply, without parsing it.
 */
package cz.pritanex.pritanex.rest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSpeakLanguagesEndpoint extends BaseEndpoint {
    @Override
    protected String getApiPath() {
        return "/user-langs-speak.php";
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
                    e.result = o.getString("id_langs");
                } catch (JSONException ex) {
                    // Fails when the reply is not a JSON object or lacks id_langs; the exception
                    // is swallowed without logging, and result stays unset.
                    e.success = false;
                }
                return e;
            }
        };
    }
}
