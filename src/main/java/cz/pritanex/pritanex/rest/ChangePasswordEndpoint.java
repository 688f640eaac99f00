/*
 * Posts a password change and reports success only when getState reads a state of 1 from the
 * reply. Any other state, or a parse failure, gives success false. No result value is ever set,
 * and the DATA_ constants name the request fields the caller fills in.
 */
package cz.pritanex.pritanex.rest;

import org.json.JSONException;

public class ChangePasswordEndpoint extends BaseEndpoint {

    public static final String DATA_PASSWORD = "password";
    public static final String DATA_OLD_PASSWORD = "password_old";
    public static final String DATA_USER_ID = "id";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_HASH = "hash";

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String response, int responseCode) {
                ExecuteResult result = new ExecuteResult();

                try {
                    // Success depends on the content of the reply, not just on whether it parses;
                    // a state of 0 gives false.
                    result.success = getState(response) == 1;
                } catch (JSONException e) {
                    result.success = false;
                }

                return result;
            }
        };
    }

    @Override
    protected String getApiPath() {
        return "/change-password.php";
    }

    @Override
    public boolean doOutput() {
        // Returns true, as the other POST endpoint here does.
        return true;
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
