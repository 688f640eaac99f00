// Stand-in for the app's own API server: the in-memory state (seed data from seed.json, users, sessions, images, devices).
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the server knows. Callers hold the store's lock (ApiServer serves one call at a
 * time), so nothing here synchronizes.
 */
final class Store {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** An account. Lists read the derived values (totals, follow flags) through Shapes. */
    static final class User {
        int id;
        String email = "";
        String passwordHash = "";
        String salt = "";
        String hash = "";
        String googleId = "";
        boolean activated = true;
        int type = 1;
        String firstName = "";
        String lastName = "";
        String companyName = "";
        String companyId = "";
        String street = "";
        String city = "";
        String zipCode = "";
        String country = "";
        int sex;
        String birthDate = "";
        int langId;
        List<Integer> spokenLangs = new ArrayList<>();
        String photo = "";
        String photoBig = "";
        String registered = "";
        String lastActivity = "";
        boolean ambassador;
        final Set<Integer> follows = new LinkedHashSet<>();
        final Set<Integer> blocks = new LinkedHashSet<>();
        /** Saved fishing grounds, as "cc:id". */
        final Set<String> groundFavs = new LinkedHashSet<>();
        /** The "about me" text and media slots, kept like an item's. */
        final Item about = new Item();

        String displayName() {
            if (type == 2 && !companyName.isEmpty()) {
                return companyName;
            }
            return (firstName + " " + lastName).trim();
        }
    }

    /**
     * One piece of content a user adds: a gallery post, blog post, story, bazaar item, GPS item or
     * secret spot ({@code kind}). The fields the app sent are kept in {@code data}; votes, saves and
     * reactions are kept per user so counts and flags can be computed.
     */
    static final class Item {
        String kind;
        int id;
        int userId;
        String created;
        String updated;
        int state = 1;
        int views;
        final Obj data = new Obj();
        final Map<Integer, String> votes = new LinkedHashMap<>();
        final Map<Integer, String> voteDays = new HashMap<>();
        final Set<Integer> saved = new LinkedHashSet<>();
        final Map<Integer, Integer> reactions = new LinkedHashMap<>();
        final Set<Integer> viewedBy = new LinkedHashSet<>();
    }

    /** A notification for {@code userId} about what {@code actionUserId} did. */
    static final class Note {
        int id;
        int userId;
        int actionUserId;
        String section;
        String type;
        int itemId;
        int reaction;
        String created;
        boolean read;
    }

    /** A conversation of two users; each may clear it (hiding the messages so far). */
    static final class Chat {
        int id;
        int userA;
        int userB;
        final List<Message> messages = new ArrayList<>();
        final Map<Integer, Integer> clearedUpTo = new HashMap<>();

        int other(int userId) {
            return userId == userA ? userB : userA;
        }
    }

    static final class Message {
        int id;
        int senderId;
        String text = "";
        String image = "";
        String shareSection = "";
        String shareId = "";
        String created;
        boolean read;
    }

    /** A device registered for push messages, with or without a user. */
    static final class Device {
        String deviceId;
        String regId;
        int os;
        String lang;
        int userId;
    }

    /** An uploaded file served back under /img/. */
    static final class Blob {
        final byte[] bytes;
        final String type;
        int width = 1;
        int height = 1;

        Blob(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    final String baseUrl;
    final JSONObject seed;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Blob> images = new HashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    /** Mails the server sends (activation links, new passwords), by address, oldest first; none leaves this machine. */
    final Map<String, List<String>> outbox = new HashMap<>();
    final Map<Integer, Item> items = new LinkedHashMap<>();
    final List<Note> notes = new ArrayList<>();
    final Map<Integer, Chat> chats = new LinkedHashMap<>();
    /** The e-mail addresses in each Google account's contacts, by the account's e-mail (Google's side, kept here). */
    final Map<String, List<String>> googleContacts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1;
    private int nextImageId = 1;
    private int nextItemId = 1;
    private int nextNoteId = 1;
    int nextChatId = 1;
    int nextMessageId = 1;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed data /seed.json not on the classpath");
            }
            seed = new JSONObject(new JSONTokener(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("seed.json: " + e.getMessage(), e);
        }
    }

    // ---- seed lookups -------------------------------------------------------------------------

