/*
 * Fetches the countries for a GPS section and merges the server's answer into a list owned by the
 * caller. getApiPath picks the server script from the section. The executor parses the JSON array
 * into temporary Country objects and marks each caller country active when its id appears in that
 * response. It then sorts the caller's list in place so active countries come first. The list
 * given to the constructor is changed and returned as the result, so callers see the changes on
 * their own list.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.GpsSection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GpsSelectedCountriesEndpoint extends BaseEndpoint {

    public static final String DATA_LANGUAGE_ID = "lang_id";
    /**
     * Owned by the caller; execute sets each element's active flag and reorders this list itself,
     * not a copy.
     */
    private final List<Country> countries;

    private final GpsSection section;

    // Country ids that may be active in the state district section
    private static final Long ids[] = new Long[]{58L, 178L, 109L, 209L, 100L, 35L, 21L, 179L, 55L, 76L, 83L, 182L, 197L, 14L, 202L};

    public GpsSelectedCountriesEndpoint(List<Country> countries, GpsSection section) {
        this.countries = countries;
        this.section = section;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    protected String getApiPath() {
        // Only STATE_DISTRICT has a separate script; every other section value, including null,
        // uses the GPS list script.
        if (section == GpsSection.STATE_DISTRICT) {
            return "/state-district-list-country.php";
        }
        return "/gps-list-country.php";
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
                List<Country> returned = new ArrayList<>();
                try {
                    JSONArray jsonArr = new JSONArray(json);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        Country c = createCountry(jsonArr.getJSONObject(i), i);
                        returned.add(c);
                    }
                } catch (JSONException e) {
                    // A malformed body sets success false, but any countries parsed before the
                    // error are still used below.
                    e.printStackTrace();
                    result.success = false;
                }

                // In STATE_DISTRICT a caller country becomes active only if its id is both in the
                // response and in ids, so a returned id that is missing from ids leaves that
                // country inactive.
                if (section == GpsSection.STATE_DISTRICT) {
                    List<Long> idList = Arrays.asList(ids);
                    for (int p = 0; p < countries.size(); p++) {
                        // Each country is reset first, so one that is absent from this response is
                        // deactivated even if an earlier call activated it.
                        countries.get(p).setActive(false);
                        for (int i = 0; i < returned.size(); i++) {
                            if (idList.contains(countries.get(p).getId())) {
                                if (countries.get(p).getId().equals(returned.get(i).getId())) {
                                    countries.get(p).setActive(true);
                                }
                            }
                        }
                    }
                } else {
                    for (int p = 0; p < countries.size(); p++) {
                        countries.get(p).setActive(false);
                        for (int i = 0; i < returned.size(); i++) {
                            if (countries.get(p).getId().equals(returned.get(i).getId())) {
                                countries.get(p).setActive(true);
                            }
                        }
                    }
                }

                // Active countries sort before inactive ones, and two active ones sort by the
                // order value they already hold. The order set in createCountry lives only on the
                // temporary objects and is not copied over. Two inactive countries compare equal,
                // and Collections.sort is stable, so they keep their previous relative positions.
                Collections.sort(countries, (o1, o2) -> {
                    if (o1.isActive() && o2.isActive()) {
                        return Integer.compare(o1.getOrder(), o2.getOrder());
                    }
                    return Boolean.compare(o2.getActive(), o1.getActive());
                });

                result.result = countries;

                return result;
            }

            private Country createCountry(JSONObject jsonObject, int defOrder) throws JSONException {
                Country c = new Country();
                // The position in the response array, stored only on the temporary object.
                c.setOrder(defOrder);
                c.setName(jsonObject.getString("name"));
                c.setId(jsonObject.getLong("id_country"));

                return c;
            }
        };
    }
}
