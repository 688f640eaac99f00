/*
 * Builds the first step of adding or editing a GPS entry: six media slots, a section choice and a
 * country, then hands off to AddGpsStep2Fragment. Each slot is tracked by index in item's types,
 * images, videoIds and videoUrls lists, where type 0 is empty, 1 an image URI and 2 a video, and a
 * picker result fills the slot named by waitForPosition. In edit mode onCreate loads the item
 * through editItem, whose result editItemToBundle copies into data, and step two's fields come
 * back into data through onActivityResult. Saving from the back-press dialog merges data with the
 * slots, Base64-encodes local images in UploadBitmapTask and sends the bundle to the guide or GPS
 * endpoint, choosing add or edit by whether data holds an id.
 */
package cz.pritanex.pritanex.fragment.addgps

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.canhub.cropper.CropImage
import com.google.android.material.bottomsheet.BottomSheetDialog

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.AddAboutPhotoActivity
import cz.pritanex.pritanex.dialog.SaveDialog
import cz.pritanex.pritanex.fragment.BaseFragment
import cz.pritanex.pritanex.fragment.CountryPickerFragment
import cz.pritanex.pritanex.listener.CountrySelectListener
import cz.pritanex.pritanex.model.Country
import cz.pritanex.pritanex.model.GpsItem
import cz.pritanex.pritanex.model.GpsSection
import cz.pritanex.pritanex.model.UserInfo
import cz.pritanex.pritanex.rest.AddGpsEndpoint
import cz.pritanex.pritanex.rest.AddGuideEndpoint
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.EditGpsEndpoint
import cz.pritanex.pritanex.rest.EditGuideEndpoint
import cz.pritanex.pritanex.rest.GpsDetailEndpoint
import cz.pritanex.pritanex.rest.LoggedUserInfoEndpoint
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.util.GlideApp

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLEncoder
import java.util.Locale
import java.util.regex.Pattern

class AddGpsFragment : BaseFragment(), CountrySelectListener, SaveDialog.SaveDialogCallback {

    /**
     * Currently selected category; saved as its numId and restored through GpsSection.getById,
     * with -1 standing for none.
     */
    private var section: GpsSection? = null
    /**
     * Holds the six slot lists indexed 0 to 5; replaced as a whole when an edit load succeeds.
     */
    private var item: GpsItem? = null
    private var country: Country? = null
    /**
     * Accumulated request fields: filled by editItemToBundle on an edit load and by merging step
     * two's returned bundle; a copy of it is what upload sends.
     */
    private var data: Bundle? = null
    /**
     * One-based slot (1 to 6) that the next photo, video or crop result is written into; kept
     * across recreation as wait_position.
     */
    private var waitForPosition = 0
    /**
     * When true, onBackPressed skips the save dialog; set when the dialog opens or the entry is
     * saved or discarded, and cleared on dismiss.
     */
    var exit = false

