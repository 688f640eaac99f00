/*
 * Shows one spot in a bottom sheet and lets the owner edit it, while other users can only view it
 * or copy it. The spot lives in the static companion `item`: `onViewCreated` calls `download` to
 * fetch fresh detail, and `updateView` draws the name, icon, description, coordinates, date and
 * photo tiles from it. Each edit (name, description, category, location, photo add or delete)
 * changes `item`, then sends a full `buildEditData` payload to `EditSpotEndpoint`. On success
 * `download` runs again, replacing `item` and redrawing. All network work needs the host activity
 * to implement `MainActivityCallback`, and the photo tiles depend on the index shift shared by
 * `updateView` and `photoViewToPosition`.
 */
package cz.pritanex.pritanex.dialog

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.TextWatcher
import android.text.util.Linkify
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.AddAboutPhotoActivity
import cz.pritanex.pritanex.activity.MainActivity
import cz.pritanex.pritanex.fragment.AddSpotFragment
import cz.pritanex.pritanex.fragment.GPSFragment
import cz.pritanex.pritanex.fragment.SpotCategoryPickerFragment
import cz.pritanex.pritanex.listener.MainActivityCallback
import cz.pritanex.pritanex.listener.OnChooseLocationListener
import cz.pritanex.pritanex.listener.OnEditSpotListener
import cz.pritanex.pritanex.listener.SpotCategorySelectListener
import cz.pritanex.pritanex.model.GpsItem
import cz.pritanex.pritanex.model.GpsSection
import cz.pritanex.pritanex.model.SpotCategory
import cz.pritanex.pritanex.rest.CopySpotEndpoint
import cz.pritanex.pritanex.rest.DeleteSpotEndpoint
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.EditSpotEndpoint
import cz.pritanex.pritanex.rest.GpsDetailEndpoint
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.util.GlideApp
import cz.pritanex.pritanex.util.ShareHelper
import cz.pritanex.pritanex.util.SpotHtml
import cz.pritanex.pritanex.view.GpsSectionCircle
import cz.pritanex.pritanex.view.NoTouchableWebView
import cz.pritanex.pritanex.view.SquareRelativeLayout
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Besides showing the sheet, this class receives results from its child dialogs: a location from
 * the location picker, a category from the category picker, share and delete from the menu, and
 * the copy choice from `SaveSpotDialog`.
 */
class SpotDetailDialogFragment : BottomSheetDialogFragment(), OnChooseLocationListener, SpotCategorySelectListener, SpotDetailMenuDialogFragment.SpotsItemMenuListener, SaveSpotDialog.SaveSpotListener {

    companion object {
        /**
         * Passed with `requestPermissions` for the storage permission and checked again in
         * `onRequestPermissionsResult`.
         */
        private const val REQUEST_STORAGE = 1
        /**
         * Request code for the `AddAboutPhotoActivity` result, matched in `onActivityResult`.
         */
        private const val REQUEST_ITEM = 1

        /**
         * The arguments bundle stays empty. The spot is read from the companion `item` instead, so
         * that field must be set before the view is created, or the sheet shows no data and starts
         * no download.
         */
        @JvmStatic
        fun newInstance(): SpotDetailDialogFragment {
            return SpotDetailDialogFragment().apply {
                arguments = Bundle()
            }
        }

        /**
         * Static and shared by every instance. `download` replaces it, the edit handlers change it
         * in place, and `onDestroy` clears it.
         */
        var item: GpsItem? = null
    }

    /**
     * Set in `onAttach` only when the host activity implements the interface. While it is null,
     * `download`, `saveChanges`, `onSaveSpot` and `onDelete` return early without doing anything.
     */
    private var callback: MainActivityCallback? = null
    /**
     * Told about local edits and successful deletes. `onAttach` fills it from a parent fragment,
     * but it is public, so other code can also set it.
     */
    var listener: OnEditSpotListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        // Makes the window background transparent so the sheet's own layout shapes what is
        // visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The last two arguments ensure LayoutParams are inflated properly.
        val view = inflater.inflate(R.layout.spot_detail_dialog, container, false)
        // Runs on every layout pass of the sheet. It is the only path that saves the name when the
        // keyboard is dismissed without pressing Done.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            //r will be populated with the coordinates of your view that area still visible.
            view.getWindowVisibleDisplayFrame(r)

