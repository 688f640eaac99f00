package cz.pritanex.pritanex.adapter.transformer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class Pager2_CubeOutScalingTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        } else if (position <= 0) { // [-1,0]
            view.setAlpha(1);
            view.setPivotX(view.getWidth());
            view.setRotationY(-90 * Math.abs(position));
        } else if (position <= 1) { // (0,1]
            view.setAlpha(1);
            view.setPivotX(0);
            view.setRotationY(90 * Math.abs(position));
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
        // Within half a page of centre, height falls as 1 - |position| (0.3 gives 0.7). Beyond
        // that it grows back as |position| (0.8 gives 0.8). Both sides meet at 0.5 at the
        // boundary, and the page is full height at ±1.
        if (Math.abs(position) <= 0.5) {
            // Scaling down
            view.setScaleY(Math.max(0.4f, 1 - Math.abs(position)));
        } else if (Math.abs(position) <= 1) {
            // Scaling up
            view.setScaleY(Math.max(0.4f, Math.abs(position)));
        }
    }
}
