/*
 * Loads informational notifications by turning the server's JSON array into InfoNotification
 * objects in response order. A body that is not an array fails the whole call, while individual
 * malformed entries are dropped and the rest are kept.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.InfoNotification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoNotificationsEndpoint extends BaseEndpoint {

    public static final String DATA_HASH = "hash";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_OFFSET = "offset";

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    protected String getApiPath() {
        return "/notifications-info.php";
    }

    @Override
    public boolean doOutput() {
        return false;
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String json, int status) {
                ExecuteResult result = new ExecuteResult();
                result.success = true;
                List<InfoNotification> returnedList;
                try {
                    JSONArray jsonArr = new JSONArray(json);
                    returnedList = new ArrayList<>();
                    for (int i = 0; i < jsonArr.length(); i++) {
                        // This per-entry try stops one bad entry from discarding the list, and
                        // success stays true when entries are skipped.
                        try {
                            // The order is the array index, so skipped entries leave gaps: with
                            // entries 0, 1 and 2, where entry 1 is malformed, the list holds
                            // orders 0 and 2.
                            InfoNotification n = createNotification(jsonArr.getJSONObject(i), i);
                            returnedList.add(n);
                        } catch (JSONException e) {
                            // malformed items are skipped
                        }
                    }
                    result.result = returnedList;
                } catch (JSONException e) {
                    // Reached only when the body is not a JSON array, and result.result is then
                    // left unset.
                    e.printStackTrace();
                    result.success = false;
                }

                return result;
            }

            private InfoNotification createNotification(JSONObject jsonObject, int defOrder) throws JSONException {
                InfoNotification n = new InfoNotification();

                // All five keys are required; a missing key or wrong type throws, and the inner
                // catch in execute skips the entry.
                n.setId(jsonObject.getLong("id"));
                n.setDateTime(jsonObject.getString("date_time"));
                n.setName(jsonObject.getString("name"));
                n.setImage(jsonObject.getString("image"));
                n.setLink(jsonObject.getString("deeplink"));
                n.setOrder(defOrder);

                return n;
            }
        };
    }
}
