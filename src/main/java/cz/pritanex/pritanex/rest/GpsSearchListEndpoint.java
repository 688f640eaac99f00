/*
 * Fetches a list of GPS items with a GET and turns the server's JSON array into GpsItem objects,
 * one per element and in response order. The section given at construction picks both the server
 * script and the parser. District rows are read by createDistrictGpsItem, whose layout depends on
 * each row's country code. Rows for ALL pick their parser from their own id_category. Every other
 * section uses createGpsItem, which fills a full record and may nest a UserInfo built by
 * createUser. The languages and countries lists passed to the constructor are shared lookup tables
 * that turn ids and ISO codes into model objects. A JSONException from any required key aborts the
 * whole list.
 */
package cz.pritanex.pritanex.rest;

import com.google.android.gms.maps.model.LatLng;

import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.GpsItem;
import cz.pritanex.pritanex.model.GpsSection;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GpsSearchListEndpoint extends BaseEndpoint {

    /**
     * Parameter key names kept as constants; none of them is read in this class.
     */
    public static final String DATA_SEARCH = "search";
    public static final String DATA_COUNTRY_ID = "ids_country";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_CATEGORY = "id_category";
    public static final String DATA_OFFSET = "offset";
    public static final String DATA_HASH = "hash";
    public static final String DATA_LANGUAGE = "lang";

    /**
     * Known languages, used to turn the numeric language ids of items and of their users into
     * Language objects.
     */
    private final List<Language> languages;

    private final GpsSection section;
    /**
     * Known countries, matched by ISO code for district rows and by id for full records.
     */
    private final List<Country> countries;

    public GpsSearchListEndpoint(List<Language> languages, GpsSection section, List<Country> countries) {
        this.languages = languages;
        this.section = section;
        this.countries = countries;
    }

    @Override
    protected String getApiPath() {
        // STATE_DISTRICT and ALL each have their own script; every other section goes to the GPS
        // list script.
        if (section == GpsSection.STATE_DISTRICT)
            return "/grounds-search.php";
        else if (section == GpsSection.ALL)
            return "/map-list.php";

        return "/gps-list.php";
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String output, int responseCode) {
                ExecuteResult res = new ExecuteResult();

                // Success is assumed until a JSONException; one bad element fails the whole list
                // and leaves result unset.
                res.success = true;

                try {
                    JSONArray resp = new JSONArray(output);

                    List<GpsItem> items = new ArrayList<>();

                    for (int i = 0; i < resp.length(); i++) {
                        // The endpoint's fixed section chooses the parser for every element alike,
                        // except for ALL, which defers the choice to each row.
                        if (section == GpsSection.STATE_DISTRICT){
                            items.add(createDistrictGpsItem(resp.getJSONObject(i)));
                        } else if (section == GpsSection.ALL) {
                            items.add(createAllItem(resp.getJSONObject(i)));
                        } else {
                            items.add(createGpsItem(resp.getJSONObject(i), section));
                        }
                    }

                    res.result = items;

                } catch (JSONException e) {
                    e.printStackTrace();
                    res.success = false;
                }

                return res;
            }

            private GpsItem createAllItem(JSONObject jsonGpsItem) throws JSONException {
                // Map list rows carry their own id_category, so district rows still get the
                // country-specific layout while other rows get the full record parser with the
                // row's own section.
                GpsSection section = GpsSection.getByStringId(jsonGpsItem.getString("id_category"));
                if (section == GpsSection.STATE_DISTRICT) {
                    return createDistrictGpsItem(jsonGpsItem);
                } else {
                    return createGpsItem(jsonGpsItem, section);
                }
            }

            // Each country code has its own keys for name, place and images; an unknown code
            // leaves only section, id and any matching country set. Every image gets a type of 1,
            // so images and types always have the same length.
            private GpsItem createDistrictGpsItem(JSONObject input) throws JSONException {
                GpsItem gpsItem = new GpsItem();
                gpsItem.setSection(GpsSection.STATE_DISTRICT);
                gpsItem.setId(input.getLong("id"));

                String lc = input.getString("country");

                // The loop does not break, so when several countries share the ISO code the last
                // one wins; when none matches, no country is set.
                for (Country country : countries) {
                    if (country.getIso().equalsIgnoreCase(lc)) {
                        gpsItem.setCountry(country);
                    }
                }
                // Branches compare the code exactly, while the country lookup above ignores case.
                if (lc.equals("cz")) {
                    gpsItem.setName(input.getString("title"));
                    gpsItem.setAdmLv1(input.getString("admLv1"));
                    gpsItem.setAdmLv2(input.getString("admLv2"));

                    // Joins the two administrative levels: A and B give "A, B", an empty first
                    // level gives just "B", and an empty second level leaves "A" alone.
                    String city = gpsItem.getAdmLv1();
                    if (gpsItem.getAdmLv2() != null && !gpsItem.getAdmLv2().isEmpty()) {
                        if (city != null && !city.isEmpty())
                            city += ", ";
                        city += gpsItem.getAdmLv2();
                    }
                    gpsItem.setCity(city);

                    List<String> images = new ArrayList<>();
                    List<Integer> type = new ArrayList<>();
                    JSONArray imgs = input.getJSONArray("images");
                    for (int i = 0; i < imgs.length(); i++) {
                        images.add(imgs.getString(i));
                        type.add(1);
                    }
                    gpsItem.setTypes(type);
                    gpsItem.setImages(images);
                } else if (lc.equals("sk")) {
                    gpsItem.setName(input.getString("title"));
                    gpsItem.setAdmLv1(input.getString("region"));
                    gpsItem.setAdmLv2(input.getString("district"));

                    String city = gpsItem.getAdmLv1();
                    if (gpsItem.getAdmLv2() != null && !gpsItem.getAdmLv2().isEmpty()) {
                        if (city != null && !city.isEmpty())
                            city += ", ";
                        city += gpsItem.getAdmLv2();
                    }
                    gpsItem.setCity(city);

                    List<String> images = new ArrayList<>();
                    List<Integer> type = new ArrayList<>();
                    JSONArray imgs = input.getJSONArray("images");
                    for (int i = 0; i < imgs.length(); i++) {
                        images.add(imgs.getString(i));
                        type.add(1);
                    }
                    gpsItem.setTypes(type);
                    gpsItem.setImages(images);
                } else if (lc.equals("pl")) {
                    // Polish rows use name and area instead of title and place, and carry at most
                    // one image.
                    gpsItem.setName(input.getString("name"));
                    gpsItem.setCity(input.getString("area"));
                    List<String> images = new ArrayList<>();
                    List<Integer> type = new ArrayList<>();

                    // The empty default covers a missing key, so the getString calls below cannot
                    // throw, and only a non-empty img becomes the single image.
                    if (input.optString("img", "").isEmpty() == false && !input.getString("img").isEmpty()) {
                        images.add(input.getString("img"));
                        type.add(1);
                    }

                    gpsItem.setImages(images);
                    gpsItem.setTypes(type);
                } else if (lc.equals("es")) {
                    gpsItem.setName(input.getString("name"));
                    gpsItem.setCity(input.getString("place"));
                    // Only this layout also fills the area field, taken from region.
                    gpsItem.setArea(input.getString("region"));
                    List<String> images = new ArrayList<>();
                    List<Integer> type = new ArrayList<>();

                    if (input.optString("img", "").isEmpty() == false && !input.getString("img").isEmpty()) {
                        images.add(input.getString("img"));
                        type.add(1);
                    }

                    gpsItem.setImages(images);
                    gpsItem.setTypes(type);
                } else if (lc.equals("pt")) {
                    gpsItem.setName(input.getString("title"));
                    gpsItem.setCity(input.getString("place"));

                    List<String> images = new ArrayList<>();
                    List<Integer> type = new ArrayList<>();
                    // These layouts name their single image "image" instead of "img".
                    if (input.optString("image", "").isEmpty() == false && !input.getString("image").isEmpty()) {
                        images.add(input.getString("image"));
                        type.add(1);
                    }

                    gpsItem.setImages(images);
                    gpsItem.setTypes(type);
                } else if (lc.equals("hr")) {
                    gpsItem.setName(input.getString("title"));
                    gpsItem.setCity(input.getString("place"));

                    List<String> images = new ArrayList<>();
                    List<Integer> type = new ArrayList<>();
                    if (input.optString("image", "").isEmpty() == false && !input.getString("image").isEmpty()) {
                        images.add(input.getString("image"));
                        type.add(1);
                    }

                    gpsItem.setImages(images);
                    gpsItem.setTypes(type);
                } else if (lc.equals("fr")) {
                    gpsItem.setName(input.getString("title"));
                    gpsItem.setCity(input.getString("department"));

                    List<String> images = new ArrayList<>();
                    List<Integer> type = new ArrayList<>();
                    if (input.optString("image", "").isEmpty() == false && !input.getString("image").isEmpty()) {
                        images.add(input.getString("image"));
                        type.add(1);
                    }

                    gpsItem.setImages(images);
                    gpsItem.setTypes(type);
                } else if (lc.equals("it")) {
                    gpsItem.setName(input.getString("title"));
                    gpsItem.setAdmLv1(input.getString("admLv1"));
                    gpsItem.setAdmLv2(input.getString("admLv2"));
                    // Unlike cz and sk, both levels are always joined; A with an empty B gives "A,
                    // ".
                    gpsItem.setCity(gpsItem.getAdmLv1() + ", " + gpsItem.getAdmLv2());

                    List<String> images = new ArrayList<>();
                    List<Integer> type = new ArrayList<>();
                    JSONArray imgs = input.getJSONArray("images");
                    for (int i = 0; i < imgs.length(); i++) {
                        images.add(imgs.getString(i));
                        type.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(type);
                } else if (lc.equals("hu")) {
                    // Only name and images are filled here; city stays unset.
                    gpsItem.setName(input.getString("title"));

                    List<String> images = new ArrayList<>();
                    List<Integer> type = new ArrayList<>();
                    JSONArray imgs = input.getJSONArray("images");
                    for (int i = 0; i < imgs.length(); i++) {
                        images.add(imgs.getString(i));
                        type.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(type);
                } else if (lc.equals("bg")) {
                    gpsItem.setName(input.getString("title"));

                    List<String> images = new ArrayList<>();
                    List<Integer> type = new ArrayList<>();
                    JSONArray imgs = input.getJSONArray("images");
                    for (int i = 0; i < imgs.length(); i++) {
                        images.add(imgs.getString(i));
                        type.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(type);
                } else if (lc.equals("be")) {
                    gpsItem.setName(input.getString("title"));
                    gpsItem.setCity(input.getString("city"));

                    List<String> images = new ArrayList<>();
                    List<Integer> type = new ArrayList<>();

                    if (input.optString("img", "").isEmpty() == false && !input.getString("img").isEmpty()) {
                        images.add(input.getString("img"));
                        type.add(1);
                    }

                    gpsItem.setImages(images);
                    gpsItem.setTypes(type);
                }
                // These separate ifs sit outside the else-if chain, but because lc holds one code
                // at most one branch runs for a row.
                if (lc.equals("de")) {
                    gpsItem.setName(input.getString("title"));
                    gpsItem.setCity(input.getString("place"));

                    List<String> images = new ArrayList<>();
                    List<Integer> type = new ArrayList<>();
                    JSONArray imgs = input.getJSONArray("images");

                    for (int i = 0; i < imgs.length(); i++) {
                        images.add(imgs.getString(i));
                        type.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(type);
                }
                if (lc.equals("ro")) {
                    gpsItem.setName(input.getString("title"));

                    List<String> images = new ArrayList<>();
                    List<Integer> type = new ArrayList<>();
                    JSONArray imgs = input.getJSONArray("images");

                    for (int i = 0; i < imgs.length(); i++) {
                        images.add(imgs.getString(i));
                        type.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(type);
                }
                if (lc.equals("rs")) {
                    gpsItem.setName(input.getString("title"));

                    List<String> images = new ArrayList<>();
                    List<Integer> type = new ArrayList<>();
                    JSONArray imgs = input.getJSONArray("images");

                    for (int i = 0; i < imgs.length(); i++) {
                        images.add(imgs.getString(i));
                        type.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(type);
                }
                if (lc.equals("at")) {
                    gpsItem.setName(input.getString("title"));

                    List<String> images = new ArrayList<>();
                    List<Integer> type = new ArrayList<>();
                    JSONArray imgs = input.getJSONArray("images");

                    for (int i = 0; i < imgs.length(); i++) {
                        images.add(imgs.getString(i));
                        type.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(type);
                }
                return gpsItem;
            }

            // Only id, name, id_country and image_1 use throwing getters, together with whatever
            // createUser requires when a user object is present. Every other field falls back to
            // the opt default of 0, 0L or an empty string.
            private GpsItem createGpsItem(JSONObject input, GpsSection section) throws JSONException {
                GpsItem gpsItem = new GpsItem();
                gpsItem.setState(input.optInt("state"));
                gpsItem.setApproved(input.optInt("approved"));
                gpsItem.setDatetime(input.optString("date_time"));
                gpsItem.setId(input.getLong("id"));
                gpsItem.setUserId(input.optLong("id_user"));
                gpsItem.setName(input.getString("name"));
                gpsItem.setPerex(input.optString("perex"));
                // Uses address if present, otherwise city, otherwise an empty string.
                gpsItem.setCity(input.optString("address", input.optString("city", "")));
                gpsItem.setEmail(input.optString("email"));
                if (input.has("phone"))
                    gpsItem.setPhone(input.getString("phone"));
                if (input.has("url"))
                    gpsItem.setUrl(input.getString("url"));
                // Both fb and address write the address field; address runs second, so it replaces
                // fb when both are present.
                if (input.has("fb"))
                    gpsItem.setAddress(input.getString("fb"));
                if (input.has("address"))
                    gpsItem.setAddress(input.getString("address"));
                if (input.has("price"))
                    gpsItem.setPrice(input.getString("price"));
                if (input.has("ids_yn")) {
                    // semicolon-separated ids of the offered services
                    for (String prop : input.getString("ids_yn").split(";")) {
                        if (!prop.isEmpty()) {
                            switch (prop) {
                                case "1":
                                    gpsItem.setFishingEquipment(true);
                                    break;
                                case "2":
                                    gpsItem.setAccommodation(true);
                                    break;
                                case "3":
                                    gpsItem.setLicense(true);
                                    break;
                                case "4":
                                    gpsItem.setMotorBoat(true);
                                    break;
                                case "5":
                                    gpsItem.setBoat(true);
                                    break;
                            }
                        }
                    }
                }
                gpsItem.setFishesIds(input.optString("ids_fish_type"));
                gpsItem.setFishingsIds(input.optString("ids_fishing_type"));
                gpsItem.setDateStart(input.optString("date_from"));
                gpsItem.setDateEnd(input.optString("date_to"));
                // The section comes from the caller: the endpoint's own section, or the row's
                // category for ALL.
                gpsItem.setSection(section);


                // "lat;lng", falling back to a fixed default position when malformed
                if (input.has("gps")) {
                    String gps = input.getString("gps");
                    if (gps != null) {
                        String[] split = gps.split(";");
                        // Exactly two parts are needed. "50.1;14.4" gives that position, while
                        // "50.1" or a non-numeric part falls back to the default. A row without a
                        // gps key gets no position at all.
                        if (split.length == 2) {
                            try {
                                gpsItem.setPosition(new LatLng(Double.valueOf(split[0]), Double.valueOf(split[1])));
                            } catch (NumberFormatException e) {
                                gpsItem.setPosition(new LatLng(49.737317, 13.381529));
                            }
                        } else {
                            gpsItem.setPosition(new LatLng(49.737317, 13.381529));
                        }
                    } else {
                        gpsItem.setPosition(new LatLng(49.737317, 13.381529));
                    }
                }

                if (input.has("user")) {
                    // A user object without an id still yields an empty UserInfo rather than none.
                    gpsItem.setUser(createUser(input.getJSONObject("user")));
                }

                // Always three slots, with 0 standing for a missing id.
                List<Integer> languagesIds = new ArrayList<>(3);
                languagesIds.add(input.optInt("id_language"));
                languagesIds.add(input.optInt("id_language_2"));
                languagesIds.add(input.optInt("id_language_3"));
                gpsItem.setLanguagesIds(languagesIds);

                List<Language> gpsLangs = new ArrayList<>(3);
                // Zero ids and ids with no known language are skipped, so this list can be shorter
                // than the id list.
                for (int langId : languagesIds) {
                    if (langId == 0)
                        continue;

                    Language lang = getLanguage(langId);
                    if (lang != null) {
                        gpsLangs.add(lang);
                    }
                }
                gpsItem.setLanguages(gpsLangs);
                // Must run before the country loop, which compares against this value.
                gpsItem.setCountryId(input.getLong("id_country"));

                // The last country with an equal id wins; none leaves the country unset.
                for (Country country : countries) {
                    if (country.getId().equals(gpsItem.getCountryId())) {
                        gpsItem.setCountry(country);
                    }
                }

                // Fixed-size slot lists follow: 3 texts, then 6 each of types, video urls, video
                // ids and images. Missing keys become empty strings or 0, so index i always refers
                // to slot i+1.
                List<String> texts = new ArrayList<>(3);
                texts.add(input.optString("text"));
                texts.add(input.optString("text_2"));
                texts.add(input.optString("text_3"));
                gpsItem.setTexts(texts);

                List<Integer> types = new ArrayList<>(6);
                types.add(input.optInt("type_1"));
                types.add(input.optInt("type_2"));
                types.add(input.optInt("type_3"));
                types.add(input.optInt("type_4"));
                types.add(input.optInt("type_5"));
                types.add(input.optInt("type_6"));
                gpsItem.setTypes(types);

                List<String> videoUrl = new ArrayList<>(6);
                videoUrl.add(input.optString("video_url_1"));
                videoUrl.add(input.optString("video_url_2"));
                videoUrl.add(input.optString("video_url_3"));
                videoUrl.add(input.optString("video_url_4"));
                videoUrl.add(input.optString("video_url_5"));
                videoUrl.add(input.optString("video_url_6"));
                gpsItem.setVideoUrls(videoUrl);


                List<String> videoIds = new ArrayList<>(6);
                videoIds.add(input.optString("video_id_1"));
                videoIds.add(input.optString("video_id_2"));
                videoIds.add(input.optString("video_id_3"));
                videoIds.add(input.optString("video_id_4"));
                videoIds.add(input.optString("video_id_5"));
                videoIds.add(input.optString("video_id_6"));
                gpsItem.setVideoIds(videoIds);

                List<String> images = new ArrayList<>(6);
                // Unlike the other slots, image_1 is required; if it is absent the call throws and
                // the whole response fails.
                images.add(input.getString("image_1"));
                images.add(input.optString("image_2"));
                images.add(input.optString("image_3"));
                images.add(input.optString("image_4"));
                images.add(input.optString("image_5"));
                images.add(input.optString("image_6"));
                gpsItem.setImages(images);

                return gpsItem;
            }


            // Without an id the user is returned empty. With an id, every profile key except the
            // two story flags is required, and any missing one throws and fails the whole
            // response.
            private UserInfo createUser(JSONObject input) throws JSONException {
                UserInfo userInfo = new UserInfo();
                if (!input.has("id")) {
                    return userInfo;
                }

                userInfo.setId(input.getInt("id"));

                userInfo.setDisplayName(input.getString("display_name"));
                userInfo.setCompanyName(input.getString("c_name"));
                userInfo.setCompanyId(input.getString("c_id"));
                userInfo.setFirstName(input.getString("first_name"));
                userInfo.setLastName(input.getString("last_name"));

                userInfo.setCity(input.getString("city"));
                userInfo.setStreet(input.getString("street"));
                userInfo.setZipCode(input.getString("zip_code"));

                userInfo.setSex(input.getInt("sex"));
                userInfo.setBirthDate(input.getString("date_birth"));
                userInfo.setLangId(input.getInt("id_lang"));
                userInfo.setCountry(input.getString("country"));

                userInfo.setAccountType(input.getInt("type"));
                userInfo.setRegistered(input.getString("registred"));

                userInfo.setPhotoURL(input.getString("photo"));
                userInfo.setLangsRaw(input.getString("id_langs"));
                // The raw string is kept alongside the resolved languages.
                userInfo.setLanguages(createLanguages(input.getString("id_langs")));

                // Counts of 1 or more become true; absent keys leave the flags untouched.
                if (input.has("has_stories"))
                    userInfo.setHasStory(input.getInt("has_stories") >= 1);
                if (input.has("stories_viewed_by_user"))
                    userInfo.setPlayedStory(input.getInt("stories_viewed_by_user") >= 1);

                return userInfo;
            }

            // The result follows the order of the known languages list, not the input order. For
            // example, input "3;1" with known languages 1, 2, 3 gives 1 then 3. A repeated id adds
            // its language twice, and pieces that are not numbers, including empty ones, are
            // skipped.
            private List<Language> createLanguages(String input) {
                List<Language> languages = new ArrayList<>();
                input = input.replace("^;+", "").replace(";+$", "");

                String[] langIds = input.split(";");
                for (Language lang : GpsSearchListEndpoint.this.languages) {
                    for (String langId : langIds) {
                        try {
                            if (lang.getId().equals(Long.valueOf(langId))) {
                                languages.add(lang);
                            }
                        } catch (NumberFormatException e) {
                            // non-numeric id, skipped
                        }
                    }
                }

                return languages;
            }

            // Linear scan that returns the first known language with this id, or null so the
            // caller can skip the id.
            private Language getLanguage(int id) {
                for (Language lang : languages) {
                    if (lang.getId() == id)
                        return lang;
                }

                return null;
            }
        };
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
