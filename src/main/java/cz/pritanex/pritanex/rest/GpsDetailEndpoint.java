/*
 * Builds a GET request for the detail of one map entry and turns the server's JSON reply into a
 * GpsItem. The GpsSection given at construction picks both the path in getApiPath and the parser
 * in the executor. STATE_DISTRICT reads the first object of an array through createDistrictItem,
 * which branches again on the lowercase country code. SECRET_SPOT reads the first object of an
 * array through createSecretSpot, and every other section reads a single object through
 * createGpsItem. The languages, countries and spot categories passed in are lookup tables that the
 * parsers only read and match ids against, and createUser with createLanguages builds the nested
 * author record used by the spot and general parsers.
 */
package cz.pritanex.pritanex.rest;

import com.google.android.gms.maps.model.LatLng;

import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.GpsItem;
import cz.pritanex.pritanex.model.GpsSection;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.SpotCategory;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves detail requests for one fixed section; section and languages are final, and
 * the other context fields are assigned only in constructors, so the context cannot change between
 * building the path and parsing the reply.
 */
public class GpsDetailEndpoint extends BaseEndpoint {
    public static final String DATA_ID = "id";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_CATEGORY = "id_category";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_HASH = "hash";

    /**
     * Selects both URL and parser by identity comparison against the GpsSection constants; any
     * other value, null included, falls through to the general gps-detail path and parser.
     */
    private final GpsSection section;
    /**
     * Kept lowercase by the constructors that take it and null otherwise; it both names the
     * per-country grounds script and selects the branch in createDistrictItem, so a code added to
     * one must be added to the other.
     */
    private String country = null;
    /**
     * May stay null; both the district and general parsers skip the Country lookup then, leaving
     * only whatever id they read.
     */
    private List<Country> countries;
    /**
     * Searched by id in createLanguages and getLanguage, which both iterate it directly, so it
     * must be non-null whenever a user with an id or a general item with a non-zero language id is
     * parsed.
     */
    private final List<Language> languages;
    /**
     * Set only by the two constructors that take it; when null, the lookup loop in
     * createSecretSpot throws inside its catch-all, so the category id is stored but no
     * SpotCategory object is attached.
     */
    private List<SpotCategory> spotCategories;

    /**
     * Leaves country, countries and spotCategories null; with this form a STATE_DISTRICT reply
     * reaches country.equals on null and throws a NullPointerException that execute does not
     * catch.
     */
    public GpsDetailEndpoint(List<Language> languages, GpsSection section) {
        this.languages = languages;
        this.section = section;
    }

    /**
     * Lowercases the code once so the path and the equals checks in createDistrictItem agree, e.g.
     * "CZ" becomes "cz" and selects the first district branch; a null code stays null.
     */
    public GpsDetailEndpoint(List<Language> languages, GpsSection section, String country) {
        this.languages = languages;
        this.section = section;
        this.country = country != null ? country.toLowerCase() : null;
    }

    /**
     * Same as the form above but also supplies the Country table used to attach a Country to
     * district and general items.
     */
    public GpsDetailEndpoint(List<Language> languages, GpsSection section, String country, List<Country> countries) {
        this.languages = languages;
        this.section = section;
        this.country = country != null ? country.toLowerCase() : null;
        this.countries = countries;
    }

    /**
     * The only form with country, countries and spot categories all set, the full context for any
     * section.
     */
    public GpsDetailEndpoint(List<Language> languages, GpsSection section, String country, List<Country> countries, List<SpotCategory> spotCategories) {
        this.languages = languages;
        this.section = section;
        this.country = country != null ? country.toLowerCase() : null;
        this.countries = countries;
        this.spotCategories = spotCategories;
    }

    /**
     * Without a country code, so usable for the spot and general sections; STATE_DISTRICT parsing
     * would hit the null country.
     */
    public GpsDetailEndpoint(List<Language> langs, GpsSection section, List<Country> countries) {
        this.languages = langs;
        this.countries = countries;
        this.section = section;
    }

    /**
     * Supplies spot categories without a country code, the context the SECRET_SPOT parser needs to
     * attach a SpotCategory.
     */
    public GpsDetailEndpoint(List<Language> langs, GpsSection section, List<Country> countries, List<SpotCategory> spotCategories) {
        this.languages = langs;
        this.section = section;
        this.countries = countries;
        this.spotCategories = spotCategories;
    }

    @Override
    protected String getApiPath() {
        // STATE_DISTRICT builds a per-country script name, e.g. country "sk" gives
        // "/grounds-sk-detail.php"; a null country leaves the gap empty and gives
        // "/grounds--detail.php".
        if (section == GpsSection.STATE_DISTRICT) {
            return "/grounds-" + (country != null ? country.toLowerCase() : "") + "-detail.php";
        } else if (section == GpsSection.SECRET_SPOT) {
            // Saved spots have one fixed script regardless of country.
            return "/my-spots-detail.php";
        } else {
            return "/gps-detail.php";
        }
    }

