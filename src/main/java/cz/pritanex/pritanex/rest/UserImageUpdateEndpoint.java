/*
 * Describes a POST call that uploads a user image, keyed by user id, hash, image data and
 * language. Its executor reports success for any response text, including an empty one, and leaves
 * the result object unset.
 */
package cz.pritanex.pritanex.rest;

public class UserImageUpdateEndpoint extends BaseEndpoint {

    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_HASH = "hash";
    public static final String DATA_IMAGE_DATA = "image_data";
    public static final String DATA_LANGUAGE = "lang";


    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override ExecuteResult execute(String json, int usedUserId) {
                ExecuteResult ret = new ExecuteResult();
                ret.success = true;
                return ret;
            }
        };
    }

    @Override
    public boolean doOutput() {
        return true;
    }

    @Override
    protected String getApiPath() {
        return "/user-image-update.php";
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
