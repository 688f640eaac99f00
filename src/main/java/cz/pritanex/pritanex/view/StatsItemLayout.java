/*
 * LinearLayout subclass that adds no behaviour. Its three constructors only forward to the
 * matching base constructors, so it acts as a plain LinearLayout.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class StatsItemLayout extends LinearLayout {
    public StatsItemLayout(Context context) {
        super(context);
    }

    public StatsItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatsItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
