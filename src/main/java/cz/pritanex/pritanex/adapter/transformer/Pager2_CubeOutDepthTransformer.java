/*
 * Turns each ViewPager2 page within one width of centre about its inner edge, the opposite way to
 * the in-depth cube, and squashes it vertically; pages further out are hidden.
 */
package cz.pritanex.pritanex.adapter.transformer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class Pager2_CubeOutDepthTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        } else if (position <= 0) { // [-1,0]
            view.setAlpha(1);
            view.setPivotX(view.getWidth());
            // At -0.5 the page hinges on its right edge and turns -45 degrees, while its neighbour
            // at 0.5 hinges on its left edge and turns +45.
            view.setRotationY(-90 * Math.abs(position));
        } else if (position <= 1) { // (0,1]
            view.setAlpha(1);
            view.setPivotX(0);
            view.setRotationY(90 * Math.abs(position));
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
        if (Math.abs(position) <= 0.5) {
            view.setScaleY(Math.max(0.4f, 1 - Math.abs(position)));
        } else if (Math.abs(position) <= 1) {
            view.setScaleY(Math.max(0.4f, 1 - Math.abs(position)));
        }
    }

}
