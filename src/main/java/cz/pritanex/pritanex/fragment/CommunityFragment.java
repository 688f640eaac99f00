/*
 * Shows four user lists as nested fragments in a ViewPager whose tab strip is driven by a
 * TabLayout. The tab to open comes from the argument set by newInstance, falling back to a static
 * lastPosition that every instance shares and that follows each page change. That lets a new
 * instance reopen the tab the user left. A separate button asks the host MainActivity's main
 * fragment manager to bind the guide page with its friends position instead.
 */
package cz.pritanex.pritanex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.HomePagesAdapter;

/**
 * The community page: tabs over the anglers (top users), the ambassadors, the user's followers
 * and the users they follow. A button switches the guide page to finding friends.
 */
public class CommunityFragment extends BaseFragment {

    public static final int TAB_USERS = 0;
    public static final int TAB_AMBASSADORS = 1;
    public static final int TAB_FOLLOWERS = 2;
    public static final int TAB_FOLLOWING = 3;
    /**
     * Must match the number of TAB_* constants: getCount returns it, and getItem throws for any
     * position without a case.
     */
    private static final int TABS = 4;

    private static final String ARG_POSITION = "position";

    /**
     * The tab last shown, opened again when no tab is asked for.
     */
    private static int lastPosition = TAB_USERS;

    /**
     * Set in onViewCreated, so it is null before the view exists.
     */
    private ViewPager pager;

    /**
     * @param position the tab to open (TAB_*); -1 opens the tab shown last
     */
    public static CommunityFragment newInstance(int position) {
        CommunityFragment fragment = new CommunityFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pager = view.findViewById(R.id.community_tabs_pager);
        TabLayout tabs = view.findViewById(R.id.community_tabs_layout);
        // The pages are nested fragments, so they live in the child manager.
        pager.setAdapter(new CommunityPagerAdapter(requireContext(), getChildFragmentManager()));
        // Besides the current tab, one page on each side is kept created; with
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the current one is resumed.
        pager.setOffscreenPageLimit(1);
        tabs.setupWithViewPager(pager);

        // Missing arguments and a missing key both give -1, which means the last tab shown.
        int position = getArguments() != null ? getArguments().getInt(ARG_POSITION, -1) : -1;
        // On recreation from saved state the pager restores its own page, so the argument is not
        // applied again.
        if (savedInstanceState == null) {
            // For example, newInstance(-1) or newInstance(7) opens lastPosition, while
            // newInstance(TAB_FOLLOWERS) opens tab 2.
            if (position < 0 || position >= TABS) {
                position = lastPosition;
            }
            pager.setCurrentItem(position, false);
        }
        // Recorded after any restore too, so lastPosition matches the page actually shown even if
        // onPageSelected never fires for it.
        lastPosition = pager.getCurrentItem();

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                lastPosition = position;
            }
        });

        view.findViewById(R.id.community_find_friends).setOnClickListener(v -> switchToFindFriends());
    }

    private void switchToFindFriends() {
        // Without a MainActivity host, or before it has a main fragment manager, the tap does
        // nothing.
        if (!(getActivity() instanceof MainActivity) || ((MainActivity) getActivity()).getMainFragmentManager() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The bundle is handed to bindItem together with the guide page position, so the guide
        // page is shown with its friends position.
        bundle.putInt("position", GuideFragment.POSITION_FRIENDS);
        ((MainActivity) getActivity()).getMainFragmentManager().bindItem(HomePagesAdapter.POSITION_GUIDE, bundle);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "community";
    }

    private static class CommunityPagerAdapter extends FragmentStatePagerAdapter {
        private final Context context;

        CommunityPagerAdapter(Context context, FragmentManager fragmentManager) {
            // Only the visible tab is resumed.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.context = context;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case TAB_USERS:
                    return CommunityUsersFragment.newInstance();
                case TAB_AMBASSADORS:
                    return CommunityAmbassadorsFragment.newInstance();
                case TAB_FOLLOWERS:
                    return CommunityFollowersFragment.newInstance();
                case TAB_FOLLOWING:
                    return CommunityFollowingFragment.newInstance();
                default:
                    // Unreachable while getCount returns TABS, since the pager only asks for
                    // positions 0 to TABS - 1.
                    throw new IllegalArgumentException();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case TAB_USERS:
                    return context.getString(R.string.community_tab_users);
                case TAB_AMBASSADORS:
                    return context.getString(R.string.community_tab_ambassadors);
                case TAB_FOLLOWERS:
                    return context.getString(R.string.community_followers);
                case TAB_FOLLOWING:
                    return context.getString(R.string.community_following);
                default:
                    // Other positions get an empty title rather than an exception, unlike getItem.
                    return "";
            }
        }

        @Override
        public int getCount() {
            return TABS;
        }
    }
}
