/*
 * Turns the server's list of favourite GPS entries into `GpsItem` objects. It sends a GET request,
 * and the path depends on the section given to the constructor. The executor expects a top-level
 * JSON array and reads each element with one of two parsers, picked by that same section. The
 * district parser branches on a per-country record shape. The general parser reads a fixed set of
 * keys, plus an optional nested user. Both parsers look up country and language objects in the
 * lists held by the endpoint, and any `JSONException` fails the whole response rather than a
 * single item.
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

/**
 * The endpoint needs the section, the known languages and the known countries at construction
 * time, because parsing looks values up in them rather than building its own.
 */
public class GpsFavListEndpoint extends BaseEndpoint {
    /**
     * Public key names for request fields: language, user, category, country list, paging offset,
     * hash and search text.
     */
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_CATEGORY = "id_category";
    public static final String DATA_COUNTRY_ID = "ids_country";
    public static final String DATA_OFFSET = "offset";
    public static final String DATA_HASH = "hash";
    public static final String DATA_SEARCH = "search";
    /**
     * Known languages, used to turn the numeric language ids in a response into `Language`
     * objects, both for items and for nested users.
     */
    private final List<Language> languages;
    /**
     * Chooses both the request path and which parser handles every element of the response.
     */
    private final GpsSection section;
    /**
     * Known countries, matched by ISO code in district records and by numeric id in general
     * records.
     */
    private final List<Country> countries;

    /**
     * The lists are stored as given, not copied, so changes made to them before a response is
     * parsed are seen by the parser.
     */
    public GpsFavListEndpoint(List<Language> languages, GpsSection section, List<Country> countries) {
        this.languages = languages;
        this.section = section;
        this.countries = countries;
    }

    @Override
    protected String getApiPath() {
        // Only the district section uses the grounds path; every other section, including null,
        // falls through to the general path.
        if (section == GpsSection.STATE_DISTRICT) {
            return "/grounds-fav-list.php";
        }
        return "/gps-fav-list.php";
    }

    @Override
    public BaseExecutor getExecutor() {
        // The anonymous executor reads `section`, `countries` and `languages` from the enclosing
        // endpoint, so one endpoint instance parses only one kind of record.
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String response, int responseCode) {
                ExecuteResult result = new ExecuteResult();
                // Success is assumed up front and is cleared only by the catch below.
                result.success = true;
                try {
                    // The body must be a JSON array. An object or an empty body throws and gives
                    // `success` false, while `[]` gives an empty list with `success` true.
                    JSONArray jsaGps = new JSONArray(response);
                    List<GpsItem> gpsItems = new ArrayList<>();

                    // Elements are parsed in array order, so the list keeps the server's order.
                    for (int intCount = 0; intCount < jsaGps.length(); intCount++) {
                        if (section == GpsSection.STATE_DISTRICT) {
                            gpsItems.add(createDistrictGpsItem(jsaGps.getJSONObject(intCount)));
                        } else {
                            gpsItems.add(createGpsItem(jsaGps.getJSONObject(intCount)));
                        }
                    }

                    // The list is published only after every element parsed. One malformed element
                    // discards all of them and leaves `result` unset.
                    result.result = gpsItems;
                } catch (JSONException e) {
                    // Only `JSONException` is caught here; other runtime exceptions from the
                    // parsers propagate to the caller.
                    e.printStackTrace();
                    result.success = false;
                }

                return result;
            }

