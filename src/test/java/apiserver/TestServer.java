package apiserver;

/** Test helper: one replacement API server for the test JVM, and a look at its state. */
public final class TestServer {

    private static ApiServer server;

    private TestServer() {
    }

    /** Starts the server once and points the app's API address at it. */
    public static synchronized void start() {
        if (server == null) {
            // The JDK's TLS classes are set up now, before Robolectric puts Conscrypt first among
            // the security providers: Conscrypt can't build some of the JDK's curve parameters.
            try {
                javax.net.ssl.SSLContext.getDefault().createSSLEngine();
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            server = ApiServer.start(0);
            System.setProperty("pritanex.api.url", server.apiUrl());
        }
    }

    /** An account that can log in with the password; returns its id and session hash. */
    public static Object[] newUser(String email, String password) {
        Store store = server.store();
        synchronized (store) {
            Store.User user = store.newUser();
            user.email = email;
            user.firstName = "Test";
            user.lastName = "Angler";
            store.setPassword(user, password);
            return new Object[] {user.id, user.hash};
        }
    }

    /** The id of the user a device is registered for push with (0: no user), or null. */
    public static Integer deviceUser(String deviceId) {
        Store store = server.store();
        synchronized (store) {
            Store.Device device = store.devices.get(deviceId);
            return device == null ? null : device.userId;
        }
    }

    /** The last mail the server sent to an address (activation link, new password), or null. */
    public static String lastMail(String address) {
        Store store = server.store();
        synchronized (store) {
            java.util.List<String> mails = store.outbox.get(address.trim().toLowerCase());
            return mails == null || mails.isEmpty() ? null : mails.get(mails.size() - 1);
        }
    }

    /** A public photo post of the user in the gallery; returns its id. */
    public static int newGalleryPhoto(int userId, String name, String image) {
        Store store = server.store();
        synchronized (store) {
            Store.Item item = store.newItem("gallery", store.users.get(userId));
            item.data.set("name", name).set("type", 1).set("image", image).set("city", "Brno");
            return item.id;
        }
    }

    /** An account as JSON text (what registration stored, "activated", "spoken" ids), or null. */
    public static String account(String email) {
        Store store = server.store();
        synchronized (store) {
            Store.User u = store.userByEmail(email);
            if (u == null) {
                return null;
            }
            return new Obj().set("id", u.id).set("type", u.type).set("activated", u.activated)
                    .set("first_name", u.firstName).set("last_name", u.lastName).set("c_name", u.companyName)
                    .set("c_id", u.companyId).set("city", u.city).set("country", u.country).set("google_id", u.googleId)
                    .set("spoken", new org.json.JSONArray(u.spokenLangs)).toString();
        }
    }

    /** Sets a user's first and last name. */
    public static void setName(int userId, String firstName, String lastName) {
        Store store = server.store();
        synchronized (store) {
            Store.User user = store.users.get(userId);
            user.firstName = firstName;
            user.lastName = lastName;
        }
    }

    /** How many chat messages the server holds. */
    public static int messageCount() {
        Store store = server.store();
        synchronized (store) {
            int n = 0;
            for (Store.Chat chat : store.chats.values()) {
                n += chat.messages.size();
            }
            return n;
        }
    }

    /** Sets a user's country (ISO code, as the profile keeps it). */
    public static void setCountry(int userId, String iso) {
        Store store = server.store();
        synchronized (store) {
            store.users.get(userId).country = iso;
        }
    }

    /** A published bazaar ad of the user, active for 30 days, with one photo; returns its id. */
    public static int newBazzar(int userId, String name, int price, int countryId, int parentCategory, int category, int itemState) {
        Store store = server.store();
        synchronized (store) {
            Store.Item item = store.newItem("bazzar", store.users.get(userId));
            item.data.set("name", name).set("text", "About " + name).set("city", "Brno")
                    .set("id_category_parent", parentCategory + ";").set("id_category", category + ";")
                    .set("price", price).set("item_state", itemState).set("id_country", countryId)
                    .set("active_until", java.time.LocalDateTime.now().plusDays(30).format(Store.DATE_TIME));
            for (int n = 1; n <= 6; n++) {
                item.data.set("type_" + n, n == 1 ? 1 : 0).set("image_" + n, n == 1 ? "https://img.example/" + item.id + ".jpg" : "")
                        .set("video_url_" + n, "").set("video_id_" + n, "");
            }
            return item.id;
        }
    }

    /** Sets when a bazaar ad was created ("yyyy-MM-dd HH:mm:ss"), for ordering. */
    public static void setCreated(int itemId, String dateTime) {
        Store store = server.store();
        synchronized (store) {
            store.items.get(itemId).created = dateTime;
        }
    }

    /** An item's stored data as JSON text, with "state", "user" and "saved_by" added; null when gone. */
    public static String item(int itemId) throws org.json.JSONException {
        Store store = server.store();
        synchronized (store) {
            Store.Item item = store.items.get(itemId);
            if (item == null) {
                return null;
            }
            Obj o = Obj.of(new org.json.JSONObject(item.data.toString()));
            o.set("state", item.state).set("user", item.userId).set("saved_by", new org.json.JSONArray(item.saved));
            return o.toString();
        }
    }

    /** Ids of the items of a kind that a user owns. */
    public static java.util.List<Integer> itemsOf(String kind, int userId) {
        Store store = server.store();
        synchronized (store) {
            java.util.List<Integer> ids = new java.util.ArrayList<>();
            for (Store.Item item : store.items(kind)) {
                if (item.userId == userId) {
                    ids.add(item.id);
                }
            }
            return ids;
        }
    }

    /** Whether a user follows another. */
    public static boolean follows(int userId, int otherId) {
        Store store = server.store();
        synchronized (store) {
            return store.users.get(userId).follows.contains(otherId);
        }
    }

    /** A published blog post of the user (category, country, fishing type, fish, English text, one photo); returns its id. */
    public static int newBlogPost(int userId, String name, int categoryId, int countryId, int fishingTypeId, int fishTypeId) {
        Store store = server.store();
        synchronized (store) {
            Store.Item item = store.newItem("blog", store.users.get(userId));
            item.data.set("name", name).set("perex", "About " + name).set("text", "<p>" + name + " text</p>")
                    .set("city", "Brno").set("id_category", categoryId).set("id_country", countryId)
                    .set("id_fishing_type", fishingTypeId).set("id_fish_type", fishTypeId).set("id_language", 3);
            for (int n = 1; n <= 6; n++) {
                item.data.set("type_" + n, n == 1 ? 1 : 0).set("image_" + n, n == 1 ? "https://img.example/" + item.id + ".jpg" : "")
                        .set("video_url_" + n, "").set("video_id_" + n, "");
            }
            return item.id;
        }
    }

    /** The vote ("like", "dislike") a user gave an item, or null. */
    public static String vote(int itemId, int userId) {
        Store store = server.store();
        synchronized (store) {
            return store.items.get(itemId).votes.get(userId);
        }
    }

    /** A notification for a user: another user started to follow him. */
    public static void newFollowNotification(int userId, int fromUserId) {
        Store store = server.store();
        synchronized (store) {
            store.notify(userId, store.users.get(fromUserId), "user", "follow", fromUserId, 0);
        }
    }

    /** When the server last saw the user active ("" when never). */
    public static String lastActivity(int userId) {
        Store store = server.store();
        synchronized (store) {
            return store.users.get(userId).lastActivity;
        }
    }

    /** Chat helpers: whether a user blocks another, and the text and sender of a chat's last message. */
    public static boolean blocks(int userId, int otherId) {
        Store store = server.store();
        synchronized (store) {
            return store.users.get(userId).blocks.contains(otherId);
        }
    }

    public static String lastMessage(int userA, int userB) {
        Store store = server.store();
        synchronized (store) {
            for (Store.Chat chat : store.chats.values()) {
                if (((chat.userA == userA && chat.userB == userB) || (chat.userA == userB && chat.userB == userA))
                        && !chat.messages.isEmpty()) {
                    Store.Message m = chat.messages.get(chat.messages.size() - 1);
                    return m.senderId + ":" + m.text + ":" + m.shareSection + ":" + m.shareId + ":" + (m.read ? "read" : "unread")
                            + ":" + (m.image.isEmpty() ? "" : "image");
                }
            }
            return null;
        }
    }

    /** How many of a user's notifications are unread. */
    public static int unreadNotes(int userId) {
        Store store = server.store();
        synchronized (store) {
            int n = 0;
            for (Store.Note note : store.notes) {
                if (note.userId == userId && !note.read) {
                    n++;
                }
            }
            return n;
        }
    }
    /** A published GPS place of the user in a section (GpsSection id) at "lat;lng"; returns its id. */
    public static int newGps(int userId, String category, int countryId, String name, String gps) {
        Store store = server.store();
        synchronized (store) {
            Store.Item item = store.newItem("gps", store.users.get(userId));
            item.data.set("name", name).set("perex", "About " + name).set("text", "Text of " + name)
                    .set("id_category", category).set("id_country", countryId).set("gps", gps)
                    .set("address", "Street 1").set("phone", "+420123").set("url", "").set("email", "");
            for (int n = 1; n <= 6; n++) {
                item.data.set("type_" + n, 0).set("image_" + n, "").set("video_url_" + n, "").set("video_id_" + n, "");
            }
            return item.id;
        }
    }

    /** Sets until when a bazaar ad is listed ("yyyy-MM-dd HH:mm:ss"). */
    public static void setActiveUntil(int itemId, String dateTime) {
        Store store = server.store();
        synchronized (store) {
            store.items.get(itemId).data.set("active_until", dateTime);
        }
    }
}
