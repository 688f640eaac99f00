// Stand-in for the app's own API server: one parsed request (query and form fields, session check).
package apiserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Query and form fields of one request, form winning on duplicate keys. Values are decoded
 * leniently (a bad %xx escape is kept as it is); bodies the app sends unencoded are not decoded.
 */
final class Req {

    final Store store;
    private final Map<String, String> fields = new HashMap<>();

    /** Fields the app URL-encodes itself in bodies it otherwise sends unencoded. */
    private static final java.util.Set<String> ENCODED_IN_RAW = java.util.Set.of("text", "text_2", "text_3");

    /**
     * {@code rawBody}: the endpoint sends its body unencoded (DownloadTask.setEncode(false)), so
     * its values are taken as they are, except the texts the app encodes itself.
     */
    Req(Store store, String rawQuery, byte[] body, boolean rawBody) {
        this.store = store;
        if (rawQuery != null) {
            parse(rawQuery.getBytes(StandardCharsets.ISO_8859_1), false);
        }
        parse(body, rawBody);
    }

    private void parse(byte[] data, boolean raw) {
        int start = 0;
        for (int i = 0; i <= data.length; i++) {
            if (i == data.length || data[i] == '&') {
                if (i > start) {
                    int eq = start;
                    while (eq < i && data[eq] != '=') {
                        eq++;
                    }
                    String key = decode(data, start, eq);
                    String value = eq >= i ? ""
                            : raw && !ENCODED_IN_RAW.contains(key) ? new String(data, eq + 1, i - eq - 1, StandardCharsets.UTF_8)
                            : decode(data, eq + 1, i);
                    fields.put(key, value);
                }
                start = i + 1;
            }
        }
    }

    private static String decode(byte[] data, int from, int to) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(to - from);
        for (int i = from; i < to; i++) {
            byte b = data[i];
            if (b == '+') {
                out.write(' ');
            } else if (b == '%' && hex(data, i + 1, to) >= 0 && hex(data, i + 2, to) >= 0) {
                out.write(hex(data, i + 1, to) * 16 + hex(data, i + 2, to));
                i += 2;
            } else {
                out.write(b);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte[] data, int i, int to) {
        if (i >= to) {
            return -1;
        }
        return Character.digit((char) data[i], 16);
    }

    /** The value, or "" when the key is missing. */
    String str(String key) {
        String value = fields.get(key);
        return value == null ? "" : value;
    }

    /** The value, or the fallback when the key is missing. */
    String str(String key, String fallback) {
        return fields.containsKey(key) ? fields.get(key) : fallback;
    }

    /** True when the key was sent with a real value ("" and "null" count as not sent). */
    boolean has(String key) {
        String value = fields.get(key);
        return value != null && !value.isEmpty() && !value.equals("null");
    }

    /** A whole number; missing or not a number (e.g. a long[]'s "[J@1a2b") gives the fallback. */
    long num(String key, long fallback) {
        String value = str(key).trim();
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value);
            } catch (NumberFormatException e2) {
                return fallback;
            }
        }
    }

    int integer(String key, int fallback) {
        return (int) num(key, fallback);
    }

    boolean bool(String key) {
        String value = str(key).trim();
        return value.equals("true") || value.equals("1");
    }

    /** Ids of a ";"-list such as ";3;7;", "3;17;" or a bare "5"; non-numbers are skipped. */
    List<Integer> ids(String key) {
        return Store.ids(str(key));
    }

    /**
     * The bytes of a base64 field, or null when none or not base64. A form decoder turns the '+'
     * of unencoded base64 into ' ', so spaces go back to '+' and line breaks are dropped.
     */
    byte[] base64(String key) {
        if (!has(key)) {
            return null;
        }
        String value = str(key).replace(' ', '+').replaceAll("[\\r\\n\\t]", "");
        try {
            byte[] bytes = Base64.getDecoder().decode(value);
            return bytes.length == 0 ? null : bytes;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The logged user of the id_user + hash pair; refuses the call without a valid pair. */
    Store.User user() {
        return userBy("id_user");
    }

    /** As {@link #user()}, with the user id under another key (change-password uses "id"). */
    Store.User userBy(String idKey) {
        Store.User user = store.session(integer(idKey, -1), str("hash"));
        if (user == null) {
            throw new ApiServer.Fail(403, "Not logged in");
        }
        return user;
    }

    /** Page start of list calls. */
    int offset() {
        return Math.max(0, integer("offset", 0));
    }
}
