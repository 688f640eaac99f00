/*
 * Pages GalleryItem entries at 95% of the pager width. Photo items get a page built from their
 * image; items of any other type get a video page built from their video URL and id.
 * getItemPosition always returns POSITION_NONE, so pages are rebuilt on each notifyDataSetChanged.
 */
package cz.pritanex.pritanex.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cz.pritanex.pritanex.fragment.ProfileGalleryFragment;
import cz.pritanex.pritanex.fragment.ProfilePhotoToVideoFragment;
import cz.pritanex.pritanex.model.GalleryItem;

import java.util.List;

public class GuideGalleryAdapter extends FragmentStatePagerAdapter {

    private List<GalleryItem> galleryItems;

    public GuideGalleryAdapter(List<GalleryItem> galleryItems, FragmentManager fm) {
        super(fm);
        this.galleryItems = galleryItems;
    }

    @Override
    public Fragment getItem(int position) {
        // type 1 is an image item
        if (galleryItems.get(position).getType() == GalleryItem.TYPE_PHOTO) {
            return ProfileGalleryFragment.newInstance(galleryItems.get(position).getImage());
        } else {
            // Every non-photo type takes this branch, not only video items.
            return ProfilePhotoToVideoFragment.newInstance(galleryItems.get(position).getVideoUrl(), galleryItems.get(position).getVideoId());
        }
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing on size().
        if (galleryItems == null || galleryItems.size() == 0) {
            return 0;
        }
        return galleryItems.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public float getPageWidth(int position) {
        return 0.95f;
    }
}
