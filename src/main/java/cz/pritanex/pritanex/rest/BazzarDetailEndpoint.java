/*
 * Turns the response of the bazzar detail request into one BazzarItem. getExecutor returns an
 * executor whose execute parses the body as a JSON array and builds the item from its first
 * object. The item's category, parent category and country, and the seller's country name, are
 * looked up in the lists given to the constructor. Those lists must therefore be filled before
 * execute runs.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.BazzarCategory;
import cz.pritanex.pritanex.model.BazzarItem;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BazzarDetailEndpoint extends BaseEndpoint {

	/**
	 * Searched by numeric id for the item's country and currency, and by ISO code for the seller's
	 * country name; only read here.
	 */
	private final List<Country> countries;
	private final List<BazzarCategory> categories;
	
	public BazzarDetailEndpoint(List<Country> countries, List<BazzarCategory> categories) {
		this.countries = countries;
		this.categories = categories;
	}
	
	public static final String DATA_ITEM_ID = "id";
	public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_SHOW_USER_ID = "id_user_show";
	public static final String DATA_HASH = "hash";
	
	@Override
	protected String getApiPath() {
		return "/bazzar-detail.php";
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
				// Success starts true and is cleared only in the catch, so a successful result
				// always carries the parsed item.
				ExecuteResult r = new ExecuteResult();
				r.success = true;
				try {
					JSONArray ja = new JSONArray(result);
					// Only the first element is used. An empty array makes this call throw
					// JSONException, so the result is unsuccessful and has no item.
					JSONObject jo = ja.getJSONObject(0);
					
					BazzarItem item = createItem(jo);
					
					r.result = item;
				} catch (JSONException e) {
					e.printStackTrace();
					r.success = false;
				}
				
				return r;
			}
			
			// Every key read with getString or getInt must be present with a fitting type, or a
			// JSONException aborts the whole item. reaction_type is the only item field that falls
			// back, to 0.
			private BazzarItem createItem(JSONObject jo) throws JSONException {
				BazzarItem item = new BazzarItem();
				item.setId(jo.getLong("id"));
                
                // The category arrives as a string: semicolons are removed and whitespace is
                // trimmed before parsing, so ";12; " becomes 12. If nothing is left, the category
                // id and category stay unset. Long.parseLong throws NumberFormatException on other
                // text, and that is not the JSONException caught in execute.
                String idcat = jo.getString("id_category").replace(";", "").trim();
                if (!idcat.isEmpty()) {
                    item.setCategoryId(Long.parseLong(idcat));
                    // getCategory returns null for an id that is not in the list, so the category
                    // can be null even when an id is set.
                    item.setCategory(getCategory(item.getCategoryId()));
                }
                
                idcat = jo.getString("id_category_parent").replace(";", "").trim();
                if (!idcat.isEmpty()) {
                    item.setParentCategoryId(Long.parseLong(idcat));
                    item.setParentCategory(getCategory(item.getParentCategoryId()));
                }

                item.setCountryId(jo.getLong("id_country"));
				item.setName(jo.getString("name"));
				item.setText(jo.getString("text"));
				item.setCity(jo.getString("city"));
				item.setPrice(jo.getInt("price"));
				item.setItemState(jo.getInt("item_state"));
				item.setState(jo.getInt("state"));
				item.setApproved(jo.getInt("approved"));
				item.setLikes(jo.getInt("likes"));
                item.setViews(jo.getInt("views"));
				item.setLikesDay(jo.getInt("likes_day"));
				item.setUnread(jo.getInt("unread"));
                item.setLikesMonth(jo.getInt("likes_month"));
                item.setReaction(jo.optInt("reaction_type",0));
				item.setFavourite(jo.getInt("status_favourite"));
				item.setDateTime(jo.getString("date_time"));
                item.setDateTimeUpdated(jo.getString("date_time_updated"));
				item.setDateTimeApproved(jo.getString("date_time_approved"));
				item.setDateTimeUntil(jo.getString("date_time_active_untill"));
				
				// The six numbered type, video URL, video id and image keys are collected in key
				// order, so index 0 holds the _1 value and index 5 holds the _6 value. All six
				// keys of each group are required.
				List<Integer> types = new ArrayList<Integer>(6);
				types.add(jo.getInt("type_1"));
				types.add(jo.getInt("type_2"));
				types.add(jo.getInt("type_3"));
				types.add(jo.getInt("type_4"));
				types.add(jo.getInt("type_5"));
				types.add(jo.getInt("type_6"));
				item.setTypes(types);
				
				List<String> videoUrls = new ArrayList<String>(6);
				videoUrls.add(jo.getString("video_url_1"));
				videoUrls.add(jo.getString("video_url_2"));
				videoUrls.add(jo.getString("video_url_3"));
				videoUrls.add(jo.getString("video_url_4"));
				videoUrls.add(jo.getString("video_url_5"));
				videoUrls.add(jo.getString("video_url_6"));
				item.setVideoUrls(videoUrls);
				
				List<String> videoIds = new ArrayList<String>(6);
				videoIds.add(jo.getString("video_id_1"));
				videoIds.add(jo.getString("video_id_2"));
				videoIds.add(jo.getString("video_id_3"));
				videoIds.add(jo.getString("video_id_4"));
				videoIds.add(jo.getString("video_id_5"));
				videoIds.add(jo.getString("video_id_6"));
				item.setVideoIds(videoIds);
				
				List<String> images = new ArrayList<String>(6);
				images.add(jo.getString("image_1"));
				images.add(jo.getString("image_2"));
				images.add(jo.getString("image_3"));
				images.add(jo.getString("image_4"));
				images.add(jo.getString("image_5"));
				images.add(jo.getString("image_6"));
				item.setImages(images);
				
				// If no country matches the id, the country is null and the currency is left
				// unset.
				Country c = getCountry(item.getCountryId().longValue());
				item.setCountry(c);
				if (c != null) {
					item.setCurrency(c.getCurrency());
				}
				
				item.setUserInfo(createUser(jo.getJSONObject("user")));
				return item;
			}
			
			// Returns an empty UserInfo when the object has no id, so the item never gets a null
			// user. Once id is present, every key read below is required.
			private UserInfo createUser(JSONObject jo) throws JSONException {
				UserInfo u = new UserInfo();
				if (!jo.has("id")) {
					return u;
				}
								
				u.setId(jo.getInt("id"));
				u.setDisplayName(jo.getString("display_name"));
				u.setCompanyName(jo.getString("c_name"));
				u.setCompanyId(jo.getString("c_id"));
				u.setFirstName(jo.getString("first_name"));
				u.setLastName(jo.getString("last_name"));
				u.setCity(jo.getString("city"));
				u.setStreet(jo.getString("street"));
				u.setZipCode(jo.getString("zip_code"));
				u.setSex(jo.getInt("sex"));
				u.setBirthDate(jo.getString("date_birth"));
				u.setLangId(jo.getInt("id_lang"));
				u.setCountry(jo.getString("country"));
                // The user's country string is matched against ISO codes ignoring case. The
                // country name is set only when a match is found.
                Country userCountry = getCountry(u.getCountry());
                if (userCountry != null) {
                    u.setCountryName(userCountry.getName());
                }
				u.setAccountType(jo.getInt("type"));
				u.setRegistered(jo.getString("registred"));
				u.setPhotoURL(jo.getString("photo"));
				u.setLangsRaw(jo.getString("id_langs"));
				u.setTotalGallery(jo.getInt("total_gallery"));
				u.setTotalBlog(jo.getInt("total_blog"));
				u.setFavourite(jo.getInt("status_favourite"));

				return u;
			}
			
			// Returns the first country whose ISO code equals the text ignoring case, or null.
			private Country getCountry(String country) {
				for (Country c : countries) {
					if (c.getIso().equalsIgnoreCase(country)) {
						return c;
					}
				}

				return null;
			}
			
			// Returns the first country with this id, or null.
			private Country getCountry(long id) {
				for (Country c : countries) {
					if (c.getId() == id) {
						return c;
					}
				}

				return null;
			}
			
			// Returns the first category with this id, or null. Later duplicates are never
			// reached.
			private BazzarCategory getCategory(long id) {
				for (BazzarCategory c : categories) {
					if (c.getId() == id) {
						return c;
					}
				}

				return null;
			}
			
		};
	}

	@Override
	public String getMethod() {
		return "GET";
	}
}
