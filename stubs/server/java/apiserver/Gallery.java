// Stand-in for the app's own API server: gallery posts (lists, detail, add, edit, delete, saves, likes, reactions, who-liked and who-reacted lists).
package apiserver;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Endpoints of api.md §2.2 and the like/dislike/reaction lists of blog, gallery and stories. */
final class Gallery {

    private final Store s;

    Gallery(Store store) {
        this.s = store;
    }

    void routes(ApiServer.Router r) {
        r.get("/gallery-list.php", req -> list(req, req.user(), false));
        r.get("/gallery-fav-list.php", this::favList);
        r.get("/top-posts.php", req -> top(req, false));
        r.get("/top-posts-extra.php", req -> top(req, true));
        r.get("/gallery-ambassador-list.php", req -> {
            Store.User me = req.user();
            List<Obj> list = new ArrayList<>();
            for (Store.Item item : filtered(req, me)) {
                Store.User author = s.users.get(item.userId);
                if (author != null && author.ambassador) {
                    list.add(Shapes.gallery(s, item, me));
                }
            }
            return Shapes.page(list, req.offset());
        });
        r.get("/gallery-detail.php", this::detail);
        r.post("/gallery-add.php", this::add);
        r.post("/gallery-edit.php", this::edit);
        r.post("/gallery-delete.php", req -> {
            Store.User me = req.user();
            s.items.remove(Content.owned(s, "gallery", req.num("id", -1), me).id);
            return new Obj().set("state", 1);
        });
        r.post("/gallery-fav.php", req -> {
            Store.User me = req.user();
            Content.save(me, s.item("gallery", req.num("id_post", -1)));
            return new Obj().set("state", 1);
        });
        r.post("/like.php", req -> vote(req, "like"));
        r.post("/dislike.php", req -> vote(req, "dislike"));
        r.post("/reactions.php", req -> {
            Store.User me = req.user();
            String section = req.str("section", "gallery");
            Content.react(s, s.item(Content.kind(section), req.num("id", -1)), me, req.integer("type", 0), section);
            return new Obj().set("state", 1);
        });
        r.get("/gallery-likes-users-list.php", req -> voters(req, "gallery", "like"));
        r.get("/gallery-dislikes-users-list.php", req -> voters(req, "gallery", "dislike"));
        r.get("/blog-likes-users-list.php", req -> voters(req, "blog", "like"));
        r.get("/blog-dislikes-users-list.php", req -> voters(req, "blog", "dislike"));
        r.get("/gallery-reactions-users-list.php", req -> reactors(req, "gallery"));
        r.get("/stories-reactions-users-list.php", req -> reactors(req, "story"));
    }

    /** Published posts that pass the request's filters, newest first. */
    private List<Store.Item> filtered(Req req, Store.User viewer) {
        String city = req.str("city").trim().toLowerCase();
        long sizeFrom = req.num("fish_size_from", 0);
        long sizeTo = req.num("fish_size_to", 0);
        int months = req.integer("past_months", 0);
        int type = req.integer("type", 0) == 1 || req.integer("type", 0) == 2 ? req.integer("type", 0) : 0;
        String since = months > 0 ? LocalDateTime.now().minusMonths(months).format(Store.DATE_TIME) : "";
        List<Store.Item> list = new ArrayList<>();
        for (Store.Item item : s.items("gallery")) {
            if (!Content.visible(item, viewer) || Content.blocked(s, item, viewer)
                    || (req.has("id_user_show") && item.userId != req.num("id_user_show", -1))
                    || (type > 0 && item.data.optInt("type", 1) != type)
                    || (!city.isEmpty() && !item.data.optString("city").toLowerCase().contains(city))
                    || (sizeFrom > 0 && item.data.optInt("fish_size") < sizeFrom)
                    || (sizeTo > 0 && item.data.optInt("fish_size") > sizeTo)
                    || !Content.matches(req, "ids_country", item.data.optInt("id_country"))
                    || !Content.matches(req, "ids_fishing_type", item.data.optInt("id_fishing_type"))
                    || !Content.matches(req, "ids_fish_type", item.data.optInt("id_fish_type"))
                    || item.created.compareTo(since) < 0
                    || (req.bool("filter_news") && (viewer == null || !viewer.follows.contains(item.userId)))
                    || (req.bool("timeline") && (viewer == null || (item.userId != viewer.id && !viewer.follows.contains(item.userId))))
                    || (req.has("tag_item_category") && (!item.data.optString("tag_item_category").equalsIgnoreCase(req.str("tag_item_category"))
                    || item.data.optLong("tag_item_id") != req.num("tag_item_id", -1)))) {
                continue;
            }
            list.add(item);
        }
        order(req, list);
        return list;
    }