            // Reads one district record, whose keys depend on the country code in the record. Only
            // `id` and `country` are required for every country; each branch adds its own required
            // keys.
            private GpsItem createDistrictGpsItem(JSONObject jsoGpsItem) throws JSONException {
                GpsItem gpsItem = new GpsItem();
                gpsItem.setSection(section);
                gpsItem.setId(jsoGpsItem.getLong("id"));
                // The raw code is matched below in two ways: ignoring case for the country lookup,
                // and exactly for choosing the branch.
                String country = jsoGpsItem.getString("country");
                // There is no break, so if several countries share an ISO code the last one in the
                // list wins, and an unknown code leaves the country unset.
                for (Country c : countries) {
                    if (c.getIso().equalsIgnoreCase(country)) {
                        gpsItem.setCountry(c);
                    }
                }
                // The branches compare lowercase codes exactly. A code outside this chain, or one
                // in another case, yields an item with only section, id and country filled.
                if (country.equals("cz")) {
                    gpsItem.setNumber(jsoGpsItem.getString("number"));
                    gpsItem.setTrout(jsoGpsItem.getInt("trout") == 1);
                    gpsItem.setName(jsoGpsItem.getString("title"));
                    gpsItem.setAdmLv1(jsoGpsItem.getString("admLv1"));
                    gpsItem.setAdmLv2(jsoGpsItem.getString("admLv2"));
                    gpsItem.setAdmLv3(jsoGpsItem.getString("admLv3"));
                    // The city joins the first two administrative levels. For example, "A" and "B"
                    // give "A, B", while an empty first level and "B" give just "B".
                    String city = gpsItem.getAdmLv1();
                    if (gpsItem.getAdmLv2() != null && !gpsItem.getAdmLv2().isEmpty()) {
                        if (city != null && !city.isEmpty()) {
                            city += ", ";
                        }
                        city += gpsItem.getAdmLv2();
                    }
                    gpsItem.setCity(city);
                    // One text slot is filled; `optString` yields "" when `text` is absent instead
                    // of throwing.
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jsoGpsItem.optString("text"));
                    gpsItem.setTexts(texts);

                    // Markers stay strings of the form "lat;lng". For example, lat "50.1" and lng
                    // "14.4" become "50.1;14.4", and nothing is parsed to numbers or given a
                    // position here.
                    List<String> gpsPoints = new ArrayList<>();
                    JSONArray points = jsoGpsItem.getJSONArray("markers");
                    for (int j = 0; j < points.length(); j++) {
                        JSONObject jso = points.getJSONObject(j);
                        gpsPoints.add(jso.getString("lat") + ";" + jso.getString("lng"));
                    }
                    gpsItem.setMarkers(gpsPoints);

                    // `types` grows in step with `images`, one entry of 1 per image, so the two
                    // lists keep matching indexes.
                    List<String> images = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    JSONArray jsaImages = jsoGpsItem.getJSONArray("images");
                    for (int j = 0; j < jsaImages.length(); j++) {
                        images.add(jsaImages.getString(j));
                        types.add(1);
                    }
                    gpsItem.setTypes(types);
                    gpsItem.setImages(images);
                } else if (country.equals("sk")) {
                    // The id is read a second time here; it is the same key already stored above.
                    gpsItem.setId(jsoGpsItem.getLong("id"));
                    gpsItem.setNumber(jsoGpsItem.getString("number"));
                    gpsItem.setName(jsoGpsItem.getString("title"));
                    gpsItem.setArea(jsoGpsItem.getString("area"));
                    gpsItem.setLength(jsoGpsItem.getString("water_nature"));
                    gpsItem.setAdmLv1(jsoGpsItem.getString("region"));
                    gpsItem.setAdmLv2(jsoGpsItem.getString("district"));
                    gpsItem.setAdmLv3(jsoGpsItem.getString("organization"));
                    // Unlike the Czech branch, `status_favourite` is required here, so its absence
                    // fails the whole response.
                    gpsItem.setStatusFav(jsoGpsItem.getInt("status_favourite"));
                    String city = gpsItem.getAdmLv1();
                    if (gpsItem.getAdmLv2() != null && !gpsItem.getAdmLv2().isEmpty()) {
                        if (city != null && !city.isEmpty()) {
                            city += ", ";
                        }
                        city += gpsItem.getAdmLv2();
                    }
                    gpsItem.setCity(city);

                    List<String> texts = new ArrayList<>(3);
                    texts.add(jsoGpsItem.optString("text"));
                    gpsItem.setTexts(texts);

                    List<String> gpsPoints = new ArrayList<>();
                    JSONArray points = jsoGpsItem.getJSONArray("markers");
                    for (int j = 0; j < points.length(); j++) {
                        JSONObject jso = points.getJSONObject(j);
                        gpsPoints.add(jso.getString("lat") + ";" + jso.getString("lng"));
                    }
                    gpsItem.setMarkers(gpsPoints);

                    List<String> images = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    JSONArray jsaImages = jsoGpsItem.getJSONArray("images");
                    for (int j = 0; j < jsaImages.length(); j++) {
                        images.add(jsaImages.getString(j));
                        types.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(types);
                } else if (country.equals("pl")) {
                    // The Polish record carries its number under `id_area` and its name under
                    // `name` instead of `title`.
                    gpsItem.setNumber(jsoGpsItem.getString("id_area"));
                    gpsItem.setArea(jsoGpsItem.getString("area"));
                    gpsItem.setName(jsoGpsItem.getString("name"));
                    final String gps = jsoGpsItem.getString("gps");
                    // The `gps` value is split on commas. For example, "52.2, 21.0" gives the
                    // position (52.2, 21.0) and the marker "52.2;21.0" after trimming.
                    String[] pointParsed = gps.split(",");
                    // The position is set before the marker list is built, so a parse failure
                    // leaves both unset. Either a non-number or a value with no comma lands in the
                    // empty catch.
                    try {
                        gpsItem.setPosition(new LatLng(Double.parseDouble(pointParsed[0].trim()), Double.parseDouble(pointParsed[1].trim())));

                        final List<String> markers = new ArrayList<>();
                        markers.add(pointParsed[0].trim() + ";" + pointParsed[1].trim());
                        gpsItem.setMarkers(markers);
                    } catch (Exception e) { }

                    // `place` fills both the address and the first administrative level.
                    gpsItem.setAddress(jsoGpsItem.getString("place"));
                    gpsItem.setAdmLv1(jsoGpsItem.getString("place"));
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jsoGpsItem.optString("description"));
                    gpsItem.setTexts(texts);

                    List<String> images = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    // At most one image is taken from `img`, and only when it is non-empty; its
                    // type entry is added with it so the lists stay aligned.
                    if (jsoGpsItem.getString("img") != null && !jsoGpsItem.getString("img").isEmpty()) {
                        images.add(jsoGpsItem.getString("img"));
                        types.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(types);

                    // `url` is required for this country only.
                    gpsItem.setUrl(jsoGpsItem.getString("url"));
                } else if (country.equals("es")) {
                    // Same comma-separated `gps` handling as above; the region is stored as the
                    // area and `status_favourite` is required.
                    gpsItem.setName(jsoGpsItem.getString("name"));
                    final String gps = jsoGpsItem.getString("gps");
                    String[] pointParsed = gps.split(",");
                    try {
                        gpsItem.setPosition(new LatLng(Double.parseDouble(pointParsed[0].trim()), Double.parseDouble(pointParsed[1].trim())));

                        final List<String> markers = new ArrayList<>();
                        markers.add(pointParsed[0].trim() + ";" + pointParsed[1].trim());
                        gpsItem.setMarkers(markers);
                    } catch (Exception e) { }

                    gpsItem.setAddress(jsoGpsItem.getString("place"));
                    gpsItem.setArea(jsoGpsItem.getString("region"));
                    gpsItem.setStatusFav(jsoGpsItem.getInt("status_favourite"));
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jsoGpsItem.optString("description"));
                    gpsItem.setTexts(texts);

                    List<String> images = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    if (jsoGpsItem.getString("img") != null && !jsoGpsItem.getString("img").isEmpty()) {
                        images.add(jsoGpsItem.getString("img"));
                        types.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(types);
                } else if (country.equals("pt")) {
                    // `place` fills both the address and the city; the single optional image comes
                    // from `image`, not `img`.
                    gpsItem.setName(jsoGpsItem.getString("title"));
                    gpsItem.setAddress(jsoGpsItem.getString("place"));
                    gpsItem.setCity(jsoGpsItem.getString("place"));
                    gpsItem.setStatusFav(jsoGpsItem.getInt("status_favourite"));
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jsoGpsItem.optString("text"));
                    gpsItem.setTexts(texts);

                    final String gps = jsoGpsItem.getString("gps");
                    String[] pointParsed = gps.split(",");
                    try {
                        gpsItem.setPosition(new LatLng(Double.parseDouble(pointParsed[0].trim()), Double.parseDouble(pointParsed[1].trim())));

                        final List<String> markers = new ArrayList<>();
                        markers.add(pointParsed[0].trim() + ";" + pointParsed[1].trim());
                        gpsItem.setMarkers(markers);
                    } catch (Exception e) { }

                    List<String> images = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    if (jsoGpsItem.getString("image") != null && !jsoGpsItem.getString("image").isEmpty()) {
                        images.add(jsoGpsItem.getString("image"));
                        types.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(types);
                } else if (country.equals("hr")) {
                    // Same shape as the previous branch: `place` fills address and city, and the
                    // position comes from a comma-separated `gps`.
                    gpsItem.setName(jsoGpsItem.getString("title"));
                    gpsItem.setAddress(jsoGpsItem.getString("place"));
                    gpsItem.setCity(jsoGpsItem.getString("place"));
                    gpsItem.setStatusFav(jsoGpsItem.getInt("status_favourite"));
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jsoGpsItem.optString("text"));
                    gpsItem.setTexts(texts);

                    final String gps = jsoGpsItem.getString("gps");
                    String[] pointParsed = gps.split(",");
                    try {
                        gpsItem.setPosition(new LatLng(Double.parseDouble(pointParsed[0].trim()), Double.parseDouble(pointParsed[1].trim())));

                        final List<String> markers = new ArrayList<>();
                        markers.add(pointParsed[0].trim() + ";" + pointParsed[1].trim());
                        gpsItem.setMarkers(markers);
                    } catch (Exception e) { }

                    List<String> images = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    if (jsoGpsItem.getString("image") != null && !jsoGpsItem.getString("image").isEmpty()) {
                        images.add(jsoGpsItem.getString("image"));
                        types.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(types);
                } else if (country.equals("fr")) {
                    // `department` fills both the address and the city.
                    gpsItem.setName(jsoGpsItem.getString("title"));
                    gpsItem.setAddress(jsoGpsItem.getString("department"));
                    gpsItem.setCity(jsoGpsItem.getString("department"));
                    gpsItem.setStatusFav(jsoGpsItem.getInt("status_favourite"));
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jsoGpsItem.optString("text"));
                    gpsItem.setTexts(texts);

                    final String gps = jsoGpsItem.getString("gps");
                    String[] pointParsed = gps.split(",");
                    try {
                        gpsItem.setPosition(new LatLng(Double.parseDouble(pointParsed[0].trim()), Double.parseDouble(pointParsed[1].trim())));

                        final List<String> markers = new ArrayList<>();
                        markers.add(pointParsed[0].trim() + ";" + pointParsed[1].trim());
                        gpsItem.setMarkers(markers);
                    } catch (Exception e) { }

                    List<String> images = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    if (jsoGpsItem.getString("image") != null && !jsoGpsItem.getString("image").isEmpty()) {
                        images.add(jsoGpsItem.getString("image"));
                        types.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(types);
                } else if (country.equals("it")) {
                    // The position comes from separate `center_lat` and `center_lng` strings, with
                    // no splitting or trimming.
                    gpsItem.setName(jsoGpsItem.getString("title"));
                    gpsItem.setAdmLv1(jsoGpsItem.getString("admLv1"));
                    gpsItem.setAdmLv2(jsoGpsItem.getString("admLv2"));
                    gpsItem.setStatusFav(jsoGpsItem.getInt("status_favourite"));
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jsoGpsItem.optString("text"));
                    gpsItem.setTexts(texts);

                    final String lng = jsoGpsItem.getString("center_lng");
                    final String lat = jsoGpsItem.getString("center_lat");
                    try {
                        // The marker reuses the raw strings. For example, "45.4" and "9.2" give
                        // the position (45.4, 9.2) and the marker "45.4;9.2"; a non-numeric value
                        // leaves both unset.
                        gpsItem.setPosition(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));

                        final List<String> markers = new ArrayList<>();
                        markers.add(lat + ";" + lng);
                        gpsItem.setMarkers(markers);
                    } catch (Exception e) { }

