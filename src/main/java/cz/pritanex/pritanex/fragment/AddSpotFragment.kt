/*
 * Shows a map dialog in which the user centres the camera on a point, either to hand that point
 * back to the parent fragment or to create a new spot there. The camera and four coordinate fields
 * (whole degrees plus decimal minutes for latitude and longitude) drive each other: camera moves
 * rewrite the fields, and edits in the fields move the camera. The updatingFields and
 * movedFromFields flags stop each side from echoing the other. Save copies the camera centre into
 * startLat and startLon; in choose mode that pair goes to the OnChooseLocationListener, otherwise
 * a category picker opens and onSelectSpotCategory posts the spot and reports the new GpsItem to
 * the OnAddNewSpotListener. Items in the companion list are drawn as one marker each, and the
 * fragment lifecycle is forwarded to the MapView.
 */
package cz.pritanex.pritanex.fragment

import android.Manifest
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.dialog.BaseDialogFragment
import cz.pritanex.pritanex.listener.OnAddNewSpotListener
import cz.pritanex.pritanex.listener.OnChooseLocationListener
import cz.pritanex.pritanex.listener.SpotCategorySelectListener
import cz.pritanex.pritanex.model.GpsItem
import cz.pritanex.pritanex.model.GpsSection
import cz.pritanex.pritanex.model.SpotCategory
import cz.pritanex.pritanex.rest.AddSpotEndpoint
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.util.AnalyticsUtils
import cz.pritanex.pritanex.util.InputFilterMinMax
import cz.pritanex.pritanex.view.GpsSectionCircle
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor

class AddSpotFragment : BaseDialogFragment(), SpotCategorySelectListener {

    companion object {
        /**
         * Items drawn on the map when it becomes ready, read once by initClusterManager; it is
         * shared by all instances and reset to null in onDestroy, so a later dialog draws nothing
         * unless the list is set again.
         */
        var items: List<GpsItem>? = null

        /**
         * Packs the start position into arguments that onCreate reads. gps must be two numbers
         * joined by ';', such as "50.1;14.4"; choose selects the return-a-point mode; mapType is a
         * GoogleMap map type.
         */
        @JvmStatic
        fun newInstance(gps: String, zoom: Float, choose: Boolean, mapType: Int): AddSpotFragment {
            val frag = AddSpotFragment()
            val args = Bundle()
            args.putString("gps", gps)
            args.putFloat("zoom", zoom)
            args.putBoolean("choose", choose)
            args.putInt("mapType", mapType)
            frag.arguments = args
            return frag
        }
    }

    /**
     * Both listeners come only from the parent fragment in onAttach; when the parent implements
     * neither, they stay null and results are not delivered.
     */
    private var listener: OnAddNewSpotListener? = null
    private var map: GoogleMap? = null
    /**
     * Holds the start position from the arguments until save, after which it holds the chosen
     * camera centre that the choose listener and the upload both use.
     */
    private var startLat = 0.0
    private var startLon = 0.0
    private var startZoom = 0f
    private var chooseListener: OnChooseLocationListener? = null
    private var choose = false
    private var mapType = 0
    private var clusterManager: ClusterManager<GpsItem>? = null
    /**
     * True while code writes the coordinate fields, so the text watcher ignores those writes
     * instead of moving the camera back.
     */
    private var updatingFields = false
    /**
     * Set when the camera was moved from values typed into the coordinate fields, so the move
     * callbacks do not rewrite the field being edited; a gesture or a location zoom clears it.
     */
    private var movedFromFields = false

    /**
     * Bottom padding of the root view before any keyboard inset is applied; -1 means it has not
     * been read yet.
     */
    var defaultPadding = -1

    /**
     * Gives each spot marker an icon chosen from its category and never groups markers into
     * clusters.
     */
    private class GpsClusterRenderer(val context: Context, map: GoogleMap, clusterManager: ClusterManager<GpsItem>) : DefaultClusterRenderer<GpsItem>(context, map, clusterManager) {

