/*
 * Posts a gallery deletion request. The executor reports success for any response, reads neither
 * body nor HTTP code, and sets no result, so callers cannot see a server-side failure.
 */
package cz.pritanex.pritanex.rest;

public class DeleteGalleryEndpoint extends BaseEndpoint {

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
        return "/gallery-delete.php";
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
