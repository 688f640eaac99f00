/*
 * Narrows a caller-supplied country list to the countries whose ids the server returns. execute
 * parses the response into temporary Country objects, then keeps each known country whose id
 * appears among them. Unlike the other endpoints, a parse error still produces a result, built
 * from whatever elements parsed before the exception.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Country;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorySelectedCountriesEndpoint extends BaseEndpoint {
    public static final String DATA_LANGUAGE_ID = "lang_id";

    /**
     * Must not be null, because execute calls size() on it for every response.
     */
    private final List<Country> countries;

    public StorySelectedCountriesEndpoint(List<Country> countries) {
        this.countries = countries;
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String result, int status) {
                ExecuteResult executeResult = new ExecuteResult();

                executeResult.success = true;


                List<Country> selectedCountries = new ArrayList<>();

                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonCountry = array.getJSONObject(i);
                        // The array index becomes the order, but the returned objects come from
                        // the constructor list, so this order never reaches the result.
                        Country country = createCountry(jsonCountry, i);
                        selectedCountries.add(country);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // After a failure the filtering below still runs on the countries parsed so
                    // far; the result is set even though success is false.
                    executeResult.success = false;
                }


                // Keep only known countries that the server listed
                List<Country> countriesContainingStories = new ArrayList<>();

                // The output follows the constructor list's order, not the server's. With known CZ
                // id 1, SK id 2 and PL id 3 and a response of ids 3 and 1, the result is CZ, PL. A
                // duplicate id in the response adds that country twice.
                for (int i = 0; i < countries.size(); i++) {
                    for (int j = 0; j < selectedCountries.size(); j++) {
                        if (countries.get(i).getId().equals(selectedCountries.get(j).getId())) {
                            countriesContainingStories.add(countries.get(i));
                        }
                    }
                }

                executeResult.result = countriesContainingStories;

                return executeResult;
            }

            private Country createCountry(final JSONObject jsonCountry, int order) throws JSONException {
                Country country = new Country();
                country.setOrder(order);
                country.setName(jsonCountry.getString("name"));
                country.setId(jsonCountry.getLong("id_country"));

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
        return "/stories-world-country-list.php";
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
