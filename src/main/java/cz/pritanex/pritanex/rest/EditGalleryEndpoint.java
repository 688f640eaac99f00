/*
 * Describes a POST with a form body to the gallery edit script; its executor reports success for
 * any response text or code it receives and sets no result object.
 */
package cz.pritanex.pritanex.rest;

public class EditGalleryEndpoint extends BaseEndpoint {

    @Override
    protected String getApiPath() {
        return "/gallery-edit.php";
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
