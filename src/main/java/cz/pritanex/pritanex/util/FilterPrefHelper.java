/*
 * Saves and restores a list screen's filter Bundle in private SharedPreferences, one string entry
 * per place. savePreferencesBundle turns the bundle into JSON with toJson, and
 * loadPreferencesBundle rebuilds it with fromJson. Each bundle key maps to an object {"t": type
 * code, "v": value}, and nested bundles are encoded the same way, recursively. toJson and fromJson
 * must stay in step: every code one writes, the other must read back to the same Bundle type.
 */
package cz.pritanex.pritanex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Keeps the last filters of a list screen (place "gallery", "blog", "bazzar", ...) across app
 * starts. A bundle is stored as JSON in which each value carries its type, so it is read back with
 * the same getters the screens use. Values of other types are left out.
 */
public class FilterPrefHelper {

    private static final String PREFS_NAME = "filter_prefs";
    /**
     * Prepended to the place, so "blog" is stored under "filters_blog" and each screen's filters
     * replace only its own entry.
     */
    private static final String KEY_PREFIX = "filters_";

    /**
     * These codes are stored in saved JSON, so changing one makes entries saved earlier unreadable
     * by fromJson's switch.
     */
    private static final String T_STRING = "s";
    private static final String T_INT = "i";
    private static final String T_LONG = "l";
    private static final String T_BOOLEAN = "b";
    private static final String T_DOUBLE = "d";
    private static final String T_FLOAT = "f";
    private static final String T_LONG_ARRAY = "la";
    private static final String T_INT_ARRAY = "ia";
    private static final String T_STRING_ARRAY = "sa";
    private static final String T_STRING_LIST = "sl";
    private static final String T_INT_LIST = "il";
    private static final String T_BUNDLE = "bundle";

    private FilterPrefHelper() {
    }

