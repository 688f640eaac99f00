// Stand-in for the app's own API server: profile statistics counted from the stored content and follows.
package apiserver;

/** Endpoints of api.md §2.10. */
final class Stats {

    /** GPS sections counted by stats.php, by their id_category. */
    private static final String[] PROMO = {"competition", "shop_fish", "shop_other", "ground", "accommodation"};

    private final Store s;

    Stats(Store store) {
        this.s = store;
    }

    void routes(ApiServer.Router r) {
        r.get("/stats.php", this::stats);
        r.get("/stats-main-menu.php", req -> {
            Store.User me = req.user();
            return new Obj().set("total_fav", me.follows.size()).set("total_fav_me", followers(me.id));
        });
    }

    /** Totals of a profile (id): posts, likes, dislikes and views per kind; "_all" counts drafts too. */
    private Object stats(Req req) {
        req.user();
        Store.User owner = s.users.get(req.integer("id", -1));
        if (owner == null) {
            throw new ApiServer.Fail(404, "No such user");
        }
        Obj o = new Obj();
        add(o, "total_gallery", owner.id, "gallery", null);
        add(o, "total_blog", owner.id, "blog", null);
        add(o, "total_guide", owner.id, "gps", "guide");
        for (String promo : PROMO) {
            add(o, "total_promo_" + promo, owner.id, "gps", "promo_" + promo);
        }
        o.set("total_bazzar", s.count("bazzar", owner.id, false));
        o.set("total_fav", owner.follows.size());
        o.set("total_fav_me", followers(owner.id));
        return o;
    }

    private void add(Obj o, String key, int userId, String kind, String category) {
        int published = 0;
        int all = 0;
        int likes = 0;
        int dislikes = 0;
        int views = 0;
        for (Store.Item item : s.items.values()) {
            if (!item.kind.equals(kind) || item.userId != userId
                    || (category != null && !item.data.optString("id_category").equalsIgnoreCase(category))) {
                continue;
            }
            all++;
            if (item.state != 2) {
                published++;
            }
            likes += Content.votes(item, "like");
            dislikes += Content.votes(item, "dislike");
            views += item.views;
        }
        o.set(key, published).set(key + "_all", all).set(key + "_likes", likes)
                .set(key + "_dislikes", dislikes).set(key + "_views", views);
    }

    private int followers(int userId) {
        int n = 0;
        for (Store.User u : s.users.values()) {
            if (u.follows.contains(userId)) {
                n++;
            }
        }
        return n;
    }
}
