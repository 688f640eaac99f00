/*
 * Posts an account-activation request and logs the raw response under the tag Activate account.
 */
package cz.pritanex.pritanex.rest;

import android.util.Log;

public class ActivateAccountEndpoint extends BaseEndpoint {

    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_ID = "id";
    public static final String DATA_HASH = "hash";

    @Override
    protected String getApiPath() {
        return "/activate-account-recaptcha.php";
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String msg, int code) {
                Log.d("Activate account", "response= " + msg);
                ExecuteResult executeResult = new ExecuteResult();
                // Success is unconditional: the body is only logged, the code is ignored, and
                // result stays null, so callers learn nothing from the reply itself.
                executeResult.success = true;
                return executeResult;
            }
        };
    }

    @Override
    public String getMethod() {
        return METHOD_POST;
    }

    @Override
    public boolean doOutput() {
        return true;
    }
}
