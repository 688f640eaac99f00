/*
 * Pages TopProfile entries into profile fragments, each 45% of the pager width, so a little over
 * two show at once. POSITION_NONE rebuilds all pages on every notifyDataSetChanged.
 */
package cz.pritanex.pritanex.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cz.pritanex.pritanex.fragment.GuideProfilePagerFragment;
import cz.pritanex.pritanex.model.TopProfile;

import java.util.ArrayList;

public class GuideProfilesAdapter extends FragmentStatePagerAdapter {

    private ArrayList<TopProfile> profiles;

    public GuideProfilesAdapter(ArrayList<TopProfile> profiles, FragmentManager fm) {
        super(fm);
        this.profiles = profiles;
    }

    @Override
    public Fragment getItem(int position) {
        return GuideProfilePagerFragment.newInstance(this.profiles.get(position));
    }

    @Override
    public int getCount() {
        // The list must be non-null, since size() is called on it directly.
        return this.profiles.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public float getPageWidth(int position) {
        return 0.45f;
    }
}
