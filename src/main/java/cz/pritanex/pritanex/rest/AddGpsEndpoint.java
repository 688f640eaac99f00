/*
 * Posts a GPS entry and decides the outcome from the HTTP status alone, logging the body but never
 * parsing it.
 */
package cz.pritanex.pritanex.rest;

import android.util.Log;

public class AddGpsEndpoint extends BaseEndpoint {
    @Override
    protected String getApiPath() {
        return "/gps-add.php";
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String msg, int code) {
                Log.d("response", "msg=" + msg);
                Log.d("response", "code=" + code);
                // Status 200 gives success with the fixed Long 1 as result. Any other status,
                // including other 2xx codes, gives failure with the String Error, so callers must
                // check isSuccess before casting the result.
                if (code == 200) {
                    ExecuteResult executeResult = new ExecuteResult();
                    executeResult.success = true;
                    executeResult.result = 1L;
                    return executeResult;
                } else {
                    ExecuteResult executeResult = new ExecuteResult();
                    executeResult.success = false;
                    executeResult.result = "Error";
                    return executeResult;
                }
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
