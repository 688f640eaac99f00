// Stand-in for the app's own API server: community (follow, block, user lists, rankings, ambassadors, search).
package apiserver;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/** Endpoints of api.md §2.7, plus the bloggers list of §2.3. All need a session. */
final class Community {

    private static final int TOP = 100;

    private final Store s;

    Community(Store store) {
        this.s = store;
    }

    void routes(ApiServer.Router r) {
        r.post("/user-fav.php", this::follow);
        r.post("/user-block.php", this::block);
        r.get("/user-block-list.php", req -> {
            Store.User me = req.user();
            return Shapes.array(users(req, me, u -> me.blocks.contains(u.id), null));
        });
        r.get("/user-fav-list.php", req -> {
            Store.User me = req.user();
            return Shapes.page(users(req, me, u -> me.follows.contains(u.id), null), req.offset());
        });
        r.get("/user-follow-list.php", req -> {
            Store.User me = req.user();
            return Shapes.page(users(req, me, u -> u.follows.contains(me.id), null), req.offset());
        });
        r.get("/user-fav-list-other.php", req -> {
            Store.User other = other(req, req.user());
            return Shapes.page(users(req, req.user(), u -> other.follows.contains(u.id), null), req.offset());
        });
        r.get("/user-follow-list-other.php", req -> {
            Store.User other = other(req, req.user());
            return Shapes.page(users(req, req.user(), u -> u.follows.contains(other.id), null), req.offset());
        });
        r.get("/user-search.php", req -> {
            Store.User me = req.user();
            return Shapes.page(users(req, me, u -> u.id != me.id && !me.blocks.contains(u.id), null), req.offset());
        });
        r.get("/user-recommended-list.php", this::recommended);
        r.get("/user-ambassador-list.php", req -> {
            Store.User me = req.user();
            return Shapes.page(users(req, me, u -> u.ambassador, null), req.offset());
        });
        r.get("/user-ambassador-list-order.php", req -> {
            Store.User me = req.user();
            List<Obj> list = users(req, me, u -> u.ambassador && inCountry(req, u),
                    Comparator.comparingInt((Obj o) -> o.optInt("total_views")).reversed());
            return Shapes.array(list.subList(0, Math.min(TOP, list.size())));
        });
        r.post("/user-ambassador-fav-all.php", req -> ambassadorsAll(req, true));
        r.post("/user-ambassador-unfav-all.php", req -> ambassadorsAll(req, false));
        r.get("/stats-custom.php", this::ranking);
        r.get("/user-blogger-list.php", this::bloggers);
        r.get("/user-google-contacts.php", this::googleContacts);
    }

    /** Toggles following; a new follow tells the followed user. */
    private Object follow(Req req) {
        Store.User me = req.user();
        Store.User other = other(req, me);
        if (other.id == me.id) {
            throw new ApiServer.Fail(400, "Can't follow yourself");
        }
        if (!me.follows.remove(other.id)) {
            me.follows.add(other.id);
            s.notify(other.id, me, "user", "fav", me.id, 0);
        }
        return new Obj().set("state", 1).set("status_favourite", me.follows.contains(other.id) ? 1 : 0);
    }

    /** Toggles blocking; blocking also ends following. */
    private Object block(Req req) {
        Store.User me = req.user();
        Store.User other = other(req, me);
        if (!me.blocks.remove(other.id)) {
            me.blocks.add(other.id);
            me.follows.remove(other.id);
        }
        return new Obj().set("state", 1).set("block", me.blocks.contains(other.id) ? 1 : 0);
    }

    /**
     * The users among the contacts of the Google account the token was given for: the sign-in
     * stand-in's tokens read "stand-in-oauth2:" + account e-mail + ":" + scope.
     */
    private Object googleContacts(Req req) {
        Store.User me = req.user();
        String[] token = req.str("access_token").split(":", 3);
        if (token.length != 3 || !token[0].equals("stand-in-oauth2") || !token[2].contains("contacts")) {
            throw new ApiServer.Fail(401, "Invalid access token");
        }
        List<String> contacts = s.googleContacts.getOrDefault(token[1].toLowerCase(), new ArrayList<>());
        return Shapes.array(users(req, me, u -> u.id != me.id && contacts.contains(u.email.toLowerCase()), null));
    }

