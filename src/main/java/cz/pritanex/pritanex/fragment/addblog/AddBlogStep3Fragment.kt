/*
 * Runs the third step of a multi-step blog-post form: up to six photo or video slots, a country, a
 * fish, a city, and a fish size and weight. State lives in one BlogItem and is mirrored into a
 * shared Bundle that travels between steps. onCreate and onViewCreated rebuild the item from that
 * Bundle, and init draws the restored slots. Taps on slots launch a picker, and onActivityResult
 * writes the chosen media into the slot held in waitForPosition. next validates and moves forward
 * to step 4, while onBackPressed writes the item back into the Bundle for the previous step.
 */
package cz.pritanex.pritanex.fragment.addblog

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.canhub.cropper.CropImage
import com.google.android.material.bottomsheet.BottomSheetDialog

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.AddAboutPhotoActivity
import cz.pritanex.pritanex.fragment.BaseFragment
import cz.pritanex.pritanex.fragment.CountryPickerFragment
import cz.pritanex.pritanex.fragment.FishPickerFragment
import cz.pritanex.pritanex.listener.CountrySelectListener
import cz.pritanex.pritanex.listener.FishSelectListener
import cz.pritanex.pritanex.model.BlogItem
import cz.pritanex.pritanex.model.Country
import cz.pritanex.pritanex.model.Fish
import cz.pritanex.pritanex.model.UserInfo
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.LoggedUserInfoEndpoint
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.util.GlideApp

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream
import java.util.regex.Pattern

class AddBlogStep3Fragment : BaseFragment(), CountrySelectListener, FishSelectListener {
    /**
     * Created fresh in onCreate, so it is non-null from then on. Its four lists each hold six
     * entries, where index 0..5 matches slot position 1..6.
     */
    private var item: BlogItem? = null
    /**
     * Slot position (1..6) whose picker or permission result is pending. It is saved in the
     * instance state so a result that arrives after recreation still lands in the right slot.
     */
    private var waitForPosition = 0
    /**
     * Bundle shared across the form's steps. It is read to restore fields, filled by goingBack and
     * step 4's result, and handed forward in next.
     */
    private var data: Bundle? = null

