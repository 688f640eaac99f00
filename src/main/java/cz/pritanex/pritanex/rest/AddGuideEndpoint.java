/*
 * Posts a new guide and, on HTTP 200, reads the new guide's id from the JSON reply as a Long.
 */
package cz.pritanex.pritanex.rest;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGuideEndpoint extends BaseEndpoint {
    @Override
    protected String getApiPath() {
        return "/guide-add.php";
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String msg, int code) {
                Log.d("Add", msg);
                // Only status 200 counts as success; other statuses yield a String result instead
                // of a Long.
                if (code == 200) {
                    ExecuteResult executeResult = new ExecuteResult();
                    executeResult.success = true;
                    try {
                        JSONObject object = new JSONObject(msg);
                        executeResult.result = object.getLong("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A 200 reply without a readable id still stays a success, but with result
                        // 0L, so a caller treating the result as the id gets 0 in that case.
                        executeResult.result = 0L;
                    }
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
