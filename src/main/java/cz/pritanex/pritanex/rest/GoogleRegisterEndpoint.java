/*
 * Posts a Google-based registration form and maps the reply's state to an outcome: a User with id
 * and hash, or a failure. getState from the base class reads the state first, and the body is
 * parsed again for the user fields only on success. The DATA_ constants name the form fields that
 * callers send.
 */
package cz.pritanex.pritanex.rest;

import android.util.Log;

import cz.pritanex.pritanex.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleRegisterEndpoint extends BaseEndpoint {
    /**
     * Field names for the POST body; this class itself reads none of them.
     */
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_TYPE = "type";
    public static final String GOOGLE_ID = "google_id";
    public static final String DATA_COUNTRY_ID = "id_country";
    public static final String DATA_CITY = "city";
    public static final String DATA_FIRST_NAME = "first_name";
    public static final String DATA_LAST_NAME = "last_name";
    public static final String DATA_STREET = "street";
    public static final String DATA_ZIP_CODE = "zip_code";
    public static final String DATA_COMPANY_NAME = "c_name";
    public static final String DATA_COMPANY_ID = "c_id";
    public static final String DATA_PASSWORD = "password";
    public static final String DATA_SEX = "sex";
    public static final String DATA_BIRTH_DATE = "date_birth";
    public static final String DATA_EMAIL = "email";
    public static final String DATA_IMAGE_DATA = "image_data";

    @Override
    protected String getApiPath() {
        return "/register-google-id.php";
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
                // the response carries the session hash, so only the code is logged
                Log.d("Register", "code=" + code);
                ExecuteResult e = new ExecuteResult();
                try {
                    int statusCode = getState(result);

                    // State 1 succeeds. State 0 means the email is already registered and sets
                    // result to email_exists. Any other state fails with result left unset, so
                    // callers can tell the duplicate email apart from other failures.
                    if (statusCode == 1) {
                        JSONObject jsonObject = new JSONObject(result);
                        User user = new User();
                        user.setId(jsonObject.getInt("id"));
                        user.setHash(jsonObject.getString("hash"));
                        e.success = true;
                        e.result = user;
                    } else if (statusCode == 0) {
                        e.success = false;
                        e.result = "email_exists";
                    } else {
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
