package cz.pritanex.pritanex.util;

import android.os.Parcelable;

import cz.pritanex.pritanex.model.GalleryItem;

import java.util.List;

/**
 * Something whose photos and videos the gallery pager (dialog/AdvancedGalleryPagerDialog,
 * adapter/AdvancedGalleryPagerAdapter) can page through; it travels to the pager in its
 * arguments, hence Parcelable.
 */
public interface GalleryProvider extends Parcelable {

    /** The media to show, one gallery item a page. */
    List<GalleryItem> getGalleryItems();
}
