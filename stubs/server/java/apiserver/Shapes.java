// Stand-in for the app's own API server: one JSON serializer per shared shape, each emitting the superset of keys the app's parsers read.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;

/** JSON of the shapes shared by many endpoints (api.md §1). */
final class Shapes {

    private Shapes() {
    }

    /**
     * UserFull (§1.1): the profile plus what depends on the requester (follow and block flags
     * under every key spelling) and totals counted from the stored content. {@code viewer} may be
     * null (no session).
     */
    static Obj user(Store s, Store.User u, Store.User viewer) {
        Obj o = new Obj();
        int follows = viewer != null && viewer.follows.contains(u.id) ? 1 : 0;
        o.set("id", u.id);
        o.set("display_name", u.displayName());
        o.set("name", u.displayName());
        o.set("c_name", u.companyName);
        o.set("c_id", u.companyId);
        o.set("first_name", u.firstName);
        o.set("last_name", u.lastName);
        o.set("city", u.city);
        o.set("street", u.street);
        o.set("zip_code", u.zipCode);
        o.set("sex", u.sex);
        o.set("date_birth", u.birthDate);
        o.set("id_lang", u.langId);
        o.set("country", u.country);
        o.set("type", u.type);
        o.set("registred", u.registered);
        o.set("photo", u.photo);
        o.set("photo_big", u.photoBig.isEmpty() ? "null" : u.photoBig);
        o.set("id_langs", Store.idList(u.spokenLangs));
        o.set("status_favourite", follows);
        o.set("is_fav", follows);
        o.set("fav", follows);
        o.set("block", viewer != null && viewer.blocks.contains(u.id) ? 1 : 0);
        o.set("is_ambassador", u.ambassador ? 1 : 0);
        o.set("total_gallery", s.count("gallery", u.id, false));
        o.set("total_blog", s.count("blog", u.id, false));
        o.set("total_guide", guides(s, u.id));
        o.set("total_views", views(s, u.id));
        String since = LocalDateTime.now().minusHours(24).format(Store.DATE_TIME);
        int stories = 0;
        boolean allViewed = true;
        for (Store.Item item : s.items.values()) {
            if (item.kind.equals("story") && item.userId == u.id && item.created.compareTo(since) >= 0) {
                stories++;
                allViewed &= viewer != null && item.viewedBy.contains(viewer.id);
            }
        }
        o.set("has_stories", stories);
        o.set("stories_viewed_by_user", stories > 0 && allViewed ? 1 : 0);
        return o;
    }

    /** A user reference that may be missing (deleted author): "{}" parses as an empty user. */
    static Obj userOrEmpty(Store s, int userId, Store.User viewer) {
        Store.User u = s.users.get(userId);
        return u == null ? new Obj() : user(s, u, viewer);
    }

    private static int guides(Store s, int userId) {
        int n = 0;
        for (Store.Item item : s.items.values()) {
            if (item.kind.equals("gps") && item.userId == userId && item.state != 2
                    && item.data.optString("id_category").equalsIgnoreCase("guide")) {
                n++;
            }
        }
        return n;
    }

    private static int views(Store s, int userId) {
        int n = 0;
        for (Store.Item item : s.items.values()) {
            if (item.userId == userId && (item.kind.equals("gallery") || item.kind.equals("blog"))) {
                n += item.views;
            }
        }
        return n;
    }

    // ---- content (§1.2 - §1.8) ----------------------------------------------------------------

    /** GalleryItem (§1.2); also the base of StoryItem. */
    static Obj gallery(Store s, Store.Item item, Store.User viewer) {
        Obj o = base(s, item, viewer);
        for (String key : new String[]{"name", "city", "city_2", "city_3", "video_url", "video_id", "image",
                "gear_1", "gear_2", "gear_3", "tag_item_category"}) {
            o.set(key, item.data.optString(key));
        }
        o.set("image_thumb", item.data.optString("image"));
        o.set("type", item.data.optInt("type", 1));
        for (String key : new String[]{"id_fishing_type", "id_fish_type", "id_country", "fish_size", "fish_weight"}) {
            o.set(key, item.data.optInt(key));
        }
        Store.Blob blob = s.blob(item.data.optString("image"));
        o.set("image_width", blob == null ? 1 : blob.width);
        o.set("image_height", blob == null ? 1 : blob.height);
        o.set("recommended", s.recommended(item));
        Content.reactions(o, item, viewer);
        for (int n = 1; n <= 3; n++) {
            Store.User tagged = s.users.get(item.data.optInt("tag_user_" + n + "_id", -1));
            if (tagged != null) {
                o.set("tag_user_" + n + "_data", user(s, tagged, viewer));
            }
        }
        Content.tagItem(s, o, item.data.optString("tag_item_category"), item.data.optLong("tag_item_id"));
        return o;
    }