    private Object recommended(Req req) {
        Store.User me = req.user();
        List<Obj> list = users(req, me, u -> u.id != me.id && !me.follows.contains(u.id)
                        && !me.blocks.contains(u.id) && !u.blocks.contains(me.id) && inCountry(req, u),
                Comparator.comparingInt((Obj o) -> followers(o.optInt("id"))).reversed());
        return Shapes.page(list, req.offset());
    }

    private Object ambassadorsAll(Req req, boolean follow) {
        Store.User me = req.user();
        for (Store.User u : s.users.values()) {
            if (u.ambassador && u.id != me.id) {
                if (follow && me.follows.add(u.id)) {
                    s.notify(u.id, me, "user", "fav", me.id, 0);
                } else if (!follow) {
                    me.follows.remove(u.id);
                }
            }
        }
        return new Obj().set("state", 1);
    }

    /** Users ranked by the likes their gallery and blog posts got. */
    private Object ranking(Req req) {
        Store.User me = req.user();
        List<Obj> rows = new ArrayList<>();
        for (Store.User u : s.users.values()) {
            if (!inCountry(req, u)) {
                continue;
            }
            int likes = 0;
            int dislikes = 0;
            int views = 0;
            for (Store.Item item : s.items.values()) {
                if (item.userId == u.id && (item.kind.equals("gallery") || item.kind.equals("blog"))) {
                    likes += java.util.Collections.frequency(item.votes.values(), "like");
                    dislikes += java.util.Collections.frequency(item.votes.values(), "dislike");
                    views += item.views;
                }
            }
            Obj user = Shapes.user(s, u, me);
            rows.add(new Obj().set("user", user).set("total_likes", likes).set("total_dislikes", dislikes)
                    .set("total_views", views).set("total_gallery", user.optInt("total_gallery"))
                    .set("total_blog", user.optInt("total_blog")));
        }
        rows.sort(Comparator.comparingInt((Obj o) -> o.optInt("total_likes")).reversed()
                .thenComparing(Comparator.comparingInt((Obj o) -> o.optInt("total_views")).reversed()));
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.size() && i < TOP; i++) {
            out.put(rows.get(i).set("position", i + 1));
        }
        return out;
    }

    /** Authors of published blog posts; photo and follow flag also sit in a nested "user". */
    private Object bloggers(Req req) {
        Store.User me = req.user();
        List<Obj> list = users(req, me, u -> s.count("blog", u.id, false) > 0 && inCountry(req, u),
                Comparator.comparingInt((Obj o) -> o.optInt("total_blog")).reversed());
        for (Obj o : list) {
            o.set("user", new Obj().set("photo", o.optString("photo")).set("status_favourite", o.optInt("status_favourite")));
        }
        return Shapes.array(list);
    }

    /** The users that pass the test and the request's "name" filter, as UserFull. */
    private List<Obj> users(Req req, Store.User viewer, Predicate<Store.User> test, Comparator<Obj> order) {
        String name = req.str("name").trim().toLowerCase();
        List<Obj> list = new ArrayList<>();
        for (Store.User u : s.users.values()) {
            if (test.test(u) && (name.isEmpty() || u.displayName().toLowerCase().contains(name))) {
                list.add(Shapes.user(s, u, viewer));
            }
        }
        if (order != null) {
            list.sort(order);
        }
        return list;
    }

    private Store.User other(Req req, Store.User me) {
        Store.User other = s.users.get(req.integer("id_user_other", -1));
        if (other == null) {
            throw new ApiServer.Fail(404, "No such user");
        }
        return other;
    }

    /** The "id_country" filter: absent or 0 means every country. */
    private boolean inCountry(Req req, Store.User u) {
        long countryId = req.num("id_country", 0);
        return countryId == 0 || s.countryId(u.country) == countryId;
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
