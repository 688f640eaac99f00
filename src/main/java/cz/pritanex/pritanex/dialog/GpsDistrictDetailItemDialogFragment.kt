/*
 * Shows a full-screen dialog holding a MapView that draws one marker for each coordinate of the
 * shared companion item. The marker whose "latitude;longitude" text equals the gps argument gets
 * the active icon and the camera centers on it. Callers pass gps through newInstance, but they
 * must set item in the companion before showing the dialog. Each lifecycle callback is forwarded
 * to the MapView, which needs onCreate before getMapAsync.
 */
package cz.pritanex.pritanex.dialog

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnMapClickListener
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.model.GpsItem

class GpsDistrictDetailItemDialogFragment : DialogFragment() , OnMapClickListener {

    private lateinit var gps: String
    private var map: GoogleMap? = null
    /**
     * Marker width and height in pixels, filled in onCreate from 40dp. At a display density of 2.0
     * it is 80.
     */
    private var markerSize: Int = 0

    companion object {

        @SuppressLint("StaticFieldLeak")
        var item: GpsItem? = null
        var country: String = ""

        @JvmStatic
        fun newInstance(gps: String): GpsDistrictDetailItemDialogFragment {
            val fragment = GpsDistrictDetailItemDialogFragment()
            val args = Bundle()
            args.putString("gps", gps)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty string. Then no marker matches, every marker gets the normal icon
        // and the camera is not moved.
        gps = arguments?.getString("gps", "") ?: ""
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // 40dp is converted to pixels and truncated by toInt, so a value of 52.5 becomes 52.
        markerSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            40f,
            resources.displayMetrics
        ).toInt()
    }

    override fun onStart() {
        super.onStart()
        view?.findViewById<MapView>(R.id.map_view)?.onStart()
        // Set in onStart because the dialog window exists by then. It makes the window transparent
        // and stretches it to the full screen.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gps_district_detail_item_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view.parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))

        // Initialize the MapView
        requireView().findViewById<MapView>(R.id.map_view).onCreate(savedInstanceState)

        // The callback runs later, possibly after the fragment was detached. That is why item and
        // isAdded are checked before resources are touched.
        requireView().findViewById<MapView>(R.id.map_view).getMapAsync {

            map = it

            // The location layer is enabled only if the fragment is visible when the map arrives.
            // Otherwise it stays off for this map.
            if (isVisible) {
                getLocationAccess()
            }

            map!!.setOnMapClickListener(this)

            // A local copy lets the null check smart-cast. It also keeps the loop working if the
            // companion value is cleared meanwhile.
            val item = item

            if (item != null && isAdded) {
                // Both icons are decoded and scaled once and shared by all markers. Scaling is
                // done without filtering.
                val markerIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_state_district)
                val resizedMarkerIcon = Bitmap.createScaledBitmap(markerIcon, markerSize, markerSize, false)
                val scaledMarkerIcon = BitmapDescriptorFactory.fromBitmap(resizedMarkerIcon)

                val activeMarkerIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_state_district_active)
                val resizedActiveMarkerIcon = Bitmap.createScaledBitmap(activeMarkerIcon, markerSize, markerSize, false)
                val scaledActiveMarkerIcon = BitmapDescriptorFactory.fromBitmap(resizedActiveMarkerIcon)


                Log.d("markersx", item.gpsMarkers.size.toString())

                for(i in item.gpsMarkers) {
                    // Exact string match on Double.toString output. LatLng(50.0, 14.5) yields
                    // "50.0;14.5", so "50;14.5" would not match. If several markers match, each is
                    // active and the camera ends on the last one.
                    val ok = "${i.latitude};${i.longitude}" == gps
                    map?.addMarker(MarkerOptions()
                        .position(i)
                        .icon(if(ok) scaledActiveMarkerIcon else scaledMarkerIcon))
                    if(ok) {
                        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(i, 10f))
                    }
                }
            }
        }

        val item = item
        Log.d("item", item?.name.toString())

    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<MapView>(R.id.map_view)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<MapView>(R.id.map_view)?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // item lives in the companion object, so it outlives this fragment. It is cleared here unless
        // the activity is being recreated, so any later instance finds it null and draws no markers
        // unless it is set again before showing.
        if (activity?.isChangingConfigurations != true) item = null
    }

    override fun onDestroyView() {
        // Destroyed before super while the view still exists. view? covers the case where no view
        // was created.
        view?.findViewById<MapView>(R.id.map_view)?.onDestroy()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        requireView().findViewById<MapView>(R.id.map_view)?.onLowMemory()
    }

    override fun onStop() {
        view?.findViewById<MapView>(R.id.map_view)?.onStop()
        super.onStop()
    }

    @SuppressLint("MissingPermission")
    private fun getLocationAccess() {
        if (map == null)
            return
        // Without a granted fine-location permission the location layer stays off. No permission
        // request is made here.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            map!!.isMyLocationEnabled = true
        }
    }

    override fun onMapClick(p0: LatLng) {

    }
}
