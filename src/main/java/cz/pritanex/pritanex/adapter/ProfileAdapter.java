/*
 * Provides the three pages of a profile ViewPager. Page 0 is the given user's gallery, built with
 * the stats list and user id, and pages 1 and 2 are community fragments. Tab titles come from
 * string resources. Because getItemPosition returns POSITION_NONE, the pager recreates every page
 * whenever the adapter is notified of a change.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.fragment.CommunityAmbassadorsFragment;
import cz.pritanex.pritanex.fragment.CommunityFollowingFragment;
import cz.pritanex.pritanex.fragment.UsersGalleryFragment;
import cz.pritanex.pritanex.model.Stats;

import java.util.List;

public class ProfileAdapter extends FragmentStatePagerAdapter {

	private static final int tabs = 3;

	private List<Stats> stats;
	private final Context context;
	private Long id;

	public ProfileAdapter(final List<Stats> stats, final Long id, final Context context, final FragmentManager fm) {
		// With this behavior, only the visible page's fragment is moved to the resumed state.
		super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.context = context;
		this.stats = stats;
		this.id = id;
	}

	@Override
	public Fragment getItem(int i) {

		switch (i) {
			case 0:
				return UsersGalleryFragment.newInstance(stats, id);
			case 1:
				return CommunityAmbassadorsFragment.newInstance();
			case 2:
				return CommunityFollowingFragment.newInstance();
		}

		// Positions outside 0–2 throw; getCount keeps the pager within that range.
		throw new IllegalArgumentException();
	}

	@Override
	public CharSequence getPageTitle(int i) {
		switch (i) {
			case 0:
				return context.getString(R.string.profile_gallery);
			case 1:
				return context.getString(R.string.profile_blog);
			case 2:
				return context.getString(R.string.profile_about);
		}
		// A position outside 0–2 gets an empty title.
		return "";
	}

	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public int getCount() {
		return tabs;
	}
}