    @Override
    public boolean doOutput() {
        // Reports to the base endpoint that this request sends no output body, consistent with the
        // GET method below.
        return false;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public BaseExecutor getExecutor() {
        // Each call returns a new executor whose parsers read the enclosing endpoint's fields, so
        // the endpoint must be fully constructed before a response is handed to it.
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String response, int code) {
                ExecuteResult result = new ExecuteResult();
                // Success starts true and is cleared only by a JSONException; any other runtime
                // exception raised while parsing escapes execute, and the HTTP code argument is
                // not consulted.
                result.success = true;

                try {
                    // For both array-shaped replies only index 0 is read and later elements are
                    // ignored; an empty array makes getJSONObject(0) throw a JSONException, which
                    // ends as success false.
                    if (section == GpsSection.STATE_DISTRICT) {
                        JSONArray array = new JSONArray(response);
                        JSONObject jso = array.getJSONObject(0);

                        result.result = createDistrictItem(jso);

                    } else if (section == GpsSection.SECRET_SPOT) {
                        JSONArray array = new JSONArray(response);
                        JSONObject jso = array.getJSONObject(0);

                        result.result = createSecretSpot(jso);

                    } else {
                        // General items arrive as a bare object rather than an array, so a reply
                        // wrapped in an array fails here with a JSONException.
                        result.result = createGpsItem(new JSONObject(response));
                    }

                } catch (JSONException e) {
                    // After a failure result.result is never assigned, so callers must check
                    // success before reading it.
                    e.printStackTrace();
                    result.success = false;
                }

                return result;
            }

            // Each country branch requires its own set of keys through getX calls, so any missing
            // key aborts the whole parse with a JSONException, while optString keys fall back to
            // an empty string.
            private GpsItem createDistrictItem(JSONObject jso) throws JSONException {
                GpsItem item = new GpsItem();
                // The item is tagged DISTRICT, not the STATE_DISTRICT used to request it.
                item.setSection(GpsSection.DISTRICT);

                // tagged_count is optional and read before any branch, so it applies to every
                // country.
                if (jso.has("tagged_count")) {
                    int taggedCount = jso.getInt("tagged_count");
                    item.setTaggedCount(taggedCount);
                }

                // Branches on the lowercase code; equals throws a NullPointerException when
                // country is null, and a code with no branch leaves the item with only section,
                // tagged count and the Country lookup below.
                if(country.equals("cz")) {

                    item.setId(jso.getLong("id"));
                    item.setNumber(jso.getString("number"));
                    // trout arrives as an integer flag; exactly 1 means true and any other value
                    // false.
                    item.setTrout(jso.getInt("trout") == 1 ? true : false);
                    item.setLength(jso.getString("length"));
                    item.setArea(jso.getString("area"));
                    item.setName(jso.getString("title"));
                    item.setAdmLv1(jso.getString("admLv1"));
                    item.setAdmLv2(jso.getString("admLv2"));
                    item.setAdmLv3(jso.getString("admLv3"));
                    // status_favourite is a required integer in this branch.
                    item.setStatusFav(jso.getInt("status_favourite"));

                    // Add city
                    String cityParts = item.getAdmLv1();
                    // City joins the first two admin levels: admLv1 "A" and admLv2 "B" give "A,
                    // B"; an empty admLv2 leaves just "A"; an empty admLv1 with admLv2 "B" gives
                    // "B" because the separator follows only a non-empty prefix.
                    if (item.getAdmLv2() != null && !item.getAdmLv2().isEmpty()) {
                        if ((cityParts != null && !cityParts.isEmpty())) {
                            cityParts += ", ";
                        }
                        cityParts += item.getAdmLv2();
                        item.setCity(cityParts);
                    } else {
                        item.setCity(cityParts);
                    }
                    // Texts
                    List<String> texts = new ArrayList<>(3);
                    // optString yields an empty string when text is missing, so the list always
                    // holds exactly one entry.
                    texts.add(jso.optString("text"));
                    item.setTexts(texts);

                    // Markers
                    List<String> coords = new ArrayList<>();
                    // Each marker is stored as the string "lat;lng", e.g. lat "49.1" and lng
                    // "16.5" give "49.1;16.5"; this branch sets markers only and never a single
                    // position.
                    JSONArray markers = jso.getJSONArray("markers");
                    for (int i = 0; i < markers.length(); i++) {
                        JSONObject jso_marker = markers.getJSONObject(i);
                        String lat = jso_marker.getString("lat");
                        String lng = jso_marker.getString("lng");
                        String data = lat + ";" + lng;
                        coords.add(data);
                    }
                    item.setMarkers(coords);

                    // Images
                    List<String> urls = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    // images is required; every URL is paired with type 1, so urls and types stay
                    // the same length and index-aligned.
                    JSONArray images = jso.getJSONArray("images");
                    for (int i = 0; i < images.length(); i++) {
                        String image = images.getString(i);
                        urls.add(image);
                        types.add(1);
                    }
                    item.setImages(urls);
                    item.setTypes(types);

                } else if(country.equals("sk")) {

                    // Same layout as the branch above with different keys: length comes from
                    // water_nature and the admin levels from region, district and organization,
                    // and there is no trout flag.
                    item.setId(jso.getLong("id"));
                    item.setNumber(jso.getString("number"));
                    item.setName(jso.getString("title"));
                    item.setArea(jso.getString("area"));
                    item.setLength(jso.getString("water_nature"));
                    item.setAdmLv1(jso.getString("region"));
                    item.setAdmLv2(jso.getString("district"));
                    item.setAdmLv3(jso.getString("organization"));
                    item.setStatusFav(jso.getInt("status_favourite"));

                    // Add city
                    String cityParts = item.getAdmLv1();
                    // The city is joined from region and district with the same comma rule as
                    // above.
                    if (item.getAdmLv2() != null && !item.getAdmLv2().isEmpty()) {
                        if ((cityParts != null && !cityParts.isEmpty())) {
                            cityParts += ", ";
                        }
                        cityParts += item.getAdmLv2();
                        item.setCity(cityParts);
                    } else {
                        item.setCity(cityParts);
                    }
                    // Texts
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jso.optString("text"));
                    item.setTexts(texts);

                    // Markers
                    List<String> coords = new ArrayList<>();
                    JSONArray markers = jso.getJSONArray("markers");
                    for (int i = 0; i < markers.length(); i++) {
                        JSONObject jso_marker = markers.getJSONObject(i);
                        String lat = jso_marker.getString("lat");
                        String lng = jso_marker.getString("lng");
                        String data = lat + ";" + lng;
                        coords.add(data);
                    }
                    item.setMarkers(coords);

                    // Images
                    List<String> urls = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    JSONArray images = jso.getJSONArray("images");
                    for (int i = 0; i < images.length(); i++) {
                        String image = images.getString(i);
                        urls.add(image);
                        types.add(1);
                    }
                    item.setImages(urls);
                    item.setTypes(types);

                } else if(country.equals("pl")) {

                    item.setId(jso.getLong("id"));
                    // The number comes from id_area, and place is written to city here and again
                    // below together with address and admLv1.
                    item.setNumber(jso.getString("id_area"));
                    item.setArea(jso.getString("area"));
                    item.setName(jso.getString("name"));
                    item.setCity(jso.getString("place"));

                    // Position
                    String gpsPart = jso.getString("gps");

                    // gps is one comma-separated string: "50.06, 19.94" gives two parts that are
                    // trimmed and parsed into the position, and the trimmed pair is re-joined with
                    // a semicolon as the only marker. No comma or a non-number part throws inside
                    // the try and is swallowed, leaving position and markers unset.
                    String[] gpsParts = gpsPart.split(",");
                    try {
                        LatLng latLng = new LatLng(Double.parseDouble(gpsParts[0].trim()), Double.parseDouble(gpsParts[1].trim()));
                        item.setPosition(latLng);

                        // Markers
                        List<String> coords = new ArrayList<>();
                        coords.add(gpsParts[0].trim() + ";" + gpsParts[1].trim());
                        item.setMarkers(coords);
                    } catch (Exception ignored){
                    } // not set GPS

                    item.setAddress(jso.getString("place"));
                    item.setCity(jso.getString("place"));
                    item.setAdmLv1(jso.getString("place"));
                    // admLv2 holds the fish_species value for this code.
                    item.setAdmLv2(jso.getString("fish_species"));

                    // Text
                    List<String> texts = new ArrayList<>(3);
                    // The text slot is filled from description rather than text.
                    texts.add(jso.optString("description"));
                    item.setTexts(texts);

                    // Images
                    List<String> urls = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    JSONArray images = jso.getJSONArray("images");
                    for (int i = 0; i < images.length(); i++) {
                        String image = images.getString(i);
                        urls.add(image);
                        types.add(1);
                    }
                    item.setImages(urls);
                    item.setTypes(types);
                    // This branch also reads a required url and sets the favourite status last,
                    // after the images.
                    item.setUrl(jso.getString("url"));
                    item.setStatusFav(jso.getInt("status_favourite"));

                } else if(country.equals("es")) {

                    // Only id, name, gps, place, region, status_favourite, description and images
                    // are read.
                    item.setId(jso.getLong("id"));
                    item.setName(jso.getString("name"));

                    // Position
                    String gpsPart = jso.getString("gps");

                    String[] gpsParts = gpsPart.split(",");
                    try {
                        LatLng latLng = new LatLng(Double.parseDouble(gpsParts[0].trim()), Double.parseDouble(gpsParts[1].trim()));
                        item.setPosition(latLng);

                        // Markers
                        List<String> coords = new ArrayList<>();
                        coords.add(gpsParts[0].trim() + ";" + gpsParts[1].trim());
                        item.setMarkers(coords);
                    } catch (Exception ignored){
                    } // not set GPS

                    item.setAddress(jso.getString("place"));
                    item.setCity(jso.getString("place"));
                    // region goes to the area field.
                    item.setArea(jso.getString("region"));
                    item.setStatusFav(jso.getInt("status_favourite"));

                    // Text
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jso.optString("description"));
                    item.setTexts(texts);

                    // Images
                    List<String> urls = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    JSONArray images = jso.getJSONArray("images");
                    for (int i = 0; i < images.length(); i++) {
                        String image = images.getString(i);
                        urls.add(image);
                        types.add(1);
                    }
                    item.setImages(urls);
                    item.setTypes(types);

                } else if(country.equals("pt")) {

                    // The hr, de and rs branches below read the same keys with the same handling
                    // as this one.
                    item.setId(jso.getLong("id"));
                    item.setName(jso.getString("title"));
                    item.setAddress(jso.getString("place"));
                    item.setCity(jso.getString("place"));
                    item.setStatusFav(jso.getInt("status_favourite"));

                    // Text
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jso.optString("text"));
                    item.setTexts(texts);

