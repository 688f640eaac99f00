// Stands in for the Kotlin Android Extensions synthetic accessors of layout reactions_list_dialog (the plugin
// is gone from current Kotlin): each property looks its view up by id on a View inflated from that layout.
package kotlinx.android.synthetic.main.reactions_list_dialog.view

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import cz.pritanex.pritanex.R

val View.reactions_tabs: TabLayout
    get() = findViewById<TabLayout>(R.id.reactions_tabs)

val View.progress_container: FrameLayout
    get() = findViewById<FrameLayout>(R.id.progress_container)

val View.likes_recycler: RecyclerView
    get() = findViewById<RecyclerView>(R.id.likes_recycler)
