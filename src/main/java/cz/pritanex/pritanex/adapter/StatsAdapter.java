/*
 * Feeds a ViewPager with one fragment per Stats entry. The type chosen at construction picks the
 * fragment class: 1 for the logged-in user's stats, 2 for another user's. Any other value throws
 * only when a page is created. setStats replaces the list, and getItemPosition returns
 * POSITION_NONE so every page is rebuilt after notifyDataSetChanged instead of the pager keeping
 * fragments built from the old list.
 */
package cz.pritanex.pritanex.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cz.pritanex.pritanex.fragment.StatsItemFragment;
import cz.pritanex.pritanex.fragment.StatsItemFragmentExtended;
import cz.pritanex.pritanex.model.Stats;

import java.util.List;

public class StatsAdapter extends FragmentStatePagerAdapter {

    private static final int TYPE_LOGGED_USER_STATS = 1;
    private static final int TYPE_OTHER_USER_STATS = 2;
    private int type;
    private List<Stats> stats;

    public StatsAdapter(List<Stats> stats, int type, FragmentManager fm) {
        super(fm);
        this.stats = stats;
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {
        switch (type) {
            case TYPE_LOGGED_USER_STATS:
                return StatsItemFragment.newInstance(stats.get(position), position);
            case TYPE_OTHER_USER_STATS:
                return StatsItemFragmentExtended.newInstance(stats.get(position), position);
            default:
                throw new UnsupportedOperationException("Bad stats type.");
        }
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return stats != null ? stats.size() : 0;
    }

    public void setStats(List<Stats> stats) {
        this.stats = stats;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
