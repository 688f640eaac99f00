package cz.pritanex.pritanex.util;

import cz.pritanex.pritanex.R;

/**
 * The six reactions a post can get. Reaction ids run from 1 to 6 (0 means "no reaction"); the
 * reaction popup reports zero-based indices into {@link #drawables}, so index 0 is reaction 1.
 */
public final class Reactions {

    /**
     * Icons in reaction-id order: drawables[id - 1] belongs to reaction id.
     */
    public static final int[] drawables = new int[]{
            R.drawable.ic_reaction_1,
            R.drawable.ic_reaction_2,
            R.drawable.ic_reaction_3,
            R.drawable.ic_reaction_4,
            R.drawable.ic_reaction_5,
            R.drawable.ic_reaction_6
    };

    private Reactions() {
    }

    /**
     * Icon of a reaction id (1 to 6). Any other id, 0 included, gives 0, which clears an
     * ImageView's image.
     */
    public static int drawable(int reaction) {
        if (reaction < 1 || reaction > drawables.length) {
            return 0;
        }
        return drawables[reaction - 1];
    }
}
