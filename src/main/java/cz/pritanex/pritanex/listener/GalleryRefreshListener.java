/*
 * Receives a GalleryItem list; GalleryManager's refresh and loadNext each take one, possibly null.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.GalleryItem;

import java.util.List;

public interface GalleryRefreshListener {
    void onRefresh(List<GalleryItem> galleryItems);
}
