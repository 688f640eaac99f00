/*
 * Lets a user edit their profile's about text and up to six media slots, where each slot holds
 * either a photo or a video. The profile is fetched in onCreate and shown on the view once both
 * exist, whichever arrives last. Image and trash taps are mapped to a slot number from 1 to 6.
 * That number is kept in waitForPosition across the permission request, the picker activity and
 * the background bitmap task. Every edit sends its own AboutUpdateEndpoint request at once, and
 * the companion flag updated is raised whenever one is sent.
 */
package cz.pritanex.pritanex.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Html
import android.text.SpannableString
import android.text.TextUtils
import android.text.util.Linkify
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat

import com.canhub.cropper.CropImage
import com.google.android.material.bottomsheet.BottomSheetDialog

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.AddAboutPhotoActivity
import cz.pritanex.pritanex.model.AboutUser
import cz.pritanex.pritanex.rest.AboutEndpoint
import cz.pritanex.pritanex.rest.AboutUpdateEndpoint
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.util.AnalyticsUtils
import cz.pritanex.pritanex.util.GlideApp

import java.io.ByteArrayOutputStream
import java.util.regex.Pattern

class EditAboutFragment : BaseFragment() {

    /**
     * Profile loaded by downloadAbout. It stays null until the request succeeds, and every handler
     * returns early or shows an error while it is null.
     */
    private var about: AboutUser? = null
    /**
     * Slot number, from 1 to 6, that the pending pick, permission request or bitmap task writes
     * into. It is read later by onRequestPermissionsResult, onActivityResult and
     * BitmapTask.onPostExecute.
     */
    private var waitForPosition = 0

