// Stand-in for the app's own API server: the map (GPS items and guides, fishing grounds of seed.json, state districts, secret spots).
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Endpoints of api.md §2.6. Sections ("id_category") are the app's GpsSection ids; the enum's
 * names are taken too. The map pages until an empty page, so pages here are larger.
 */
final class Gps {

    private static final int PAGE = 100;
    /** GpsSection names whose id differs from the lower-cased name. */
    private static final Map<String, String> SECTION_IDS = Map.of(
            "district", "grounds", "grounds", "promo_ground", "accommodation", "promo_accommodation",
            "fishing_shop", "promo_shop_fish", "other_shop", "promo_shop_other",
            "competitions", "promo_competition", "secret_spot", "my_spots");
    /** ids_yn flags and the boolean fields the editor sends for them. */
    private static final String[] FLAGS = {"equipment", "accommodation", "licence", "motor_boat", "boat"};

    private final Store s;

    Gps(Store store) {
        this.s = store;
    }

    void routes(ApiServer.Router r) {
        r.get("/gps-list.php", this::list);
        r.get("/map-list.php", this::mapList);
        r.get("/gps-detail.php", req -> {
            Store.User me = req.user();
            Store.Item item = s.item("gps", req.num("id", -1));
            if (!Content.visible(item, me)) {
                throw new ApiServer.Fail(404, "No such item");
            }
            Content.view(me, item);
            return Shapes.gps(s, item, me);
        });
        r.post("/gps-add.php", req -> add(req));
        r.post("/guide-add.php", req -> add(req));
        r.post("/gps-edit.php", this::edit);
        r.post("/guide-edit.php", this::edit);
        r.post("/gps-delete.php", this::delete);
        r.post("/guide-delete.php", this::delete);
        r.post("/gps-fav.php", req -> {
            Content.save(req.user(), s.item("gps", req.num("id_post", -1)));
            return new Obj().set("state", 1);
        });
        r.get("/gps-fav-list.php", req -> {
            Store.User me = req.user();
            String section = section(req.str("id_category"));
            List<Obj> list = new ArrayList<>();
            for (Store.Item item : s.items("gps")) {
                if (item.saved.contains(me.id) && (section.equals("all") || section.equals(item.data.optString("id_category")))) {
                    list.add(Shapes.gps(s, item, me));
                }
            }
            return page(list, req.offset());
        });
        r.get("/gps-list-country.php", req -> {
            req.user();
            String section = section(req.str("id_category"));
            Set<Long> ids = new LinkedHashSet<>();
            for (Store.Item item : s.items("gps")) {
                if (item.state != 2 && (section.equals("all") || section.equals(item.data.optString("id_category")))) {
                    ids.add(item.data.optLong("id_country"));
                }
            }
            return Shapes.array(Shapes.countryNames(s, ids));
        });
        r.get("/state-district-list.php", this::stateDistricts);
        // Geocoding (the app's pritanex.geocode.url): a country's name or code gives its bounds.
        r.get("/geocode/json", req -> {
            String address = req.str("address").trim();
            JSONArray results = new JSONArray();
            JSONArray countries = s.seedArray("countries");
            for (int i = 0; i < countries.length(); i++) {
                JSONObject c = countries.optJSONObject(i);
                // Only an exact, case-insensitive match of a seeded country's name or ISO code
                // resolves here, and the loop stops at the first match, so results holds at most
                // one entry carrying nothing but a viewport. A real geocoding service with this
                // response shape resolves free-form addresses and returns more fields per result
                // than the viewport.
                if (c.optString("name").equalsIgnoreCase(address) || c.optString("iso").equalsIgnoreCase(address)) {
                    results.put(new Obj().set("geometry", new Obj().set("viewport", new Obj()
                            .set("southwest", new Obj().set("lat", c.optDouble("south")).set("lng", c.optDouble("west")))
                            .set("northeast", new Obj().set("lat", c.optDouble("north")).set("lng", c.optDouble("east"))))));
                    break;
                }
            }
            return new Obj().set("results", results).set("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
        });
        r.get("/state-district-list-country.php", req -> {
            req.user();
            Set<Long> ids = new LinkedHashSet<>();
            JSONArray districts = s.seedArray("state_districts");
            for (int i = 0; i < districts.length(); i++) {
                ids.add(districts.optJSONObject(i).optLong("id_country"));
            }
            return Shapes.array(Shapes.countryNames(s, ids));
        });
        JSONObject grounds = s.seed.optJSONObject("grounds");
        for (String cc : grounds == null ? new LinkedHashSet<String>() : grounds.keySet()) {
            r.get("/grounds-" + cc + ".php", req -> groundList(req, cc));
            r.get("/grounds-" + cc + "-areas.php", req -> areas(req, cc));
            r.get("/grounds-" + cc + "-detail.php", req -> {
                Store.User me = req.user();
                JSONObject ground = s.ground(cc, req.num("id", -1));
                if (ground == null) {
                    throw new ApiServer.Fail(404, "No such ground");
                }
                return new JSONArray().put(Shapes.ground(s, cc, ground, me));
            });
        }
        r.get("/grounds-search.php", req -> {
            Store.User me = req.user();
            String text = search(req);
            List<Obj> list = new ArrayList<>();
            forEachGround((cc, g) -> {
                if (text.isEmpty() || name(g).toLowerCase().contains(text)) {
                    list.add(Shapes.ground(s, cc, g, me));
                }
            });
            return page(list, req.offset());
        });
        r.post("/grounds-fav.php", req -> {
            Store.User me = req.user();
            String cc = req.str("country").toLowerCase();
            if (s.ground(cc, req.num("id_post", -1)) == null) {
                throw new ApiServer.Fail(404, "No such ground");
            }
            String key = cc + ":" + req.num("id_post", -1);
            if (!me.groundFavs.remove(key)) {
                me.groundFavs.add(key);
            }
            return new Obj().set("state", 1);
        });
        r.get("/grounds-fav-list.php", req -> {
            Store.User me = req.user();
            List<Obj> list = new ArrayList<>();
            for (String key : me.groundFavs) {
                String cc = key.substring(0, key.indexOf(':'));
                JSONObject g = s.ground(cc, Long.parseLong(key.substring(key.indexOf(':') + 1)));
                if (g != null) {
                    list.add(Shapes.ground(s, cc, g, me));
                }
            }
            return Shapes.array(list);
        });
        r.get("/grounds-total.php", this::totals);
        r.get("/my-spots-list.php", this::spots);
        // Anyone holding a spot's link (shared in a chat) sees it; only its owner edits it.
        r.get("/my-spots-detail.php", req -> {
            Store.User me = req.user();
            return new JSONArray().put(Shapes.spot(s, s.item("spot", req.num("id", -1)), me));
        });
        r.post("/my-spots-add.php", req -> {
            Store.User me = req.user();
            Store.Item spot = s.newItem("spot", me);
            spotFields(req, spot);
            return new Obj().set("state", 1).set("id", spot.id);
        });
        r.post("/my-spots-edit.php", req -> {
            Store.User me = req.user();
            Store.Item spot = Content.owned(s, "spot", req.num("id", -1), me);
            spotFields(req, spot);
            spot.updated = Store.now();
            return new Obj().set("state", 1).set("id", spot.id);
        });
        r.post("/my-spots-delete.php", req -> {
            s.items.remove(Content.owned(s, "spot", req.num("id", -1), req.user()).id);
            return new Obj().set("state", 1);
        });
        // Copies a spot someone shared (in a chat) into the user's own spots.
        r.post("/my-spots-copy.php", req -> {
            Store.User me = req.user();
            Store.Item source = s.item("spot", req.num("id_source", -1));
            Store.Item copy = s.newItem("spot", me);
            for (String key : source.data.keySet()) {
                copy.data.set(key, source.data.opt(key));
            }
            if (!req.bool("copy_photos")) {
                for (int n = 1; n <= Content.SLOTS; n++) {
                    copy.data.set("type_" + n, 0).set("image_" + n, "").set("video_url_" + n, "").set("video_id_" + n, "");
                }
            }
            copy.state = source.state;
            return new Obj().set("state", 1).set("id", copy.id);
        });
    }

    /** A section id from an id_category: GpsSection ids, or enum names in any case. */
    static String section(String category) {
        String id = category.trim().toLowerCase();
        return id.isEmpty() ? "all" : SECTION_IDS.getOrDefault(id, id);
    }

    private static JSONArray page(List<Obj> all, int offset) {
        JSONArray array = new JSONArray();
        for (int i = offset; i < all.size() && i < offset + PAGE; i++) {
            array.put(all.get(i));
        }
        return array;
    }

    private static String search(Req req) {
        return (req.has("name") ? req.str("name") : req.str("title")).trim().toLowerCase();
    }

    private static String name(JSONObject ground) {
        return ground.optString("title", ground.optString("name"));
    }

    private void forEachGround(java.util.function.BiConsumer<String, JSONObject> action) {
        JSONObject grounds = s.seed.optJSONObject("grounds");
        if (grounds == null) {
            return;
        }
        for (String cc : grounds.keySet()) {
            JSONArray list = grounds.optJSONArray(cc);
            for (int i = 0; i < list.length(); i++) {
                action.accept(cc, list.optJSONObject(i));
            }
        }
    }

    /** GPS items of a section; manage=true lists the user's own, drafts included. */
    private Object list(Req req) {
        Store.User me = req.user();
        String section = section(req.str("id_category"));
        String text = search(req);
        boolean manage = req.bool("manage");
        List<Obj> list = new ArrayList<>();
        for (Store.Item item : s.items("gps")) {
            if ((manage ? item.userId != me.id : !Content.visible(item, me))
                    || (!section.equals("all") && !section.equals(item.data.optString("id_category")))
                    || (req.has("id_user_show") && item.userId != req.num("id_user_show", -1))
                    || !Content.matches(req, "ids_country", item.data.optInt("id_country"))
                    || (!text.isEmpty() && !item.data.optString("name").toLowerCase().contains(text))
                    || Content.blocked(s, item, me)) {
                continue;
            }
            list.add(Shapes.gps(s, item, me));
        }
        return page(list, req.offset());
    }

    /** Search over every section: GPS items and fishing grounds (id_category state_district). */
    private Object mapList(Req req) {
        Store.User me = req.user();
        String text = search(req);
        List<Obj> list = new ArrayList<>();
        for (Store.Item item : s.items("gps")) {
            if (item.state != 2 && (text.isEmpty() || item.data.optString("name").toLowerCase().contains(text))) {
                list.add(Shapes.gps(s, item, me));
            }
        }
        forEachGround((cc, g) -> {
            if (text.isEmpty() || name(g).toLowerCase().contains(text)) {
                list.add(Shapes.ground(s, cc, g, me));
            }
        });
        return page(list, req.offset());
    }

    /** Fishing grounds of one country; trout (cz), water_nature (sk) and id_area (pl, de, fr) filter. */
    private Object groundList(Req req, String cc) {
        Store.User me = req.user();
        JSONArray grounds = s.seed.optJSONObject("grounds").optJSONArray(cc);
        List<Obj> list = new ArrayList<>();
        for (int i = 0; i < grounds.length(); i++) {
            JSONObject g = grounds.optJSONObject(i);
            if ((cc.equals("cz") && req.has("trout") && g.optInt("trout") != req.integer("trout", 0))
                    || (req.has("water_nature") && !g.optString("water_nature").equals(req.str("water_nature")))
                    || (req.has("id_area") && g.optLong("id_area") != req.num("id_area", -1))) {
                continue;
            }
            list.add(Shapes.ground(s, cc, g, me));
        }
        return page(list, req.offset());
    }

    /** Regions of pl, de and fr with the number of grounds in each. */
    private Object areas(Req req, String cc) {
        req.user();
        JSONObject all = s.seed.optJSONObject("ground_areas");
        JSONArray areas = all == null || all.optJSONArray(cc) == null ? new JSONArray() : all.optJSONArray(cc);
        JSONArray grounds = s.seed.optJSONObject("grounds").optJSONArray(cc);
        List<Obj> list = new ArrayList<>();
        for (int i = 0; i < areas.length(); i++) {
            JSONObject area = areas.optJSONObject(i);
            int count = 0;
            for (int j = 0; j < grounds.length(); j++) {
                if (grounds.optJSONObject(j).optLong("id_area") == area.optLong("id")) {
                    count++;
                }
            }
            list.add(Obj.of(area).set("districts_count", count));
        }
        return page(list, req.offset());
    }

    /**
     * country=all: {"cc": [{total}]} for every country with grounds. One country: its total, and
     * per trout flag, water nature or area the rows the app picks from.
     */
    private Object totals(Req req) {
        req.user();
        String cc = req.str("country").toLowerCase();
        JSONObject grounds = s.seed.optJSONObject("grounds");
        if (cc.equals("all")) {
            Obj o = new Obj();
            for (String key : grounds.keySet()) {
                o.set(key, new JSONArray().put(new Obj().set("total", grounds.optJSONArray(key).length())));
            }
            return o;
        }
        JSONArray list = grounds.optJSONArray(cc);
        JSONArray rows = new JSONArray();
        if (list == null) {
            return rows;
        }
        Map<String, Integer> trout = new LinkedHashMap<>();
        Map<String, Integer> nature = new LinkedHashMap<>();
        Map<Long, Integer> area = new LinkedHashMap<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject g = list.optJSONObject(i);
            trout.merge(String.valueOf(g.optInt("trout")), 1, Integer::sum);
            nature.merge(g.optString("water_nature"), 1, Integer::sum);
            if (g.optLong("id_area") > 0) {
                area.merge(g.optLong("id_area"), 1, Integer::sum);
            }
        }
        if (cc.equals("cz")) {
            trout.forEach((flag, n) -> rows.put(new Obj().set("total", n).set("trout", Integer.parseInt(flag))));
        } else if (cc.equals("sk")) {
            nature.forEach((kind, n) -> rows.put(new Obj().set("total", n).set("water_nature", kind)));
        }
        area.forEach((id, n) -> rows.put(new Obj().set("total", n).set("id_area", id)));
        // The country's total comes last: the app reads its missing area as null, and a Slovak
        // map compares each row's area with its water nature until one matches.
        rows.put(new Obj().set("total", list.length()));
        return rows;
    }

