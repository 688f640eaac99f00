package cz.pritanex.pritanex.adapter.transformer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class Pager2_CubeOutTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        // Pages more than one width away are only hidden. Their pivot and rotation are left as
        // last set.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        } else if (position <= 0) { // [-1,0]
            view.setAlpha(1);
            view.setPivotX(view.getWidth());
            // At -0.5 the left page is turned -45 degrees around its right edge, matching the next
            // page's 45 degrees around its left.
            view.setRotationY(-90 * Math.abs(position));
        } else if (position <= 1) { // (0,1]
            view.setAlpha(1);
            view.setPivotX(0);
            view.setRotationY(90 * Math.abs(position));
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }

}
