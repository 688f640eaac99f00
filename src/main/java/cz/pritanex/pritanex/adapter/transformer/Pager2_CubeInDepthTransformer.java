/*
 * Turns each ViewPager2 page within one width of centre about its inner edge, like the inside of a
 * cube, and squashes it vertically; pages further out are hidden.
 */
package cz.pritanex.pritanex.adapter.transformer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class Pager2_CubeInDepthTransformer implements ViewPager2.PageTransformer {


    @Override
    public void transformPage(View view, float position) {
        view.setCameraDistance(20000f);
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        } else if (position <= 0) { // [-1,0]
            view.setAlpha(1);
            view.setPivotX(view.getWidth());
            // At -0.3 the page hinges on its right edge and turns 27 degrees; at 0.8 it hinges on
            // its left edge and turns -72 degrees.
            view.setRotationY(90 * Math.abs(position));
        } else if (position <= 1) { // (0,1]
            view.setAlpha(1);
            view.setPivotX(0);
            view.setRotationY(-90 * Math.abs(position));
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }

        // Height shrinks with distance from centre but never below 40%: 0.3 gives 0.7, and 0.8
        // gives 0.4.
        if (Math.abs(position) <= 0.5) {
            view.setScaleY(Math.max(0.4f, 1 - Math.abs(position)));
        } else if (Math.abs(position) <= 1) {
            view.setScaleY(Math.max(0.4f, 1 - Math.abs(position)));
        }
    }
}
