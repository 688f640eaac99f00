/*
 * Edits an existing gallery item. onCreate downloads the item by id, and bindView copies its
 * fields into the form once both the item and the view exist. Each picker opens as a child dialog
 * and reports back through one of this fragment's listener methods, which stores the choice in
 * item or in the users and gears lists and updates the button label and its clear icon. send
 * validates the form, posts the fields together with those selections, and on success goes back
 * and refreshes the gallery page; delete does the same after a confirmation sheet. The download
 * may finish before or after onViewCreated, so both paths call bindView.
 */
package cz.pritanex.pritanex.fragment

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.bottomsheet.BottomSheetDialog

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.MainActivity
import cz.pritanex.pritanex.adapter.HomePagesAdapter
import cz.pritanex.pritanex.adapter.TagFriendsAdapter
import cz.pritanex.pritanex.adapter.TagGPSAdapter
import cz.pritanex.pritanex.listener.CountrySelectListener
import cz.pritanex.pritanex.listener.FishSelectListener
import cz.pritanex.pritanex.listener.FishingSelectListener
import cz.pritanex.pritanex.model.Country
import cz.pritanex.pritanex.model.Fish
import cz.pritanex.pritanex.model.Fishing
import cz.pritanex.pritanex.model.GalleryItem
import cz.pritanex.pritanex.model.GpsItem
import cz.pritanex.pritanex.model.TopProfile
import cz.pritanex.pritanex.rest.DeleteGalleryEndpoint
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.EditGalleryEndpoint
import cz.pritanex.pritanex.rest.GalleryDetailEndpoint
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.util.GlideApp
import cz.pritanex.pritanex.view.NoMenuEditText

import de.hdodenhof.circleimageview.CircleImageView


private val ARG_ID = "id"