    /** State districts of the seed, as generic GPS items with the district texts and links. */
    private Object stateDistricts(Req req) {
        req.user();
        JSONArray districts = s.seedArray("state_districts");
        List<Obj> list = new ArrayList<>();
        for (int i = 0; i < districts.length(); i++) {
            JSONObject d = districts.optJSONObject(i);
            if (!Content.matches(req, "ids_country", d.optInt("id_country"))) {
                continue;
            }
            Obj o = Obj.of(d).set("id_category", "state_district").set("state", 1).set("approved", 1)
                    .set("is_fav", 0).set("image", "");
            for (int n = 1; n <= Content.SLOTS; n++) {
                o.set("type_" + n, 0).set("image_" + n, "").set("video_url_" + n, "").set("video_id_" + n, "");
            }
            list.add(o);
        }
        return page(list, req.offset());
    }

    private Object add(Req req) {
        Store.User me = req.user();
        Store.Item item = s.newItem("gps", me);
        fields(req, item);
        return new Obj().set("state", 1).set("id", item.id);
    }

    private Object edit(Req req) {
        Store.Item item = Content.owned(s, "gps", req.num("id", -1), req.user());
        fields(req, item);
        item.updated = Store.now();
        return new Obj().set("state", 1).set("id", item.id);
    }

