/*
 * Posts a bazaar listing, either creating one or editing an existing one depending on whether an
 * id was passed to the constructor. That id selects both the path and the extra data. With an id,
 * the edit path is used and getData supplies a Bundle holding it under the key id; with null, the
 * add path is used and the base class's null is returned. The reply counts as successful only when
 * its JSON state field equals 1.
 */
package cz.pritanex.pritanex.rest;

import android.os.Bundle;

import org.json.JSONObject;

public class AddBazzarEndpoint extends BaseEndpoint {

    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_HASH = "hash";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_NAME = "name";
    public static final String DATA_CITY = "city";
    public static final String DATA_CITY_2 = "city_2";
    public static final String DATA_TYPE = "type";
    public static final String DATA_FISH_TYPE = "gallery_filter_item_ids_fish_type";
    public static final String DATA_FISH_SIZE = "fish_size";
    public static final String DATA_FISH_WEIGHT = "fish_weight";
    public static final String DATA_FISHING_TYPE = "id_fishing_type";
    public static final String DATA_COUNTRY = "gallery_filter_item_ids_country";
    public static final String DATA_IMAGE_DATA = "image_data";
    public static final String DATA_VIDEO_URL = "video_url";
    public static final String DATA_STATE = "state";

    /**
     * Null means create; non-null means edit the listing with this id.
     */
    private final Long id;

    public AddBazzarEndpoint(Long id) {
        this.id = id;
    }

    @Override
    protected String getApiPath() {
        if (id != null) {
            return "/bazzar-edit.php";
        }
        return "/bazzar-add.php";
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
                    int state = item.getInt(DATA_STATE);
                    if (state != 1) {
                        executeResult.success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    executeResult.success = false;
                }
                return executeResult;
            }
        };
    }

    @Override
    public Bundle getData() {
        if (id != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("id", id);
            return bundle;
        } else {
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
}
