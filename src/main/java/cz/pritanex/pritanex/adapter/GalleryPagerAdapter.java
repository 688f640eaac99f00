/*
 * Turns a list of GalleryItem entries into pager pages: a video fragment for video items, an image
 * fragment for other items, and a loading page for null entries. The footer, menu and delete flags
 * are fixed at construction and passed to each created fragment, except that the video page gets
 * no menu flag. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page in view.
 */
package cz.pritanex.pritanex.adapter;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cz.pritanex.pritanex.fragment.GalleryPagerImageFragment;
import cz.pritanex.pritanex.fragment.GalleryPagerLoadingFragment;
import cz.pritanex.pritanex.fragment.GalleryPagerVideoFragment;
import cz.pritanex.pritanex.model.GalleryItem;

import java.util.List;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

    private final List<GalleryItem> items;
    private final boolean footer;
    private final boolean menu;
    /**
     * False when the four-argument constructor is used.
     */
    private final boolean delete;

    public GalleryPagerAdapter(List<GalleryItem> galleryItems, FragmentManager fm, boolean footer, boolean menu) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.items = galleryItems;
        this.footer = footer;
        this.menu = menu;
        this.delete = false;
    }

    public GalleryPagerAdapter(List<GalleryItem> galleryItems, FragmentManager fm, boolean footer, boolean menu, boolean delete) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.items = galleryItems;
        this.footer = footer;
        this.menu = menu;
        this.delete = delete;
    }

    @Override
    public Fragment getItem(int position) {
        // A position at or past the list end is rejected with IllegalArgumentException rather than
        // an index error from the list.
        if (position >= items.size()) {
            throw new IllegalArgumentException();
        } else {
            // A null entry gets a loading page instead of content.
            if (items.get(position) != null) {
                // type 2 is a video item
                if (items.get(position).getType() == GalleryItem.TYPE_VIDEO) {
                    return GalleryPagerVideoFragment.newInstance(items.get(position), position, footer, delete);
                } else {
                    return GalleryPagerImageFragment.newInstance(items.get(position), position, footer, menu, delete);
                }
            } else {
                return GalleryPagerLoadingFragment.newInstance();
            }
        }
    }

    @Override
    public int getCount() {
        // Logs the current size each time the pager asks for the count.
        Log.d("GalleryPagerAdapter", "getCount " + items.size());
        return items.size();
    }
}
