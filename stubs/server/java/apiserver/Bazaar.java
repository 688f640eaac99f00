// Stand-in for the app's own API server: the bazaar (lists, detail, add, edit, delete, extend, saves, category and country stats).
package apiserver;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Endpoints of api.md §2.5 (the category list itself is in Lookups). */
final class Bazaar {

    private final Store s;

    Bazaar(Store store) {
        this.s = store;
    }

    void routes(ApiServer.Router r) {
        r.get("/bazzar-list.php", req -> list(req, false));
        r.get("/bazzar-fav-list.php", req -> list(req, true));
        r.get("/bazzar-detail.php", req -> {
            Store.User me = req.user();
            Store.Item item = s.item("bazzar", req.num("id", -1));
            Content.view(me, item);
            return new org.json.JSONArray().put(Shapes.bazzar(s, item, me));
        });
        r.post("/bazzar-add.php", req -> {
            Store.User me = req.user();
            Store.Item item = s.newItem("bazzar", me);
            fields(req, item);
            item.data.set("active_until", until(LocalDateTime.now()));
            return new Obj().set("state", 1).set("id", item.id);
        });
        r.post("/bazzar-edit.php", req -> {
            Store.Item item = Content.owned(s, "bazzar", req.num("id", -1), req.user());
            fields(req, item);
            item.updated = Store.now();
            return new Obj().set("state", 1).set("id", item.id);
        });
        r.post("/bazzar-delete.php", req -> {
            s.items.remove(Content.owned(s, "bazzar", req.num("id", -1), req.user()).id);
            return new Obj().set("state", 1);
        });
        r.post("/bazzar-fav.php", req -> {
            Content.save(req.user(), s.item("bazzar", req.num("id_post", -1)));
            return new Obj().set("state", 1);
        });
        // Extending starts a new period from today (or from the old end when that is later).
        r.post("/bazzar-extend.php", req -> {
            Store.Item item = Content.owned(s, "bazzar", req.num("id_post", -1), req.user());
            LocalDateTime end = LocalDateTime.parse(item.data.optString("active_until"), Store.DATE_TIME);
            item.data.set("active_until", until(end.isAfter(LocalDateTime.now()) ? end : LocalDateTime.now()));
            return new Obj().set("state", 1);
        });
        r.get("/bazzar-category-stats.php", this::categoryStats);
        r.get("/bazzar-list-country.php", req -> {
            req.user();
            Set<Long> ids = new LinkedHashSet<>();
            for (Store.Item item : s.items("bazzar")) {
                if (active(item)) {
                    ids.add(item.data.optLong("id_country"));
                }
            }
            return Shapes.array(Shapes.countryNames(s, ids));
        });
    }

    private String until(LocalDateTime from) {
        int days = s.seed.optJSONObject("limits") == null ? 30 : s.seed.optJSONObject("limits").optInt("bazzar_active_days", 30);
        return from.plusDays(days).format(Store.DATE_TIME);
    }

    private static boolean active(Store.Item item) {
        return item.state != 2 && item.data.optString("active_until").compareTo(Store.now()) >= 0;
    }

    private void fields(Req req, Store.Item item) {
        Content.copy(req, item, "name", "text", "city", "id_category", "id_category_parent");
        for (String key : new String[]{"price", "item_state", "id_country"}) {
            if (req.str(key, null) != null) {
                item.data.set(key, req.num(key, 0));
            }
        }
        if (req.str("state", null) != null) {
            item.state = req.integer("state", 1) == 2 ? 2 : 1;
        }
        Content.slots(s, req, item);
    }

    /** Active items passing the filters (the owner also sees his expired ones). */
    private List<Store.Item> filtered(Req req, Store.User me) {
        String name = req.str("name").trim().toLowerCase();
        long parent = req.num("id_category_parent", 0);
        long country = req.num("id_country", 0);
        long priceFrom = req.num("price_from", -1);
        long priceTo = req.num("price_to", -1);
        List<Store.Item> list = new ArrayList<>();
        for (Store.Item item : s.items("bazzar")) {
            boolean own = item.userId == me.id;
            if ((!active(item) && !own) || Content.blocked(s, item, me)
                    || (req.has("id_user_show") && item.userId != req.num("id_user_show", -1))
                    || (!name.isEmpty() && !(item.data.optString("name") + " " + item.data.optString("text")).toLowerCase().contains(name))
                    || (!req.ids("id_category").isEmpty() && java.util.Collections.disjoint(req.ids("id_category"), Store.ids(item.data.optString("id_category"))))
                    || (parent > 0 && !Store.ids(item.data.optString("id_category_parent")).contains((int) parent))
                    || (country > 0 && item.data.optLong("id_country") != country)
                    || !Content.matches(req, "ids_country", item.data.optInt("id_country"))
                    || !Content.matches(req, "item_state", item.data.optInt("item_state"))
                    || (priceFrom >= 0 && item.data.optLong("price") < priceFrom)
                    || (priceTo >= 0 && item.data.optLong("price") > priceTo)) {
                continue;
            }
            list.add(item);
        }
        return list;
    }

    private Object list(Req req, boolean saved) {
        Store.User me = req.user();
        List<Store.Item> found = filtered(req, me);
        found.removeIf(item -> saved && !item.saved.contains(me.id));
        Comparator<Store.Item> order;
        switch (req.str("order_by")) {
            case "price":
                order = Comparator.comparingLong(i -> i.data.optLong("price"));
                break;
            case "likes":
                order = Comparator.comparingInt(i -> Content.votes(i, "like"));
                break;
            case "views":
                order = Comparator.comparingInt(i -> i.views);
                break;
            default:
                order = Comparator.comparing(i -> i.created);
        }
        found.sort(req.str("order_by_asc_or_desc").equalsIgnoreCase("ASC") ? order : order.reversed());
        List<Obj> list = new ArrayList<>();
        for (Store.Item item : found) {
            list.add(Shapes.bazzar(s, item, me));
        }
        return Shapes.page(list, req.offset());
    }

    /** Number of active items per category (parents count their children's), in one country or all. */
    private Object categoryStats(Req req) {
        req.user();
        long country = req.num("id_country", 0);
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (Store.Item item : s.items("bazzar")) {
            if (active(item) && (country == 0 || item.data.optLong("id_country") == country)) {
                Set<Integer> ids = new LinkedHashSet<>(Store.ids(item.data.optString("id_category")));
                ids.addAll(Store.ids(item.data.optString("id_category_parent")));
                for (int id : ids) {
                    counts.merge(id, 1, Integer::sum);
                }
            }
        }
        List<Obj> list = new ArrayList<>();
        counts.forEach((id, count) -> list.add(new Obj().set("id_category", id).set("count", count)));
        return Shapes.array(list);
    }
}