                    // Position
                    String gpsPart = jso.getString("gps");

                    // Same comma-separated gps handling as the previous branches.
                    String[] gpsParts = gpsPart.split(",");
                    try {
                        LatLng latLng = new LatLng(Double.parseDouble(gpsParts[0].trim()), Double.parseDouble(gpsParts[1].trim()));
                        item.setPosition(latLng);

                        // Markers
                        List<String> coords = new ArrayList<>();
                        coords.add(gpsParts[0].trim() + ";" + gpsParts[1].trim());
                        item.setMarkers(coords);
                    } catch (Exception ignored){
                    } // not set GPS

                    // Images
                    List<String> urls = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    JSONArray images = jso.getJSONArray("images");
                    for (int i = 0; i < images.length(); i++) {
                        String image = images.getString(i);
                        urls.add(image);
                        types.add(1);
                    }
                    item.setImages(urls);
                    item.setTypes(types);

                } else if(country.equals("hr")) {

                    // Keys and handling match the pt branch.
                    item.setId(jso.getLong("id"));
                    item.setName(jso.getString("title"));
                    item.setAddress(jso.getString("place"));
                    item.setCity(jso.getString("place"));
                    item.setStatusFav(jso.getInt("status_favourite"));

                    // Text
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jso.optString("text"));
                    item.setTexts(texts);

                    // Position
                    String gpsPart = jso.getString("gps");

                    String[] gpsParts = gpsPart.split(",");
                    try {
                        LatLng latLng = new LatLng(Double.parseDouble(gpsParts[0].trim()), Double.parseDouble(gpsParts[1].trim()));
                        item.setPosition(latLng);

                        // Markers
                        List<String> coords = new ArrayList<>();
                        coords.add(gpsParts[0].trim() + ";" + gpsParts[1].trim());
                        item.setMarkers(coords);
                    } catch (Exception ignored){
                    } // not set GPS

                    // Images
                    List<String> urls = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    JSONArray images = jso.getJSONArray("images");
                    for (int i = 0; i < images.length(); i++) {
                        String image = images.getString(i);
                        urls.add(image);
                        types.add(1);
                    }
                    item.setImages(urls);
                    item.setTypes(types);

                } else if(country.equals("fr")) {

                    item.setId(jso.getLong("id"));
                    item.setName(jso.getString("title"));
                    // Both address and city take the department value.
                    item.setAddress(jso.getString("department"));
                    item.setCity(jso.getString("department"));
                    item.setStatusFav(jso.getInt("status_favourite"));

                    // Text
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jso.optString("text"));
                    item.setTexts(texts);

                    // Position
                    String gpsPart = jso.getString("gps");

                    String[] gpsParts = gpsPart.split(",");
                    try {
                        LatLng latLng = new LatLng(Double.parseDouble(gpsParts[0].trim()), Double.parseDouble(gpsParts[1].trim()));
                        item.setPosition(latLng);

                        // Markers
                        List<String> coords = new ArrayList<>();
                        coords.add(gpsParts[0].trim() + ";" + gpsParts[1].trim());
                        item.setMarkers(coords);
                    } catch (Exception ignored){
                    } // not set GPS

                    // Images
                    List<String> urls = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    JSONArray images = jso.getJSONArray("images");
                    for (int i = 0; i < images.length(); i++) {
                        String image = images.getString(i);
                        urls.add(image);
                        types.add(1);
                    }
                    item.setImages(urls);
                    item.setTypes(types);

                } else if(country.equals("de")) {

                    // Keys and handling match the pt branch.
                    item.setId(jso.getLong("id"));
                    item.setName(jso.getString("title"));
                    item.setAddress(jso.getString("place"));
                    item.setCity(jso.getString("place"));
                    item.setStatusFav(jso.getInt("status_favourite"));

                    // Text
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jso.optString("text"));
                    item.setTexts(texts);

                    // Position
                    String gpsPart = jso.getString("gps");

                    String[] gpsParts = gpsPart.split(",");
                    try {
                        LatLng latLng = new LatLng(Double.parseDouble(gpsParts[0].trim()), Double.parseDouble(gpsParts[1].trim()));
                        item.setPosition(latLng);

                        // Markers
                        List<String> coords = new ArrayList<>();
                        coords.add(gpsParts[0].trim() + ";" + gpsParts[1].trim());
                        item.setMarkers(coords);
                    } catch (Exception ignored){
                    } // not set GPS

                    // Images
                    List<String> urls = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    JSONArray images = jso.getJSONArray("images");
                    for (int i = 0; i < images.length(); i++) {
                        String image = images.getString(i);
                        urls.add(image);
                        types.add(1);
                    }
                    item.setImages(urls);
                    item.setTypes(types);

                } else if(country.equals("it")) {

                    // Admin levels come straight from admLv1 and admLv2, and no city is built from
                    // them.
                    item.setId(jso.getLong("id"));
                    item.setName(jso.getString("title"));
                    item.setAdmLv1(jso.getString("admLv1"));
                    item.setAdmLv2(jso.getString("admLv2"));
                    item.setStatusFav(jso.getInt("status_favourite"));

                    // Text
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jso.optString("text"));
                    item.setTexts(texts);

                    // Position
                    String gpsLng = jso.getString("center_lng");
                    // Coordinates come as two separate keys instead of one gps string; the marker
                    // re-joins the raw strings, e.g. center_lat "45.4" and center_lng "9.2" give
                    // position (45.4, 9.2) and marker "45.4;9.2", and a value that does not parse
                    // leaves both unset.
                    String gpsLat = jso.getString("center_lat");

                    try {
                        LatLng latLng = new LatLng(Double.parseDouble(gpsLat), Double.parseDouble(gpsLng));
                        item.setPosition(latLng);

                        // Markers
                        List<String> coords = new ArrayList<>();
                        coords.add(gpsLat + ";" + gpsLng);
                        item.setMarkers(coords);
                    } catch (Exception ignored){
                    } // not set GPS

                    // Images
                    List<String> urls = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    JSONArray images = jso.getJSONArray("images");
                    for (int i = 0; i < images.length(); i++) {
                        String image = images.getString(i);
                        urls.add(image);
                        types.add(1);
                    }
                    item.setImages(urls);
                    item.setTypes(types);

                } else if(country.equals("hu")) {

                    item.setId(jso.getLong("id"));
                    item.setName(jso.getString("title"));
                    // Besides the center coordinates shared with the it and bg branches, a number
                    // is read.
                    item.setNumber(jso.getString("number"));
                    item.setStatusFav(jso.getInt("status_favourite"));

                    // Text
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jso.optString("text"));
                    item.setTexts(texts);

                    // Position
                    String gpsLng = jso.getString("center_lng");
                    String gpsLat = jso.getString("center_lat");

                    try {
                        LatLng latLng = new LatLng(Double.parseDouble(gpsLat), Double.parseDouble(gpsLng));
                        item.setPosition(latLng);

                        // Markers
                        List<String> coords = new ArrayList<>();
                        coords.add(gpsLat + ";" + gpsLng);
                        item.setMarkers(coords);
                    } catch (Exception ignored){
                    } // not set GPS

                    // Images
                    List<String> urls = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    JSONArray images = jso.getJSONArray("images");
                    for (int i = 0; i < images.length(); i++) {
                        String image = images.getString(i);
                        urls.add(image);
                        types.add(1);
                    }
                    item.setImages(urls);
                    item.setTypes(types);

                } else if(country.equals("bg")) {

                    // Only id, title, favourite status, text, center coordinates and images are
                    // read.
                    item.setId(jso.getLong("id"));
                    item.setName(jso.getString("title"));
                    item.setStatusFav(jso.getInt("status_favourite"));

                    // Text
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jso.optString("text"));
                    item.setTexts(texts);

                    // Position
                    String gpsLng = jso.getString("center_lng");
                    String gpsLat = jso.getString("center_lat");

                    try {
                        LatLng latLng = new LatLng(Double.parseDouble(gpsLat), Double.parseDouble(gpsLng));
                        item.setPosition(latLng);

                        // Markers
                        List<String> coords = new ArrayList<>();
                        coords.add(gpsLat + ";" + gpsLng);
                        item.setMarkers(coords);
                    } catch (Exception ignored){
                    } // not set GPS

                    // Images
                    List<String> urls = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    JSONArray images = jso.getJSONArray("images");
                    for (int i = 0; i < images.length(); i++) {
                        String image = images.getString(i);
                        urls.add(image);
                        types.add(1);
                    }
                    item.setImages(urls);
                    item.setTypes(types);

                } else if(country.equals("be")) {

                    item.setId(jso.getLong("id"));
                    item.setName(jso.getString("title"));
                    // city fills both address and city, and the text slot comes from description.
                    item.setAddress(jso.getString("city"));
                    item.setCity(jso.getString("city"));
                    item.setStatusFav(jso.getInt("status_favourite"));

                    // Text
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jso.optString("description"));
                    item.setTexts(texts);

                    // Position
                    String gpsPart = jso.getString("gps");

                    // Same comma-separated gps handling as the earlier branches.
                    String[] gpsParts = gpsPart.split(",");
                    try {
                        LatLng latLng = new LatLng(Double.parseDouble(gpsParts[0].trim()), Double.parseDouble(gpsParts[1].trim()));
                        item.setPosition(latLng);

                        // Markers
                        List<String> coords = new ArrayList<>();
                        coords.add(gpsParts[0].trim() + ";" + gpsParts[1].trim());
                        item.setMarkers(coords);
                    } catch (Exception ignored){
                    } // not set GPS

                    // Images
                    List<String> urls = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    // One image is read from the required img key instead of an images array; an
                    // empty value leaves urls and types empty rather than adding an entry.
                    if(!(jso.getString("img") == null || jso.getString("img").isEmpty())) {
                        urls.add(jso.getString("img"));
                        types.add(1);
                    }
                    item.setImages(urls);
                    item.setTypes(types);
                } else if(country.equals("at")) {

                    item.setId(jso.getLong("id"));
                    item.setName(jso.getString("title"));
                    // region fills both address and city.
                    item.setAddress(jso.getString("region"));
                    item.setCity(jso.getString("region"));
                    item.setStatusFav(jso.getInt("status_favourite"));

                    // Text
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jso.optString("text"));
                    item.setTexts(texts);

                    // Position
                    String gpsPart = jso.getString("gps");

                    String[] gpsParts = gpsPart.split(",");
                    try {
                        LatLng latLng = new LatLng(Double.parseDouble(gpsParts[0].trim()), Double.parseDouble(gpsParts[1].trim()));
                        item.setPosition(latLng);

                        // Markers
                        List<String> coords = new ArrayList<>();
                        coords.add(gpsParts[0].trim() + ";" + gpsParts[1].trim());
                        item.setMarkers(coords);
                    } catch (Exception ignored){
                    } // not set GPS

                    // Images
                    List<String> urls = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    JSONArray images = jso.getJSONArray("images");
                    for (int i = 0; i < images.length(); i++) {
                        String image = images.getString(i);
                        urls.add(image);
                        types.add(1);
                    }
                    item.setImages(urls);
                    item.setTypes(types);

                } else if(country.equals("rs")){

                    item.setId(jso.getLong("id"));
                    item.setName(jso.getString("title"));
                    // place fills both address and city.
                    item.setAddress(jso.getString("place"));
                    item.setCity(jso.getString("place"));
                    item.setStatusFav(jso.getInt("status_favourite"));

                    // Text
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jso.optString("text"));
                    item.setTexts(texts);

                    // Position
                    String gpsPart = jso.getString("gps");

                    String[] gpsParts = gpsPart.split(",");
                    try {
                        LatLng latLng = new LatLng(Double.parseDouble(gpsParts[0].trim()), Double.parseDouble(gpsParts[1].trim()));
                        item.setPosition(latLng);

                        // Markers
                        List<String> coords = new ArrayList<>();
                        coords.add(gpsParts[0].trim() + ";" + gpsParts[1].trim());
                        item.setMarkers(coords);
                    } catch (Exception ignored){
                    } // not set GPS

                    // Images
                    List<String> urls = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    JSONArray images = jso.getJSONArray("images");
                    for (int i = 0; i < images.length(); i++) {
                        String image = images.getString(i);
                        urls.add(image);
                        types.add(1);
                    }
                    item.setImages(urls);
                    item.setTypes(types);

                } else if(country.equals("ro")) {

                    item.setId(jso.getLong("id"));
                    item.setName(jso.getString("title"));
                    // Address and city are set to empty strings instead of being read from the
                    // reply.
                    item.setAddress("");
                    item.setCity("");
                    item.setStatusFav(jso.getInt("status_favourite"));

                    // Text
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jso.optString("text"));
                    item.setTexts(texts);

                    // Position
                    String gpsPart = jso.getString("gps");

                    // Here gps is split on a semicolon: "45.7;21.2" gives position (45.7, 21.2)
                    // and the same marker string, while a comma-separated value leaves one part
                    // and skips the position.
                    String[] gpsParts = gpsPart.split(";");
                    try {
                        LatLng latLng = new LatLng(Double.parseDouble(gpsParts[0].trim()), Double.parseDouble(gpsParts[1].trim()));
                        item.setPosition(latLng);

                        // Markers
                        List<String> coords = new ArrayList<>();
                        coords.add(gpsParts[0].trim() + ";" + gpsParts[1].trim());
                        item.setMarkers(coords);
                    } catch (Exception ignored){
                    } // not set GPS

                    // Images
                    List<String> urls = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    JSONArray images = jso.getJSONArray("images");
                    for (int i = 0; i < images.length(); i++) {
                        String image = images.getString(i);
                        urls.add(image);
                        types.add(1);
                    }
                    item.setImages(urls);
                    item.setTypes(types);
                }

                // Attaches the Country whose iso matches the code ignoring case; the loop has no
                // break, so if several entries match the last one wins, and it is skipped when no
                // table or no code was given.
                if (countries != null && country != null) {
                    for (Country c : countries) {
                        if (c.getIso().equalsIgnoreCase(country)) {
                            item.setCountry(c);
                        }
                    }
                }

                return item;
            }

            // Parses one saved spot: keeps the endpoint's own section, treats depth and date_time
            // as optional, and reads gps, category ids, text, an optional user and six slots each
            // of types, video URLs, video ids and images.
            private GpsItem createSecretSpot(JSONObject jso) throws JSONException {
                GpsItem item = new GpsItem();
                item.setSection(section);

                item.setId(jso.getLong("id"));
                // depth defaults to 0 when absent and is stored through setEat.
                item.setEat(jso.optInt("depth", 0));
                item.setName(jso.getString("name"));
                // date_time defaults to an empty string when absent.
                item.setDatetime(jso.optString("date_time", ""));

                // Position
                String gpsPart = jso.getString("gps");

                // Spot gps uses a semicolon separator; a malformed value leaves position and
                // markers unset without failing the parse.
                String[] gpsParts = gpsPart.split(";");
                try {
                    LatLng latLng = new LatLng(Double.parseDouble(gpsParts[0].trim()), Double.parseDouble(gpsParts[1].trim()));
                    item.setPosition(latLng);

                    // Markers
                    List<String> coords = new ArrayList<>();
                    coords.add(gpsParts[0].trim() + ";" + gpsParts[1].trim());
                    item.setMarkers(coords);
                } catch (Exception ignored){
                } // not set GPS

                // Category
                String categoryRaw = jso.optString("id_category", "").replace(";", "");
                // Both category ids may carry semicolons, which are stripped first: "7;" becomes
                // "7" and parses to 7. A missing or empty key yields "", whose
                // NumberFormatException is swallowed, leaving that id unset.
                String parentCategoryRaw = jso.optString("id_category_parent", "").replace(";", "");
                // Parent and category are parsed in separate try blocks so a bad parent value does
                // not block the category, and the reverse.
                try {
                    long parentId = Long.parseLong(parentCategoryRaw);
                    item.setSpotCategoryParentId(parentId);
                } catch (Exception ignored) {
                }
                try {
                    long categoryId = Long.parseLong(categoryRaw);
                    // The id is stored before the lookup, so it survives a null table or no match;
                    // only the first SpotCategory with that id is attached.
                    item.setSpotCategoryId(categoryId);
                    for (SpotCategory spotCategory : spotCategories) {
                        if (spotCategory.getId() == categoryId) {
                            item.setCategory(spotCategory);
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }

                // Text
                List<String> texts = new ArrayList<>(3);
                texts.add(jso.optString("text"));
                item.setTexts(texts);

                // state is required here, unlike depth and date_time.
                item.setState(jso.getInt("state"));

                // The user object is optional for spots; createUser also returns a blank UserInfo
                // when the object has no id.
                if (jso.has("user")) {
                    JSONObject jsoUser = jso.getJSONObject("user");
                    item.setUser(createUser(jsoUser));
                }

                // Six required type slots; the lists below use the same numbering 1 to 6, so index
                // 0 in each list comes from the key ending in 1, index 5 from the key ending in 6.
                List<Integer> types = new ArrayList<>(6);
                types.add(jso.getInt("type_1"));
                types.add(jso.getInt("type_2"));
                types.add(jso.getInt("type_3"));
                types.add(jso.getInt("type_4"));
                types.add(jso.getInt("type_5"));
                types.add(jso.getInt("type_6"));
                item.setTypes(types);

                List<String> videoUrls = new ArrayList<>(6);
                // All six video URL keys are required even when a slot is empty.
                videoUrls.add(jso.getString("video_url_1"));
                videoUrls.add(jso.getString("video_url_2"));
                videoUrls.add(jso.getString("video_url_3"));
                videoUrls.add(jso.getString("video_url_4"));
                videoUrls.add(jso.getString("video_url_5"));
                videoUrls.add(jso.getString("video_url_6"));
                item.setVideoUrls(videoUrls);

                List<String> videoIds = new ArrayList<>(6);
                // All six video id keys are required in the same slot order.
                videoIds.add(jso.getString("video_id_1"));
                videoIds.add(jso.getString("video_id_2"));
                videoIds.add(jso.getString("video_id_3"));
                videoIds.add(jso.getString("video_id_4"));
                videoIds.add(jso.getString("video_id_5"));
                videoIds.add(jso.getString("video_id_6"));
                item.setVideoIds(videoIds);

                List<String> images = new ArrayList<>(6);
                // All six image keys are required, replacing the URL list form used by districts.
                images.add(jso.getString("image_1"));
                images.add(jso.getString("image_2"));
                images.add(jso.getString("image_3"));
                images.add(jso.getString("image_4"));
                images.add(jso.getString("image_5"));
                images.add(jso.getString("image_6"));
                item.setImages(images);

                return item;
            }

            // Parses a general listing from a bare object; most keys are read with getX and are
            // required, while tagged_count, phone, id_country, address, price and ids_yn are
            // optional.
            private GpsItem createGpsItem(JSONObject jso) throws JSONException {
                GpsItem item = new GpsItem();

                // state, approved and date_time are required and read before anything else.
                item.setState(jso.getInt("state"));
                item.setApproved(jso.getInt("approved"));
                item.setDatetime(jso.getString("date_time"));

                if (jso.has("tagged_count")) {
                    int taggedCount = jso.getInt("tagged_count");
                    item.setTaggedCount(taggedCount);
                }

                item.setId(jso.getLong("id"));
                item.setUserId(jso.getLong("id_user"));
                item.setName(jso.getString("name"));
                item.setPerex(jso.getString("perex"));
                // City is set from city here but overwritten further down.
                item.setCity(jso.getString("city"));
                item.setEmail(jso.getString("email"));
                // phone and price are only set when present, so absent keys leave the item's
                // fields untouched.
                if (jso.has("phone")) {
                    item.setPhone(jso.getString("phone"));
                }
                item.setUrl(jso.getString("url"));
                // Country is matched by numeric id here rather than by iso code; as in the
                // district parser the loop has no break, so a later duplicate id wins, and a null
                // table leaves only the id set.
                if (jso.has("id_country")) {
                    item.setCountryId(jso.getLong("id_country"));
                    if (countries != null) {
                        for (Country country : countries) {
                            if (country.getId().equals(item.getCountryId())) {
                                item.setCountry(country);
                            }
                        }
                    }
                }

                if (jso.has("address")) {
                    // address is set only when present; the fallback below applies to city, not to
                    // address.
                    item.setAddress(jso.getString("address"));
                }
                // City ends as address when present, else city, else an empty string: with address
                // "A" and city "B" it becomes "A", with only city "B" it becomes "B".
                item.setCity(jso.optString("address", jso.optString("city", "")));

                if (jso.has("price")) {
                    item.setPrice(jso.getString("price"));
                }
                if (jso.has("ids_yn")) {
                    // ids_yn is a semicolon list of codes; each known code 1 to 5 switches one
                    // flag on, e.g. "1;3;" turns on fishing equipment and license. Empty pieces
                    // and unknown codes are ignored, and no flag is switched off here.
                    String[] optionsArray = jso.getString("ids_yn").split(";");
                    for (String option : optionsArray) {
                        if (!option.isEmpty()) {
                            switch (option) {
                                case "1":
                                    item.setFishingEquipment(true);
                                    break;
                                case "2":
                                    item.setAccommodation(true);
                                    break;
                                case "3":
                                    item.setLicense(true);
                                    break;
                                case "4":
                                    item.setMotorBoat(true);
                                    break;
                                case "5":
                                    item.setBoat(true);
                                    break;
                            }
                        }
                    }
                }
                // Fish and fishing type ids are kept as the raw strings, with no splitting.
                item.setFishesIds(jso.getString("ids_fish_type"));
                item.setFishingsIds(jso.getString("ids_fishing_type"));

                item.setDateStart(jso.getString("date_from"));
                item.setDateEnd(jso.getString("date_to"));

                // The favourite key here is is_fav, not the status_favourite used by districts.
                item.setStatusFav(jso.getInt("is_fav"));

                // The item keeps the endpoint's own section, unlike districts, which are
                // re-tagged.
                item.setSection(section);

                String gpsPart = jso.getString("gps");

                // gps is required and used only when splitting on semicolons gives exactly two
                // parts, e.g. "49.2;16.6" gives position (49.2, 16.6); another part count leaves
                // the position untouched, while a non-numeric part sets it to null explicitly. No
                // markers are built for general items.
                if (gpsPart != null) {
                    String[] gpsParts = gpsPart.split(";");
                    if (gpsParts.length == 2) {
                        try {
                            LatLng latLng = new LatLng(Double.valueOf(gpsParts[0]),  Double.valueOf(gpsParts[1]));
                            item.setPosition(latLng);
                        } catch (NumberFormatException nfe) {
                            item.setPosition(null);
                        }
                    }
                }

                // user is required here, unlike for spots; a missing key throws and fails the
                // whole parse.
                JSONObject jsoUser = jso.getJSONObject("user");
                item.setUser(createUser(jsoUser));

                // All three language slots are stored as ids, zeros included; the resolved list
                // skips 0 and any id missing from the endpoint's table, so ids 2, 0 and 9 with
                // only 2 known give one Language.
                List<Integer> languagesIds = new ArrayList<>(3);
                languagesIds.add(jso.getInt("id_language"));
                languagesIds.add(jso.getInt("id_language_2"));
                languagesIds.add(jso.getInt("id_language_3"));
                item.setLanguagesIds(languagesIds);

                List<Language> languages = new ArrayList<>(3);
                for (int langId : languagesIds) {
                    // 0 marks an empty slot and is never looked up.
                    if (langId == 0) {
                        continue;
                    }

                    Language language = getLanguage(langId);
                    // getLanguage returns null for an unknown id, which is dropped here rather
                    // than added.
                    if (language != null) {
                        languages.add(language);
                    }
                }
                item.setLanguages(languages);

                List<String> texts = new ArrayList<>(3);
                // All three text keys are required and follow the same 1 to 3 numbering as the
                // language slots.
                texts.add(jso.getString("text"));
                texts.add(jso.getString("text_2"));
                texts.add(jso.getString("text_3"));
                item.setTexts(texts);

                List<Integer> types = new ArrayList<>(6);
                // Same six-slot layout as for spots; every type key is required.
                types.add(jso.getInt("type_1"));
                types.add(jso.getInt("type_2"));
                types.add(jso.getInt("type_3"));
                types.add(jso.getInt("type_4"));
                types.add(jso.getInt("type_5"));
                types.add(jso.getInt("type_6"));
                item.setTypes(types);

                List<String> videoUrls = new ArrayList<>(6);
                // Video URLs, video ids and images each take six required keys in slot order.
                videoUrls.add(jso.getString("video_url_1"));
                videoUrls.add(jso.getString("video_url_2"));
                videoUrls.add(jso.getString("video_url_3"));
                videoUrls.add(jso.getString("video_url_4"));
                videoUrls.add(jso.getString("video_url_5"));
                videoUrls.add(jso.getString("video_url_6"));
                item.setVideoUrls(videoUrls);

                List<String> videoIds = new ArrayList<>(6);
                videoIds.add(jso.getString("video_id_1"));
                videoIds.add(jso.getString("video_id_2"));
                videoIds.add(jso.getString("video_id_3"));
                videoIds.add(jso.getString("video_id_4"));
                videoIds.add(jso.getString("video_id_5"));
                videoIds.add(jso.getString("video_id_6"));
                item.setVideoIds(videoIds);

                List<String> images = new ArrayList<>(6);
                images.add(jso.getString("image_1"));
                images.add(jso.getString("image_2"));
                images.add(jso.getString("image_3"));
                images.add(jso.getString("image_4"));
                images.add(jso.getString("image_5"));
                images.add(jso.getString("image_6"));
                item.setImages(images);

                return item;
            }

            // Returns an empty UserInfo when id is absent; once id exists every profile key read
            // with getX is required, and a missing one fails the whole response through
            // JSONException.
            private UserInfo createUser(JSONObject jsoUser) throws JSONException {
                UserInfo userInfo = new UserInfo();
                if ( ! jsoUser.has("id")) return userInfo;

                userInfo.setId(jsoUser.getInt("id"));
                userInfo.setDisplayName(jsoUser.getString("display_name"));
                userInfo.setCompanyName(jsoUser.getString("c_name"));
                userInfo.setCompanyId(jsoUser.getString("c_id"));
                userInfo.setFirstName(jsoUser.getString("first_name"));
                userInfo.setLastName(jsoUser.getString("last_name"));
                userInfo.setCity(jsoUser.getString("city"));
                userInfo.setStreet(jsoUser.getString("street"));
                userInfo.setZipCode(jsoUser.getString("zip_code"));
                userInfo.setSex(jsoUser.getInt("sex"));
                userInfo.setBirthDate(jsoUser.getString("date_birth"));
                userInfo.setLangId(jsoUser.getInt("id_lang"));
                userInfo.setCountry(jsoUser.getString("country"));
                userInfo.setAccountType(jsoUser.getInt("type"));
                userInfo.setRegistered(jsoUser.getString("registred"));
                userInfo.setPhotoURL(jsoUser.getString("photo"));
                userInfo.setLangsRaw(jsoUser.getString("id_langs"));
                // The raw id string is kept alongside the Language list resolved from it.
                userInfo.setLanguages(createLanguages(jsoUser.getString("id_langs")));

                // has_stories and stories_viewed_by_user are the only optional user keys; any
                // value of 1 or more counts as true, 0 or less as false.
                if (jsoUser.has("has_stories")) {
                    int has_stories = jsoUser.getInt("has_stories");
                    userInfo.setHasStory(has_stories >= 1);
                }

                if (jsoUser.has("stories_viewed_by_user")) {
                    int played_stories = jsoUser.getInt("stories_viewed_by_user");
                    userInfo.setPlayedStory(played_stories >= 1);
                }

                return userInfo;
            }

            // Resolves a semicolon list of ids against the endpoint's language table. Pieces that
            // are not numbers, such as the empty piece before a leading semicolon, are skipped
            // through the caught NumberFormatException. The result follows the table's order, not
            // the string's: ids "5;2" with a table ordered 2 then 5 give 2, 5, and an id repeated
            // in the string adds its language again.
            private List<Language> createLanguages(String langsIds) {
                List<Language> languages = new ArrayList<>();
                langsIds = langsIds.replace("^;+", "");
                langsIds = langsIds.replace(";+$", "");
                String[] ids = langsIds.split(";");
                for (Language language : GpsDetailEndpoint.this.languages) {
                    for (String id : ids) {
                        try {
                            // Each piece is parsed once per table entry and compared by value
                            // through equals.
                            if (language.getId().equals(Long.valueOf(id))) {
                                languages.add(language);
                            }
                        } catch (NumberFormatException nfe) {
                            // Do nothing
                        }
                    }
                }
                return languages;
            }

            // Returns the first table entry whose id equals langId, or null when none does.
            private Language getLanguage(int langId) {
                for (Language lang : GpsDetailEndpoint.this.languages) {
                    if (lang.getId() == langId) {
                        return lang;
                    }
                }
                return null;
            }
        };
    }
}
