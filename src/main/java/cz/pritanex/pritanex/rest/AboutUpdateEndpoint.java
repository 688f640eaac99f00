/*
 * Posts profile updates to the about-update path. The executor reports success for any reply,
 * ignores both the body and the HTTP code, and sets no result.
 */
package cz.pritanex.pritanex.rest;

public class AboutUpdateEndpoint extends BaseEndpoint {

    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_HASH = "hash";
    public static final String DATA_USER_ID = "id_user";

    @Override
    protected String getApiPath() {
        return "/about-update.php";
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String msg, int code) {
                ExecuteResult executeResult = new ExecuteResult();
                // Because nothing is parsed, a rejection from the server cannot be told apart from
                // success here.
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