                    List<String> images = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    // Images come as an array here, one type entry per image, like the Czech and
                    // Slovak branches.
                    JSONArray jsaImages = jsoGpsItem.getJSONArray("images");
                    for (int j = 0; j < jsaImages.length(); j++) {
                        images.add(jsaImages.getString(j));
                        types.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(types);
                } else if (country.equals("hu")) {
                    // Same center-coordinate shape as the previous branch, plus a number; there
                    // are no administrative levels.
                    gpsItem.setName(jsoGpsItem.getString("title"));
                    gpsItem.setNumber(jsoGpsItem.getString("number"));
                    gpsItem.setStatusFav(jsoGpsItem.getInt("status_favourite"));
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jsoGpsItem.optString("text"));
                    gpsItem.setTexts(texts);

                    final String lng = jsoGpsItem.getString("center_lng");
                    final String lat = jsoGpsItem.getString("center_lat");
                    try {
                        gpsItem.setPosition(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));

                        final List<String> markers = new ArrayList<>();
                        markers.add(lat + ";" + lng);
                        gpsItem.setMarkers(markers);
                    } catch (Exception e) { }

                    List<String> images = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    JSONArray jsaImages = jsoGpsItem.getJSONArray("images");
                    for (int j = 0; j < jsaImages.length(); j++) {
                        images.add(jsaImages.getString(j));
                        types.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(types);
                } else if (country.equals("bg")) {
                    // Only title, favourite status, text, center coordinates and images are read
                    // for this country.
                    gpsItem.setName(jsoGpsItem.getString("title"));
                    gpsItem.setStatusFav(jsoGpsItem.getInt("status_favourite"));
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jsoGpsItem.optString("text"));
                    gpsItem.setTexts(texts);

                    final String lng = jsoGpsItem.getString("center_lng");
                    final String lat = jsoGpsItem.getString("center_lat");
                    try {
                        gpsItem.setPosition(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));

                        final List<String> markers = new ArrayList<>();
                        markers.add(lat + ";" + lng);
                        gpsItem.setMarkers(markers);
                    } catch (Exception e) { }

                    List<String> images = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    JSONArray jsaImages = jsoGpsItem.getJSONArray("images");
                    for (int j = 0; j < jsaImages.length(); j++) {
                        images.add(jsaImages.getString(j));
                        types.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(types);
                } else if (country.equals("be")) {
                    // `city` is stored as the address; the single optional image comes from `img`.
                    gpsItem.setId(jsoGpsItem.getLong("id"));
                    gpsItem.setName(jsoGpsItem.getString("title"));
                    gpsItem.setAddress(jsoGpsItem.getString("city"));
                    gpsItem.setStatusFav(jsoGpsItem.getInt("status_favourite"));
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jsoGpsItem.optString("description"));
                    gpsItem.setTexts(texts);

                    final String gps = jsoGpsItem.getString("gps");
                    String[] pointParsed = gps.split(",");
                    try {
                        gpsItem.setPosition(new LatLng(Double.parseDouble(pointParsed[0].trim()), Double.parseDouble(pointParsed[1].trim())));

                        final List<String> markers = new ArrayList<>();
                        markers.add(pointParsed[0].trim() + ";" + pointParsed[1].trim());
                        gpsItem.setMarkers(markers);
                    } catch (Exception e) { }

                    List<String> images = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    if (jsoGpsItem.getString("img") != null && !jsoGpsItem.getString("img").isEmpty()) {
                        images.add(jsoGpsItem.getString("img"));
                        types.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(types);
                } else if (country.equals("at")) {
                    // There is no favourite status for this country; `region` is stored as the
                    // address.
                    gpsItem.setId(jsoGpsItem.getLong("id"));
                    gpsItem.setName(jsoGpsItem.getString("title"));
                    gpsItem.setAddress(jsoGpsItem.getString("region"));
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jsoGpsItem.optString("text"));
                    gpsItem.setTexts(texts);

                    final String gps = jsoGpsItem.getString("gps");
                    String[] pointParsed = gps.split(",");
                    try {
                        gpsItem.setPosition(new LatLng(Double.parseDouble(pointParsed[0].trim()), Double.parseDouble(pointParsed[1].trim())));

                        final List<String> markers = new ArrayList<>();
                        markers.add(pointParsed[0].trim() + ";" + pointParsed[1].trim());
                        gpsItem.setMarkers(markers);
                    } catch (Exception e) { }

                    List<String> images = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    if (jsoGpsItem.getString("image") != null && !jsoGpsItem.getString("image").isEmpty()) {
                        images.add(jsoGpsItem.getString("image"));
                        types.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(types);
                } else if (country.equals("rs")) {
                    // Same shape as the previous branch, with `place` as the address.
                    gpsItem.setId(jsoGpsItem.getLong("id"));
                    gpsItem.setName(jsoGpsItem.getString("title"));
                    gpsItem.setAddress(jsoGpsItem.getString("place"));
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jsoGpsItem.optString("text"));
                    gpsItem.setTexts(texts);

                    final String gps = jsoGpsItem.getString("gps");
                    String[] pointParsed = gps.split(",");
                    try {
                        gpsItem.setPosition(new LatLng(Double.parseDouble(pointParsed[0].trim()), Double.parseDouble(pointParsed[1].trim())));

                        final List<String> markers = new ArrayList<>();
                        markers.add(pointParsed[0].trim() + ";" + pointParsed[1].trim());
                        gpsItem.setMarkers(markers);
                    } catch (Exception e) { }

                    List<String> images = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    if (jsoGpsItem.getString("image") != null && !jsoGpsItem.getString("image").isEmpty()) {
                        images.add(jsoGpsItem.getString("image"));
                        types.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(types);
                } else if (country.equals("ro")) {
                    gpsItem.setId(jsoGpsItem.getLong("id"));
                    gpsItem.setName(jsoGpsItem.getString("title"));
                    // The address is set to an empty string, since no address key is read.
                    gpsItem.setAddress("");
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jsoGpsItem.optString("text"));
                    gpsItem.setTexts(texts);

                    final String gps = jsoGpsItem.getString("gps");
                    // This country separates coordinates with a semicolon. For example,
                    // "45.7;21.2" gives the position (45.7, 21.2), and a comma-separated value
                    // falls into the empty catch.
                    String[] pointParsed = gps.split(";");
                    try {
                        gpsItem.setPosition(new LatLng(Double.parseDouble(pointParsed[0].trim()), Double.parseDouble(pointParsed[1].trim())));

                        final List<String> markers = new ArrayList<>();
                        markers.add(pointParsed[0].trim() + ";" + pointParsed[1].trim());
                        gpsItem.setMarkers(markers);
                    } catch (Exception e) { }

                    List<String> images = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    if (jsoGpsItem.getString("image") != null && !jsoGpsItem.getString("image").isEmpty()) {
                        images.add(jsoGpsItem.getString("image"));
                        types.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(types);
                } else if (country.equals("de")) {
                    // Same shape as the two branches before the previous one: `place` as address,
                    // comma-separated `gps`, optional single `image`.
                    gpsItem.setId(jsoGpsItem.getLong("id"));
                    gpsItem.setName(jsoGpsItem.getString("title"));
                    gpsItem.setAddress(jsoGpsItem.getString("place"));
                    List<String> texts = new ArrayList<>(3);
                    texts.add(jsoGpsItem.optString("text"));
                    gpsItem.setTexts(texts);

                    final String gps = jsoGpsItem.getString("gps");
                    String[] pointParsed = gps.split(",");
                    try {
                        gpsItem.setPosition(new LatLng(Double.parseDouble(pointParsed[0].trim()), Double.parseDouble(pointParsed[1].trim())));

                        final List<String> markers = new ArrayList<>();
                        markers.add(pointParsed[0].trim() + ";" + pointParsed[1].trim());
                        gpsItem.setMarkers(markers);
                    } catch (Exception e) { }

                    List<String> images = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    if (jsoGpsItem.getString("image") != null && !jsoGpsItem.getString("image").isEmpty()) {
                        images.add(jsoGpsItem.getString("image"));
                        types.add(1);
                    }
                    gpsItem.setImages(images);
                    gpsItem.setTypes(types);
                }

                // Fields not filled by the chosen branch keep whatever `GpsItem` starts with.
                return gpsItem;
            }

            // Reads one general record. `id`, `name`, `id_country` and `image` are required; most
            // other keys use the `opt` getters and default to 0 or "".
            private GpsItem createGpsItem(JSONObject jsoGpsItem) throws JSONException {
                GpsItem gpsItem = new GpsItem();
                gpsItem.setState(jsoGpsItem.optInt("state"));
                gpsItem.setApproved(jsoGpsItem.optInt("approved"));
                gpsItem.setDatetime(jsoGpsItem.optString("date_time"));
                gpsItem.setId(jsoGpsItem.getLong("id"));
                gpsItem.setUserId(jsoGpsItem.optLong("id_user"));
                gpsItem.setName(jsoGpsItem.getString("name"));
                gpsItem.setPerex(jsoGpsItem.optString("perex"));
                gpsItem.setCity(jsoGpsItem.optString("city"));
                gpsItem.setEmail(jsoGpsItem.optString("email"));
                // These keys are guarded with `has`, so their setters are not called at all when
                // the key is missing.
                if (jsoGpsItem.has("phone")) {
                    gpsItem.setPhone(jsoGpsItem.getString("phone"));
                }
                if (jsoGpsItem.has("url")) {
                    gpsItem.setUrl(jsoGpsItem.getString("url"));
                }
                // `fb` is written to the address first. When `address` is also present it
                // overwrites it, so `fb` survives only on its own.
                if (jsoGpsItem.has("fb")) {
                    gpsItem.setAddress(jsoGpsItem.getString("fb"));
                }
                if (jsoGpsItem.has("address")) {
                    gpsItem.setAddress(jsoGpsItem.getString("address"));
                }
                if (jsoGpsItem.has("price")) {
                    gpsItem.setPrice(jsoGpsItem.getString("price"));
                }
                if (jsoGpsItem.has("ids_yn")) {
                    // The flags come as semicolon-separated numbers. For example, "1;3;;5" sets
                    // fishing equipment, license and boat, and skips the empty token.
                    String ids = jsoGpsItem.getString("ids_yn");
                    for (String number : ids.split(";")) {
                        if (number.isEmpty()) {
                            continue;
                        }
                        // Unknown numbers are ignored. Flags are only ever set to true here, never
                        // cleared.
                        switch (number) {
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
                // Fish and fishing type ids are stored as raw strings, unsplit.
                gpsItem.setFishesIds(jsoGpsItem.optString("ids_fish_type"));
                gpsItem.setFishingsIds(jsoGpsItem.optString("ids_fishing_type"));
                gpsItem.setDateStart(jsoGpsItem.optString("date_from"));
                gpsItem.setDateEnd(jsoGpsItem.optString("date_to"));
                gpsItem.setSection(section);

                // A missing `gps` key leaves the position untouched. When present, it must be
                // exactly two semicolon-separated numbers, e.g. "49.2;16.6" gives (49.2, 16.6);
                // anything else gives the fixed fallback coordinate.
                if (jsoGpsItem.has("gps")) {
                    final String gpsStr = jsoGpsItem.getString("gps");
                    if (gpsStr != null) {
                        String[] gps = gpsStr.split(";");
                        if (gps.length == 2) {
                            try {
                                gpsItem.setPosition(new LatLng(Double.valueOf(gps[0]), Double.valueOf(gps[1])));
                            } catch (NumberFormatException e) {
                                // An unparsable number also falls back to the same fixed
                                // coordinate, so a present `gps` key always yields a position.
                                gpsItem.setPosition(new LatLng(49.737317, 13.381529));
                            }
                        } else {
                            gpsItem.setPosition(new LatLng(49.737317, 13.381529));
                        }
                    } else {
                        gpsItem.setPosition(new LatLng(49.737317, 13.381529));
                    }
                }

                // The nested user is parsed only when present; a user object without `id` still
                // yields an empty `UserInfo`.
                if (jsoGpsItem.has("user")) {
                    gpsItem.setUser(createUser(jsoGpsItem.getJSONObject("user")));
                }

                // Always three entries, with 0 where an id key is missing, so positions line up
                // with the three language slots.
                List<Integer> languagesIds = new ArrayList<>(3);
                languagesIds.add(jsoGpsItem.optInt("id_language"));
                languagesIds.add(jsoGpsItem.optInt("id_language_2"));
                languagesIds.add(jsoGpsItem.optInt("id_language_3"));
                gpsItem.setLanguagesIds(languagesIds);

                List<Language> languages = new ArrayList<>(3);
                // Zero ids are skipped and ids with no known language are dropped, so the resolved
                // list can be shorter than three.
                for (int id : languagesIds) {
                    if (id == 0) {
                        continue;
                    }
                    Language l = getLanguage(id);
                    if (l != null) {
                        languages.add(l);
                    }
                }
                gpsItem.setLanguages(languages);

                // The country is matched by numeric id. There is no break, so the last matching
                // entry wins and no match leaves it unset.
                gpsItem.setCountryId(jsoGpsItem.getLong("id_country"));
                for (Country country : countries) {
                    if (country.getId().equals(gpsItem.getCountryId())) {
                        gpsItem.setCountry(country);
                    }
                }

                // Always three text slots, "" for each missing one, matching the three language
                // slots.
                List<String> texts = new ArrayList<>(3);
                texts.add(jsoGpsItem.optString("text"));
                texts.add(jsoGpsItem.optString("text_2"));
                texts.add(jsoGpsItem.optString("text_3"));
                gpsItem.setTexts(texts);

                // Six type slots, 0 for each missing key, in the same positions as the six media
                // slots below.
                List<Integer> types = new ArrayList<>(6);
                types.add(jsoGpsItem.optInt("type_1"));
                types.add(jsoGpsItem.optInt("type_2"));
                types.add(jsoGpsItem.optInt("type_3"));
                types.add(jsoGpsItem.optInt("type_4"));
                types.add(jsoGpsItem.optInt("type_5"));
                types.add(jsoGpsItem.optInt("type_6"));
                gpsItem.setTypes(types);

                // Six video URL slots, "" for each missing key.
                List<String> videoUrls = new ArrayList<>(6);
                videoUrls.add(jsoGpsItem.optString("video_url_1"));
                videoUrls.add(jsoGpsItem.optString("video_url_2"));
                videoUrls.add(jsoGpsItem.optString("video_url_3"));
                videoUrls.add(jsoGpsItem.optString("video_url_4"));
                videoUrls.add(jsoGpsItem.optString("video_url_5"));
                videoUrls.add(jsoGpsItem.optString("video_url_6"));
                gpsItem.setVideoUrls(videoUrls);

                // Six video id slots, in the same positions as the URLs.
                List<String> videoIds = new ArrayList<>(6);
                videoIds.add(jsoGpsItem.optString("video_id_1"));
                videoIds.add(jsoGpsItem.optString("video_id_2"));
                videoIds.add(jsoGpsItem.optString("video_id_3"));
                videoIds.add(jsoGpsItem.optString("video_id_4"));
                videoIds.add(jsoGpsItem.optString("video_id_5"));
                videoIds.add(jsoGpsItem.optString("video_id_6"));
                gpsItem.setVideoIds(videoIds);

                List<String> images = new ArrayList<>(6);
                // The first image is required; a record without `image` fails the whole response,
                // while slots 2 to 6 default to "".
                images.add(jsoGpsItem.getString("image"));
                images.add(jsoGpsItem.optString("image_2"));
                images.add(jsoGpsItem.optString("image_3"));
                images.add(jsoGpsItem.optString("image_4"));
                images.add(jsoGpsItem.optString("image_5"));
                images.add(jsoGpsItem.optString("image_6"));
                gpsItem.setImages(images);

                return gpsItem;
            }

            // Builds the nested user. Every listed key after `id` is required, so one missing key
            // throws and fails the whole response.
            private UserInfo createUser(JSONObject jsoUser) throws JSONException {
                UserInfo userInfo = new UserInfo();
                // With no `id`, a blank `UserInfo` is returned rather than null.
                if (!jsoUser.has("id")) {
                    return userInfo;
                }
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
                userInfo.setLanguages(createLanguages(jsoUser.getString("id_langs")));
                // Story flags are set only when their keys exist, and any count of 1 or more means
                // true.
                if (jsoUser.has("has_stories")) {
                    userInfo.setHasStory(jsoUser.getInt("has_stories") >= 1);
                }
                if (jsoUser.has("stories_viewed_by_user")) {
                    userInfo.setPlayedStory(jsoUser.getInt("stories_viewed_by_user") >= 1);
                }

                return userInfo;
            }

            // Resolves semicolon-separated language ids against the endpoint's known languages.
            private List<Language> createLanguages(String idLangs) {
                List<Language> languages = new ArrayList<>();

                // Empty or non-numeric tokens later fail `Long.valueOf` and are skipped. For
                // example, "" yields an empty list, and "2;x;5" resolves only 2 and 5.
                String[] langIds = idLangs.replace("^;+", "").replace(";+$", "").split(";");
                // The outer loop runs over the known languages, so the result follows their order,
                // not the token order. Duplicate tokens add the same language more than once.
                for (Language language : GpsFavListEndpoint.this.languages) {
                    for (String langId_ : langIds) {
                        try {
                            long langId = Long.valueOf(langId_);
                            if (language.getId().equals(langId)) {
                                languages.add(language);
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                }

                return languages;
            }


            // Linear search returning the first language with the given id, or null. `languages`
            // here is the endpoint's field, not the local list built in `createGpsItem`.
            private Language getLanguage(int id) {
                for (Language language : languages) {
                    if (language.getId() == id) {
                        return language;
                    }
                }
                return null;
            }
        };
    }

    @Override
    public String getMethod() {
        // Request parameters, if any, travel without a body, since this is a GET.
        return "GET";
    }

    @Override
    public boolean doOutput() {
        // Returns false, matching the GET method: no request output is written.
        return false;
    }
}
