// Stand-in for the app's own API server: notifications (made by follows, likes, reactions, tags and new posts) and info messages from seed.json.
package apiserver;

import java.util.ArrayList;
import java.util.List;

/** Endpoints of api.md §2.9. */
final class Notifications {

    private final Store s;

    Notifications(Store store) {
        this.s = store;
    }

    void routes(ApiServer.Router r) {
        r.get("/notifications.php", this::list);
        r.get("/notifications-unread.php", req -> new Obj().set("unread", unread(req.user())));
        r.post("/notifications-read.php", req -> {
            Store.User me = req.user();
            for (Store.Note note : s.notes) {
                if (note.userId == me.id && note.id == req.num("id", -1)) {
                    note.read = true;
                }
            }
            return new Obj().set("state", 1);
        });
        r.post("/notifications-read-all.php", req -> {
            Store.User me = req.user();
            for (Store.Note note : s.notes) {
                if (note.userId == me.id) {
                    note.read = true;
                }
            }
            return new Obj().set("state", 1);
        });
        r.get("/notifications-info.php", req -> {
            req.user();
            return Shapes.page(Shapes.objects(s.seedArray("info_notifications")), req.offset());
        });
    }

    /** The user's notifications, newest first, optionally of one type (fav, tag_user, like, new). */
    private Object list(Req req) {
        Store.User me = req.user();
        String type = req.str("type");
        List<Obj> list = new ArrayList<>();
        for (int i = s.notes.size() - 1; i >= 0; i--) {
            Store.Note note = s.notes.get(i);
            Store.User actor = s.users.get(note.actionUserId);
            if (note.userId != me.id || actor == null || (!type.isEmpty() && !type.equals(note.type))) {
                continue;
            }
            Obj o = new Obj().set("id", note.id).set("id_user", note.userId).set("id_user_action", note.actionUserId)
                    .set("section", note.section).set("type", note.type).set("id_item", note.itemId)
                    .set("date_time", note.created).set("read", note.read ? 1 : 0).set("reaction", note.reaction)
                    .set("user_action", Shapes.user(s, actor, me));
            String name = "";
            String photo = "";
            if (note.section.equals("user")) {
                name = actor.displayName();
                photo = actor.photo;
            } else {
                Store.Item item = s.items.get(note.itemId);
                if (item != null) {
                    name = item.data.optString("name");
                    photo = item.data.optString("image", item.data.optString("image_1"));
                }
            }
            list.add(o.set("item_name", name).set("item_photo", photo));
        }
        return Shapes.page(list, req.offset());
    }

    private int unread(Store.User me) {
        int n = 0;
        for (Store.Note note : s.notes) {
            if (note.userId == me.id && !note.read) {
                n++;
            }
        }
        return n;
    }
}
