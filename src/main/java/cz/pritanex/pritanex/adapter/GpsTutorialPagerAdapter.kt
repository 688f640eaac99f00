/*
 * Supplies the pages of the GPS tutorial pager: four normally, and five in business mode, where an
 * extra intro page is put first. A type of 1 picks the plain fragment for each page, and any other
 * value picks its B variant. The add flag reaches only the last plain page.
 */
package cz.pritanex.pritanex.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import cz.pritanex.pritanex.fragment.gpstutorial.GpsTutorial0BFragment
import cz.pritanex.pritanex.fragment.gpstutorial.GpsTutorial0Fragment
import cz.pritanex.pritanex.fragment.gpstutorial.GpsTutorial1BFragment
import cz.pritanex.pritanex.fragment.gpstutorial.GpsTutorial1Fragment
import cz.pritanex.pritanex.fragment.gpstutorial.GpsTutorial2BFragment
import cz.pritanex.pritanex.fragment.gpstutorial.GpsTutorial2Fragment
import cz.pritanex.pritanex.fragment.gpstutorial.GpsTutorial3BFragment
import cz.pritanex.pritanex.fragment.gpstutorial.GpsTutorial3Fragment
import cz.pritanex.pritanex.fragment.gpstutorial.GpsTutorial4BFragment
import cz.pritanex.pritanex.fragment.gpstutorial.GpsTutorial4Fragment
import java.security.InvalidParameterException

internal class GpsTutorialPagerAdapter(fm: FragmentManager,
                                       private val business: Boolean,
                                       private val type: Int,
                                       private val add: Boolean) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        var pos = position
        // In business mode page 0 is the intro page, and the other pages shift down by one so they
        // reuse the same four cases below.
        if (business && pos == 0) {
            return if (type == 1) {
                GpsTutorial0Fragment.newInstance(pos)
            } else {
                GpsTutorial0BFragment.newInstance(pos)
            }
        }
        if (business) {
            pos--
        }
        return when (pos) {
            0 -> {
                if (type == 1) {
                    // Fragments receive the unshifted pager position, not pos. For example,
                    // business mode with type 1 at position 3 gives pos 2, so
                    // GpsTutorial3Fragment.newInstance(3) is created.
                    GpsTutorial1Fragment.newInstance(position)
                } else {
                    GpsTutorial1BFragment.newInstance(position)
                }
            }
            1 -> {
                if (type == 1) {
                    GpsTutorial2Fragment.newInstance(position)
                } else {
                    GpsTutorial2BFragment.newInstance(position)
                }
            }
            2 -> {
                if (type == 1) {
                    GpsTutorial3Fragment.newInstance(position)
                } else {
                    GpsTutorial3BFragment.newInstance(position)
                }               
            }
            3 -> {
                if (type == 1) {
                    // Only this page receives add; its B counterpart is created without it.
                    GpsTutorial4Fragment.newInstance(position, add)
                } else {
                    GpsTutorial4BFragment.newInstance(position)
                }
            }
            else -> throw InvalidParameterException()
        }
    }

    override fun getCount(): Int {
        // This count must stay in step with getItem, because any position beyond it reaches the
        // else branch and throws InvalidParameterException.
        return if (business) 5 else 4
    }

}
