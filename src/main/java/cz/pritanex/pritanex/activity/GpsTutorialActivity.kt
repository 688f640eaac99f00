/*
 * Runs a GPS tutorial in a NoSwipeableViewPager that advances only through onSwipeClick, with five
 * slides for business accounts and four otherwise. The business, type and add extras from the
 * intent are passed to GpsTutorialPagerAdapter.
 */
package cz.pritanex.pritanex.activity

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.adapter.GpsTutorialPagerAdapter
import cz.pritanex.pritanex.view.NoSwipeableViewPager

class GpsTutorialActivity : BaseActivity(), PagerCallback {

    private var preferences: SharedPreferences? = null

    private lateinit var adapter: GpsTutorialPagerAdapter

    private var slides = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gps_tutorial)

        val business = intent.getBooleanExtra("business", false)
        // Business accounts get one extra tutorial slide
        slides = if (business) {
            5
        } else {
            4
        }
        val fragmentManager = supportFragmentManager
        val type = intent.getIntExtra("type", 1)
        val add = intent.getBooleanExtra("add", false)
        adapter = GpsTutorialPagerAdapter(fragmentManager, business, type, add)
        val pager = findViewById<NoSwipeableViewPager>(R.id.gps_tutorial_pager)
        pager.adapter = adapter
    }

    override fun onSwipeClick(pos: Int) {
        // pos is zero-based, so with four slides a click at position 3 ends the tutorial;
        // RESULT_OK is set only when the add extra is true, and otherwise the activity finishes
        // without a result.
        if (pos + 1 == slides) {
            if (intent.getBooleanExtra("add", false)) {
                setResult(Activity.RESULT_OK)
            }
            finish()
        } else {
            findViewById<NoSwipeableViewPager>(R.id.gps_tutorial_pager).setCurrentItem(pos + 1, true)
        }
    }

    /**
     * Leaves at any slide without setting a result.
     */
    override fun onExit() {
        finish()
    }
}
