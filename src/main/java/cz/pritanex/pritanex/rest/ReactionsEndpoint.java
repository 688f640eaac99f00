/*
 * Posts a reaction and reads nothing from the reply beyond a debug log. The executor reports
 * success for any content and leaves result.result unset, so callers get no data back.
 */
package cz.pritanex.pritanex.rest;

import android.util.Log;

public class ReactionsEndpoint extends BaseEndpoint {

    /**
     * Request parameter keys that callers fill in.
     */
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_HASH = "hash";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_SECTION = "section";
    public static final String DATA_ITEM_ID = "id";

    public ReactionsEndpoint() {
    }

    @Override
    protected String getApiPath() {

        return "/reactions.php";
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
                // Logs the raw reply at debug level; nothing is parsed.
                Log.d("Reactions response", content);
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
