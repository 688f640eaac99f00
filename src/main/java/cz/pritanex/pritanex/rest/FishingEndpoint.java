/*
 * Fetches a list of fishing entries by GET and parses the JSON array in the response into Fishing
 * objects, numbering them in the order the server sent them.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Fishing;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FishingEndpoint extends BaseEndpoint {


    public static final String DATA_LANGUAGE_ID = "lang_id";

    @Override
    protected String getApiPath() {
        return "/fishing.php";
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
            ExecuteResult execute(String response, int responseCode) {
                // Starts as success; a parse error in any element drops the whole list and marks
                // the result as failed.
                ExecuteResult result = new ExecuteResult();
                result.success = true;
                try {
                    JSONArray array = new JSONArray(response);
                    List<Fishing> fishings = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // The array index is passed as the order, so the first element gets 0 and
                        // sorting by order restores the server's sequence.
                        fishings.add(createFishing(array.getJSONObject(i), i));
                    }
                    result.result = fishings;
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.success = false;
                }
                return result;
            }

            private Fishing createFishing(JSONObject jsonObject, int order) throws JSONException {
                Fishing fishing = new Fishing();
                fishing.setOrder(order);
                fishing.setName(jsonObject.getString("name"));
                // The id is read from the id_type key; no other fields are taken from the element.
                fishing.setId(jsonObject.getLong("id_type"));
                return fishing;
            }
        };
    }
}