    /**
     * Builds an empty six-slot item. Types use 0 for empty, 1 for photo and 2 for video, and media
     * strings start blank. The real values are filled later in onViewCreated from data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            data = requireArguments().getBundle("data")
        }
        item = BlogItem()
        item!!.types = listOf(0, 0, 0, 0, 0, 0) as MutableList<Int?>
        item!!.images = listOf("", "", "", "", "", "")
        item!!.videoIds = listOf("", "", "", "", "", "")
        item!!.videoUrls = listOf("", "", "", "", "", "")
        if (savedInstanceState != null) {
            waitForPosition = savedInstanceState.getInt("wait_position", 0)
        }
    }

    /**
     * Only the pending slot position is kept here. The item's contents are rebuilt from the
     * arguments Bundle on recreation, not from this state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("wait_position", waitForPosition)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_blog_step3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pan mode keeps focused inputs visible under the keyboard. onDestroyView puts back resize
        // mode.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        requireView().findViewById<LinearLayout>(R.id.first_photo_btn).setOnClickListener(itemClickListener)
        requireView().findViewById<ImageView>(R.id.edit_about_image_1).setOnClickListener(itemClickListener)
        requireView().findViewById<ImageView>(R.id.edit_about_image_2).setOnClickListener(itemClickListener)
        requireView().findViewById<ImageView>(R.id.edit_about_image_3).setOnClickListener(itemClickListener)
        requireView().findViewById<ImageView>(R.id.edit_about_image_4).setOnClickListener(itemClickListener)
        requireView().findViewById<ImageView>(R.id.edit_about_image_5).setOnClickListener(itemClickListener)
        requireView().findViewById<ImageView>(R.id.edit_about_image_6).setOnClickListener(itemClickListener)
        requireView().findViewById<ImageButton>(R.id.edit_About_trash_1).setOnClickListener(trashClickListener)
        requireView().findViewById<ImageButton>(R.id.edit_About_trash_2).setOnClickListener(trashClickListener)
        requireView().findViewById<ImageButton>(R.id.edit_About_trash_3).setOnClickListener(trashClickListener)
        requireView().findViewById<ImageButton>(R.id.edit_About_trash_4).setOnClickListener(trashClickListener)
        requireView().findViewById<ImageButton>(R.id.edit_About_trash_5).setOnClickListener(trashClickListener)
        requireView().findViewById<ImageButton>(R.id.edit_About_trash_6).setOnClickListener(trashClickListener)
        requireView().findViewById<Button>(R.id.blog_add_next).setOnClickListener { next() }
        requireView().findViewById<LinearLayout>(R.id.add_blog_back).setOnClickListener { callback.triggerBackPress() }
        requireView().findViewById<Button>(R.id.add_choose_country).setOnClickListener { chooseCountry() }
        requireView().findViewById<Button>(R.id.add_choose_fish).setOnClickListener { chooseFish() }
        requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_countries).setOnClickListener { onSelectCountry(null) }

        if (item != null) {
            // Restores each slot from keys type_1..type_6. A missing key reads as 0, an empty
            // slot. Only the strings that match the slot's type are read, so a photo slot ignores
            // any leftover video keys.
            for (i in 1..item!!.types.size) {
                item!!.types.set(i - 1, if (data != null) data!!.getInt("type_$i") else 0)
                if (item!!.types[i - 1] == 1) {
                    item!!.images.set(i - 1, data?.getString("image_$i") ?: "")
                } else if (item!!.types[i - 1] == 2) {
                    item!!.videoUrls.set(i - 1, data?.getString("video_url_$i") ?: "")
                    item!!.videoIds.set(i - 1, data?.getString("video_id_$i") ?: "")
                }
            }
            // The country is rebuilt only when country_id is present, which goingBack writes only
            // when a country was chosen.
            if (item!!.country == null && data != null && data!!.containsKey("country_id")) {
                val country = Country()
                country.id = data!!.getLong("country_id")
                country.name = data!!.getString("country_name")
                country.iso = data!!.getString("country_iso")
                item!!.country = country
            }
            if (item!!.fish == null && data != null && data!!.containsKey("fish_id")) {
                val fish = Fish()
                fish.id = data!!.getLong("fish_id")
                fish.name = data!!.getString("fish_name")
                item!!.fish = fish
            }
            // Without data the city stays null and the number fields stay 0. Sizes or weights of 0
            // leave their inputs empty rather than showing "0".
            item!!.city = if (data != null) data!!.getString("city") else null
            requireView().findViewById<EditText>(R.id.add_item_city).setText(item!!.city)
            item!!.fishSize = if (data != null) data!!.getInt("fish_size") else 0
            if (item!!.fishSize > 0) {
                requireView().findViewById<EditText>(R.id.add_item_fish_size)
                    .setText(item!!.fishSize.toString())
            }
            item!!.fishWeight = if (data != null) data!!.getInt("fish_weight") else 0
            if (item!!.fishWeight > 0) {
                requireView().findViewById<EditText>(R.id.add_item_fish_weight)
                    .setText(item!!.fishWeight.toString())
            }
        }

        // With no restored country, the user's own country is used as the default. If the user
        // info is missing, it is downloaded first and the default is applied only once it has
        // arrived.
        if (item == null || item!!.country == null) {
            if (callback.loggedUser.userInfo == null) {
                downloadUser(Runnable {//after download
                    if (callback.loggedUser.userInfo != null) {
                        setDefaultCountry()
                    }
                })
            } else {
                setDefaultCountry()
            }
        } else {
            onSelectCountry(item!!.country)
        }
        // Called even for a null fish, so the button text and the clear icon are always set to
        // match the item.
        onSelectFish(item?.fish)
        // Replaces the listener set earlier on this button. When a country is set the button
        // clears it, and when none is set it opens the picker.
        requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_countries).setOnClickListener {
            if (item != null) {
                if (item!!.country != null) {
                    onSelectCountry(null)
                } else {
                    chooseCountry()
                }
            }
        }
        requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_fishes).setOnClickListener {
            if (item != null) {
                if (item!!.fish != null) {
                    onSelectFish(null)
                } else {
                    chooseFish()
                }
            }
        }
        // The three watchers swap each input's background between the idle and the active
        // drawable, depending on whether its text is blank.
        requireView().findViewById<EditText>(R.id.add_item_city).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(editable: Editable) {
                    if (editable.isBlank()) {
                        requireView().findViewById<EditText>(R.id.add_item_city).setBackgroundResource(R.drawable.add_bazzar_input)
                    } else {
                        requireView().findViewById<EditText>(R.id.add_item_city).setBackgroundResource(R.drawable.add_bazzar_input_active)
                    }
                }
            })
        requireView().findViewById<EditText>(R.id.add_item_fish_size).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(editable: Editable) {
                    if (editable.isBlank()) {
                        requireView().findViewById<EditText>(R.id.add_item_fish_size).setBackgroundResource(R.drawable.add_bazzar_input)
                    } else {
                        requireView().findViewById<EditText>(R.id.add_item_fish_size).setBackgroundResource(R.drawable.add_bazzar_input_active)
                    }
                }
            })
        requireView().findViewById<EditText>(R.id.add_item_fish_weight).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(editable: Editable) {
                    if (editable.isBlank()) {
                        requireView().findViewById<EditText>(R.id.add_item_fish_weight).setBackgroundResource(R.drawable.add_bazzar_input)
                    } else {
                        requireView().findViewById<EditText>(R.id.add_item_fish_weight).setBackgroundResource(R.drawable.add_bazzar_input_active)
                    }
                }
            })
        // Runs after the item has been restored, so the thumbnails match the restored slot types.
        init()
    }

    /**
     * Draws each filled slot: a photo from its stored URL or URI, or a video as the thumbnail for
     * its id on img.youtube.com. Filling slot 1 swaps the large first-photo placeholder for the
     * scrolling row, and each filled slot shows its trash button.
     */
    private fun init() {
        if (item != null) {
            for (i in item!!.types.indices) {
                val position = i + 1
                if (item!!.types[i] == 1) {
                    val url = item!!.images[i]
                    Log.d("url", "$i - $url")
                    if (url.startsWith("https://")) {
                        GlideApp.with(this)
                            .load(url)
                            .into(getImageByPosition(position)!!)
                    } else {
                        GlideApp.with(this)
                            .load(url)
                            .into(getImageByPosition(position)!!)
                    }
                    if (i == 0) {
                        requireView().findViewById<ConstraintLayout>(R.id.first_photo).visibility = View.GONE
                        requireView().findViewById<HorizontalScrollView>(R.id.all_photos).visibility = View.VISIBLE
                    }
                    val trash = getTrashByPosition(position)
                    trash?.visibility = View.VISIBLE
                } else if (item!!.types[i] == 2) {
                    GlideApp.with(this).load("https://img.youtube.com/vi/" + item!!.videoIds[i] + "/hqdefault.jpg").into(getImageByPosition(position)!!)
                    if (i == 0) {
                        requireView().findViewById<ConstraintLayout>(R.id.first_photo).visibility = View.GONE
                        requireView().findViewById<HorizontalScrollView>(R.id.all_photos).visibility = View.VISIBLE
                    }
                    Log.d("video id", item!!.videoIds[i])
                    Log.d("video url", item!!.videoUrls[i])
                    val trash = getTrashByPosition(position)
                    trash?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Records the target slot before launching the picker, because the result callback carries no
     * position. The result comes back under REQUEST_ITEM.
     */
    private fun choosePhoto(position: Int) {
        waitForPosition = position
        val i = Intent(context, AddAboutPhotoActivity::class.java)
        i.putExtra("color", "white")
        startActivityForResult(i, REQUEST_ITEM)
    }

    /**
     * Resumes the tap that was waiting for storage permission, using the slot saved before the
     * request. A denial does nothing. Permission results and activity results arrive through
     * separate callbacks, so REQUEST_STORAGE and REQUEST_ITEM sharing a value does not mix them
     * up.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_STORAGE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            choosePhoto(waitForPosition)
        }
    }

    /**
     * A country shows its name and a flag loaded from assets/flags/<iso in lower case>.png, and
     * the side button becomes a close icon. Null resets the label, hides the flag and shows a
     * drop-down arrow.
     */
    override fun onSelectCountry(country: Country?) {
        if (item != null) {
            item!!.country = country
        }
        if (country != null && context != null && activity != null) {
            requireView().findViewById<Button>(R.id.add_choose_country).text = country.name
            GlideApp.with(this)
                .load(Uri.parse("file:///android_asset/flags/" + country.iso.lowercase() + ".png"))
                .dontAnimate()
                .into(requireView().findViewById<CircleImageView>(R.id.add_choose_country_flag))
            requireView().findViewById<CircleImageView>(R.id.add_choose_country_flag).visibility = View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_countries).setImageResource(R.drawable.ic_close)
        } else {
            requireView().findViewById<Button>(R.id.add_choose_country).text = getString(R.string.add_item_country)
            requireView().findViewById<CircleImageView>(R.id.add_choose_country_flag).setImageResource(0)
            requireView().findViewById<CircleImageView>(R.id.add_choose_country_flag).visibility = View.GONE
            requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_countries).setImageResource(R.drawable.ic_arrow_down)
        }
    }

    /**
     * Only single selection is used in this step, so the multi-select callbacks do nothing.
     */
    override fun onMultipleSelect(countries: List<Country>?) {}
    override fun onMultipleSelectFishes(fishes: List<Fish>?) {}
    /**
     * Stores the fish on the item and mirrors it in the button label and icon, the same way
     * onSelectCountry does.
     */
    override fun onSelectFish(fish: Fish?) {
        if (item != null) {
            item!!.fish = fish
        }
        if (fish != null) {
            requireView().findViewById<Button>(R.id.add_choose_fish).text = fish.name
            requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_fishes).setImageResource(R.drawable.ic_close)
        } else {
            requireView().findViewById<Button>(R.id.add_choose_fish).text = getString(R.string.add_fish_type)
            requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_fishes).setImageResource(R.drawable.ic_arrow_down)
        }
    }

