/*
 * Pages BlogItem entries into blog pages 90% of the pager width, followed by one trailing "more"
 * page created for the "blog" section. An empty or null list shows no pages at all, not even the
 * trailing one.
 */
package cz.pritanex.pritanex.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cz.pritanex.pritanex.fragment.GuideBlogPagerFragment;
import cz.pritanex.pritanex.fragment.GuideMorePagerFragment;
import cz.pritanex.pritanex.model.BlogItem;

import java.util.List;

public class GuideBlogAdapter extends FragmentStatePagerAdapter {

    private List<BlogItem> blogItems;

    public GuideBlogAdapter(List<BlogItem> blogItems, FragmentManager fm) {
        super(fm);
        this.blogItems = blogItems;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position at or past the list size is the trailing page. With three items, positions
        // 0 to 2 are blog pages and 3 is the "more" page.
        if (position < blogItems.size()) {
            return GuideBlogPagerFragment.newInstance(blogItems.get(position), position);
        }
        return GuideMorePagerFragment.newInstance("blog");
    }

    @Override
    public int getCount() {
        if (blogItems == null || blogItems.size() == 0) {
            return 0;
        }
        // One extra slot for the trailing "more" page.
        return blogItems.size() + 1;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes each notifyDataSetChanged rebuild every page.
        return POSITION_NONE;
    }

    @Override
    public float getPageWidth(int position) {
        return 0.9f;
    }
}
