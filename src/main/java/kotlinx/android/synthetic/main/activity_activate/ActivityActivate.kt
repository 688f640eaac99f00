// Stands in for the Kotlin Android Extensions synthetic accessors of layout activity_activate (the plugin
// is gone from current Kotlin): each property looks its view up by id on an Activity whose content view is that layout.
package kotlinx.android.synthetic.main.activity_activate

import android.app.Activity
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cz.pritanex.pritanex.R

val Activity.refresh_layout: SwipeRefreshLayout
    get() = findViewById<SwipeRefreshLayout>(R.id.refresh_layout)

val Activity.web_view: WebView
    get() = findViewById<WebView>(R.id.web_view)
