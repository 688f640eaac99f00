package cz.pritanex.pritanex.model;

import android.content.Context;

import cz.pritanex.pritanex.R;

/**
 * Condition of a marketplace item, as the API's item_state: 0 new, 1 used, 2 for parts.
 */
public final class BazzarState {

    public static final int NEW = 0;
    public static final int USED = 1;
    public static final int FOR_PARTS = 2;

    private BazzarState() {
    }

    /** The display text of a condition; an unknown value (e.g. -1, none chosen) gives "". */
    public static String bazzarStateToString(Context context, int state) {
        switch (state) {
            case NEW:
                return context.getString(R.string.bazzar_state_new);
            case USED:
                return context.getString(R.string.bazzar_state_used);
            case FOR_PARTS:
                return context.getString(R.string.bazzar_state_for_parts);
            default:
                return "";
        }
    }
}