    /** StoryItem (§1.8): a GalleryItem whose "type" is the uploaded file's extension. */
    static Obj story(Store s, Store.Item item, Store.User viewer) {
        Obj o = gallery(s, item, viewer);
        for (String key : new String[]{"description", "external_url", "video_url", "image"}) {
            o.set(key, item.data.optString(key));
        }
        o.set("type", item.data.optString("type"));
        o.set("seconds", item.data.optInt("seconds"));
        o.set("saved", viewer != null && item.saved.contains(viewer.id) ? 1 : 0);
        o.set("stories_viewed_by_user", viewer != null && item.viewedBy.contains(viewer.id) ? 1 : 0);
        return o;
    }

    /** BlogItem (§1.3). */
    static Obj blog(Store s, Store.Item item, Store.User viewer) {
        Obj o = base(s, item, viewer);
        for (String key : new String[]{"name", "perex", "city", "city_2", "city_3", "text", "text_2", "text_3"}) {
            o.set(key, item.data.optString(key));
        }
        o.set("name_single", item.data.optString("name"));
        for (String key : new String[]{"id_category", "id_country", "id_fishing_type", "id_fish_type", "fish_size",
                "fish_weight", "id_language", "id_language_2", "id_language_3", "adv"}) {
            o.set(key, item.data.optInt(key));
        }
        Content.slotsTo(o, item);
        return o;
    }

    /** BazzarItem (§1.4): categories as ";7;" strings, active-until date kept under the app's spelling. */
    static Obj bazzar(Store s, Store.Item item, Store.User viewer) {
        Obj o = base(s, item, viewer);
        for (String key : new String[]{"name", "text", "city"}) {
            o.set(key, item.data.optString(key));
        }
        o.set("id_category", Store.idList(Store.ids(item.data.optString("id_category"))));
        o.set("id_category_parent", Store.idList(Store.ids(item.data.optString("id_category_parent"))));
        for (String key : new String[]{"id_country", "price", "item_state"}) {
            o.set(key, item.data.optInt(key));
        }
        o.set("date_time_approved", item.created);
        o.set("date_time_active_untill", item.data.optString("active_until"));
        Content.reactions(o, item, viewer);
        Content.slotsTo(o, item);
        return o;
    }

    /** GpsItem (§1.5), generic sections: every key any GPS parser reads, "image" = "image_1". */
    static Obj gps(Store s, Store.Item item, Store.User viewer) {
        Obj o = base(s, item, viewer);
        for (String key : new String[]{"name", "perex", "city", "email", "url", "phone", "fb", "address", "price",
                "place", "ids_yn", "ids_fish_type", "ids_fishing_type", "date_from", "date_to", "gps",
                "text", "text_2", "text_3", "id_category"}) {
            o.set(key, item.data.optString(key));
        }
        for (String key : new String[]{"id_country", "id_language", "id_language_2", "id_language_3", "eat"}) {
            o.set(key, item.data.optInt(key));
        }
        Content.slotsTo(o, item);
        o.set("image", item.data.optString("image_1"));
        o.set("is_fav", o.optInt("status_favourite"));
        o.set("tagged_count", tagged(s, item.data.optString("id_category"), item.id));
        return o;
    }

    /** A seeded fishing ground of country {@code cc} with the viewer's flag and its tag count. */
    static Obj ground(Store s, String cc, JSONObject ground, Store.User viewer) {
        Obj o = Obj.of(ground);
        int fav = viewer != null && viewer.groundFavs.contains(cc + ":" + ground.optLong("id")) ? 1 : 0;
        o.set("country", cc).set("id_category", "state_district").set("status_favourite", fav).set("is_fav", fav);
        o.set("tagged_count", tagged(s, "grounds_" + cc, ground.optLong("id")));
        JSONArray images = ground.optJSONArray("images");
        String first = images != null && images.length() > 0 ? images.optString(0) : "";
        if (o.optString("img").isEmpty()) {
            o.set("img", first);
        }
        if (o.optString("image").isEmpty()) {
            o.set("image", first);
        }
        return o;
    }

