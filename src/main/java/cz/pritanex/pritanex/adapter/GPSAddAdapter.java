/*
 * Pages GpsSection items into GpsSectionAddFragment pages, each 40% of the pager width, and flags
 * the page whose index equals the public selected field. getItemPosition returns POSITION_NONE, so
 * every notifyDataSetChanged rebuilds all pages and a new selected value reaches pages already
 * shown.
 */
package cz.pritanex.pritanex.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cz.pritanex.pritanex.fragment.GpsSectionAddFragment;
import cz.pritanex.pritanex.model.GpsSection;

import java.util.List;

public class GPSAddAdapter extends FragmentStatePagerAdapter {

    private List<GpsSection> gpsItems;
    /**
     * -1 matches no page, so no fragment is created as selected.
     */
    public int selected = -1;

    public GPSAddAdapter(List<GpsSection> gpsItems, FragmentManager fm) {
        super(fm);
        this.gpsItems = gpsItems;
    }

    @Override
    public Fragment getItem(int position) {
        return GpsSectionAddFragment.newInstance(gpsItems.get(position), position, selected == position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of an exception.
        if (gpsItems == null || gpsItems.size() == 0) {
            return 0;
        }
        return gpsItems.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public float getPageWidth(int position) {
        return 0.4f;
    }
}