class GalleryEditFragment : BaseFragment(), CountrySelectListener, FishSelectListener, FishingSelectListener,
    TagFriendsAdapter.TagFriendsCallback, TagGPSAdapter.SearchGpsCallback, GearPickerFragment.GearPickerCallback {

    /**
     * Read from the "id" argument in onCreate. If the fragment has no arguments, this stays null
     * and the !! in onCreate throws, so instances must come from newInstance.
     */
    private var galleryId: Long? = null
    /**
     * Null until the download succeeds, and null again after it fails. Most handlers do nothing
     * while it is null. The picker callbacks write their choices straight into it, so send reads
     * country, fish, fishing and GPS tag from here.
     */
    private var item: GalleryItem? = null
    /**
     * Tagged friends, in order. They are first rebuilt from the item's three tag slots, then
     * replaced by the friends picker. send numbers them from 1.
     */
    private var users: MutableList<TopProfile> = ArrayList()
    /**
     * Chosen gear names, kept in order. They are first filled from the item's non-blank gear
     * slots, then replaced by the gear picker.
     */
    private var gears: MutableList<String> = ArrayList()
    /**
     * Text colours for the name length counter: this one when the name has text, the next one when
     * it is empty.
     */
    private val countOn = Color.parseColor("#007bff")
    private val countOff = Color.parseColor("#6C6C6C")

    override fun getAnalyticsScreenName(): String {
        return "gallery_edit"
    }

    companion object {
        @JvmStatic
        fun newInstance(id: Long) =
            GalleryEditFragment().apply {
                arguments = Bundle().apply {
                    putLong("id", id)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            galleryId = it.getLong("id")
        }
        // The download starts before the view exists. Its callback binds only if the view is
        // already there; otherwise onViewCreated binds later.
        downloadItem(galleryId!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gallery_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageButton>(R.id.back).setOnClickListener {
            callback?.triggerBackPress()
        }
        requireView().findViewById<Button>(R.id.gallery_edit_send_btn).setOnClickListener {
            send()
        }
        requireView().findViewById<Button>(R.id.gallery_edit_delete_btn).setOnClickListener {
            delete()
        }
        requireView().findViewById<Button>(R.id.gallery_edit_choose_fish).setOnClickListener {
            chooseFish()
        }
        requireView().findViewById<Button>(R.id.add_choose_fishing).setOnClickListener {
            chooseFishing()
        }
        requireView().findViewById<Button>(R.id.gallery_edit_choose_country).setOnClickListener {
            chooseCountry()
        }
        requireView().findViewById<Button>(R.id.add_choose_friends).setOnClickListener {
            chooseFriends()
        }
        requireView().findViewById<Button>(R.id.add_choose_gear).setOnClickListener {
            chooseGear()
        }
        requireView().findViewById<Button>(R.id.add_choose_gps).setOnClickListener {
            chooseGps()
        }
        // Each clear button does two jobs. With nothing selected it opens the picker; with a
        // selection it clears it. For example, tapping it while a country is set calls
        // onSelectCountry(null). While item is still null, the tap does nothing.
        requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_countries).setOnClickListener {
            item?.let {
                if (item!!.country == null) {
                    chooseCountry()
                } else {
                    onSelectCountry(null)
                }
            }
        }
        requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_fishes).setOnClickListener {
            item?.let {
                if (item!!.fish == null) {
                    chooseFish()
                } else {
                    onSelectFish(null)
                }
            }
        }
        requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_fishing).setOnClickListener {
            item?.let {
                if (item!!.fishing == null) {
                    chooseFishing()
                } else {
                    onSelectFishing(null)
                }
            }
        }
        // Friends and gear live in their own lists, so this button and the gear button work even
        // before the item has loaded.
        requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_friends).setOnClickListener {
            if (users.isEmpty()) {
                chooseFriends()
            } else {
                onMultipleSelectUsers(ArrayList())
            }
        }
        requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_gear).setOnClickListener {
            if (gears.isEmpty()) {
                chooseGear()
            } else {
                onSelectGear(ArrayList())
            }
        }
        requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_gps).setOnClickListener {
            item?.let {
                if (item!!.tagGps == null) {
                    chooseGps()
                } else {
                    // Passing null clears the GPS tag; onGpsItemClick ignores the position.
                    onGpsItemClick(null, 0)
                }
            }
        }

        // Refreshes the length counter on every edit, including the setText call made in bindView.
        requireView().findViewById<NoMenuEditText>(R.id.gallery_edit_item_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateCounter()
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        requireView().findViewById<NoMenuEditText>(R.id.gallery_edit_item_name).setRawInputType(InputType.TYPE_CLASS_TEXT)
        requireView().findViewById<NoMenuEditText>(R.id.gallery_edit_item_name).setImeActionLabel(resources.getString(R.string.done), EditorInfo.IME_ACTION_DONE)
        requireView().findViewById<NoMenuEditText>(R.id.gallery_edit_item_name).imeOptions = EditorInfo.IME_ACTION_DONE
        // With no key event, DONE clears focus and hides the keyboard, GO and NEXT are consumed
        // with no effect, and any other action returns false. A key event with
        // IME_ACTION_UNSPECIFIED is consumed with no effect. Any other key event is left
        // unhandled.
        requireView().findViewById<NoMenuEditText>(R.id.gallery_edit_item_name).setOnEditorActionListener { v, actionId, event ->
            if (event == null) {
                when (actionId) {
                    EditorInfo.IME_ACTION_GO,
                    EditorInfo.IME_ACTION_NEXT -> {
                    }
                    EditorInfo.IME_ACTION_DONE -> {
                        requireView().findViewById<NoMenuEditText>(R.id.gallery_edit_item_name).clearFocus()
                        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(v.windowToken, 0)
                    }
                    else -> return@setOnEditorActionListener false
                }
            } else if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                }
            } else {
                return@setOnEditorActionListener false
            }
            true
        }

        // Covers the case where the download finished before this view was created, for example
        // when the view is recreated.
        if (item != null) {
            bindView()
        }
    }

    /**
     * Copies the item into the form. A size or weight of zero or less shows as an empty field, so
     * a fishSize of 0 gives "". The status box is checked only when state is 1. Selections are
     * replayed through the same onSelect methods the pickers call, so labels and icons match what
     * a manual choice would show. The preview loads the photo for TYPE_PHOTO and otherwise a video
     * thumbnail URL built from videoId.
     */
    private fun bindView() {
        if (item != null) {
            requireView().findViewById<NoMenuEditText>(R.id.gallery_edit_item_name).setText(item!!.name)
            requireView().findViewById<EditText>(R.id.gallery_edit_item_city).setText(item!!.city)
            requireView().findViewById<EditText>(R.id.gallery_edit_item_city_2).setText(item!!.city2)
            val size = if (item!!.fishSize > 0) item!!.fishSize.toString() else ""
            requireView().findViewById<EditText>(R.id.gallery_edit_item_fish_size).setText(size)
            val weight = if (item!!.fishWeight > 0) item!!.fishWeight.toString() else ""
            requireView().findViewById<EditText>(R.id.gallery_edit_item_fish_weight).setText(weight)
            requireView().findViewById<CheckBox>(R.id.gallery_edit_status).isChecked = item!!.state == 1

            if (item!!.country != null) {
                onSelectCountry(item!!.country)
            }
            if (item!!.fish != null) {
                onSelectFish(item!!.fish)
            }
            if (item!!.fishing != null) {
                onSelectFishing(item!!.fishing)
            }
            if (item!!.tagGps != null) {
                onGpsItemClick(item!!.tagGps, 0)
            }
            // Rebuilds the tagged users from tagUser1 to tagUser3 and skips empty slots, so an
            // item with only tagUser2 gives a one-element list.
            users.clear()
            if (item!!.tagUser1 != null) {
                val u = TopProfile()
                u.user = item!!.tagUser1
                users.add(u)
            }
            if (item!!.tagUser2 != null) {
                val u = TopProfile()
                u.user = item!!.tagUser2
                users.add(u)
            }
            if (item!!.tagUser3 != null) {
                val u = TopProfile()
                u.user = item!!.tagUser3
                users.add(u)
            }
            onMultipleSelectUsers(users)

            // Only gear slots that are non-null and not blank are kept.
            gears.clear()
            if (item!!.gear1 != null && item!!.gear1.isNotBlank()) {
                gears.add(item!!.gear1)
            }
            if (item!!.gear2 != null && item!!.gear2.isNotBlank()) {
                gears.add(item!!.gear2)
            }
            if (item!!.gear3 != null && item!!.gear3.isNotBlank()) {
                gears.add(item!!.gear3)
            }
            onSelectGear(gears)

            if (item!!.type == GalleryItem.TYPE_PHOTO) {
                GlideApp.with(this)
                    .load(item!!.image)
                    .into(requireView().findViewById<ImageView>(R.id.gallery_edit_image_preview))
            } else  {
                GlideApp.with(this)
                    .load("https://img.youtube.com/vi/${item!!.videoId}/hqdefault.jpg")
                    .into(requireView().findViewById<ImageView>(R.id.gallery_edit_image_preview))
            }
        }
    }

    /**
     * Loads the item with the logged-in user's credentials and language. On success it stores the
     * item, rebuilds the tagged users, and binds only if the view exists. On failure it clears the
     * item and leaves the screen.
     */
    private fun downloadItem(id: Long) {
        val params = Bundle()
        params.putLong("id_user", callback.loggedUser.id)
        params.putString("hash", callback.loggedUser.hash)
        params.putString("lang", callback.language)
        params.putLong("id", id)
        DownloadTask(context)
            .setParameters(params)
            .setCallback(object : RestCallback<GalleryItem?> {
                override fun onSuccess(data: GalleryItem?) {
                    item = data
                    users.clear()
                    if (data?.tagUser1 != null) {
                        val u = TopProfile()
                        u.user = data.tagUser1
                        users.add(u)
                    }
                    if (data?.tagUser2 != null) {
                        val u = TopProfile()
                        u.user = data.tagUser2
                        users.add(u)
                    }
                    if (data?.tagUser3 != null) {
                        val u = TopProfile()
                        u.user = data.tagUser3
                        users.add(u)
                    }

                    if (view != null) {
                        bindView()
                    }
                }

                override fun onError(e: String?) {
                    item = null
                    callback.triggerBackPress()
                }
            })
            .execute(GalleryDetailEndpoint(
                callback.countries, callback.languages,
                callback.fishes, callback.fishings))
    }

    /**
     * Does nothing unless validate passes. Fish and country ids are sent wrapped in semicolons, so
     * a fish id of 5 becomes ";5;". The country is always sent, because validate has ensured it is
     * set. Size, weight, name and cities are sent as raw text, empty strings included. A missing
     * GPS tag is sent as an empty category with id 0, which clears it.
     */
    private fun send() {
        if (validate() && item != null) {

            val params = Bundle()
            params.putString("lang", callback.language)
            params.putLong("id_user", callback.loggedUser.id)
            params.putString("hash", callback.loggedUser.hash)
            // The id parameter is added only when the item has a non-null id.
            item!!.id?.let { params.putLong("id", it) }

            if (item!!.fish != null) {
                params.putString("gallery_filter_item_ids_fish_type", ";${item!!.fish?.id};")
            }
            params.putString("gallery_filter_item_ids_country", ";${item!!.country?.id};")
            if (item!!.fishing != null) {
                item!!.fishing?.id?.let { params.putLong("id_fishing_type", it) }
            }
            params.putString("fish_size", requireView().findViewById<EditText>(R.id.gallery_edit_item_fish_size).text.toString())
            params.putString("fish_weight", requireView().findViewById<EditText>(R.id.gallery_edit_item_fish_weight).text.toString())
            params.putString("name", requireView().findViewById<NoMenuEditText>(R.id.gallery_edit_item_name).text.toString())
            params.putString("city", requireView().findViewById<EditText>(R.id.gallery_edit_item_city).text.toString())
            params.putString("city_2", requireView().findViewById<EditText>(R.id.gallery_edit_item_city_2).text.toString())
            params.putInt("state", if (requireView().findViewById<CheckBox>(R.id.gallery_edit_status).isChecked) 1 else 0)

            if (item!!.tagGps != null) {
                params.putString("tag_item_category", item!!.tagGps.apiSectionId)
                params.putLong("tag_item_id", item!!.tagGps.id)
            } else {
                params.putString("tag_item_category", "")
                params.putLong("tag_item_id", 0)
            }

            // Tagged users go out as tag_user_1_id, tag_user_2_id and so on, following list order.
            users.forEachIndexed { index, topProfile ->
                params.putLong("tag_user_${(index + 1)}_id", topProfile.user.id)
            }
            // A blank gear is skipped but its index still counts. For example, ["rod", " ",
            // "reel"] sends gear_1 and gear_3.
            gears.forEachIndexed { index, gear ->
                if (gear.trim { it <= ' ' }.isNotEmpty()) {
                    params.putString("gear_${(index + 1)}", gear)
                }
            }

            // This dialog cannot be cancelled by the user. It closes on both success and error, so
            // the form stays blocked until the reply arrives.
            val pd = ProgressDialog.show(context, null, getString(R.string.message_loading), false, false)
            DownloadTask(context)
                .setData(params).setCallback(object : RestCallback<Any> {
                    override fun onSuccess(data: Any?) {
                        pd.dismiss()
                        // By the time the reply arrives the fragment may be detached, so the
                        // activity is checked first. The host is cast to MainActivity to reach its
                        // fragment manager before going back.
                        if (activity != null) {
                            val fragmentManager = (activity as MainActivity).mainFragmentManager
                            callback.triggerBackPress()
                            val bundle = Bundle()
                            // After going back, POSITION_GALLERY is rebound with BIND_TYPE_REFRESH.
                            // The same pair is used after a delete.
                            bundle.putInt("bind_type", GalleryFragment.BIND_TYPE_REFRESH)
                            fragmentManager.bindItem(HomePagesAdapter.POSITION_GALLERY, bundle)
                        }
                    }

                    override fun onError(e: String?) {
                        pd.dismiss()
                    }
                })
                .execute(EditGalleryEndpoint())
        }
    }

    /**
     * Shows a confirmation bottom sheet while an item is loaded. The delete button sends the
     * request and closes the sheet at once without waiting for the reply. Success goes back and
     * refreshes the gallery page, as send does, and an error is ignored.
     */
    private fun delete() {
        if (item != null) {
            val bottomSheetDialog = BottomSheetDialog(requireContext())
            val sheetView =  layoutInflater.inflate(R.layout.edit_about_delete_dialog, null)

            val deleteButton = sheetView.findViewById<ImageButton>(R.id.delete_about_d_delete)
            val cancelButton = sheetView.findViewById<ImageButton>(R.id.delete_about_d_cancel)

            bottomSheetDialog.setContentView(sheetView)
            bottomSheetDialog.show()

            cancelButton.setOnClickListener {
                bottomSheetDialog.dismiss()
            }
            deleteButton.setOnClickListener {
                val b = Bundle()
                b.putString("lang", callback.language)
                b.putLong("id_user", callback.loggedUser.id)
                b.putString("hash", callback.loggedUser.hash)
                item?.id?.let { b.putLong("id", it) }
                DownloadTask(context)
                    .setData(b).setCallback(object : RestCallback<Any> {
                        override fun onSuccess(data: Any?) {
                            if (activity != null) {
                                val fragmentManager = (activity as MainActivity).mainFragmentManager
                                callback.triggerBackPress()
                                val bundle = Bundle()
                                bundle.putInt("bind_type", GalleryFragment.BIND_TYPE_REFRESH)
                                fragmentManager.bindItem(HomePagesAdapter.POSITION_GALLERY, bundle)
                            }
                        }

                        override fun onError(e: String?) {
                        }
                    })
                    .execute(DeleteGalleryEndpoint())

                bottomSheetDialog.dismiss()
            }
        }
    }

    /**
     * Only the first failing check shows a toast. A name made only of spaces or control characters
     * counts as empty, and a country is required.
     */
    private fun validate(): Boolean {
        if (item == null) {
            return false
        }

        val name = requireView().findViewById<NoMenuEditText>(R.id.gallery_edit_item_name).text.toString()
        if (name.trim { it <= ' ' }.isEmpty()) {
            Toast.makeText(context, getString(R.string.add_alert_name), Toast.LENGTH_SHORT).show()
            return false
        }

        if (item != null && item!!.country == null) {
            Toast.makeText(context, getString(R.string.add_alert_country), Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    /**
     * Opens the country picker as a child dialog with the current country preselected, and adds it
     * to the back stack under its class name. onSelectCountry is this fragment's side of
     * CountrySelectListener. The fish and fishing pickers follow the same pattern.
     */
    private fun chooseCountry() {
        if (item != null) {
            var fragmentTransaction = childFragmentManager.beginTransaction()
            var fragment = CountryPickerFragment.newInstance(item!!.country)
            fragmentTransaction.addToBackStack(fragment.javaClass.simpleName)
            fragment.show(fragmentTransaction, fragment.javaClass.simpleName)
        }
    }

    override fun onMultipleSelect(countries: MutableList<Country>?) {
    }

    /**
     * Stores the country, or null to clear it, on the item, then updates the label, flag and clear
     * icon. The flag comes from the assets folder under the lowercased ISO code, so "CZ" loads
     * flags/cz.png. Clearing restores the placeholder text and hides the flag.
     */
    override fun onSelectCountry(country: Country?) {
        if (item != null) {
            item!!.country = country
            if (country != null) {
                requireView().findViewById<Button>(R.id.gallery_edit_choose_country).text = country.name
                GlideApp.with(this)
                    .load(Uri.parse("file:///android_asset/flags/${country.iso.lowercase()}.png"))
                    .dontAnimate()
                    .into(requireView().findViewById<CircleImageView>(R.id.gallery_edit_choose_country_flag))
                requireView().findViewById<CircleImageView>(R.id.gallery_edit_choose_country_flag).visibility = View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_countries).setImageResource(R.drawable.ic_close_white_24dp)
            } else {
                requireView().findViewById<Button>(R.id.gallery_edit_choose_country).text = getString(R.string.add_item_country)
                // Resource id 0 removes the current flag image before the view is hidden.
                requireView().findViewById<CircleImageView>(R.id.gallery_edit_choose_country_flag).setImageResource(0)
                requireView().findViewById<CircleImageView>(R.id.gallery_edit_choose_country_flag).visibility = View.GONE
                requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_countries).setImageResource(R.drawable.ic_arrow_down)
            }
        }
    }

    private fun chooseFish() {
        if (item != null) {
            var fragmentTransaction = childFragmentManager.beginTransaction()
            var fragment = FishPickerFragment.newInstance(item!!.fish)
            fragmentTransaction.addToBackStack(fragment.javaClass.simpleName)
            fragment.show(fragmentTransaction, fragment.javaClass.simpleName)
        }
    }

    override fun onMultipleSelectFishes(fishes: MutableList<Fish>?) {
    }

    /**
     * Works like onSelectCountry without a flag. Null restores the placeholder label and the arrow
     * icon.
     */
    override fun onSelectFish(fish: Fish?) {
        if (item != null) {
            item!!.fish = fish
            if (fish != null) {
                requireView().findViewById<Button>(R.id.gallery_edit_choose_fish).text = fish.name
                requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_fishes).setImageResource(R.drawable.ic_close_white_24dp)
            } else {
                requireView().findViewById<Button>(R.id.gallery_edit_choose_fish).text = getString(R.string.add_fish_type)
                requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_fishes).setImageResource(R.drawable.ic_arrow_down)
            }
        }
    }

    private fun chooseFishing() {
        if (item != null) {
            var fragmentTransaction = childFragmentManager.beginTransaction()
            var fragment = FishingPickerFragment.newInstance(item!!.fishing)
            fragmentTransaction.addToBackStack(fragment.javaClass.simpleName)
            fragment.show(fragmentTransaction, fragment.javaClass.simpleName)
        }
    }

    override fun onMultipleSelectFishing(fishings: MutableList<Fishing>?) {
    }

    /**
     * Stores the fishing type on the item and mirrors it in the button label and icon. Null resets
     * both.
     */
    override fun onSelectFishing(fishing: Fishing?) {
        if (item != null) {
            item!!.fishing = fishing
            if (fishing != null) {
                requireView().findViewById<Button>(R.id.add_choose_fishing).text = fishing.name
                requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_fishing).setImageResource(R.drawable.ic_close_white_24dp)
            } else {
                requireView().findViewById<Button>(R.id.add_choose_fishing).text = getString(R.string.add_fishing_type)
                requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_fishing).setImageResource(R.drawable.ic_arrow_down)
            }
        }
    }

    /**
     * Hands the current gear list to the picker so it opens with the existing choices.
     */
    private fun chooseGear() {
        var fragmentTransaction = childFragmentManager.beginTransaction()
        var fragment = GearPickerFragment.newInstance(gears)
        fragmentTransaction.addToBackStack(fragment.javaClass.simpleName)
        fragment.show(fragmentTransaction, fragment.javaClass.simpleName)
    }

    /**
     * A null list becomes an empty one. The label joins the names with ", " and drops the trailing
     * separator, so ["rod", "reel"] shows "rod, reel". The list is non-empty in that branch, so
     * there are always at least two characters to drop.
     */
    override fun onSelectGear(gears: MutableList<String>?) {
        this.gears = if (gears != null) gears!! else ArrayList()
        if (gears != null && gears!!.isNotEmpty()) {
            var g = StringBuilder()
            for (gg in gears!!) {
                g.append(gg).append(", ")
            }
            g.setLength(g.length - 2)
            requireView().findViewById<Button>(R.id.add_choose_gear).text = g.toString()
            requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_gear).setImageResource(R.drawable.ic_close_white_24dp)
        } else {
            requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_gear).setImageResource(R.drawable.ic_filter_add)
            requireView().findViewById<Button>(R.id.add_choose_gear).setText(R.string.add_gear)
        }
    }

    /**
     * Hands the current tagged users to the picker so it opens with the existing choices.
     */
    private fun chooseFriends() {
        var fragmentTransaction = childFragmentManager.beginTransaction()
        var fragment = FriendsPickerFragment.newInstance(users)
        fragmentTransaction.addToBackStack(fragment.javaClass.simpleName)
        fragment.show(fragmentTransaction, fragment.javaClass.simpleName)
    }

    /**
     * Builds the label the same way as onSelectGear, from each user's displayName. An empty or
     * null list shows the default tag text.
     */
    override fun onMultipleSelectUsers(users: MutableList<TopProfile>?) {
        this.users = if (users != null) users!! else ArrayList()
        if (users != null && users!!.isNotEmpty()) {
            var u = StringBuilder()
            for (uu in users!!) {
                u.append(uu.user.displayName).append(", ")
            }
            u.setLength(u.length - 2)
            requireView().findViewById<Button>(R.id.add_choose_friends).text = u.toString()
            requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_friends).setImageResource(R.drawable.ic_close_white_24dp)
        } else {
            requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_friends).setImageResource(R.drawable.ic_filter_add)
            requireView().findViewById<Button>(R.id.add_choose_friends).setText(R.string.tag_friends)
        }
    }

    /**
     * Opens with the item's current GPS tag, or none while the item is not loaded.
     */
    private fun chooseGps() {
        var fragmentTransaction = childFragmentManager.beginTransaction()
        var fragment = GpsPickerFragment.newInstance(item?.tagGps)
        fragmentTransaction.addToBackStack(fragment.javaClass.simpleName)
        fragment.show(fragmentTransaction, fragment.javaClass.simpleName)
    }

    /**
     * The item parameter hides the field of the same name, so the field is reached as this.item.
     * If the gallery item is not loaded yet, the choice is not stored but the label still changes.
     */
    override fun onGpsItemClick(item: GpsItem?, position: Int) {
        this.item?.tagGps = item
        if (item != null) {
            requireView().findViewById<Button>(R.id.add_choose_gps).text = item.name
            requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_gps).setImageResource(R.drawable.ic_close_white_24dp)
        } else {
            requireView().findViewById<Button>(R.id.add_choose_gps).setText(R.string.tag_gps)
            requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_gps).setImageResource(R.drawable.ic_arrow_down)
        }
    }

    /**
     * Shows the name's current length and colours it by whether the name is empty. For example,
     * "Pike" shows 4 in the countOn colour.
     */
    private fun updateCounter() {
        if (requireView().findViewById<TextView>(R.id.name_length) != null
            && requireView().findViewById<NoMenuEditText>(R.id.gallery_edit_item_name) != null) {
            requireView().findViewById<TextView>(R.id.name_length).text =
                requireView().findViewById<NoMenuEditText>(R.id.gallery_edit_item_name).text?.length.toString()
            if (requireView().findViewById<NoMenuEditText>(R.id.gallery_edit_item_name).text != null
                && requireView().findViewById<NoMenuEditText>(R.id.gallery_edit_item_name).text!!.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.name_length).setTextColor(countOn)
            } else {
                requireView().findViewById<TextView>(R.id.name_length).setTextColor(countOff)
            }
        }
    }
}
