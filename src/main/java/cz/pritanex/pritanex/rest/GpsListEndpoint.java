/*
 * Builds the GET request path for one of several list endpoints and turns the JSON array the
 * server returns into a list of GpsItem objects. The section given to the constructor decides both
 * halves: the path in getApiPath and the parser the executor applies to each array element. For
 * DISTRICT, the two-letter country code picks a country-specific parser. For pl, de and fr, the
 * area flag also switches between a per-area file and a region summary file. The parsers use the
 * constructor's language, country and spot category lists as lookup tables, and any JSONException
 * during parsing discards the whole list and reports failure.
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
 * Holds the request configuration. Every field is set in a constructor and later read by both
 * getApiPath and the executor's parsers, so one instance always yields a path and a parser that
 * match.
 */
public class GpsListEndpoint extends BaseEndpoint {

    /**
     * Known languages, searched one by one by id when resolving an item's language ids and a
     * user's id_langs string. It must be non-null whenever a parsed item has a non-zero language
     * id or a user object with an id.
     */
    private final List<Language> languages;

    /**
     * Known countries. createGpsItem walks this list for every generic item to attach the entry
     * whose id equals id_country, so it must be non-null on that path.
     */
    private final List<Country> countries;



    /**
     * Selects the API path in getApiPath and the parser in the executor, and is also copied onto
     * each parsed item through setSection.
     */
    private final GpsSection section;


    public static final String DATA_COUNTRY_ID = "ids_country";
    public static final String DATA_CATEGORY = "id_category";
    public static final String DATA_HASH = "hash";
    public static final String DATA_OFFSET = "offset";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_SEARCH = "search";
    public static final String DATA_USER_ID = "id_user";
    /**
     * Two-letter country code, read only for DISTRICT: it is appended to the grounds file name and
     * switched on to pick a parser. The first constructor sets it to the empty string, which
     * matches no case, so that configuration requests /grounds-.php and parses items generically.
     * It must be non-null for DISTRICT parsing, because a switch on a null String throws
     * NullPointerException.
     */
    private final String country;
    /**
     * For pl, de and fr districts, false requests the region summary file and
     * createDistrictItemRegion, while true requests the per-area file and the country parser. The
     * first two constructors fix it to false.
     */
    private final boolean area;


    /**
     * Only the third constructor assigns this. Otherwise it stays null, and createSecretSpot
     * stores the numeric category id but attaches no SpotCategory object.
     */
    private List<SpotCategory> spotCategories;

    /**
     * Plain list constructor: empty country code, area off and no spot categories.
     */
    public GpsListEndpoint(final List<Language> languages, final GpsSection section, final List<Country> countries) {
        this.languages = languages;
        this.section = section;
        this.countries = countries;
        country = "";
        area = false;
    }

    /**
     * Adds a country code, which DISTRICT lists need to choose their file and parser; area stays
     * off.
     */
    public GpsListEndpoint(final List<Language> languages, final GpsSection section, final List<Country> countries, final String country) {
        this.languages = languages;
        this.section = section;
        this.countries = countries;
        this.country = country;
        area = false;
    }

    /**
     * Full constructor, the only one that supplies spot categories, which secret spots need for
     * category objects. It is also the only one that can turn area on.
     */
    public GpsListEndpoint(final List<Language> languages, final GpsSection section, final List<Country> countries, final List<SpotCategory> spotCategories, final String country, final boolean area) {
        this.languages = languages;
        this.section = section;
        this.countries = countries;
        this.spotCategories = spotCategories;
        this.country = country;
        this.area = area;
    }

    /**
     * The checks run in order and the first matching section wins, with the generic list path as
     * fallback. For DISTRICT, de with area off gives /grounds-de-areas.php and with area on
     * /grounds-de.php, while cz gives /grounds-cz.php whatever area is.
     */
    @Override
    protected String getApiPath() {
        if (section == GpsSection.STATE_DISTRICT) {
            return "/state-district-list.php";
        }

        if (section == GpsSection.DISTRICT) {
            // The -areas files are requested only when area is off. This mirrors the executor,
            // which parses pl, de and fr with createDistrictItemRegion in exactly that case.
            if (!area && country.equals("pl")) {
                return "/grounds-" + "pl-areas.php";
            }
            if (!area && country.equals("de")) {
                return "/grounds-" + "de-areas.php";
            }
            if (!area && country.equals("fr")) {
                return "/grounds-" + "fr-areas.php";
            }
            // Every other DISTRICT combination, including pl, de or fr with area on, builds the
            // file name from the raw code.
            return "/grounds-" + country + ".php";
        }

        if (section == GpsSection.SECRET_SPOT) {
            return "/my-spots-list.php";
        }
        return "/gps-list.php";
    }

