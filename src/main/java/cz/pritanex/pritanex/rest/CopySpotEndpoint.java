/*
 * Posts a request to copy a spot, using the DATA_ keys for the hash, user id, source id and
 * copy_photos field. It then reads back a JSON object carrying a state and the new id.
 */
package cz.pritanex.pritanex.rest;

import android.util.Log;

import org.json.JSONObject;

public class CopySpotEndpoint extends BaseEndpoint {
    public static final String DATA_HASH = "hash";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_ID = "id_source";
    public static final String DATA_PHOTOS = "copy_photos";

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(final String result, final int httpCode) {
                final ExecuteResult returnResult = new BaseExecutor.ExecuteResult();

                returnResult.success = true;
                // The raw body is logged before parsing, so it shows up in logs even when parsing
                // fails.
                Log.d("result", result);
                try {
                    final JSONObject idJson = new JSONObject(result);

                    // Only state 1 counts as success, but the id is read on any state. A failed
                    // call can therefore still carry an id, or 0 when none is sent.
                    if (idJson.getInt("state") != 1) {
                        returnResult.success = false;
                    }

                    returnResult.result = idJson.optInt("id", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    returnResult.success = false;
                }

                return returnResult;
            }
        };
    }

    @Override
    protected String getApiPath() {
        return "/my-spots-copy.php";
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public boolean doOutput() {
        return true;
    }
}
