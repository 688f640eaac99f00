/*
 * Fetches the list of languages, parsing the JSON array into Language objects that carry a name,
 * an id, an ISO code and their position in the response.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Language;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguagesEndpoint extends BaseEndpoint {

    public static final String DATA_LANGUAGE_ID = "lang_id";

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    protected String getApiPath() {
        return "/languages.php";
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
                // One try covers the parse and every entry, so a single malformed entry fails the
                // whole call. result.result is assigned only after the loop completes, so it stays
                // unset on failure.
                try {
                    List<Language> returnedList = new ArrayList<>();
                    JSONArray jsonArr = new JSONArray(json);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        Language l = createLanguage(jsonArr.getJSONObject(i), i);
                        returnedList.add(l);
                    }
                    result.result = returnedList;
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.success = false;
                }

                return result;
            }

            private Language createLanguage(JSONObject jsonObject, int defOrder) throws JSONException {
                Language l = new Language();
                // The order is the index in the response array, so languages keep the server's
                // sequence.
                l.setOrder(defOrder);
                l.setName(jsonObject.getString("name"));
                l.setId(jsonObject.getLong("id"));
                l.setIso(jsonObject.getString("iso"));

                return l;
            }
        };
    }
}