    /**
     * Creates a fresh parser on each call. The anonymous class reads the endpoint's fields
     * directly, so it sees the configuration fixed at construction.
     */
    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {

            // Parses the body as a top-level JSON array, producing one item per element in the
            // array's order. An empty array gives success with an empty list.
            @Override
            ExecuteResult execute(final String data, final int code) {
                final ExecuteResult executeResult = new ExecuteResult();
                // Success is assumed up front, so only a JSONException from the block below can
                // turn it false.
                executeResult.success = true;

                try {
                    // Throws JSONException when the body is not a JSON array, for example an
                    // object or an empty string; that exception lands in the catch below.
                    final JSONArray json = new JSONArray(data);
                    final List<GpsItem> itemList = new ArrayList<>();

                    for (int i = 0; i < json.length(); ++i) {
                        // DISTRICT items for recognised countries are handled inside the switch.
                        // Each case ends with continue, so the generic parsing after the switch is
                        // skipped for that element.
                        if (section == GpsSection.DISTRICT) {
                            // Unknown countries fall through to the generic parsing below
                            switch (country) {
                                // The cz and sk records carry a whole markers array; the other
                                // codes carry a single coordinate pair.
                                case "cz":
                                    itemList.add(createDistrictItem(json.getJSONObject(i)));
                                    continue;
                                case "sk":
                                    itemList.add(createDistrictItemSk(json.getJSONObject(i)));
                                    continue;
                                case "pl":
                                    // For pl, de and fr the area flag picks the parser, matching
                                    // the file chosen in getApiPath. Area on reads per-area
                                    // records and area off reads region summaries.
                                    if (area) {
                                        itemList.add(createDistrictItemPl(json.getJSONObject(i)));
                                    } else {
                                        itemList.add(createDistrictItemRegion(json.getJSONObject(i)));
                                    }
                                    continue;
                                // Codes es through hr each have a single parser whatever area is,
                                // since their file name is always built from the code alone.
                                case "es":
                                    itemList.add(createDistrictItemEs(json.getJSONObject(i)));
                                    continue;
                                case "it":
                                    itemList.add(createDistrictItemIt(json.getJSONObject(i)));
                                    continue;
                                case "hu":
                                    itemList.add(createDistrictItemHu(json.getJSONObject(i)));
                                    continue;
                                case "bg":
                                    itemList.add(createDistrictItemBg(json.getJSONObject(i)));
                                    continue;
                                case "be":
                                    itemList.add(createDistrictItemBe(json.getJSONObject(i)));
                                    continue;
                                case "at":
                                    itemList.add(createDistrictItemAt(json.getJSONObject(i)));
                                    continue;
                                case "rs":
                                    itemList.add(createDistrictItemRs(json.getJSONObject(i)));
                                    continue;
                                case "ro":
                                    itemList.add(createDistrictItemRo(json.getJSONObject(i)));
                                    continue;
                                case "pt":
                                    itemList.add(createDistrictItemPt(json.getJSONObject(i)));
                                    continue;
                                case "hr":
                                    itemList.add(createDistrictItemHr(json.getJSONObject(i)));
                                    continue;
                                case "fr":
                                    if (area) {
                                        itemList.add(createDistrictItemFr(json.getJSONObject(i)));
                                    } else {
                                        itemList.add(createDistrictItemRegion(json.getJSONObject(i)));
                                    }
                                    continue;
                                case "de":
                                    if (area) {
                                        itemList.add(createDistrictItemDe(json.getJSONObject(i)));
                                    } else {
                                        itemList.add(createDistrictItemRegion(json.getJSONObject(i)));
                                    }
                                    continue;
                            }
                        }

                        // Reached for every non-DISTRICT section and for DISTRICT with a code not
                        // listed above. SECRET_SPOT uses its own parser; all others,
                        // STATE_DISTRICT included, use createGpsItem.
                        if (section == GpsSection.SECRET_SPOT) {
                            itemList.add(createSecretSpot(json.getJSONObject(i)));
                        } else {
                            itemList.add(createGpsItem(json.getJSONObject(i)));
                        }
                    }

                    // Assigned only after every element has parsed, so a failed parse never
                    // exposes a partial list.
                    executeResult.result = itemList;
                } catch (final JSONException e) {
                    // Prints the stack trace and marks failure, then the method still returns
                    // normally. Callers must therefore check success before reading result.
                    e.printStackTrace();
                    executeResult.success = false;
                }

                return executeResult;
            }

            // Builds a Spanish district item from name, a comma-separated gps string, place,
            // region, optional description and an images array. For gps "40.4, -3.7" the split
            // gives "40.4" and " -3.7", which are trimmed into a position and the marker
            // "40.4;-3.7". A missing id, name, gps, place, region or images key throws and fails
            // the whole list, while a malformed gps value is only skipped.
            private GpsItem createDistrictItemEs(final JSONObject json) throws JSONException {
                final GpsItem item = new GpsItem();
                item.setSection(section);
                item.setId(json.getLong("id"));
                item.setName(json.getString("name"));
                final String[] positionValues = json.getString("gps").split(",");
                // Non-numeric text throws NumberFormatException and a value without a comma throws
                // ArrayIndexOutOfBoundsException. Both are swallowed, so such an item simply has
                // no position and no markers.
                try {
                    item.setPosition(new LatLng(Double.parseDouble(positionValues[0].trim()), Double.parseDouble(positionValues[1].trim())));
                    final List<String> markers = new ArrayList<>();
                    // Markers are kept as "lat;lng" text with trimmed parts, the same format
                    // createDistrictItem builds from its markers array.
                    markers.add(positionValues[0].trim() + ";" + positionValues[1].trim());
                    item.setMarkers(markers);
                } catch (final Exception ignored) {

                }
                item.setAddress(json.getString("place"));
                item.setArea(json.getString("region"));
                // The capacity only presizes the list; it holds one text, and optString leaves an
                // empty string when description is absent.
                final List<String> texts = new ArrayList<>(3);
                texts.add(json.optString("description"));
                item.setTexts(texts);

                final List<String> images = new ArrayList<>();
                final List<Integer> types = new ArrayList<>();
                final JSONArray array = json.getJSONArray("images");
                // Every image gets type 1, keeping types the same length as images and
                // index-aligned with it. Three URLs give types [1, 1, 1], and an empty array
                // leaves both lists empty.
                for (int i = 0; i < array.length(); i++) {
                    images.add(array.getString(i));
                    types.add(1);
                }
                item.setImages(images);
                item.setTypes(types);
                return item;
            }

            // Per-area German record with title, place and optional text. It is reached only when
            // area is on; de region summaries go to createDistrictItemRegion instead.
            private GpsItem createDistrictItemDe(final JSONObject json) throws JSONException {
                final GpsItem item = new GpsItem();
                item.setSection(section);
                item.setId(json.getLong("id"));
                item.setName(json.getString("title"));
                item.setAddress(json.getString("place"));
                final List<String> texts = new ArrayList<>(3);
                texts.add(json.optString("text", ""));
                item.setTexts(texts);

                // A missing gps key throws here, before the try, and fails the whole list; only
                // malformed values inside the try are tolerated.
                final String[] positionValues = json.getString("gps").split(",");
                try {
                    item.setPosition(new LatLng(Double.parseDouble(positionValues[0].trim()), Double.parseDouble(positionValues[1].trim())));
                    final List<String> markers = new ArrayList<>();
                    markers.add(positionValues[0].trim() + ";" + positionValues[1].trim());
                    item.setMarkers(markers);
                } catch (final Exception ignored) {

                }

                final List<String> images = new ArrayList<>();
                final List<Integer> types = new ArrayList<>();
                final JSONArray array = json.getJSONArray("images");
                for (int i = 0; i < array.length(); i++) {
                    images.add(array.getString(i));
                    types.add(1);
                }
                item.setImages(images);
                item.setTypes(types);

                return item;
            }

            // Portuguese record: title, place, optional text, a comma-separated gps value and an
            // images array. A missing id, title, place, gps or images key fails the whole list.
            private GpsItem createDistrictItemPt(final JSONObject json) throws JSONException {
                final GpsItem item = new GpsItem();
                item.setSection(section);
                item.setId(json.getLong("id"));
                item.setName(json.getString("title"));
                item.setAddress(json.getString("place"));

                final List<String> texts = new ArrayList<>(3);
                texts.add(json.optString("text"));
                item.setTexts(texts);


                final String[] positionValues = json.getString("gps").split(",");
                try {
                    item.setPosition(new LatLng(Double.parseDouble(positionValues[0].trim()), Double.parseDouble(positionValues[1].trim())));
                    final List<String> markers = new ArrayList<>();
                    markers.add(positionValues[0].trim() + ";" + positionValues[1].trim());
                    item.setMarkers(markers);
                } catch (final Exception ignored) {

                }

                final List<String> images = new ArrayList<>();
                final List<Integer> types = new ArrayList<>();
                final JSONArray array = json.getJSONArray("images");
                for (int i = 0; i < array.length(); i++) {
                    images.add(array.getString(i));
                    types.add(1);
                }
                item.setImages(images);
                item.setTypes(types);
                return item;
            }

            // Croatian record read with the same keys as the Portuguese parser: title, place,
            // text, gps and images.
            private GpsItem createDistrictItemHr(final JSONObject json) throws JSONException {
                final GpsItem item = new GpsItem();
                item.setSection(section);
                item.setId(json.getLong("id"));
                item.setName(json.getString("title"));
                item.setAddress(json.getString("place"));

                final List<String> texts = new ArrayList<>(3);
                texts.add(json.optString("text"));
                item.setTexts(texts);


                final String[] positionValues = json.getString("gps").split(",");
                try {
                    item.setPosition(new LatLng(Double.parseDouble(positionValues[0].trim()), Double.parseDouble(positionValues[1].trim())));
                    final List<String> markers = new ArrayList<>();
                    markers.add(positionValues[0].trim() + ";" + positionValues[1].trim());
                    item.setMarkers(markers);
                } catch (final Exception ignored) {

                }

                final List<String> images = new ArrayList<>();
                final List<Integer> types = new ArrayList<>();
                final JSONArray array = json.getJSONArray("images");
                for (int i = 0; i < array.length(); i++) {
                    images.add(array.getString(i));
                    types.add(1);
                }
                item.setImages(images);
                item.setTypes(types);
                return item;
            }

            // Per-area French record, used only when area is on. The address comes from the
            // department key rather than from place.
            private GpsItem createDistrictItemFr(final JSONObject json) throws JSONException {
                final GpsItem item = new GpsItem();
                item.setSection(section);
                item.setId(json.getLong("id"));
                item.setName(json.getString("title"));
                item.setAddress(json.getString("department"));

                final List<String> texts = new ArrayList<>(3);
                texts.add(json.optString("text"));
                item.setTexts(texts);


                final String[] positionValues = json.getString("gps").split(",");
                try {
                    item.setPosition(new LatLng(Double.parseDouble(positionValues[0].trim()), Double.parseDouble(positionValues[1].trim())));
                    final List<String> markers = new ArrayList<>();
                    markers.add(positionValues[0].trim() + ";" + positionValues[1].trim());
                    item.setMarkers(markers);
                } catch (final Exception ignored) {

                }

                final List<String> images = new ArrayList<>();
                final List<Integer> types = new ArrayList<>();
                final JSONArray array = json.getJSONArray("images");
                for (int i = 0; i < array.length(); i++) {
                    images.add(array.getString(i));
                    types.add(1);
                }
                item.setImages(images);
                item.setTypes(types);
                return item;
            }

            // Romanian records have no address key, so the address is set to an empty string.
            // Their gps value separates latitude and longitude with a semicolon, so "45.9; 24.9"
            // becomes the marker "45.9;24.9".
            private GpsItem createDistrictItemRo(final JSONObject json) throws JSONException {
                final GpsItem item = new GpsItem();
                item.setSection(section);
                item.setId(json.getLong("id"));
                item.setName(json.getString("title"));
                item.setAddress("");

                final List<String> texts = new ArrayList<>(3);
                texts.add(json.optString("description", ""));
                item.setTexts(texts);


                // A comma-separated value here would split into a single part, so the index access
                // throws and the position is skipped.
                final String[] positionValues = json.getString("gps").split(";");
                try {
                    item.setPosition(new LatLng(Double.parseDouble(positionValues[0].trim()), Double.parseDouble(positionValues[1].trim())));
                    final List<String> markers = new ArrayList<>();
                    markers.add(positionValues[0].trim() + ";" + positionValues[1].trim());
                    item.setMarkers(markers);
                } catch (final Exception ignored) {

                }

                final List<String> images = new ArrayList<>();
                final List<Integer> types = new ArrayList<>();
                final JSONArray array = json.getJSONArray("images");
                for (int i = 0; i < array.length(); i++) {
                    images.add(array.getString(i));
                    types.add(1);
                }
                item.setImages(images);
                item.setTypes(types);
                return item;
            }

            // Serbian record: address from place, text from description with an explicit empty
            // default, and a comma-separated gps value.
            private GpsItem createDistrictItemRs(final JSONObject json) throws JSONException {
                final GpsItem item = new GpsItem();
                item.setSection(section);
                item.setId(json.getLong("id"));
                item.setName(json.getString("title"));
                item.setAddress(json.getString("place"));

                final List<String> texts = new ArrayList<>(3);
                texts.add(json.optString("description", ""));
                item.setTexts(texts);


                final String[] positionValues = json.getString("gps").split(",");
                try {
                    item.setPosition(new LatLng(Double.parseDouble(positionValues[0].trim()), Double.parseDouble(positionValues[1].trim())));
                    final List<String> markers = new ArrayList<>();
                    markers.add(positionValues[0].trim() + ";" + positionValues[1].trim());
                    item.setMarkers(markers);
                } catch (final Exception ignored) {

                }

                final List<String> images = new ArrayList<>();
                final List<Integer> types = new ArrayList<>();
                final JSONArray array = json.getJSONArray("images");
                for (int i = 0; i < array.length(); i++) {
                    images.add(array.getString(i));
                    types.add(1);
                }
                item.setImages(images);
                item.setTypes(types);
                return item;
            }

            // Austrian record: the address comes from the region key and the text from
            // description.
            private GpsItem createDistrictItemAt(final JSONObject json) throws JSONException {
                final GpsItem item = new GpsItem();
                item.setSection(section);
                item.setId(json.getLong("id"));
                item.setName(json.getString("title"));
                item.setAddress(json.getString("region"));

                final List<String> texts = new ArrayList<>(3);
                texts.add(json.optString("description", ""));
                item.setTexts(texts);

                final String[] positionValues = json.getString("gps").split(",");
                try {
                    item.setPosition(new LatLng(Double.parseDouble(positionValues[0].trim()), Double.parseDouble(positionValues[1].trim())));
                    final List<String> markers = new ArrayList<>();
                    markers.add(positionValues[0].trim() + ";" + positionValues[1].trim());
                    item.setMarkers(markers);
                } catch (final Exception ignored) {

                }

                final List<String> images = new ArrayList<>();
                final List<Integer> types = new ArrayList<>();
                final JSONArray array = json.getJSONArray("images");
                for (int i = 0; i < array.length(); i++) {
                    images.add(array.getString(i));
                    types.add(1);
                }
                item.setImages(images);
                item.setTypes(types);
                return item;
            }

            // Belgian records carry one image under img instead of an images array, and the
            // address comes from city.
            private GpsItem createDistrictItemBe(final JSONObject json) throws JSONException {
                final GpsItem item = new GpsItem();
                item.setSection(section);
                item.setId(json.getLong("id"));
                item.setName(json.getString("title"));
                item.setAddress(json.getString("city"));

                final List<String> texts = new ArrayList<>(3);
                texts.add(json.optString("description"));
                item.setTexts(texts);

                final String[] positionValues = json.getString("gps").split(",");
                try {
                    item.setPosition(new LatLng(Double.parseDouble(positionValues[0].trim()), Double.parseDouble(positionValues[1].trim())));
                    final List<String> markers = new ArrayList<>();
                    markers.add(positionValues[0].trim() + ";" + positionValues[1].trim());
                    item.setMarkers(markers);
                } catch (final Exception ignored) {

                }

                final List<String> images = new ArrayList<>();
                final List<Integer> types = new ArrayList<>();
                // getString throws when img is absent, failing the whole list. An empty string
                // adds no image, leaving both images and types empty.
                if (json.getString("img") != null && !json.getString("img").isEmpty()) {
                    images.add(json.getString("img"));
                    types.add(1);
                }

                item.setImages(images);
                item.setTypes(types);
                return item;
            }

            // Bulgarian records give the centre as two separate strings, center_lat and
            // center_lng, instead of one gps value; no address is set.
            private GpsItem createDistrictItemBg(final JSONObject json) throws JSONException {
                final GpsItem item = new GpsItem();
                item.setSection(section);
                item.setId(json.getLong("id"));
                item.setName(json.getString("title"));

                final List<String> texts = new ArrayList<>(3);
                texts.add(json.optString("text"));
                item.setTexts(texts);
                final String lng = json.getString("center_lng");
                final String lat = json.getString("center_lat");
                try {
                    // Latitude is passed first even though lng was read first. The marker keeps
                    // the same lat;lng order as the other parsers, built from the raw strings
                    // without trimming.
                    item.setPosition(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                    final List<String> markers = new ArrayList<>();
                    markers.add(lat + ";" + lng);
                    item.setMarkers(markers);
                } catch (final Exception ignored) {

                }

                final List<String> images = new ArrayList<>();
                final List<Integer> types = new ArrayList<>();
                final JSONArray array = json.getJSONArray("images");
                for (int i = 0; i < array.length(); i++) {
                    images.add(array.getString(i));
                    types.add(1);
                }
                item.setImages(images);
                item.setTypes(types);
                return item;
            }

            // Like the Bulgarian parser, but it also stores the number key, which must be present.
            private GpsItem createDistrictItemHu(final JSONObject json) throws JSONException {
                final GpsItem item = new GpsItem();
                item.setSection(section);
                item.setId(json.getLong("id"));
                item.setName(json.getString("title"));
                item.setNumber(json.getString("number"));
                final List<String> texts = new ArrayList<>(3);
                texts.add(json.optString("text"));
                item.setTexts(texts);
                final String lng = json.getString("center_lng");
                final String lat = json.getString("center_lat");
                try {
                    item.setPosition(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                    final List<String> markers = new ArrayList<>();
                    markers.add(lat + ";" + lng);
                    item.setMarkers(markers);
                } catch (final Exception ignored) {

                }

                final List<String> images = new ArrayList<>();
                final List<Integer> types = new ArrayList<>();
                final JSONArray array = json.getJSONArray("images");
                for (int i = 0; i < array.length(); i++) {
                    images.add(array.getString(i));
                    types.add(1);
                }
                item.setImages(images);
                item.setTypes(types);
                return item;
            }

            // Like the Bulgarian parser, plus the admLv1 and admLv2 values, both required.
            private GpsItem createDistrictItemIt(final JSONObject json) throws JSONException {
                final GpsItem item = new GpsItem();
                item.setSection(section);
                item.setId(json.getLong("id"));
                item.setName(json.getString("title"));
                item.setAdmLv1(json.getString("admLv1"));
                item.setAdmLv2(json.getString("admLv2"));
                final List<String> texts = new ArrayList<>(3);
                texts.add(json.optString("text"));
                item.setTexts(texts);
                final String lng = json.getString("center_lng");
                final String lat = json.getString("center_lat");
                try {
                    item.setPosition(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                    final List<String> markers = new ArrayList<>();
                    markers.add(lat + ";" + lng);
                    item.setMarkers(markers);
                } catch (final Exception ignored) {

                }

                final List<String> images = new ArrayList<>();
                final List<Integer> types = new ArrayList<>();
                final JSONArray array = json.getJSONArray("images");
                for (int i = 0; i < array.length(); i++) {
                    images.add(array.getString(i));
                    types.add(1);
                }
                item.setImages(images);
                item.setTypes(types);
                return item;
            }

            // Per-area Polish record. Since it is called only with area on, the ternary reads the
            // gps key. id_area is stored as the item number, and area, name and place are
            // required.
            private GpsItem createDistrictItemPl(final JSONObject json) throws JSONException {
                final GpsItem item = new GpsItem();
                item.setSection(section);
                item.setId(json.getLong("id"));
                item.setNumber(json.getString("id_area"));
                item.setArea(json.getString("area"));
                item.setName(json.getString("name"));

                final String[] positionValues = json.getString(area ? "gps" : "area_center_gps").split(",");
                try {
                    item.setPosition(new LatLng(Double.parseDouble(positionValues[0].trim()), Double.parseDouble(positionValues[1].trim())));
                    final List<String> markers = new ArrayList<>();
                    markers.add(positionValues[0].trim() + ";" + positionValues[1].trim());
                    item.setMarkers(markers);
                } catch (final Exception ignored) {

                }
                // These required reads come after the coordinate block, so a missing place still
                // fails the whole list even when gps parsed. The place value fills both the
                // address and admLv1.
                item.setAddress(json.getString("place"));
                item.setAdmLv1(json.getString("place"));
                final List<String> texts = new ArrayList<>(3);
                texts.add(json.optString("description"));
                item.setTexts(texts);
                final List<String> images = new ArrayList<>();
                final List<Integer> types = new ArrayList<>();
                final JSONArray array = json.getJSONArray("images");
                for (int i = 0; i < array.length(); i++) {
                    images.add(array.getString(i));
                    types.add(1);
                }
                item.setImages(images);
                item.setTypes(types);
                return item;
            }

            // Summary record for a pl, de or fr region, used when area is off. The name comes from
            // name, else title, else stays unset, and districts_count is stored through setEat. No
            // texts or images are set, only a position and one marker. For example, title
            // "Bayern", districts_count 12 and gps "48.8, 11.5" give that name, 12 and the marker
            // "48.8;11.5".
            private GpsItem createDistrictItemRegion(final JSONObject json) throws JSONException {
                final GpsItem item = new GpsItem();
                item.setSection(section);
                item.setId(json.getLong("id"));
                if (json.has("name")) {
                    item.setName(json.getString("name"));
                } else if(json.has("title")) {
                    item.setName(json.getString("title"));
                }
                item.setEat(json.getInt("districts_count"));

                final String[] positionValues = json.getString("gps").split(",");
                try {
                    item.setPosition(new LatLng(Double.parseDouble(positionValues[0].trim()), Double.parseDouble(positionValues[1].trim())));
                    final List<String> markers = new ArrayList<>();
                    markers.add(positionValues[0].trim() + ";" + positionValues[1].trim());
                    item.setMarkers(markers);
                } catch (final Exception ignored) {

                }

                return item;
            }

            // Czech district record with its own markers array. Unlike most other parsers it sets
            // no single position, only the marker list. trout becomes true only when the trout
            // value is exactly 1. Every key read with a get method, admLv1 to admLv3 included,
            // must be present.
            private GpsItem createDistrictItem(final JSONObject json) throws JSONException {
                final GpsItem item = new GpsItem();
                item.setSection(section);
                item.setId(json.getLong("id"));
                item.setNumber(json.getString("number"));
                item.setTrout(json.getInt("trout") == 1);
                item.setName(json.getString("title"));
                item.setAdmLv1(json.getString("admLv1"));
                item.setAdmLv2(json.getString("admLv2"));
                item.setAdmLv3(json.getString("admLv3"));
                final List<String> texts = new ArrayList<>(3);
                texts.add(json.optString("text"));
                item.setTexts(texts);
                final List<String> markers = new ArrayList<>();
                final JSONArray markersArray = json.getJSONArray("markers");
                // Each {lat, lng} object becomes one "lat;lng" string in the server's order, and
                // an empty array yields an empty list. getString also accepts numeric JSON values
                // and turns them into text, with no numeric check.
                for (int i = 0; i < markersArray.length(); i++) {
                    final JSONObject point = markersArray.getJSONObject(i);
                    markers.add(point.getString("lat") + ";" + point.getString("lng"));
                }
                item.setMarkers(markers);

                final List<String> images = new ArrayList<>();
                final List<Integer> types = new ArrayList<>();
                final JSONArray array = json.getJSONArray("images");
                for (int i = 0; i < array.length(); i++) {
                    images.add(array.getString(i));
                    types.add(1);
                }
                item.setImages(images);
                item.setTypes(types);
                return item;
            }

            // Slovak record shaped like the Czech one: its own markers array and no single
            // position. region, district and organization fill admLv1 to admLv3, and water_nature
            // is stored through setLength.
            private GpsItem createDistrictItemSk(final JSONObject json) throws JSONException {
                final GpsItem item = new GpsItem();
                item.setSection(section);
                item.setId(json.getLong("id"));
                item.setNumber(json.getString("number"));
                item.setName(json.getString("title"));
                item.setArea(json.getString("area"));
                item.setLength(json.getString("water_nature"));
                item.setAdmLv1(json.getString("region"));
                item.setAdmLv2(json.getString("district"));
                item.setAdmLv3(json.getString("organization"));
                final List<String> texts = new ArrayList<>(3);
                texts.add(json.optString("text"));
                item.setTexts(texts);
                final List<String> markers = new ArrayList<>();
                final JSONArray markersArray = json.getJSONArray("markers");
                for (int i = 0; i < markersArray.length(); i++) {
                    final JSONObject point = markersArray.getJSONObject(i);
                    markers.add(point.getString("lat") + ";" + point.getString("lng"));
                }
                item.setMarkers(markers);

                final List<String> images = new ArrayList<>();
                final List<Integer> types = new ArrayList<>();
                final JSONArray array = json.getJSONArray("images");
                for (int i = 0; i < array.length(); i++) {
                    images.add(array.getString(i));
                    types.add(1);
                }
                item.setImages(images);
                item.setTypes(types);
                return item;
            }

            // Parses a user's own spot from a semicolon-separated gps value. Unlike the district
            // parsers it reads fixed numbered slots, six each of type values, video URLs, video
            // ids and images. All of these are required, so a response missing any one fails the
            // whole list. depth defaults to 0 and is stored through setEat.
            private GpsItem createSecretSpot(final JSONObject json) throws JSONException {
                final GpsItem item = new GpsItem();
                item.setSection(section);
                item.setId(json.getLong("id"));
                item.setEat(json.optInt("depth", 0));
                item.setName(json.getString("name"));
                // "49.1;13.2" yields that position and the marker "49.1;13.2"; a comma-separated
                // value leaves one part and the position is skipped.
                final String[] positionValues = json.getString("gps").split(";");
                try {
                    item.setPosition(new LatLng(Double.parseDouble(positionValues[0].trim()), Double.parseDouble(positionValues[1].trim())));
                    final List<String> markers = new ArrayList<>();
                    markers.add(positionValues[0].trim() + ";" + positionValues[1].trim());
                    item.setMarkers(markers);
                } catch (final Exception ignored) {

                }
                // Semicolons are stripped before parsing, so ";12;" becomes "12". A missing key
                // gives an empty string, which fails to parse and leaves that id unset.
                final String catStr = json.optString("id_category", "").replace(";", "");
                final String catParentStr = json.optString("id_category_parent", "").replace(";", "");
                // The parent id is parsed in its own try, so a bad parent value does not stop the
                // category id below from being set.
                try {
                    final long catId = Long.parseLong(catParentStr);
                    item.setSpotCategoryParentId(catId);
                } catch (final Exception ignored) {

                }
                // The id is stored before the lookup, so it survives when no category matches or
                // when spotCategories is null and the loop throws. The first category with that id
                // is attached.
                try {
                    final long catId = Long.parseLong(catStr);
                    item.setSpotCategoryId(catId);
                    for (final SpotCategory category : spotCategories) {
                        if (category.getId() == catId) {
                            item.setCategory(category);
                            break;
                        }
                    }
                } catch (final Exception ignored) {

                }
                final List<String> texts = new ArrayList<>(3);
                texts.add(json.optString("text"));
                item.setTexts(texts);
                // Unlike depth, state is required.
                item.setState(json.getInt("state"));
                // The user object is optional; when present, createUser reads its required fields.
                if (json.has("user")) {
                    item.setUser(createUser(json.getJSONObject("user")));
                }
                // Holds exactly six entries, type_1 to type_6 in order, instead of one type per
                // image as in the district parsers.
                final List<Integer> types = new ArrayList<>(6);
                types.add(json.getInt("type_1"));
                types.add(json.getInt("type_2"));
                types.add(json.getInt("type_3"));
                types.add(json.getInt("type_4"));
                types.add(json.getInt("type_5"));
                types.add(json.getInt("type_6"));
                item.setTypes(types);

                final List<String> videos = new ArrayList<>(6);
                videos.add(json.getString("video_url_1"));
                videos.add(json.getString("video_url_2"));
                videos.add(json.getString("video_url_3"));
                videos.add(json.getString("video_url_4"));
                videos.add(json.getString("video_url_5"));
                videos.add(json.getString("video_url_6"));
                item.setVideoUrls(videos);

                final List<String> videoIds = new ArrayList<>(6);
                videoIds.add(json.getString("video_id_1"));
                videoIds.add(json.getString("video_id_2"));
                videoIds.add(json.getString("video_id_3"));
                videoIds.add(json.getString("video_id_4"));
                videoIds.add(json.getString("video_id_5"));
                videoIds.add(json.getString("video_id_6"));
                item.setVideoIds(videoIds);

                final List<String> images = new ArrayList<>(6);
                images.add(json.getString("image_1"));
                images.add(json.getString("image_2"));
                images.add(json.getString("image_3"));
                images.add(json.getString("image_4"));
                images.add(json.getString("image_5"));
                images.add(json.getString("image_6"));
                item.setImages(images);

                return item;
            }

            // General parser for the default list, for STATE_DISTRICT and for DISTRICT entries of
            // unlisted countries. Most fields use opt reads that yield 0 or an empty string when
            // absent. Only id, name and id_country are required in every section; STATE_DISTRICT
            // also requires its trout and link fields.
            private GpsItem createGpsItem(final JSONObject json) throws JSONException {
                final GpsItem gpsItem = new GpsItem();

                // state, approved and date_time are optional and default to 0 or an empty string.
                gpsItem.setState(json.optInt("state"));
                gpsItem.setApproved(json.optInt("approved"));
                gpsItem.setDatetime(json.optString("date_time"));

                gpsItem.setId(json.getLong("id"));
                // optLong yields 0 when id_user is absent.
                gpsItem.setUserId(json.optLong("id_user"));

                gpsItem.setName(json.getString("name"));
                gpsItem.setPerex(json.optString("perex"));
                gpsItem.setCity(json.optString("city"));
                gpsItem.setEmail(json.optString("email"));

                // Optional fields are set only when their keys are present; otherwise the item
                // keeps GpsItem's own values.
                if (json.has("phone")) {
                    gpsItem.setPhone(json.getString("phone"));
                }

                if (json.has("url")) {
                    gpsItem.setUrl(json.getString("url"));
                }

                if (json.has("fb")) {
                    gpsItem.setAddress(json.getString("fb"));
                }

                // fb and address both write the address, so when both keys are present the address
                // value, written later, wins.
                if (json.has("address")) {
                    gpsItem.setAddress(json.getString("address"));
                }

                if (json.has("price")) {
                    gpsItem.setPrice(json.getString("price"));
                }

                // ids_yn is a semicolon list of feature flags; "1;3;" sets fishing equipment and
                // license. Empty pieces from a leading or doubled separator are skipped and
                // unknown ids are ignored. Flags are only ever set to true here.
                if (json.has("ids_yn")) {
                    final String[] ynIds = json.getString("ids_yn").split(";");
                    for (final String ynId : ynIds) {
                        if (ynId.isEmpty()) {
                            continue;
                        }

                        switch (ynId) {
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

                // Fish and fishing type ids are stored as the raw strings from the response and
                // are not split here.
                gpsItem.setFishesIds(json.optString("ids_fish_type"));
                gpsItem.setFishingsIds(json.optString("ids_fishing_type"));

                gpsItem.setDateStart(json.optString("date_from"));
                gpsItem.setDateEnd(json.optString("date_to"));

                // optInt yields 0 when is_fav is absent.
                gpsItem.setStatusFav(json.optInt("is_fav"));

                gpsItem.setSection(section);

                // Invalid or missing coordinates fall back to a fixed default position
                if (json.has("gps")) {
                    // When the gps key is absent this block is skipped, and no position is set at
                    // all, not even the default.
                    final String gps = json.getString("gps");
                    if (gps != null) {
                        // "49.2;16.6" gives two parts. "49.2;16.6;" also gives two, because split
                        // drops trailing empty strings. "49.2" or "1;2;3" takes the default
                        // branch.
                        final String[] gpsValues = gps.split(";");
                        if (gpsValues.length == 2) {
                            try {
                                gpsItem.setPosition(new LatLng(Double.valueOf(gpsValues[0]), Double.valueOf(gpsValues[1])));
                            } catch (final NumberFormatException e) {
                                gpsItem.setPosition(new LatLng(49.737317, 13.381529));
                            }
                        } else {
                            gpsItem.setPosition(new LatLng(49.737317, 13.381529));
                        }
                    } else {
                        gpsItem.setPosition(new LatLng(49.737317, 13.381529));
                    }
                }

                if (json.has("user")) {
                    gpsItem.setUser(createUser(json.getJSONObject("user")));

                }

                // Always three slots, with 0 for a missing id, stored as they are. The Language
                // list built below skips zeros and ids absent from languages, so it can be
                // shorter; ids [2, 0, 5] give at most two languages.
                final List<Integer> languagesIds = new ArrayList<>(3);
                languagesIds.add(json.optInt("id_language"));
                languagesIds.add(json.optInt("id_language_2"));
                languagesIds.add(json.optInt("id_language_3"));
                gpsItem.setLanguagesIds(languagesIds);
                final List<Language> itemLanguages = new ArrayList<>(3);
                for (final int languageId : languagesIds) {
                    if (languageId == 0) {
                        continue;
                    }
                    final Language language = getLanguage(languageId);
                    if (language != null) {
                        itemLanguages.add(language);
                    }
                }
                gpsItem.setLanguages(itemLanguages);

                // Required, so a missing id_country fails the whole list. The loop does not stop
                // at a match, so among several countries with the same id the last one is kept.
                gpsItem.setCountryId(json.getLong("id_country"));
                for (final Country country : countries) {
                    if (country.getId().equals(gpsItem.getCountryId())) {
                        gpsItem.setCountry(country);
                    }
                }

                // Three text slots; missing ones are empty strings, so indexes 0 to 2 are always
                // valid.
                final List<String> texts = new ArrayList<>(3);
                texts.add(json.optString("text"));
                texts.add(json.optString("text_2"));
                texts.add(json.optString("text_3"));
                gpsItem.setTexts(texts);

                // Six slots each for types, video URLs, video ids and images, all defaulting to 0
                // or an empty string, so indexes 0 to 5 are always valid.
                final List<Integer> types = new ArrayList<>(6);
                types.add(json.optInt("type_1"));
                types.add(json.optInt("type_2"));
                types.add(json.optInt("type_3"));
                types.add(json.optInt("type_4"));
                types.add(json.optInt("type_5"));
                types.add(json.optInt("type_6"));
                gpsItem.setTypes(types);

                final List<String> videos = new ArrayList<>(6);
                videos.add(json.optString("video_url_1"));
                videos.add(json.optString("video_url_2"));
                videos.add(json.optString("video_url_3"));
                videos.add(json.optString("video_url_4"));
                videos.add(json.optString("video_url_5"));
                videos.add(json.optString("video_url_6"));
                gpsItem.setVideoUrls(videos);

                final List<String> videoIds = new ArrayList<>(6);
                videoIds.add(json.optString("video_id_1"));
                videoIds.add(json.optString("video_id_2"));
                videoIds.add(json.optString("video_id_3"));
                videoIds.add(json.optString("video_id_4"));
                videoIds.add(json.optString("video_id_5"));
                videoIds.add(json.optString("video_id_6"));
                gpsItem.setVideoIds(videoIds);

                final List<String> images = new ArrayList<>(6);
                images.add(json.optString("image_1"));
                images.add(json.optString("image_2"));
                images.add(json.optString("image_3"));
                images.add(json.optString("image_4"));
                images.add(json.optString("image_5"));
                images.add(json.optString("image_6"));
                gpsItem.setImages(images);

                // STATE_DISTRICT replaces the three generic texts with four district texts in a
                // fixed order: main, regulations, allowances, association. The trout water and
                // link fields after them use getString and are required, so one missing key fails
                // the whole list.
                if (section == GpsSection.STATE_DISTRICT) {
                    final List<String> districtTexts = new ArrayList<>(4);
                    districtTexts.add(json.optString("main_text"));
                    districtTexts.add(json.optString("fishing_regulations_text"));
                    districtTexts.add(json.optString("allowances_text"));
                    districtTexts.add(json.optString("fishermens_association_text"));
                    gpsItem.setTexts(districtTexts);

                    gpsItem.settWaterFrom(json.getString("trout_water_from"));
                    gpsItem.settWaterTo(json.getString("trout_water_to"));
                    gpsItem.settWaterUrl(json.getString("trout_water_url"));

                    gpsItem.setnWaterFrom(json.getString("no_trout_water_from"));
                    gpsItem.setnWaterTo(json.getString("no_trout_water_to"));
                    gpsItem.setnWaterUrl(json.getString("no_trout_water_url"));

                    gpsItem.setRegulations(json.getString("fishing_regulations_url"));
                    gpsItem.setAllowances(json.getString("allowances_url"));
                    gpsItem.setAssociation(json.getString("fishermens_association_url"));
                }

                return gpsItem;
            }

            // Returns an empty UserInfo, not null, when the object has no id. Otherwise every
            // listed key except the two story flags is required, and id_langs is kept raw as well
            // as resolved through createLanguages.
            private UserInfo createUser(final JSONObject json) throws JSONException {
                final UserInfo userInfo = new UserInfo();

                if (!json.has("id")) {
                    return userInfo;
                }

                userInfo.setId(json.getInt("id"));
                userInfo.setDisplayName(json.getString("display_name"));
                userInfo.setCompanyName(json.getString("c_name"));
                userInfo.setCompanyId(json.getString("c_id"));
                userInfo.setFirstName(json.getString("first_name"));
                userInfo.setLastName(json.getString("last_name"));
                userInfo.setCity(json.getString("city"));
                userInfo.setStreet(json.getString("street"));
                userInfo.setZipCode(json.getString("zip_code"));
                userInfo.setSex(json.getInt("sex"));
                userInfo.setBirthDate(json.getString("date_birth"));
                userInfo.setLangId(json.getInt("id_lang"));
                userInfo.setCountry(json.getString("country"));
                userInfo.setAccountType(json.getInt("type"));
                userInfo.setRegistered(json.getString("registred"));
                userInfo.setPhotoURL(json.getString("photo"));
                userInfo.setLangsRaw(json.getString("id_langs"));
                userInfo.setLanguages(createLanguages(json.getString("id_langs")));
                // The story flags are optional: any count of 1 or more means true, and an absent
                // flag keeps UserInfo's own value.
                if (json.has("has_stories")) {
                    userInfo.setHasStory(json.getInt("has_stories") >= 1);
                }
                if (json.has("stories_viewed_by_user")) {
                    userInfo.setPlayedStory(json.getInt("stories_viewed_by_user") >= 1);
                }

                return userInfo;
            }

            // Turns a semicolon list of language ids into Language objects. The result follows the
            // order of the languages list, not of the string, and a duplicated id adds its
            // language twice. Non-numeric pieces, such as the empty one produced by a leading
            // semicolon, are skipped. With languages ordered 1, 2, 3, the string "3;1" returns
            // languages 1 and 3.
            private List<Language> createLanguages(final String s) {
                final List<Language> result = new ArrayList<>();
                final String r = s.replace("^;+", "").replace(";+$", "");
                final String[] values = r.split(";");
                for (final Language language : languages) {
                    for (final String id : values) {
                        try {
                            if (language.getId().equals(Long.valueOf(id))) {
                                result.add(language);
                            }
                        } catch (final NumberFormatException ignored) {

                        }
                    }
                }
                return result;
            }

            // Walks the list and returns the first language with the given id, or null when none
            // matches; createGpsItem skips nulls.
            private Language getLanguage(final int languageId) {
                for (final Language language : languages) {
                    if (language.getId() == languageId) {
                        return language;
                    }
                }
                return null;
            }
        };
    }

    /**
     * Every list, whatever its section, is fetched with GET.
     */
    @Override
    public String getMethod() {
        return "GET";
    }

    /**
     * Returns false for every section, alongside the GET method above.
     */
    @Override
    public boolean doOutput() {
        return false;

    }
}