    private Object delete(Req req) {
        s.items.remove(Content.owned(s, "gps", req.num("id", -1), req.user()).id);
        return new Obj().set("state", 1);
    }

    /** The editor's fields (sent unencoded except the texts); only those sent change. */
    private void fields(Req req, Store.Item item) {
        if (req.has("id_category")) {
            item.data.set("id_category", section(req.str("id_category")));
        }
        Content.copy(req, item, "name", "perex", "email", "url", "address", "phone", "fb", "price", "place", "city",
                "date_from", "date_to", "ids_fish_type", "ids_fishing_type", "text", "text_2", "text_3");
        if (req.str("eat", null) != null) {
            item.data.set("eat", req.num("eat", 0));
        }
        if (req.str("state", null) != null) {
            item.state = req.integer("state", 1) == 2 ? 2 : 1;
        }
        if (req.str("ids_yn", null) != null) {
            item.data.set("ids_yn", Store.idList(req.ids("ids_yn")));
        } else if (req.str(FLAGS[0], null) != null) {
            List<Integer> flags = new ArrayList<>();
            for (int i = 0; i < FLAGS.length; i++) {
                if (req.bool(FLAGS[i])) {
                    flags.add(i + 1);
                }
            }
            item.data.set("ids_yn", Store.idList(flags));
        }
        if (req.has("gallery_filter_item_ids_country")) {
            item.data.set("id_country", Content.firstId(req.str("gallery_filter_item_ids_country"), 0));
        } else if (req.has("country_id")) {
            item.data.set("id_country", req.num("country_id", 0));
        }
        for (String slot : new String[]{"", "_2", "_3"}) {
            String key = "gallery_filter_item" + slot + "_ids_language";
            if (req.str(key, null) != null) {
                item.data.set("id_language" + slot, Content.firstId(req.str(key), 0));
            }
        }
        if (req.has("gps")) {
            item.data.set("gps", req.str("gps").replace(',', ';').trim());
        } else if (req.has("gps_latitude") && req.has("gps_longitude")) {
            item.data.set("gps", req.str("gps_latitude").trim() + ";" + req.str("gps_longitude").trim());
        }
        Content.slots(s, req, item);
    }

    /** A secret spot's fields: categories as ";5;", gps "lat;lng", depth. */
    private void spotFields(Req req, Store.Item spot) {
        Content.copy(req, spot, "name", "text", "gps", "id_category", "id_category_parent");
        if (req.str("depth", null) != null) {
            spot.data.set("depth", req.num("depth", 0));
        }
        if (req.str("state", null) != null) {
            spot.state = req.integer("state", 1);
        }
        Content.slots(s, req, spot);
    }

    /** The user's own secret spots (they are private); id_category filters by category. */
    private Object spots(Req req) {
        Store.User me = req.user();
        List<Obj> list = new ArrayList<>();
        List<Integer> categories = Store.ids(req.str("id_category"));
        for (Store.Item spot : s.items("spot")) {
            if (spot.userId == me.id && (categories.isEmpty()
                    || !java.util.Collections.disjoint(categories, Store.ids(spot.data.optString("id_category"))))) {
                list.add(Shapes.spot(s, spot, me));
            }
        }
        list.sort(Comparator.comparing((Obj o) -> o.optString("name")));
        return page(list, req.offset());
    }
}
