/*
 * Fetches bazaar categories with a GET request and parses the JSON array reply into BazzarCategory
 * objects in array order, each with its own id, parent id, name, position and count. A single
 * malformed element fails the whole list.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.BazzarCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BazzarCategoryEndpoint extends BaseEndpoint {

    public static final String DATA_LANGUAGE_ID = "lang_id";

    @Override
    protected String getApiPath() {
        return "/bazzar-category.php";
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String msg, int code) {
                ExecuteResult executeResult = new ExecuteResult();
                // Success is assumed first and cleared only on a parse error; the HTTP code is not
                // checked.
                executeResult.success = true;
                try {
                    JSONArray array = new JSONArray(msg);
                    List<BazzarCategory> categories = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        categories.add(createCategory(array.getJSONObject(i)));
                    }
                    // The list is assigned only after every element parsed, so a failure leaves
                    // result null rather than a partial list.
                    executeResult.result = categories;
                } catch (JSONException e) {
                    e.printStackTrace();
                    executeResult.success = false;
                }

                return executeResult;
            }

            private BazzarCategory createCategory(JSONObject item) throws JSONException {
                BazzarCategory category = new BazzarCategory();
                // All five keys are required: getLong and getInt throw JSONException when one is
                // absent, which execute turns into a failure.
                category.setId(item.getLong("id_category"));
                category.setParentId(item.getLong("id_category_parent"));
                category.setName(item.getString("name"));
                category.setPosition(item.getInt("position"));
                category.setCount(item.getInt("count"));
                return category;
            }
        };
    }

    @Override
    public String getMethod() {
        return METHOD_GET;
    }

    @Override
    public boolean doOutput() {
        return false;
    }
}
