// Stand-in for the app's own API server: "about me" profiles, banners from seed.json and reports.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** about.php and about-update.php of api.md §2.1, and §2.13 (banners, reports). */
final class Misc {

    private final Store s;

    Misc(Store store) {
        this.s = store;
    }

    void routes(ApiServer.Router r) {
        r.get("/about.php", req -> {
            req.user();
            Store.User owner = s.users.get(req.integer("id", -1));
            if (owner == null) {
                throw new ApiServer.Fail(404, "No such user");
            }
            Obj o = new Obj().set("id", owner.id).set("about_me", owner.about.data.optString("about_me"));
            Content.slotsTo(o, owner.about);
            return o;
        });
        // One change a call: the text, a media slot, or a slot's removal.
        r.post("/about-update.php", req -> {
            Store.User me = req.user();
            Content.copy(req, me.about, "about_me");
            Content.slots(s, req, me.about);
            return new Obj().set("state", 1);
        });
        r.get("/banners-list.php", this::banner);
        r.post("/post-report.php", this::report);
    }

    /**
     * The first seeded banner of the category (and of the user's country, when the banner names
     * one); an empty body when there is none, which the app takes as "no banner".
     */
    private Object banner(Req req) {
        JSONArray banners = s.seedArray("banners");
        for (int i = 0; i < banners.length(); i++) {
            JSONObject b = banners.optJSONObject(i);
            String country = b.optString("country");
            if (b.optInt("id_category") == req.integer("id_category", 0)
                    && (country.isEmpty() || country.equalsIgnoreCase(req.str("id_country")))) {
                return Obj.of(b);
            }
        }
        return "";
    }

    /** Reports are only kept with the item, for nobody reviews them here. */
    private Object report(Req req) {
        Store.User me = req.user();
        Store.Item item = s.item(Content.kind(req.str("section")), req.num("id", -1));
        JSONArray reports = item.data.optJSONArray("reports");
        if (reports == null) {
            reports = new JSONArray();
            item.data.set("reports", reports);
        }
        reports.put(new Obj().set("id_user", me.id).set("type", req.integer("type", 0)).set("date_time", Store.now()));
        return new Obj().set("state", 1);
    }
}
