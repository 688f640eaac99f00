/*
 * Fetches per-category counts and writes them onto the category list given to the constructor.
 * execute then sorts that same list by position and returns it as the result. Because the list is
 * changed in place, every other holder of it sees the new counts and order.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.BazzarCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BazzarSelectedCategoriesEndpoint extends BaseEndpoint {

	private final List<BazzarCategory> categories;
	
	public BazzarSelectedCategoriesEndpoint(List<BazzarCategory> categories) {
		this.categories = categories;
	}
	
	public static final String DATA_LANGUAGE_ID = "lang_id";
	
	@Override
	protected String getApiPath() {
		return "/bazzar-category-stats.php";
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
				
				// Created before the try, so the merge below still runs after a parse failure. In
				// that case it uses only the entries parsed before the error.
				List<BazzarCategory> newList = new ArrayList<BazzarCategory>();
				try {
					JSONArray ja = new JSONArray(result);
					for (int i=0; i<ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						BazzarCategory c = createCategory(jo);
						newList.add(c);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					r.success = false;
				}

				// Each known category is reset to 0 and then takes the count of the response entry
				// with the same id. Categories missing from the response end at 0. A repeated id
				// leaves the count of its last entry.
				for (int i=0; i<categories.size(); ++i) {
					categories.get(i).setCount(0);
					for (int j=0; j<newList.size(); ++j) {
						if (categories.get(i).getId().equals(newList.get(j).getId())) {
							categories.get(i).setCount(newList.get(j).getCount());
						}
					}
				}
				
				// Sorted ascending by position. Categories with equal positions keep their
				// previous relative order, because Collections.sort is stable.
				Collections.sort(categories, new Comparator<BazzarCategory>() {
                    @Override
                    public int compare(BazzarCategory lhs, BazzarCategory rhs) {
                        return Integer.compare(lhs.getPosition(), rhs.getPosition());
                    }
                });

				r.result = categories;
				
				return r;
			}
			
			// Reads only the id and count; these objects carry data for the merge and are never
			// returned.
			private BazzarCategory createCategory(JSONObject jo) throws JSONException {
                BazzarCategory item = new BazzarCategory();
                item.setId(jo.getLong("id_category"));
                item.setCount(jo.getInt("count"));
				return item;
			}
		};
	}

	@Override
	public String getMethod() {
		return "GET";
	}

}
