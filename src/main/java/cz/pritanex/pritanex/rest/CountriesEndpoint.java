/*
 * Loads the country list with a GET and parses the JSON array response into Country objects. Each
 * object keeps its array index as its order. execute maps every element through createCountry. A
 * missing or mistyped field in any element throws JSONException, which discards the whole list and
 * marks the result failed.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Country;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountriesEndpoint extends BaseEndpoint {
    public static final String DATA_LANGUAGE_ID = "lang_id";

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(final String result, final int httpCode) {
                ExecuteResult returnResult = new BaseExecutor.ExecuteResult();

                returnResult.success = true;
                try {
                    final List<Country> countries = new ArrayList<>();
                    final JSONArray jsonCountries = new JSONArray(result);
                    for (int i = 0; i < jsonCountries.length(); i++) {
                        countries.add(createCountry(jsonCountries.getJSONObject(i), i));
                    }

                    returnResult.result = countries;
                } catch (JSONException e) {
                    e.printStackTrace();
                    returnResult.success = false;
                }

                return returnResult;
            }

            private Country createCountry(final JSONObject countryObj, final int order) throws JSONException {
                final Country country = new Country();

                // order is the element's position in the response, so the third element gets 2.
                // The server's sequence survives on each object even if the list is re-sorted.
                country.setOrder(order);
                country.setName(countryObj.getString("name"));
                // id_country is read as a long. name, iso and currency are all required, and a
                // missing one fails the entire response.
                country.setId(countryObj.getLong("id_country"));
                country.setIso(countryObj.getString("iso"));
                country.setCurrency(countryObj.getString("currency"));

                return country;
            }
        };
    }

    @Override
    protected String getApiPath() {
        return "/countries.php";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public boolean doOutput() {
        return false;
    }
}