            // This is the root height minus the visible frame height. A root of 2000 px with 1990
            // px visible gives 10, below 50, so the keyboard counts as closed. With the keyboard
            // open the difference is far larger and nothing happens.
            val heightDiff = view.rootView.height - (r.bottom - r.top)
            if (heightDiff < 50) { // keyboard is closed, commit the edited name
                // The focus check limits saving to a name that was being edited. Clearing focus
                // afterwards stops later layout passes from saving it again.
                if (requireView().findViewById<EditText>(R.id.name).hasFocus()) {
                    item?.name = requireView().findViewById<EditText>(R.id.name).text.toString()
                    saveChanges()
                    requireView().findViewById<EditText>(R.id.name).clearFocus()
                }
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the background of the container that holds the sheet, so the rounded or
        // transparent parts of the layout stay see-through.
        view.parent.run {
            (this as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
        // With no spot set, nothing is fetched or drawn, but the click listeners below are still
        // attached.
        item?.let {
            download()
            updateView()
        }
        requireView().findViewById<LinearLayout>(R.id.navigate).setOnClickListener { _ ->
            item?.let {
                // Builds a navigation URI from the latitude and longitude, and sets the package so
                // only the Google Maps app can handle it. If that app is missing, the
                // `ActivityNotFoundException` is swallowed and the tap does nothing.
                val gmmIntentUri: Uri = Uri.parse("google.navigation:q=${it.position.latitude},${it.position.longitude}")
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                mapIntent.setPackage("com.google.android.apps.maps")
                try {
                    startActivity(mapIntent)
                } catch (e: ActivityNotFoundException) {
                }
            }
        }
        // Only the owner can move a spot, and the picker also needs the context and the callback
        // for the map filter.
        requireView().findViewById<ConstraintLayout>(R.id.position).setOnClickListener {
            if (!isMySpot()) {
                return@setOnClickListener
            }
            if (context == null) {
                return@setOnClickListener
            }
            if (callback == null) {
                return@setOnClickListener
            }
            // The map type is taken from the user's current spots filter, so the picker opens with
            // the same map style.
            val spotsFilter = callback?.run { SpotsFilterDialogFragment.getSpotsFilter(requireContext(), this) }
            // The current position is passed as "lat;lng" at zoom 13. `onChooseLocation` in this
            // class is the handler that applies a picked location.
            val fragment = AddSpotFragment.newInstance("${item!!.position.latitude};${item!!.position.longitude}", 13F, true, spotsFilter!!.mapType)
            fragment.show(childFragmentManager, AddSpotFragment::class.java.simpleName)
        }
        // Only the owner can change the category. `onSelectSpotCategory` receives the chosen
        // category and depth.
        requireView().findViewById<ImageButton>(R.id.icon).setOnClickListener {
            if (!isMySpot()) {
                return@setOnClickListener
            }
            val transaction = childFragmentManager.beginTransaction()
            // The transaction is added to the back stack before `show`, so Back closes the picker
            // before this sheet.
            val picker = SpotCategoryPickerFragment.newInstance(item!!.spotCategoryId)
            transaction.addToBackStack(picker::class.java.simpleName)
            picker.show(transaction, picker::class.java.simpleName)
        }
        // Pressing Done saves the name the same way closing the keyboard does. The second lambda
        // parameter is the IME action id.
        requireView().findViewById<EditText>(R.id.name).setOnEditorActionListener { _, e, _ ->
            if (e == EditorInfo.IME_ACTION_DONE) {
                item?.name = requireView().findViewById<EditText>(R.id.name).text.toString()
                saveChanges()
                requireView().findViewById<EditText>(R.id.name).clearFocus()
            }
            // Returns false so the editor's default Done handling still runs after saving.
            false
        }
        requireView().findViewById<Button>(R.id.add_desc).setOnClickListener {
            editDesciption()
        }
        requireView().findViewById<Button>(R.id.edit_desc).setOnClickListener {
            editDesciption()
        }
                // The description text is already in `item` through the watcher below. Saving
                // hides the keyboard, sends the edit, then `updateView` hides the input and shows
                // the rendered description again.
                requireView().findViewById<Button>(R.id.save_desc).setOnClickListener {
                    (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.desc_input).windowToken, 0)
                    saveChanges()
            updateView()
        }
        // Keeps `texts[0]` in step with the input on every keystroke, so `saveChanges` always
        // sends the current description.
        requireView().findViewById<EditText>(R.id.desc_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Links are detected in the typed text, then the text is turned into HTML. That means
            // `texts[0]` always stores HTML with anchors, which `editDesciption` turns back into
            // styled text and `createWebView` renders.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val sp = SpannableString(requireView().findViewById<EditText>(R.id.desc_input).text)
                Linkify.addLinks(sp, Linkify.ALL)
                val html = Html.toHtml(sp)
                item?.texts?.set(0, html)
            }
        })
        // The menu sheet reports back through `onShare` and `onDelete`.
        requireView().findViewById<ImageButton>(R.id.menu).setOnClickListener {
            val dialog = SpotDetailMenuDialogFragment.newInstance()
            dialog.show(childFragmentManager, SpotDetailMenuDialogFragment::class.java.simpleName)
        }
        // All six photo views share one listener, and `photoViewToPosition` turns the tapped view
        // id into a gallery index.
        requireView().findViewById<ImageView>(R.id.photo_1).setOnClickListener(photoClickListener)
        requireView().findViewById<ImageView>(R.id.photo_2).setOnClickListener(photoClickListener)
        requireView().findViewById<ImageView>(R.id.photo_3).setOnClickListener(photoClickListener)
        requireView().findViewById<ImageView>(R.id.photo_4).setOnClickListener(photoClickListener)
        requireView().findViewById<ImageView>(R.id.photo_5).setOnClickListener(photoClickListener)
        requireView().findViewById<ImageView>(R.id.photo_6).setOnClickListener(photoClickListener)
        // Only the first tile adds photos. `updateView` keeps it visible for the owner and loads
        // no image into it while there are fewer than six items.
        requireView().findViewById<SquareRelativeLayout>(R.id.photo_c_1).setOnClickListener {
            addPhoto()
        }
        // With no gallery items, the copy starts at once without photos. Otherwise
        // `SaveSpotDialog` asks whether to copy the photos, and the answer arrives in
        // `onSaveSpot`.
        requireView().findViewById<Button>(R.id.copy).setOnClickListener {
            item?.run {
                if (this.galleryItems == null || this.galleryItems.isEmpty()) {
                    onSaveSpot(false)
                } else {
                    val dialog = SaveSpotDialog.newInstance()
                    dialog.show(childFragmentManager, SaveSpotDialog::class.java.simpleName)
                }
            }
        }
    }

    private val photoClickListener = View.OnClickListener {
        item?.run {
            // Opens the gallery pager at the tapped item. Deleting is offered only for the owner,
            // and a delete comes back through `onPhotoDelete`.
            val dialog = AdvancedGalleryPagerDialog.newInstanceDelete(this, photoViewToPosition(it.id), isMySpot())
            dialog.show(childFragmentManager, dialog::class.java.simpleName)
        }
    }

    /**
     * Maps a photo view id to a gallery index. Unknown ids fall back to view 0 before the shift
     * below is applied.
     */
    private fun photoViewToPosition(res: Int): Int {
        return when (res) {
            R.id.photo_1 -> 0
            R.id.photo_2 -> 1
            R.id.photo_3 -> 2
            R.id.photo_4 -> 3
            R.id.photo_5 -> 4
            R.id.photo_6 -> 5
            else -> 0
        }.let {
            // This mirrors updateView, which shifts images one tile right for an own spot with
            // fewer than six images. With exactly six items, or on another user's spot, views map
            // one to one. Otherwise the index drops by one, so photo_3 maps to gallery position 1.
            if (item!!.galleryItems.size == 6 || !isMySpot()) {
                it
            } else {
                it - 1
            }
        }
    }

    /**
     * From Android 10 (API level 29, `Q`) on, no storage permission is requested. On older
     * versions the picker opens only once `WRITE_EXTERNAL_STORAGE` is granted, possibly after the
     * permission prompt.
     */
    private fun addPhoto() {
        val context = requireContext()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            choosePhoto()
        } else {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_STORAGE)
        }
    }

    /**
     * The picked photo or video is handled in `onActivityResult` under `REQUEST_ITEM`.
     */
    private fun choosePhoto() {
        startActivityForResult(Intent(context, AddAboutPhotoActivity::class.java), REQUEST_ITEM)
    }

    /**
     * Continues to the picker only when the first result is granted. A denial or an empty result
     * array does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_STORAGE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            choosePhoto()
        }
    }

    /**
     * Switches the description area into edit mode, using the same views that `updateView`
     * toggles.
     */
    private fun editDesciption() {
        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<EditText>(R.id.desc_input).visibility = View.VISIBLE
        // Removes surrounding whitespace from the stored HTML, then converts it to styled text, so
        // links and formatting appear in the input instead of raw tags.
        requireView().findViewById<EditText>(R.id.desc_input).setText(Html.fromHtml(item!!.texts.first().trim()))
        requireView().findViewById<Button>(R.id.add_desc).visibility = View.GONE
        requireView().findViewById<Button>(R.id.edit_desc).visibility = View.GONE
        requireView().findViewById<Button>(R.id.save_desc).visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.desc_input).requestFocus()
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * Redraws the whole sheet from `item` each time, so it is safe to call after every change or
     * download. With `item` null it only looks up the views.
     */
    private fun updateView() {
        val imageViews = arrayOf(
                requireView().findViewById<ImageView>(R.id.photo_1),
                requireView().findViewById<ImageView>(R.id.photo_2),
                requireView().findViewById<ImageView>(R.id.photo_3),
                requireView().findViewById<ImageView>(R.id.photo_4),
                requireView().findViewById<ImageView>(R.id.photo_5),
                requireView().findViewById<ImageView>(R.id.photo_6)).toList()
        val layouts = arrayOf(
                requireView().findViewById<SquareRelativeLayout>(R.id.photo_c_1),
                requireView().findViewById<SquareRelativeLayout>(R.id.photo_c_2),
                requireView().findViewById<SquareRelativeLayout>(R.id.photo_c_3),
                requireView().findViewById<SquareRelativeLayout>(R.id.photo_c_4),
                requireView().findViewById<SquareRelativeLayout>(R.id.photo_c_5),
                requireView().findViewById<SquareRelativeLayout>(R.id.photo_c_6)).toList()
        item?.run {
            requireView().findViewById<EditText>(R.id.name).setText(name.trim())
            if (!isMySpot()) {
                requireView().findViewById<EditText>(R.id.name).isEnabled = false
            }

            // This one category id gets a generated circle bitmap built from `eat`. The drawing is
            // posted so the button has been measured and `width` is not zero.
            if (this.spotCategoryId == 12L) {
                this@SpotDetailDialogFragment.requireView().findViewById<ImageButton>(R.id.icon).run {
                    post {
                        setImageBitmap(GpsSectionCircle.toDepthBitmap(width, width, eat.toString(), this@SpotDetailDialogFragment.context))
                    }
                }
            } else {
                // Any other category id loads a drawable named "ic_spot_fill_" plus the id.
                // `getIdentifier` returns 0 when no such drawable exists.
                this@SpotDetailDialogFragment.requireView().findViewById<ImageButton>(R.id.icon).setImageResource(resources.getIdentifier("ic_spot_fill_${item!!.spotCategoryId}", "drawable", requireContext().packageName))
            }
            // An empty description shows only the add button. A non-empty one shows the edit
            // button and the rendered text. For another user's spot, the branch below hides these
            // buttons again.
            if (this.texts.first().isNullOrBlank()) {
                requireView().findViewById<Button>(R.id.add_desc).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.edit_desc).visibility = View.GONE
                requireView().findViewById<Button>(R.id.save_desc).visibility = View.GONE
                requireView().findViewById<EditText>(R.id.desc_input).visibility = View.GONE
            } else {
                requireView().findViewById<Button>(R.id.add_desc).visibility = View.GONE
                requireView().findViewById<Button>(R.id.edit_desc).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.save_desc).visibility = View.GONE
                requireView().findViewById<EditText>(R.id.desc_input).visibility = View.GONE
                createWebView()
            }
            run {
                // This converts to degrees plus decimal minutes. For example, 50.0875 gives 50°
                // 5.250000'. Negative values keep their sign in front, so -14.5 shows as
                // -14° 30.000000'.
                val lat1 = Math.floor(Math.abs(position.latitude)).toInt()
                val lat2 = (Math.abs(position.latitude) - lat1) * 60
                val long1 = Math.floor(Math.abs(position.longitude)).toInt()
                val long2 = (Math.abs(position.longitude) - long1) * 60
                requireView().findViewById<TextView>(R.id.lattitude).text = "${if (position.latitude < 0) "-" else ""}$lat1° ${String.format(Locale.ENGLISH, "%.6f", lat2)}'"
                requireView().findViewById<TextView>(R.id.longitude).text = "${if (position.longitude < 0) "-" else ""}$long1° ${String.format(Locale.ENGLISH, "%.6f", long2)}'"
            }
            // Converts the "yyyy-MM-dd HH:mm:ss" value into "dd.MM.yyyy". If parsing fails, the
            // raw `datetime` string is shown unchanged.
            run {
                val sdfInternet = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val sdfUser = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
                var date = this.datetime
                try {
                    date = sdfUser.format(sdfInternet.parse(date))
                } catch (e: Exception) {
                }
                requireView().findViewById<TextView>(R.id.date).text = date
            }
            // Collects the displayable media in order: type 1 takes from `images`, type 2 from
            // `videoUrls`, both at the same index. All other type values are skipped.
            val images = mutableListOf<String?>()
            types.forEachIndexed { i, t ->
                when (t) {
                    1 -> {
                        images.add(this.images[i])
                    }
                    2 -> {
                        images.add(this.videoUrls[i])
                    }
                }
            }
            // The owner gets the menu and edit controls. Everyone else gets the copy button, a
            // read-only name and no description buttons.
            val myItem = isMySpot()
            if (myItem) {
                requireView().findViewById<Button>(R.id.copy).visibility = View.GONE
                requireView().findViewById<View>(R.id.copy_space).visibility = View.GONE
                requireView().findViewById<ImageButton>(R.id.menu).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.photos_title).visibility = View.VISIBLE
            } else {
                requireView().findViewById<Button>(R.id.copy).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.copy_space).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.add_desc).visibility = View.GONE
                requireView().findViewById<Button>(R.id.edit_desc).visibility = View.GONE
                requireView().findViewById<Button>(R.id.save_desc).visibility = View.GONE
                requireView().findViewById<ImageButton>(R.id.menu).visibility = View.GONE
                if (images.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.photos_title).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.photos_title).visibility = View.VISIBLE
                }
                requireView().findViewById<EditText>(R.id.name).hint = ""
            }
            // The owner always sees tile 0 (the add tile) and tiles 1 up to the image count. With
            // 2 images, tiles 0 to 2 are visible and tiles 3 to 5 are gone. With 4 images, tiles 0
            // to 4 are visible and tile 5 is invisible, so it keeps its space.
            layouts.forEachIndexed { i, view ->
                if (myItem) {
                    if (i == 0) {
                        view.visibility = View.VISIBLE
                    } else if (i <= images.size) {
                        view.visibility = View.VISIBLE
                    } else if (i >= 3 && images.size <= 2) {
                        view.visibility = View.GONE
                    } else {
                        view.visibility = View.INVISIBLE
                    }
                } else {
                    // For other users, 1 image leaves tile 0 visible, tiles 1 and 2 invisible, and
                    // tiles 3 to 5 gone. 4 images leave tiles 0 to 3 visible and tiles 4 and 5
                    // invisible. With no images, every tile is gone.
                    if (i < images.size) {
                        view.visibility = View.VISIBLE
                    } else if (i < 3 && images.size > 0) {
                        view.visibility = View.INVISIBLE
                    } else if (images.size > 3) {
                        view.visibility = View.INVISIBLE
                    } else {
                        view.visibility = View.GONE
                    }
                }
            }
            // All image views are hidden, and the first one is emptied, before images are placed
            // again. This stops earlier content from staying visible after a delete or a download.
            imageViews.forEach { it.visibility = View.GONE }
            imageViews[0].setImageResource(0)
            // An owner with fewer than 6 images has each image placed one view to the right, so
            // view 0 stays free under the add tile. `photoViewToPosition` undoes this shift.
            images.forEachIndexed { i, s ->
                val index = if (images.size < 6 && myItem) {
                    i + 1
                } else {
                    i
                }
                imageViews[index].visibility = View.VISIBLE
                GlideApp.with(this@SpotDetailDialogFragment).load(s).into(imageViews[index])
            }
        }
    }

    /**
     * Compares the spot owner's id with the logged-in user's id. Because it uses ==, two null ids
     * also count as a match.
     */
    fun isMySpot(): Boolean {
        return item?.user?.id == callback?.loggedUser?.id
    }

    /**
     * `position` counts only non-zero types. For types [1,0,2,1], position 1 skips index 1 and
     * lands on index 2, then sends "type_3" = 0. If no slot matches, `pos` stays 0 and "type_1" is
     * cleared.
     */
    fun onPhotoDelete(position: Int) {
        var pos = 0
        var count = 0
        item?.types?.forEachIndexed { index, i ->
            if (i != 0) {
                if (count == position) {
                    pos = index
                }
                count++
            }
        }
        val data = buildEditData(item!!)
        data.putInt("type_${pos + 1}", 0)
        // The upload goes through `setData`, as with the other edits. Success re-downloads the
        // spot so the gallery reflects the deletion.
        DownloadTask(context)
                .setData(data)
                .setCallback(object : RestCallback<Int> {
                    override fun onSuccess(model: Int) {
                        if (context != null && callback != null) {
                            download()
                        }
                    }

                    override fun onError(message: String?) {
                        context?.let { Toast.makeText(it, message ?: "Error", Toast.LENGTH_LONG).show() }
                    }
                })
                .execute(EditSpotEndpoint())
    }

    /**
     * Copies another user's spot into the logged-in user's spots. `withPhotos` decides whether the
     * server also copies the photos.
     */
    override fun onSaveSpot(withPhotos: Boolean) {
        if (item == null) {
            return
        }
        if (context == null) {
            return
        }
        if (callback == null) {
            return
        }
        // Not cancelable, and closed in both callbacks, so the user cannot act during the request.
        val progressDialog = ProgressDialog.show(context, null, getString(R.string.message_loading), false, false)
        val data = Bundle()
        data.putString("hash", callback!!.loggedUser.hash)
        data.putLong("id_user", callback!!.loggedUser.id)
        data.putLong("id_source", item!!.id!!)
        data.putInt("copy_photos", if (withPhotos) 1 else 0)
        Log.d("data", "id_source=${item!!.id}, copy_photos=${if (withPhotos) 1 else 0}")
        DownloadTask(context)
                .setData(data)
                .setCallback(object : RestCallback<Number> {
                    // The new spot's id is returned. It is opened in the GPS screen under
                    // "my-spots" in detail mode, and that screen is started from the host
                    // activity.
                    override fun onSuccess(model: Number) {
                        progressDialog.dismiss()
                        val data = Bundle()
                        data.putLong("id", model.toInt().toLong())
                        data.putString("category", "my-spots")
                        data.putInt("bind_type", GPSFragment.BIND_TYPE_DETAIL)
                        val host = activity ?: return
                        val intent = MainActivity.createIntent(host, MainActivity.START_POINT_GPS, data, true)
                        host.startActivityForResult(intent, MainActivity.MAIN_REQUEST_CODE)
                    }

                    override fun onError(message: String?) {
                        progressDialog.dismiss()
                    }
                })
                .execute(CopySpotEndpoint())
    }

    /**
     * Stores the point as the spot position and as its single marker string, redraws, then saves.
     */
    override fun onChooseLocation(latitude: Double, longitude: Double) {
        item?.position = LatLng(latitude, longitude)
        item?.markers = mutableListOf("$latitude;$longitude")
        updateView()
        saveChanges()
    }

    /**
     * The depth goes into `eat`, which both the depth icon in `updateView` and the "depth" field
     * in `buildEditData` use.
     */
    override fun onSelectSpotCategory(category: SpotCategory, depth: Int) {
        item?.spotCategoryId = category.id
        item?.spotCategoryParentId = category.parentId
        item?.category = category
        item?.eat = depth
        updateView()
        saveChanges()
    }

    /**
     * Shares the current `item`, so it must be set when the menu is used.
     */
    override fun onShare() {
        ShareHelper.shareSpot(item!!, requireContext(), true)
    }

    /**
     * Asks for confirmation in a separate bottom sheet before deleting the spot on the server.
     */
    override fun onDelete() {
        if (context == null) {
            return
        }
        if (callback == null) {
            return
        }
        val dialog = BottomSheetDialog(requireContext())
        val view = layoutInflater.inflate(R.layout.edit_about_delete_dialog, null)
        val accept = view.findViewById<ImageButton>(R.id.delete_about_d_delete)
        val cancel = view.findViewById<ImageButton>(R.id.delete_about_d_cancel)
        dialog.setContentView(view)
        dialog.show()
        cancel.setOnClickListener {
            dialog.dismiss()
        }
        // The confirmation sheet is closed as soon as the request starts. On success the listener
        // is told, then this sheet closes. On failure a toast shows and this sheet stays open.
        accept.setOnClickListener {
            val data = Bundle()
            data.putString("lang", callback!!.language)
            data.putString("hash", callback!!.loggedUser.hash)
            data.putLong("id_user", callback!!.loggedUser.id)
            data.putLong("id", item?.id!!)
            DownloadTask(context)
                    .setData(data)
                    .setCallback(object : RestCallback<Any> {
                        override fun onSuccess(model: Any) {
                            if (listener != null) {
                                listener!!.onRemovedSpot(item!!)
                            }
                            dismiss()
                        }

                        override fun onError(message: String?) {
                            Toast.makeText(context, message ?: "Error", Toast.LENGTH_LONG).show()
                        }
                    })
                    .execute(DeleteSpotEndpoint())
            dialog.dismiss()
        }
    }

    /**
     * Builds the complete edit payload. Every edit sends all of these fields, not just the changed
     * one. It needs a non-null `callback` and a spot id.
     */
    private fun buildEditData(it: GpsItem): Bundle {
        val data = Bundle()
        data.putLong("id", it.id!!)
        data.putString("hash", callback!!.loggedUser.hash)
        data.putLong("id_user", callback!!.loggedUser.id)
        // Category ids are wrapped in semicolons, so category 7 is sent as ";7;".
        data.putString("id_category_parent", ";${it.spotCategoryParentId};")
        data.putString("id_category", ";${it.spotCategoryId};")
        data.putString("name", it.name)
        data.putInt("depth", it.eat)
        data.putString("text", it.texts[0])
        // Every edit sends `state` as 1, and the position goes as "lat;lng".
        data.putInt("state", 1)
        data.putString("gps", "${it.position.latitude};${it.position.longitude}")
        return data
    }

    /**
     * Tells `listener` about the change before the request, so the parent sees the local edit even
     * if the upload fails. A successful upload reloads the spot from the server.
     */
    private fun saveChanges() {
        if (callback == null) {
            return
        }
        if (context == null) {
            return
        }
        val item = item
        if (item == null) {
            return
        }
        listener?.onEditedSpot(item)
        val data = buildEditData(item)
        DownloadTask(context)
                .setData(data)
                .setCallback(object : RestCallback<Int> {
                    override fun onSuccess(model: Int) {
                        if (context != null) {
                            download()
                        }
                    }

                    override fun onError(message: String?) {
                        context?.let { Toast.makeText(it, message ?: "Error", Toast.LENGTH_LONG).show() }
                    }
                })
                .execute(EditSpotEndpoint())
    }

    /**
     * Replaces the contents of `main_content` with a fresh, non-touchable WebView that renders the
     * description. `html` overrides `texts[0]`, and an empty string is used when both are null.
     */
    private fun createWebView(html: String? = null) {
        val webView: WebView = NoTouchableWebView(requireContext())
        webView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(webView)
        // File access and JavaScript are off. The asset base URL lets relative references in the
        // page load from the app assets.
        webView.settings.allowFileAccess = false
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        webView.settings.javaScriptEnabled = false
        val text = SpotHtml.create(html ?: item?.texts?.get(0) ?: "")
        webView.loadDataWithBaseURL("file:///android_asset/", text, "text/html; charset=utf-8", "UTF-8", null)
        // Both URL callbacks end in `openUrl` and return true. Tapped links open outside the app,
        // and the WebView never navigates away from the description.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return shouldOverrideUrlLoading(view, request?.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                openUrl(url!!)
                return true
            }
        }
        webView.webChromeClient = WebChromeClient()
    }

    /**
     * Opens the link in any app that can view it. If no app can, the exception is swallowed and
     * nothing happens.
     */
    private fun openUrl(url: String) {
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        try {
            ContextCompat.startActivity(requireContext(), i, null)
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * The companion `item` outlives this fragment, which is why it is cleared explicitly.
     */
    override fun onDestroy() {
        super.onDestroy()
        // This clears the shared item so a later instance does not open with this spot. Because
        // the field is static, this also clears it for any other live instance. It is kept while
        // the activity is recreated for a configuration change.
        if (activity?.isChangingConfigurations != true) {
            item = null
        }
    }

    /**
     * Fetches the full spot detail and replaces `item` with it. Each successful edit calls this,
     * and so does `onViewCreated`.
     */
    private fun download() {
        // `requireNotNull` is inline, so the `return` in each message lambda leaves `download`
        // early instead of throwing when a value is missing.
        requireNotNull(item) { return }
        requireNotNull(callback) { return }
        requireNotNull(context) { return }
        // The section id is sent as "id_category". The logged-in user's id is sent both as the
        // requesting user and as the viewer.
        DownloadTask(context)
                .setParameters(run {
                    val data = Bundle()
                    data.putString("lang", callback!!.language)
                    data.putLong("id_user", callback!!.loggedUser.id)
                    data.putLong("id", item!!.id!!)
                    data.putString("hash", callback!!.loggedUser.hash)
                    data.putString("id_category", item!!.section.id)
                    data.putLong("id_user_show", callback!!.loggedUser.id)
                    return@run data
                })
                .setCallback(object : RestCallback<GpsItem> {
                    // Updates the shared `item` even after the view is gone, but redraws only
                    // while the fragment is still attached.
                    override fun onSuccess(model: GpsItem) {
                        item = model
                        if (context != null) {
                            updateView()
                        }
                    }

                    // Errors are ignored, so the sheet keeps showing the data it already has.
                    override fun onError(message: String) {
                    }
                })
                .execute(GpsDetailEndpoint(callback!!.languages, GpsSection.SECRET_SPOT, callback!!.countries, callback!!.spotCategories))
    }

    /**
     * Both links are optional. Without `callback`, every network path returns early. Without
     * `listener`, edits and deletes go unreported.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivityCallback) {
            callback = context
        }
        if (parentFragment is OnEditSpotListener) {
            listener = parentFragment as OnEditSpotListener
        }
    }

    // Index of the last free (type 0) slot, -1 when there is none.
    private fun uploadPosition(): Int {
        // With no spot this returns 0, which `onActivityResult` turns into slot 1.
        val types = item?.types ?: return 0
        // The iterator starts after the last element. After each `previous()` call, `nextIndex()`
        // is the index of the element just read. For [1,0,1,0,2] the loop returns 3.
        val iterator = types.listIterator(types.size)
        while (iterator.hasPrevious()) {
            if (iterator.previous() == 0) {
                return iterator.nextIndex()
            }
        }
        return -1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The result becomes a one-based slot key. A last free index of 3 gives "type_4". When
            // no slot is free, -1 becomes 0.
            REQUEST_ITEM -> if (resultCode == Activity.RESULT_OK) {
                item ?: return
                val formData = buildEditData(item!!)
                // With no `data`, `type` is null and no type key is sent. If the "type" extra is
                // missing, -1 is sent and no media key is added.
                val type = data?.getIntExtra("type", -1)
                var position = uploadPosition()
                position++
                if (type != null) {
                    formData.putInt("type_$position", type)
                }
                when (type) {
                    1 -> {
                        // The image is handed over through a static field on the picker activity,
                        // then cleared so a later result cannot send it again.
                        val image = AddAboutPhotoActivity.image
                        AddAboutPhotoActivity.image = null
                        formData.putString("image_$position", image)
                    }
                    2 -> {
                        val videoUrl = data?.getStringExtra("video_url")
                        formData.putString("video_$position", videoUrl)
                    }
                }
                // Uploads the new media together with the full edit payload. Success re-downloads
                // the spot so the new tile appears.
                DownloadTask(context)
                        .setData(formData)
                        .setCallback(object : RestCallback<Int> {
                            override fun onSuccess(model: Int) {
                                if (context != null && callback != null) {
                                    download()
                                }
                            }

                            override fun onError(message: String?) {
                                context?.let { Toast.makeText(it, message ?: "Error", Toast.LENGTH_LONG).show() }
                            }
                        })
                        .execute(EditSpotEndpoint())
            }
        }
    }
}
