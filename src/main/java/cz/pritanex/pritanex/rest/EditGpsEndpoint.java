/*
 * Describes a POST with a form body to the GPS edit script, remembering an id so that a successful
 * save can hand it back to the callback.
 */
package cz.pritanex.pritanex.rest;

public class EditGpsEndpoint extends BaseEndpoint {

    private Long id;

    public EditGpsEndpoint(Long id) {
        this.id = id;
    }

    @Override
    protected String getApiPath() {
        return "/gps-edit.php";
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
                // On HTTP 200 the constructor's id becomes the result; any other code that reaches
                // the executor gives a failed result whose "Error" text DownloadTask passes to
                // onError.
                if (responseCode == 200) {
                    ExecuteResult result = new ExecuteResult();
                    result.success = true;
                    result.result = id;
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