    /**
     * Saves the filters of the place; null removes what was saved.
     */
    public static void savePreferencesBundle(Context context, String place, @Nullable Bundle bundle) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        if (bundle == null) {
            editor.remove(KEY_PREFIX + place);
        } else {
            // JSONObject.put throws for a NaN or infinite double, and the early return skips
            // apply, so the previously saved filters stay as they were.
            try {
                editor.putString(KEY_PREFIX + place, toJson(bundle).toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        // apply writes to disk in the background, so a load right after a save in the same process
        // already sees the new value.
        editor.apply();
    }

    /**
     * The filters last saved for the place, or null when none were saved or they cannot be read.
     */
    @Nullable
    public static Bundle loadPreferencesBundle(Context context, String place) {
        if (context == null) {
            return null;
        }
        String raw = prefs(context).getString(KEY_PREFIX + place, null);
        if (raw == null) {
            return null;
        }
        try {
            // Any malformed entry, such as one missing "t", throws and makes the whole bundle load
            // as null rather than a partial one.
            return fromJson(new JSONObject(raw));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static JSONObject toJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            // Bundle.get returns the boxed value, so the instanceof chain below picks the type
            // code.
            Object value = bundle.get(key);
            String type;
            Object stored;
            if (value instanceof String) {
                type = T_STRING;
                stored = value;
            } else if (value instanceof Integer) {
                type = T_INT;
                stored = value;
            } else if (value instanceof Long) {
                type = T_LONG;
                stored = value;
            } else if (value instanceof Boolean) {
                type = T_BOOLEAN;
                stored = value;
            } else if (value instanceof Double) {
                type = T_DOUBLE;
                stored = value;
            } else if (value instanceof Float) {
                type = T_FLOAT;
                // JSON has no float type, so the value is widened; 0.1f is stored as
                // 0.10000000149011612 and the float cast in fromJson gives back 0.1f exactly.
                stored = ((Float) value).doubleValue();
            } else if (value instanceof long[]) {
                type = T_LONG_ARRAY;
                JSONArray array = new JSONArray();
                for (long l : (long[]) value) {
                    array.put(l);
                }
                stored = array;
            } else if (value instanceof int[]) {
                type = T_INT_ARRAY;
                JSONArray array = new JSONArray();
                for (int i : (int[]) value) {
                    array.put(i);
                }
                stored = array;
            } else if (value instanceof String[]) {
                type = T_STRING_ARRAY;
                JSONArray array = new JSONArray();
                for (String s : (String[]) value) {
                    // Null elements are stored as JSON null so positions are kept, and fromJson
                    // turns them back into null.
                    array.put(s == null ? JSONObject.NULL : s);
                }
                stored = array;
            } else if (value instanceof ArrayList && isListOf((ArrayList<?>) value, String.class)) {
                type = T_STRING_LIST;
                stored = new JSONArray((ArrayList<?>) value);
            } else if (value instanceof ArrayList && isListOf((ArrayList<?>) value, Integer.class)) {
                type = T_INT_LIST;
                stored = new JSONArray((ArrayList<?>) value);
            } else if (value instanceof Bundle) {
                type = T_BUNDLE;
                stored = toJson((Bundle) value);
            } else {
                // Unsupported values, such as Parcelables or chars, are dropped silently rather
                // than failing the whole save.
                continue;
            }
            JSONObject entry = new JSONObject();
            entry.put("t", type);
            entry.put("v", stored);
            json.put(key, entry);
        }
        return json;
    }

    /**
     * Returns true only if each non-null element is an instance of type; nulls never decide the
     * result.
     */
    private static boolean isListOf(ArrayList<?> list, Class<?> type) {
        for (Object o : list) {
            if (o != null && !type.isInstance(o)) {
                return false;
            }
        }
        return true;
    }

    private static Bundle fromJson(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        JSONArray names = json.names();
        // names() is null for an empty JSON object, which an empty bundle produces, so an empty
        // Bundle comes back.
        if (names == null) {
            return bundle;
        }
        for (int n = 0; n < names.length(); n++) {
            String key = names.getString(n);
            // Every value must be a {"t","v"} object; a bare value throws JSONException, which
            // loadPreferencesBundle turns into null.
            JSONObject entry = json.getJSONObject(key);
            String type = entry.getString("t");
            // A type code without a case matches nothing, and that key is left out of the result.
            switch (type) {
                case T_STRING:
                    bundle.putString(key, entry.getString("v"));
                    break;
                case T_INT:
                    bundle.putInt(key, entry.getInt("v"));
                    break;
                case T_LONG:
                    bundle.putLong(key, entry.getLong("v"));
                    break;
                case T_BOOLEAN:
                    bundle.putBoolean(key, entry.getBoolean("v"));
                    break;
                case T_DOUBLE:
                    bundle.putDouble(key, entry.getDouble("v"));
                    break;
                case T_FLOAT:
                    bundle.putFloat(key, (float) entry.getDouble("v"));
                    break;
                case T_LONG_ARRAY: {
                    JSONArray array = entry.getJSONArray("v");
                    long[] values = new long[array.length()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = array.getLong(i);
                    }
                    bundle.putLongArray(key, values);
                    break;
                }
                case T_INT_ARRAY: {
                    JSONArray array = entry.getJSONArray("v");
                    int[] values = new int[array.length()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = array.getInt(i);
                    }
                    bundle.putIntArray(key, values);
                    break;
                }
                case T_STRING_ARRAY: {
                    JSONArray array = entry.getJSONArray("v");
                    String[] values = new String[array.length()];
                    for (int i = 0; i < values.length; i++) {
                        // isNull is checked first because getString on a JSON null would not give
                        // back a Java null.
                        values[i] = array.isNull(i) ? null : array.getString(i);
                    }
                    bundle.putStringArray(key, values);
                    break;
                }
                case T_STRING_LIST: {
                    JSONArray array = entry.getJSONArray("v");
                    ArrayList<String> values = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        values.add(array.isNull(i) ? null : array.getString(i));
                    }
                    bundle.putStringArrayList(key, values);
                    break;
                }
                case T_INT_LIST: {
                    JSONArray array = entry.getJSONArray("v");
                    ArrayList<Integer> values = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        values.add(array.isNull(i) ? null : array.getInt(i));
                    }
                    bundle.putIntegerArrayList(key, values);
                    break;
                }
                case T_BUNDLE:
                    // Mirrors the recursive toJson call, so nested bundles of any depth are
                    // rebuilt the same way.
                    bundle.putBundle(key, fromJson(entry.getJSONObject("v")));
                    break;
            }
        }
        return bundle;
    }
}
