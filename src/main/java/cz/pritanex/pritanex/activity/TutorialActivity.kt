package cz.pritanex.pritanex.activity

import android.os.Bundle
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.adapter.TutorialAdapter

/**
 * The intro tutorial of the first run: TutorialAdapter's five pages, swiped through. Every page's
 * skip button, and so the last page's button, opens LoginActivity and finishes this one.
 */
class TutorialActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial_pages)

        // Only the shown page is resumed, so each page's dot and texts are set as it comes up.
        findViewById<ViewPager>(R.id.tutorial_pager).adapter =
            TutorialAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
    }

}
