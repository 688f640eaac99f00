/*
 * Hinges every page on its inner edge and turns it 90 degrees per page of offset, without changing
 * alpha or scale.
 */
package cz.pritanex.pritanex.adapter.transformer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class Pager2_ZoomInTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        view.setPivotX(position <= 0 ? view.getWidth() : 0);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);
    }
}
