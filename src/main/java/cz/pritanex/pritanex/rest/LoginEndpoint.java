/*
 * Posts login credentials. On success it returns a User holding the id and hash; on failure it
 * returns a state code as a string.
 */
package cz.pritanex.pritanex.rest;

import android.util.Log;

import cz.pritanex.pritanex.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEndpoint extends BaseEndpoint {
    public static final String DATA_EMAIL = "email";
    public static final String DATA_PASSWORD = "password";

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    protected String getApiPath() {
        return "/login.php";
    }

    @Override
    public boolean doOutput() {
        return true;
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String json, int status) {
                ExecuteResult result = new ExecuteResult();
                // The HTTP status is only logged; the outcome depends on the state read from the
                // body.
                Log.d("Login", "code=" + status);
                try {
                    int state = getState(json);
                    // State 1 is the only success, and the body is then parsed again as an object
                    // to read the id and hash.
                    if (state == 1) {
                        JSONObject jsonObject = new JSONObject(json);
                        User user = new User();
                        user.setId(jsonObject.getInt("id"));
                        user.setHash(jsonObject.getString("hash"));
                        result.success = true;
                        result.result = user;

                    } else {
                        // Failure states come back as strings: "2" for state 2 and "0" for every
                        // other state.
                        if (state == 2) {
                            result.result = "2";
                        } else {
                            result.result = "0";
                        }
                        result.success = false;
                    }
                } catch (JSONException e) {
                    // A JSON error sets success false without setting result.result.
                    e.printStackTrace();
                    result.success = false;
                }
                return result;
            }
        };
    }
}