    // Opens the picker only for slots that are still empty
    private val itemClickListener = View.OnClickListener { v: View ->
        val position = getPositionByView(v)
        if (position == -1) {
            return@OnClickListener
        }
        item?.let {
            // Slot lists are zero-based while positions are one-based, so position 3 reads index
            // 2. An empty slot (type 0) falls through to the picker; a filled image or video slot,
            // or any other type, ignores the tap and leaves removal to the trash button.
            when (it.types[position - 1]) {
                0 -> {}
                1 -> {
                    val image = (it.images[position - 1] as String).trim()
                    if (image.isNotEmpty() && image != "null") {
                        return@OnClickListener
                    }
                }
                2 -> if ((it.videoIds[position - 1] as String).trim().isNotEmpty()) {
                    return@OnClickListener
                }
                else -> return@OnClickListener
            }
            // Without the storage permission, the request is made first. The picker opens for this
            // slot once it is granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                waitForPosition = position
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_STORAGE)
            } else {
                choosePhoto(position)
            }
        }
    }

    /**
     * Asks for confirmation in a bottom sheet, then empties the slot: clears the preview, swaps
     * the trash icon for the plus label and resets all four list entries, so validate sees the
     * slot as missing again.
     */
    private val trashClickListener = View.OnClickListener { v: View ->
        val position = getPositionByView(v)
        val item = this.item
        if (position == -1 || item == null || context == null) {
            return@OnClickListener
        }
        val bsd = BottomSheetDialog(requireContext())
        val view = layoutInflater.inflate(R.layout.edit_about_delete_dialog, null)
        val button_delete = view.findViewById<ImageButton>(R.id.delete_about_d_delete)
        val button_cancel = view.findViewById<ImageButton>(R.id.delete_about_d_cancel)
        bsd.setContentView(view)
        bsd.show()
        button_cancel.setOnClickListener { bsd.dismiss() }
        button_delete.setOnClickListener {
            val image = getImageByPosition(position)
            image?.setImageResource(0)
            val trash = getTrashByPosition(position)
            if (trash != null) {
                trash.visibility = View.INVISIBLE
            }
            val plus = getPlusByPosition(position)
            if (plus != null) {
                plus.visibility = View.VISIBLE
            }
            item.types[position - 1] = 0
            item.images[position - 1] = ""
            item.videoIds[position - 1] = ""
            item.videoUrls[position - 1] = ""
            bsd.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Starts with six blank slots so every index 0 to 5 exists before any load; later code
        // writes the lists by index, so they must hold six entries.
        item = GpsItem()
        item!!.types = listOf(0, 0, 0, 0, 0, 0)
        item!!.images = listOf("", "", "", "", "", "")
        item!!.videoIds = listOf("", "", "", "", "", "")
        item!!.videoUrls = listOf("", "", "", "", "", "")

        val arguments = arguments
        // Edit mode: the id and category come from newInstance(id, category), and the category
        // string is mapped to its GpsSection and numeric id before the load starts.
        if (arguments != null && arguments.containsKey("id")) {
            item!!.id = arguments.getLong("id")
            item!!.section = GpsSection.getByStringId(arguments.getString("category"))
            item!!.sectionId = item!!.section.numId
            // Removing "id" from the arguments keeps a recreated fragment, whose arguments come
            // from this same bundle, from fetching through this path. It reloads from saved state.
            arguments.remove("id")
            item?.let {
                editItem(it.id!!, it.section.id)
            }
        }

        // After recreation the pending slot and section come back, and an item that had a positive
        // id is fetched again, since only its id and category were saved.
        if (savedInstanceState != null) {
            waitForPosition = savedInstanceState.getInt("wait_position", 0)
            section = GpsSection.getById(savedInstanceState.getInt("section", -1))
            if (savedInstanceState.containsKey("item_id")) {
                item!!.id = savedInstanceState.getLong("item_id")
                item!!.section = GpsSection.getByStringId(savedInstanceState.getString("item_category"))
                item!!.sectionId = item!!.section.numId
                item?.let {
                    editItem(it.id!!, it.section.id)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("wait_position", waitForPosition)
        outState.putInt("section", if (section == null) -1 else section!!.numId)
        // Only an existing item with a positive id and a section is saved; a new entry's slots are
        // not written here.
        if ((item?.id ?: 0L) > 0L && item?.section != null) {
            outState.putLong("item_id", item!!.id!!)
            outState.putString("item_category", item!!.section.id)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_gps, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Plays the scroll animation only on a first creation with no section chosen, scrolling to
        // the view's right edge read inside post; ScrollAnimatorListener scrolls back once it
        // ends.
        if (savedInstanceState == null && section == null) {
            requireView().findViewById<HorizontalScrollView>(R.id.gps_add_scroll_view).post {
                Log.d("Right", requireView().findViewById<HorizontalScrollView>(R.id.gps_add_scroll_view).right.toString())
                val moveRightAnim = ObjectAnimator.ofInt(requireView().findViewById<HorizontalScrollView>(R.id.gps_add_scroll_view), "scrollX", requireView().findViewById<HorizontalScrollView>(R.id.gps_add_scroll_view).right)
                moveRightAnim.duration = 1500
                moveRightAnim.addListener(ScrollAnimatorListener(this))
                moveRightAnim.start()
            }
        }
        // The section strip shows only for a new entry (no id, or id 0) and is hidden when
        // editing.
        if (item?.id == null || item != null && item!!.id != null && item!!.id == 0L) {
            requireView().findViewById<HorizontalScrollView>(R.id.gps_add_scroll_view).visibility = View.VISIBLE
        } else {
            requireView().findViewById<HorizontalScrollView>(R.id.gps_add_scroll_view).visibility = View.GONE
        }

        // Maps each section row to its category in insertion order; GUIDE is always present, and
        // initWithUser adds the other three for account type 2.
        val sections: MutableMap<LinearLayout, GpsSection> = LinkedHashMap()
        sections[requireView().findViewById(R.id.gps_add_section_guide)] = GpsSection.GUIDE

        // Without user info the rows are wired again after downloadUser completes, because
        // initWithUser may then add rows that the loop below has already passed.
        if (callback.loggedUser.userInfo == null) {
            downloadUser {
                if (callback.loggedUser.userInfo != null) {
                    initWithUser(sections)
                    for ((key, value) in sections.entries) {
                        key.setOnClickListener { selectSection(key, sections) }
                        if (section != null && section === value) {
                            selectSection(key, sections)
                        }
                    }
                }
            }
        } else {
            initWithUser(sections)
        }

        // Wires whichever rows exist now and reselects a section restored from saved state.
        for ((key, value) in sections.entries) {
            key.setOnClickListener { selectSection(key, sections) }
            if (section != null && section === value) {
                selectSection(key, sections)
            }
        }


        requireView().findViewById<ImageView>(R.id.edit_about_image_1).setOnClickListener(itemClickListener)
        requireView().findViewById<ImageView>(R.id.edit_about_image_2).setOnClickListener(itemClickListener)
        requireView().findViewById<ImageView>(R.id.edit_about_image_3).setOnClickListener(itemClickListener)
        requireView().findViewById<ImageView>(R.id.edit_about_image_4).setOnClickListener(itemClickListener)
        requireView().findViewById<ImageView>(R.id.edit_about_image_5).setOnClickListener(itemClickListener)
        requireView().findViewById<ImageView>(R.id.edit_about_image_6).setOnClickListener(itemClickListener)
        requireView().findViewById<FrameLayout>(R.id.edit_About_trash_1).setOnClickListener(trashClickListener)
        requireView().findViewById<FrameLayout>(R.id.edit_About_trash_2).setOnClickListener(trashClickListener)
        requireView().findViewById<FrameLayout>(R.id.edit_About_trash_3).setOnClickListener(trashClickListener)
        requireView().findViewById<FrameLayout>(R.id.edit_About_trash_4).setOnClickListener(trashClickListener)
        requireView().findViewById<FrameLayout>(R.id.edit_About_trash_5).setOnClickListener(trashClickListener)
        requireView().findViewById<FrameLayout>(R.id.edit_About_trash_6).setOnClickListener(trashClickListener)

        requireView().findViewById<View>(R.id.gps_add_choose_country).setOnClickListener { chooseCountry() }
        requireView().findViewById<View>(R.id.add_gps_next).setOnClickListener { nextStep() }

        // init draws any slots already in item, which matters when an edit load finished before
        // the view existed, and shows the current country.
        init()
    }

    /**
     * Needs loaded user info. A missing country defaults to the user's; account type 2 gets the
     * three extra rows, while any other type has them hidden and GUIDE preselected when nothing is
     * chosen yet.
     */
    private fun initWithUser(sections: MutableMap<LinearLayout, GpsSection>) {
        if (country == null) {
            setDefaultCountry()
        }
        if (callback.loggedUser.userInfo.accountType == 2) {
            sections[requireView().findViewById(R.id.gps_add_section_grounds)] = GpsSection.GROUNDS
            sections[requireView().findViewById(R.id.gps_add_section_fish_shops)] = GpsSection.FISHING_SHOP
            sections[requireView().findViewById(R.id.gps_add_section_accommodation)] = GpsSection.ACCOMMODATION
        } else {
            requireView().findViewById<View>(R.id.gps_add_section_grounds).visibility = View.GONE
            requireView().findViewById<View>(R.id.gps_add_section_fish_shops).visibility = View.GONE
            requireView().findViewById<View>(R.id.gps_add_section_accommodation).visibility = View.GONE
            if (section == null) {
                selectSection(requireView().findViewById(R.id.gps_add_section_guide), sections)
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // The save dialog appears only while visible, not already exiting, and when data holds a
        // non-zero type_1, which editItemToBundle or the merge from step two provide; exit is set
        // so a second press skips the dialog.
        if (this.isVisible && !exit && (data?.getInt("type_1") ?: 0) != 0) {
            val saveDialog = SaveDialog.newInstance()
            saveDialog.show(childFragmentManager, SaveDialog::class.java.simpleName)
            exit = true
            return false
        }
        return super.onBackPressed()
    }

    /**
     * Saves straight from the back-press dialog: a valid item uploads a copy of data, so the keys
     * upload adds do not change this fragment's bundle, and an invalid one shows the validation
     * toast and removes the dialog.
     */
    override fun saveDialogOnSave() {
        if (data == null) {
            data = Bundle()
        }
        if (item == null) {
            return
        }
        if (validate(item!!)) {
            upload(Bundle(data!!))
        } else {
            val fragment = childFragmentManager.findFragmentByTag(SaveDialog::class.java.simpleName)
            if (fragment != null) {
                childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }
        }
    }

    /**
     * Leaves without saving; exit lets the triggered back press pass the dialog check.
     */
    override fun saveDialogOnDiscard() {
        exit = true
        callback.triggerBackPress()
    }

    override fun saveDialogOnDismiss() {
        exit = false
    }

    /**
     * Redraws slots from item: type 1 loads a remote https image directly and otherwise treats the
     * string as a file URI path, and type 2 shows the YouTube thumbnail for the stored video id.
     * Filled slots show the trash icon and hide the plus label.
     */
    private fun init() {
        if (item != null) {
            val count = item!!.types.size
            for (i in 0 until count) {
                when (item!!.types[i]) {
                    1 -> {
                        val image = item!!.images[i]
                        if (image?.startsWith("https://") == true) {
                            GlideApp.with(this).load(image).into(getImageByPosition(i + 1)!!)
                        } else {
                            GlideApp.with(this).load(File(Uri.parse(image).path!!)).into(getImageByPosition(i + 1)!!)
                        }
                        getTrashByPosition(i + 1)?.visibility = View.VISIBLE
                        getPlusByPosition(i + 1)?.visibility = View.INVISIBLE
                    }
                    2 -> {
                        GlideApp.with(this).load("https://img.youtube.com/vi/" + item!!.videoIds[i] + "/hqdefault.jpg").into(getImageByPosition(i + 1)!!)
                        getTrashByPosition(i + 1)?.visibility = View.VISIBLE
                        getPlusByPosition(i + 1)?.visibility = View.INVISIBLE
                    }
                }
            }
        }
        onSelectCountry(country)
    }

    /**
     * Highlights the tapped row and records its category in section and item.section, while every
     * other row is reset to the other icon and the inactive color. Each row's children are
     * expected in order: two icons, then the label.
     */
    private fun selectSection(view: LinearLayout, sections: Map<LinearLayout, GpsSection>) {
        val context = requireContext()
        val deactiveColor = ContextCompat.getColor(context, R.color.gps_add_deactive)
        for ((key, value) in sections.entries) {
            if (callback.loggedUser.userInfo?.accountType == 1 && view.id == key.id && value !== GpsSection.GUIDE) {
                Toast.makeText(context, getString(R.string.only_business), Toast.LENGTH_LONG).show()
            } else {
                if (view.id == key.id) {
                    (key.getChildAt(0) as ImageView).visibility = View.GONE
                    (key.getChildAt(1) as ImageView).visibility = View.VISIBLE
                    val text = key.getChildAt(2) as TextView
                    text.setTextColor(value.colorInt!!)
                    section = value
                    if (item != null) {
                        item!!.section = value
                    }
                } else {
                    (key.getChildAt(0) as ImageView).visibility = View.VISIBLE
                    (key.getChildAt(1) as ImageView).visibility = View.GONE
                    (key.getChildAt(2) as TextView).setTextColor(deactiveColor)
                }
            }
        }
    }

    /**
     * Also called by init with the current country, so a null country resets the label and hides
     * the flag. The flag comes from the app's bundled flags folder by lowercase ISO code, so "CZ"
     * loads cz.png.
     */
    override fun onSelectCountry(country: Country?) {
        this.country = country
        item?.country = country
        if (country == null || context == null || activity == null) {
            (requireView().findViewById<View?>(R.id.gps_add_country_name) as TextView?)?.text = getString(R.string.add_item_country)
            requireView().findViewById<ImageView>(R.id.gps_add_country_flag).setImageResource(0)
            requireView().findViewById<ImageView>(R.id.gps_add_country_flag).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.gps_add_country_name).text = country.name
            GlideApp.with(this).load(Uri.parse("file:///android_asset/flags/" + country.iso.lowercase(Locale.ROOT) + ".png")).dontAnimate().into(requireView().findViewById<ImageView>(R.id.gps_add_country_flag))
            requireView().findViewById<ImageView>(R.id.gps_add_country_flag).visibility = View.VISIBLE
        }
    }

    override fun onMultipleSelect(items: MutableList<Country>?) {}
    /**
     * Opens the country picker as a dialog on the child fragment manager, with the current country
     * passed in.
     */
    private fun chooseCountry() {
        val ft = childFragmentManager.beginTransaction()
        val fragment = CountryPickerFragment.newInstance(country)
        ft.addToBackStack(fragment.javaClass.simpleName)
        fragment.show(ft, fragment.javaClass.simpleName)
    }

    /**
     * Continues only when validate passes; step two receives item, data and this fragment as
     * target with REQUEST_TARGET, and its bundle comes back through onActivityResult.
     */
    private fun nextStep() {
        if (validate(item!!)) {
            if (data == null) {
                data = Bundle()
            }
            callback.replaceFragment(AddGpsStep2Fragment.newInstance(item!!, data!!, this, REQUEST_TARGET), true)
        }
    }

    /**
     * Checks in order: all six slots filled, then country, then section; the first failure shows
     * its toast and returns false.
     */
    private fun validate(item: GpsItem): Boolean {
        if ((0..5).none { item.types[it] == 0 }) {
            if (item.country == null) {
                Toast.makeText(context, getString(R.string.gps_err_choose_country), Toast.LENGTH_LONG).show()
            } else if (item.section == null) {
                Toast.makeText(context, getString(R.string.gps_err_choose_category), Toast.LENGTH_LONG).show()
            } else {
                return true
            }
        } else {
            Toast.makeText(context, getString(R.string.select_all_photos), Toast.LENGTH_LONG).show()
        }
        return false
    }

    /**
     * Scans callback.countries off the main thread for the user's ISO code, ignoring case, and
     * applies the first match on the UI thread; with no match the country stays unset.
     */
    private fun setDefaultCountry() {
        if (callback == null) return
        val countryIso = callback.loggedUser.userInfo.country
        Thread {
            for (c in callback.countries) {
                if (c.iso.equals(countryIso, true)) {
                    activity!!.runOnUiThread {
                        onSelectCountry(c)
                    }
                    break
                }
            }
        }.start()
    }

    /**
     * Records the slot before launching the picker so onActivityResult knows where the result
     * goes.
     */
    private fun choosePhoto(position: Int) {
        waitForPosition = position
        val intent = Intent(context, AddAboutPhotoActivity::class.java)
        intent.putExtra("color", "white")
        this.startActivityForResult(intent, REQUEST_ITEM)
    }

    /**
     * Resumes with the slot kept in waitForPosition once storage access is granted; a denial does
     * nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_STORAGE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            choosePhoto(waitForPosition)
        }
    }

    /**
     * Fetches the item for editing; on success the result flows through editItemToBundle into data
     * and, when the view exists, into init.
     */
    private fun editItem(id: Long, category: String) {
        val data = Bundle()
        data.putString("lang", callback.language)
        data.putLong("id_user", callback.loggedUser.id)
        data.putLong("id", id)
        data.putString("hash", callback.loggedUser.hash)
        data.putString("id_category", category)
        data.putLong("id_user_show", callback.loggedUser.id)
        // A failed load shows the error and leaves the six empty slots in place, keeping the id.
        DownloadTask(context)
                .setParameters(data)
                .setCallback(object : RestCallback<GpsItem> {
                    override fun onSuccess(result: GpsItem) {
                        // The loaded item replaces the blank one, including its slot lists;
                        // its country is the one init() shows.
                        item = result
                        country = result.country
                        editItemToBundle(result)
                    }

                    override fun onError(message: String?) {
                        context?.let { Toast.makeText(it, message ?: "Error", Toast.LENGTH_LONG).show() }
                        // Keeping id and id_category in data sends a later save to the edit
                        // endpoint, and id_category picks guide or GPS.
                        if (this@AddGpsFragment.data == null) {
                            this@AddGpsFragment.data = Bundle()
                        }
                        this@AddGpsFragment.data!!.putLong("id", id)
                        this@AddGpsFragment.data!!.putString("id_category", category)
                    }
                }).execute(GpsDetailEndpoint(callback.languages, GpsSection.getByStringId(category), callback.countries))
    }

    /**
     * Loads the logged user's info and stores it on the shared user before running afterDownload,
     * which runs only on success while callback is set.
     */
    private fun downloadUser(afterDownload: Runnable) {
        val data = Bundle()
        val user = callback.loggedUser
        data.putString("lang", callback.language)
        data.putLong("id_user", user.id)
        data.putString("hash", user.hash)
        DownloadTask(context)
                .setParameters(data)
                .setCallback(object : RestCallback<UserInfo?> {
                    override fun onSuccess(result: UserInfo?) {
                        if (callback != null) {
                            val user2 = callback.loggedUser
                            user2.userInfo = result
                            callback.setUser(user2)
                            afterDownload.run()
                        }
                    }

                    override fun onError(message: String?) {}
                }).execute(LoggedUserInfoEndpoint(callback.countries))
    }

    /**
     * Maps a slot image or its trash button to its one-based position by identity, and any other
     * view to -1.
     */
    private fun getPositionByView(v: View): Int {
        if (v === requireView().findViewById<View?>(R.id.edit_about_image_1) || v === requireView().findViewById<View?>(R.id.edit_About_trash_1)) {
            return 1
        }
        if (v === requireView().findViewById<View?>(R.id.edit_about_image_2) || v === requireView().findViewById<View?>(R.id.edit_About_trash_2)) {
            return 2
        }
        if (v === requireView().findViewById<View?>(R.id.edit_about_image_3) || v === requireView().findViewById<View?>(R.id.edit_About_trash_3)) {
            return 3
        }
        if (v === requireView().findViewById<View?>(R.id.edit_about_image_4) || v === requireView().findViewById<View?>(R.id.edit_About_trash_4)) {
            return 4
        }
        if (v === requireView().findViewById<View?>(R.id.edit_about_image_5) || v === requireView().findViewById<View?>(R.id.edit_About_trash_5)) {
            return 5
        }
        return if (v === requireView().findViewById<View?>(R.id.edit_about_image_6) || v === requireView().findViewById<View?>(R.id.edit_About_trash_6)) {
            6
        } else -1
    }

    /**
     * Unlike the two lookups below, an out-of-range position throws here instead of returning
     * null.
     */
    private fun getImageByPosition(position: Int): ImageView? {
        when (position) {
            1 -> return requireView().findViewById(R.id.edit_about_image_1)
            2 -> return requireView().findViewById(R.id.edit_about_image_2)
            3 -> return requireView().findViewById(R.id.edit_about_image_3)
            4 -> return requireView().findViewById(R.id.edit_about_image_4)
            5 -> return requireView().findViewById(R.id.edit_about_image_5)
            6 -> return requireView().findViewById(R.id.edit_about_image_6)
        }
        throw IllegalArgumentException()
    }

    private fun getPlusByPosition(position: Int): TextView? {
        when (position) {
            1 -> return requireView().findViewById(R.id.edit_about_plus_1)
            2 -> return requireView().findViewById(R.id.edit_about_plus_2)
            3 -> return requireView().findViewById(R.id.edit_about_plus_3)
            4 -> return requireView().findViewById(R.id.edit_about_plus_4)
            5 -> return requireView().findViewById(R.id.edit_about_plus_5)
            6 -> return requireView().findViewById(R.id.edit_about_plus_6)
        }
        return null
    }

    private fun getTrashByPosition(position: Int): View? {
        when (position) {
            1 -> return requireView().findViewById(R.id.edit_About_trash_1)
            2 -> return requireView().findViewById(R.id.edit_About_trash_2)
            3 -> return requireView().findViewById(R.id.edit_About_trash_3)
            4 -> return requireView().findViewById(R.id.edit_About_trash_4)
            5 -> return requireView().findViewById(R.id.edit_About_trash_5)
            6 -> return requireView().findViewById(R.id.edit_About_trash_6)
        }
        return null
    }

    /**
     * Flattens a loaded item into the request keys that upload and step two use, then stores the
     * bundle as data.
     */
    private fun editItemToBundle(item: GpsItem) {
        val bundle = Bundle()
        bundle.putLong("id", item.id!!)
        bundle.putString("id_category", item.section.id)
        val count: Int = item.types.size
        // Slot keys are one-based: index 0 becomes type_1 plus image_1, or video_url_1 and
        // video_id_1.
        for (i in 1..count) {
            bundle.putInt("type_$i", item.types[i - 1])
            when (item.types[i - 1]) {
                1 -> bundle.putString("image_$i", item.images[i - 1])
                2 -> {
                    bundle.putString("video_url_$i", item.videoUrls[i - 1])
                    bundle.putString("video_id_$i", item.videoIds[i - 1])
                }
            }
        }
        if (item.country != null) {
            bundle.putString("gallery_filter_item_ids_country", ";" + item.country.id + ";")
            bundle.putString("country_iso", item.country.iso)
            bundle.putString("country_name", item.country.name)
            bundle.putLong("country_id", item.country.id!!)
        }
        // These run after the country block, so countryId's values are the ones kept for
        // country_id and the gallery filter; id 5 gives ";5;".
        bundle.putLong("country_id", item.countryId!!)
        bundle.putString("gallery_filter_item_ids_country", ";" + item.countryId + ";")
        bundle.putString("name", item.name)
        bundle.putString("email", item.email)
        bundle.putString("url", item.url)
        bundle.putString("address", item.address)
        bundle.putString("phone", item.phone)
        bundle.putString("city", item.city)
        // place repeats the city value.
        bundle.putString("place", item.city)
        bundle.putString("price", item.price)
        bundle.putInt("eat", item.eat)
        bundle.putBoolean("accommodation", item.isAccommodation)
        bundle.putBoolean("equipment", item.isFishingEquipment)
        bundle.putBoolean("boat", item.isBoat)
        bundle.putBoolean("motor_boat", item.isMotorBoat)
        bundle.putBoolean("licence", item.isLicense)
        // Each set flag appends its fixed id in this order; licence plus boat gives "3;5;", and no
        // flags give an empty string.
        val idsYn = StringBuilder()
        if (item.isLicense) idsYn.append("3;")
        if (item.isBoat) idsYn.append("5;")
        if (item.isMotorBoat) idsYn.append("4;")
        if (item.isFishingEquipment) idsYn.append("1;")
        if (item.isAccommodation) idsYn.append("2;")
        bundle.putString("ids_yn", idsYn.toString())
        bundle.putString("date_from", item.dateStart)
        bundle.putString("date_to", item.dateEnd)
        bundle.putString("ids_fish_type", item.fishesIds)
        if (item.fishingsIds != null) {
            bundle.putString("ids_fishing_type", item.fishingsIds)
        }
        // The first language uses no suffix and later ones use _2, _3 and so on, so entry 2 writes
        // gallery_filter_item_2_ids_language and text_2. Null entries write nothing.
        for (i in 1..item.languages.size) {
            if (item.languages[i - 1] != null) {
                val suffix: String = if (i == 1) "" else "_$i"
                bundle.putString("gallery_filter_item" + suffix + "_ids_language", ";" + item.languages[i - 1]!!.id + ";")
                bundle.putString("text" + suffix, item.texts[i - 1])
            }
        }
        // A missing position becomes 0.0, so gps reads "0.0;0.0".
        bundle.putDouble("gps_latitude", item.position?.latitude?:0.0)
        bundle.putDouble("gps_longitude", item.position?.longitude ?: 0.0)
        bundle.putString("gps", (item.position?.latitude ?: 0.0).toString() + ";" + (item.position?.longitude ?: 0.0))

        data = bundle
        // Without a view, init would fail in requireView; onViewCreated calls init itself later.
        if (view != null) {
            init()
        }
    }

    /**
     * Three results land here: step two's bundle merged into data, a cropped image, and a picker
     * result for waitForPosition.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_TARGET) {
            if (this.data == null) {
                this.data = Bundle()
            }
            // putAll overwrites matching keys, so step two's values replace those loaded by
            // editItemToBundle.
            this.data!!.putAll(data!!.getBundleExtra("data"))
        }
        // A cropped image is decoded here and scaled in BitmapTask for the current slot's preview;
        // item's lists are not updated on this path.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                try {
                    val bitmap = MediaStore.Images.Media.getBitmap(requireContext().contentResolver, result!!.uri)
                    BitmapTask().execute(bitmap)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
        // REQUEST_ITEM and REQUEST_STORAGE share the value 1, but one arrives as an activity
        // result and the other as a permission result.
        if (requestCode == REQUEST_ITEM && resultCode == Activity.RESULT_OK) {
            val type = data?.getIntExtra("type", -1)
            when (type) {
                1 -> {
                    // The picker hands back the image through static fields, which are read and
                    // cleared here; the Base64 image feeds the preview, and the URI is what the
                    // slot stores for upload.
                    val image = AddAboutPhotoActivity.image
                    val uri = AddAboutPhotoActivity.uri
                    AddAboutPhotoActivity.image = null
                    AddAboutPhotoActivity.uri = null

                    val view = getImageByPosition(waitForPosition)
                    if (view != null) {
                        GlideApp.with(this).load(Base64.decode(image, Base64.DEFAULT)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(view)
                    }
                    item!!.types[waitForPosition - 1] = 1
                    item!!.images[waitForPosition - 1] = uri
                }
                2 -> {
                    val url = data!!.getStringExtra("video_url")
                    // Extracts the YouTube video id from the link
                    val pattern = "(?<=watch\\?v=|/videos/|embed/|youtu.be/|/v/|/e/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#&?\\n]*"
                    val compiledPattern = Pattern.compile(pattern)
                    val matcher = compiledPattern.matcher(url!!)
                    // With no match the id stays empty and the slot still becomes type 2.
                    var imageId = ""
                    if (matcher.find()) {
                        imageId = matcher.group()
                    }
                    item!!.types[waitForPosition - 1] = 2
                    item!!.videoUrls[waitForPosition - 1] = url
                    item!!.videoIds[waitForPosition - 1] = imageId
                    GlideApp.with(this).load("https://img.youtube.com/vi/" + imageId + "/hqdefault.jpg").diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(getImageByPosition(waitForPosition)!!)
                }
            }
            // For both types, the slot now shows its trash icon instead of the plus label.
            getTrashByPosition(waitForPosition)?.visibility = View.VISIBLE
            getPlusByPosition(waitForPosition)?.visibility = View.INVISIBLE
        }
    }

    /**
     * Adds credentials and language to the copy, URL-encodes texts and overwrites every slot key
     * from item, so the slot lists take precedence over anything in data.
     */
    private fun upload(data: Bundle) {
        // An id present in data, from an edit load or a failed one, selects the edit endpoint;
        // otherwise the add endpoint is used.
        val id = if (data.containsKey("id")) data.getLong("id") else null
        data.putString("lang", callback.language)
        data.putLong("id_user", callback.loggedUser.id)
        data.putString("hash", callback.loggedUser.hash)
        // The suffix mapping yields text_0 for i = 0, text for i = 1 and text_2 for i = 2; only
        // keys already present are encoded, as UTF-8.
        for (i in 0..2) {
            val suffix = if (i == 1) "" else "_$i"
            if (data.containsKey("text$suffix")) {
                data.putString("text$suffix", URLEncoder.encode(data.getString("text$suffix"), "UTF-8"))
            }
        }
        if (item != null) {
            // An existing item keeps its state, and a new one is sent with 2.
            data.putInt("state", if (item!!.id != null) item!!.state else 2)
            val count = item!!.types.size
            for (i in 1..count) {
                data.putInt("type_$i", item!!.types[i - 1])
                when (item!!.types[i - 1]) {
                    1 -> data.putString("image_$i", item!!.images[i - 1])
                    2 -> {
                        data.putString("video_url_$i", item!!.videoUrls[i - 1])
                        data.putString("video_id_$i", item!!.videoIds[i - 1])
                    }
                }
            }
        }
        Log.d("upload", data.toString())
        UploadBitmapTask(object : Base64Callback {
            override fun onProcess(data: Bundle) {
                // Guides go to their own add and edit endpoints; every other category uses the GPS
                // ones.
                if (data.getString("id_category") == "guide") {
                    DownloadTask(context)
                            .setData(data)
                            .setEncode(false)
                            .setCallback(GuideUploadCallback(id))
                            .execute(if (id == null) AddGuideEndpoint() else EditGuideEndpoint(id))
                } else {
                    DownloadTask(context)
                            .setData(data)
                            .setEncode(false)
                            .setCallback(GpsUploadCallback())
                            .execute(if (id == null) AddGpsEndpoint() else EditGpsEndpoint(id))
                }
            }

        }).execute(data)
    }

    /**
     * On success leaves the screen, and a newly added guide also passes 1 to setTotalGuide on the
     * user info.
     */
    private inner class GuideUploadCallback(private val id: Long?) : RestCallback<Long?> {
        override fun onSuccess(result: Long?) {
            exit = true
            callback.triggerBackPress()
            if (id == null && callback.loggedUser.userInfo != null) {
                callback.loggedUser.userInfo.setTotalGuide(1)
            }
        }

        override fun onError(message: String?) {
            Toast.makeText(context, message ?: "Error", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Leaves the screen after a GPS save; errors show a toast and keep the user here.
     */
    private inner class GpsUploadCallback : RestCallback<Long?> {
        override fun onSuccess(result: Long?) {
            exit = true
            callback.triggerBackPress()
        }

        override fun onError(message: String?) {
            Toast.makeText(context, message ?: "Error", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Hands the encoded bundle back on the main thread once UploadBitmapTask finishes.
     */
    private interface Base64Callback {
        fun onProcess(data: Bundle)
    }

    /**
     * Prepares a crop preview: bitmaps wider than 1000 px are scaled to 1000 wide, keeping
     * proportions, so 2000 x 1500 becomes 1000 x 750; narrower ones are kept.
     */
    private inner class BitmapTask : AsyncTask<Bitmap?, Void?, Bitmap?>() {
        private var photoString: String? = null
        private val WIDTH = 1000
        override fun doInBackground(vararg bitmaps: Bitmap?): Bitmap? {
            var imageBitmap: Bitmap? = bitmaps[0]
            val stream = ByteArrayOutputStream()
            imageBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            photoString = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
            val width = imageBitmap?.width
            val height = imageBitmap?.height
            if (width!! > WIDTH) {
                imageBitmap = Bitmap.createScaledBitmap(imageBitmap, WIDTH, height!! * WIDTH / width, false)
            }
            return imageBitmap
        }

        /**
         * Shows the result in waitForPosition's slot and reveals its trash icon; a null result
         * clears the slot image.
         */
        override fun onPostExecute(result: Bitmap?) {
            if (result != null) {
                val view = getImageByPosition(waitForPosition)
                view?.setImageBitmap(result)
                val trash = getTrashByPosition(waitForPosition)
                trash?.visibility = View.VISIBLE
            } else {
                val view = getImageByPosition(waitForPosition)
                view?.setImageResource(0)
            }
        }
    }

    /**
     * Prepares slot images for sending: https images are dropped because they are already remote,
     * and local URIs are loaded, scaled and replaced by Base64 JPEG text.
     */
    private inner class UploadBitmapTask internal constructor(private val callback: Base64Callback) : AsyncTask<Bundle?, Void?, Bundle?>() {
        override fun doInBackground(vararg data: Bundle?): Bundle? {
            for (i in 1..6) {
                if (data[0]?.getInt("type_$i") == 1) {
                    if (data[0]?.getString("image_$i")?.startsWith("https://") == true) {
                        data[0]?.remove("image_$i")
                    } else {
                        // An image that fails to load has its key removed, and the slot is
                        // skipped.
                        val bitmap = try {
                            MediaStore.Images.Media.getBitmap(context?.contentResolver, Uri.parse(data[0]?.getString("image_$i")))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            data[0]?.remove("image_$i")
                            continue
                        }
                        // Fits the image to 1024 on its longer side: 2048 x 1024 has ratio 2 and
                        // becomes 1024 x 512, and 600 x 1200 has ratio 0.5 and becomes 512 x 1024.
                        // Smaller images are scaled up the same way.
                        val ratio = bitmap.width / bitmap.height.toFloat()
                        var width = 1024
                        var height = 1024
                        if (ratio > 1) {
                            height = (width / ratio).toInt()
                        } else {
                            width = (height * ratio).toInt()
                        }
                        val bitmapResized = Bitmap.createScaledBitmap(bitmap, width, height, true)
                        val stream = ByteArrayOutputStream()
                        bitmapResized.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                        data[0]?.putString("image_$i", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT))
                    }
                }
            }
            return data[0]
        }

        override fun onPostExecute(result: Bundle?) {
            callback.onProcess(result!!)
        }
    }

    /**
     * newInstance() starts a new entry, and newInstance(id, category) starts the edit mode read in
     * onCreate.
     */
    companion object {
        @JvmStatic
        fun newInstance(): AddGpsFragment {
            val fragment = AddGpsFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        @JvmStatic
        fun newInstance(id: Long, category: String): AddGpsFragment {
            val fragment = AddGpsFragment()
            val args = Bundle()
            args.putLong("id", id)
            args.putString("category", category)
            fragment.arguments = args
            return fragment
        }

        private const val REQUEST_ITEM = 1
        private const val REQUEST_STORAGE = 1
        private const val REQUEST_TARGET = 66
    }

    /**
     * Reports the edit screen for an item with a positive id and the add screen otherwise.
     */
    override fun getAnalyticsScreenName(): String {
        return if(item?.id != null && item?.id!! > 0) {
            "gps_edit"
        } else {
            "gps_add"
        }
    }
}
