/*
 * Fetches a fish list by GET and parses the JSON array in the response into Fish objects,
 * numbering them in the order the server sent them.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Fish;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FishesEndpoint extends BaseEndpoint {


    public static final String DATA_LANGUAGE_ID = "lang_id";

    @Override
    protected String getApiPath() {
        return "/fish.php";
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
                    List<Fish> fishes = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // The array index is passed as the order, so the third element gets order
                        // 2 and sorting by order restores the server's sequence.
                        fishes.add(createFish(array.getJSONObject(i), i));
                    }
                    result.result = fishes;
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.success = false;
                }
                return result;
            }

            private Fish createFish(JSONObject jsonObject, int order) throws JSONException {
                Fish fish = new Fish();
                fish.setOrder(order);
                fish.setType(jsonObject.getInt("type"));
                fish.setName(jsonObject.getString("name"));
                // The id comes from the id_type key, while the type comes from a separate type
                // key.
                fish.setId(jsonObject.getLong("id_type"));
                fish.setLat(jsonObject.getString("name_lat"));
                return fish;
            }
        };
    }
}
