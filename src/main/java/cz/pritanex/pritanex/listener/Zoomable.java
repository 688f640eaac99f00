/*
 * Zoom state contract: query the zoomed and enabled states, toggle enabling, and zoom out with or
 * without animation.
 */
package cz.pritanex.pritanex.listener;

public interface Zoomable {
    boolean isZoomed();

    boolean isZoomEnabled();

    void setZoomEnabled(boolean enabled);

    void zoomOut(boolean animate);

}
