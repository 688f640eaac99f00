/*
 * Registers a new account with a POST and turns the reply into a User holding the new id and hash.
 * The base class's getState reads the reply's state first: 1 builds the user, 0 reports an
 * existing email, and any other value fails with no result. The executor also overrides catchError
 * to return true. On a parsing error the raw reply goes into result.result.
 */
package cz.pritanex.pritanex.rest;

import android.util.Log;

import cz.pritanex.pritanex.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterEndpoint extends BaseEndpoint {

    /**
     * Registration form keys that callers fill in.
     */
    public static final String DATA_FIRST_NAME = "first_name";
    public static final String DATA_LAST_NAME = "last_name";
    public static final String DATA_STREET = "street";
    public static final String DATA_CITY = "city";
    public static final String DATA_ZIP_CODE = "zip_code";
    public static final String DATA_COUNTRY_ID = "id_country";
    public static final String DATA_EMAIL = "email";
    public static final String DATA_PASSWORD = "password";
    public static final String DATA_SEX = "sex";
    public static final String DATA_IMAGE_DATA = "image_data";
    public static final String DATA_TYPE = "type";
    public static final String DATA_COMPANY_ID = "c_id";
    public static final String DATA_COMPANY_NAME = "c_name";
    public static final String DATA_BIRTH_DATE = "date_birth";
    public static final String DATA_LANGUAGE = "lang";

    public RegisterEndpoint() {
    }

    @Override
    protected String getApiPath() {
        return "/register.php";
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
                // the response carries the session hash, so only its size is logged
                Log.d("registre", "response length " + (content == null ? 0 : content.length()));
                ExecuteResult result = new ExecuteResult();
                try {
                    int state = getState(content);
                    // Only state 1 carries id and hash; both are required, and a missing one goes
                    // to the catch branch.
                    if (state == 1) {
                        JSONObject obj = new JSONObject(content);
                        User user = new User();
                        user.setId(obj.getInt("id"));
                        user.setHash(obj.getString("hash"));

                        result.success = true;
                        result.result = user;
                    } else if (state == 0) {
                        result.success = false;
                        result.result = "email_exists";
                    } else {
                        // Any other state, e.g. 2 or -1, fails with result.result left unset.
                        result.success = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The result can therefore be a User on success or a String on failure, so
                    // callers must check success before casting.
                    result.result = content;
                    result.success = false;
                }

                return result;
            }

            @Override
            boolean catchError() {
                return true;
            }
        };
    }

    @Override
    public boolean doOutput() {
        return true;
    }
}
