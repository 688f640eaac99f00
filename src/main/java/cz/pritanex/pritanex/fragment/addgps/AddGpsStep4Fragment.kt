/*
 * Runs the last step of the wizard that adds or edits a GPS point or a guide. The user places one
 * marker on a map that opens on the chosen country. The share button then fills the wizard bundle
 * with user, language, position and URL-encoded texts. BitmapTask turns local images into Base64
 * in the background, and the bundle is posted to an add or edit endpoint chosen by category and by
 * the presence of "id". Build the fragment with newInstance so the texts and language keys are
 * already in the bundle. The flag saved stays true once sharing starts.
 */
package cz.pritanex.pritanex.fragment.addgps

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentManager

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.MainActivity
import cz.pritanex.pritanex.adapter.HomePagesAdapter
import cz.pritanex.pritanex.fragment.BaseFragment
import cz.pritanex.pritanex.model.Country
import cz.pritanex.pritanex.model.GpsItem
import cz.pritanex.pritanex.model.GpsSection
import cz.pritanex.pritanex.util.AddressBoundsTask
import cz.pritanex.pritanex.util.AnalyticsUtils

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.URLEncoder

import cz.pritanex.pritanex.rest.AddGpsEndpoint
import cz.pritanex.pritanex.rest.AddGuideEndpoint
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.EditGpsEndpoint
import cz.pritanex.pritanex.rest.EditGuideEndpoint
import cz.pritanex.pritanex.rest.RestCallback

class AddGpsStep4Fragment : BaseFragment() {

    /**
     * The wizard bundle read from the "data" argument. The share handler and BitmapTask both
     * change this same object in place, so the edits persist between presses.
     */
    private var data: Bundle? = null
    /**
     * Cached so that when the view is created again, the same inflated layout is returned instead
     * of being inflated a second time.
     */
    private var rootView: View? = null
    /**
     * Set when sharing starts and never reset, not even when the upload fails; onBackPressed
     * returns its negation.
     */
    private var saved: Boolean = false
    /**
     * Stays null until coordinates come from data or the user taps the map; the share handler
     * refuses to proceed while it is null.
     */
    private var marker: Marker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        if (args != null) {
            this.data = args.getBundle("data")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_add_gps_step4, container, false)
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Shows the title of the category named by "id_category", or empty text when the category
        // is unknown or data is null.
        requireView().findViewById<TextView>(R.id.type_desc).text = GpsSection.getByStringId(data?.getString("id_category"))?.let { getString(it.titleString) } ?: ""

        val fm = childFragmentManager
        // An existing map fragment is reused after the view is recreated, and a new one is added
        // only when none is found, so two maps never stack.
        val existingMapFragment = fm.findFragmentById(R.id.add_gps_map_root) as? SupportMapFragment
        val mapFragment = existingMapFragment ?: SupportMapFragment.newInstance()

        mapFragment.getMapAsync {
            // Cleared for each new map instance, since a marker from an earlier map does not
            // belong to this one.
            marker = null
            // A marker is placed only when both coordinates are present; in that case the position
            // is already known and the instruction overlay is hidden.
            if (data != null && data!!.containsKey("gps_latitude") && data!!.containsKey("gps_longitude")) {
                marker = it.addMarker(MarkerOptions().position(LatLng(data!!.getDouble("gps_latitude"), data!!.getDouble("gps_longitude"))))
                requireView().findViewById<LinearLayout>(R.id.gps_add_position_overlay).visibility = View.GONE
            }

            // The first tap creates the marker and later taps move it, so the map never holds more
            // than one marker.
            it.setOnMapClickListener { latLng ->
                if (marker == null) {
                    marker = it.addMarker(MarkerOptions().position(latLng))
                } else {
                    marker!!.position = latLng
                }
            }

            // The camera is fitted to the country every time the map is ready, even when a stored
            // marker was just placed.
            moveCameraToCountry(it)
        }

        if (existingMapFragment == null) {
            fm.beginTransaction().add(R.id.add_gps_map_root, mapFragment).commit()
        }

        requireView().findViewById<LinearLayout>(R.id.gps_add_position_overlay).setOnClickListener {
            it.visibility = View.GONE
        }

