package cz.pritanex.pritanex.util;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Copies bundles so that a kept copy does not change when the original is edited later.
 */
public class BundleCopyHelper {

    private BundleCopyHelper() {
    }

    /**
     * Copies the bundle and, recursively, every bundle nested in it. Other values are shared with
     * the original, as Bundle's own copy constructor shares them. Null gives null.
     */
    @Nullable
    public static Bundle deepCopy(@Nullable Bundle source) {
        if (source == null) {
            return null;
        }
        Bundle copy = new Bundle(source);
        for (String key : source.keySet()) {
            Object value = source.get(key);
            if (value instanceof Bundle) {
                copy.putBundle(key, deepCopy((Bundle) value));
            }
        }
        return copy;
    }
}
