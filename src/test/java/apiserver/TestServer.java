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
            System.setProperty("pritanex.geocode.url", server.apiUrl() + "/geocode/json");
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

    /** The last message of two users' chat: sender, text, shared section and id, read state and whether it has a photo, ':'-joined. */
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

    /** A user's own profile as user-info.php gives it (id_lang, id_langs, date_birth, country, ...), as JSON text. */
    public static String profile(int userId) {
        Store store = server.store();
        synchronized (store) {
            Store.User u = store.users.get(userId);
            return Shapes.user(store, u, u).toString();
        }
    }

    /** Whether a user blocks another. */
    public static boolean blocks(int userId, int otherId) {
        Store store = server.store();
        synchronized (store) {
            return store.users.get(userId).blocks.contains(otherId);
        }
    }

    /** Makes the account a business one with the company's name and city. */
    public static void setBusiness(int userId, String companyName, String city) {
        Store store = server.store();
        synchronized (store) {
            Store.User u = store.users.get(userId);
            u.type = 2;
            u.companyName = companyName;
            u.city = city;
        }
    }
    /** Marks a GPS place as saved by the user. */
    public static void saveGps(int itemId, int userId) {
        Store store = server.store();
        synchronized (store) {
            store.items.get(itemId).saved.add(userId);
        }
    }

    /** The reaction type (1-6) a user gave an item, or null. */
    public static Integer reaction(int itemId, int userId) {
        Store store = server.store();
        synchronized (store) {
            return store.items.get(itemId).reactions.get(userId);
        }
    }

    /** Sets one field of an item's stored data (e.g. a gallery post's "id_country"). */
    public static void setItemData(int itemId, String key, Object value) {
        Store store = server.store();
        synchronized (store) {
            store.items.get(itemId).data.set(key, value);
        }
    }

    /** A user gives a gallery post a reaction (1-6), as reactions.php does. */
    public static void react(int itemId, int userId, int type) {
        Store store = server.store();
        synchronized (store) {
            Content.react(store, store.items.get(itemId), store.users.get(userId), type, "gallery");
        }
    }

    /** A published photo post of the user naming a piece of gear; returns its id. */
    public static int newGalleryPost(int userId, String name, String gear) {
        Store store = server.store();
        synchronized (store) {
            Store.Item item = store.newItem("gallery", store.users.get(userId));
            item.data.set("name", name).set("type", 1).set("image", "https://img.example/g" + item.id + ".jpg").set("gear_1", gear);
            return item.id;
        }
    }

    /** A user starts to follow another. */
    public static void follow(int userId, int otherId) {
        Store store = server.store();
        synchronized (store) {
            store.users.get(userId).follows.add(otherId);
        }
    }

    /** A current photo story of the user in a country; returns its id. */
    public static int newStory(int userId, int countryId) {
        Store store = server.store();
        synchronized (store) {
            Store.Item item = store.newItem("story", store.users.get(userId));
            item.data.set("type", "jpg").set("image", "https://img.example/s" + item.id + ".jpg").set("video_url", "")
                    .set("seconds", 5).set("id_country", countryId).set("description", "Story " + item.id);
            return item.id;
        }
    }
    /** Gives a GPS place six photos, contacts and a description in one language (its id). */
    public static void setGpsDetails(int itemId, int languageId, String text) {
        Store store = server.store();
        synchronized (store) {
            Store.Item item = store.items.get(itemId);
            item.data.set("id_language", languageId).set("text", text).set("email", "host@example.com")
                    .set("url", "https://lake.example").set("address", "Lake 1").set("phone", "+420777");
            for (int n = 1; n <= 6; n++) {
                item.data.set("type_" + n, 1).set("image_" + n, "https://localhost/img/" + itemId + "_" + n + ".jpg");
            }
        }
    }

    /** Marks an item saved by the user (as the app's save toggle does). */
    public static void save(int itemId, int userId) {
        Store store = server.store();
        synchronized (store) {
            store.items.get(itemId).saved.add(userId);
        }
    }

    /** Whether a user has viewed (played) an item. */
    public static boolean viewedBy(int itemId, int userId) {
        Store store = server.store();
        synchronized (store) {
            Store.Item item = store.items.get(itemId);
            return item != null && item.viewedBy.contains(userId);
        }
    }

    /** Puts e-mail addresses into the contacts of a Google account (by its e-mail). */
    public static void googleContacts(String account, String... emails) {
        Store store = server.store();
        synchronized (store) {
            java.util.List<String> list = store.googleContacts.computeIfAbsent(account.toLowerCase(), k -> new java.util.ArrayList<>());
            for (String email : emails) {
                list.add(email.toLowerCase());
            }
        }
    }

    /** A user's "about me" as the server holds it (about_me, type_n, image_n, video_url_n), as JSON text. */
    public static String about(int userId) {
        Store store = server.store();
        synchronized (store) {
            return store.users.get(userId).about.data.toString();
        }
    }

    /** A secret spot of the user in a spot category at "lat;lng", with that many photos; returns its id. */
    public static int newSpot(int userId, String name, int category, int parent, String gps, int photos) {
        Store store = server.store();
        synchronized (store) {
            Store.Item item = store.newItem("spot", store.users.get(userId));
            item.data.set("name", name).set("text", "").set("gps", gps).set("depth", 3)
                    .set("id_category", ";" + category + ";").set("id_category_parent", ";" + parent + ";");
            for (int n = 1; n <= 6; n++) {
                item.data.set("type_" + n, n <= photos ? 1 : 0).set("image_" + n, n <= photos ? "https://localhost/img/s" + item.id + "_" + n + ".jpg" : "")
                        .set("video_url_" + n, "").set("video_id_" + n, "");
            }
            return item.id;
        }
    }

    /** A user likes an item (as like.php records it). */
    public static void like(int itemId, int userId) {
        Store store = server.store();
        synchronized (store) {
            store.items.get(itemId).votes.put(userId, "like");
        }
    }

    /** Adds a banner to the seed data banners-list.php serves (for users of that country: ISO code). */
    public static void newBanner(int id, int categoryId, String country, int type, String url) {
        Store store = server.store();
        synchronized (store) {
            org.json.JSONArray banners = store.seed.optJSONArray("banners");
            if (banners == null) {
                banners = new org.json.JSONArray();
                try {
                    store.seed.put("banners", banners);
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            banners.put(new Obj().set("id", id).set("id_category", categoryId).set("country", country).set("name", "Banner " + id)
                    .set("url", url).set("type", type).set("date_time", Store.now()).set("image", ""));
        }
    }

    /** Makes a user one of the app's ambassadors. */
    public static void setAmbassador(int userId) {
        Store store = server.store();
        synchronized (store) {
            store.users.get(userId).ambassador = true;
        }
    }
}
