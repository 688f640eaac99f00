/*
 * Supplies the nine fixed top-level pages of the home pager, one PageFragment subclass per
 * POSITION_ constant, so callers can pick a page by constant rather than by bare number.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page in view.
 */
package cz.pritanex.pritanex.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cz.pritanex.pritanex.fragment.BlogFragment;
import cz.pritanex.pritanex.fragment.ChatFragment;
import cz.pritanex.pritanex.fragment.GPSFragment;
import cz.pritanex.pritanex.fragment.GalleryFragment;
import cz.pritanex.pritanex.fragment.GuideFragment;
import cz.pritanex.pritanex.fragment.MarketplaceFragment;
import cz.pritanex.pritanex.fragment.NotificationsFragment;
import cz.pritanex.pritanex.fragment.PageFragment;
import cz.pritanex.pritanex.fragment.ProfileFragment;
import cz.pritanex.pritanex.fragment.TimelineFragment;

public class HomePagesAdapter extends FragmentStatePagerAdapter {

    /**
     * Must equal the number of POSITION_ constants. These run 0 to 8 without gaps, so a count of 9
     * reaches each case of getItem exactly once.
     */
    private static final int PAGES_COUNT = 9;
    public static final int POSITION_GALLERY = 0;
    public static final int POSITION_BLOG = 1;
    public static final int POSITION_TIMELINE = 2;
    public static final int POSITION_MARKETPLACE = 3;
    public static final int POSITION_GPS = 4;
    public static final int POSITION_NOTIFY = 5;
    public static final int POSITION_CHAT = 6;
    public static final int POSITION_GUIDE = 7;
    public static final int POSITION_PROFILE = 8;

    public HomePagesAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * The return type is narrowed to PageFragment, so callers of getItem get that type without a
     * cast.
     */
    @Override
    public PageFragment getItem(int position) {
        switch (position) {
            case POSITION_GALLERY:
                return GalleryFragment.newInstance();
            case POSITION_BLOG:
                return BlogFragment.newInstance();
            case POSITION_TIMELINE:
                return TimelineFragment.newInstance();
            case POSITION_MARKETPLACE:
                return MarketplaceFragment.newInstance();
            case POSITION_GPS:
                return GPSFragment.newInstance();
            case POSITION_NOTIFY:
                return NotificationsFragment.newInstance();
            case POSITION_CHAT:
                return ChatFragment.newInstance();
            case POSITION_GUIDE:
                return GuideFragment.newInstance();
            case POSITION_PROFILE:
                return ProfileFragment.newInstance();
        }

        // Reached only for positions outside 0 to 8, which getCount keeps the pager from
        // requesting.
        throw new IllegalArgumentException();
    }

    @Override
    public int getCount() {
        return PAGES_COUNT;
    }
}
