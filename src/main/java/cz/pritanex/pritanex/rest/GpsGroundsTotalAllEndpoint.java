/*
 * Fetches ground totals with a GET. Each key of the JSON object reply holds an array whose first
 * element carries a total, and the executor flattens this into a map from the lower-cased key to
 * that total.
 */
package cz.pritanex.pritanex.rest;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GpsGroundsTotalAllEndpoint extends BaseEndpoint {
    public static final String DATA_LANGUAGE_ID = "lang_id";

    @Override
    protected String getApiPath() {
        return "/grounds-total.php";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public boolean doOutput() {
        return false;
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String result, int code) {
                ExecuteResult e = new ExecuteResult();
                e.success = true;
                try {
                    Map<String, Integer> resultTypes = new HashMap<>();
                    JSONObject resultJson = new JSONObject(result);
                    for (Iterator<String> iter = resultJson.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        //noinspection ConstantConditions
                        int total = resultJson.getJSONArray(key).getJSONObject(0).getInt("total");
                        Log.d("key", key + " = " + total);
                        // Keys that differ only in case collapse into one entry, and the one met
                        // later in iteration wins.
                        resultTypes.put(key.toLowerCase(), total);
                    }
                    e.result = resultTypes;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    e.success = false;
                }

                return e;
            }
        };
    }
}
