// Stand-in for the CanHub cropper's old CropImage API (activity(), getActivityResult), handing on to the served com.vanniktech:android-image-cropper.
// CropResult's constructor is internal to the library; ActivityResult and CancelledResult are
// the library's own subclasses, so they call it as the library does.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.canhub.cropper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment

/**
 * Takes the place of the library's own CropImage class (same name; written in Kotlin so that it
 * is compiled after the library's classes are unpacked, on every build) and keeps what the
 * library itself uses of it: the extras' keys, ActivityResult with its constructor and
 * CancelledResult. On top it gives the old API the app calls: CropImage.activity() builds the
 * intent of the library's CropImageActivity (which lets the user pick a picture, crops it and
 * answers with an ActivityResult), started for CROP_IMAGE_ACTIVITY_REQUEST_CODE; and
 * getActivityResult reads that answer, whose uri is the cropped picture.
 */
object CropImage {
    const val CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE"
    const val CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS"
    const val CROP_IMAGE_EXTRA_BUNDLE = "CROP_IMAGE_EXTRA_BUNDLE"
    const val CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT"
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203

    /** A crop of a picture the user picks (gallery or camera) in the library's crop screen. */
    @JvmStatic
    fun activity(): ActivityBuilder = ActivityBuilder(null)

    /** The answer of the crop screen, or null when there is none (e.g. cancelled with Back). */
    @JvmStatic
    fun getActivityResult(data: Intent?): ActivityResult? =
        data?.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT) as ActivityResult?

    class ActivityBuilder internal constructor(private val source: Uri?) {
        private val options = CropImageOptions()

        fun setInitialCropWindowPaddingRatio(initialCropWindowPaddingRatio: Float): ActivityBuilder {
            options.initialCropWindowPaddingRatio = initialCropWindowPaddingRatio
            return this
        }

        fun setFixAspectRatio(fixAspectRatio: Boolean): ActivityBuilder {
            options.fixAspectRatio = fixAspectRatio
            return this
        }

        private fun getIntent(context: Context): Intent {
            val bundle = Bundle()
            bundle.putParcelable(CROP_IMAGE_EXTRA_SOURCE, source)
            bundle.putParcelable(CROP_IMAGE_EXTRA_OPTIONS, options)
            return Intent(context, CropImageActivity::class.java).putExtra(CROP_IMAGE_EXTRA_BUNDLE, bundle)
        }

        fun start(activity: Activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }

        fun start(context: Context, fragment: Fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    /** The crop screen's answer; the library's CropImageActivity makes it with this constructor. */
    open class ActivityResult(
        originalUri: Uri?,
        uriContent: Uri?,
        error: Exception?,
        cropPoints: FloatArray,
        cropRect: Rect?,
        rotation: Int,
        wholeImageRect: Rect?,
        sampleSize: Int,
    ) : CropImageView.CropResult(null, originalUri, null, uriContent, error, cropPoints, cropRect,
        wholeImageRect, rotation, sampleSize), Parcelable {

        /** The cropped picture (the old API's name for uriContent). */
        val uri: Uri?
            get() = uriContent

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(originalUri, flags)
            dest.writeParcelable(uriContent, flags)
            dest.writeSerializable(error)
            dest.writeFloatArray(cropPoints)
            dest.writeParcelable(cropRect, flags)
            dest.writeParcelable(wholeImageRect, flags)
            dest.writeInt(rotation)
            dest.writeInt(sampleSize)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ActivityResult> = object : Parcelable.Creator<ActivityResult> {
                override fun createFromParcel(source: Parcel): ActivityResult {
                    val loader = ActivityResult::class.java.classLoader
                    val originalUri = source.readParcelable<Uri>(loader)
                    val uriContent = source.readParcelable<Uri>(loader)
                    val error = source.readSerializable() as Exception?
                    val cropPoints = source.createFloatArray() ?: FloatArray(0)
                    val cropRect = source.readParcelable<Rect>(loader)
                    val wholeImageRect = source.readParcelable<Rect>(loader)
                    val rotation = source.readInt()
                    val sampleSize = source.readInt()
                    return ActivityResult(originalUri, uriContent, error, cropPoints, cropRect, rotation,
                        wholeImageRect, sampleSize)
                }

                override fun newArray(size: Int): Array<ActivityResult?> = arrayOfNulls(size)
            }
        }
    }

    /** The answer for a crop screen closed without a crop (the library's CropImageContract uses it). */
    object CancelledResult : CropImageView.CropResult(null, null, null, null, CropException.Cancellation(),
        FloatArray(0), null, null, 0, 0)
}
