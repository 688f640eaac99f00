/*
 * Pages through a gallery, one fragment per item supplied by a GalleryProvider. Photo items get a
 * SimpleGalleryFragment and all other items a PhotoToVideoFragment. Page 0 also receives the
 * shared-element transition name when one was given. The page count is read live from the
 * provider, and swapping the provider calls notifyDataSetChanged. POSITION_NONE then makes the
 * pager rebuild every page. backPressed forwards the back key to the fragment on the current page.
 */
package cz.pritanex.pritanex.adapter;

import androidx.annotation.NonNull;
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

public class ProfileGalleryPagerAdapter extends FragmentStatePagerAdapter {

	private GalleryProvider provider;
	private List<GalleryItem> items;
	private String firstTransName;

	public ProfileGalleryPagerAdapter(GalleryProvider provider, FragmentManager fm) {
		// A null transition name means no page gets one.
		this(provider, fm, null);
	}

	public ProfileGalleryPagerAdapter(GalleryProvider provider, FragmentManager fm, String transName) {
		super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.provider = provider;
		firstTransName = transName;
	}

	public void setGalleryProvider(GalleryProvider provider) {
		this.provider = provider;
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public Fragment getItem(int position) {
		// The list is re-read on each call so pages reflect the provider's current contents.
		items = provider.getGalleryItems();

		// Only the first page receives the transition name, and only when it is non-null.
		if (position == 0 && firstTransName != null) {
			if (items.get(position).getType() == GalleryItem.TYPE_PHOTO) {
				return SimpleGalleryFragment.newInstance(items.get(position).getImage(), firstTransName);
			} else {
				return PhotoToVideoFragment.newInstance(items.get(position).getVideoUrl(), items.get(position).getVideoId(), firstTransName);
			}
		} else if (items.get(position).getType() == GalleryItem.TYPE_PHOTO) {
			return SimpleGalleryFragment.newInstance(items.get(position).getImage());
		} else {
			return PhotoToVideoFragment.newInstance(items.get(position).getVideoUrl(), items.get(position).getVideoId());
		}
	}

	public boolean backPressed(ViewPager pager) {
		if (getCount() > 0) {
			int position = pager.getCurrentItem();
			// instantiateItem returns the fragment already created for this position, or creates
			// one. The cast requires every page fragment to implement BackPressListener.
			BackPressListener listener = (BackPressListener) this.instantiateItem(pager, position);

			return listener.backPressed();
		}

		// With no pages, the back press is reported as not handled.
		return false;
	}

	@Override
	public int getCount() {
		// A null provider yields zero pages.
		return provider != null ? provider.getGalleryItems().size() : 0;
	}

	@Override
	public int getItemPosition(@NonNull Object object) {
		return POSITION_NONE;
	}
}
