/*
 * Posts a favourite request for an item in a GPS section, with the post and category keys
 * alongside hash, user id and language. The section fixed at construction picks the server path.
 * The executor always reports success without reading the response.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.GpsSection;

public class DoFavouriteGpsEndpoint extends BaseEndpoint {
    public static final String DATA_HASH = "hash";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_ID_POST = "id_post";
    public static final String DATA_ID_CATEGORY = "id_category";

    /**
     * Fixed per instance, so a different section needs a new endpoint.
     */
    private final GpsSection section;

    public DoFavouriteGpsEndpoint(final GpsSection section) {
        this.section = section;
    }

    @Override
    protected String getApiPath() {
        // DISTRICT and STATE_DISTRICT go to the grounds path. Every other section, including a
        // null one, goes to the gps path.
        if (section == GpsSection.DISTRICT || section == GpsSection.STATE_DISTRICT) {
            return "/grounds-fav.php";
        } else {
            return "/gps-fav.php";
        }
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String result, int httpCode) {
                ExecuteResult returnResult = new BaseExecutor.ExecuteResult();

                returnResult.success = true;

                return returnResult;
            }
        };
    }

    @Override
    public boolean doOutput() {
        return true;
    }
}
