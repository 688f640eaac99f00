/*
 * Converts the JSON array from the stats GET request into ranked TopProfile objects, each with
 * position, like, dislike, view, gallery and blog totals and a UserInfo read from a nested user
 * object. execute calls createProfile for each element, and createProfile calls createUser; a
 * JSONException anywhere marks the whole result unsuccessful. Country names are looked up by
 * case-insensitive ISO match in the constructor's list.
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

public class TopProfilesEndpoint extends BaseEndpoint {

	public static final String DATA_LANGUAGE = "lang";
	public static final String DATA_HASH = "hash";
	public static final String DATA_USER_ID = "id_user";
	public static final String DATA_COUNTRY_ID = "id_country";

	private final List<Country> countries;

	/**
	 * An empty list makes the country lookup find nothing, so countryName stays unset while the
	 * loop still runs without error.
	 */
	public TopProfilesEndpoint() {
		countries = new ArrayList<>();
	}

	/**
	 * A null list here makes createUser throw, because it iterates countries without a null check.
	 */
	public TopProfilesEndpoint(List<Country> countries) {
		this.countries = countries;
	}

	@Override
	protected String getApiPath() {
		return "/stats-custom.php";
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
					List<TopProfile> topProfiles = new ArrayList<>();
					JSONArray arr = new JSONArray(data);
					for (int i = 0; i < arr.length(); i++) {
						topProfiles.add(createProfile(arr.getJSONObject(i)));
					}
					result.result = topProfiles;
				} catch (JSONException e) {
					e.printStackTrace();
					result.success = false;
				}
				return result;
			}

			private TopProfile createProfile(JSONObject obj) throws JSONException {
				TopProfile profile = new TopProfile();
				// Unlike the follow lists, the user is nested under the user key, while the
				// ranking totals sit on the outer object.
				profile.setUser(createUser(obj.getJSONObject("user")));
				profile.setPosition(obj.getInt("position"));
				profile.setLikes(obj.getInt("total_likes"));
				profile.setDislikes(obj.getInt("total_dislikes"));
				profile.setViews(obj.getInt("total_views"));
				profile.setGalleryCount(obj.getInt("total_gallery"));
				profile.setBlogCount(obj.getInt("total_blog"));

				return profile;
			}

			private UserInfo createUser(JSONObject item) throws JSONException {
				UserInfo obj = new UserInfo();
				// Without an id the user is left empty; the outer totals are still required.
				if (!item.has("id"))
					return obj;
				obj.setId(item.getInt("id"));
				obj.setDisplayName(item.getString("display_name"));
				obj.setCompanyName(item.getString("c_name"));
				obj.setCompanyId(item.getString("c_id"));
				obj.setFirstName(item.getString("first_name"));
				obj.setLastName(item.getString("last_name"));
				obj.setCity(item.getString("city"));
				obj.setStreet(item.getString("street"));
				obj.setZipCode(item.getString("zip_code"));
				obj.setSex(item.getInt("sex"));
				obj.setBirthDate(item.getString("date_birth"));
				obj.setLangId(item.getInt("id_lang"));
				obj.setCountry(item.getString("country"));
				obj.setAccountType(item.getInt("type"));
				obj.setRegistered(item.getString("registred"));
				obj.setPhotoURL(item.getString("photo"));
				obj.setLangsRaw(item.getString("id_langs"));
				// Favourite status comes from is_fav, and it is required here rather than
				// optional.
				obj.setFavourite(item.getInt("is_fav"));
				if(item.has("has_stories"))
					obj.setHasStory(item.getInt("has_stories") >= 1);
				if(item.has("stories_viewed_by_user"))
					obj.setPlayedStory(item.getInt("stories_viewed_by_user") >= 1);

				// The first ISO match, ignoring case, sets countryName; with no match it stays
				// unset.
				String country_code = item.getString("country");
				for (Country country : countries) {
					if (country.getIso().equalsIgnoreCase(country_code)) {
						obj.setCountryName(country.getName());
						break;
					}
				}
				return obj;
			}
		};
	}
}
