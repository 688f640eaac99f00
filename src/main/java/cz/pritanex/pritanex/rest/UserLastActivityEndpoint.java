/*
 * Describes a POST call to the last-activity path, keyed by user id and hash. The executor marks
 * every response as successful and attaches no result, so callers learn nothing from the body.
 */
package cz.pritanex.pritanex.rest;

public class UserLastActivityEndpoint extends BaseEndpoint {

    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_HASH = "hash";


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
        return "/user-last-activity.php";
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
