/*
 * Single-method callback that passes one int position from a caller to its implementer.
 */
package cz.pritanex.pritanex.listener;

public interface AdvancedGalleryPagerPositionCallback {
    void onGalleryPagerPositionChange(int position);
}
