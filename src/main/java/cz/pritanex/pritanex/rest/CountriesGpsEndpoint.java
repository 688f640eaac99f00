/*
 * Fetches country bounding boxes with a GET and merges them into the country list given to the
 * constructor. execute first parses the whole response into temporary Country objects holding id,
 * iso and the four edges. Only if that fully succeeds does it copy west, north, east and south
 * onto each matching stored entry. The stored list itself is returned as the result, so its
 * objects change in place and any other holder of that list sees the new bounds.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Country;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountriesGpsEndpoint extends BaseEndpoint {
    public static final String DATA_LANGUAGE_ID = "lang_id";

    /**
     * Mutated by execute: on each successful call, matching entries get their bounds overwritten.
     */
    private List<Country> countries;

    public CountriesGpsEndpoint(final List<Country> countries) {
        this.countries = countries;
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(final String result, final int httpCode) {
                ExecuteResult returnResult = new BaseExecutor.ExecuteResult();

                returnResult.success = true;
                List<Country> coutriesInfo = new ArrayList<>();
                try {
                    final JSONArray jsonCountries = new JSONArray(result);
                    for (int i = 0; i < jsonCountries.length(); i++) {
                        coutriesInfo.add(createCountry(jsonCountries.getJSONObject(i), i));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    returnResult.success = false;
                    // Returning here skips the merge, so the stored list keeps its previous bounds
                    // when parsing fails.
                    return returnResult;
                }

                // Matching uses Country.equals. For each stored country the first equal parsed
                // entry wins, and stored countries with no match keep their old bounds. The nested
                // scan costs stored count times parsed count comparisons.
                for (Country country : countries) {
                    for (Country countryInfo : coutriesInfo) {
                        if (country.equals(countryInfo)) {
                            country.setWest(countryInfo.getWest());
                            country.setNorth(countryInfo.getNorth());
                            country.setEast(countryInfo.getEast());
                            country.setSouth(countryInfo.getSouth());
                            break;
                        }
                    }
                }

                returnResult.result = countries;

                return returnResult;
            }

            private Country createCountry(final JSONObject countryObj, final int order) throws JSONException {
                final Country country = new Country();

                // Here order is only the response index, and it is not copied onto the stored
                // countries.
                country.setOrder(order);
                country.setId(countryObj.getLong("id_country"));
                country.setIso(countryObj.getString("iso"));
                // getDouble throws for a missing or non-numeric edge, which fails the whole
                // response.
                country.setWest(countryObj.getDouble("west"));
                country.setNorth(countryObj.getDouble("north"));
                country.setEast(countryObj.getDouble("east"));
                country.setSouth(countryObj.getDouble("south"));

                return country;
            }
        };
    }

    @Override
    protected String getApiPath() {
        return "/countries_info.php";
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
