// Stand-in for the app's own API server: what all content shares (votes, reactions, saves, media slots, filters, ownership).
package apiserver;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers used by the gallery, blog, stories, bazaar and GPS domains. */
final class Content {

    static final int SLOTS = 6;
    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "(?:v=|youtu\\.be/|/embed/|/shorts/|/v/)([A-Za-z0-9_-]{6,})");

    private Content() {
    }

    /** The item, refused unless {@code user} added it. */
    static Store.Item owned(Store s, String kind, long id, Store.User user) {
        Store.Item item = s.item(kind, id);
        if (item.userId != user.id) {
            throw new ApiServer.Fail(403, "Not yours");
        }
        return item;
    }

    /** Toggles a like or dislike (they exclude each other); a new like tells the author. */
    static void vote(Store s, Store.Item item, Store.User user, String vote, String section) {
        if (vote.equals(item.votes.get(user.id))) {
            item.votes.remove(user.id);
            item.voteDays.remove(user.id);
            return;
        }
        item.votes.put(user.id, vote);
        item.voteDays.put(user.id, Store.today());
        if (vote.equals("like")) {
            s.notify(item.userId, user, section, "like", item.id, 0);
        }
    }

    static int votes(Store.Item item, String vote) {
        return Collections.frequency(item.votes.values(), vote);
    }

    /** Likes given within the last {@code days} days (1 = today). */
    static int likesWithin(Store.Item item, int days) {
        String since = LocalDate.now().minusDays(days - 1).toString();
        int n = 0;
        for (Map.Entry<Integer, String> vote : item.votes.entrySet()) {
            if (vote.getValue().equals("like") && item.voteDays.getOrDefault(vote.getKey(), "").compareTo(since) >= 0) {
                n++;
            }
        }
        return n;
    }

    /** Sets the user's reaction 1..6; the same reaction again takes it back. */
    static void react(Store s, Store.Item item, Store.User user, int type, String section) {
        if (type < 1 || type > 6) {
            throw new ApiServer.Fail(400, "Reaction 1..6");
        }
        Integer old = item.reactions.get(user.id);
        if (old != null && old == type) {
            item.reactions.remove(user.id);
            return;
        }
        item.reactions.put(user.id, type);
        s.notify(item.userId, user, section, "like", item.id, type);
    }

    /** count_reaction_type_1..6 and the viewer's reaction_type. */
    static void reactions(Obj o, Store.Item item, Store.User viewer) {
        for (int type = 1; type <= 6; type++) {
            o.set("count_reaction_type_" + type, Collections.frequency(item.reactions.values(), type));
        }
        Integer mine = viewer == null ? null : item.reactions.get(viewer.id);
        o.set("reaction_type", mine == null ? 0 : mine);
    }

    /** Counters and the viewer's flags every listed item carries. */
    static void counters(Obj o, Store.Item item, Store.User viewer) {
        String vote = viewer == null ? null : item.votes.get(viewer.id);
        o.set("likes", votes(item, "like"));
        o.set("dislikes", votes(item, "dislike"));
        o.set("likes_day", likesWithin(item, 1));
        o.set("likes_week", likesWithin(item, 7));
        o.set("likes_month", likesWithin(item, 30));
        o.set("views", item.views);
        o.set("comments", 0);
        o.set("unread", 0);
        o.set("status_like", "like".equals(vote) ? 1 : 0);
        o.set("status_dislike", "dislike".equals(vote) ? 1 : 0);
        o.set("status_favourite", viewer != null && item.saved.contains(viewer.id) ? 1 : 0);
    }

    /** Toggles the viewer's bookmark on the item. */
    static void save(Store.User user, Store.Item item) {
        if (!item.saved.remove(user.id)) {
            item.saved.add(user.id);
        }
    }

    /** Marks one view by the user (each user counts once). */
    static void view(Store.User user, Store.Item item) {
        if (user == null || item.viewedBy.add(user.id)) {
            item.views++;
        }
    }

    static String videoId(String url) {
        Matcher m = YOUTUBE_ID.matcher(url == null ? "" : url);
        return m.find() ? m.group(1) : "";
    }

    /**
     * Media slots 1..6 from an add or edit: type_N (0 none, 1 image, 2 video), image_N as base64
     * (an https URL that is already ours is kept), video_url_N or video_N. A slot whose keys are
     * not sent keeps what it had; type_N=0, image_N_delete or video_N_delete clears it.
     */
    static void slots(Store s, Req req, Store.Item item) {
        for (int n = 1; n <= SLOTS; n++) {
            String type = "type_" + n;
            if (!item.data.has(type)) {
                item.data.set(type, 0).set("image_" + n, "").set("video_url_" + n, "").set("video_id_" + n, "");
            }
        }
        for (int n = 1; n <= SLOTS; n++) {
            if (req.str("type_" + n, null) != null) {
                item.data.set("type_" + n, req.integer("type_" + n, 0));
            }
            String image = req.str("image_" + n);
            if (image.startsWith("https://")) {
                item.data.set("image_" + n, image);
            } else {
                byte[] bytes = req.base64("image_" + n);
                if (bytes != null) {
                    item.data.set("image_" + n, s.saveImage(bytes));
                }
            }
            String video = req.has("video_url_" + n) ? req.str("video_url_" + n) : req.str("video_" + n);
            if (!video.isEmpty()) {
                item.data.set("video_url_" + n, video);
                String id = req.has("video_id_" + n) ? req.str("video_id_" + n) : videoId(video);
                item.data.set("video_id_" + n, id);
            }
            if (req.bool("image_" + n + "_delete") || req.bool("video_" + n + "_delete")) {
                item.data.set("type_" + n, 0);
            }
            if (item.data.optInt("type_" + n) == 0) {
                item.data.set("image_" + n, "").set("video_url_" + n, "").set("video_id_" + n, "");
            }
        }
    }

    /** Copies slots 1..6 of an item into its JSON. */
    static void slotsTo(Obj o, Store.Item item) {
        for (int n = 1; n <= SLOTS; n++) {
            o.set("type_" + n, item.data.optInt("type_" + n));
            o.set("image_" + n, item.data.optString("image_" + n));
            o.set("video_url_" + n, item.data.optString("video_url_" + n));
            o.set("video_" + n, item.data.optString("video_url_" + n));
            o.set("video_id_" + n, item.data.optString("video_id_" + n));
        }
    }

    /** Copies the listed request fields that were sent into the item's data. */
    static void copy(Req req, Store.Item item, String... keys) {
        for (String key : keys) {
            String value = req.str(key, null);
            if (value != null) {
                item.data.set(key, value.trim());
            }
        }
    }

    /** The first id of a ";"-list field, or the fallback. */
    static int firstId(String text, int fallback) {
        List<Integer> ids = Store.ids(text);
        return ids.isEmpty() ? fallback : ids.get(0);
    }

    /** True when a ";"-list filter is empty or holds the value. */
    static boolean matches(Req req, String key, long value) {
        List<Integer> ids = req.ids(key);
        return ids.isEmpty() || ids.contains((int) value);
    }

    /** Only published items, except the viewer's own drafts when asked for. */
    static boolean visible(Store.Item item, Store.User viewer) {
        return item.state != 2 || (viewer != null && viewer.id == item.userId);
    }

    /** The author blocks the viewer or the viewer blocks the author. */
    static boolean blocked(Store s, Store.Item item, Store.User viewer) {
        if (viewer == null) {
            return false;
        }
        Store.User author = s.users.get(item.userId);
        return viewer.blocks.contains(item.userId) || (author != null && author.blocks.contains(viewer.id));
    }

    /**
     * The tag_item_* keys of a post tagged with a GPS item ("guide", "promo_shop_fish", ...) or a
     * fishing ground ("grounds_cz"); empty values when nothing is tagged or it is gone.
     */
    static void tagItem(Store s, Obj o, String category, long id) {
        String name = "";
        String photo = "";
        String city = "";
        long country = 0;
        if (category.startsWith("grounds_")) {
            String cc = category.substring("grounds_".length()).toLowerCase();
            org.json.JSONObject ground = s.ground(cc, id);
            if (ground != null) {
                name = ground.optString("title", ground.optString("name"));
                org.json.JSONArray images = ground.optJSONArray("images");
                photo = images != null && images.length() > 0 ? images.optString(0) : "";
                city = ground.optString("place");
                country = s.countryId(cc);
            }
        } else if (!category.isEmpty()) {
            Store.Item item = s.items.get((int) id);
            if (item != null && item.kind.equals("gps")) {
                name = item.data.optString("name");
                photo = item.data.optString("image_1");
                city = item.data.optString("city");
                country = item.data.optLong("id_country");
            }
        }
        boolean found = !name.isEmpty();
        o.set("tag_item_id", found ? id : 0);
        o.set("tag_item_category", found ? category : "");
        o.set("tag_item_name", name);
        o.set("tag_item_photo", photo);
        o.set("tag_item_city", city);
        o.set("tag_item_id_country", country);
    }

    /** The item kind behind a "section" of likes, reactions, reports and shares. */
    static String kind(String section) {
        switch (section.toLowerCase()) {
            case "blog":
                return "blog";
            case "bazzar":
            case "bazaar":
                return "bazzar";
            case "story":
            case "stories":
                return "story";
            case "my_spots":
                return "spot";
            case "gallery":
                return "gallery";
            default:
                return "gps";
        }
    }
}
