/*
 * Handles the result of one upload for AddBlogStep4Fragment. A saved concept hides the overlay,
 * shows a toast and fetches the id through editItem, a published blog shows the completion panel,
 * and an error hides the overlay and shows the message.
 */
package cz.pritanex.pritanex.fragment.addblog

import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.rest.RestCallback

/**
 * afterUpload runs after both success and error, so a caller can chain an exit after any outcome.
 */
class BlogUploadCallback(private val fragment: AddBlogStep4Fragment, private val concept: Boolean, private val afterUpload: (() -> Unit)? = null) : RestCallback<Long> {
    override fun onSuccess(t: Long) {
        // Without an activity the UI work is skipped, but afterUpload still runs.
        fragment.activity?.apply {
            if (concept) {
                fragment.requireView().findViewById<LinearLayout>(R.id.blog_add_overlay).visibility = View.GONE
                Toast.makeText(fragment.context, "Concept saved", Toast.LENGTH_LONG).show()
                // The returned value t is passed on as the blog id.
                fragment.editItem(t)
            } else {
                fragment.requireView().findViewById<LinearLayout>(R.id.blog_add_dded_ok).visibility = View.VISIBLE
            }
            fragment.animateClock(false)
        }
        afterUpload?.invoke()
    }

    override fun onError(message: String?) {
        fragment.activity?.apply {
            fragment.requireView().findViewById<LinearLayout>(R.id.blog_add_overlay).visibility = View.GONE
            Toast.makeText(fragment.context, message ?: "Error", Toast.LENGTH_LONG).show()
            fragment.animateClock(false)
        }
        afterUpload?.invoke()
    }
}
