/*
 * Posts a story, creating it when the constructor's id is null and editing the story with that id
 * otherwise. The id chooses between the add and edit paths and, when present, becomes the only
 * entry in the Bundle that getData returns, under the key id. The executor parses the JSON reply
 * and keeps the returned id only when state is 1.
 */
package cz.pritanex.pritanex.rest;

import android.os.Bundle;

import org.json.JSONObject;

public class AddStoryEndpoint extends BaseEndpoint {

    public static final String DATA_HASH = "hash";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_NAME = "name";
    public static final String DATA_TEXT = "text";
    public static final String DATA_CATEGORY = "id_category";
    public static final String DATA_PARENT_CATEGORY = "id_category_parent";
    public static final String DATA_GPS = "gps";
    public static final String DATA_DEPTH = "depth";
    public static final String DATA_STATE = "state";

    /**
     * Null selects the add path and no extra data; any other value selects the edit path.
     */
    private final Long id;

    public AddStoryEndpoint(Long id) {
        this.id = id;
    }

    @Override
    protected String getApiPath() {
        if (id != null) {
            return "/stories-edit.php";
        }
        return "/stories-add.php";
    }

    @Override
    public Bundle getData() {
        if (id != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("id", id);
            return bundle;
        } else {
            // Returns the base class value, which is null, so an add request carries no data
            // supplied by the endpoint.
            return super.getData();
        }
    }

    @Override
    public String getMethod() {
        return METHOD_POST;
    }

    @Override
    public boolean doOutput() {
        return true;
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String msg, int code) {
                ExecuteResult executeResult = new ExecuteResult();
                executeResult.success = true;
                try {
                    JSONObject item = new JSONObject(msg);
                    // State 1 means success, with the new id as an Integer that defaults to 0.
                    // A refusal leaves the result null, which is what onError takes.
                    int state = item.getInt(DATA_STATE);
                    if (state != 1) {
                        executeResult.success = false;
                    } else {
                        executeResult.result = item.optInt("id",0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    executeResult.success = false;
                }
                return executeResult;
            }
        };
    }
}
