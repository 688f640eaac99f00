/*
 * Requests a password reset; success is reported only when getState yields 1, and no result value
 * is ever set.
 */
package cz.pritanex.pritanex.rest;

import org.json.JSONException;

public class LostPasswordEndpoint extends BaseEndpoint {

    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_EMAIL = "email";

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String json, int status) {
                ExecuteResult result = new ExecuteResult();
                try {
                    result.success = getState(json) == 1;
                } catch (JSONException e) {
                    // A body that getState cannot parse counts as a failure, and here, unlike the
                    // other executors, the exception is not printed.
                    result.success = false;
                }
                return result;
            }
        };
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    protected String getApiPath() {
        return "/lost-password.php";
    }

    @Override
    public boolean doOutput() {
        return false;
    }
}
