/*
 * Drives one embedded map view for a Flutter host. onMethodCall turns channel requests into work
 * on the map, on the per-shape controllers and on a MapItemsLoader, and map, camera, marker and
 * location events go back to the host as invocations on the same channel. Settings and shape data
 * that arrive before onMapReady are kept in fields such as padding, the *Data lists, the gesture
 * flags and selectedItem, and are replayed there. Loaded MapItem objects pass through a
 * ClusterManager; its renderer draws and caches icons, and its info window adapter builds the
 * popup views. Line navigation joins a destination, fused location updates and a straight polyline
 * between them. registerLifecycle must follow construction, and dispose tears down the channel,
 * listeners, location updates and view.
 */
package cz.pritanex.pritanex.maps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.io.ByteArrayOutputStream;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.pritanex.pritanex.R;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import mapitems.MapItem;
import mapitems.MapItemsLoader;

/**
 * Controller for one platform map view. It handles method calls on its own channel and sends map
 * events back on it. It also receives lifecycle callbacks and feeds MapItem objects into a cluster
 * manager. Settings that arrive before onMapReady() are stored in fields and applied there.
 */
final class GoogleMapController
        implements DefaultLifecycleObserver,
        ActivityPluginBinding.OnSaveInstanceStateListener,
        MapOptionsSink,
        MethodChannel.MethodCallHandler,
        OnMapReadyCallback,
        MapEventListener,
        PlatformView,
        MapItemsLoader.Listener,
        ClusterManager.OnClusterClickListener<MapItem>,
        ClusterManager.OnClusterItemClickListener<MapItem>,
        GoogleMap.OnInfoWindowCloseListener {

    /**
     * Sent as the "map" value of camera#onIdle. The same id, passed to the constructor, also ends
     * the channel name, so each map instance talks on its own channel.
     */
    private final int mapId;
    private final LifecycleProvider lifecycleProvider;
    /**
     * Holds the result of a map#waitForMap call that came in before the map was ready. onMapReady
     * completes it with null and clears the field.
     */
    private MethodChannel.Result pendingMethodResult;
    /**
     * The activity itself is kept for calls that need it: permission requests, the settings
     * dialog, task listeners bound to its lifecycle, colors, strings and layout inflation for info
     * windows.
     */
    private final Activity activity;
    private final Context context;
    private final MethodChannel channel;
    /**
     * The same options object is given to the MapView and is later read back by
     * map#isLiteModeEnabled, so changes made to it after creation show up in that reply.
     */
    private final GoogleMapOptions options;

    /**
     * Null until onMapReady. Most setters check it and only store their value while it is null.
     * Many method-channel queries use it directly and so require the map to be ready.
     */
    private GoogleMap map;
    /**
     * destroyMapView sets this to null. After that, the disposed flag keeps the lifecycle
     * callbacks from touching it, and getView returns null.
     */
    private MapView mapView;
    private final PolylinesController polylinesController;
    private final PolygonsController polygonsController;
    private final CirclesController circlesController;
    private final TileOverlaysController tileOverlaysController;
    /**
     * Copies of the last full lists passed to the set* methods. onMapReady pushes each one into
     * its controller, and each later set* call pushes its list again once the map exists.
     */
    private List<Object> markersData;
    private List<Object> polylinesData;
    private List<Object> polygonsData;
    private List<Object> circlesData;
    /**
     * Stored exactly as given, without the defensive copy the other data lists get.
     */
    private List<Map<String, ?>> tileOverlaysData;
    /**
     * Created in setupClusterManager from onMapReady, so it is null before the map is ready.
     * onMapItemsLoaded and showPoints call it directly and therefore rely on the map being ready
     * first.
     */
    private ClusterManager<MapItem> clusterManager;
    /**
     * Created together with the cluster manager. onInfoWindowClose uses it to drop the cached
     * photo of a closed marker.
     */
    private MarkerInfoWindowAdapter infoWindowAdapter;
    /**
     * An extra item kept on the map on top of the loader's items. Every re-cluster clears the
     * items, adds the loader's list, then adds this item again, so it survives reloads.
     */
    private MapItem selectedItem;
    List<Float> padding;
    /**
     * When false, onCameraMove sends nothing and getTrackedCameraPosition returns null. Only
     * setCameraTracking changes it.
     */
    private boolean cameraTracking = false;
    private final MarkersController markersController;
    /**
     * The one callback instance given to requestLocationUpdates and later to
     * removeLocationUpdates. Removal matches by this instance, so it must stay a single final
     * object and never be recreated.
     */
    private final LocationCallback locationCallback =
            new LocationCallback() {
                @Override
                public void onLocationAvailability(LocationAvailability locationAvailability) {
                    super.onLocationAvailability(locationAvailability);
                }

                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // A result without a last location is ignored, so updateMyLocation always gets
                    // a real position.
                    if (locationResult.getLastLocation() != null) {
                        updateMyLocation(new LatLng(locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude()));
                    }
                }
            };

    /**
     * Flags kept so the values stored before the map exists can be replayed in onMapReady. The
     * defaults apply when no setter ran before the map became ready.
     */
    private boolean myLocationEnabled = false;
    private boolean myLocationButtonEnabled = false;
    private boolean rotateGesturesEnabled = true;
    private boolean zoomGesturesEnabled = true;
    private boolean tiltGesturesEnabled = false;
    private boolean scrollGesturesEnabled = true;
    /**
     * Set once by dispose and never cleared. The lifecycle and state callbacks check it before
     * they touch mapView.
     */
    private boolean disposed = false;
    /**
     * Factor from logical to physical pixels, read once here. It scales padding and camera
     * updates, and it is handed to the polygon, polyline and circle controllers.
     */
    private final float density;
    /**
     * Loads MapItem lists and reports back through onMapItemsLoaded. Its items field, not the
     * callback argument, is what each re-cluster adds.
     */
    private final MapItemsLoader mapItemsLoader;
    boolean mapItemsLoading = false;
    /**
     * The points from the last showPoints call, reused by onClusterItemClick() when the user picks
     * another point.
     */
    List<List<Double>> points = new ArrayList<List<Double>>();
    private boolean permissionRequested = false;
    private boolean locationRequested = false;
    /**
     * The target of line navigation. setDestination sets it and stopLocationUpdates clears it.
     * While it is null, drawRouteLine, fitCameraToRoute and distanceToDestination return early.
     */
    private LatLng destination;
    /**
     * Created in setDestination. Null means no updates have been requested, and
     * startLocationUpdates then does nothing.
     */
    FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    /**
     * The last known position during navigation. It is null until the first fix after
     * setDestination or stopLocationUpdates, and updateMyLocation treats that null as the signal
     * to fit the camera to the route.
     */
    private LatLng currentLocation = null;
    /**
     * The single route polyline on the map. drawRouteLine replaces it on each fix, and
     * stopLocationUpdates removes it.
     */
    private Polyline routeLine = null;
    private final int routeColor = Color.parseColor("#007bff");

    GoogleMapController(
            int id,
            Activity context,
            BinaryMessenger binaryMessenger,
            LifecycleProvider lifecycleProvider,
            GoogleMapOptions options) {
        this.mapId = id;
        this.activity = context;
        // The application context is kept separately from the activity for resources, permission
        // checks and the loader, so these do not depend on the activity instance.
        this.context = context.getApplicationContext();

        this.options = options;
        // The view is created here, but the map itself is requested only in registerLifecycle
        // through getMapAsync.
        this.mapView = new MapView(this.context, options);

        this.density = this.context.getResources().getDisplayMetrics().density;

        // Every controller built below gets this same channel, so shape events and this class's
        // own events all reach the host on one per-view channel.
        this.channel = new MethodChannel(binaryMessenger, "plugins.flutter.dev/google_maps_android_" + id);
        channel.setMethodCallHandler(this);

        this.lifecycleProvider = lifecycleProvider;
        this.markersController = new MarkersController(channel);
        this.polygonsController = new PolygonsController(channel, this.density);
        this.polylinesController = new PolylinesController(channel, this.density);
        this.circlesController = new CirclesController(channel, this.density);
        this.tileOverlaysController = new TileOverlaysController(channel);

        // The loader gets this controller as its listener, so its results come back through
        // onMapItemsLoaded on this instance.
        mapItemsLoader = new MapItemsLoader(this, this.context);
    }


    /**
     * Starts periodic fixes with the request built in setDestination. Passing null as the looper
     * makes the client deliver the callback on the calling thread.
     */
    private void startLocationUpdates() {

        // Returns early until setDestination has created both the client and the request.
        if (this.fusedLocationClient == null || this.locationRequest == null || AccessController.getContext() == null)
            return;

        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    /**
     * Ends navigation. It clears both endpoints so the route helpers return early, removes the
     * callback and the drawn line, and drops the client, so a later startLocationUpdates does
     * nothing until setDestination runs again.
     */
    private void stopLocationUpdates() {
        currentLocation = null;
        destination = null;
        if (fusedLocationClient != null)
            fusedLocationClient.removeLocationUpdates(locationCallback);
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }

        fusedLocationClient = null;
    }


    /**
     * Each update* helper hands the whole stored list to its controller's add method. They are
     * called only once map is non-null: from onMapReady or from a setter that finds the map ready.
     */
    private void updateCircles() {
        circlesController.addCircles(circlesData);
    }

    private void updateMarkers() {
        markersController.addMarkers(markersData);
    }

    private void updatePolygons() {
        polygonsController.addPolygons(polygonsData);
    }


    private void updatePolylines() {
        polylinesController.addPolylines(polylinesData);
    }

    private void updateTileOverlays() {
        tileOverlaysController.addTileOverlays(tileOverlaysData);
    }

    /**
     * Applies both stored location flags only when fine or coarse permission is granted. Otherwise
     * the map keeps its current state and only an error is logged, so the flags take effect only
     * on a later call made after permission is granted.
     */
    private void updateMyLocationLayer() {
        if (hasLocationPermission()) {
            map.setMyLocationEnabled(myLocationEnabled);
            map.getUiSettings().setMyLocationButtonEnabled(myLocationButtonEnabled);
        } else {
            Log.e(
                    "GoogleMapController",
                    "Cannot enable MyLocation layer as location permissions are not granted");
        }
    }

    /**
     * Called for each position during navigation. The first fix after a reset, when prevLocation
     * is null, fits the camera to both endpoints, and later fixes leave the camera alone. Every
     * fix redraws the route line and sends map#onLocationChanged with latitude and longitude.
     */
    private void updateMyLocation(LatLng location) {
        LatLng prevLocation = currentLocation;
        currentLocation = location;
        if (prevLocation == null) {
            fitCameraToRoute();
        }

        Log.d("Navigate", "updateNavigateMyLocation " + location.toString());
        drawRouteLine();

        final Map<String, Object> arguments = new HashMap<>(2);
        arguments.put("latitude", location.latitude);
        arguments.put("longitude", location.longitude);

        channel.invokeMethod("map#onLocationChanged", arguments);

        distanceToDestination();
    }

    /**
     * Sets the field directly, without the setter, so a later setMyLocationEnabled(true) sees no
     * change and returns early. Nothing moves when getMyLocation() returns null.
     */
    private void moveToMyLocation() {
        myLocationEnabled = true;
        updateMyLocationLayer();
        Location lastLocation = this.map.getMyLocation();

        // The current zoom is read first so the move never zooms out. For example, zoom 8 becomes
        // 12, while zoom 15 stays 15 because Math.max keeps the larger value.
        float zoom = map.getCameraPosition().zoom;

        if (lastLocation != null) {
            LatLng position = new LatLng(
                    lastLocation.getLatitude(),
                    lastLocation.getLongitude()
            );
            this.animateCamera(CameraUpdateFactory.newLatLngZoom(position, Math.max(zoom, 12f)));
        }
    }

    /**
     * Requires map to be non-null. The camera#animate branch calls this without checking.
     */
    private void animateCamera(CameraUpdate cameraUpdate) {
        map.animateCamera(cameraUpdate);

    }

    /**
     * Checks the permission for this process by pid and uid through the application context. A
     * null permission name throws here before the platform is asked.
     */
    private int checkPermission(String perm) {
        if (perm == null) {
            throw new IllegalArgumentException("permission is null");
        }

        return this.context.checkPermission(
                perm, android.os.Process.myPid(), android.os.Process.myUid());
    }


    /**
     * A second call finds mapView null and returns, so dispose and onDestroy can both reach it in
     * either order.
     */
    private void destroyMapView() {
        if (this.mapView == null) {
            return;
        }
        this.mapView.onDestroy();
        this.mapView = null;
    }

    /**
     * Draws a straight two-point line from the current location to the destination, not a routed
     * path. The previous line is removed first so only one route line is on the map; the width of
     * 12 is in screen pixels.
     */
    private void drawRouteLine() {
        if (map == null || AccessController.getContext() == null || currentLocation == null ||
                destination == null)
            return;
        if (routeLine != null)
            routeLine.remove();

        routeLine = map.addPolyline(new PolylineOptions()
                .add(currentLocation, destination)
                .width(12f)
                .endCap(new RoundCap())
                .color(routeColor)
        );
    }

    /**
     * Asks the settings client whether high-accuracy updates every 10 s, at most every 5 s, can
     * run. On success with fine permission it enables the my-location layer and, if a destination
     * is stored, calls setDestination again, which now takes the fused-update branch. A resolvable
     * failure launches the system dialog with request code 1001.
     */
    private void checkLocationSettings() {
        LocationRequest mLocationRequestHighAccuracy = LocationRequest.create();
        mLocationRequestHighAccuracy.setInterval(10000);
        mLocationRequestHighAccuracy.setFastestInterval(5000);
        mLocationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequestHighAccuracy);
        Task<LocationSettingsResponse> locationResponse =
                LocationServices.getSettingsClient(context).checkLocationSettings(builder.build());
        // Task listeners registered with an activity are removed automatically when that activity
        // stops, so a response arriving later is not delivered.
        locationResponse.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                // All location settings are satisfied. The client can initialize
                // location requests here
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (map != null)
                        map.setMyLocationEnabled(true);

                    if (destination != null)
                        setDestination(destination);

                }
            }
        });

        locationResponse.addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // Show the dialog; the result arrives in onActivityResult().
                        ActivityCompat.startIntentSenderForResult(activity, resolvable.getResolution().getIntentSender(),
                                1001, null, 0, 0, 0, null);
                        // Permission is checked right after the dialog is launched, not after the
                        // user answers it, so the layer is enabled here only if fine permission
                        // was already granted.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            if (map != null)
                                map.setMyLocationEnabled(true);
                        }
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
        this.locationRequested = true;
    }

    /**
     * Depth-first search of the view tree. A child is checked itself before the search descends
     * into it, and the first TextureView found is returned, or null when there is none.
     */
    private static TextureView findTextureView(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextureView) {
                return (TextureView) child;
            }
            if (child instanceof ViewGroup) {
                TextureView view = findTextureView((ViewGroup) child);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Used only by map#update for its reply. While tracking is off, null is handed to
     * Convert.cameraPositionToJson.
     */
    private CameraPosition getTrackedCameraPosition() {
        if (cameraTracking) {
            return map.getCameraPosition();
        }
        return null;
    }

    /**
     * Returns null until both endpoints are known. Otherwise the result of
     * SphericalUtil.computeDistanceBetween is truncated to a long.
     */
    private Long distanceToDestination() {
        if (this.currentLocation == null || this.destination == null)
            return null;

        // For example, a computed distance of 1234.9 m becomes 1234 after the cast.
        return (long) (SphericalUtil.computeDistanceBetween(this.currentLocation, this.destination));
    }

    /**
     * With fine permission already granted, the layer is enabled at once; otherwise the runtime
     * prompt is shown with request code 1. In both cases the settings check starts right away
     * without waiting for the permission answer.
     */
    private void requestLocationPermission() {
        if (map == null) {
            return;
        }

        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
            permissionRequested = true;
        }

        checkLocationSettings();
    }

    /**
     * Either fine or coarse permission is enough for the my-location layer here, while the
     * navigation paths check fine permission alone.
     */
    private boolean hasLocationPermission() {
        return checkPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED ||
                checkPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Items or a selection that arrived before the map was ready are added here. This uses the
     * same clearItems, addItems, addItem, cluster sequence as onMapItemsLoaded and setSelectedItem.
     * The selected item is added after the loader's items.
     */
    private void setupClusterManager(GoogleMap googleMap) {
        clusterManager = new ClusterManager<>(this.context, googleMap);
        // These two calls replace the listeners setMapListeners installed. From here on,
        // camera-idle and marker-click events go to the cluster manager, and this controller's
        // onCameraIdle and onMarkerClick no longer receive them from the map.
        googleMap.setOnCameraIdleListener(clusterManager);
        googleMap.setOnMarkerClickListener(clusterManager);
        // Info window clicks on the plain map and on the cluster marker collection both land in
        // onInfoWindowClick.
        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setOnInfoWindowCloseListener(this);

        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();

        // The view-based algorithm is sized to the full screen in pixels, read once at setup time.
        clusterManager.setAlgorithm(new NonHierarchicalViewBasedAlgorithm<>(displayMetrics.widthPixels,
                displayMetrics.heightPixels));
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
        MapItemRenderer mapItemRenderer = new MapItemRenderer(this.context, googleMap, clusterManager);

        clusterManager.setRenderer(mapItemRenderer);

        infoWindowAdapter = new MarkerInfoWindowAdapter();

        // The adapter is set on the cluster manager's marker collection, so it builds windows only
        // for markers that collection draws.
        clusterManager.getMarkerCollection().setInfoWindowAdapter(infoWindowAdapter);

        clusterManager.getMarkerCollection().setOnInfoWindowClickListener(this);

        // Skips the clearItems/addItems/cluster sequence when there are no items and no selection.
        if (this.mapItemsLoader.items.size() > 0 || this.selectedItem != null) {
            clusterManager.clearItems();
            clusterManager.addItems(mapItemsLoader.items);

            if(this.selectedItem != null) {
                clusterManager.addItem(this.selectedItem);
            }
            clusterManager.cluster();
        }
    }

    private void onMapInitialized() {
    }

    /**
     * Wraps the TextureView's current listener so each surface callback still reaches it, and on
     * every frame update also invalidates the MapView so the host view redraws. When the tree
     * holds no TextureView, nothing is installed.
     */
    private void installTextureViewInvalidator() {
        if (mapView == null) {
            return;
        }
        TextureView textureView = findTextureView(mapView);
        if (textureView == null) {
            Log.i(
                    "GoogleMapController", "No TextureView found. Likely using the LEGACY renderer.");
            return;
        }
        Log.i("GoogleMapController", "Installing custom TextureView driven invalidator.");
        // The previous listener is captured before it is replaced; without forwarding to it, that
        // listener would stop receiving surface events.
        final TextureView.SurfaceTextureListener originalListener = textureView.getSurfaceTextureListener();
        // The view is captured now, so the listener keeps invalidating this instance even after
        // the field is set to null by destroyMapView.
        final MapView internalView = this.mapView;
        textureView.setSurfaceTextureListener(
                new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        if (originalListener != null) {
                            originalListener.onSurfaceTextureAvailable(surface, width, height);
                        }
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        if (originalListener != null) {
                            return originalListener.onSurfaceTextureDestroyed(surface);
                        }
                        // With no previous listener, returning true tells the TextureView to
                        // release the SurfaceTexture itself.
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(
                            SurfaceTexture surface, int width, int height) {
                        if (originalListener != null) {
                            originalListener.onSurfaceTextureSizeChanged(surface, width, height);
                        }
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                        if (originalListener != null) {
                            originalListener.onSurfaceTextureUpdated(surface);
                        }
                        internalView.invalidate();
                    }
                });
    }

    /**
     * Turns a platform Location into a LatLng for updateMyLocation; a null last location is
     * dropped.
     */
    private void updateFromLocation(Location location) {
        if (location != null)
            this.updateMyLocation(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    /**
     * Uses only the first element returned by getMarkerCollection().getMarkers(). Any exception is
     * printed and swallowed, so a failure here shows nothing and does not reach the caller.
     */
    private void showSelectedInfoWindow() {
        try {
            clusterManager.getMarkerCollection().getMarkers().stream().findFirst().ifPresent(Marker::showInfoWindow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Icons are cached for the life of the renderer. Marker icons are keyed by icon name, and
     * cluster icons by the value of getSize().
     */
    private class MapItemRenderer extends DefaultClusterRenderer<MapItem> {
        private final Map<String, BitmapDescriptor> iconCache = new HashMap<>();
        private final Map<Integer, BitmapDescriptor> clusterIconCache = new HashMap<>();

        private final int iconSize;
        private final int clusterIconSize;

        MapItemRenderer(
                Context context, GoogleMap map, ClusterManager<MapItem> clusterManager) {
            super(context, map, clusterManager);
            Resources res = context.getResources();

            // Both sizes are converted from dp to physical pixels and truncated. At density 3,
            // they give 132 px for item icons and 150 px for cluster icons.
            iconSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, res.getDisplayMetrics()));
            clusterIconSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, res.getDisplayMetrics()));
        }

        /**
         * A group of two to four items is not drawn as a cluster; each of its items gets its own
         * item marker.
         */
        @Override
        protected boolean shouldRenderAsCluster(Cluster<MapItem> cluster) {
            // Returns true only when getSize() is 5 or more.
            return cluster.getSize() >= 5;
        }

        /**
         * Draws one rounded square per distinct cluster count and reuses it for every later
         * cluster of that count. The colors follow the default night mode: an explicit yes or no
         * picks the dark or light resource, and any other mode picks the unsuffixed resource.
         */
        @Override
        protected void onBeforeClusterRendered(Cluster<MapItem> cluster, MarkerOptions clusterOptions) {
            if (!clusterIconCache.containsKey(cluster.getSize())) {
                Paint backgroundPaint = new Paint();

                int nightMode = AppCompatDelegate.getDefaultNightMode();

                int clusterBackground = GoogleMapController.this.activity.getColor(nightMode == AppCompatDelegate.MODE_NIGHT_YES ? R.color.map_cluster_background_dark :
                        nightMode == AppCompatDelegate.MODE_NIGHT_NO ? R.color.map_cluster_background_light :
                                R.color.map_cluster_background);
                backgroundPaint.setColor(clusterBackground);
                backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

                Paint textPaint = new Paint();
                int clusterText = GoogleMapController.this.activity.getColor(nightMode == AppCompatDelegate.MODE_NIGHT_YES ? R.color.map_cluster_text_dark :
                        nightMode == AppCompatDelegate.MODE_NIGHT_NO ? R.color.map_cluster_text_light :
                                R.color.map_cluster_text);
                textPaint.setColor(clusterText);


                textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

                // The text size is the icon size divided by 2.7; at 150 px that is about 55.6 px.
                textPaint.setTextSize(clusterIconSize / 2.7f);
                // Place the text in the center of the image.
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTypeface(ResourcesCompat.getFont(context, R.font.inter_bold));

                Bitmap bmp =
                        Bitmap.createBitmap(
                                clusterIconSize, clusterIconSize, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bmp);
                // The corner radius is the size divided by 4.2, about 35.7 px for a 150 px icon.
                c.drawRoundRect(new RectF(0, 0, clusterIconSize, clusterIconSize), clusterIconSize / 4.2f, clusterIconSize / 4.2f, backgroundPaint);
                // The text is centered horizontally. Its baseline sits at size / 1.6, which is
                // 93.75 px of 150, a little below the middle because the glyphs rise above the
                // baseline.
                c.drawText(
                        String.valueOf(cluster.getSize()),
                        clusterIconSize / 2.0f,
                        clusterIconSize / 1.6f,
                        textPaint);
                clusterIconCache.put(cluster.getSize(), BitmapDescriptorFactory.fromBitmap(bmp));
            }

            if (clusterIconCache.containsKey(cluster.getSize())) {
                clusterOptions.icon(clusterIconCache.get(cluster.getSize()));
            }

            super.onBeforeClusterRendered(cluster, clusterOptions);
        }


        /**
         * Reuses the icon cached in onBeforeClusterRendered for this count. A count never drawn in
         * onBeforeClusterRendered keeps the marker's current icon.
         */
        @Override
        protected void onClusterRendered(Cluster<MapItem> cluster, Marker marker) {
            if (clusterIconCache.containsKey(cluster.getSize())) {
                marker.setIcon(clusterIconCache.get(cluster.getSize()));
            }

            super.onClusterRendered(cluster, marker);
        }

        /**
         * Resolves the icon through getCategoryIconName. Depth spot names get a drawn icon, and
         * any other name is loaded as a drawable resource of that name. Selected points are scaled
         * to 1.3 times iconSize and the rest to iconSize, and each result is cached by name.
         */
        @Override
        protected void onBeforeClusterItemRendered(MapItem item, MarkerOptions markerOptions) {
            String icon = getCategoryIconName(item);

            if (!iconCache.containsKey(icon)) {
                // These names include the depth, so each distinct depth gets its own drawn and
                // cached icon.
                if (icon.startsWith("my_spots_12_")) {
                    iconCache.put(icon, BitmapDescriptorFactory.fromBitmap(
                            createSpotIcon(iconSize, iconSize, item.depth,
                                    context)));
                } else {
                    // The icon name must match a drawable resource name, because getIdentifier
                    // returns 0 when no drawable has that name.
                    Drawable drawable =
                            ContextCompat.getDrawable(
                                    context,
                                    context.getResources().getIdentifier(
                                            icon, "drawable", context.getPackageName()));
                    if (icon.startsWith("point_selected")) {
                        // The drawable is first rasterized at its intrinsic size, then scaled
                        // without bitmap filtering.
                        Bitmap bmp =
                                Bitmap.createBitmap(
                                        drawable.getIntrinsicWidth(),
                                        drawable.getIntrinsicHeight(),
                                        Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(bmp);
                        drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
                        drawable.draw(c);

                        // At an iconSize of 132, 132 times 1.3 is 171.6, so the selected point
                        // becomes 171 px square.
                        iconCache.put(icon, BitmapDescriptorFactory.fromBitmap(
                                Bitmap.createScaledBitmap(bmp, (int) (iconSize * 1.3), (int) (iconSize * 1.3), false)));
                    } else {
                        Bitmap bmp =
                                Bitmap.createBitmap(
                                        drawable.getIntrinsicWidth(),
                                        drawable.getIntrinsicHeight(),
                                        Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(bmp);
                        drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
                        drawable.draw(c);

                        iconCache.put(icon, BitmapDescriptorFactory.fromBitmap(
                                Bitmap.createScaledBitmap(bmp, iconSize, iconSize, false)));
                    }
                }
            }
            if (iconCache.containsKey(icon)) {
                // The anchor 0.5, 0.5 centers the icon on the item's position instead of using the
                // default bottom-center anchor.
                markerOptions.anchor(0.5f, 0.5f).icon(iconCache.get(icon));
            }

            super.onBeforeClusterItemRendered(item, markerOptions);
        }

        /**
         * Draws a rounded square in a fixed fill color, with the depth number centered and an
         * arrow bitmap below it. For width 132, the text size is 47.1 px with its baseline at 66,
         * and the arrow is 30 px square at x 51, y 78. The corner radius is 30.7. The arrow's
         * vertical position is computed from width, which matches because the caller passes
         * iconSize for both.
         */
        public Bitmap createSpotIcon(int width, int height, int depth, Context context) {
            Paint rectPaint = new Paint();
            rectPaint.setColor(Color.parseColor("#007bff"));
            rectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            Paint textPaint = new Paint();
            textPaint.setColor(Color.parseColor("#ffffff"));
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            textPaint.setTextSize(width / 2.8f);
            // Place the text in the center of the image.
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(ResourcesCompat.getFont(context, R.font.open_sans_bold));

            int arrowSize = (int) (width / 4.4f);

            Paint arrowPaint = new Paint();
            arrowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            // The arrow resource is decoded and scaled on each call; the caller caches the
            // finished icon per name, so this runs once per depth.
            Bitmap arrowBmp =
                    Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.ic_depth_down), arrowSize, arrowSize, false);


            Bitmap bmp =
                    Bitmap.createBitmap(
                            width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            c.drawRoundRect(new RectF(0, 0, width, height), width / 4.3f, width / 4.3f, rectPaint);
            c.drawText(
                    String.valueOf(depth),
                    width / 2.0f,
                    height / 2.0f,
                    textPaint);
            c.drawBitmap(arrowBmp, width / 2.0f - arrowSize / 2.0f, width - 1.8f * arrowSize, arrowPaint);

            return bmp;
        }

        /**
         * The MapItem is passed to marker.setTag. onInfoWindowClick and
         * MarkerInfoWindowAdapter.getInfoWindow expect getTag() to hold a MapItem.
         */
        @Override
        protected void onClusterItemRendered(MapItem item, Marker marker) {
            String icon = getCategoryIconName(item);
            if (iconCache.containsKey(icon)) {
                marker.setIcon(iconCache.get(icon));
            }

            marker.setTag(item);

            super.onClusterItemRendered(item, marker);
        }
    }

    /**
     * Picks the fill color of the info window's category strip from the category and, for
     * public_water, from countryId together with flag or fishType. Every unmatched case falls
     * through to the last color, including public_water with another country id or a flag other
     * than "1". category must be non-null because equals is called on it.
     */
    private int getCategoryColor(MapItem item) {
        if (item.category.equals("promo_ground"))
            return Color.parseColor("#CC009FFF");
        else if (item.category.equals("promo_shop_fish"))
            return Color.parseColor("#CCff4e4e");
        else if (item.category.equals("promo_accommodation"))
            return Color.parseColor("#CC7734fb");
        else if (item.category.equals("guide"))
            return Color.parseColor("#CC0F8454");
        else if (item.category.equals("public_water")) {
            if (item.countryId == 58) {
                if (item.flag.equals("1"))
                    return Color.parseColor("#CCFDBD29");
            } else if (item.countryId == 202) {
                if (item.fishType.equals("kapr"))
                    return Color.parseColor("#CC0F1EAF");
                else if (item.fishType.equals("pstruh"))
                    return Color.parseColor("#CCFDBD29");
                else
                    return Color.parseColor("#CCFF740F");
            }
        }

        return Color.parseColor("#CC0F1EAF");
    }

    /**
     * Returns a drawable base name. The renderer uses it for map markers, and the info window uses
     * it with a _no_stroke suffix. For example, a my-spots item with spotType 12 and depth 3 gives
     * my_spots_12_3, which the renderer draws instead of loading, while spotType 7 gives
     * my_spots_7.
     */
    private String getCategoryIconName(MapItem item) {
        if (item.category.equals("promo_ground"))
            return "promo_ground";
        else if (item.category.equals("promo_shop_fish"))
            return "promo_shop_fish";
        else if (item.category.equals("promo_accommodation"))
            return "promo_accommodation";
        else if (item.category.equals("guide"))
            return "guide";
        else if (item.category.equals("public_water")) {
            // Region items are checked before the country rules, so any region uses ic_region
            // whatever its country.
            if (item.isRegion)
                return "ic_region";

            if (item.countryId == 58) {
                if (item.flag.equals("1"))
                    return "public_water_yellow";
            } else if (item.countryId == 202) {
                if (item.fishType.equals("kapr"))
                    return "public_water";
                else if (item.fishType.equals("pstruh"))
                    return "public_water_yellow";
                else
                    return "public_water_orange";
            }
        } else if (item.category.equals("my-spots")) {
            // spotType is unboxed here, so it must be non-null for my-spots items.
            if (item.spotType.intValue() == 12)
                return "my_spots_12_" + item.depth;
            else
                return "my_spots_" + item.spotType;
        } else if (item.category.equals("points")) {
            return "point";
        } else if (item.category.equals("points-selected")) {
            return "point_selected";
        }

        // Any other category, and public_water cases not matched above, fall back to this name.
        return "public_water";
    }

    private void moveCamera(CameraUpdate cameraUpdate) {
        map.moveCamera(cameraUpdate);

    }

    /**
     * Moves the camera without animation so the bounds of the two endpoints fill the view with 200
     * px padding on each side. This form of newLatLngBounds needs a laid-out map view.
     */
    private void fitCameraToRoute() {
        if (map == null || destination == null || currentLocation == null || AccessController.getContext() == null)
            return;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(destination);
        builder.include(currentLocation);

        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 200);
        map.moveCamera(cu);
    }


    /**
     * Points every map event listener at one target, and dispose passes null to detach them all.
     * When the map never became ready, nothing changes and only a verbose log is written.
     */
    private void setMapListeners(MapEventListener eventListener) {
        final GoogleMap googleMap = this.map;
        if (googleMap == null) {
            Log.v(
                    "GoogleMapController",
                    "Controller was disposed before GoogleMap was ready.");
            return;
        }
        googleMap.setOnCameraMoveStartedListener(eventListener);
        googleMap.setOnCameraMoveListener(eventListener);
        googleMap.setOnCameraIdleListener(eventListener);
        googleMap.setOnMarkerClickListener(eventListener);
        googleMap.setOnMarkerDragListener(eventListener);
        googleMap.setOnPolygonClickListener(eventListener);
        googleMap.setOnPolylineClickListener(eventListener);
        googleMap.setOnCircleClickListener(eventListener);
        googleMap.setOnMapClickListener(eventListener);
        googleMap.setOnMapLongClickListener(eventListener);
    }

    /**
     * Runs only while this controller is the map's marker-click listener. The returned value tells
     * the map whether the tap was consumed.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return markersController.onMarkerTap(marker.getId());
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the stored data. A null
     * list is stored as null. Before onMapReady() the data is only stored.
     */
    public void setCircles(Object circles) {
        final List<Object> newCircles = (List<Object>) circles;
        circlesData = newCircles != null ? new ArrayList<>(newCircles) : null;

        if (map != null) {
            updateCircles();
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        final boolean isGesture = reason == 1;
        Map<String, Object> arguments = new HashMap<String, Object>(2);
        arguments.put("isGesture", isGesture);
        channel.invokeMethod("camera#onMoveStarted", arguments);

    }

    /**
     * Same copy-then-store behavior as setCircles: a null list is stored as null, and the data is
     * pushed only when the map exists.
     */
    public void setMarkers(Object markers) {
        final List<Object> newMarkers = (List<Object>) markers;
        markersData = newMarkers != null ? new ArrayList<>(newMarkers) : null;

        if (map != null) {
            updateMarkers();
        }
    }

    @Override
    public void setCompassEnabled(boolean compassEnabled) {
        map.getUiSettings().setScrollGesturesEnabled(compassEnabled);
    }

    /**
     * Reuses the list so onMapReady() can read get(0) to get(3) as top, left, bottom, right. Each
     * call replaces the previous four values.
     */
    void storePadding(float top, float left, float bottom, float right) {
        if (this.padding == null)
            this.padding = new ArrayList<>();
        else
            this.padding.clear();
        this.padding.add(top);
        this.padding.add(left);
        this.padding.add(bottom);
        this.padding.add(right);
    }

    /**
     * Does nothing when the value is unchanged. Before onMapReady() the value is only stored, and
     * onMapReady() applies it through updateMyLocationLayer.
     */
    @Override
    public void setMyLocationEnabled(boolean myLocationEnabled) {
        if (this.myLocationEnabled == myLocationEnabled) {
            return;
        }
        this.myLocationEnabled = myLocationEnabled;
        if (map != null) {
            updateMyLocationLayer();
        }
    }

    /**
     * Same copy-then-store behavior as setCircles.
     */
    public void setPolygons(Object polygons) {
        final List<Object> newPolygons = (List<Object>) polygons;
        polygonsData = newPolygons != null ? new ArrayList<>(newPolygons) : null;

        if (map != null) {
            updatePolygons();
        }
    }


    /**
     * Stores the item even before the map is ready, so setupClusterManager adds it later. With a
     * cluster manager, it rebuilds the item set as the loader's items plus the selection and
     * re-clusters. After 800 ms, it opens the info window of the first marker in the collection.
     */
    @Override
    public void setSelectedItem(MapItem item) {
        this.selectedItem = item;

        if (clusterManager != null) {
            clusterManager.clearItems();
            clusterManager.addItems(mapItemsLoader.items);

            if (this.selectedItem != null)
                clusterManager.addItem(this.selectedItem);

            clusterManager.cluster();

            GoogleMapController thisObj = this;
            // cluster() renders asynchronously, so markers are looked up only after the delay.
            // Handler() without arguments posts to the calling thread's looper.
            new Handler().postDelayed(() -> thisObj.showSelectedInfoWindow(), 800);
        }
    }

    /**
     * Same copy-then-store behavior as setCircles.
     */
    public void setPolylines(Object polylines) {
        final List<Object> newPolylines = (List<Object>) polylines;
        polylinesData = newPolylines != null ? new ArrayList<>(newPolylines) : null;

        if (map != null) {
            updatePolylines();
        }
    }

    @Override
    public void setCameraTracking(boolean enabled) {
        this.cameraTracking = enabled;
    }

    public void setTileOverlays(List<Map<String, ?>> newTileOverlays) {
        tileOverlaysData = newTileOverlays;

        if (map == null) {
            return;
        }

        updateTileOverlays();
    }

    /**
     * Both limits are reset first, so a null bound means no limit rather than keeping an older
     * value.
     */
    @Override
    public void setMinMaxZoom(Float min, Float max) {
        map.resetMinMaxZoomPreference();
        if (min != null) {
            map.setMinZoomPreference(min);
        }

        if (max != null) {
            map.setMaxZoomPreference(max);
        }
    }

    /**
     * Values are logical pixels scaled by density and truncated. For example, top 10 at density
     * 2.75 gives 27.5, which becomes 27. setPadding takes the sides as left, top, right, bottom,
     * which is not the order of this method's parameters.
     */
    @Override
    public void setMapPadding(float top, float left, float bottom, float right) {
        if (map != null) {
            map.setPadding((int) (left * density), (int) (top * density), (int) (right * density),
                    (int) (bottom * density));
        } else {
            // onMapReady applies stored values by calling this method again once map is set.
            storePadding(top, left, bottom, right);
        }
    }


    @Override
    public void onMarkerDragStart(Marker marker) {
        markersController.onMarkerDragStart(marker.getId(), marker.getPosition());
    }

    @Override
    public void onPolylineClick(Polyline polyline) {
        polylinesController.onPolylineTap(polyline.getId());
    }

    @Override
    public void setCompassVisible(boolean visible) {
        this.options.liteMode(visible);
    }

    /**
     * Dropping the cached photo here means the next opening of the window starts a fresh Glide
     * load.
     */
    @Override
    public void onInfoWindowClose(Marker marker) {
        if (infoWindowAdapter != null) {
            infoWindowAdapter.photoCache.remove(marker.getId());
        }
    }

    /**
     * Returns early when getTag() holds no MapItem. Region items open in the loader and send
     * nothing over the channel. Every other item sends onItemTap with id, category, country_id and
     * country_code.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

        MapItem item = (MapItem) marker.getTag();

        if (item == null)
            return;

        Log.d("onInfoWindowClick", "marker: " + marker.getId());

        if (item.isRegion) {
            mapItemsLoader.openRegion(item);
        } else {
            // country_code comes from the item. onClusterItemClick sends an empty string for
            // my-spots items instead.
            final Map<String, Object> arguments = new HashMap<>(2);
            arguments.put("id", item.id);
            arguments.put("category", item.category);
            arguments.put("country_id", item.countryId);
            arguments.put("country_code", item.countryCode);
            channel.invokeMethod("map#onItemTap", arguments);
        }
    }

    /**
     * Passing null bounds removes the camera target restriction.
     */
    @Override
    public void setBoundsRestriction(LatLngBounds bounds) {
        this.map.setLatLngBoundsForCameraTarget(bounds);
    }

    @Override
    public void onCircleClick(Circle circle) {
        circlesController.onCircleTap(circle.getId());
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        markersController.onMarkerDrag(marker.getId(), marker.getPosition());
    }

    @Override
    public void onCameraIdle() {
        channel.invokeMethod("camera#onIdle", Collections.singletonMap("map", mapId));
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        if (this.disposed) {
            return;
        }
        // Saved state enters the map view through MapView.onCreate, which is where MapView accepts
        // a bundle.
        this.mapView.onCreate(bundle);
    }

    /**
     * Zooms toward the cluster by one level rounded down, over 300 ms. For example, at zoom 11.6
     * the target is floor(12.6), which is 12. Returning true tells the cluster manager the click
     * is handled.
     */
    @Override
    public boolean onClusterClick(Cluster<MapItem> cluster) {
        if (this.map == null) {
            return false;
        }

        this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), (float) Math.floor(this.map.getCameraPosition().zoom + 1)), 300, null);

        return true;
    }

    @Override
    public void onResume(LifecycleOwner lifecycleOwner) {
        if (disposed) {
            return;
        }
        this.mapView.onResume();
    }

    @Override
    public void setScrollGesturesEnabled(boolean gestures) {
        scrollGesturesEnabled = gestures;
        if (map != null) {
            map.setBuildingsEnabled(gestures);
        }
    }

    /**
     * Calling this more than once has no further effect. The setMethodCallHandler(this)
     * registration from the constructor is undone first, so no method call arrives during
     * teardown. The disposed flag turns the later lifecycle callbacks into no-ops, because mapView
     * is null from this point on.
     */
    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        channel.setMethodCallHandler(null);

        // Listeners are detached while the map reference still exists, before the view is
        // destroyed.
        this.setMapListeners(null);
        // Stopping location updates also removes the route line from the map.
        stopLocationUpdates();

        destroyMapView();
        // The observer is removed here as well as in onDestroy, so either teardown path
        // unregisters it.
        final Lifecycle lifecycle = this.lifecycleProvider.getLifecycle();
        if (lifecycle != null) {
            lifecycle.removeObserver(this);
        }
    }

    @Override
    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
        if (map != null) {
            map.setIndoorEnabled(enabled);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (disposed) {
            return;
        }
        mapView.onSaveInstanceState(bundle);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        if (disposed) {
            return;
        }
        mapView.onCreate(null);
    }

    /**
     * Returns null after dispose, because destroyMapView clears the field.
     */
    @Override
    public View getView() {
        return mapView;
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        if (disposed) {
            return;
        }
        mapView.onResume();
    }

    /**
     * Sends the full camera position on every move while tracking is on. map is used without a
     * check because only the ready map calls this listener.
     */
    @Override
    public void onCameraMove() {
        if (!cameraTracking) {
            return;
        }
        final Map<String, Object> arguments = new HashMap<>(2);
        arguments.put("position", Convert.cameraPositionToJson(map.getCameraPosition()));
        channel.invokeMethod("camera#onMove", arguments);
    }

    /**
     * Runs once the map is ready. Setters called before this point only store their values, and
     * this method replays them. map is assigned first because the update methods and setMapPadding
     * check map != null. Each controller receives the map before updateMarkers and the other
     * update calls push the stored data into it. setupClusterManager stays last: it calls
     * setOnCameraIdleListener and setOnMarkerClickListener on the same map that setMapListeners
     * just called them on, so the cluster manager is the argument passed last.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        map.setIndoorEnabled(zoomGesturesEnabled);
        map.setTrafficEnabled(tiltGesturesEnabled);
        map.setBuildingsEnabled(scrollGesturesEnabled);
        map.getUiSettings().setZoomControlsEnabled(rotateGesturesEnabled);

        installTextureViewInvalidator();

        if (pendingMethodResult != null) {
            pendingMethodResult.success(null);
            pendingMethodResult = null;
        }

        this.setMapListeners(this);

        updateMyLocationLayer();
        markersController.setGoogleMap(googleMap);
        polygonsController.setGoogleMap(googleMap);
        polylinesController.setGoogleMap(googleMap);
        circlesController.setGoogleMap(googleMap);
        tileOverlaysController.setGoogleMap(googleMap);

        updateMarkers();
        updatePolygons();
        updatePolylines();
        updateCircles();
        updateTileOverlays();

        // Padding is applied only when exactly four values are stored, as storePadding writes
        // them.
        if (this.padding != null && this.padding.size() == 4)
            setMapPadding(this.padding.get(0), this.padding.get(1), this.padding.get(2), this.padding.get(3));

        onMapInitialized();

        setupClusterManager(googleMap);
    }

    /**
     * Must be called after construction. Nothing in the constructor adds the lifecycle observer or
     * calls mapView.getMapAsync.
     */
    void registerLifecycle () {
        lifecycleProvider.getLifecycle().addObserver(this);
        mapView.getMapAsync(this);
    }

    /**
     * Same unchanged-value shortcut as setMyLocationEnabled; the layer is refreshed only when the
     * map exists.
     */
    @Override
    public void setMyLocationButtonEnabled(boolean enabled) {
        if (this.myLocationButtonEnabled == enabled) {
            return;
        }
        this.myLocationButtonEnabled = enabled;
        if (map != null) {
            updateMyLocationLayer();
        }
    }

    @Override
    public void setMapToolbarEnabled(boolean enabled) {
        map.getUiSettings().setCompassEnabled(enabled);
    }

    @Override
    public void setZoomControlsEnabled(boolean enabled) {
        map.getUiSettings().setTiltGesturesEnabled(enabled);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // The observer is removed before the disposed check, so it is unregistered even when
        // dispose already ran.
        owner.getLifecycle().removeObserver(this);
        if (disposed) {
            return;
        }
        destroyMapView();
    }

    /**
     * Dispatches by method name. Most branches complete the result before returning. The three
     * markers#...InfoWindow cases hand it to the markers controller, map#takeSnapshot completes it
     * in the snapshot callback, and map#waitForMap may park it until onMapReady. Many query
     * branches use map without a null check and need the map ready.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "map#getVisibleRegion":
                {
                    if (map != null) {
                        LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
                        result.success(
                                Convert.latLngBoundsToJson(latLngBounds));
                    } else {
                        result.error("GoogleMap uninitialized", "getVisibleRegion called prior to map initialization", null);
                    }
                    break;
                }

            case "map#isScrollGesturesEnabled":
                {
                    boolean isScrollGesturesEnabled = map.getUiSettings().isScrollGesturesEnabled();
                    result.success(isScrollGesturesEnabled);
                    break;
                }

            case "map#isRotateGesturesEnabled":
                {
                    boolean isRotateGesturesEnabled = map.getUiSettings().isRotateGesturesEnabled();
                    result.success(isRotateGesturesEnabled);
                    break;
                }
            case "map#update": {
                // Convert applies each option through this controller's MapOptionsSink setters.
                // The reply is the camera position, which is null while tracking is off.
                Convert.interpretMapOptions(call.argument("options"), this);
                result.success(Convert.cameraPositionToJson(getTrackedCameraPosition()));
                break;
            }

            case "map#showMySpots": {
                // int and boolean arguments are unboxed, so a missing countryId, userId or refresh
                // throws before the reply is sent.
                int countryId = call.argument("countryId");

                String lang = call.argument("lang");
                ArrayList<String> categories = call.argument("categories");
                int userId = call.argument("userId");
                String userHash = call.argument("userHash");
                boolean refresh = call.argument("refresh");

                // The reply is sent before loading starts. Items arrive later through
                // onMapItemsLoaded, and the loading flag is sent only when the loader reports that
                // a load began.
                result.success(null);

                Log.d("showMySpots", "countryId: " + countryId);

                boolean loading = mapItemsLoader.loadMySpots(countryId, categories, userId, userHash, lang, refresh);

                if (loading)
                    notifyLoadingChanged(true);
                break;
            }

            case "markers#isInfoWindowShown": {
                Object markerId = call.argument("markerId");
                markersController.isInfoWindowShown((String) markerId, result);
                break;
            }

            case "markers#hideInfoWindow": {
                Object markerId = call.argument("markerId");
                markersController.hideMarkerInfoWindow((String) markerId, result);
                break;
            }

            case "markers#showInfoWindow": {
                Object markerId = call.argument("markerId");
                markersController.showMarkerInfoWindow((String) markerId, result);
                break;
            }

            case "map#getZoomLevel":
                {
                    float zoomLevel = (float) map.getCameraPosition().zoom;
                    result.success(zoomLevel);
                    break;
                }

            // Replies with success even when the map is not ready and nothing moved.
            case "map#zoomMyLocation":
                {
                    if (map != null) {
                        moveToMyLocation();
                    }

                    result.success(null);
                    break;
                }

            case "camera#animate":
                {
                    // Density is passed so Convert can turn pixel values from the host into
                    // physical pixels. map must be ready for the animation call.
                    this.animateCamera(
                            Convert.toCameraUpdate(
                                    call.argument("cameraUpdate"),
                                    this.density));

                    result.success(null);
                    break;
                }

            case "camera#move":
                {
                    this.moveCamera(
                            Convert.toCameraUpdate(
                                    call.argument("cameraUpdate"),
                                    this.density));

                    result.success(null);
                    break;
                }

            case "map#getScreenCoordinate":
                {
                    if (map != null) {
                        LatLng latLng = Convert.toLatLng(call.arguments);
                        Point screenLocation = map.getProjection().toScreenLocation(latLng);
                        result.success(Convert.pointToJson(screenLocation));
                    } else {
                        result.error("GoogleMap uninitialized", "getScreenCoordinate called prior to map initialization", null);
                    }
                    break;
                }

            case "map#getLatLng":
                {
                    if (map != null) {
                        Point point = Convert.toPoint(call.arguments);
                        LatLng latLng = map.getProjection().fromScreenLocation(point);
                        result.success(Convert.latLngToJson(latLng));
                    } else {
                        result.error("GoogleMap uninitialized", "getLatLng called prior to map initialization", null);
                    }
                    break;
                }

            case "map#isMapToolbarEnabled":
                {
                    boolean isMapToolbarEnabled = map.getUiSettings().isMapToolbarEnabled();
                    result.success(isMapToolbarEnabled);
                    break;
                }

            case "map#getTileOverlayInfo":
                {
                    final String tileOverlayId = call.argument("tileOverlayId");
                    Map<String, Object> tileOverlayInfo = tileOverlaysController.getTileOverlayInfo(tileOverlayId);
                    result.success(tileOverlayInfo);
                    break;
                }

            case "map#getMinMaxZoomLevels":
                {
                    List<Float> zoomLevels = new ArrayList<Float>(2);
                    zoomLevels.add(this.map.getMinZoomLevel());
                    zoomLevels.add(this.map.getMaxZoomLevel());
                    result.success(zoomLevels);
                    break;
                }

            case "map#isZoomGesturesEnabled":
                {
                    boolean isZoomGesturesEnabled = map.getUiSettings().isZoomGesturesEnabled();
                    result.success(isZoomGesturesEnabled);
                    break;
                }

            case "map#isTiltGesturesEnabled":
                {
                    boolean isTiltGesturesEnabled = map.getUiSettings().isTiltGesturesEnabled();
                    result.success(isTiltGesturesEnabled);
                    break;
                }

            case "map#isMyLocationButtonEnabled":
                {
                    boolean myLocationButtonEnabled = map.getUiSettings().isMyLocationButtonEnabled();
                    result.success(myLocationButtonEnabled);
                    break;
                }

            case "map#isTrafficEnabled":
                {
                    boolean isTrafficEnabled = map.isTrafficEnabled();
                    result.success(isTrafficEnabled);
                    break;
                }

            case "map#isBuildingsEnabled":
                {
                    boolean isBuildingEnabled = map.isBuildingsEnabled();
                    result.success(isBuildingEnabled);
                    break;
                }

            case "map#isCompassEnabled":
                {
                    boolean isCompassEnabled = map.getUiSettings().isCompassEnabled();
                    result.success(isCompassEnabled);
                    break;
                }

            case "map#isLiteModeEnabled":
                {
                    // Read from the options object rather than from the map, so it reflects what
                    // those options hold now.
                    Boolean isLiteModeEnabled = options.getLiteMode();
                    result.success(isLiteModeEnabled);
                    break;
                }

            case "map#takeSnapshot":
                {
                    if (map != null) {
                        // The PNG format ignores the quality value of 100 because it is lossless.
                        // The result is sent from inside the snapshot callback, after this branch
                        // has returned.
                        map.snapshot(
                                new GoogleMap.SnapshotReadyCallback() {
                                    @Override
                                    public void onSnapshotReady(Bitmap bitmap) {
                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                        byte[] byteArray = stream.toByteArray();
                                        // The bitmap is recycled only after toByteArray has copied
                                        // the bytes out.
                                        bitmap.recycle();
                                        result.success(byteArray);
                                    }
                                });
                    } else {
                        result.error("GoogleMap uninitialized", "takeSnapshot", null);
                    }
                    break;
                }

            case "map#isZoomControlsEnabled":
                {
                    boolean isZoomControlsEnabled = map.getUiSettings().isZoomControlsEnabled();
                    result.success(isZoomControlsEnabled);
                    break;
                }

            // Adds, then changes, then removals are applied in that order. A key missing from the
            // arguments makes call.argument return null, which is handed on as is.
            case "markers#update":
                {
                    List<Object> markersToAdd = call.argument("markersToAdd");
                    markersController.addMarkers(markersToAdd);
                    List<Object> markersToChange = call.argument("markersToChange");
                    markersController.changeMarkers(markersToChange);
                    List<Object> markerIdsToRemove = call.argument("markerIdsToRemove");
                    markersController.removeMarkers(markerIdsToRemove);
                    result.success(null);
                    break;
                }

            case "polygons#update":
                {
                    List<Object> polygonsToAdd = call.argument("polygonsToAdd");
                    polygonsController.addPolygons(polygonsToAdd);
                    List<Object> polygonsToChange = call.argument("polygonsToChange");
                    polygonsController.changePolygons(polygonsToChange);
                    List<Object> polygonIdsToRemove = call.argument("polygonIdsToRemove");
                    polygonsController.removePolygons(polygonIdsToRemove);
                    result.success(null);
                    break;
                }

            case "polylines#update":
                {
                    List<Object> polylinesToAdd = call.argument("polylinesToAdd");
                    polylinesController.addPolylines(polylinesToAdd);
                    List<Object> polylinesToChange = call.argument("polylinesToChange");
                    polylinesController.changePolylines(polylinesToChange);
                    List<Object> polylineIdsToRemove = call.argument("polylineIdsToRemove");
                    polylinesController.removePolylines(polylineIdsToRemove);
                    result.success(null);
                    break;
                }

            case "circles#update":
                {
                    List<Object> circlesToAdd = call.argument("circlesToAdd");
                    circlesController.addCircles(circlesToAdd);
                    List<Object> circlesToChange = call.argument("circlesToChange");
                    circlesController.changeCircles(circlesToChange);
                    List<Object> circleIdsToRemove = call.argument("circleIdsToRemove");
                    circlesController.removeCircles(circleIdsToRemove);
                    result.success(null);
                    break;
                }

            case "tileOverlays#update":
                {
                    List<Object> tileOverlaysToAdd = call.argument("tileOverlaysToAdd");
                    tileOverlaysController.addTileOverlays(tileOverlaysToAdd);
                    List<Object> tileOverlaysToChange = call.argument("tileOverlaysToChange");
                    tileOverlaysController.changeTileOverlays(tileOverlaysToChange);
                    List<Object> tileOverlayIdsToRemove = call.argument("tileOverlayIdsToRemove");
                    tileOverlaysController.removeTileOverlays(tileOverlayIdsToRemove);
                    result.success(null);
                    break;
                }

            case "tileOverlays#clearTileCache":
                {
                    final String tileOverlayId = call.argument("tileOverlayId");
                    tileOverlaysController.clearTileCache(tileOverlayId);
                    result.success(null);
                    break;
                }

            case "map#waitForMap":
                {
                    if (map != null) {
                        result.success(null);
                        return;
                    }
                    // This result is completed in onMapReady() once the map is ready.
                    pendingMethodResult = result;
                    break;
                }

            // Missing or null coordinates end navigation; otherwise the destination starts the
            // permission or location-update path in setDestination.
            case "map#setLineNavigation": {
                Double latitude = call.argument("latitude");
                Double longitude = call.argument("longitude");

                if (latitude == null || longitude == null) {
                    this.stopLocationUpdates();
                } else {
                    this.setDestination(new LatLng(latitude, longitude));
                }

                result.success(null);
                break;
            }

            case "map#setMapItemDetail": {
                // Convert builds the item from the raw arguments, and setSelectedItem then
                // re-clusters with it and opens its window after a delay.
                setSelectedItem(Convert.toMapItem(call.arguments));
                result.success(null);
                break;
            }

            case "map#showFavoriteMapItems": {
                String lang = call.argument("lang");
                // userId is unboxed, so it must be present.
                int userId = call.argument("userId");
                String userHash = call.argument("userHash");

                result.success(null);

                Log.d("showFavoriteMapItems", "-");

                boolean loading = mapItemsLoader.loadFavoriteItems(userId, userHash, lang);

                if (loading)
                    this.notifyLoadingChanged(true);


                break;
            }

            case "map#showMapItems": {
                int countryId = call.argument("countryId");
                String countryCode = call.argument("countryCode");
                String countryName = call.argument("countryName");
                String lang = call.argument("lang");
                ArrayList<String> categories = call.argument("categories");
                int userId = call.argument("userId");
                String userHash = call.argument("userHash");

                result.success(null);

                // categories must be non-null because its toArray is called for this log line.
                Log.d("showMapItems", "countryId: " + countryId + ", countryCode: " + countryCode + ", categories: " + Arrays.toString(categories.toArray()));

                boolean loading = mapItemsLoader.loadMapItems(countryId, countryCode, countryName, categories, userId, userHash, lang);

                if (loading)
                    this.notifyLoadingChanged(true);

                mapItemsLoading = false;
                break;
            }

            case "map#showPoints": {
                // pointList must be non-null because it is logged and iterated. selected may be
                // null, in which case no point is selected.
                List<List<Double>> pointList = call.argument("points");
                ArrayList<Double> selected = call.argument("selected");

                result.success(null);

                Log.d("showPoints", "points: " + Arrays.toString(pointList.toArray()));

                showPoints(pointList, selected);
                break;
            }

            case "map#closeRegionView": {
                mapItemsLoader.closeRegion();
                result.success(null);
                break;
            }

            // The reply is a list: [true] on success, or [false, message] when the map rejected
            // the style.
            case "map#setStyle":
                {
                    Object mapStyle = call.arguments;
                    boolean styleSuccess;
                    if (mapStyle instanceof String) {
                        String mapStyleString = (String) mapStyle;
                        styleSuccess = map.setMapStyle(new MapStyleOptions(mapStyleString));
                    } else {
                        // Anything that is not a String, including null, is passed to setMapStyle
                        // as null.
                        styleSuccess = map.setMapStyle(null);
                    }

                    List<Object> resultResult = new ArrayList<>(2);
                    resultResult.add(styleSuccess);
                    if (!styleSuccess) {
                        resultResult.add("Unable to set the map style. Please check console logs for errors.");
                    }
                    result.success(resultResult);
                    break;
                }

            case "map#setType":
                {
                    // The argument must be a non-null Integer because it is unboxed for the
                    // comparison.
                    Integer typeValue = (Integer) call.arguments;
                    if (typeValue == 2) {
                        // Map type 2 is passed to the map as 4.
                        typeValue = 4;
                    }
                    map.setMapType(typeValue);
                    result.success(null);
                    break;
                }
            default:
                result.notImplemented();
        }
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        if (disposed) {
            return;
        }
        mapView.onStart();
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        if (disposed) {
            return;
        }
        mapView.onStop();
    }

    @Override
    public void setIndoorLevelPickerEnabled(boolean enabled) {
        map.getUiSettings().setZoomGesturesEnabled(enabled);
    }

    @Override
    public void setRotateGesturesEnabled(boolean enabled) {
        if (rotateGesturesEnabled == enabled) {
            return;
        }
        rotateGesturesEnabled = enabled;
        if (map != null) {
            map.getUiSettings().setZoomControlsEnabled(enabled);
        }
    }

    @Override
    public void setTiltGesturesEnabled(boolean enabled) {
        this.tiltGesturesEnabled = enabled;
        if (map == null) {
            return;
        }
        map.setTrafficEnabled(enabled);
    }

    @Override
    public void onPolygonClick(Polygon polygon) {
        polygonsController.onPolygonTap(polygon.getId());
    }

    @Override
    public void setAllGesturesEnabled(boolean enabled) {
        map.getUiSettings().setRotateGesturesEnabled(enabled);
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        markersController.onMarkerDragEnd(marker.getId(), marker.getPosition());
    }

    /**
     * Builds the whole info window view for cluster markers. getInfoContents returns null, so only
     * getInfoWindow's view is used. photoCache holds a loaded photo per marker id between the
     * asynchronous Glide load and the rebuild of the window, and onInfoWindowClose clears the
     * entry.
     */
    private class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private Map<String, Drawable> photoCache = new HashMap<>();

        /**
         * A region window shows only title with detail in parentheses. Its anchor is set at the
         * right edge of the marker image and half an image height below its bottom.
         */
        private View createDistrictInfoWindow(Marker marker, MapItem item) {
            marker.setInfoWindowAnchor(1f, 1.5f);

            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.district_info_window_area, null, false);

            TextView titleTextView = (TextView) v.findViewById(R.id.title);
            titleTextView.setText(item.title + " (" + item.detail + ")");

            return v;
        }


        /**
         * Returns null when getTag() holds no MapItem. Region items get the simpler layout.
         * Otherwise an explicit night or day mode picks the dark or light layout, and any other
         * mode uses the unsuffixed layout.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            Log.d("FSInfoWindowAdapter", "getInfoWindow");
            MapItem item = (MapItem) marker.getTag();

            if (item == null) {
                return null;
            }

            if (item.isRegion) {
                return createDistrictInfoWindow(marker, item);
            }

            int nightMode = AppCompatDelegate.getDefaultNightMode();

            LayoutInflater inflater = LayoutInflater.from(activity);
            View v =
                    inflater.inflate(nightMode == AppCompatDelegate.MODE_NIGHT_YES ? R.layout.district_info_window_dark :
                            nightMode == AppCompatDelegate.MODE_NIGHT_NO ? R.layout.district_info_window_light :
                                    R.layout.district_info_window, null, false);

            TextView titleTextView = (TextView) v.findViewById(R.id.title);
            titleTextView.setText(item.title);

            TextView addressTextView = (TextView) v.findViewById(R.id.address);
            String address = item.address != null ? item.address : "";
            addressTextView.setText(address);

            TextView categoryTextView = (TextView) v.findViewById(R.id.category_label);
            categoryTextView.setText(getCategoryTitle(item.category));

            String icon = getCategoryIconName(item);
            // The window icon is the marker icon name plus _no_stroke, so each name used here
            // needs that variant as a drawable.
            Drawable drawable =
                    ContextCompat.getDrawable(
                            context,
                            context.getResources().getIdentifier(
                                    icon + "_no_stroke", "drawable", context.getPackageName()));
            ImageView iconView = (ImageView) v.findViewById(R.id.category_icon);
            iconView.setImageDrawable(drawable);

            LinearLayout layout = (LinearLayout) v.findViewById(R.id.category_layout);
            layout.setBackgroundColor(getCategoryColor(item));

            ImageView photoImageView = (ImageView) v.findViewById(R.id.photo);
            photoImageView.setVisibility(View.VISIBLE);
            if (item.photoUrl != null && !item.photoUrl.trim().isEmpty()) {

                // The map draws an info window once as an image, so a photo that arrives later
                // shows only after showInfoWindow rebuilds the view. On that rebuild, the cached
                // drawable is set directly and removed from the cache.
                if (this.photoCache.containsKey(marker.getId())) {
                    photoImageView.setVisibility(View.VISIBLE);
                    photoImageView.setImageDrawable(this.photoCache.get(marker.getId()));
                    this.photoCache.remove(marker.getId());
                } else {
                    // The start time is kept so the load callback below can decide when to reopen
                    // the window.
                    double start = System.currentTimeMillis();
                    RequestBuilder reqest = (RequestBuilder) Glide.with(context).load(item.photoUrl)
                            .placeholder(R.drawable.gps_placeholder);
                    reqest.listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false lets Glide pass the failure on to the
                                    // target, so the placeholder set on the request stays in
                                    // charge of what is shown.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    photoImageView.setVisibility(View.VISIBLE);
                                    photoImageView.setImageDrawable(drawable);

                                    photoCache.put(marker.getId(), drawable);
                                    // Worked cases: a load of 100 ms reopens after a further 200
                                    // ms, about 300 ms after the request. A load of 500 ms reopens
                                    // at once, and a load of 60 ms or less does not reopen.
                                    double timeAdd = System.currentTimeMillis() - start;
                                    // Reopen the info window so it shows the loaded photo.
                                    if (timeAdd > 60 && timeAdd < 300)
                                        new Handler().postDelayed(() -> marker.showInfoWindow(), 300 - (int) timeAdd);
                                    else if (timeAdd > 60)
                                        marker.showInfoWindow();
                                    // Returning false lets Glide also deliver the drawable to the
                                    // target given to into.
                                    return false;
                                }
                            })
                            .into(photoImageView);
                }
            } else {
                photoImageView.setImageResource(R.drawable.gps_placeholder);
            }

            return v;
        }

        @Override
        public View getInfoContents(Marker marker) {
            Log.d("FSInfoWindowAdapter", "getInfoContents");
            return null;
        }

        /**
         * A localized label for the five listed categories. Any other category, such as my-spots
         * or points, gets an empty label.
         */
        private String getCategoryTitle(String category) {
            switch (category) {
                case "promo_shop_fish":
                    return activity.getString(R.string.map_category_shop);
                case "promo_ground":
                    return activity.getString(R.string.map_category_grounds);
                case "promo_accommodation":
                    return activity.getString(R.string.map_category_accommodation);
                case "guide":
                    return activity.getString(R.string.map_category_guide);
                case "public_water":
                    return activity.getString(R.string.map_category_public);
                default:
                    return "";
            }
        }
    }

    /**
     * Rebuilds the cluster items from the loader's own items field; the mapItems argument is only
     * logged. The selection is added back on top, then the loading and region flags go to the
     * host. clusterManager must exist, which is true only after onMapReady.
     */
    @Override
    public void onMapItemsLoaded(List<MapItem> mapItems, boolean loading, boolean region) {
        Log.d("onMapItemsLoaded", "mapItems: " + mapItems.size() + ", loading: " + loading);
        clusterManager.clearItems();
        clusterManager.addItems(mapItemsLoader.items);
        if (this.selectedItem != null) {
            clusterManager.addItem(this.selectedItem);
        }
        clusterManager.cluster();
        notifyLoadingChanged(loading);
        notifyRegionChanged(region);
    }

    /**
     * A my-spots tap goes straight to the host as map#onItemTap and opens no info window. A point
     * tap redraws all stored points with the tapped one selected and refits the camera to them.
     * Returning false for other categories leaves the click to the map's default marker handling,
     * which opens the info window.
     */
    @Override
    public boolean onClusterItemClick(MapItem item) {
        if (item.category.equals("my-spots")) {
            Log.d("onInfoWindowClick", "spot item: " + item.id);
            final Map<String, Object> arguments = new HashMap<>(2);
            arguments.put("id", item.id);
            arguments.put("category", item.category);
            arguments.put("country_id", item.countryId);
            arguments.put("country_code", "");
            channel.invokeMethod("map#onItemTap", arguments);
            return true;
        } else if (item.category.equals("points") || item.category.equals("points-selected")) {
            Log.d("onInfoWindowClick", "point item: " + item.id);

            showPoints(this.points, Arrays.asList(item.getPosition().latitude, item.getPosition().longitude));

            return true;
        }

        return false;
    }

    /**
     * Sends map#onLoadingChanged. The method branches call it with true when a load starts, and
     * onMapItemsLoaded calls it with the loader's flag.
     */
    public void notifyLoadingChanged(boolean loading) {
        final Map<String, Object> arguments = new HashMap<String, Object>(2);

        arguments.put("loading", loading);

        channel.invokeMethod("map#onLoadingChanged", arguments);
    }

    @Override
    public void onMapLongClick(LatLng position) {
        Map<String, Object> arguments = new HashMap<String, Object>(2);
        arguments.put("position", Convert.latLngToJson(position));
        channel.invokeMethod("map#onLongPress", arguments);
    }

    /**
     * Sends map#onRegionChanged with the region flag reported by onMapItemsLoaded.
     */
    public void notifyRegionChanged(boolean region) {
        final Map<String, Object> arguments = new HashMap<String, Object>(2);

        arguments.put("region", region);

        channel.invokeMethod("map#onRegionChanged", arguments);
    }

    @Override
    public void setTrafficEnabled(boolean traffic) {
        map.getUiSettings().setMapToolbarEnabled(traffic);
    }

    /**
     * Keeps a copy of the list so onClusterItemClick() can redraw the same points with a different
     * selection. Each point is a [latitude, longitude] pair. Item ids are list indexes, from 0
     * upward. An empty list includes no points, and the camera is then left where it is.
     */
    public void showPoints(List<List<Double>> items, List<Double> selectedMarker) {
        Log.d("onShowPoints", "points: " + items.size());
        this.points = new ArrayList<>();
        this.points.addAll(items);
        clusterManager.clearItems();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int index = 0;
        for (List<Double> point : items) {
            builder.include(new LatLng(point.get(0), point.get(1)));

            // Selection compares boxed Doubles with equals, so it needs exact equality: 50.1
            // matches 50.1 but not 50.10000001.
            boolean isSelected = selectedMarker != null && selectedMarker.size() == 2 &&
                    point.get(0).equals(selectedMarker.get(0)) && point.get(1).equals(selectedMarker.get(1));
            MapItem item = new MapItem(index, 0, isSelected ? "points-selected" : "points", 0, 0,
                    "", point.get(0), point.get(1), "", "", "", false);
            clusterManager.addItem(item);
            index++;
        }
        clusterManager.cluster();

        if (!items.isEmpty()) {
            // Uses 200 px padding, the same as fitCameraToRoute, and moves the camera without
            // animation.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 200);
            map.moveCamera(cu);
        }
    }

    @Override
    public void onMapClick(LatLng position) {
        Map<String, Object> arguments = new HashMap<String, Object>(2);
        arguments.put("position", Convert.latLngToJson(position));
        channel.invokeMethod("map#onTap", arguments);
    }

    /**
     * Returns without storing the destination when the map is not ready yet. When
     * isMyLocationEnabled() returns false, the permission and settings path runs instead. The
     * settings success callback then calls this method again with the stored destination.
     */
    public void setDestination(LatLng destination) {
        if (map == null)
            return;

        this.destination = destination;
        if (!map.isMyLocationEnabled()) {
            requestLocationPermission();
        } else {
            // Clearing currentLocation makes the next fix count as the first one, so
            // updateMyLocation fits the camera to the new route.
            currentLocation = null;
            GoogleMapController thisObj = this;
            this.fusedLocationClient =
                    LocationServices.getFusedLocationProviderClient(context);
            // The getLastLocation() result is used only when it is non-null (see
            // updateFromLocation). It can arrive before or after the first callback from
            // startLocationUpdates.
            this.fusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
                thisObj.updateFromLocation(location);
            });
            // The same 10 s interval and 5 s fastest interval as the settings check, at high
            // accuracy.
            this.locationRequest = new LocationRequest();
            this.locationRequest.setInterval(10000);
            this.locationRequest.setFastestInterval(5000);
            this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            startLocationUpdates();
        }
    }

    @Override
    public void setMapType(int i) {
        map.setMapType(i);
    }
}
