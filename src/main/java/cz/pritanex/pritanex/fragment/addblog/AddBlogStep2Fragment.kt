/*
 * Runs the fishing-type step of adding a blog post: one radio view is built per entry in
 * callback.fishings, and the one picked sets item.fishingTypeId. The choice can start from the
 * id_fishing_type value in the data bundle. Next validates the item and opens step 3, with this
 * fragment as its target. Back writes the choice into data and sends it to the target fragment.
 * Results sent back from step 3 are merged into data, so later-step values survive going back.
 */
package cz.pritanex.pritanex.fragment.addblog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.gridlayout.widget.GridLayout
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.fragment.BaseFragment
import cz.pritanex.pritanex.model.BlogItem
import cz.pritanex.pritanex.view.BlogCategoryRadio
import kotlin.jvm.JvmStatic

class AddBlogStep2Fragment : BaseFragment() {

    /**
     * Filled in the same order as callback.fishings, so index i here matches callback.fishings[i];
     * the listener depends on that.
     */
    private val categories = ArrayList<BlogCategoryRadio>()
    private var item: BlogItem? = null
    private var data: Bundle? = null

    /* Listener for categories */
    private val listener: BlogCategoryRadio.CheckedChangeListener = object : BlogCategoryRadio.CheckedChangeListener {

        // On any change, the id at the changed radio's index becomes the item's fishing type and
        // every other radio is unchecked. The checked flag is not read. The next button then gets
        // the register_next background.
        override fun onCheckedChange(radio: BlogCategoryRadio, checked: Boolean) {
            for (i in categories.indices) {
                if (categories[i] == radio) {
                    item?.fishingTypeId = callback.fishings[i].id
                } else {
                    categories[i].setChecked(false)
                }
            }
            val view: View? = requireView().findViewById(R.id.blog_add_next)
            view?.setBackgroundResource(R.drawable.register_next)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            data = arguments?.getBundle(ARG_DATA)
        }

        if (item == null) {
            item = BlogItem()
        }
        // Overwrites any fishing type set on the item from newInstance. -1 means nothing is
        // chosen. Example: data holding id_fishing_type 3 gives 3, and addCategories then checks
        // the radio whose fishing id is 3.
        item?.fishingTypeId = if (data == null) -1L else data!!.getLong("id_fishing_type", -1L)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_blog_step2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        addCategories()
        requireView().findViewById<Button>(R.id.blog_add_next).setOnClickListener { next() }
        requireView().findViewById<LinearLayout>(R.id.add_blog_back).setOnClickListener { callback.triggerBackPress() }
    }

    /* Adds radio buttons for fishing types */
    private fun addCategories() {
        // 10 dp margin converted to pixels, e.g. 20 px at density 2.0.
        val dpi = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context?.resources?.displayMetrics).toInt()
        val items = callback.fishings

        // Clearing keeps indices aligned with callback.fishings when the view is created again.
        categories.clear()

        for (item in items) {
            val button = BlogCategoryRadio(context!!)
            button.setTitle(item.name)
            val params = GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, 1f),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f))
            params.setMargins(dpi, dpi, dpi, dpi)
            // Zero width with a column weight of 1f lets the grid give each column an equal share
            // of the width.
            params.width = 0
            params.setGravity(Gravity.FILL_HORIZONTAL)
            button.layoutParams = params
            categories.add(button)
            button.setCheckedChangeListener(listener)

            // Preselects the radio matching the id restored in onCreate.
            if (item.id == this.item?.fishingTypeId) {
                button.setChecked(true, true)
            }

            requireView().findViewById<GridLayout>(R.id.add_blog_fishing_grid).addView(button)
        }
    }

    /* Validates blog and opens next step */
    private fun next() {
        item?.let {
            if (validate(item!!)) {
                // Step 3 needs a non-null bundle, so one is created when no arguments gave one.
                if (data == null) {
                    data = Bundle()
                }

                // REQUEST_TARGET routes step 3's result back to onActivityResult here.
                val fragment = AddBlogStep3Fragment.newInstance(item!!, data!!, this@AddBlogStep2Fragment, REQUEST_TARGET)
                callback.replaceFragment(fragment, true)
            }
        }
    }

    /* Validation */
    private fun validate(item: BlogItem): Boolean {
        Log.d("Validate", "categoryId: ${item.fishingTypeId}")
        // Only a non-null id other than the -1 marker counts as chosen; otherwise a toast asks for
        // a fishing type.
        if (item.fishingTypeId != -1L && item.fishingTypeId != null) {
            return true
        }

        Toast.makeText(context, "Choose fishing type!", Toast.LENGTH_LONG).show()
        return false
    }

    private fun goingBack(data: Bundle) {
        data.putLong("id_fishing_type", item?.fishingTypeId ?: -1L)
    }

    /**
     * Always returns true. Only while visible with a view does it save the choice and send data to
     * the target with RESULT_OK under targetRequestCode.
     */
    override fun onBackPressed(): Boolean {
        if (isVisible) {
            if (view != null) {
                if (data == null) {
                    data = Bundle()
                }
                goingBack(data!!)

                val intent = Intent(context, AddBlogStep2Fragment::class.java)
                intent.putExtra(ARG_DATA, data)
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQUEST_TARGET) {
            if (data == null) {
                data = Bundle()
            }
            // Adds step 3's values to data, replacing keys that are already there.
            data?.putAll(intent?.getBundleExtra(ARG_DATA))
        }
    }

    override fun getAnalyticsScreenName(): String? {
        // "blog_edit" when the item has a positive id, otherwise "blog_add".
        return if (item?.id != null && item?.id!! > 0) "blog_edit" else "blog_add"
    }

    override fun toolbarPadding(): Boolean {
        return true
    }

    companion object {

        // Keys for arguments
        private const val ARG_DATA = "data"

        // Request flow
        private const val REQUEST_TARGET = 66

        @JvmStatic
        fun newInstance(item: BlogItem, data: Bundle, target: Fragment, requestCode: Int): AddBlogStep2Fragment {
            val fragment = AddBlogStep2Fragment()
            fragment.item = item
            fragment.setTargetFragment(target, requestCode)
            // Changes the caller's bundle by adding id_category before wrapping it under ARG_DATA.
            data.putInt("id_category", item.categoryId)
            val b = Bundle()
            b.putBundle(ARG_DATA, data)
            fragment.arguments = b
            return fragment
        }
    }
}
