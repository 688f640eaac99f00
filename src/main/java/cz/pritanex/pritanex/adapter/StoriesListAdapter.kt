/*
 * Feeds a ViewPager2 with story detail pages built from the story items and story users held in
 * StoriesPagerFragment's companion. When world is true the story items come first, followed by the
 * users. Otherwise the users come first, followed by the story items.
 */
package cz.pritanex.pritanex.adapter

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import cz.pritanex.pritanex.fragment.StoriesPagerFragment.Companion.storyItems
import cz.pritanex.pritanex.fragment.StoriesPagerFragment.Companion.storyUsers
import cz.pritanex.pritanex.fragment.StoriesPagerFragment.Companion.world
import cz.pritanex.pritanex.fragment.StoryDetailFragment

class StoriesListAdapter(f: Fragment) : FragmentStateAdapter(f) {
    override fun getItemCount(): Int {
        return storyUsers.size + storyItems.size
    }

    override fun getItemViewType(position: Int): Int {
        // Type 1 marks a story-item page and type 2 a user page, following the same ordering as
        // createFragment.
        return if ((world && position < storyItems.size) ||
                (!world && position >= storyUsers.size)) 1 else 2
    }

    override fun createFragment(position: Int): Fragment {
        Log.d("StoriesListAdapter", "createFragment: $position ${world} ${storyUsers.size} ${storyItems.size}")
        return when {
            world && position < storyItems.size -> {
                StoryDetailFragment.newInstanceStory(storyItems[position])
            }
            !world && position < storyUsers.size -> {
                StoryDetailFragment.newInstanceUser(storyUsers[position].id)
            }
            // Past the first block, the index is offset by that block's size. For example, with
            // world false, 2 users and 3 items, position 3 maps to storyItems[1].
            world -> {
                StoryDetailFragment.newInstanceUser(storyUsers[position-storyItems.size].id)
            }
            else -> {
                StoryDetailFragment.newInstanceStory(storyItems[position-storyUsers.size])
            }
        }
    }
}
