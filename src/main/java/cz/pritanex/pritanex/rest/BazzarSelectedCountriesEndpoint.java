/*
 * Fetches the countries that have listings and marks them active on the country list given to the
 * constructor. execute then sorts that same list in place and returns it as the result. Each
 * country's index in the server's array becomes its order, and the sort uses that order to rank
 * the active countries.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BazzarSelectedCountriesEndpoint extends BaseEndpoint {

	private final List<Country> countries;
	
	public BazzarSelectedCountriesEndpoint(List<Country> countries) {
		this.countries = countries;
	}
	
	public static final String DATA_LANGUAGE_ID = "lang_id";
	private static final Long[] ids = new Long[] { 58l, 178l, 109l, 209l, 100l, 35l, 21l };
	
	@Override
	protected String getApiPath() {
		return "/bazzar-list-country.php";
	}

	@Override
	public boolean doOutput() {
		return false;
	}
	
	@Override
	public BaseExecutor getExecutor() {
		return new BaseExecutor() {
			@Override
			ExecuteResult execute(String result, int responseCode) {
				ExecuteResult r = new ExecuteResult();
				r.success = true;
				
				List<Country> newList = new ArrayList<Country>();
				try {
					JSONArray ja = new JSONArray(result);
					for (int i=0; i<ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						Country c = createCountry(jo, i);
						newList.add(c);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					r.success = false;
				}

				// Maps a country id to its index in the response. Entries are added only for
				// countries marked active, so the comparator finds an entry whenever both sides
				// are active. A repeated id keeps its last index.
				final Map<Long, Integer> serverOrder = new HashMap<Long, Integer>();
				// Every country starts inactive, so a country absent from the response stays
				// inactive. Example: a response listing id 7 and then id 3 makes 7 active with
				// order 0 and 3 active with order 1.
				for (int i=0; i<countries.size(); ++i) {
					countries.get(i).setActive(false);
					for (int j=0; j<newList.size(); ++j) {
						if (countries.get(i).getId().equals(newList.get(j).getId())) {
							countries.get(i).setActive(true);
							serverOrder.put(countries.get(i).getId(), newList.get(j).getOrder());
						}
					}
				}
				
                // active countries first, in the order returned by the server
                Collections.sort(countries, new Comparator<Country>() {
                    @Override
                    public int compare(Country lhs, Country rhs) {
                        // Two active countries compare by their response index. Otherwise,
                        // Boolean.compare with swapped arguments puts active before inactive. Two
                        // inactive countries compare equal, so they keep their previous relative
                        // order.
                        if (lhs.isActive() && rhs.isActive()) {
                            return Integer.compare(serverOrder.get(lhs.getId()), serverOrder.get(rhs.getId()));
                        } else {
                            return Boolean.compare(rhs.getActive(), lhs.getActive());
                        }
                    }
                });

				r.result = countries;
				
				return r;
			}
			
			// The order is the element's index in the response array. The name read here is not
			// copied onto the shared list.
			private Country createCountry(JSONObject jo, int order) throws JSONException {
				Country item = new Country();
				item.setOrder(order);
				item.setName(jo.getString("name"));
				item.setId(jo.getLong("id_country"));
				return item;
			}
		};
	}

	@Override
	public String getMethod() {
		return "GET";
	}

}
