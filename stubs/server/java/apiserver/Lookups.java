// Stand-in for the app's own API server: lookups (countries, languages, fishes, fishing types, bazaar and spot categories) from seed.json.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** Endpoints of api.md §2.11 plus the two category lists; no session needed. */
final class Lookups {

    private final Store s;

    Lookups(Store store) {
        this.s = store;
    }

    void routes(ApiServer.Router r) {
        r.get("/countries.php", req -> list("countries", "country"));
        r.get("/countries_info.php", req -> list("countries", "info"));
        r.get("/languages.php", req -> list("languages", "language"));
        r.get("/fish.php", req -> list("fishes", "fish"));
        r.get("/fishing.php", req -> list("fishing_types", "fishing"));
        r.get("/bazzar-category.php", req -> categories("bazaar_categories", "bazzar"));
        r.get("/my-spots-category.php", req -> categories("spot_categories", "spot"));
    }

    private JSONArray list(String seedKey, String shape) {
        JSONArray seed = s.seedArray(seedKey);
        JSONArray out = new JSONArray();
        for (int i = 0; i < seed.length(); i++) {
            JSONObject o = seed.optJSONObject(i);
            switch (shape) {
                case "country":
                    out.put(Shapes.country(o));
                    break;
                case "info":
                    out.put(Shapes.countryInfo(o));
                    break;
                case "language":
                    out.put(Shapes.language(o));
                    break;
                case "fish":
                    out.put(Shapes.fish(o));
                    break;
                default:
                    out.put(Shapes.fishing(o));
            }
        }
        return out;
    }

    /** Categories with the number of published (and unexpired) items of {@code kind} filed under each. */
    private JSONArray categories(String seedKey, String kind) {
        JSONArray seed = s.seedArray(seedKey);
        JSONArray out = new JSONArray();
        for (int i = 0; i < seed.length(); i++) {
            JSONObject c = seed.optJSONObject(i);
            out.put(Shapes.category(c, count(kind, c.optInt("id_category"))));
        }
        return out;
    }

    private int count(String kind, int categoryId) {
        int n = 0;
        for (Store.Item item : s.items.values()) {
            boolean expired = item.data.has("active_until") && item.data.optString("active_until").compareTo(Store.now()) < 0;
            if (item.kind.equals(kind) && item.state != 2 && !expired
                    && (Store.ids(item.data.optString("id_category")).contains(categoryId)
                    || Store.ids(item.data.optString("id_category_parent")).contains(categoryId))) {
                n++;
            }
        }
        return n;
    }
}
