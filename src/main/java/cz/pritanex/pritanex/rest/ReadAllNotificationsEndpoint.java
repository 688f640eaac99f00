/*
 * Posts a request to mark every notification read and does not inspect the reply. The executor
 * always puts Boolean true into result.result and does not touch result.success, so that value is
 * whatever a new ExecuteResult holds.
 */
package cz.pritanex.pritanex.rest;

public class ReadAllNotificationsEndpoint extends BaseEndpoint {

    /**
     * Request parameter keys that callers add to the request.
     */
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_HASH = "hash";

    public ReadAllNotificationsEndpoint() {
    }

    @Override
    protected String getApiPath() {
        return "/notifications-read-all.php";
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

                result.result = true;

                return result;
            }
        };
    }

    @Override
    public boolean doOutput() {
        return true;
    }
}
