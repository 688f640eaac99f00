/*
 * Posts a story deletion request and interprets the JSON object reply. Success requires a state of
 * 1, and the numeric id, when present, becomes the result. The DATA_ constants are keys for
 * request body fields.
 */
package cz.pritanex.pritanex.rest;

import org.json.JSONObject;

public class DeleteStoryEndpoint extends BaseEndpoint {
    public static final String DATA_HASH            = "hash";
    public static final String DATA_USER_ID         = "id_user";
    public static final String DATA_CATEGORY        = "id_category";
    public static final String DATA_PARENT_CATEGORY = "id_category_parent";
    public static final String DATA_GPS             = "gps";
    public static final String DATA_NAME            = "name";
    public static final String DATA_TEXT            = "text";
    public static final String DATA_STATE           = "state";
    public static final String DATA_DEPTH           = "depth";

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(final String result, final int httpCode) {
                final ExecuteResult returnResult = new BaseExecutor.ExecuteResult();

                returnResult.success = true;

                try {
                    final JSONObject idJson = new JSONObject(result);

                    // Any state other than 1 fails the call, yet the id is still read, defaulting
                    // to 0 when absent. Callers should check success before trusting the id.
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
        return "/stories-delete.php";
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
