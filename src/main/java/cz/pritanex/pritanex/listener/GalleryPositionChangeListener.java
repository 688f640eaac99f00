/*
 * Two callbacks, each passing the current center position as an int.
 */
package cz.pritanex.pritanex.listener;

public interface GalleryPositionChangeListener {
    void onPositionChange(int currentCenterPosition);

    void onPositionRefresh(int currentCenterPosition);
}
