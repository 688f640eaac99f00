/*
 * Shows the saved-posts tutorial screen. It is controlled by the boolean
 * "show_saved_posts_tutorial" in the private "app" preferences, which defaults to true. If the
 * flag is already false, the activity sets RESULT_OK and finishes. Otherwise the next button
 * closes it with RESULT_OK, and writes the flag false when the do-not-show box is ticked.
 */
package cz.pritanex.pritanex.activity

import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import cz.pritanex.pritanex.R

class PostsTutorialActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = getSharedPreferences("app", MODE_PRIVATE)
        if (!prefs.getBoolean("show_saved_posts_tutorial", true)) {
            setResult(RESULT_OK)
            finish()
        }

        setContentView(R.layout.fragment_posts_tutorial)

        val activity = this
        findViewById<LinearLayout>(R.id.next).setOnClickListener {
            if (findViewById<AppCompatCheckBox>(R.id.do_not_show).isChecked) {
                val prefs = getSharedPreferences("app", MODE_PRIVATE)
                prefs.edit().putBoolean("show_saved_posts_tutorial", false).apply()
            }
            activity.setResult(RESULT_OK)
            activity.finish()
        }
    }

}
