/*
 * Posts Google sign-in data and maps the reply's state to an outcome: a User with id and hash, or
 * a failure marker string. getState from the base class reads the state first, and the body is
 * parsed again for the user fields only on success.
 */
package cz.pritanex.pritanex.rest;

import android.util.Log;

import cz.pritanex.pritanex.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLoginEndpoint extends BaseEndpoint {
    /**
     * Field names for the POST body sent by callers.
     */
    public static final String DATA_EMAIL = "email";
    public static final String DATA_LANG = "lang";
    public static final String DATA_ID = "google_id";

    @Override
    protected String getApiPath() {
        return "/login-google-id.php";
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public boolean doOutput() {
        return true;
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String result, int code) {
                ExecuteResult e = new ExecuteResult();
                // the response carries the session hash, so only the code is logged
                Log.d("Login", "code=" + code);
                try {
                    int statusCode = getState(result);

                    // State 1 gives the User; state 2 gives result "2" and any other state "0", so
                    // callers can tell the two failures apart.
                    if (statusCode == 1) {
                        JSONObject jsonObject = new JSONObject(result);
                        User user = new User();
                        user.setId(jsonObject.getInt("id"));
                        user.setHash(jsonObject.getString("hash"));
                        e.success = true;
                        e.result = user;
                    } else if (statusCode == 2) {
                        e.result = "2";
                        e.success = false;
                    } else {
                        e.result = "0";
                        e.success = false;
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    e.success = false;
                }

                return e;
            }

            @Override
            boolean catchError() {
                return true;
            }
        };
    }
}
