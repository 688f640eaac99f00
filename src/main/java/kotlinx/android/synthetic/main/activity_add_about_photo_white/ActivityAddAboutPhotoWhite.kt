// Stands in for the Kotlin Android Extensions synthetic accessors of layout activity_add_about_photo_white (the plugin
// is gone from current Kotlin): each property looks its view up by id on an Activity whose content view is that layout.
package kotlinx.android.synthetic.main.activity_add_about_photo_white

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.tabs.TabLayout
import cz.pritanex.pritanex.R

val Activity.add_about_content_photo: LinearLayout
    get() = findViewById<LinearLayout>(R.id.add_about_content_photo)

val Activity.add_about_content_video: LinearLayout
    get() = findViewById<LinearLayout>(R.id.add_about_content_video)

val Activity.add_about_choose_photo: Button
    get() = findViewById<Button>(R.id.add_about_choose_photo)

val Activity.add_about_disable_image: Button
    get() = findViewById<Button>(R.id.add_about_disable_image)

val Activity.add_about_send_btn: Button
    get() = findViewById<Button>(R.id.add_about_send_btn)

val Activity.add_about_image_preview: ImageView
    get() = findViewById<ImageView>(R.id.add_about_image_preview)

val Activity.add_about_item_youtube_url: EditText
    get() = findViewById<EditText>(R.id.add_about_item_youtube_url)

val Activity.back: ImageButton
    get() = findViewById<ImageButton>(R.id.back)

val Activity.tabs: TabLayout
    get() = findViewById<TabLayout>(R.id.tabs)
