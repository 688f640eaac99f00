// Stand-in for the app's own API server: stories (feeds, users with stories, add with uploaded video or image, delete, viewed, countries).
package apiserver;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Endpoints of api.md §2.4 (the reactions list is in Gallery). Stories show for 24 hours. */
final class Stories {

    private final Store s;

    Stories(Store store) {
        this.s = store;
    }

    void routes(ApiServer.Router r) {
        // The logged user's feed: his own stories and those of users he follows, or one user's (id).
        r.get("/stories-list-for-user.php", req -> {
            Store.User me = req.user();
            long owner = req.num("id", 0);
            return feed(req, me, item -> owner > 0 ? item.userId == owner
                    : item.userId == me.id || me.follows.contains(item.userId));
        });
        r.get("/stories-world-list.php", req -> feed(req, req.user(), item -> true));
        r.get("/stories-world-list-for-country.php", req -> {
            long country = req.num("id_country", 0);
            return feed(req, req.user(), item -> country == 0 || item.data.optLong("id_country") == country);
        });
        // Recommended for the gallery screen: the most viewed of the day.
        r.get("/stories-list-for-gallery.php", req -> {
            Store.User me = req.user();
            List<Store.Item> list = current(me);
            list.sort((a, b) -> Integer.compare(b.views + b.reactions.size(), a.views + a.reactions.size()));
            return page(req, list, me);
        });
        r.get("/stories-user-list.php", this::users);
        r.post("/stories-add.php", this::add);
        r.post("/stories-delete.php", req -> {
            s.items.remove(Content.owned(s, "story", req.num("id", -1), req.user()).id);
            return new Obj().set("state", 1);
        });
        r.post("/stories-viewed.php", req -> {
            Content.view(req.user(), s.item("story", req.num("id", -1)));
            return new Obj().set("state", 1);
        });
        r.get("/stories-world-country-list.php", req -> {
            Set<Long> ids = new LinkedHashSet<>();
            for (Store.Item item : current(req.user())) {
                ids.add(item.data.optLong("id_country"));
            }
            return Shapes.array(Shapes.countryNames(s, ids));
        });
    }

    /** Stories of the last 24 hours the viewer may see, newest first. */
    private List<Store.Item> current(Store.User me) {
        String since = LocalDateTime.now().minusHours(24).format(Store.DATE_TIME);
        List<Store.Item> list = new ArrayList<>();
        for (Store.Item item : s.items("story")) {
            if (item.created.compareTo(since) >= 0 && !Content.blocked(s, item, me)) {
                list.add(item);
            }
        }
        return list;
    }

    private Object feed(Req req, Store.User me, java.util.function.Predicate<Store.Item> test) {
        List<Store.Item> list = current(me);
        list.removeIf(test.negate());
        return page(req, list, me);
    }

    private Object page(Req req, List<Store.Item> items, Store.User me) {
        List<Obj> list = new ArrayList<>();
        for (Store.Item item : items) {
            list.add(Shapes.story(s, item, me));
        }
        return Shapes.page(list, req.offset());
    }

    /** Users with current stories, those not yet played by the viewer first. */
    private Object users(Req req) {
        Store.User me = req.user();
        Set<Integer> ids = new LinkedHashSet<>();
        for (Store.Item item : current(me)) {
            ids.add(item.userId);
        }
        List<Obj> list = new ArrayList<>();
        for (int id : ids) {
            if (s.users.containsKey(id)) {
                list.add(Shapes.user(s, s.users.get(id), me));
            }
        }
        list.sort((a, b) -> Integer.compare(a.optInt("stories_viewed_by_user"), b.optInt("stories_viewed_by_user")));
        return Shapes.page(list, req.offset());
    }

    /** A video (video_data, extension in "type") or image (image_data) story, within the daily limit. */
    private Object add(Req req) {
        Store.User me = req.user();
        int limit = s.seed.optJSONObject("limits") == null ? 0 : s.seed.optJSONObject("limits").optInt("stories_max_day");
        if (s.countToday("story", me.id) >= limit) {
            return new Obj().set("state", 0);
        }
        byte[] video = req.base64("video_data");
        byte[] image = req.base64("image_data");
        if (video == null && image == null) {
            return new Obj().set("state", 0);
        }
        String extension = req.str("type").replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        Store.Item item = s.newItem("story", me);
        item.data.set("type", extension);
        item.data.set("video_url", video == null ? "" : s.saveFile(video, extension.isEmpty() ? "mp4" : extension, "video/" + (extension.isEmpty() ? "mp4" : extension)));
        item.data.set("image", image == null ? "" : s.saveImage(image));
        Content.copy(req, item, "name", "description", "external_url", "gear_1", "gear_2", "gear_3", "tag_item_category");
        for (String key : new String[]{"seconds", "id_country", "tag_item_id", "tag_user_1_id", "tag_user_2_id", "tag_user_3_id"}) {
            item.data.set(key, req.num(key, 0));
        }
        for (int n = 1; n <= 3; n++) {
            Store.User tagged = s.users.get(item.data.optInt("tag_user_" + n + "_id", -1));
            if (tagged != null) {
                s.notify(tagged.id, me, "story", "tag_user", item.id, 0);
            }
        }
        return new Obj().set("state", 1).set("id", item.id);
    }
}
