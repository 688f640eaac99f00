/*
 * Posts a request to block another user, who is identified by id_user_other alongside the caller's
 * hash, id and language keys. The executor ignores the body and HTTP code and always reports
 * success with no result.
 */
package cz.pritanex.pritanex.rest;

public class DoBlockUserEndpoint extends BaseEndpoint {
    public static final String DATA_HASH = "hash";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_OTHER_USER_ID = "id_user_other";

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
    protected String getApiPath() {
        return "/user-block.php";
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
