/*
 * Shows the friends tutorial unless the user has opted out, then opens MainActivity on the guide's
 * community page. The opt-out is the "show_friends_tutorial" flag in the "app" preferences.
 * Pressing next writes it as false when do_not_show is checked, and when the flag is already
 * false, onCreate calls goToCommunity straight away.
 */
package cz.pritanex.pritanex.activity

import android.content.Context
import android.os.Bundle

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.fragment.GuideFragment

import kotlinx.android.synthetic.main.fragment_friends_tutorial.*

class FriendsTutorialActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val show = getSharedPreferences("app", Context.MODE_PRIVATE)
            .getBoolean("show_friends_tutorial", true)
        if (!show) {
            goToCommunity()
        }

        setContentView(R.layout.fragment_friends_tutorial)

        next.setOnClickListener {
            if (do_not_show.isChecked) {
                getSharedPreferences("app", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("show_friends_tutorial", false)
                    .apply()
            }

            goToCommunity()
        }
    }

    private fun goToCommunity() {
        val bundle = Bundle()
        bundle.putInt("position", GuideFragment.POSITION_COMMUNITY)
        val intent = MainActivity.createIntent(this, MainActivity.START_POINT_GUIDE, MainActivity.START_POINT_MENU, bundle, true)
        startActivityForResult(intent, MainActivity.MAIN_REQUEST_CODE)
        // Finishing right after the start takes the tutorial off the back stack, so going back
        // from MainActivity skips it.
        finish()
    }
}