    /**
     * Opens the picker only for an empty slot. Tapping a slot that already holds media does
     * nothing; the trash button must clear it first.
     */
    private val itemClickListener = View.OnClickListener { v ->
        val position = getPositionByView(v)
        if (position == -1 || about == null) {
            return@OnClickListener
        }
        // The about arrays are 0-based while slot numbers are 1-based, so slot 3 reads index 2.
        val type = about!!.types[position - 1]
        // A slot counts as empty when its type is 0. It also counts as empty for type 1 with a
        // blank or literal "null" image, or type 2 with a blank video id. For example, type 1 with
        // image " null " trims to "null" and is treated as empty. Any other type is rejected.
        val valid: Boolean = when (type) {
            0 -> true
            1 -> {
                val imageString = about!!.images[position - 1].trim()
                TextUtils.isEmpty(imageString) || imageString == "null"
            }
            2 -> TextUtils.isEmpty(about!!.videoIds[position - 1].trim())
            else -> false
        }
        if (!valid) {
            return@OnClickListener
        }
        // From API 33 the storage permission is not checked at all. Below that, the picker opens
        // directly only if the permission is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) { // "android.permission.WRITE_EXTERNAL_STORAGE"
            choosePhoto(position)
        } else {
            // The slot is remembered here so onRequestPermissionsResult can open the picker for it
            // once the user grants access.
            waitForPosition = position
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_STORAGE)
        }
    }

    /**
     * Asks for confirmation in a bottom sheet, then deletes the slot's media on the server and
     * clears it locally.
     */
    private val trashClickListener = View.OnClickListener { v ->
        val position = getPositionByView(v)
        if (position == -1 || about == null || context == null) {
            return@OnClickListener
        }
        val dialog = BottomSheetDialog(requireContext())
        val sheetView = layoutInflater.inflate(R.layout.edit_about_delete_dialog, null)
        val delete = sheetView.findViewById<ImageButton>(R.id.delete_about_d_delete)
        val cancel = sheetView.findViewById<ImageButton>(R.id.delete_about_d_cancel)
        dialog.setContentView(sheetView)
        dialog.show()
        cancel.setOnClickListener { dialog.dismiss() }
        delete.setOnClickListener {
            // Every update request carries the same lang, id_user and hash fields, followed by
            // fields keyed by slot number.
            val data = Bundle()
            data.putString("lang", callback.language)
            data.putLong("id_user", callback.loggedUser.id)
            data.putString("hash", callback.loggedUser.hash)
            data.putInt("type_$position", about!!.types[position - 1])
            // For slot 2 holding a photo, the request sends type_2 plus image_2_delete=1. Any type
            // other than 1 is sent as a video deletion.
            if (about!!.types[position - 1] == 1) {
                data.putInt("image_${position}_delete", 1)
            } else {
                data.putInt("video_${position}_delete", 1)
            }
            Log.d("data", data.keySet().toString())
            updated = true
            // No callback is set, so the screen is cleared at once whether or not the server
            // accepts the deletion.
            DownloadTask(context).setData(data).execute(AboutUpdateEndpoint())
            val image = getImageByPosition(position)
            image.setImageResource(0)
            val trash = getTrashByPosition(position)
            if (trash != null) {
                trash.visibility = View.INVISIBLE
            }
            // Brings back the single first-photo prompt and hides the scrolling row. This mirrors
            // what bindLayout and onActivityResult do when slot 1 gets content.
            if (position == 0 || position == 1) {
                requireView().findViewById<ConstraintLayout>(R.id.first_photo).visibility = View.VISIBLE
                requireView().findViewById<HorizontalScrollView>(R.id.all_photos).visibility = View.GONE
            }
            // The types entry is left as it was. Because the image and video strings are blanked,
            // the slot now passes the empty check in itemClickListener, so the user can refill it.
            about!!.images[position - 1] = ""
            about!!.videoIds[position - 1] = ""
            about!!.videoUrls[position - 1] = ""
            dialog.dismiss()
        }
    }

    override fun getAnalyticsScreenName(): String {
        return "my_profile_edit"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        downloadAbout()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_edit_about, container, false)
    }

    /**
     * Every image view and trash button of a slot shares one listener. The listener works out the
     * slot from the view that was clicked.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<View>(R.id.first_photo_btn).setOnClickListener(itemClickListener)
        requireView().findViewById<View>(R.id.edit_about_image_1).setOnClickListener(itemClickListener)
        requireView().findViewById<View>(R.id.edit_about_image_2).setOnClickListener(itemClickListener)
        requireView().findViewById<View>(R.id.edit_about_image_3).setOnClickListener(itemClickListener)
        requireView().findViewById<View>(R.id.edit_about_image_4).setOnClickListener(itemClickListener)
        requireView().findViewById<View>(R.id.edit_about_image_5).setOnClickListener(itemClickListener)
        requireView().findViewById<View>(R.id.edit_about_image_6).setOnClickListener(itemClickListener)
        requireView().findViewById<View>(R.id.edit_About_trash_1).setOnClickListener(trashClickListener)
        requireView().findViewById<View>(R.id.edit_About_trash_2).setOnClickListener(trashClickListener)
        requireView().findViewById<View>(R.id.edit_About_trash_3).setOnClickListener(trashClickListener)
        requireView().findViewById<View>(R.id.edit_About_trash_4).setOnClickListener(trashClickListener)
        requireView().findViewById<View>(R.id.edit_About_trash_5).setOnClickListener(trashClickListener)
        requireView().findViewById<View>(R.id.edit_About_trash_6).setOnClickListener(trashClickListener)
        requireView().findViewById<View>(R.id.edit_about_back).setOnClickListener { callback.triggerBackPress() }
        requireView().findViewById<View>(R.id.edit_about_save).setOnClickListener { save() }
        // Scrolls the content to the text field's bottom edge twice: once right away, and once
        // more 300 ms later through a post on the scroll view.
        requireView().findViewById<View>(R.id.edit_about_text).setOnClickListener {
            requireView().findViewById<ScrollView>(R.id.edit_about_content).scrollTo(0, requireView().findViewById<EditText>(R.id.edit_about_text).bottom)
            requireView().findViewById<ScrollView>(R.id.edit_about_content).postDelayed({
                requireView().findViewById<ScrollView>(R.id.edit_about_content).scrollTo(0, requireView().findViewById<EditText>(R.id
                        .edit_about_text).bottom)
            }, 300)
        }
        // On gaining focus only the delayed scroll is done. Losing focus does nothing.
        requireView().findViewById<View>(R.id.edit_about_text).setOnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (!hasFocus) {
                return@setOnFocusChangeListener
            }
            requireView().findViewById<ScrollView>(R.id.edit_about_content).postDelayed({
                requireView().findViewById<ScrollView>(R.id.edit_about_content).scrollTo(0, requireView().findViewById<EditText>(R.id
                        .edit_about_text).bottom)
            }, 300)
        }
        // Data may already be loaded when the view is recreated
        if (about != null) {
            bindLayout()
        }
    }

    /**
     * Copies the loaded profile into the views. The about HTML goes into the text field; then each
     * slot is shown as a photo, a video thumbnail or an empty, trash-less image.
     */
    private fun bindLayout() {
        val text = requireView().findViewById<EditText>(R.id.edit_about_text)
        text.setText(Html.fromHtml(about?.about))
        val img0 = requireView().findViewById<ImageView>(R.id.edit_about_image_1)
        val img1 = requireView().findViewById<ImageView>(R.id.edit_about_image_2)
        val img2 = requireView().findViewById<ImageView>(R.id.edit_about_image_3)
        val img3 = requireView().findViewById<ImageView>(R.id.edit_about_image_4)
        val img4 = requireView().findViewById<ImageView>(R.id.edit_about_image_5)
        val img5 = requireView().findViewById<ImageView>(R.id.edit_about_image_6)
        val images = arrayOf(img0, img1, img2, img3, img4, img5)
        val trash0 = requireView().findViewById<ImageButton>(R.id.edit_About_trash_1)
        val trash1 = requireView().findViewById<ImageButton>(R.id.edit_About_trash_2)
        val trash2 = requireView().findViewById<ImageButton>(R.id.edit_About_trash_3)
        val trash3 = requireView().findViewById<ImageButton>(R.id.edit_About_trash_4)
        val trash4 = requireView().findViewById<ImageButton>(R.id.edit_About_trash_5)
        val trash5 = requireView().findViewById<ImageButton>(R.id.edit_About_trash_6)
        val trashes = arrayOf(trash0, trash1, trash2, trash3, trash4, trash5)
        if (about != null) {
            val count = about!!.types.size
            // Loops over types.size, but the view arrays hold six entries. So the profile must
            // have at most six types, and images and videoIds must be at least as long as types.
            for (index in 0 until count) {
                val type = about!!.types[index]
                // Uses the inverse of the emptiness test in itemClickListener. For example, type 2
                // with videoId "abc" is displayed, while type 1 with image "null" is not.
                val displayImage: Boolean = when (type) {
                    1 -> {
                        val imageString = about!!.images[index].trim()
                        !TextUtils.isEmpty(imageString) && imageString != "null"
                    }
                    2 -> !TextUtils.isEmpty(about!!.videoIds[index].trim())
                    else -> false
                }
                if (!displayImage) {
                    trashes[index].visibility = View.INVISIBLE
                    images[index].setImageResource(0)
                    continue
                }
                trashes[index].visibility = View.VISIBLE
                // Once slot 1 has content, the single first-photo prompt gives way to the row of
                // all six slots.
                if (index == 0) {
                    requireView().findViewById<ConstraintLayout>(R.id.first_photo).visibility = View.GONE
                    requireView().findViewById<HorizontalScrollView>(R.id.all_photos).visibility = View.VISIBLE
                }
                if (type == 1) {
                    GlideApp.with(this).load(about!!.images[index]).into(images[index])
                } else {
                    // Videos are shown by their thumbnail image, built from the stored video id.
                    GlideApp.with(this).load("https://img.youtube.com/vi/" + about!!.videoIds[index] + "/hqdefault.jpg")
                            .into(images[index])
                }
            }
        }
    }

    /**
     * The picker's reply arrives in onActivityResult under REQUEST_ITEM. waitForPosition tells
     * that handler which slot to fill.
     */
    private fun choosePhoto(position: Int) {
        waitForPosition = position
        startActivityForResult(Intent(context, AddAboutPhotoActivity::class.java), REQUEST_ITEM)
    }

    /**
     * Reopens the picker only if the first requested permission was granted. On denial the pending
     * slot is simply dropped.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_STORAGE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            choosePhoto(waitForPosition)
        }
    }

    /**
     * Fetches the logged-in user's own profile. It runs from onCreate, so it can finish before or
     * after the view exists.
     */
    private fun downloadAbout() {
        var data = Bundle()
        data.putString("lang", callback.language)
        data.putLong("id_user", callback.loggedUser.id)
        data.putString("hash", callback.loggedUser.hash)
        data.putLong("id", callback.loggedUser.id)
        DownloadTask(context).setParameters(data).setCallback(object : RestCallback<AboutUser?> {
            // Binds only if the view exists. Otherwise onViewCreated binds it later, because about
            // is already set.
            override fun onSuccess(result: AboutUser?) {
                about = result
                if (view != null) {
                    bindLayout()
                }
            }

            override fun onError(error: String?) {
                context?.let { Toast.makeText(it, "Error", Toast.LENGTH_LONG).show() }
            }
        }).execute(AboutEndpoint())
    }

    /**
     * Sends the edited about text as HTML. The screen is left only after the server confirms.
     */
    private fun save() {
        if (about == null) {
            Toast.makeText(context, "Error", Toast.LENGTH_LONG).show()
            return
        }
        updated = true
        val data = Bundle()
        data.putString("lang", callback.language)
        data.putLong("id_user", callback.loggedUser.id)
        data.putString("hash", callback.loggedUser.hash)
        val text = requireView().findViewById<EditText>(R.id.edit_about_text)
        // Linkify turns plain-text URLs, emails and phone numbers in the text into link spans.
        // Html.toHtml then writes those spans out as anchors.
        val spannable = SpannableString(text.text)
        Linkify.addLinks(spannable, Linkify.ALL)
        data.putString("about_me", Html.toHtml(spannable))
        Log.d("about_me", data.keySet().toString())

        if (callback != null && callback.loggedUser != null && callback.loggedUser.userInfo != null) {
            val bundle = Bundle()
            bundle.putString("section", "user")
            // business_profile is reversed from accountType: 1 becomes 0, and any other value
            // becomes 1.
            bundle.putInt("business_profile", if (callback.loggedUser.userInfo.accountType == 1) 0 else 1)
            bundle.putLong("user_id", callback.loggedUser.id)
            AnalyticsUtils.logEvent(context, "user_add_content", bundle)
        }

        // On failure an error toast is shown and the user stays on the screen with their text
        // intact.
        DownloadTask(context).setData(data).setCallback(object : RestCallback<Void?> {
            override fun onSuccess(result: Void?) {
                if (callback != null) {
                    callback.triggerBackPress()
                }
            }

            public override fun onError(error: String?) {
                Toast.makeText(context, "Error", Toast.LENGTH_LONG).show()
            }
        }).execute(AboutUpdateEndpoint())
    }

    /**
     * Finds the slot by reference equality against each slot's views, so it returns 1 to 6, or -1
     * for any other view. first_photo_btn counts as slot 1.
     */
    private fun getPositionByView(v: View): Int {
        return if (v === requireView().findViewById<View>(R.id.first_photo_btn)
                || v === requireView().findViewById<View>(R.id.edit_about_image_1)
                || v === requireView().findViewById<View>(R.id.edit_About_trash_1)) {
            1
        } else if (v === requireView().findViewById<View>(R.id.edit_about_image_2)
                || v === requireView().findViewById<View>(R.id.edit_About_trash_2)) {
            2
        } else if (v === requireView().findViewById<View>(R.id.edit_about_image_3)
                || v === requireView().findViewById<View>(R.id.edit_About_trash_3)) {
            3
        } else if (v === requireView().findViewById<View>(R.id.edit_about_image_4)
                || v === requireView().findViewById<View>(R.id.edit_About_trash_4)) {
            4
        } else if (v === requireView().findViewById<View>(R.id.edit_about_image_5)
                || v === requireView().findViewById<View>(R.id.edit_About_trash_5)) {
            5
        } else if (v === requireView().findViewById<View>(R.id.edit_about_image_6)
                || v === requireView().findViewById<View>(R.id.edit_About_trash_6)) {
            6
        } else {
            -1
        }
    }

    /**
     * Slots 0 and 1 both map to the first image view. Any number outside 0 to 6 throws
     * IllegalArgumentException.
     */
    private fun getImageByPosition(position: Int): ImageView {
        return when (position) {
            0 -> {
                requireView().findViewById(R.id.edit_about_image_1)
            }
            1 -> {
                requireView().findViewById(R.id.edit_about_image_1)
            }
            2 -> {
                requireView().findViewById(R.id.edit_about_image_2)
            }
            3 -> {
                requireView().findViewById(R.id.edit_about_image_3)
            }
            4 -> {
                requireView().findViewById(R.id.edit_about_image_4)
            }
            5 -> {
                requireView().findViewById(R.id.edit_about_image_5)
            }
            6 -> {
                requireView().findViewById(R.id.edit_about_image_6)
            }
            else -> {
                throw IllegalArgumentException()
            }
        }
    }

    /**
     * Returns null for any number outside 1 to 6, so callers check for null before changing
     * visibility.
     */
    private fun getTrashByPosition(position: Int): View? {
        return when (position) {
            1 -> {
                requireView().findViewById(R.id.edit_About_trash_1)
            }
            2 -> {
                requireView().findViewById(R.id.edit_About_trash_2)
            }
            3 -> {
                requireView().findViewById(R.id.edit_About_trash_3)
            }
            4 -> {
                requireView().findViewById(R.id.edit_About_trash_4)
            }
            5 -> {
                requireView().findViewById(R.id.edit_About_trash_5)
            }
            6 -> {
                requireView().findViewById(R.id.edit_About_trash_6)
            }
            else -> {
                null
            }
        }
    }

    /**
     * Shrinks a cropped bitmap in the background and encodes it for upload. It then shows the
     * result in slot waitForPosition and sends it to the server.
     */
    @SuppressLint("StaticFieldLeak")
    inner class BitmapTask : AsyncTask<Bitmap?, Void?, Bitmap?>() {
        /**
         * Base64 JPEG of the 1024-pixel-bound bitmap. It is set in doInBackground, read in
         * onPostExecute, and nulled once the upload request finishes.
         */
        var photoString: String? = null
        override fun doInBackground(vararg bitmaps: Bitmap?): Bitmap? {
            val original = bitmaps[0]
            // Fits the longer side to 1024 and keeps the aspect ratio. A 2000x1000 bitmap has
            // ratio 2 and becomes 1024x512. A 1000x2000 bitmap has ratio 0.5 and becomes 512x1024.
            // A square image takes the else branch and becomes 1024x1024.
            val ratio = original!!.width.toFloat() / original.height.toFloat()
            var width = 1024
            var height = 1024
            if (ratio > 1) {
                width = 1024
                height = (width / ratio).toInt()
            } else {
                height = 1024
                width = (height * ratio).toInt()
            }
            val scaledBitmap = Bitmap.createScaledBitmap(original, width, height, true)
            val baos = ByteArrayOutputStream()
            // The uploaded string is encoded from this 1024-bound bitmap at quality 100, before
            // any further shrinking for display.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            photoString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
            // The bitmap returned for display is capped at 1000 pixels wide. A 1024x512 bitmap
            // gives ratio2 1.024 and becomes 1000x500. A 512x1024 bitmap is returned unchanged.
            if (scaledBitmap!!.width > WIDTH) {
                val ratio2 = scaledBitmap.width.toFloat() / WIDTH
                return Bitmap.createScaledBitmap(scaledBitmap, WIDTH, (scaledBitmap.height / ratio2).toInt(), false)
            }
            return scaledBitmap
        }

        private val WIDTH = 1000
        /**
         * A null result only blanks the slot. A bitmap is shown, marks the slot as type 1 and is
         * uploaded as image_N.
         */
        override fun onPostExecute(result: Bitmap?) {
            if (result != null) {
                getImageByPosition(waitForPosition).setImageBitmap(result)
                getTrashByPosition(waitForPosition)?.visibility = View.VISIBLE
                about?.types?.set(waitForPosition - 1, 1)
                val data = Bundle()
                data.putString("lang", callback.language)
                data.putLong("id_user", callback.loggedUser.id)
                data.putString("hash", callback.loggedUser.hash)
                data.putInt("type_$waitForPosition", 1)
                data.putString("image_$waitForPosition", photoString)
                Log.d("Data", data.keySet().toString())
                // Either outcome drops the encoded string. Nothing else is updated on failure, so
                // the slot keeps showing the new image.
                DownloadTask(context).setData(data).setCallback(object : RestCallback<Void?> {
                    override fun onSuccess(result: Void?) {
                        photoString = null
                    }

                    public override fun onError(error: String?) {
                        photoString = null
                    }
                }).execute(AboutUpdateEndpoint())
            } else {
                getImageByPosition(waitForPosition).setImageResource(0)
            }
        }
    }

    /**
     * Handles two replies: a finished crop, whose bitmap goes through BitmapTask, and the slot
     * picker, whose photo or video is shown and uploaded directly.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(resultData)
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Any failure while loading the cropped bitmap is only printed, and the slot
                    // is left as it was.
                    val bitmap = MediaStore.Images.Media.getBitmap(requireContext().contentResolver, result?.uri)
                    BitmapTask().execute(bitmap)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        if (requestCode == REQUEST_ITEM && resultCode == Activity.RESULT_OK) {
            val data = Bundle()
            data.putString("lang", callback.language)
            data.putLong("id_user", callback.loggedUser.id)
            data.putString("hash", callback.loggedUser.hash)
            // A missing type extra reads as -1. It is still sent as type_N, but neither branch
            // below handles it.
            val type = resultData?.getIntExtra("type", -1)
            type?.let { data.putInt("type_$waitForPosition", it) }
            if (type == 1) {
                // The picked photo comes through a static field on the picker activity as a Base64
                // string. The field is cleared after reading, so each image is used only once.
                val image = AddAboutPhotoActivity.image
                AddAboutPhotoActivity.image = null
                about?.types?.set(waitForPosition - 1, 1)
                data.putString("image_$waitForPosition", image)
                GlideApp.with(this).load(Base64.decode(image, Base64.DEFAULT)).into(getImageByPosition(waitForPosition))
            } else if (type == 2) {
                val url = resultData!!.getStringExtra("video_url")
                data.putString("video_$waitForPosition", url)
                about?.types?.set(waitForPosition - 1, 2)
                // Takes the video id as the text that follows a known marker, such as watch?v= or
                // youtu.be/, up to #, &, ? or a newline. For example, watch?v=abc123&t=5 gives
                // abc123. If nothing matches, the id is empty.
                val pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed/|youtu.be/|/v/|/e/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#&?\\n]*")
                val matcher = pattern.matcher(url)
                val value = if (matcher.find()) {
                    matcher.group()
                } else {
                    ""
                }
                GlideApp.with(this).load("https://img.youtube.com/vi/" + value + "/hqdefault.jpg").into(getImageByPosition(waitForPosition))
            }
            // As in bindLayout, filling slot 1 swaps the first-photo prompt for the full row.
            if (waitForPosition == 1) {
                requireView().findViewById<ConstraintLayout>(R.id.first_photo).visibility = View.GONE
                requireView().findViewById<HorizontalScrollView>(R.id.all_photos).visibility = View.VISIBLE
            }
            if (getTrashByPosition(waitForPosition) != null) {
                getTrashByPosition(waitForPosition)!!.visibility = View.VISIBLE
            }
            updated = true
            // The callback ignores both outcomes, so the local display stays as set above whether
            // or not the server stores the item.
            DownloadTask(context).setData(data).setCallback(object : RestCallback<Void?> {
                public override fun onSuccess(result: Void?) {}
                public override fun onError(error: String?) {}
            }).execute(AboutUpdateEndpoint())
        }
    }

    /**
     * Request codes and the shared updated flag live here so they outlive any single fragment
     * instance.
     */
    companion object {
        private const val REQUEST_STORAGE = 0x01
        private const val REQUEST_ITEM = 0x01
        /**
         * Set to true whenever an update request is sent or started. Nothing in this class sets it
         * back to false.
         */
        var updated = false

        @JvmStatic
        fun newInstance(): EditAboutFragment {
            return EditAboutFragment()
        }
    }
}