    /** Sorts by order_by (newest first by default); first_country puts that country's posts first. */
    private void order(Req req, List<Store.Item> list) {
        Comparator<Store.Item> order;
        switch (req.str("order_by")) {
            case "likes":
                order = Comparator.comparingInt(i -> -Content.votes(i, "like"));
                break;
            case "likes_week":
                order = Comparator.comparingInt(i -> -Content.likesWithin(i, 7));
                break;
            case "dislikes":
                order = Comparator.comparingInt(i -> -Content.votes(i, "dislike"));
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
        list.sort(order);
    }

    /**
     * gallery-list: the posts that pass the filters; the default list (none of the list flags set,
     * not a place's tagged list) leaves out the top-9 block, which the app shows above its pages.
     */
    private Object list(Req req, Store.User me, boolean onlySaved) {
        List<Store.Item> passing = filtered(req, me);
        boolean defaultList = !onlySaved && !req.has("tag_item_category") && !req.has("id_user_show");
        for (String flag : new String[] {"filter_news", "filter_fav", "my", "manage", "timeline", "leaderboard"}) {
            defaultList &= !req.bool(flag);
        }
        if (defaultList) {
            passing.removeAll(block(passing));
        }
        List<Obj> list = new ArrayList<>();
        for (Store.Item item : passing) {
            if (!onlySaved || item.saved.contains(me.id)) {
                list.add(Shapes.gallery(s, item, me));
            }
        }
        return Shapes.page(list, req.offset());
    }

    /** Saved posts; before login (demo=1) a random page of public posts instead. */
    private Object favList(Req req) {
        if (req.bool("demo")) {
            List<Obj> list = new ArrayList<>();
            for (Store.Item item : filtered(req, null)) {
                list.add(Shapes.gallery(s, item, null));
            }
            java.util.Collections.shuffle(list);
            return Shapes.page(list, req.offset());
        }
        return list(req, req.user(), true);
    }

    /**
     * top-posts: the nine most liked of the posts that pass the filters; top-posts-extra: the feed
     * the app pages under them (from its length less nine), every other post that passes the
     * filters, the recommended ones first.
     */
    private Object top(Req req, boolean extra) {
        Store.User me = req.user();
        List<Store.Item> passing = filtered(req, me);
        List<Store.Item> block = block(passing);
        List<Obj> list = new ArrayList<>();
        if (extra) {
            passing.removeAll(block);
            passing.sort(Comparator.comparing((Store.Item item) -> !s.recommended(item)));
            for (Store.Item item : passing) {
                list.add(Shapes.gallery(s, item, me));
            }
            return Shapes.page(list, req.offset());
        }
        for (Store.Item item : block) {
            list.add(Shapes.gallery(s, item, me));
        }
        return Shapes.page(list, req.offset());
    }

    /** The nine most liked of the passing posts. */
    private List<Store.Item> block(List<Store.Item> passing) {
        List<Store.Item> block = new ArrayList<>();
        for (Store.Item item : s.topGallery()) {
            if (passing.contains(item) && block.size() < 9) {
                block.add(item);
            }
        }
        return block;
    }

    private Object detail(Req req) {
        Store.User me = req.user();
        Store.Item item = s.item("gallery", req.num("id", -1));
        if (!Content.visible(item, me)) {
            throw new ApiServer.Fail(404, "No such post");
        }
        Content.view(me, item);
        return Shapes.gallery(s, item, me);
    }

    /** A photo (image_data) or video (video_url) post, within the daily limit. */
    private Object add(Req req) {
        Store.User me = req.user();
        int limit = s.seed.optJSONObject("limits") == null ? 0 : s.seed.optJSONObject("limits").optInt("gallery_limit_day");
        if (s.countToday("gallery", me.id) >= limit) {
            return new Obj().set("state", 0);
        }
        int type = req.integer("type", 1) == 2 ? 2 : 1;
        byte[] image = req.base64("image_data");
        if (type == 1 && image == null) {
            throw new ApiServer.Fail(400, "Missing image_data");
        }
        Store.Item item = s.newItem("gallery", me);
        item.data.set("type", type);
        item.data.set("image", image == null ? "" : s.saveImage(image));
        item.data.set("video_url", req.str("video_url").trim());
        item.data.set("video_id", Content.videoId(req.str("video_url")));
        fields(req, item);
        item.state = req.integer("state", 1);
        for (int n = 1; n <= 3; n++) {
            Store.User tagged = s.users.get(item.data.optInt("tag_user_" + n + "_id", -1));
            if (tagged != null) {
                s.notify(tagged.id, me, "gallery", "tag_user", item.id, 0);
            }
        }
        s.notifyFollowers(me, "gallery", item);
        return new Obj().set("state", 1).set("id", item.id);
    }

    private Object edit(Req req) {
        Store.User me = req.user();
        Store.Item item = Content.owned(s, "gallery", req.num("id", -1), me);
        fields(req, item);
        item.updated = Store.now();
        return new Obj().set("state", 1).set("id", item.id);
    }

    /** The fields add and edit share; only those sent change. */
    private void fields(Req req, Store.Item item) {
        Content.copy(req, item, "name", "city", "city_2", "city_3", "gear_1", "gear_2", "gear_3", "tag_item_category");
        for (String key : new String[]{"fish_size", "fish_weight", "id_fishing_type", "tag_item_id",
                "tag_user_1_id", "tag_user_2_id", "tag_user_3_id"}) {
            if (req.str(key, null) != null) {
                item.data.set(key, req.num(key, 0));
            }
        }
        if (req.str("gallery_filter_item_ids_fish_type", null) != null) {
            item.data.set("id_fish_type", Content.firstId(req.str("gallery_filter_item_ids_fish_type"), 0));
        }
        if (req.str("gallery_filter_item_ids_country", null) != null) {
            item.data.set("id_country", Content.firstId(req.str("gallery_filter_item_ids_country"), 0));
        }
    }

    /** like.php / dislike.php on a gallery or blog item (section). */
    private Object vote(Req req, String vote) {
        Store.User me = req.user();
        String section = req.str("section", "gallery");
        Content.vote(s, s.item(Content.kind(section), req.num("id", -1)), me, vote, section);
        return new Obj().set("state", 1);
    }

    /** Users who liked or disliked a post (id_post). */
    private Object voters(Req req, String kind, String vote) {
        Store.User me = req.user();
        Store.Item item = s.item(kind, req.num("id_post", -1));
        List<Obj> list = new ArrayList<>();
        item.votes.forEach((userId, v) -> {
            if (v.equals(vote) && s.users.containsKey(userId)) {
                list.add(Shapes.user(s, s.users.get(userId), me));
            }
        });
        return Shapes.page(list, req.offset());
    }

    /** Users who gave a post (id_post) the reaction "type" (any reaction when 0 or absent). */
    private Object reactors(Req req, String kind) {
        Store.User me = req.user();
        Store.Item item = s.item(kind, req.num("id_post", -1));
        int type = req.integer("type", 0);
        List<Obj> list = new ArrayList<>();
        item.reactions.forEach((userId, t) -> {
            if ((type == 0 || t == type) && s.users.containsKey(userId)) {
                list.add(Shapes.user(s, s.users.get(userId), me).set("reaction_type", t));
            }
        });
        return Shapes.page(list, req.offset());
    }
}
