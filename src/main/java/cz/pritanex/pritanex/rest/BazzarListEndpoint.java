/*
 * Turns the response of a bazzar listing request into a list of BazzarItem, one per element of the
 * JSON array, kept in array order. The fav flag chosen at construction decides which of two server
 * paths is called. The offset numbers the items so that a later page continues the order of
 * earlier ones. Category and country are resolved against the lists given to the constructor. A
 * JSONException on any element discards the whole list and marks the result unsuccessful.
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

public class BazzarListEndpoint extends BaseEndpoint {

	private final List<Country> countries;
	private final List<BazzarCategory> categories;
	/**
	 * Order given to the first item of this response; the three-argument constructor passes 0.
	 */
	private final int offset;
	/**
	 * When true, the favourites path is called instead of the general list path.
	 */
	private final boolean fav;
	
	public BazzarListEndpoint(List<Country> countries, List<BazzarCategory> categories, boolean fav) {
		this(countries, categories, 0, fav);
	}
	
	public BazzarListEndpoint(List<Country> countries, List<BazzarCategory> categories, int offset, boolean fav) {
		this.countries = countries;
		this.categories = categories;
		this.offset = offset;
		this.fav = fav;
	}
	
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_SHOW_USER_ID = "id_user_show";
	public static final String DATA_HASH = "hash";
	public static final String DATA_OFFSET = "offset";
	public static final String DATA_SEARCH = "search";
	
	@Override
	protected String getApiPath() {
		if (!fav) {
			return "/bazzar-list.php";
		} else {
			return "/bazzar-fav-list.php";
		}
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
				try {
					JSONArray ja = new JSONArray(result);
					List<BazzarItem> list = new ArrayList<BazzarItem>();
					// An empty array yields an empty list, and success stays true.
					for (int i=0; i<ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						// Orders are absolute across pages: with offset 20, the element at i 2
						// gets order 22.
						BazzarItem newNewsItem = createItem(jo, offset + i);
						list.add(newNewsItem);
					}

					// Assigned only after the loop, so one failing element leaves no partial list
					// in the result.
					r.result = list;
				} catch (JSONException e) {
					e.printStackTrace();
					r.success = false;
				}
				
				return r;
			}
			
			// Maps the same keys as BazzarDetailEndpoint and also stores the order. Every key read
			// with get is required; reaction_type alone defaults to 0.
			private BazzarItem createItem(JSONObject jo, int order) throws JSONException {
				BazzarItem item = new BazzarItem();
				item.setOrder(order);
				item.setId(jo.getLong("id"));
				
				// Semicolons and surrounding spaces are stripped, so ";5;" parses to 5. A value
				// that ends up empty leaves the category unset. Non-numeric text throws
				// NumberFormatException, which is not caught in execute.
				String idcat = jo.getString("id_category").replace(";", "").trim();
				if (!idcat.isEmpty()) {
					item.setCategoryId(Long.parseLong(idcat));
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
				
				// Each group of six numbered keys becomes a list in key order: index 0 holds the
				// _1 value and index 5 holds the _6 value.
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
				
				// An unmatched id leaves the country null and the currency unset.
				Country c = getCountry(item.getCountryId());
				item.setCountry(c);
				if (c != null) {
					item.setCurrency(c.getCurrency());
				}
				
				item.setUserInfo(createUser(jo.getJSONObject("user")));
				return item;
			}
			
			// Returns an empty UserInfo when the object has no id. Unlike the detail parser, it
			// does not resolve a country name, but it does read story flags.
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
				u.setAccountType(jo.getInt("type"));
				u.setRegistered(jo.getString("registred"));
				u.setPhotoURL(jo.getString("photo"));
				u.setLangsRaw(jo.getString("id_langs"));
				u.setTotalGallery(jo.getInt("total_gallery"));
				u.setTotalBlog(jo.getInt("total_blog"));
                // The story flags are optional. An absent key leaves the flag unset. A present
                // value of 1 or more counts as true, so 0 and negative values count as false.
                if (jo.has("has_stories")) {
                    u.setHasStory(jo.getInt("has_stories") >= 1);
                }
                if (jo.has("stories_viewed_by_user")) {
                    u.setPlayedStory(jo.getInt("stories_viewed_by_user") >= 1);
                }

				return u;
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
			
			// Returns the first category with this id, or null.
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
