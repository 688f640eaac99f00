/*
 * Pages GalleryItem entries into GalleryDetailItemFragment pages. setItems swaps the list and
 * notifies the pager. During that pass, getItemPosition asks each existing fragment to refresh
 * itself from its current data before returning the default answer.
 */
package cz.pritanex.pritanex.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cz.pritanex.pritanex.fragment.GalleryDetailItemFragment;
import cz.pritanex.pritanex.model.GalleryItem;

import java.util.List;

public class GalleryDetailAdapter extends FragmentStatePagerAdapter {
    private List<GalleryItem> items;

    public GalleryDetailAdapter(FragmentManager fm, int behavior, List<GalleryItem> items) {
        super(fm, behavior);
        this.items = items;
    }

    @Override
    public Fragment getItem(int i) {
        return GalleryDetailItemFragment.newInstance(items.get(i), i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        if (object instanceof GalleryDetailItemFragment) {
            ((GalleryDetailItemFragment) object).onRefreshWithCurrentData();
        }
        // The inherited default is POSITION_UNCHANGED, so existing fragments are kept and
        // refreshed rather than recreated.
        return super.getItemPosition(object);
    }

    public void setItems (List<GalleryItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