    /** Published gallery posts tagged with the item. */
    private static int tagged(Store s, String category, long id) {
        int n = 0;
        for (Store.Item item : s.items.values()) {
            if (item.kind.equals("gallery") && item.state != 2 && item.data.optLong("tag_item_id") == id
                    && item.data.optString("tag_item_category").equalsIgnoreCase(category)) {
                n++;
            }
        }
        return n;
    }

    /** SecretSpot (§1.6). */
    static Obj spot(Store s, Store.Item item, Store.User viewer) {
        Obj o = base(s, item, viewer);
        for (String key : new String[]{"name", "gps", "text", "id_category", "id_category_parent"}) {
            o.set(key, item.data.optString(key));
        }
        o.set("depth", item.data.optInt("depth"));
        Content.slotsTo(o, item);
        return o;
    }

    /** Keys every content item carries: ids, state, times, counters, viewer flags, author. */
    static Obj base(Store s, Store.Item item, Store.User viewer) {
        Obj o = new Obj();
        o.set("id", item.id);
        o.set("id_user", item.userId);
        o.set("state", item.state);
        o.set("approved", 1);
        o.set("date_time", item.created);
        o.set("date_time_updated", item.updated);
        Content.counters(o, item, viewer);
        o.set("user", userOrEmpty(s, item.userId, viewer));
        return o;
    }

    // ---- lookups (§1.10) ----------------------------------------------------------------------

    static JSONObject country(JSONObject c) {
        Obj o = new Obj();
        o.set("id_country", c.optLong("id_country"));
        o.set("name", c.optString("name"));
        o.set("iso", c.optString("iso"));
        o.set("currency", c.optString("currency"));
        return o;
    }

    static JSONObject countryInfo(JSONObject c) {
        Obj o = new Obj();
        o.set("id_country", c.optLong("id_country"));
        o.set("iso", c.optString("iso"));
        o.set("name", c.optString("name"));
        for (String side : new String[]{"west", "north", "east", "south"}) {
            o.set(side, c.optDouble(side, 0));
        }
        return o;
    }

    /** "Selected countries" lists: {id_country, name} of the seeded countries among the ids. */
    static java.util.List<Obj> countryNames(Store s, java.util.Collection<Long> ids) {
        java.util.List<Obj> list = new java.util.ArrayList<>();
        for (long id : ids) {
            JSONObject c = s.country(id);
            if (c != null) {
                list.add(new Obj().set("id_country", id).set("name", c.optString("name")).set("iso", c.optString("iso")));
            }
        }
        return list;
    }

    static JSONObject language(JSONObject l) {
        Obj o = new Obj();
        o.set("id", l.optLong("id"));
        o.set("name", l.optString("name"));
        o.set("iso", l.optString("iso"));
        o.set("code", l.optString("code"));
        return o;
    }

    static JSONObject fish(JSONObject f) {
        Obj o = new Obj();
        o.set("id_type", f.optLong("id_type"));
        o.set("type", f.optInt("type", 1));
        o.set("name", f.optString("name"));
        o.set("name_lat", f.optString("name_lat"));
        return o;
    }

    static JSONObject fishing(JSONObject f) {
        Obj o = new Obj();
        o.set("id_type", f.optLong("id_type"));
        o.set("name", f.optString("name"));
        return o;
    }

    /** Bazaar or spot category with the number of items filed under it. */
    static JSONObject category(JSONObject c, int count) {
        Obj o = new Obj();
        o.set("id_category", c.optLong("id_category"));
        o.set("id_category_parent", c.optLong("id_category_parent", 0));
        o.set("name", c.optString("name"));
        o.set("position", c.optInt("position"));
        o.set("count", count);
        return o;
    }

    static final int PAGE = 20;

    /** One page of a list, from the request's offset. */
    static JSONArray page(java.util.List<? extends JSONObject> all, int offset) {
        JSONArray array = new JSONArray();
        for (int i = offset; i < all.size() && i < offset + PAGE; i++) {
            array.put(all.get(i));
        }
        return array;
    }

    /** The objects of a seed array, as Obj. */
    static java.util.List<Obj> objects(JSONArray array) {
        java.util.List<Obj> list = new java.util.ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(Obj.of(array.optJSONObject(i)));
        }
        return list;
    }

    static JSONArray array(Iterable<? extends JSONObject> objects) {
        JSONArray array = new JSONArray();
        for (JSONObject o : objects) {
            array.put(o);
        }
        return array;
    }
}
