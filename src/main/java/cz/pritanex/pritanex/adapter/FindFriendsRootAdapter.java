/*
 * Pages two find-friends tabs: position 0 holds the Gmail friend finder fragment and position 1
 * the search fragment, each built through its newInstance, with tab titles taken from string
 * resources.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.fragment.FindFriendsGmailFragment;
import cz.pritanex.pritanex.fragment.FindFriendsSearchFragment;

public class FindFriendsRootAdapter extends FragmentStatePagerAdapter {
    private static final int tabs = 2;
    private final Context context;

    public FindFriendsRootAdapter(Context context, FragmentManager fragmentManager) {
        // With this behaviour only the visible tab's fragment reaches the resumed state.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return FindFriendsGmailFragment.newInstance();
            case 1:
                return FindFriendsSearchFragment.newInstance();
            default:
                // Only positions below tabs are valid.
                throw new IllegalArgumentException();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.gmail);
            case 1:
                return context.getString(R.string.search);
        }
        return "";
    }

    @Override
    public int getCount() {
        return tabs;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping existing
        // fragments.
        return POSITION_NONE;
    }
}
