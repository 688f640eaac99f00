/*
 * First step of a form that creates or edits a blog post: the user picks a category here, and the
 * rest of the post is gathered in later steps into the shared Bundle `data`, using numbered keys.
 * When the fragment is opened with an id, the post is loaded from BlogDetailEndpoint and flattened
 * into that bundle, so later steps and saving see the same keys. Results from step 2 are merged
 * back into the bundle through onActivityResult. Pressing back once content exists opens
 * SaveDialog. Saving adds credentials, URL-encodes the texts, converts local images to Base64 off
 * the main thread, then posts to the add or edit endpoint.
 */
package cz.pritanex.pritanex.fragment.addblog

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.gridlayout.widget.GridLayout

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.dialog.SaveDialog
import cz.pritanex.pritanex.fragment.BaseFragment
import cz.pritanex.pritanex.model.BlogCategory
import cz.pritanex.pritanex.model.BlogItem
import cz.pritanex.pritanex.rest.AddBlogEndpoint
import cz.pritanex.pritanex.rest.BaseEndpoint
import cz.pritanex.pritanex.rest.BlogDetailEndpoint
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.EditBlogEndpoint
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.view.BlogCategoryRadio

import java.io.ByteArrayOutputStream
import java.net.URLEncoder

class AddBlogStep1Fragment : BaseFragment(), SaveDialog.SaveDialogCallback
{
    // Request code passed to AddBlogStep2Fragment as its target, and matched in onActivityResult
    // to accept the returned bundle.
    private val REQUEST_TARGET = 66

    // Form state shared across steps. It stays null until an edit load, next(), a save or a step 2
    // result creates it.
    private var data: Bundle? = null
    private var item: BlogItem? = null
    private val categories = ArrayList<BlogCategoryRadio>()
    // When true, the next back press goes straight to super.onBackPressed() instead of showing the
    // save dialog.
    private var exit = false

