// Stands in for the Kotlin Android Extensions synthetic accessors of layout fragment_friends_tutorial (the plugin
// is gone from current Kotlin): each property looks its view up by id on an Activity whose content view is that layout.
package kotlinx.android.synthetic.main.fragment_friends_tutorial

import android.app.Activity
import android.widget.Button
import androidx.appcompat.widget.AppCompatCheckBox
import cz.pritanex.pritanex.R

val Activity.do_not_show: AppCompatCheckBox
    get() = findViewById<AppCompatCheckBox>(R.id.do_not_show)

val Activity.next: Button
    get() = findViewById<Button>(R.id.next)
