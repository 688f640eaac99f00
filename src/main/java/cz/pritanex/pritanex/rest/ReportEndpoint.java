/*
 * Sends a report as a POST with section, id, type and language keys plus the user id and hash. The
 * executor ignores the reply and always returns success with no result.
 */
package cz.pritanex.pritanex.rest;

public class ReportEndpoint extends BaseEndpoint {

    public static final String DATA_SECTION = "section";
    public static final String DATA_ID = "id";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_HASH = "hash";
    public static final String DATA_TYPE = "type";
    public static final String DATA_LANGUAGE = "lang";

    public ReportEndpoint() {
    }

    @Override
    protected String getApiPath() {
        return "/post-report.php";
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
                result.success = true;

                return result;
            }
        };
    }

    @Override
    public boolean doOutput() {
        return true;
    }
}
