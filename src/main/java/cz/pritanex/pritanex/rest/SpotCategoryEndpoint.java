/*
 * Parses a JSON array of spot categories into a flat list of SpotCategory objects and links each
 * root category to its direct children. The executor from getExecutor reads every array element
 * with createCategory, then makes a second pass that attaches children only to categories whose
 * parent id is 0. A JSONException at any step marks the whole result as failed, and no list is
 * returned.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.SpotCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpotCategoryEndpoint extends BaseEndpoint {
    public static final String DATA_LANGUAGE_ID = "lang_id";

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String result, int status) {
                ExecuteResult executeResult = new ExecuteResult();
                // Success starts true and is cleared only in the catch, so a parse error anywhere
                // leaves success false and result unassigned.
                executeResult.success = true;

                try {
                    // The body must be a JSON array; an object or malformed text throws
                    // JSONException here.
                    JSONArray array = new JSONArray(result);
                    List<SpotCategory> spotCategories = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonSpot = array.getJSONObject(i);
                        // The list keeps the array order; a missing or mistyped field in any one
                        // element aborts the entire parse.
                        SpotCategory spotCategory = createCategory(jsonSpot);
                        spotCategories.add(spotCategory);
                    }

                    // Link top-level categories with their children
                    for (SpotCategory category : spotCategories) {
                        // Only parent id 0 marks a root, so grandchildren are never given their
                        // own children list or links.
                        if (category.getParentId() == 0) {
                            category.setChildren();
                            // Clearing guarantees the children list starts empty before this pass
                            // fills it.
                            category.getChildren().clear();
                            for (SpotCategory subCategory : spotCategories) {
                                // Each root scans the whole list. For example, id 5 with parent 0
                                // is a root, and id 7 with parent 5 gets 5 as parent and is
                                // appended to 5's children.
                                if (category.getId().equals(subCategory.getParentId())) {
                                    subCategory.setParent(category);
                                    category.getChildren().add(subCategory);
                                }
                            }
                        }
                    }

                    // The result is the full flat list, with children included, not just the
                    // roots.
                    executeResult.result = spotCategories;
                } catch (JSONException e) {
                    e.printStackTrace();
                    executeResult.success = false;
                }

                return executeResult;
            }

            private SpotCategory createCategory(JSONObject jsonCategory) throws JSONException {
                SpotCategory spotCategory = new SpotCategory();
                spotCategory.setId(jsonCategory.getLong("id_category"));
                spotCategory.setParentId(jsonCategory.getLong("id_category_parent"));
                spotCategory.setName(jsonCategory.getString("name"));
                spotCategory.setPosition(jsonCategory.getInt("position"));
                spotCategory.setCount(jsonCategory.getInt("count"));
                return spotCategory;
            }
        };
    }

    @Override
    public boolean doOutput() {
        return false;
    }

    @Override
    protected String getApiPath() {
        return "/my-spots-category.php";
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
