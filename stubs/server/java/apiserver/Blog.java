// Stand-in for the app's own API server: blog posts (lists, detail, add and autosave edits, delete, saves, countries with posts).
package apiserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Endpoints of api.md §2.3 (the bloggers list is in Community, like lists in Gallery). */
final class Blog {

    private final Store s;

    Blog(Store store) {
        this.s = store;
    }

    void routes(ApiServer.Router r) {
        r.get("/blog-list.php", req -> list(req, false));
        r.get("/blog-fav-list.php", req -> list(req, true));
        r.get("/blog-detail.php", req -> {
            Store.User me = req.user();
            Store.Item item = s.item("blog", req.num("id", -1));
            if (!Content.visible(item, me)) {
                throw new ApiServer.Fail(404, "No such post");
            }
            Content.view(me, item);
            return Shapes.blog(s, item, me);
        });
        r.post("/blog-add.php", req -> {
            Store.User me = req.user();
            Store.Item item = s.newItem("blog", me);
            fields(req, item);
            s.notifyFollowers(me, "blog", item);
            return new Obj().set("state", 1).set("id", item.id);
        });
        r.post("/blog-edit.php", req -> {
            Store.User me = req.user();
            Store.Item item = Content.owned(s, "blog", req.num("id", -1), me);
            fields(req, item);
            item.updated = Store.now();
            s.notifyFollowers(me, "blog", item);
            return new Obj().set("state", 1).set("id", item.id);
        });
        // The bazaar screen also deletes its "about" entries through this path.
        r.post("/blog-delete.php", req -> {
            Store.User me = req.user();
            Store.Item item = s.items.get(req.integer("id", -1));
            String kind = item != null && item.kind.equals("bazzar") ? "bazzar" : "blog";
            s.items.remove(Content.owned(s, kind, req.num("id", -1), me).id);
            return new Obj().set("state", 1);
        });
        r.post("/blog-fav.php", req -> {
            Content.save(req.user(), s.item("blog", req.num("id_post", -1)));
            return new Obj().set("state", 1);
        });
        r.get("/blog-list-country-by-user.php", req -> {
            Store.User me = req.user();
            Set<Long> ids = new LinkedHashSet<>();
            for (Store.Item item : s.items("blog")) {
                if (Content.visible(item, me)) {
                    ids.add(item.data.optLong("id_country"));
                }
            }
            return Shapes.array(Shapes.countryNames(s, ids));
        });
    }

    /** The fields of the editor's four steps; only those sent change. */
    private void fields(Req req, Store.Item item) {
        if (req.str("name_1", null) != null) {
            item.data.set("name", req.str("name_1").trim());
        }
        Content.copy(req, item, "perex", "city", "city_2", "city_3", "text", "text_2", "text_3");
        for (String key : new String[]{"id_category", "id_fishing_type", "fish_size", "fish_weight"}) {
            if (req.str(key, null) != null) {
                item.data.set(key, req.num(key, 0));
            }
        }
        if (req.str("state", null) != null) {
            item.state = req.integer("state", 1) == 2 ? 2 : 1;
        }
        if (req.str("gallery_filter_item_ids_country", null) != null) {
            item.data.set("id_country", Content.firstId(req.str("gallery_filter_item_ids_country"), 0));
        }
        if (req.str("gallery_filter_item_ids_fish_type", null) != null) {
            item.data.set("id_fish_type", Content.firstId(req.str("gallery_filter_item_ids_fish_type"), 0));
        }
        String[] slots = {"", "_2", "_3"};
        for (String slot : slots) {
            String key = "gallery_filter_item" + slot + "_ids_language";
            if (req.str(key, null) != null) {
                item.data.set("id_language" + slot, Content.firstId(req.str(key), 0));
            }
        }
        Content.slots(s, req, item);
    }

    /** Posts passing the filters; drafts only for their author; fav = the viewer's saved posts. */
    private Object list(Req req, boolean saved) {
        Store.User me = req.user();
        String city = req.str("city").trim().toLowerCase();
        long sizeFrom = req.num("fish_size_from", 0);
        long sizeTo = req.num("fish_size_to", 0);
        long country = req.num("id_country", 0);
        List<Store.Item> found = new ArrayList<>();
        for (Store.Item item : s.items("blog")) {
            if (!Content.visible(item, me) || Content.blocked(s, item, me)
                    || (saved && !item.saved.contains(me.id))
                    || (req.has("id_user_show") && item.userId != req.num("id_user_show", -1))
                    || (item.state == 2 && !req.has("id_user_show"))
                    || !Content.matches(req, "id_category", item.data.optInt("id_category"))
                    || (!city.isEmpty() && !item.data.optString("city").toLowerCase().contains(city))
                    || (sizeFrom > 0 && item.data.optInt("fish_size") < sizeFrom)
                    || (sizeTo > 0 && item.data.optInt("fish_size") > sizeTo)
                    || (country > 0 && item.data.optLong("id_country") != country)
                    || !Content.matches(req, "ids_country", item.data.optInt("id_country"))
                    || !Content.matches(req, "ids_fishing_type", item.data.optInt("id_fishing_type"))
                    || !Content.matches(req, "ids_fish_type", item.data.optInt("id_fish_type"))
                    || (!req.ids("ids_language").isEmpty() && java.util.Collections.disjoint(languages(item), req.ids("ids_language")))
                    || (req.bool("filter_news") && !me.follows.contains(item.userId))
                    || (req.bool("timeline") && item.userId != me.id && !me.follows.contains(item.userId))) {
                continue;
            }
            found.add(item);
        }
        Comparator<Store.Item> order;
        switch (req.str("order_by")) {
            case "likes":
                order = Comparator.comparingInt(i -> -Content.votes(i, "like"));
                break;
            case "likes_week":
                order = Comparator.comparingInt(i -> -Content.likesWithin(i, 7));
                break;
            case "views":
                order = Comparator.comparingInt(i -> -i.views);
                break;
            default:
                order = Comparator.comparing((Store.Item i) -> i.created).reversed();
        }
        if (req.has("first_country")) {
            long first = s.countryId(req.str("first_country"));
            order = Comparator.comparing((Store.Item i) -> i.data.optLong("id_country") != first).thenComparing(order);
        }
        found.sort(order);
        List<Obj> list = new ArrayList<>();
        for (Store.Item item : found) {
            list.add(Shapes.blog(s, item, me));
        }
        return Shapes.page(list, req.offset());
    }

    private static List<Integer> languages(Store.Item item) {
        List<Integer> ids = new ArrayList<>();
        for (String slot : new String[]{"", "_2", "_3"}) {
            ids.add(item.data.optInt("id_language" + slot));
        }
        return ids;
    }
}
