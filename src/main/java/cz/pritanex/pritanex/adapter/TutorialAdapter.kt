/*
 * Feeds a five-page tutorial pager, building each page with TutorialFragment.newInstance from its
 * index, 0 through 4.
 */
package cz.pritanex.pritanex.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import cz.pritanex.pritanex.fragment.TutorialFragment

class TutorialAdapter(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm, behavior) {

    override fun getItem(i: Int): TutorialFragment {
        return TutorialFragment.newInstance(i)
    }

    override fun getCount(): Int {
        return 5
    }

}
