/*
 * Describes a POST with a form body to the spot edit script, with no stored state.
 */
package cz.pritanex.pritanex.rest;

public class EditSpotEndpoint extends BaseEndpoint {

    @Override
    protected String getApiPath() {
        return "/my-spots-edit.php";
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
                // HTTP 200 yields success with the constant 1 as the result; any other code that
                // reaches the executor gives a failed result carrying "Error", which DownloadTask
                // passes to onError.
                if (responseCode == 200) {
                    ExecuteResult result = new ExecuteResult();
                    result.success = true;
                    result.result = 1;
                    return result;
                } else {
                    ExecuteResult result = new ExecuteResult();
                    result.success = false;
                    result.result = "Error";
                    return result;
                }
            }
        };
    }
}
