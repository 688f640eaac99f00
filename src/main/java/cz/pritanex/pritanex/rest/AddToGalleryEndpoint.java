/*
 * Posts a new gallery entry; the DATA_ constants name the form fields a caller fills in.
 */
package cz.pritanex.pritanex.rest;

public class AddToGalleryEndpoint extends BaseEndpoint {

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

    @Override
    protected String getApiPath() {
        // Unlike the bazaar endpoint, which shares these field names, this endpoint has only one
        // path: it has no id constructor and so no edit mode.
        return "/gallery-add.php";
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String msg, int code) {
                ExecuteResult executeResult = new ExecuteResult();
                // Every reply counts as success with a null result, whatever the body or HTTP
                // code; unlike the bazaar endpoint with the same field names, no state value is
                // checked.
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
