/*
 * Geocodes one address string off the main thread and hands its map viewport back to the caller.
 * The address is sent as a GET request to a geocode JSON endpoint; the endpoint defaults to the
 * Google one but can be replaced through the system property "pritanex.geocode.url". The first
 * result's viewport is parsed into LatLngBounds. Any failure along the way becomes null, and the
 * callback then gets onError.
 */
package cz.pritanex.pritanex.util

import android.content.Context
import android.os.AsyncTask

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

import cz.pritanex.pritanex.R

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.net.URL
import java.net.URLEncoder

import javax.net.ssl.HttpsURLConnection

import org.json.JSONException
import org.json.JSONObject

/**
 * The context is kept only as a weak reference, so a running task does not keep it from being
 * collected. The callback may be null, in which case the result is dropped.
 */
class AddressBoundsTask(private val callback: AddressToBoundsCallback?, context: Context) :
    AsyncTask<String, Void, LatLngBounds?>() {
    private val context: WeakReference<Context>

    interface AddressToBoundsCallback {
        fun onRetrieveBounds(bounds: LatLngBounds)
        fun onError()
    }

    /**
     * Runs on the worker thread. Only strings[0] is used, so the task must be executed with at
     * least one argument. An IOException is printed and yields null.
     */
    override fun doInBackground(vararg strings: String): LatLngBounds? {
        try {
            val url = URL(
                System.getProperty("pritanex.geocode.url", "https://maps.googleapis.com/maps/api/geocode/json") + "?" +
                        "&address=" + URLEncoder.encode(strings[0], "UTF-8") + "&key=" + context.get()?.getString(R.string.api_key)
            )
            val conn = url.openConnection() as HttpsURLConnection
            try {
                conn.requestMethod = "GET"
                conn.doInput = true
                conn.doOutput = false
                conn.connect()

                // A response other than 200 skips parsing and falls through to return null. The
                // finally block still disconnects on that path and after the early return.
                if (conn.responseCode == HttpsURLConnection.HTTP_OK) {
                    val `in` = BufferedInputStream(conn.inputStream)
                    val reader = BufferedReader(InputStreamReader(`in`))
                    val result = StringBuilder()
                    // The lines are joined without separators; the JSON parser does not need the
                    // newlines.
                    reader.forEachLine {
                        result.append(it)
                    }

                    `in`.close()

                    return createBounds(result.toString())
                }
            } finally {
                conn.disconnect()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Returns null for an empty "results" array. Any missing key or wrong type raises
     * JSONException, which also gives null.
     */
    private fun createBounds(str: String): LatLngBounds? {
        return try {
            val jsonObj = JSONObject(str)
            val results = jsonObj.getJSONArray("results")
            if (results.length() == 0) {
                return null
            }

            val bounds = results.getJSONObject(0)
                .getJSONObject("geometry")
                .getJSONObject("viewport")
            val southwest = bounds.getJSONObject("southwest")
            val northeast = bounds.getJSONObject("northeast")

            LatLngBounds(
                LatLng(
                    southwest.getDouble("lat"),
                    southwest.getDouble("lng")
                ),
                LatLng(
                    northeast.getDouble("lat"),
                    northeast.getDouble("lng")
                )
            )
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Runs on the main thread. A null callback does nothing; a null result calls onError instead
     * of onRetrieveBounds.
     */
    override fun onPostExecute(latLngBounds: LatLngBounds?) {
        callback?.let {
            if (latLngBounds != null) {
                callback.onRetrieveBounds(latLngBounds)
            } else {
                callback.onError()
            }
        }
    }

    init {
        this.context = WeakReference(context)
    }
}