    JSONArray seedArray(String key) {
        JSONArray array = seed.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    JSONObject country(long id) {
        return find(seedArray("countries"), "id_country", id);
    }

    JSONObject countryByIso(String iso) {
        JSONArray countries = seedArray("countries");
        for (int i = 0; i < countries.length(); i++) {
            JSONObject c = countries.optJSONObject(i);
            if (c.optString("iso").equalsIgnoreCase(iso)) {
                return c;
            }
        }
        return null;
    }

    /** Numeric country id of an ISO code, 0 when unknown. */
    long countryId(String iso) {
        JSONObject c = countryByIso(iso);
        return c == null ? 0 : c.optLong("id_country");
    }

    JSONObject language(long id) {
        return find(seedArray("languages"), "id", id);
    }

    JSONObject languageByCode(String code) {
        JSONArray languages = seedArray("languages");
        for (int i = 0; i < languages.length(); i++) {
            JSONObject l = languages.optJSONObject(i);
            if (l.optString("code").equalsIgnoreCase(code)) {
                return l;
            }
        }
        return null;
    }

    /** Language id of a UI language code, English when unknown. */
    int languageId(String code) {
        JSONObject l = languageByCode(code);
        if (l == null) {
            l = languageByCode("en");
        }
        return l == null ? 0 : l.optInt("id");
    }

    static JSONObject find(JSONArray array, String key, long id) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && o.optLong(key, -1) == id) {
                return o;
            }
        }
        return null;
    }

    /** A fishing ground of the seed by country code and id, or null. */
    JSONObject ground(String cc, long id) {
        JSONObject grounds = seed.optJSONObject("grounds");
        JSONArray list = grounds == null ? null : grounds.optJSONArray(cc.toLowerCase());
        return list == null ? null : find(list, "id", id);
    }

    // ---- users and sessions -------------------------------------------------------------------

    User newUser() {
        User user = new User();
        user.id = nextUserId++;
        user.hash = token();
        user.registered = now();
        users.put(user.id, user);
        return user;
    }

    /** The user of an id + hash pair, or null when the pair is not a session. */
    User session(int id, String hash) {
        User user = users.get(id);
        if (user == null || hash == null || hash.isEmpty() || !user.hash.equals(hash)) {
            return null;
        }
        return user;
    }

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    User userByGoogleId(String googleId) {
        for (User u : users.values()) {
            if (!u.googleId.isEmpty() && u.googleId.equals(googleId)) {
                return u;
            }
        }
        return null;
    }

    void mail(String address, String text) {
        outbox.computeIfAbsent(address.trim().toLowerCase(), a -> new ArrayList<>()).add(text);
        System.out.println("Mail to " + address + ": " + text);
    }

    /** A new random password, as a lost-password mail gives one. */
    String newPassword() {
        return token().substring(0, 10);
    }

    void setPassword(User user, String password) {
        user.salt = token();
        user.passwordHash = digest(user.salt + password);
    }

    boolean checkPassword(User user, String password) {
        return !user.passwordHash.isEmpty() && user.passwordHash.equals(digest(user.salt + password));
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private static String digest(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ---- content ------------------------------------------------------------------------------

    Item newItem(String kind, User owner) {
        Item item = new Item();
        item.kind = kind;
        item.id = nextItemId++;
        item.userId = owner.id;
        item.created = now();
        item.updated = item.created;
        items.put(item.id, item);
        return item;
    }

    /** The item of that kind and id, or a 404 refusal. */
    Item item(String kind, long id) {
        Item item = items.get((int) id);
        if (item == null || !item.kind.equals(kind)) {
            throw new ApiServer.Fail(404, "No such " + kind);
        }
        return item;
    }

    /** Items of one kind, newest first. */
    List<Item> items(String kind) {
        List<Item> list = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.kind.equals(kind)) {
                list.add(0, item);
            }
        }
        return list;
    }

    /** How many items of a kind a user has (published ones only unless drafts count). */
    int count(String kind, int userId, boolean withDrafts) {
        int n = 0;
        for (Item item : items.values()) {
            if (item.kind.equals(kind) && item.userId == userId && (withDrafts || item.state != 2)) {
                n++;
            }
        }
        return n;
    }

    /** How many items of a kind a user added today. */
    int countToday(String kind, int userId) {
        int n = 0;
        for (Item item : items.values()) {
            if (item.kind.equals(kind) && item.userId == userId && item.created.startsWith(today())) {
                n++;
            }
        }
        return n;
    }

    /** Tells {@code to} what {@code from} did, unless it is the same user or {@code to} blocks him. */
    void notify(int to, Store.User from, String section, String type, int itemId, int reaction) {
        User recipient = users.get(to);
        if (recipient == null || to == from.id || recipient.blocks.contains(from.id)) {
            return;
        }
        Note note = new Note();
        note.id = nextNoteId++;
        note.userId = to;
        note.actionUserId = from.id;
        note.section = section;
        note.type = type;
        note.itemId = itemId;
        note.reaction = reaction;
        note.created = now();
        notes.add(note);
    }

    /** Gallery posts ranked by likes, then views: the top nine liked ones are "recommended". */
    List<Item> topGallery() {
        List<Item> list = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.kind.equals("gallery") && item.state != 2) {
                list.add(item);
            }
        }
        list.sort((a, b) -> {
            int byLikes = Integer.compare(Content.votes(b, "like"), Content.votes(a, "like"));
            return byLikes != 0 ? byLikes : Integer.compare(b.views, a.views);
        });
        return list;
    }

    boolean recommended(Item item) {
        List<Item> top = topGallery();
        int index = top.indexOf(item);
        return index >= 0 && index < 9 && Content.votes(item, "like") > 0;
    }

    /** Tells everyone who follows the author about a newly published item, once per item. */
    void notifyFollowers(User author, String section, Item item) {
        if (item.state == 2 || item.data.optBoolean("announced")) {
            return;
        }
        item.data.set("announced", true);
        for (User u : new ArrayList<>(users.values())) {
            if (u.follows.contains(author.id)) {
                notify(u.id, author, section, "new", item.id, 0);
            }
        }
    }

    // ---- images -------------------------------------------------------------------------------

    /** Stores an uploaded file and returns its absolute https URL. */
    String saveImage(byte[] bytes) {
        String extension = "jpg";
        String type = "image/jpeg";
        if (bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N') {
            extension = "png";
            type = "image/png";
        } else if (bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
            extension = "gif";
            type = "image/gif";
        }
        return saveFile(bytes, extension, type);
    }

    String saveFile(byte[] bytes, String extension, String type) {
        String name = (nextImageId++) + "." + extension;
        Blob blob = new Blob(bytes, type);
        if (type.startsWith("image/")) {
            try {
                java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
                if (image != null) {
                    blob.width = image.getWidth();
                    blob.height = image.getHeight();
                }
            } catch (IOException | RuntimeException ignored) {
                // not a readable image: served as sent, sized 1x1
            }
        }
        images.put(name, blob);
        return baseUrl + "/img/" + name;
    }

    /** The stored file behind one of our URLs, or null. */
    Blob blob(String url) {
        String prefix = baseUrl + "/img/";
        return url != null && url.startsWith(prefix) ? images.get(url.substring(prefix.length())) : null;
    }

    // ---- values -------------------------------------------------------------------------------

    static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    /** A date sent as yyyy-MM-dd or dd.MM.yyyy, stored as yyyy-MM-dd ("" when neither). */
    static String date(String text) {
        String value = text.trim();
        for (String pattern : new String[]{"yyyy-MM-dd", "d.M.yyyy"}) {
            try {
                return LocalDate.parse(value, DateTimeFormatter.ofPattern(pattern)).toString();
            } catch (DateTimeParseException ignored) {
                // try the next form
            }
        }
        return "";
    }

    /** Ids of a ";"-list such as ";3;7;", "3;17;" or "5"; parts that are not numbers are skipped. */
    static List<Integer> ids(String text) {
        List<Integer> ids = new ArrayList<>();
        for (String part : text.split("[;,]")) {
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
                // empty or not a number
            }
        }
        return ids;
    }

    /** Ids as the app sends and reads them: ";3;7;", or ";" for none. */
    static String idList(List<Integer> ids) {
        StringBuilder sb = new StringBuilder(";");
        for (Integer id : ids) {
            sb.append(id).append(';');
        }
        return sb.toString();
    }
}
