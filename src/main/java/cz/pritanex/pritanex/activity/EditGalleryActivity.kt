/*
 * Inflates the gallery-edit layout and calls getLongExtra for "id" with a default of 0.
 */
package cz.pritanex.pritanex.activity

import android.os.Bundle

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.model.GalleryItem

class EditGalleryActivity : BaseActivity() {

    private var item: GalleryItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_gallery)

        intent.getLongExtra("id", 0)
    }

    private fun bindLayout(item: GalleryItem) {

    }
}
