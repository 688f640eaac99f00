// Stands in for the Kotlin Android Extensions synthetic accessors of layout story_item_menu_dialog (the plugin
// is gone from current Kotlin): each property looks its view up by id on a View inflated from that layout.
package kotlinx.android.synthetic.main.story_item_menu_dialog.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cz.pritanex.pritanex.R

val View.gallery_menu_info_text: TextView
    get() = findViewById<TextView>(R.id.gallery_menu_info_text)

val View.gallery_menu_info: LinearLayout
    get() = findViewById<LinearLayout>(R.id.gallery_menu_info)

val View.gallery_menu_chat: LinearLayout
    get() = findViewById<LinearLayout>(R.id.gallery_menu_chat)

val View.gallery_menu_share: LinearLayout
    get() = findViewById<LinearLayout>(R.id.gallery_menu_share)

val View.gallery_menu_report: LinearLayout
    get() = findViewById<LinearLayout>(R.id.gallery_menu_report)

val View.gallery_menu_delete: LinearLayout
    get() = findViewById<LinearLayout>(R.id.gallery_menu_delete)

val View.gallery_menu_cancel: LinearLayout
    get() = findViewById<LinearLayout>(R.id.gallery_menu_cancel)
