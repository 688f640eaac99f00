/*
 * Sends a like or a dislike as a POST request; the type given at construction picks the server
 * script, and the executor only logs the raw response.
 */
package cz.pritanex.pritanex.rest;

import android.util.Log;

public class LikeDislikeEndpoint extends BaseEndpoint {


    public static final int TYPE_LIKE = 1;
    public static final int TYPE_DISLIKE = 2;

    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_HASH = "hash";

    public static final String DATA_SECTION = "section";
    public static final String DATA_ITEM_ID = "id";
    public static final String DATA_LANGUAGE = "lang";

    private final int type;

    public LikeDislikeEndpoint(int type) {
        this.type = type;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    protected String getApiPath() {
        // Any type other than TYPE_LIKE goes to the dislike script, not only TYPE_DISLIKE.
        return type == TYPE_LIKE ? "/like.php" : "/dislike.php";
    }

    @Override
    public boolean doOutput() {
        return true;
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String json, int status) {
                // Success is reported as true whatever the status or body is, and no result value
                // is set.
                Log.d("Like/Dislike response", json);
                ExecuteResult result = new ExecuteResult();
                result.success = true;
                return result;
            }
        };
    }
}
