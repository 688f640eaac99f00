/*
 * Pages through a gallery with one fragment per item, reading items from a GalleryProvider. Photos
 * become SimpleGalleryFragment pages and other types become PhotoToVideoFragment pages. The page
 * count and each page's item are read from the provider when asked, and replacing the provider
 * rebuilds all pages. Only page 0 gets the transition name, and only when one was given. Back
 * presses go to the current page.
 */
package cz.pritanex.pritanex.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cz.pritanex.pritanex.fragment.PhotoToVideoFragment;
import cz.pritanex.pritanex.fragment.SimpleGalleryFragment;
import cz.pritanex.pritanex.listener.BackPressListener;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.util.GalleryProvider;

import java.util.List;

public class AdvancedGalleryPagerAdapter extends FragmentStatePagerAdapter {

    private String firstTransName;
    private GalleryProvider provider;
    private List<GalleryItem> items;

    public AdvancedGalleryPagerAdapter(GalleryProvider provider, FragmentManager fm) {
        this(provider, fm, null);
    }

    public AdvancedGalleryPagerAdapter(GalleryProvider provider, FragmentManager fm, String transName) {
        // Only the visible page fragment is resumed; the others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.provider = provider;
        this.firstTransName = transName;
    }

    public void setGalleryProvider(GalleryProvider provider) {
        this.provider = provider;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Existing pages are rebuilt from the current provider when the data set changes.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // The list is fetched again from the provider on every call, and position must be below
        // getCount().
        items = provider.getGalleryItems();
        // type 1 is an image, anything else is a video
        if (position == 0 && firstTransName != null) {
            if (items.get(position).getType() == GalleryItem.TYPE_PHOTO)
                return SimpleGalleryFragment.newInstance(items.get(position).getImage(), firstTransName);
            else
                return PhotoToVideoFragment.newInstance(items.get(position).getVideoUrl(), items.get(position).getVideoId(), firstTransName);
        } else {
            if (items.get(position).getType() == GalleryItem.TYPE_PHOTO)
                return SimpleGalleryFragment.newInstance(items.get(position).getImage());
            else
                return PhotoToVideoFragment.newInstance(items.get(position).getVideoUrl(), items.get(position).getVideoId());
        }
    }

    public boolean backPressed(ViewPager pager) {
        if (getCount() > 0)
            return ((BackPressListener) instantiateItem(pager, pager.getCurrentItem())).backPressed();
        return false;
    }

    @Override
    public int getCount() {
        // With no provider set, the pager shows zero pages.
        return provider != null ? provider.getGalleryItems().size() : 0;
    }

}
