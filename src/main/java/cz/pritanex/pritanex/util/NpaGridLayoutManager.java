package cz.pritanex.pritanex.util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * GridLayoutManager with predictive item animations turned off (No Predictive Animations). Lists
 * whose adapters change their data between layout passes otherwise crash with "Inconsistency
 * detected" while RecyclerView runs the pre-layout of an animation.
 */
public class NpaGridLayoutManager extends GridLayoutManager {

    public NpaGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