        private var descriptor: BitmapDescriptor? = null
        private val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, context.resources.displayMetrics).toInt()
        private val markerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, context.resources.displayMetrics).toInt()
        private var section: GpsSection? = null

        override fun onClusterItemRendered(clusterItem: GpsItem, marker: Marker) {
            super.onClusterItemRendered(clusterItem, marker)
        }

        /**
         * When the item has a section, a category id gives the icon: id 12 gets a bitmap from
         * GpsSectionCircle.toDepthBitmap with item.eat as its text, and any other id needs a
         * drawable named "ic_spot_fill_" plus the id (for id 5, ic_spot_fill_5), drawn at its own
         * size and scaled to 40 dp. An item with no category id, or no section on the first item,
         * keeps the default marker icon.
         */
        override fun onBeforeClusterItemRendered(item: GpsItem, markerOptions: MarkerOptions) {
            if (section == null) {
                section = item.section
                descriptor = null
            }
            if (section != item.section) {
                descriptor = null
            }
            if (section != null) {
                if (item.spotCategoryId == null) {
                    descriptor = null
                } else if (item.spotCategoryId != 12L) {
                    val image = ContextCompat.getDrawable(context, context.resources.getIdentifier("ic_spot_fill_" + item.spotCategoryId, "drawable", context.packageName))!!
                    val bitmap = Bitmap.createBitmap(
                            image.intrinsicWidth,
                            image.intrinsicHeight, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    image.setBounds(0, 0, canvas.width, canvas.height)
                    image.draw(canvas)
                    if (bitmap != null) {
                        descriptor = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, markerSize, markerSize, false))
                    }
                } else {
                    descriptor = BitmapDescriptorFactory.fromBitmap(GpsSectionCircle.toDepthBitmap(markerSize, markerSize, item.eat.toString(), context))
                }
                section = item.section
                if (descriptor != null) {
                    markerOptions.icon(descriptor)
                }
            }
            super.onBeforeClusterItemRendered(item, markerOptions)
        }

        /**
         * Returning false makes every item its own marker, however close the items are.
         */
        override fun shouldRenderAsCluster(cluster: Cluster<GpsItem>): Boolean {
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        choose = arguments?.getBoolean("choose", false) ?: false
        mapType = arguments?.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL) ?: GoogleMap.MAP_TYPE_NORMAL
        // Splits "lat;lon" at ';'; a value without a ';' or with a part that is not a number
        // throws here.
        val startGps = arguments?.getString("gps", "0;0") ?: "0;0"
        val split = startGps.split(";").toTypedArray()
        startLat = split[0].toDouble()
        startLon = split[1].toDouble()
        startZoom = arguments?.getFloat("zoom", 10f) ?: 10f
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val mapView = view?.findViewById<MapView>(R.id.mmap_view)
        // MapView keeps its camera state in this bundle, which is why onViewCreated skips the
        // start move when state is restored.
        mapView?.onSaveInstanceState(outState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.fragment_add_spot, container, false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // On API 30 and above the bottom padding follows the keyboard: an IME inset of 800 px
            // gives 800 px of padding, and a zero inset restores the first padding seen; left, top
            // and right padding are set to 0 each time.
            inflate.setOnApplyWindowInsetsListener { v: View, insets: WindowInsets ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (defaultPadding == -1) {
                        defaultPadding = v.paddingBottom
                    }
                    val insets2 = insets.getInsets(WindowInsets.Type.ime())
                    Log.d("bottom", insets2.bottom.toString())
                    v.setPadding(0, 0, 0, if (insets2.bottom == 0) defaultPadding else insets2.bottom)
                }
                // The insets are returned unconsumed, so child views still receive them.
                insets
            }
        }
        return inflate
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        if (dialog.window != null) {
            // Lets the dialog window draw behind system bars so the insets listener in
            // onCreateView receives the keyboard inset; onDestroyView turns this back on.
            WindowCompat.setDecorFitsSystemWindows(dialog.window!!, false)
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EditText>(R.id.lat_1).filters = arrayOf<InputFilter>(InputFilterMinMax(-90, 90))
        requireView().findViewById<EditText>(R.id.lon_1).filters = arrayOf<InputFilter>(InputFilterMinMax(-180, 180))
        // MapView must get onCreate before getMapAsync and the later lifecycle calls.
        requireView().findViewById<MapView>(R.id.mmap_view).onCreate(savedInstanceState)
        requireView().findViewById<MapView>(R.id.mmap_view).getMapAsync { googleMap ->
            map = googleMap
            map!!.mapType = mapType
            // A restored MapView already has its camera, so the start position is applied only on
            // a first creation.
            if (savedInstanceState == null) {
                map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(startLat, startLon), startZoom))
            }
            map!!.setOnCameraMoveStartedListener { reason ->
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    // A user drag ends field-driven mode, so from then on camera moves rewrite the
                    // fields.
                    movedFromFields = false
                }
            }
            map!!.setOnCameraMoveListener {
                val pos = map!!.cameraPosition.target
                if (!movedFromFields) {
                    updateLocationFields(pos.latitude, pos.longitude)
                }
                Log.d("moved", map!!.cameraPosition.target.toString())
            }
            val pos = googleMap.cameraPosition.target
            // Fills the fields once from the start camera; updatingFields makes the text watchers
            // ignore this fill.
            updateLocationFields(pos.latitude, pos.longitude)
            initClusterManager()
        }
        // The same watcher serves all four fields; each edit re-reads all of them in
        // updateLocation.
        requireView().findViewById<EditText>(R.id.lat_1).addTextChangedListener(textWatcher)
        requireView().findViewById<EditText>(R.id.lat_2).addTextChangedListener(textWatcher)
        requireView().findViewById<EditText>(R.id.lon_1).addTextChangedListener(textWatcher)
        requireView().findViewById<EditText>(R.id.lon_2).addTextChangedListener(textWatcher)
        requireView().findViewById<Button>(R.id.my_location).setOnClickListener {
            enableLocation()
        }
        requireView().findViewById<Button>(R.id.save).setOnClickListener {
            // The camera centre is stored first, because both branches below read startLat and
            // startLon.
            saveLocation()
            if (choose) {
                if (chooseListener != null) {
                    chooseListener!!.onChooseLocation(startLat, startLon)
                }
                dismiss()
            }
            else {
                val ft = childFragmentManager.beginTransaction()
                // Opens the category picker as a child dialog; the spot is uploaded later, in
                // onSelectSpotCategory, which this fragment implements.
                val f = SpotCategoryPickerFragment.newInstance(null)
                ft.addToBackStack(f.javaClass.simpleName)
                f.show(ft, f.javaClass.simpleName)
            }
        }
    }

    private fun saveLocation() {
        // Before the map is ready both values fall back to 0.0.
        startLat = map?.cameraPosition?.target?.latitude ?: 0.0
        startLon = map?.cameraPosition?.target?.longitude ?: 0.0
    }

    private fun updateLocation() {
        // Any field that does not parse, such as an empty field or a lone "-", throws; the catch
        // leaves the camera where it is.
        updatingFields = true
        try {
            val lat1Text = requireView().findViewById<EditText>(R.id.lat_1).text.toString()
            val lat1 = lat1Text.toInt()
            val lat2 = requireView().findViewById<EditText>(R.id.lat_2).text.toString().toDouble()
            val lon1Text = requireView().findViewById<EditText>(R.id.lon_1).text.toString()
            val lon1 = lon1Text.toInt()
            val lon2 = requireView().findViewById<EditText>(R.id.lon_2).text.toString().toDouble()
            // The degrees' sign applies to the minutes too, so "-9" and "8.4" give -9.14.
            val lat = if (lat1Text.startsWith("-")) lat1 - lat2 / 60 else lat1 + lat2 / 60
            val lon = if (lon1Text.startsWith("-")) lon1 - lon2 / 60 else lon1 + lon2 / 60
            // Set before the move so the camera move callback leaves the fields as typed;
            // newLatLng keeps the current zoom.
            movedFromFields = true
            map?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(lat, lon)))
        } catch (e: Exception) {
        }
        updatingFields = false
    }

    /**
     * Splits decimal degrees into whole degrees and decimal minutes. The sign stays in front of
     * the degrees and the minutes are in [0, 60): -14.25 becomes "-14" and "15.000000", as the
     * spot's detail shows it.
     */
    private fun updateLocationFields(lat: Double, lon: Double) {
        updatingFields = true
        val lat1 = floor(abs(lat))
        val lon1 = floor(abs(lon))
        requireView().findViewById<EditText>(R.id.lat_1).setText((if (lat < 0) "-" else "") + lat1.toInt())
        requireView().findViewById<EditText>(R.id.lat_2).setText(String.format(Locale.ENGLISH, "%.6f", (abs(lat) - lat1) * 60))
        requireView().findViewById<EditText>(R.id.lon_1).setText((if (lon < 0) "-" else "") + lon1.toInt())
        requireView().findViewById<EditText>(R.id.lon_2).setText(String.format(Locale.ENGLISH, "%.6f", (abs(lon) - lon1) * 60))
        updatingFields = false
    }

    private val textWatcher = object: TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Runs for every change in any of the four fields; changes written by updateLocationFields
        // are skipped through updatingFields.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (!updatingFields) {
                updateLocation()
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    override fun onSelectSpotCategory(category: SpotCategory, depth: Int) {
        // callback comes from BaseDialogFragment and supplies the logged-in user; without it or a
        // context nothing is sent.
        if (context != null && callback != null) {
            // The progress dialog cannot be cancelled and is closed only by onSuccess or onError.
            val showProgress = ProgressDialog.show(context, null, getString(R.string.message_loading), false, false)
            val data = Bundle().apply {
                putString("hash", callback.loggedUser.hash)
                putLong("id_user", callback.loggedUser.id)
                // Category ids are wrapped in semicolons, so id 5 is sent as ";5;".
                putString("id_category_parent", ";" + category.parentId + ";")
                putString("id_category", ";" + category.id + ";")
                putString("name", "")
                putInt("depth", depth)
                putString("text", "")
                putInt("state", 1)
                // Uses the same "lat;lon" format as the gps argument, taken from the centre stored
                // at save.
                putString("gps", "$startLat;$startLon")
            }
            DownloadTask(context).setData(data).setCallback(object: RestCallback<Int> {
                override fun onSuccess(data: Int) {
                    showProgress.dismiss()
                    if (callback != null) {
                        val bundle = Bundle()
                        bundle.putString("section", "my-spots")
                        // Account type 1 is logged as business_profile 0; any other type is logged
                        // as 1.
                        bundle.putInt("business_profile", (if (callback.loggedUser.userInfo.accountType == 1) 0 else 1))
                        bundle.putLong("user_id", callback.loggedUser.id)
                        AnalyticsUtils.logEvent(context, "user_add_content", bundle)
                    }
                    // The Int returned by the endpoint becomes the id of the local item passed to
                    // the parent.
                    listener?.onAddedNewSpot(createGpsItem(data.toLong(), category, depth))
                    dismiss()
                }

                override fun onError(message: String?) {
                    showProgress.dismiss()
                    // A null error message is shown as "Error".
                    context?.let { Toast.makeText(it, message ?: "Error", Toast.LENGTH_LONG).show() }
                }
            }).execute(AddSpotEndpoint(null))
        }
    }

    /**
     * Builds the local copy of the spot just sent, so the parent can show it without reloading.
     * Depth goes into eat, which the renderer prints on the icon for category 12, and the media
     * lists hold six empty or zero entries each.
     */
    private fun createGpsItem(id: Long, category: SpotCategory, depth: Int): GpsItem {
        val item = GpsItem().apply {
            section = GpsSection.SECRET_SPOT
            this.id = id
            eat = depth
            name = ""
            position = LatLng(startLat, startLon)
            markers = arrayListOf("$startLat;$startLon")
            spotCategoryParentId = category.parentId
            spotCategoryId = category.id
            this.category = category
            texts = arrayListOf("")
            state = 1
            user = callback.loggedUser.userInfo
            types = arrayListOf(0, 0, 0, 0, 0, 0)
            videoUrls = arrayListOf("", "", "", "", "", "")
            videoIds = arrayListOf("", "", "", "", "", "")
            images = arrayListOf("", "", "", "", "", "")
        }
        return item
    }

    override fun onDestroyView() {
        // Also called in onDestroy; the view lookups there and in the other forwards do nothing
        // once the view is gone.
        view?.findViewById<MapView>(R.id.mmap_view)?.onDestroy()
        super.onDestroyView()
        if (dialog != null) {
            dialog!!.window?.let {
                WindowCompat.setDecorFitsSystemWindows(it, true)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            // Transparent window background and full-width, content-height layout are applied on
            // each start.
            dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        if (dialog != null) {
            dialog!!.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        view?.findViewById<MapView>(R.id.mmap_view)?.onStart()
    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<MapView>(R.id.mmap_view)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        view?.findViewById<MapView>(R.id.mmap_view)?.onPause()
    }

    override fun onStop() {
        super.onStop()
        view?.findViewById<MapView>(R.id.mmap_view)?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        items = null
        view?.findViewById<MapView>(R.id.mmap_view)?.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        view?.findViewById<MapView>(R.id.mmap_view)?.onLowMemory()
    }

    private fun enableLocation() {
        // Does nothing before getMapAsync has delivered the map.
        if (map == null) {
            return
        }
        if (map!!.isMyLocationEnabled) {
            zoomMyLocation()
        }
        else {
            getLocationAccess()
            // Waits for the first location fix, zooms to it once and then removes itself, since
            // permission and settings are resolved asynchronously.
            map?.setOnMyLocationChangeListener { location: Location? ->
                if (map?.myLocation != null) {
                    zoomMyLocation()
                    map?.setOnMyLocationChangeListener(null)
                }
            }
        }
    }

    private fun zoomMyLocation() {
        // Without a fix yet, no zoom happens.
        val location = map?.myLocation ?: return
        // Cleared so the animated move rewrites the coordinate fields with the new centre.
        movedFromFields = false
        map?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 16f))
    }

    private fun getLocationAccess() {
        if (map == null) {
            return
        }
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 is matched in onRequestPermissionsResult; enableGps runs without
            // waiting for the answer.
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 100)
        }
        enableGps()
    }

    private fun enableGps() {
        // Asks for high accuracy with 10 s and 5 s update intervals so the settings check prompts
        // for precise location.
        val request = LocationRequest.create()
        request.interval = 10000
        request.fastestInterval = 5000
        request.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder().addLocationRequest(request)
        val result = LocationServices.getSettingsClient(requireContext()).checkLocationSettings(builder.build())
        result.addOnSuccessListener(requireActivity()) { locationSettingsResponse: LocationSettingsResponse? ->
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map?.isMyLocationEnabled = true
                zoomMyLocation()
            }
        }
        result.addOnFailureListener(requireActivity()) { e: Exception ->
            if (e is ResolvableApiException) {
                try {
                    // Shows the system dialog for changing location settings with request code
                    // 1001; the permission check below runs right away, not after the dialog
                    // closes. Failures that cannot be resolved are ignored.
                    e.startResolutionForResult(requireActivity(), 1001)
                    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        map?.isMyLocationEnabled = true
                        zoomMyLocation()
                    }
                } catch (sendEx: IntentSender.SendIntentException) {
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant for request 100 turns on my-location and zooms; a denial leaves the map as
        // it was.
        if (requestCode == 100 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            map?.isMyLocationEnabled = true
            zoomMyLocation()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment is OnAddNewSpotListener) {
            listener = parentFragment as OnAddNewSpotListener?
        }
        if (parentFragment is OnChooseLocationListener) {
            chooseListener = parentFragment as OnChooseLocationListener?
        }
    }

    private fun initClusterManager() {
        // Runs once the map is ready, since the manager needs the map.
        clusterManager = ClusterManager(context, map)
        // Point the map's listeners at the listeners implemented by the cluster manager.
        map!!.setOnCameraIdleListener(clusterManager)
        map!!.setOnMarkerClickListener(clusterManager)
        // The renderer is set before items are added so every marker is drawn with it.
        clusterManager!!.setRenderer(GpsClusterRenderer(requireContext(), map!!, clusterManager!!))

        // Add cluster items (markers) to the cluster manager.
        if (items != null && items!!.isNotEmpty()) {
            clusterManager!!.addItems(items)
            // cluster() starts rendering the added items; with a null or empty list no markers are
            // drawn.
            clusterManager!!.cluster()
        }
    }

}
