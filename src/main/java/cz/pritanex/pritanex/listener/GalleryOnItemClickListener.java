/*
 * Gallery screen callbacks covering item and user clicks, reactions, likes, favourites, follows,
 * reports, edit and delete, filters, sharing, ads and section navigation. Two members return
 * values: getFiltersLabel gives a String, and getCallback exposes a MainActivityCallback, so every
 * implementer must be able to supply one.
 */
package cz.pritanex.pritanex.listener;

import android.view.View;

import cz.pritanex.pritanex.model.GalleryItem;

public interface GalleryOnItemClickListener {
    void onClick(View imageView, int position);

    void userClick(GalleryItem galleryItem);

    void onLike(GalleryItem galleryItem);

    void onDislike(GalleryItem galleryItem);

    void onFav(GalleryItem galleryItem);

    void onFollow(GalleryItem galleryItem);

    void onReport(GalleryItem galleryItem, int type, int position);

    void onShowReactions(GalleryItem galleryItem);

    /**
     * The reaction id comes first, before the item, unlike the other item callbacks here.
     */
    void onReaction(int reactionId, GalleryItem galleryItem);

    void onShowLike(GalleryItem galleryItem);

    void onShowDislike(GalleryItem galleryItem);

    void onEdit(View view, int position);

    void onDelete(View view, int position);

    void top9HideOpen(boolean show);

    void onFilter();

    String getFiltersLabel();

    void cancelFilters();

    void onRefresh();

    void onFollowAmbassadors();

    void onShare(GalleryItem galleryItem);

    void onAd(int position);

    void onInfoDialog(GalleryItem galleryItem);

    void onReportDialog(GalleryItem galleryItem);

    MainActivityCallback getCallback();

    void onGoToSection(String type);

    void onShowStories();
}
