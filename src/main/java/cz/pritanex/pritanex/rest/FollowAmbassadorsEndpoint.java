/*
 * Describes a POST with a form body to the script named for following all ambassadors; its
 * executor reports success for any response it receives and sets no result object.
 */
package cz.pritanex.pritanex.rest;

public class FollowAmbassadorsEndpoint extends BaseEndpoint {
    /**
     * Keys for the form fields, which go into the request body because doOutput is true.
     */
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_HASH = "hash";
    public static final String DATA_OTHER_USER_ID = "id_user_other";
    public static final String DATA_LANGUAGE = "lang";

    @Override
    protected String getApiPath() {
        return "/user-ambassador-fav-all.php";
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public boolean doOutput() {
        return true;
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String response, int responseCode) {
                ExecuteResult result = new ExecuteResult();
                result.success = true;
                return result;
            }
        };
    }
}
