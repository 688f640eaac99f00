package cz.pritanex.pritanex.adapter.transformer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Rotates pages around their outer edge like the faces of a cube.
 */
public class CubeOutsideTransformer implements ViewPager2.PageTransformer {

    /**
     * With a page 1000 px tall, the default factor places the camera 4500 px away.
     */
    private float cameraDistanceFactor = 4.5f;

    public CubeOutsideTransformer() {
    }

    /**
     * @param cameraDistanceFactor factor used to change the vanishing point (distance at which items vanish from the view),
     *                             multiplied by the page height.
     */
    public CubeOutsideTransformer(float cameraDistanceFactor) {
        this.cameraDistanceFactor = cameraDistanceFactor;
    }

    /**
     * @see CubeOutsideTransformer#CubeOutsideTransformer(float)
     */
    public float getCameraDistanceFactor() {
        return cameraDistanceFactor;
    }

    /**
     * @see CubeOutsideTransformer#CubeOutsideTransformer(float)
     */
    public void setCameraDistanceFactor(float cameraDistanceFactor) {
        this.cameraDistanceFactor = cameraDistanceFactor;
    }

    @Override
    public void transformPage(View view, float position) {

        // Prevent vanishing elements.
        view.setCameraDistance(view.getHeight() * cameraDistanceFactor);

        // Left pages hinge on their right edge and right pages on their left edge, so neighbouring
        // pages share the edge between them like cube faces.
        if (position < 0) {
            view.setPivotX(view.getWidth());
        } else {
            view.setPivotX(0);
        }

        view.setPivotY(view.getHeight() / 2f);

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        } else if (position <= 1) { // [-1,1]
            view.setAlpha(1);
            // Rotation is linear in position: 0.5 gives 45 degrees and -1 gives -90, so a page one
            // full width away is seen edge-on.
            view.setRotationY(90 * position);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
