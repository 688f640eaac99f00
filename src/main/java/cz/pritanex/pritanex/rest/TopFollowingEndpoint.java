/*
 * Converts the JSON array from the user-fav-list GET request into TopProfile objects with a
 * UserInfo plus gallery and blog totals. execute calls createProfile for each element, and
 * createProfile reads both the user and the totals from that one object; a JSONException anywhere
 * fails the whole result. No favourite status is read, since every entry comes from the favourites
 * list itself, and a null countries list only skips the country-name lookup.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopFollowingEndpoint extends BaseEndpoint {

	public static final String DATA_LANGUAGE = "lang";
	public static final String DATA_HASH = "hash";
	public static final String DATA_USER_ID = "id_user";
	public static final String DATA_COUNTRY_ID = "id_country";

	private final List<Country> countries;

	public TopFollowingEndpoint(List<Country> countries) {
		this.countries = countries;
	}

	@Override
	protected String getApiPath() {
		return "/user-fav-list.php";
	}

	@Override
	public String getMethod() {
		return "GET";
	}

	@Override
	public boolean doOutput() {
		return false;
	}

	@Override
	public BaseExecutor getExecutor() {
		return new BaseExecutor() {
			@Override
			ExecuteResult execute(String data, int httpCode) {
				ExecuteResult result = new ExecuteResult();
				result.success = true;
				try {
					List<TopProfile> topFollowing = new ArrayList<>();
					JSONArray arr = new JSONArray(data);
					for (int i = 0; i < arr.length(); i++) {
						topFollowing.add(createProfile(arr.getJSONObject(i)));
					}
					result.result = topFollowing;
				} catch (JSONException e) {
					e.printStackTrace();
					result.success = false;
				}
				return result;
			}

			private TopProfile createProfile(JSONObject obj) throws JSONException {
				TopProfile profile = new TopProfile();
				profile.setUser(createUser(obj));
				profile.setGalleryCount(obj.getInt("total_gallery"));
				profile.setBlogCount(obj.getInt("total_blog"));

				return profile;
			}

			private UserInfo createUser(JSONObject item) throws JSONException {
				UserInfo obj = new UserInfo();
				// An object without id gives an empty UserInfo, but createProfile still requires
				// the totals.
				if (!item.has("id"))
					return obj;
				obj.setId(item.getInt("id"));
				obj.setDisplayName(item.getString("name"));
				obj.setCity(item.getString("city"));
				obj.setCountry(item.getString("country"));
				obj.setPhotoURL(item.getString("photo"));
				if(item.has("has_stories"))
					obj.setHasStory(item.getInt("has_stories") >= 1);
				if(item.has("stories_viewed_by_user"))
					obj.setPlayedStory(item.getInt("stories_viewed_by_user") >= 1);

				String country_code = item.getString("country");
				// The first Country whose ISO code matches, ignoring case, names the country; with
				// no match or a null list the name stays unset.
				if(countries != null) {
					for (Country country : countries) {
						if (country.getIso().equalsIgnoreCase(country_code)) {
							obj.setCountryName(country.getName());
							break;
						}
					}
				}
				return obj;
			}
		};
	}
}
