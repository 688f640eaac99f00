/*
 * Parses the blocked-users response into a list of UserInfo, one per JSON array element, kept in
 * array order. A JSONException on any element gives an unsuccessful result with no list.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockedListEndopoint extends BaseEndpoint {

	@Override
	protected String getApiPath() {
		return "/user-block-list.php";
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
				// Cleared only in the catch. An empty array still succeeds, with an empty list.
				r.success = true;
				try {
					List<UserInfo> list = new ArrayList<UserInfo>();

					JSONArray ja = new JSONArray(result);
					for (int i=0; i<ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						UserInfo us = createUser(jo);
						list.add(us);
					}

					r.result = list;
				} catch (JSONException e) {
					e.printStackTrace();
					r.success = false;
				}
				
				return r;
			}

			// The server's name key fills the display name, and every user built here gets block
			// set to 1. Name, id, city, country and photo are required.
			private UserInfo createUser(JSONObject jo) throws JSONException {
				UserInfo u = new UserInfo();
				u.setDisplayName(jo.getString("name"));
				u.setId(jo.getLong("id"));
				u.setCity(jo.getString("city"));
				u.setCountry(jo.getString("country"));
				u.setPhotoURL(jo.getString("photo"));
				u.setBlock(1);
                // A story flag is set only when its key exists. Values of 1 or more count as true.
                if (jo.has("has_stories")) {
                    u.setHasStory(jo.getInt("has_stories") >= 1);
                }
                if (jo.has("stories_viewed_by_user")) {
                    u.setPlayedStory(jo.getInt("stories_viewed_by_user") >= 1);
                }

				return u;
			}

		};
	}

	@Override
	public String getMethod() {
		return "GET";
	}
}
