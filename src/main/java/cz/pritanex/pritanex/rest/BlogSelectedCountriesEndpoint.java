/*
 * Asks the server which countries have blog posts for a user and flags the matching entries of the
 * caller's country list as active. The executor parses the reply into temporary Country objects
 * holding only name, id and order. It then clears every known country's flag and sets it again
 * where an id matches. The result is the caller's own list, changed in place.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Country;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogSelectedCountriesEndpoint extends BaseEndpoint {

    public static final String DATA_LANGUAGE_ID = "lang_id";

    /**
     * Shared with the caller and changed in place; the active flag of every entry is rewritten on
     * each response.
     */
    private final List<Country> countries;

    public BlogSelectedCountriesEndpoint(List<Country> countries) {
        this.countries = countries;
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String response, int responseCode) {
                ExecuteResult result = new ExecuteResult();
                result.success = true;
                List<Country> selectedCountries = new ArrayList<>();

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        Country country = createCountry(itemObject, i);
                        selectedCountries.add(country);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.success = false;
                }

                // mark the known countries that appear in the response as active
                for (int i = 0; i < countries.size(); i++) {
                    // Clearing first means a country missing from this reply loses a flag set by
                    // an earlier one.
                    countries.get(i).setActive(false);
                    for (int j = 0; j < selectedCountries.size(); j++) {
                        // Ids are compared with equals, so boxed ids match by value; a reply id of
                        // 7 activates the known country with id 7.
                        if (countries.get(i).getId().equals(selectedCountries.get(j).getId()))
                            countries.get(i).setActive(true);
                    }
                }

                // The result is always the caller's list, even after a parse error; then countries
                // read before the failure are still marked active and success is false.
                result.result = countries;

                return result;
            }

            private Country createCountry(JSONObject jsonObject, int order) throws JSONException {
                final Country country = new Country();

                country.setOrder(order);
                country.setName(jsonObject.getString("name"));
                country.setId(jsonObject.getLong("id_country"));

                return country;
            }
        };
    }

    @Override
    public boolean doOutput() {
        return false;
    }

    @Override
    protected String getApiPath() {
        return "/blog-list-country-by-user.php";
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
