/*
 * Lets the user choose either a photo or a YouTube video URL and reports the choice to the caller
 * as an activity result. The tab listener switches between the photo and video panels and sets
 * type to 1 or 2, and save() uses that value to decide what to validate and which extras to
 * return. Picking a photo goes through a storage-permission check and then the CropImage screen.
 * The cropped result is decoded in onActivityResult and passed to BitmapTask, which scales it and
 * Base64-encodes it on a background thread. The encoded photo and its URI are kept in the
 * companion object's image and uri, so they outlive this activity instance and are not placed in
 * the result intent.
 */
package cz.pritanex.pritanex.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.canhub.cropper.CropImage
import com.google.android.material.tabs.TabLayout

import cz.pritanex.pritanex.R

import java.io.ByteArrayOutputStream

import kotlinx.android.synthetic.main.activity_add_about_photo_white.*

class AddAboutPhotoActivity : BaseActivity() {

    private var preferences: SharedPreferences? = null

    // A value of 1 means photo and 2 means video; it starts at 1, the same value that tab position
    // 0 selects.
    private var type = 1

    companion object {

        private const val REQUEST_STORAGE = 2

        /**
         * Holds the Base64 JPEG of the last processed photo in the companion, so it outlives the
         * activity; null means no photo, which save() rejects in photo mode.
         */
        var image: String? = null
        /**
         * Holds the string form of the cropped image's URI and is always set or cleared together
         * with image.
         */
        var uri: String? = null

        /**
         * RESULT_TYPE holds 1 or 2, and RESULT_VIDEO_URL is put in only when the type is 2.
         */
        const val RESULT_TYPE = "type"
        const val RESULT_VIDEO_URL = "video_url"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_about_photo_white)

        back.setOnClickListener {
            finish()
        }

        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // Position 0 shows the photo panel, and every other position shows the video panel and
            // sets type 2.
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.position == 0) {
                    add_about_content_photo.visibility = View.VISIBLE
                    add_about_content_video.visibility = View.GONE
                    type = 1
                } else {
                    add_about_content_video.visibility = View.VISIBLE
                    add_about_content_photo.visibility = View.GONE
                    type = 2
                }
            }
        })



        add_about_choose_photo.setOnClickListener { choosePhotoClick() }
        add_about_disable_image.setOnClickListener { disableImageClick() }
        add_about_send_btn.setOnClickListener { save() }
    }

    private val typeChangeListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.add_about_radio_photo -> {
                add_about_content_photo.visibility = View.VISIBLE
                add_about_content_video.visibility = View.GONE
                type = 1
            }
            R.id.add_about_radio_video -> {
                add_about_content_video.visibility = View.VISIBLE
                add_about_content_photo.visibility = View.GONE
                type = 2
            }
        }
    }

    private fun choosePhotoClick() {
        // From Android Q on, no storage permission is checked at all; below Q, the cropper opens
        // only once WRITE_EXTERNAL_STORAGE is granted, and otherwise onRequestPermissionsResult
        // decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            choosePhoto()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // requestPermissions is only available from Marshmallow on, hence the version
                // check.
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_STORAGE)
            }
        }
    }

    // Clears the shared photo state so that save() in photo mode refuses until a new photo is
    // picked, and brings back the choose button.
    private fun disableImageClick() {
        image = null
        uri = null
        add_about_image_preview.setImageResource(0)
        add_about_image_preview.visibility = View.INVISIBLE
        add_about_disable_image.visibility = View.INVISIBLE
        add_about_choose_photo.visibility = View.VISIBLE
    }

    private fun choosePhoto() {
        CropImage.activity()
                .setInitialCropWindowPaddingRatio(0f)
                .start(this)
    }

    private fun save() {
        val intent = Intent()

        if (type == 2) {
            // A blank or whitespace-only URL shows a toast and keeps the activity open; the
            // untrimmed text is what gets returned.
            if (add_about_item_youtube_url.text.toString().trim().isEmpty()) {
                Toast.makeText(this, getString(R.string.alert_add_youtube_url), Toast.LENGTH_LONG).show()
                return
            }

            intent.putExtra(RESULT_TYPE, 2)
            intent.putExtra(RESULT_VIDEO_URL, add_about_item_youtube_url.text.toString())
        }

        // Photo mode only checks that image is set; the photo data itself never goes into the
        // intent.
        if (type == 1) {
            if (image == null) {
                Toast.makeText(this, getString(R.string.alert_add_image), Toast.LENGTH_LONG).show()
                return
            }

            intent.putExtra(RESULT_TYPE, 1)
        }

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Opens the cropper only when exactly one result comes back and it is a grant; a denial
        // does nothing further.
        if (requestCode == REQUEST_STORAGE && grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            choosePhoto()
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK is handled, so a cancelled or failed crop leaves the current photo as it
        // was.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)

            if (resultCode == Activity.RESULT_OK) {
                // A failing bitmap decode is logged and shown to the user, and `image` and `uri`
                // keep their previous values.
                try {
                    // The full cropped image is decoded here on the main thread; only the scaling
                    // and encoding move to BitmapTask.
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, result?.uri)
                    uri = result?.uri.toString()
                    BitmapTask().execute(bitmap)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this, getString(R.string.alert_add_image), Toast.LENGTH_LONG).show()
                    return
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private inner class BitmapTask : AsyncTask<Bitmap, Void, Bitmap>() {

        private val width = 1000

        override fun doInBackground(vararg bitmaps: Bitmap): Bitmap? {
            var bitmap = bitmaps[0]
            // Scales the longer side to 1024 and keeps the aspect ratio; for example, 3000x2000
            // gives ratio 1.5, so w is 1024 and h is 682, while a square or portrait image fixes h
            // at 1024.
            val ratio = bitmap.width.toFloat() / bitmap.height.toFloat()
            val w: Int
            val h: Int
            if (ratio > 1) {
                w = 1024
                h = (w / ratio).toInt()
            } else {
                h = 1024
                w = (h * ratio).toInt()
            }

            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true)

            val bos = ByteArrayOutputStream()
            // A JPEG at quality 100 is written into the shared image from the background thread,
            // before the preview bitmap is handed to onPostExecute.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            val b = bos.toByteArray()
            image = Base64.encodeToString(b, Base64.DEFAULT)

            val bwidth = bitmap.width
            val bheight = bitmap.height

            if (bwidth > w) {
                bitmap = Bitmap.createScaledBitmap(bitmap, w, bheight / (bwidth / w), false)
            }

            return bitmap
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            // A null bitmap resets the panel and both shared fields to the no-photo state.
            if (bitmap != null) {
                add_about_choose_photo.visibility = View.INVISIBLE
                add_about_image_preview.visibility = View.VISIBLE
                add_about_disable_image.visibility = View.VISIBLE
                add_about_image_preview.setImageBitmap(bitmap)
            } else {
                add_about_choose_photo.visibility = View.VISIBLE
                add_about_image_preview.visibility = View.INVISIBLE
                add_about_disable_image.visibility = View.INVISIBLE
                add_about_image_preview.setImageResource(0)
                image = null
                uri = null
            }
        }
    }
}