    /**
     * Prepares a cropped bitmap off the main thread, then shows it in the pending slot. Before
     * scaling it also JPEG-encodes the full-size bitmap at quality 100 into a Base64 string.
     */
    private inner class BitmapTask : AsyncTask<Bitmap?, Void?, Bitmap>() {
        private var photoString: String? = null
        /**
         * Target width in pixels for downscaling.
         */
        private val WIDTH = 1000
        override fun doInBackground(vararg params: Bitmap?): Bitmap {
            var bitmap = params[0]
            val outputStream = ByteArrayOutputStream()
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            photoString = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)
            val width = bitmap.width
            val height = bitmap.height
            // The height is scaled by the same ratio as the width. For example, 2500x2000 becomes
            // 1000x800. Bitmaps 1000 px wide or narrower are returned
            // unchanged.
            if (width > WIDTH) {
                // The product is computed in Long, so height times 1000 cannot overflow Int before
                // the division.
                val h = (height.toLong() * WIDTH / width).toInt()
                bitmap = Bitmap.createScaledBitmap(bitmap, WIDTH, h, false)
            }
            return bitmap
        }

        /**
         * Runs on the main thread. It uses waitForPosition as it stands at that moment, so the
         * bitmap goes to whichever slot was last picked.
         */
        override fun onPostExecute(bitmap: Bitmap?) {
            if (bitmap != null) {
                getImageByPosition(waitForPosition)?.setImageBitmap(bitmap)
                getTrashByPosition(waitForPosition)?.visibility = View.VISIBLE
            } else {
                getImageByPosition(waitForPosition)?.setImageResource(0)
            }
        }
    }

    /**
     * Scans the app's country list on a worker thread for the first ISO code equal to the user's,
     * ignoring case. The match is applied on the UI thread. With no match the country stays unset,
     * and validate will then block next.
     */
    private fun setDefaultCountry() {
        if (callback == null) {
            return
        }
        val countryIso: String = callback.loggedUser.userInfo.country
        Thread(Runnable {// look up the user's country by its ISO code
            for (country in callback.countries) {
                if (country.iso.equals(countryIso, ignoreCase = true)) {
                    requireActivity().runOnUiThread { onSelectCountry(country) }
                    break
                }
            }
        }).start()
    }

    /**
     * Loads the logged-in user's info with lang, id_user and hash. On success it stores the info
     * on callback.loggedUser, hands it back through callback.setUser and then runs afterDownload.
     */
    private fun downloadUser(afterDownload: Runnable?) {
        val params = Bundle()
        val user = callback.loggedUser
        params.putString("lang", callback.language)
        params.putLong("id_user", user.id)
        params.putString("hash", user.hash)
        DownloadTask(context)
            .setParameters(params)
            .setCallback(object : RestCallback<UserInfo> {
                override fun onSuccess(item: UserInfo) {
                    if (callback != null) {
                        val user = callback.loggedUser
                        user.userInfo = item
                        callback.setUser(user)
                        afterDownload?.run()
                    }
                }

                // Errors are ignored, so afterDownload never runs and no default country is set.
                override fun onError(message: String) {}
            })
            .execute(LoggedUserInfoEndpoint(callback.countries))
    }

    /**
     * Opens the picker only for an empty slot: type 0, a photo whose URL is blank or the text
     * "null", or a video with a blank id. Since && binds tighter than ||, each type test pairs
     * with its own string check. Taps on filled slots do nothing, and removal goes through the
     * trash button.
     */
    private val itemClickListener = View.OnClickListener { v: View ->
        val position = getPositionByView(v)
        if (position == -1 || item == null) {
            return@OnClickListener
        }
        if (item!!.types[position - 1] == 0 || item!!.types[position - 1] == 1 && item!!.images[position - 1].trim().isEmpty() || item!!.types[position - 1] == 1 && item!!.images[position - 1].trim() == "null" || item!!.types[position - 1] == 2 && item!!.videoIds[position - 1].trim().isEmpty()) {
            // From Android 13 (TIRAMISU) the write-storage check is skipped and the picker opens
            // at once. Below that the permission is requested first, and
            // onRequestPermissionsResult continues with the saved slot.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                choosePhoto(position)
            } else {
                waitForPosition = position
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_STORAGE)

            }
        }
    }
    /**
     * Asks for confirmation in a bottom sheet before emptying a slot. Deleting clears the image
     * and hides the trash button. It resets all four lists at that index, and the other slots are
     * not shifted.
     */
    private val trashClickListener = View.OnClickListener { view ->
        val position = getPositionByView(view)
        if (position == -1 || item == null || context == null) {
            return@OnClickListener
        }
        val dialog = BottomSheetDialog(requireContext())
        val row = layoutInflater.inflate(R.layout.edit_about_delete_dialog, null)
        val delete = row.findViewById<ImageButton>(R.id.delete_about_d_delete)
        val cancel = row.findViewById<ImageButton>(R.id.delete_about_d_cancel)
        dialog.setContentView(row)
        dialog.show()
        cancel.setOnClickListener { dialog.dismiss() }
        delete.setOnClickListener {
            val img = getImageByPosition(position)
            img?.setImageResource(0)
            val trash = getTrashByPosition(position)
            trash?.visibility = View.INVISIBLE
            // Emptying slot 1 brings back the large first-photo placeholder. Slot 1 must be filled
            // for validate to pass.
            if (position == 1) {
                requireView().findViewById<ConstraintLayout>(R.id.first_photo).visibility = View.VISIBLE
                requireView().findViewById<HorizontalScrollView>(R.id.all_photos).visibility = View.GONE
            }
            item!!.types[position - 1] = 0
            item!!.images[position - 1] = ""
            item!!.videoIds[position - 1] = ""
            item!!.videoUrls[position - 1] = ""
            dialog.dismiss()
        }
    }
    /**
     * Maps a clicked view to its slot position 1..6, or -1 for an unknown view. Both the
     * first-photo button and image 1 map to slot 1, and each trash button maps to the slot of its
     * image.
     */
    private fun getPositionByView(v: View): Int {
        if (v == requireView().findViewById<LinearLayout>(R.id.first_photo_btn) || v == requireView().findViewById<ImageView>(R.id.edit_about_image_1) || v == requireView().findViewById<ImageButton>(R.id.edit_About_trash_1)) {
            return 1
        }
        if (v === requireView().findViewById<ImageView>(R.id.edit_about_image_2) || v === requireView().findViewById<ImageButton>(R.id.edit_About_trash_2)) {
            return 2
        }
        if (v === requireView().findViewById<ImageView>(R.id.edit_about_image_3) || v === requireView().findViewById<ImageButton>(R.id.edit_About_trash_3)) {
            return 3
        }
        if (v === requireView().findViewById<ImageView>(R.id.edit_about_image_4) || v === requireView().findViewById<ImageButton>(R.id.edit_About_trash_4)) {
            return 4
        }
        if (v === requireView().findViewById<ImageView>(R.id.edit_about_image_5) || v === requireView().findViewById<ImageButton>(R.id.edit_About_trash_5)) {
            return 5
        }
        return if (v === requireView().findViewById<ImageView>(R.id.edit_about_image_6) || v === requireView().findViewById<ImageButton>(R.id.edit_About_trash_6)) {
            6
        } else -1
    }

    /**
     * Only positions 1..6 are valid. Any other value throws, whereas getTrashByPosition returns
     * null for the same input.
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
     * Shows the country picker as a dialog through the child fragment manager, preselected with
     * the current country. This fragment implements CountrySelectListener, whose onSelectCountry
     * stores a choice.
     */
    private fun chooseCountry() {
        val ft = childFragmentManager.beginTransaction()
        val dialogFragment = CountryPickerFragment.newInstance(if (item != null) item!!.country else null)
        ft.addToBackStack(dialogFragment.javaClass.simpleName)
        dialogFragment.show(ft, dialogFragment.javaClass.simpleName)
    }

    private fun chooseFish() {
        val ft = childFragmentManager.beginTransaction()
        val dialogFragment = FishPickerFragment.newInstance(if (item != null) item!!.fish else null)
        ft.addToBackStack(dialogFragment.javaClass.simpleName)
        dialogFragment.show(ft, dialogFragment.javaClass.simpleName)
    }

    /**
     * Blocks on failed validation, which shows a toast. Otherwise it copies the text inputs into
     * the item and opens step 4 with this fragment as its target under REQUEST_TARGET, so step 4's
     * result returns to onActivityResult.
     */
    private fun next() {
        if (item == null) {
            return
        }
        if (validate(item!!)) {
            createItem(item!!)

            if (data == null) {
                data = Bundle()
            }

            val fragment = AddBlogStep4Fragment.newInstance(item!!, data!!, this, REQUEST_TARGET)
            callback.replaceFragment(fragment, true)
        }
    }

    /**
     * Blank inputs keep the values restored in onViewCreated. Text that does not parse falls back
     * to 0, for example "12.5", or "99999999999", which is beyond the Int range.
     */
    private fun createItem(item: BlogItem) {
        item.city = requireView().findViewById<EditText>(R.id.add_item_city).text.toString()
        val size = requireView().findViewById<EditText>(R.id.add_item_fish_size).text.toString()
        if (size.isNotEmpty()) {
            try {
                item.fishSize = size.toInt()
            } catch (e: NumberFormatException) {
                item.fishSize = 0
            }
        }
        val weight = requireView().findViewById<EditText>(R.id.add_item_fish_weight).text.toString()
        if (weight.isNotEmpty()) {
            try {
                item.fishWeight = weight.toInt()
            } catch (e: NumberFormatException) {
                item.fishWeight = 0
            }
        }
    }

    /**
     * Requires slot 1 to hold a photo or video and a country to be chosen, checked in that order.
     * For example, a filled slot 1 with no country shows "Choose country" and returns false.
     */
    private fun validate(item: BlogItem): Boolean {
        if (item.types[0] == 0) {
            Toast.makeText(context, getString(R.string.gps_add_alert_first_photo), Toast.LENGTH_LONG).show()
            return false
        }
        if (item.country == null) {
            Toast.makeText(context, "Choose country", Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Merges the Bundle that step 4 returns into this step's data. Moving forward again then
        // sends step 4 its own earlier values.
        if (requestCode == REQUEST_TARGET) {
            if (this.data == null) {
                this.data = Bundle()
            }
            this.data!!.putAll(data?.getBundleExtra("data"))
        }
        // The cropper's result URI is turned into a bitmap and handed to BitmapTask. Any load
        // failure is only printed.
        if (requestCode == REQUEST_CROP) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                try {
                    val bitmap = MediaStore.Images.Media.getBitmap(requireContext().contentResolver, result?.uri)
                    BitmapTask().execute(bitmap)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        if (requestCode == REQUEST_ITEM && resultCode == Activity.RESULT_OK) {
            var url: String? = ""
            val type = data?.getIntExtra("type", -1)
            // The photo arrives through static fields on AddAboutPhotoActivity rather than the
            // Intent. They are cleared right after reading, so a later result cannot pick up the
            // same image. The Base64 image is shown without caching, and the URI is stored as the
            // slot's image.
            if (type == 1) {
                //photo is handed over through AddAboutPhotoActivity
                val bmp = AddAboutPhotoActivity.image
                url = AddAboutPhotoActivity.uri
                AddAboutPhotoActivity.image = null
                AddAboutPhotoActivity.uri = null
                val img = getImageByPosition(waitForPosition)
                if (img != null) {
                    GlideApp.with(this)
                        .load(Base64.decode(bmp, Base64.DEFAULT))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(img)
                }
                item!!.types[waitForPosition - 1] = 1
                item!!.images[waitForPosition - 1] = url
            } else if (type == 2) {
                //get video id
                url = data!!.getStringExtra("video_url")
                val pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed/|youtu.be/|/v/|/e/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#&?\\n]*")
                val matcher = pattern.matcher(url)
                val vid = if (matcher.find()) {
                    matcher.group()
                } else {
                    ""
                }
                item!!.types[waitForPosition - 1] = 2
                item!!.videoUrls[waitForPosition - 1] = url
                item!!.videoIds[waitForPosition - 1] = vid
                GlideApp.with(this)
                    .load("https://img.youtube.com/vi/$vid/hqdefault.jpg")
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(getImageByPosition(waitForPosition)!!)

            }
            // The first slot being filled hides the placeholder, the same way init does.
            if (waitForPosition == 1) {
                requireView().findViewById<ConstraintLayout>(R.id.first_photo).visibility = View.GONE
                requireView().findViewById<HorizontalScrollView>(R.id.all_photos).visibility = View.VISIBLE
            }
            val trash = getTrashByPosition(waitForPosition)
            trash?.visibility = View.VISIBLE
        }
    }

    /**
     * When visible, writes the current state into data. It then passes that Bundle under "data" to
     * the target fragment's onActivityResult with its request code and RESULT_OK, so the previous
     * step keeps this step's input. Returns true in every case.
     */
    override fun onBackPressed(): Boolean {
        if (isVisible && view != null) {
            if (data == null) {
                data = Bundle()
            }
            goingBack(data!!)

            var intent = Intent(context, AddBlogStep3Fragment::class.java)
            intent.putExtra("data", data)
            if (targetFragment != null) targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
        }
        return true
    }

    /**
     * Writes one set of keys per slot. Here a is the 0-based list index and i the 1-based key
     * suffix. For example, types [1,2,0,0,0,0] give type_1=1 with image_1, then type_2=2 with
     * video_url_2 and video_id_2, then type_3..type_6=0.
     */
    private fun goingBack(data: Bundle) {
        if (item != null) {
            for ((a, i) in (1..item!!.types.size).withIndex()) {
                data.putInt("type_$i", item!!.types[a]!!)
                if (item!!.types[a] == 1) {
                    data.putString("image_$i", item!!.images[a])
                } else if (item!!.types[a] == 2) {
                    data.putString("video_url_$i", item!!.videoUrls[a])
                    data.putString("video_id_$i", item!!.videoIds[a])
                }
            }
            if (item!!.country != null) {
                // The country is also stored as its id between semicolons, so id 42 becomes
                // ";42;". The fish is stored the same way.
                data.putString("gallery_filter_item_ids_country", ";" + item!!.country!!.id + ";")
                data.putString("country_iso", item!!.country!!.iso)
                data.putString("country_name", item!!.country!!.name)
                data.putLong("country_id", item!!.country!!.id!!)
            }
            if (item!!.fish != null) {
                data.putString("gallery_filter_item_ids_fish_type", ";" + item!!.fish!!.id + ";")
                data.putLong("fish_id", item!!.fish!!.id!!)
                data.putString("fish_name", item!!.fish!!.name)
            }
            data.putString("city", requireView().findViewById<EditText>(R.id.add_item_city).text.toString())
            val size = requireView().findViewById<EditText>(R.id.add_item_fish_size).text.toString()
            // Non-numeric text is stored as 0. A blank input writes nothing, so any value already
            // in data under that key stays.
            if (size.isNotEmpty()) {
                data.putInt("fish_size", size.toIntOrNull() ?: 0)
            }
            val weight = requireView().findViewById<EditText>(R.id.add_item_fish_weight).text.toString()
            if (weight.isNotEmpty()) {
                data.putInt("fish_weight", weight.toIntOrNull() ?: 0)
            }
        }
    }

    override fun toolbarPadding(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Restores the keyboard mode changed in onViewCreated.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun getAnalyticsScreenName(): String {
        // Reported as an edit only when the item carries a positive id.
        return if (item != null && item!!.id != null && item!!.id!! > 0) "blog_edit" else "blog_add"
    }

    companion object {

        /**
         * Request code for the step 4 fragment, whose returned Bundle is merged in
         * onActivityResult.
         */
        private const val REQUEST_TARGET = 66

        // request code of the image cropper activity
        private const val REQUEST_CROP = 203

        /**
         * Writes the item's fishing-type id into the caller's Bundle under id_fishing_type, and
         * fishingTypeId must be non-null. The Bundle is wrapped under "data", which onCreate
         * reads. The target fragment receives this step's state in onBackPressed.
         */
        @JvmStatic
        fun newInstance(item: BlogItem, data: Bundle, target: Fragment, requestCode: Int): AddBlogStep3Fragment {
            val fragment = AddBlogStep3Fragment()
            fragment.setTargetFragment(target, requestCode)
            data.putLong("id_fishing_type", item.fishingTypeId!!)
            val args = Bundle()
            args.putBundle("data", data)
            fragment.arguments = args
            return fragment
        }

        /**
         * Request code for the storage permission, which is resolved in
         * onRequestPermissionsResult.
         */
        private const val REQUEST_STORAGE = 1
        /**
         * Request code for AddAboutPhotoActivity launched from choosePhoto.
         */
        private const val REQUEST_ITEM = 1
    }


}
