/*
 * Reports a story view with a POST and reads back a state flag and an optional id. Only state 1
 * counts as success; the id is stored as the result even when the state is not 1. Any exception,
 * including a missing state key, marks failure.
 */
package cz.pritanex.pritanex.rest;

import org.json.JSONObject;

public class PlayedStoryEndpoint extends BaseEndpoint {

    /**
     * Request parameter keys; DATA_STATE is also the key read from the reply.
     */
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_PARENT_CATEGORY = "id_category_parent";
    public static final String DATA_CATEGORY = "id_category";
    public static final String DATA_HASH = "hash";
    public static final String DATA_NAME = "name";
    public static final String DATA_DEPTH = "depth";
    public static final String DATA_STATE = "state";
    public static final String DATA_TEXT = "text";
    public static final String DATA_GPS = "gps";

    public PlayedStoryEndpoint() {
    }


    @Override
    protected String getApiPath() {
        return "/stories-viewed.php";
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
                ExecuteResult result = new ExecuteResult();
                result.success = true;

                try {
                    JSONObject obj = new JSONObject(content);
                    int state = obj.getInt(DATA_STATE);

                    if (state != 1) {
                        result.success = false;
                    }

                    // optInt yields 0 when id is missing or not numeric, so 0 means that no id
                    // came back.
                    int id = obj.optInt("id", 0);

                    result.result = id;

                } catch (Exception e) {
                    e.printStackTrace();
                    result.success = false;
                }

                return result;
            }
        };
    }

    @Override
    public boolean doOutput() {
        return true;
    }
}
