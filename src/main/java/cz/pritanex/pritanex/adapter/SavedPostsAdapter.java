package cz.pritanex.pritanex.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.fragment.BlogListFragment;
import cz.pritanex.pritanex.fragment.GalleryListFragment;

/**
 * Two fixed tabs of the saved posts: saved gallery posts and saved blog posts. Both lists take
 * their items and filters from the hosting SavedPostsFragment, their parent fragment.
 */
public class SavedPostsAdapter extends FragmentStatePagerAdapter {
    private static final int tabs = 2;
    private final Context context;

    public SavedPostsAdapter(Context context, FragmentManager fragmentManager) {
        // Only the visible tab is moved to RESUMED; the other one stays at STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                // A first instance loads its list as soon as its view exists.
                return GalleryListFragment.newInstance(true);
            case 1:
                return BlogListFragment.newInstance(true);
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.profile_gallery);
            case 1:
                return context.getString(R.string.profile_blog);
        }
        return "";
    }

    @Override
    public int getCount() {
        return tabs;
    }
}
