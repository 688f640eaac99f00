package cz.pritanex.pritanex.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter of a whole-number field: an edit is kept only when the resulting text is a number
 * from min to max (both included). With a negative min, a lone leading "-" is kept too, so a
 * negative value can be typed. Any other edit is dropped.
 */
public class InputFilterMinMax implements InputFilter {

    private final int min;
    private final int max;

    public InputFilterMinMax(int min, int max) {
        this.min = Math.min(min, max);
        this.max = Math.max(min, max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would read after this edit: dest with [dstart, dend) replaced by the
        // typed part of source.
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        if (min < 0 && result.equals("-")) {
            return null;
        }
        try {
            long value = Long.parseLong(result);
            if (value >= min && value <= max) {
                // null keeps the edit as typed.
                return null;
            }
        } catch (NumberFormatException e) {
            // not a number: dropped below
        }
        return "";
    }
}
