/*
 * Base for reply parsers that turn a response body and HTTP code into an ExecuteResult: a success
 * flag plus a result whose type varies by endpoint.
 */
package cz.pritanex.pritanex.rest;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseExecutor {

    private static final String ITEM_STATE_NAME = "state";

    public static class ExecuteResult {
        public boolean isSuccess() {
            return success;
        }

        public Object getResult() {
            return result;
        }

        protected Object result;
        protected boolean success;
    }

    abstract ExecuteResult execute(String msg, int code);

    /**
     * Throws JSONException when the body is not a JSON object or lacks an integer state.
     */
    protected int getState(String msg) throws JSONException {
        JSONObject object = new JSONObject(msg);
        return object.getInt(ITEM_STATE_NAME);
    }

    boolean catchError() {
        return false;
    }
}
