// Stand-in for the app's own API server: a JSONObject whose setter throws no checked exception.
package apiserver;

import org.json.JSONException;
import org.json.JSONObject;

/** org.json of Android declares JSONException on put; this one chains and throws unchecked. */
final class Obj extends JSONObject {

    Obj set(String key, Object value) {
        try {
            put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key + ": " + e.getMessage(), e);
        }
        return this;
    }

    /** A copy of another object's keys, to add to. */
    static Obj of(JSONObject source) {
        Obj o = new Obj();
        for (String key : source.keySet()) {
            o.set(key, source.opt(key));
        }
        return o;
    }
}
