/*
 * Parses the JSON array from the top-posts GET request into GalleryItem objects, resolving
 * fishing, fish and country ids against the lookup lists given to the constructor. getExecutor
 * returns an executor whose execute walks the array and builds each item with createItem, which
 * builds nested users with createUser and their languages with createLanguages. The executor
 * shares the mutable offset field with its endpoint, so each execute call lowers it and later
 * responses get different order numbers. A required key that is missing or of the wrong type
 * aborts the whole parse and marks the result unsuccessful.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.Fish;
import cz.pritanex.pritanex.model.Fishing;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Top9ListEndpoint extends BaseEndpoint {

	public static final String DATA_LANGUAGE = "lang";
	public static final String DATA_HASH = "hash";
	public static final String DATA_USER_ID = "id_user";
	public static final String DATA_SHOW_USER_ID = "id_user_show";
	public static final String DATA_SEARCH = "search";
	public static final String DATA_OFFSET = "offset";

	/**
	 * Lookup tables searched linearly by id; each may be null, in which case the matching getX
	 * returns null and the item keeps only the raw id.
	 */
	private final List<Country> countries;
	private final List<Fish> fishes;
	private final List<Fishing> fishings;
	/**
	 * Must be non-null whenever a post's user object has an id, because createLanguages iterates
	 * it without a null check.
	 */
	private final List<Language> languages;
	private final boolean fav;
	/**
	 * Not final: the executor decrements it on every execute call, so it carries state across
	 * responses handled by the same endpoint instance.
	 */
	private int offset;

	/**
	 * Delegates with fav false and offset 0.
	 */
	public Top9ListEndpoint(List<Country> countries, List<Fish> fishes, List<Fishing> fishings, List<Language> languages) {
		this(countries, fishes, fishings, languages, false);
	}

	public Top9ListEndpoint(List<Country> countries, List<Fish> fishes, List<Fishing> fishings, List<Language> languages, boolean fav) {
		this(countries, fishes, fishings, languages, fav, 0);
	}

	public Top9ListEndpoint(List<Country> countries, List<Fish> fishes, List<Fishing> fishings, List<Language> languages, boolean fav, int offset) {
		this.countries = countries;
		this.fishes = fishes;
		this.fishings = fishings;
		this.languages = languages;
		this.offset = offset;
		this.fav = fav;
	}

	@Override
	protected String getApiPath() {
		return "/top-posts.php";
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
					JSONArray arr = new JSONArray(data);
					List<GalleryItem> items = new ArrayList<>();
					// Offset is lowered before the loop, so orders count from the new value: with
					// offset 0 and nine posts, offset becomes -9 and the items get orders -18
					// through -10; a second nine-post response on the same instance gives -27
					// through -19.
					offset -= arr.length();
					for (int i = 0; i < arr.length(); i++) {
						GalleryItem item = createItem(arr.getJSONObject(i), offset + i - 9);
						items.add(item);
					}
					result.result = items;
				} catch (JSONException e) {
					e.printStackTrace();
					result.success = false;
				}
				return result;
			}

			// Required fields use get* and throw if absent or mistyped, which fails the whole
			// response; optional fields use opt* defaults or a has check first.
			private GalleryItem createItem(JSONObject obj, int order) throws JSONException {
				GalleryItem item = new GalleryItem();
				item.setOrder(order);
				item.setId(obj.getLong("id"));
				item.setUserId(obj.getInt("id_user"));
				item.setName(obj.getString("name"));
				item.setFishingTypeId(obj.getInt("id_fishing_type"));
				// The resolved model is set only when found in the lookup list; otherwise the item
				// keeps just the raw type id.
				Fishing fishing = getFishing(item.getFishingTypeId());
				if (fishing != null)
					item.setFishing(fishing);
				item.setFishTypeId(obj.getInt("id_fish_type"));
				Fish fish = getFish(item.getFishTypeId());
				if (fish != null)
					item.setFish(fish);
				item.setCountryId(obj.getInt("id_country"));
				Country country = getCountry(item.getCountryId());
				if (country != null)
					item.setCountry(country);
				item.setCity(obj.getString("city"));
				item.setCity2(obj.getString("city_2"));
				item.setCity3(obj.getString("city_3"));
				item.setState(obj.getInt("state"));
				item.setApproved(obj.getInt("approved"));
				item.setType(obj.getInt("type"));
				item.setDateTime(obj.getString("date_time"));
				item.setVideoUrl(obj.getString("video_url"));
				item.setVideoId(obj.getString("video_id"));
				item.setLikes(obj.getInt("likes"));
				item.setDislikes(obj.getInt("dislikes"));
				item.setComments(obj.getInt("comments"));
				item.setViews(obj.getInt("views"));
				item.setLikesDay(obj.getInt("likes_day"));
				item.setFishSize(obj.getInt("fish_size"));
				item.setFishWeight(obj.getInt("fish_weight"));
				item.setUnread(obj.getInt("unread"));
				item.setImage(obj.getString("image"));
				// Per-viewer statuses default to 0 when the response omits them.
				item.setStatusLike(obj.optInt("status_like", 0));
				item.setStatusDislike(obj.optInt("status_dislike", 0));
				item.setStatusFav(obj.optInt("status_favourite", 0));
				item.setUser(createUser(obj.getJSONObject("user")));
				// Missing image dimensions default to 1, so this default never yields a zero width
				// or height and gives a 1:1 shape when both are absent.
				item.setWidth(obj.optInt("image_width", 1));
				item.setHeight(obj.optInt("image_height", 1));
				item.setReaction1(obj.getInt("count_reaction_type_1"));
				item.setReaction2(obj.getInt("count_reaction_type_2"));
				item.setReaction3(obj.getInt("count_reaction_type_3"));
				item.setReaction4(obj.getInt("count_reaction_type_4"));
				item.setReaction5(obj.getInt("count_reaction_type_5"));
				item.setReaction6(obj.getInt("count_reaction_type_6"));
				item.setStatusReaction(obj.optInt("reaction_type", 0));
				if (obj.has("image_thumb"))
					item.setImageThumb(obj.getString("image_thumb"));
				if (obj.has("recommended"))
					item.setRecommended(obj.getBoolean("recommended"));
				if (obj.has("tag_user_1_data"))
					item.setTagUser1(createUser(obj.getJSONObject("tag_user_1_data")));
				if (obj.has("tag_user_2_data"))
					item.setTagUser2(createUser(obj.getJSONObject("tag_user_2_data")));
				if (obj.has("tag_user_3_data"))
					item.setTagUser3(createUser(obj.getJSONObject("tag_user_3_data")));
				if (obj.has("gear_1"))
					item.setGear1(obj.getString("gear_1"));
				if (obj.has("gear_2"))
					item.setGear2(obj.getString("gear_2"));
				if (obj.has("gear_3"))
					item.setGear3(obj.getString("gear_3"));

				// Tag fields use opt*, so absent keys give 0 for the id and an empty string for
				// each text.
				item.setTagId(obj.optLong("tag_item_id"));
				item.setTagCategory(obj.optString("tag_item_category"));
				item.setTagName(obj.optString("tag_item_name"));
				item.setTagPhoto(obj.optString("tag_item_photo"));
				item.setTagCity(obj.optString("tag_item_city"));
				// Tag country is resolved only when the key exists; optLong gives 0 for a
				// non-numeric value, and the ISO code is set only when that id is found in
				// countries.
				if(obj.has("tag_item_id_country")){
					long countryId = obj.optLong("tag_item_id_country");
					item.setTagCountryId(countryId);
					Country tcountry = getCountry(countryId);
					if(tcountry != null){
						item.setTagCountryCode(tcountry.getIso());
					}
				}

				return item;
			}

			// An object without id yields an empty UserInfo; once id is present, every field
			// through id_langs is required and any missing one throws.
			private UserInfo createUser(JSONObject item) throws JSONException {
				UserInfo obj = new UserInfo();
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
				// The same id_langs string is kept raw and also parsed into Language objects.
				obj.setLanguages(createLanguages(item.getString("id_langs")));
				// Story flags become true for any count of 1 or more.
				if(item.has("has_stories"))
					obj.setHasStory(item.getInt("has_stories") >= 1);
				if(item.has("stories_viewed_by_user"))
					obj.setPlayedStory(item.getInt("stories_viewed_by_user") >= 1);
				if(item.has("status_favourite"))
					obj.setFavourite(item.getInt("status_favourite"));
				if(item.has("total_guide"))
					obj.setTotalGuide(item.getInt("total_guide"));
				// Ambassador is true only for exactly 1, not for larger values.
				if(item.has("is_ambassador"))
					obj.setAmbassador(item.getInt("is_ambassador") == 1);
				return obj;
			}

			// Returns the first element with a matching id, or null for a null list or no match;
			// getFish and getFishing follow the same pattern.
			private Country getCountry(long id) {
				if (countries != null) {
					for (Country country : countries) {
						if (country.getId() == id) {
							return country;
						}
					}
				}
				return null;
			}

			private Fish getFish(long id) {
				if (fishes != null) {
					for (Fish fish : fishes) {
						if (fish.getId() == id) {
							return fish;
						}
					}
				}
				return null;
			}

			private Fishing getFishing(long id) {
				if (fishings != null) {
					for (Fishing fishing : fishings) {
						if (fishing.getId() == id) {
							return fishing;
						}
					}
				}
				return null;
			}

			// Splits on semicolons and keeps each language whose id equals a parsed piece; empty
			// or non-numeric pieces throw NumberFormatException and are skipped. Results follow
			// the order of the languages list, not of raw: with raw "3;1" and languages ordered
			// 1,2,3 the result is 1 then 3. A repeated id in raw adds that language twice.
			private List<Language> createLanguages(String raw) {
				List<Language> languageList = new ArrayList<>();
				String clean = raw.replace("^;+", "");
				clean = clean.replace(";+$", "");

				String[] split = clean.split(";");
				for (Language language : languages) {
					for (String s : split) {
						try {
							if (language.getId().equals(Long.valueOf(s))) {
								languageList.add(language);
							}
						} catch (NumberFormatException nex) {
						}
					}
				}
				// keep at most 10 languages
				if (languageList.size() > 10)
					languageList = languageList.subList(0, 10);

				// When more than ten matched, this is a subList view of the first ten.
				return languageList;
			}
		};
	}
}