    // Makes the radios act as one group. The changed radio's index is mapped to
    // BlogCategory.getAll() at the same index, which holds because addCategories adds radios in
    // that list's order. Every other radio is unchecked.
    private val listener = object : BlogCategoryRadio.CheckedChangeListener {
        override fun onCheckedChange(radio: BlogCategoryRadio, checked: Boolean) {
            for (index in 0 until categories.size) {
                if (categories[index] == radio) {
                    item?.categoryId = BlogCategory.getAll()[index].id
                } else {
                    categories[index].setChecked(false)
                }
            }

            requireView()
                .findViewById<Button>(R.id.blog_add_next)
                ?.setBackgroundResource(R.drawable.register_next)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        item = BlogItem()
        // -1 means no category chosen, and validate() refuses to continue with it.
        item!!.categoryId = data?.getInt("id_category", -1) ?: -1

        val arguments = getArguments()
        // Only newInstance(id) puts "id" in the arguments, so this branch is edit mode.
        if (arguments != null && arguments.containsKey("id")) {
            item!!.id = arguments.getLong("id")
            // The fragment keeps its arguments bundle, so a recreated fragment loads the post
            // again.
            editItem(item!!.id!!)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_blog_step1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        addCategories()

        requireView().findViewById<Button>(R.id.blog_add_next).setOnClickListener {
            next()
        }

        requireView().findViewById<LinearLayout>(R.id.add_blog_back).setOnClickListener {
            callback.triggerBackPress()
        }
    }

    override fun onBackPressed(): Boolean {
        // The dialog is offered only when the first content block has a non-zero type. getInt
        // falls back to 0 when data or the key is missing, so an empty form just leaves.
        if (isVisible && !exit && (data?.getInt("type_1", 0) ?: 0) != 0) {
            SaveDialog
                .newInstance()
                .show(childFragmentManager, SaveDialog::class.java.simpleName)

            // Set before returning so a back press while the dialog is open passes through.
            // saveDialogOnDismiss resets it.
            exit = true

            return false
        }

        return super.onBackPressed()
    }

    override fun saveDialogOnSave() {
        if (data == null) {
            data = Bundle()
        }

        // A copy is uploaded because upload() and BitmapTask overwrite and remove keys (encoded
        // texts, Base64 or dropped images), and the stored form must keep its original values.
        upload(Bundle(data!!))
    }

    override fun saveDialogOnDiscard() {
        exit = true

        callback.triggerBackPress()
    }

    override fun saveDialogOnDismiss() {
        exit = false
    }

    // Loads the post for editing with the logged user's credentials. On success it replaces item,
    // redraws the categories if the view already exists so the loaded category shows as checked,
    // and rebuilds data. On failure it shows the message and leaves the screen.
    private fun editItem(id: Long) {
        val bundle = Bundle()
        bundle.putString("lang", callback.language)
        bundle.putLong("id_user", callback.loggedUser.id!!)
        bundle.putString("hash", callback.loggedUser.hash)
        bundle.putLong("id", id)
        bundle.putLong("id_user_show", callback.loggedUser.id!!)

        DownloadTask(context)
            .setParameters(bundle)
            .setCallback(object : RestCallback<BlogItem> {
                override fun onSuccess(item: BlogItem) {
                    this@AddBlogStep1Fragment.item = item

                    if (view != null) {
                        addCategories()
                    }

                    editItemToBundle(item)
                }

                override fun onError(message: String?) {
                    if (activity != null) {
                        Toast.makeText(context, message ?: "Error", Toast.LENGTH_LONG).show()

                        exit = true
                        callback.triggerBackPress()
                    }
                }
            })
            .execute(BlogDetailEndpoint(callback.countries, callback.languages, callback.fishes, callback.fishings))
    }

    // Flattens a loaded post into the keys the form steps use. For example, types [1, 2] give
    // type_1=1 with image_1, and type_2=2 with video_url_2 and video_id_2. The result replaces
    // data completely.
    private fun editItemToBundle(item: BlogItem) {
        val bundle = Bundle()
        bundle.putLong("id", item.id!!)
        bundle.putInt("id_category", item.categoryId)
        if (item.fishingTypeId != null) {
            bundle.putLong("id_fishing_type", item.fishingTypeId!!)
        }

        for (n in 1..item.types.size) {
            bundle.putInt("type_" + n, item.types[n - 1])

            if (item.types[n - 1] == 1) {
                bundle.putString("image_" + n, item.images[n - 1])
            } else if (item.types[n - 1] == 2) {
                bundle.putString("video_url_" + n, item.videoUrls[n - 1])
                bundle.putString("video_id_" + n, item.videoIds[n - 1])
            }
        }

        if (item.country != null) {
            // Ids are wrapped in semicolons, so country id 5 is stored as ";5;".
            bundle.putString("gallery_filter_item_ids_country", ";" + item.country!!.id + ";")
            bundle.putString("country_iso", item.country!!.iso)
            bundle.putString("country_name", item.country!!.name)
            bundle.putLong("country_id", item.country!!.id!!)
        }

        if (item.fish != null) {
            bundle.putString("gallery_filter_item_ids_fish_type", ";" + item.fish!!.id + ";")
            bundle.putLong("fish_id", item.fish!!.id!!)
            bundle.putString("fish_name", item.fish!!.name)
        }

        bundle.putString("city", item.city)
        bundle.putInt("fish_size", item.fishSize)
        bundle.putInt("fish_weight", item.fishWeight)

        bundle.putString("name_1", item.name)

        for (n in 1..item.languages.size) {
            if (item.languages[n - 1] != null) {
                // The first language has no suffix. Index 1 writes "text" and
                // "gallery_filter_item_ids_language", and index 2 writes "text_2" and
                // "gallery_filter_item_2_ids_language".
                var nS = ""

                if (n != 1) {
                    nS = "_" + n
                }

                bundle.putString("gallery_filter_item" + nS + "_ids_language", ";" + item.languages[n - 1].id + ";")
                bundle.putString("text" + nS, item.texts[n - 1])
            }
        }

        data = bundle
    }

    // Rebuilds the category grid from scratch, so it can run again after an edit load without
    // duplicating radios. The 10 dp margin is converted to pixels, for example 20 px at density 2.
    private fun addCategories() {
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 10f, context?.resources?.displayMetrics).toInt()

        val categories = BlogCategory.getAll()
        // The list is cleared together with the grid so radio indexes keep matching
        // BlogCategory.getAll() for the listener.
        this.categories.clear()
        requireView().findViewById<GridLayout>(R.id.add_blog_category_grid).removeAllViews()

        for (category in categories) {
            val radio = BlogCategoryRadio(requireContext())
            radio.setTitle(category.asString(requireContext()))

            // create the params that will be used to control our button's placement in the grid
            val gridParams = GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, 1f),
                GridLayout.spec(GridLayout.UNDEFINED, 1f))
            gridParams.setMargins(padding, padding, padding, padding)
            // Zero width with a column weight of 1 and FILL_HORIZONTAL makes every cell take an
            // equal share of the row.
            gridParams.width = 0
            gridParams.setGravity(Gravity.FILL_HORIZONTAL)
            radio.setLayoutParams(gridParams)

            this.categories.add(radio)
            radio.setCheckedChangeListener(listener)

            // Pre-checks the category already on the item, such as the one from a loaded post.
            if (category.id == item?.categoryId) {
                radio.setChecked(true, true)
            }

            requireView().findViewById<GridLayout>(R.id.add_blog_category_grid).addView(radio)
        }
    }

    private fun next() {
        // The local copy lets the nullable property be smart-cast for validate() and step 2.
        val item = item

        if (item != null && validate(item)) {
            if (data == null) {
                data = Bundle()
            }

            // Passing this fragment and REQUEST_TARGET lets step 2 send its bundle back through
            // onActivityResult.
            callback.replaceFragment(AddBlogStep2Fragment.newInstance(item, data!!, this, REQUEST_TARGET), true)
        }
    }

    private fun validate(item: BlogItem): Boolean {
        if (item.categoryId == -1) {
            Toast.makeText(context, "Choose category!", Toast.LENGTH_LONG).show()

            return false
        }

        return true
    }

    // Completes the request bundle. An existing post sends its id and current state, and a new one
    // is sent with state 2. Texts are encoded before the image task runs.
    private fun upload(data: Bundle) {
        data.putString("lang", callback.language)
        data.putLong("id_user", callback.loggedUser.id!!)
        data.putString("hash", callback.loggedUser.hash)

        val current = item

        if (current != null) {
            if (current.id != null) {
                data.putLong("id", current.id!!)
            }

            data.putInt("state", if (current.id != null) current.state else 2)

            // Text keys use the same suffixes as editItemToBundle, where the first language has no
            // suffix: n=1 gives "text", n=2 gives "text_2", n=3 gives "text_3". Texts are
            // URL-encoded here, and the request below is sent with setEncode(false).
            for (n in 1..3) {
                val i = if (n == 1) "" else "_" + n

                if (data.containsKey("text" + i)) {
                    data.putString("text" + i, URLEncoder.encode(data.getString("text" + i), "UTF-8"))
                }
            }

            BitmapTask(object : Base64Callback {
                override fun onProcess(data: Bundle) {
                    var endpoint: BaseEndpoint

                    // A null or zero id creates a new post, and any other id edits that post.
                    if (current.id == null || current.id == 0L) {
                        endpoint = AddBlogEndpoint()
                    } else {
                        endpoint = EditBlogEndpoint(current.id!!)
                    }

                    DownloadTask(context)
                        .setData(data)
                        .setEncode(false)
                        .setCallback(object : RestCallback<Long> {
                            override fun onSuccess(t: Long) {
                                if (activity != null && callback != null) {
                                    // Set so the back press below closes the screen instead of
                                    // showing the save dialog again.
                                    exit = true

                                    callback.triggerBackPress()
                                }
                            }

                            override fun onError(message: String?) {
                                Toast.makeText(context, message ?: "Error", Toast.LENGTH_LONG).show()
                            }
                        })
                        .execute(endpoint)
                }
            }).execute(data)
        }
    }

    // Merges the "data" bundle returned by step 2 into the form state. Keys in the result
    // overwrite existing ones.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_TARGET) {
            if (this.data == null) {
                this.data = Bundle()
            }

            this.data!!.putAll(data?.getBundleExtra("data"))
        }
    }

    override fun getAnalyticsScreenName(): String {
        // Positive ids mean an existing post is being edited.
        return if (item?.id != null && item!!.id!! > 0L) "blog_edit" else "blog_add"
    }

    override fun toolbarPadding(): Boolean {
        return true
    }

    // Receives the bundle once BitmapTask has prepared the images, on the main thread.
    private interface Base64Callback
    {
        fun onProcess(data: Bundle)
    }

    private inner class BitmapTask(private val callback: Base64Callback)
        : AsyncTask<Bundle, Void, Bundle>()
    {
        override fun doInBackground(vararg data: Bundle): Bundle? {
            // Only keys whose type is 1 are images. A missing type key reads as 0 and is skipped.
            for (n in 0..6) {
                if (data[0].getInt("type_" + n) == 1) {
                    val image = data[0].getString("image_" + n)

                    if (image != null && image.startsWith("https://")) {
                        data[0].remove("image_" + n)
                    } else {
                        val bitmap = try {
                            MediaStore.Images.Media.getBitmap(
                                context?.contentResolver, Uri.parse(image))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            data[0].remove("image_" + n)
                            continue
                        }

                        val byteArrayOutputStream = ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
                        val byteArray = byteArrayOutputStream.toByteArray()

                        data[0].putString("image_" + n, Base64.encodeToString(byteArray, Base64.DEFAULT))
                    }
                }
            }

            return data[0]
        }

        override fun onPostExecute(data: Bundle) {
            // Runs on the main thread, so the callback can start the network task and touch the
            // UI.
            callback.onProcess(data)
        }
    }

    companion object
    {
        // Opens an empty form for a new post.
        @JvmStatic
        fun newInstance(): AddBlogStep1Fragment {
            return AddBlogStep1Fragment()
        }

        @JvmStatic
        fun newInstance(id: Long): AddBlogStep1Fragment {
            val fragment = AddBlogStep1Fragment()

            val arguments = Bundle()
            arguments.putLong("id", id)

            fragment.setArguments(arguments)

            return fragment
        }
    }
}