        requireView().findViewById<Button>(R.id.gps_add_share).setOnClickListener {
            if (marker == null) {
                Toast.makeText(context, getString(R.string.gps_add_alert_position), Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            if (data == null) {
                return@setOnClickListener
            }

            // When "id" is present, the edit endpoints are used with that id; when it is absent, a
            // new item is created.
            val gpsId: Long? = if (data!!.containsKey("id")) data!!.getLong("id") else null

            // Set before any async work, which blocks back navigation while the upload runs and
            // also after it ends.
            saved = true
            requireView().findViewById<LinearLayout>(R.id.gps_add_position_added_overlay).visibility = View.VISIBLE
            animateClock(true)

            data!!.putString("lang", callback.language)
            data!!.putLong("id_user", callback.loggedUser.id)
            data!!.putString("hash", callback.loggedUser.hash)
            // Stored as "latitude;longitude", for example "50.08;14.42". The marker was checked to
            // be non-null above.
            data!!.putString("gps", "${marker?.position?.latitude};${marker?.position?.longitude}")
            data!!.putInt("state", 1)

            // Text keys are "text", "text_2", "text_3" (see newInstance)
            for (i in 1..3) {
                val index = if (i == 1) "" else "_$i"

                if (data!!.containsKey("text$index")) {
                    // Texts are URL-encoded here as UTF-8, for example "a b" becomes "a+b", and
                    // the DownloadTask calls below use setEncode(false).
                    data!!.putString("text$index", URLEncoder.encode(data!!.getString("text$index"), "UTF-8"))
                }
            }

            Log.d("upload", data?.keySet().toString())

            if (callback != null && callback.loggedUser != null && callback.loggedUser.userInfo != null) {
                val args = Bundle()
                args.putString("section", "gps")
                // Sends 0 when accountType is 1 and 1 for any other account type.
                args.putInt("business_profile", if (callback.loggedUser.userInfo.accountType == 1) 0 else 1)
                args.putLong("user_id", callback.loggedUser.id)
                AnalyticsUtils.logEvent(context, "user_add_content", args)
            }

            // BitmapTask receives the data bundle and hands the same bundle back with its images
            // converted. The parameter named data in onProcess shadows the field.
            BitmapTask(object : Base64Callback {
                override fun onProcess(data: Bundle) {
                    // The category "guide" sends the bundle to the guide endpoints; every other
                    // category goes to the GPS endpoints.
                    if (data.getString("id_category") == "guide") { //guide
                        DownloadTask(context).setData(data).setEncode(false).setCallback(object : RestCallback<Long> {
                            override fun onSuccess(result: Long) {
                                this@AddGpsStep4Fragment.requireView().findViewById<LinearLayout>(R.id.gps_add_position_added_ok).visibility = View.VISIBLE
                                animateClock(false)

                                // setTotalGuide(1) is called only after a new guide is created,
                                // never after an edit.
                                if (gpsId == null) {
                                    if (callback.loggedUser.userInfo != null) {
                                        callback.loggedUser.userInfo.setTotalGuide(1)
                                    }
                                }
                            }

                            // Stops the spinner and shows the server message, or "Error" when
                            // there is none. The in-progress overlay stays visible.
                            override fun onError(message: String?) {
                                animateClock(false)
                                Toast.makeText(context, message ?: "Error", Toast.LENGTH_LONG).show()
                            }
                        }).execute(if (gpsId == null) AddGuideEndpoint() else EditGuideEndpoint(gpsId))
                    } else {
                        DownloadTask(context).setData(data).setEncode(false).setCallback(object : RestCallback<Long> {
                            override fun onSuccess(result: Long) {
                                this@AddGpsStep4Fragment.requireView().findViewById<LinearLayout>(R.id.gps_add_position_added_ok).visibility = View.VISIBLE
                                animateClock(false)
                            }

                            override fun onError(message: String?) {
                                animateClock(false)
                                Toast.makeText(context, message ?: "Error", Toast.LENGTH_LONG).show()
                            }
                        }).execute(if (gpsId == null) AddGpsEndpoint() else EditGpsEndpoint(gpsId))
                    }
                }
            }).execute(data)
        }

        requireView().findViewById<Button>(R.id.gps_add_added_close).setOnClickListener {
            // The cast requires the host activity to be MainActivity; with any other host it
            // throws ClassCastException.
            val mainFragmentManager = (activity as MainActivity).mainFragmentManager

            // Pops every back stack entry up to and including the one named after AddGpsFragment,
            // which closes the wizard. The home pager then moves to the GPS page with "manage" set
            // to true.
            fragmentManager?.popBackStackImmediate(AddGpsFragment::class.java.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    
            val args = Bundle()
            args.putBoolean("manage", true)
            mainFragmentManager?.bindItem(HomePagesAdapter.POSITION_GPS, args)
        }

        // A guide has six steps and other categories have four, and this fragment is the last step
        // in both cases.
        if (data?.getString("id_category") == "guide") { //guide
            requireView().findViewById<TextView>(R.id.page).text = "6/6"
            requireView().findViewById<TextView>(R.id.title).text = getString(R.string.add_gps_step_6)
        } else {
            requireView().findViewById<TextView>(R.id.page).text = "4/4"
            requireView().findViewById<TextView>(R.id.title).text = getString(R.string.add_gps_step_4)
        }
    }

    /**
     * With start true, the clock icon turns once every 700 ms around its centre, repeating
     * forever; with start false, the animation is cleared.
     */
    fun animateClock(start: Boolean) {
        if (start) {
            val rotate = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            rotate.interpolator = LinearInterpolator()
            rotate.duration = 700
            rotate.repeatCount = Animation.INFINITE
            requireView().findViewById<ImageView>(R.id.gps_clock).startAnimation(rotate)
        } else {
            requireView().findViewById<ImageView>(R.id.gps_clock).clearAnimation()
        }
    }

    override fun onBackPressed(): Boolean {
        return !this.saved
    }

    private fun moveCameraToCountry(map: GoogleMap) {
        // Bundle.getLong gives 0 when the key is missing, so countryId is null only when data
        // itself is null.
        val countryId: Long? = data?.getLong("country_id")

        var country: Country? = null

        // The first country whose id equals countryId supplies the bounds.
        for (c in callback.countries) {

            if (c?.id == countryId) {
                country = c
                break
            }
        }

        if (country != null) {
            val southwest = LatLng(country.south, country.west)
            val northeast = LatLng(country.north, country.east)
            // The country's south-west and north-east corners set the visible area, with zero
            // padding.
            val cameraUpdate = CameraUpdateFactory.newLatLngBounds(LatLngBounds(southwest, northeast), 0)

            map.moveCamera(cameraUpdate)
        } else {
            // When no country matches, the bounds are looked up from "country_name" (an empty
            // string when the key is missing). On error the camera is left where it is.
            AddressBoundsTask(object : AddressBoundsTask.AddressToBoundsCallback {
                override fun onRetrieveBounds(bounds: LatLngBounds) {
                    val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 0)

                    map.moveCamera(cameraUpdate)
                }

                override fun onError() {

                }
            }, requireContext())
                    .execute(data?.getString("country_name", ""))
        }
    }

    // Replaces local image URIs with Base64 encoded JPEG data and drops remote or missing images
    private inner class BitmapTask(private val callback: Base64Callback) : AsyncTask<Bundle, Void, Bundle>() {

        override fun doInBackground(vararg data: Bundle): Bundle {

            // Checks seven slots, 0 through 6. Only slots whose "type_i" is 1 are treated as
            // images; a missing type reads as 0 and is skipped.
            for (i in 0..6) {
                if (data[0].getInt("type_$i") == 1) {
                    val image = data[0].getString("image_$i")

                    if (image == null) {
                        data[0].remove("image_$i")
                    } else if (image.startsWith("https://")) {
                        data[0].remove("image_$i")
                    } else {

                        // With no context the slot is left as it is, so it still holds the URI
                        // string.
                        if (context == null) {
                            continue
                        }

                        var inputStream: InputStream? = null
                        try {
                            inputStream = context?.contentResolver?.openInputStream(Uri.parse(image))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // If the stream cannot be opened, the image is dropped from the request.
                            data[0].remove("image_$i")
                            // Continues with the next slot after dropping this one.
                            continue
                        }
                        val bitmap: Bitmap? = BitmapFactory.decodeStream(inputStream)
                        inputStream?.close()
                        // When the data cannot be decoded into a bitmap, the slot is removed
                        // rather than sent.
                        if (bitmap == null) {
                            data[0].remove("image_$i")
                            continue
                        }

                        val stream = ByteArrayOutputStream()
                        // Encoded as JPEG at quality 100. Base64.DEFAULT puts line breaks in the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)

                        val byteArray = stream.toByteArray()
                        data[0].putString("image_$i", Base64.encodeToString(byteArray, Base64.DEFAULT))
                    }
                }
            }

            // Returns the same bundle it was given, now changed in place.
            return data[0]
        }

        /**
         * Runs on the main thread, where the callback starts the upload.
         */
        override fun onPostExecute(result: Bundle) {
            callback.onProcess(result)

        }
    }

    /**
     * Receives the bundle after image conversion; the share handler uses it to choose the endpoint
     * and send the request.
     */
    interface Base64Callback {

        fun onProcess(data: Bundle)
    }

    companion object {

        @JvmStatic
        fun newInstance(item: GpsItem, data: Bundle): AddGpsStep4Fragment = AddGpsStep4Fragment().apply {
            val len = item.languages.size

            // Position i uses the same key suffix as the text loop in the share handler: "" for 1,
            // then "_2" and "_3". The keys of a null language are removed.
            for (i in 1..len) {
                val index = if (i == 1) "" else "_$i"
                if (item.languages[i - 1] != null) {
                    // The id is wrapped in semicolons, for example ";3;".
                    data.putString("gallery_filter_item${index}_ids_language", ";${item.languages[i - 1].id};")
                    data.putString("text$index", item.texts[i - 1])
                } else {
                    data.remove("gallery_filter_item${index}_ids_language")
                    data.remove("text$index")
                }
            }

            val args = Bundle()
            // Nested under the key "data", which onCreate reads back into the field data.
            args.putBundle("data", data)
            arguments = args
        }
    }
}
