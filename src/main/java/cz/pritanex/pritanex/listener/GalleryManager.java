/*
 * Paged GalleryItem source with Bundle filters and a current position. refresh and loadNext take a
 * nullable GalleryRefreshListener, and setRefreshListener can also store one. The
 * setCurrentPosition overloads can optionally refresh and pass a listener.
 */
package cz.pritanex.pritanex.listener;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cz.pritanex.pritanex.model.GalleryItem;

import java.util.List;

public interface GalleryManager {
    /**
     * Sentinel for no current position; -1 lies outside every valid list index.
     */
    int GALLERY_POSITION_NONE = -1;

    List<GalleryItem> getItems();

    GalleryItem getItem(int position);

    void update(GalleryItem galleryItem, int position);

    Bundle getFilters();

    void setFilters(Bundle filter);

    void refresh(@Nullable GalleryRefreshListener refreshListener);

    /**
     * Unlike refresh, this returns a boolean to the caller.
     */
    boolean loadNext(@Nullable GalleryRefreshListener refreshListener);

    int getCurrentPosition();

    void setCurrentPosition(int position);

    void setCurrentPosition(int position, boolean doRefresh);

    void setCurrentPosition(int position, boolean doRefresh, @Nullable GalleryRefreshListener refreshListener);

    void setRefreshListener(@Nullable GalleryRefreshListener refreshListener);

    boolean mayRefresh();

    boolean isLoading();
}
