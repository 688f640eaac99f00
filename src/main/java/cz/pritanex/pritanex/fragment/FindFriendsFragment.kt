/*
 * Hosts the find-friends tabs in a ViewPager backed by FindFriendsRootAdapter, which uses the
 * child fragment manager, opens on the second page, and has a button that takes the user to the
 * community page of the guide screen.
 */
package cz.pritanex.pritanex.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.MainActivity
import cz.pritanex.pritanex.adapter.FindFriendsRootAdapter
import cz.pritanex.pritanex.adapter.HomePagesAdapter

class FindFriendsFragment : BaseFragment() {
    private lateinit var adapter: FindFriendsRootAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_find_friends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = FindFriendsRootAdapter(requireContext(), childFragmentManager)
        val tab = requireView().findViewById<TabLayout>(R.id.community_tabs)
        // The tabs are linked before the adapter is set. The TabLayout then fills its tabs when
        // the pager receives the adapter on the next line.
        tab.setupWithViewPager(requireView().findViewById(R.id.community_pager))
        requireView().findViewById<ViewPager>(R.id.community_pager).adapter = adapter
        requireView().findViewById<ViewPager>(R.id.community_pager).currentItem = 1
        // This must run after the adapter is set, because the tabs are rebuilt at that point and
        // an earlier icon would be lost.
        requireView().findViewById<TabLayout>(R.id.community_tabs).getTabAt(0)?.setIcon(R.drawable.ic_gmail)
        requireView().findViewById<Button>(R.id.guide_region_switch_world).setOnClickListener {
            switchToCommunity()
        }
    }

    private fun switchToCommunity() {
        // Does nothing if the host is not MainActivity or it has no mainFragmentManager.
        val mainManager = (activity as? MainActivity)?.mainFragmentManager ?: return

        val bundle = Bundle()
        bundle.putInt("position", GuideFragment.POSITION_COMMUNITY)
        // Binds the guide page and passes POSITION_COMMUNITY in the bundle under "position".
        mainManager.bindItem(HomePagesAdapter.POSITION_GUIDE, bundle)
    }

    companion object {
        @JvmStatic
        fun newInstance() = FindFriendsFragment()
    }
}
