// Stand-in for the app's own API server: chat between two users (conversation list, messages with photos and shared items, send, read, delete).
package apiserver;

import java.util.ArrayList;
import java.util.List;

/** Endpoints of api.md §2.8. */
final class Chats {

    private final Store s;

    Chats(Store store) {
        this.s = store;
    }

    void routes(ApiServer.Router r) {
        r.get("/chat-user-list-load.php", this::list);
        r.get("/chat-user-load.php", this::messages);
        r.post("/chat-user-send.php", this::send);
        r.get("/chat-mark-read.php", req -> {
            Store.User me = req.user();
            Store.Chat chat = find(req, me);
            if (chat != null) {
                for (Store.Message m : chat.messages) {
                    if (m.senderId != me.id) {
                        m.read = true;
                    }
                }
            }
            return new Obj().set("unread", unread(me, null));
        });
        r.post("/chat-delete.php", req -> {
            Store.User me = req.user();
            Store.Chat chat = s.chats.get(req.integer("id_chat", -1));
            if (chat == null || (chat.userA != me.id && chat.userB != me.id)) {
                return new Obj().set("state", 0);
            }
            chat.clearedUpTo.put(me.id, chat.messages.isEmpty() ? 0 : chat.messages.get(chat.messages.size() - 1).id);
            return new Obj().set("state", 1);
        });
        r.get("/chat-unread.php", req -> new Obj().set("unread", unread(req.user(), null)));
    }

    /** The chat of id_chat, or else the one with id_user_find; null when none (or not the user's). */
    private Store.Chat find(Req req, Store.User me) {
        Store.Chat chat = s.chats.get(req.integer("id_chat", -1));
        if (chat != null && (chat.userA == me.id || chat.userB == me.id)) {
            return chat;
        }
        int other = req.integer("id_user_find", req.integer("id_user_to", -1));
        for (Store.Chat c : s.chats.values()) {
            if ((c.userA == me.id && c.userB == other) || (c.userB == me.id && c.userA == other)) {
                return c;
            }
        }
        return null;
    }

    /** Messages the user has not cleared, oldest first. */
    private static List<Store.Message> visible(Store.Chat chat, Store.User me) {
        int cleared = chat.clearedUpTo.getOrDefault(me.id, 0);
        List<Store.Message> list = new ArrayList<>();
        for (Store.Message m : chat.messages) {
            if (m.id > cleared) {
                list.add(m);
            }
        }
        return list;
    }

    private int unread(Store.User me, Store.Chat only) {
        int n = 0;
        for (Store.Chat chat : s.chats.values()) {
            if ((only == null || only == chat) && (chat.userA == me.id || chat.userB == me.id)) {
                for (Store.Message m : visible(chat, me)) {
                    if (m.senderId != me.id && !m.read) {
                        n++;
                    }
                }
            }
        }
        return n;
    }

    /** Conversations with their last message, latest first; search_people filters on the other's name. */
    private Object list(Req req) {
        Store.User me = req.user();
        String name = req.str("search_people").trim().toLowerCase();
        List<Store.Chat> chats = new ArrayList<>();
        for (Store.Chat chat : s.chats.values()) {
            Store.User other = s.users.get(chat.other(me.id));
            if ((chat.userA == me.id || chat.userB == me.id) && !visible(chat, me).isEmpty()
                    && (name.isEmpty() || (other != null && other.displayName().toLowerCase().contains(name)))) {
                chats.add(chat);
            }
        }
        chats.sort((a, b) -> Integer.compare(last(b, me).id, last(a, me).id));
        List<Obj> list = new ArrayList<>();
        for (Store.Chat chat : chats) {
            Store.Message m = last(chat, me);
            list.add(new Obj().set("id_chat", chat.id).set("unread", String.valueOf(unread(me, chat)))
                    .set("date_time", m.created).set("user", Shapes.userOrEmpty(s, chat.other(me.id), me))
                    .set("msg", new Obj().set("text", m.text).set("date_time", m.created).set("image", m.image)
                            .set("share_section", m.shareSection).set("share_id", m.shareId).set("id_user", m.senderId)));
        }
        return Shapes.page(list, req.offset());
    }

    private static Store.Message last(Store.Chat chat, Store.User me) {
        List<Store.Message> list = visible(chat, me);
        return list.get(list.size() - 1);
    }

    /** Messages of a chat, newest first, with shared items resolved to name, photo, city and country. */
    private Object messages(Req req) {
        Store.User me = req.user();
        Store.Chat chat = find(req, me);
        List<Obj> list = new ArrayList<>();
        if (chat != null) {
            List<Store.Message> messages = visible(chat, me);
            for (int i = messages.size() - 1; i >= 0; i--) {
                Store.Message m = messages.get(i);
                Obj o = new Obj().set("id_msg", m.id).set("text", m.text).set("date_time", m.created)
                        .set("share_section", m.shareSection).set("share_id", m.shareId)
                        .set("user", Shapes.userOrEmpty(s, m.senderId, me));
                // Only a message with a photo has "image": the app shows any message with the key as a photo.
                if (!m.image.isEmpty()) {
                    o.set("image", m.image);
                }
                shared(o, m, me);
                list.add(o);
            }
        }
        return Shapes.page(list, req.offset());
    }

    private void shared(Obj o, Store.Message m, Store.User me) {
        String name = "";
        String photo = "";
        String city = "";
        String country = "";
        String category = "";
        long id = Store.ids(m.shareId).isEmpty() ? -1 : Store.ids(m.shareId).get(0);
        if (m.shareSection.equals("user")) {
            Store.User u = s.users.get((int) id);
            if (u != null) {
                name = u.displayName();
                photo = u.photo;
                city = u.city;
                country = u.country;
            }
        } else if (!m.shareSection.isEmpty()) {
            Store.Item item = s.items.get((int) id);
            if (item != null) {
                name = item.data.optString("name");
                photo = item.data.optString("image", item.data.optString("image_1"));
                city = item.data.optString("city");
                org.json.JSONObject c = s.country(item.data.optLong("id_country"));
                country = c == null ? "" : c.optString("iso");
                category = item.data.optString("id_category");
            }
        }
        o.set("item_name", name).set("item_photo", photo).set("item_city", city).set("item_country", country)
                .set("item_id_category", category);
    }

    /** Sends to id_user_to (in id_chat when given), starting the chat when there is none. */
    private Object send(Req req) {
        Store.User me = req.user();
        Store.Chat chat = find(req, me);
        if (chat == null) {
            Store.User to = s.users.get(req.integer("id_user_to", -1));
            if (to == null || to.id == me.id) {
                throw new ApiServer.Fail(404, "No such user");
            }
            chat = new Store.Chat();
            chat.id = s.nextChatId++;
            chat.userA = me.id;
            chat.userB = to.id;
            s.chats.put(chat.id, chat);
        }
        Store.User to = s.users.get(chat.other(me.id));
        if (to != null && to.blocks.contains(me.id)) {
            throw new ApiServer.Fail(403, "Blocked");
        }
        Store.Message m = new Store.Message();
        m.id = s.nextMessageId++;
        m.senderId = me.id;
        // The app doubles backslashes before sending.
        m.text = req.str("text").replace("\\\\", "\\");
        byte[] image = req.base64("image_data");
        m.image = image == null ? "" : s.saveImage(image);
        m.shareSection = req.str("share_section");
        m.shareId = req.str("share_id");
        m.created = Store.now();
        chat.messages.add(m);
        return new Obj().set("id_chat", chat.id);
    }
}
