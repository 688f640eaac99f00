/*
 * Shows a map screen that downloads GPS items section by section, feeds them to a ClusterManager
 * drawn by the inner GpsClusterRenderer, and opens a bottom-sheet preview or a full detail scene
 * for the selected item. Most loads start in onChoose, which clears every item list, count map and
 * tracked marker, then calls downloadSection once per section; each call pages itself by offset
 * until a page comes back empty. Ground (DISTRICT) results are expanded into one cluster item per
 * marker position, while bazaar and state-district results are reduced to one item per country
 * placed at the country's centre. The renderer fills groundsMap and markersMap, which the info
 * window adapter and the ground highlighting read back, so these maps are cleared together with
 * the cluster items. Start, manage, favourites and detail child fragments are stacked in gps_root,
 * and onBackPressed unwinds them before the sheet states.
 */
package cz.pritanex.pritanex.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.transition.ChangeBounds;
import android.transition.Scene;
import android.transition.TransitionManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.GpsTutorialActivity;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.GpsInfoWindowAdapter;
import cz.pritanex.pritanex.dialog.AdvancedGalleryPagerDialog;
import cz.pritanex.pritanex.dialog.GpsBazaarsDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailAtDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailBEDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailBGDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailDEDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailESDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailFRDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailHRDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailHUDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailITDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailPLDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailPTDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailRoDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailRsDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailSKDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDialogFragment;
import cz.pritanex.pritanex.dialog.GuideDetailDialogFragment;
import cz.pritanex.pritanex.dialog.MapHelpDialog;
import cz.pritanex.pritanex.dialog.ShareMenuDialogFragment;
import cz.pritanex.pritanex.dialog.SpotDetailDialogFragment;
import cz.pritanex.pritanex.dialog.SpotsFilterDialogFragment;
import cz.pritanex.pritanex.dialog.SpotsHelpDialog;
import cz.pritanex.pritanex.dialog.SpotsMenuDialogFragment;
import cz.pritanex.pritanex.listener.AdvancedGalleryPagerPositionCallback;
import cz.pritanex.pritanex.listener.DialogCloseListener;
import cz.pritanex.pritanex.listener.GpsStartCallback;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.listener.OnAddNewSpotListener;
import cz.pritanex.pritanex.listener.OnEditSpotListener;
import cz.pritanex.pritanex.listener.VideoPlayListener;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.DaoSession;
import cz.pritanex.pritanex.model.GpsItem;
import cz.pritanex.pritanex.model.GpsItemDao;
import cz.pritanex.pritanex.model.GpsSection;
import cz.pritanex.pritanex.model.JoinGpsItemWithLanguages;
import cz.pritanex.pritanex.model.JoinGpsItemWithLanguagesDao;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.LanguageDao;
import cz.pritanex.pritanex.model.SpotCategory;
import cz.pritanex.pritanex.model.SpotsFilter;
import cz.pritanex.pritanex.model.UserInfoDao;
import cz.pritanex.pritanex.rest.DoFavouriteGpsEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.GpsDetailEndpoint;
import cz.pritanex.pritanex.rest.GpsGroundsTotalEndpoint;
import cz.pritanex.pritanex.rest.GpsListEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.AddressBoundsTask;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.Helpers;
import cz.pritanex.pritanex.util.ShareHelper;
import cz.pritanex.pritanex.view.GpsDetailScene;
import cz.pritanex.pritanex.view.GpsSectionCircle;
import cz.pritanex.pritanex.view.GpsSheetScene;
import cz.pritanex.pritanex.view.materialshowcaseview.MaterialShowcaseView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The fragment is the listener for map clicks, cluster clicks, start-screen choices, the share,
 * spot-menu and spot-filter dialogs, and spot add or edit results, so nearly every user action
 * comes back here and changes the shared item lists and clusterManager.
 */
public class GPSFragment extends PageFragment implements GoogleMap.OnMapClickListener,
        GpsStartCallback, VideoPlayListener, ClusterManager.OnClusterItemClickListener<GpsItem>,
        ClusterManager.OnClusterClickListener<GpsItem>, DialogCloseListener,
        ShareMenuDialogFragment.ShareMenuListener, SpotsMenuDialogFragment.SpotsMenuListener,
        SpotsFilterDialogFragment.SpotsFilterListener, OnAddNewSpotListener, OnEditSpotListener {

    /**
     * Keys read from the host's start data in onCreate; for manage, user and district only the
     * presence of the key matters, not its value, and each present key switches the fragment into
     * that mode.
     */
    public static final String ARG_MANAGE = "manage";
    static final String ARG_USER_ID = "user_id";
    static final String ARG_USER = "user";
    public static final String ARG_DISTRICT = "district";

    /**
     * Keys bind reads when BIND_TYPE is BIND_TYPE_DETAIL: the long id and the category string
     * passed to downloadFoDetail.
     */
    public static final String DATA_DETAIL_ID = "id";
    public static final String DATA_DETAIL_CATEGORY = "category";

    /**
     * bind reads this int with BIND_TYPE_NORMAL as the default when it is absent; BIND_TYPE_DETAIL
     * loads one item and BIND_TYPE_SAVED opens the favourites child fragment.
     */
    public static final String BIND_TYPE = "bind_type";

    public static final int BIND_TYPE_NORMAL = 1;
    public static final int BIND_TYPE_DETAIL = 2;

    public static final int BIND_TYPE_SAVED = 100;


    /**
     * Request code for requestPermissions; onRequestPermissionsResult turns on the location layer
     * only when the code matches and the first result is granted.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;
    /**
     * Values of state: HIDDEN has no sheet, PREVIEW shows the bottom sheet of scenePreview and
     * DETAIL shows sceneDetail; the value is saved in onSaveInstanceState and used by onCreateView
     * to reopen the matching scene for selected.
     */
    private static final int STATE_HIDDEN = -1;
    private static final int STATE_PREVIEW = 1;
    private static final int STATE_DETAIL = 2;

    /**
     * Spot toolbar; onChoose shows it together with spotsFilters only while SECRET_SPOT is being
     * loaded and hides both for every other section.
     */
    @BindView(R.id.spots_tool_bar)
    protected View addButton;
    @BindView(R.id.filters)
    protected ImageButton spotsFilters;
    /**
     * Made visible when a DISTRICT download starts and hidden again when a page comes back empty
     * or the request fails.
     */
    @BindView(R.id.gps_loading_overlay)
    protected FrameLayout loadingOverlay;
    /**
     * loadedCount shows grounds.size() after each page and totalCount shows the result of
     * fetchCount; the three counter views are visible only when a country is set and region mode
     * is off.
     */
    @BindView(R.id.gps_loading_loaded)
    protected TextView loadedCount;
    @BindView(R.id.gps_loading_slash)
    protected TextView loadedSlash;
    @BindView(R.id.gps_loading_total)
    protected TextView totalCount;
    /**
     * Visible only in area mode, where a click on it triggers a back press on the host.
     */
    @BindView(R.id.back_to_region)
    protected LinearLayout backToRegion;
    /**
     * True when the fragment was opened to show one item; back presses then leave the fragment
     * instead of re-adding the start screen.
     */
    private boolean justDetail = false;

    /**
     * Set in onCreate when start data trout equals 4; it adds id_area to list requests and makes
     * updateGroundsIcons zoom to the first ground instead of the country.
     */
    private boolean area = false;

    @BindView(R.id.gps_my_location)
    protected ImageView myLocation;

    private GoogleMap map;
    private MapView mapView;
    private Scene scenePreview;
    private Scene sceneDetail;
    private TransitionManager transitionManager;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Currently chosen sections; null means the start screen is showing, which getToolsIconType
     * and setCustomIcon use to choose the toolbar icon and customIconClicked uses to choose its
     * action.
     */
    private List<GpsSection> sections;
    /**
     * Created in initClusterManager once the map is ready; until then downloaded items only
     * collect in items and are added when the manager is created.
     */
    private ClusterManager<GpsItem> clusterManager;
    /**
     * 40dp in pixels, set in onCreate; every square marker bitmap here is this size, with the
     * inner icon scaled to markerSize - 10 and drawn at offset 5.
     */
    int markerSize;

    /**
     * Country of the current load; null means no country filter, in which case the camera falls
     * back to the user's country or a fixed point.
     */
    Country country;
    private GpsInfoWindowAdapter infoWindowAdapter;
    private ProgressDialog progressDialog;
    /**
     * Mode flags set from start data in onCreate; userId and userSection are read only when user
     * is set.
     */
    private boolean district;
    private boolean manage;
    private boolean user;
    private Long userId;

    private GpsSection userSection;
    /**
     * Set when start data trout equals 3; it stops paging after the first page, keeps only grounds
     * with getEat() > 0, hides the counters and shows a count showcase after each load.
     */
    boolean region = false;
    /**
     * Cleared only around the restoring onChoose call in onViewCreated, so a preview or detail
     * restored from saved state is not hidden again by that call.
     */
    private boolean hidePreviewOnChoose = true;

    /**
     * Static, so searches are counted across all instances; onChoose opens the review flow on the
     * third search and then sets it to Integer.MIN_VALUE, so the next call only reaches
     * Integer.MIN_VALUE + 1 and the check of 3 is not met again in practice.
     */
    private static int searchCounter;

    /**
     * Region id from start data; sent as id_area in list requests and parsed into an Integer in
     * fetchCount.
     */
    private String areaId = null;

    /**
     * Every item currently fed to clusterManager for the chosen sections; cleared at the start of
     * each onChoose and replaced by updateGroundsIcons and downloadFoDetail.
     */
    private List<GpsItem> items = new ArrayList<>();
    /**
     * Raw bazaar results of the current load; kept apart from items because the map shows only one
     * bazaar marker per country.
     */
    private List<GpsItem> baazar = new ArrayList<>();
    /**
     * Raw state-district results, kept apart from items for the same one-marker-per-country
     * reduction as bazaars.
     */
    private List<GpsItem> districts = new ArrayList<>();

    /**
     * Grounds keyed by id; each ground can expand into several cluster items, one for each entry
     * of getGpsMarkers().
     */
    Map<Long, GpsItem> grounds = new HashMap<>();
    /**
     * Number of bazaar items per country id, built in updateBazaarICons and passed to the bitmap
     * that the renderer draws for the bazaar marker.
     */
    private Map<Long, Integer> bazaarMap = new HashMap<>();
    /**
     * Number of state-district items per country id, built in updateDistrictICons.
     */
    private Map<Long, Integer> districtMap = new HashMap<>();
    /**
     * Marker id to the rendered cluster item, filled by the renderer; the same map instance is
     * handed to GpsInfoWindowAdapter, so info windows look their item up here.
     */
    Map<String, GpsItem> groundsMap = new HashMap<>();
    /**
     * Key from get_raw_position() to the rendered marker, filled by the renderer;
     * onSingleDistrictIconClick looks markers up with keys built as latitude;longitude, so it
     * finds a marker only when get_raw_position yields that same string.
     */
    Map<String, Marker> markersMap = new HashMap<>();

    /**
     * Set to the bound GpsDetailScene in showDetail and cleared in showPreview; onPlay forwards to
     * it only while state is DETAIL.
     */
    private VideoPlayListener detailPlayListener;

    private int state = STATE_HIDDEN;
    /**
     * True after this fragment has added the start child fragment; onChoose clears it, and
     * onBackPressed adds the start screen only while it is false.
     */
    private boolean startVisible = false;

    /**
     * Kept across view destruction so onCreateView can return the same inflated view and MapView
     * instead of building a new map.
     */
    private View rootView = null;
    /**
     * Item shown by the preview or detail scene; parcelled into saved state and restored in
     * onCreate.
     */
    private GpsItem selected;
    /**
     * Item held between shareGpsItem and the share menu's answer in onShareInApp or onShareOutApp.
     */
    private GpsItem shareItem;

    /**
     * -1 means unset; any other value is sent as trout in list requests and, when the country is
     * cz, in the total count request, and customIconClicked then goes back instead of opening a
     * dialog.
     */
    private int trout = -1;
    private String waterNature = null;
    /**
     * Running number of grounds in the current load; reset when a page arrives while grounds is
     * still empty and shown in the region showcase title.
     */
    private int groundsCount = 0;

    /**
     * Passed to GpsDetailScene.bind so the detail scene can reach the fragment's activity, host
     * callback and child fragment manager.
     */
    private GpsDetailScene.GpsDetailSceneCallback detailSceneCallback = new GpsDetailScene.GpsDetailSceneCallback() {
        @Override
        public void onGpsDetailUserClick(GpsItem item) {
            // A user id of 0 counts as no user, so no profile screen is opened for it.
            if (item.getUser() != null && item.getUser().getId() != 0){
                Bundle data = new Bundle();
                data.putLong("id", item.getUser().getId());
                getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, data, true), MainActivity.MAIN_REQUEST_CODE);
            }
        }

        @Override
        public void onGpsDetailGalleryClick(GpsItem item, int position, AdvancedGalleryPagerPositionCallback positionListener) {
            AdvancedGalleryPagerDialog dialog = AdvancedGalleryPagerDialog.newInstance(item, position);
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
            // The position listener is attached after show so the gallery can report page changes
            // back to the detail scene.
            dialog.setPositionChangeListener(positionListener);
        }

        @Override
        public MainActivityCallback getCallback() {
            return GPSFragment.this.getCallback();
        }

        @Override
        public Activity getActivity() {
            return GPSFragment.this.getActivity();
        }

        @Override
        public void shareGpsItem(GpsItem item) {
            // Stored for onShareInApp and onShareOutApp, which run after the share menu choice; an
            // item without a country gets the fragment's current country so the shared data has
            // one.
            shareItem = item;
            if (shareItem.getCountry() == null){
                shareItem.setCountry(country);
            }
            ShareMenuDialogFragment.newInstance().show(getChildFragmentManager(), ShareMenuDialogFragment.class.getSimpleName());
            if (getCallback() != null && getCallback().getFirebaseAnalytics() != null) {
                getCallback().getFirebaseAnalytics().logEvent("share_gps_detail", null);
            }
        }

        @Override
        public void favGpsItem(GpsItem item) {
            // Sends the favourite request without a callback and logs a user_save analytics event;
            // sendFav builds the same request and event.
            Bundle data = new Bundle();
            data.putString("lang", getCallback().getLanguage());
            data.putLong("id_post", item.getId());
            data.putLong("id_user", getCallback().getLoggedUser().getId());
            data.putString("hash", getCallback().getLoggedUser().getHash());
            data.putString("id_category", item.getSection().getId());
            // getCountryIso falls back from the item's country to the fragment's country and then
            // to "cz".
            data.putString("country", getCountryIso(item));
            new DownloadTask(getContext()).setData(data).execute(new DoFavouriteGpsEndpoint(item.getSection()));

            Bundle bundleEvent = new Bundle();
            bundleEvent.putString("section", "gps");
            bundleEvent.putLong("user_id", getCallback().getLoggedUser().getId());
            if (item.getUserId() != null) {
                bundleEvent.putLong("visited_user_id", item.getUserId());
            }
            bundleEvent.putLong("gps_id", item.getId());
            bundleEvent.putString("gps_category", item.getSection().getAnalyticsId());
            bundleEvent.putString("country", item.getCountry() != null ? item.getCountry().getIso() : "");
            AnalyticsUtils.logEvent(getContext(), "user_save", bundleEvent);
        }

        @Override
        public void userPhotos(GpsItem item) {
            // Ids are sent as strings; the gallery list is filtered by the item's API section id
            // and its id, and titled with the item's name.
            Bundle data = new Bundle();
            data.putString("tag_item_category", item.getApiSectionId() + "");
            data.putString("tag_item_id", item.getId() + "");
            callback.addFragment(GalleryFilteredListFragment.newInstance(data, item.getName()), true);
        }
    };
    /**
     * Id of the last ground or guide clicked; onSingleDistrictIconClick reads it to restore the
     * previous ground's normal icon before highlighting the new one.
     */
    long selectedId = 0;

    public static GPSFragment newInstance() {
        return new GPSFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("gpsLC","onCreate");
        // Converts 40dp to pixels; at a density of 3 this gives 120px, so inner icons become
        // 110px.
        markerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                40, getResources().getDisplayMetrics());
        // Start data is read only in single page mode; the mode flags depend on which keys are
        // present.
        if (getCallback().getStartData() != null && getCallback().isSinglePage()){
            manage = getCallback().getStartData().containsKey(ARG_MANAGE);
            user = getCallback().getStartData().containsKey(ARG_USER);
            district = getCallback().getStartData().containsKey(ARG_DISTRICT);
            justDetail = getCallback().getStartData().containsKey(DATA_DETAIL_ID);
            if (user){
                userId  = getCallback().getStartData().getLong(ARG_USER_ID);
                userSection = GpsSection.getById(getCallback().getStartData().getInt("section"));
            }
            if (district){
                trout = getCallback().getStartData().getInt("trout");
                // A trout of 4 selects area mode and 3 selects region mode; any other value only
                // passes through to the requests.
                area = trout == 4;
                region = trout == 3;
                areaId = getCallback().getStartData().getString("region");
            }
            waterNature = getCallback().getStartData().getString("water_nature");
        }
        // Restores the sheet state, selection and country; sections are rebuilt from the numeric
        // ids saved in onSaveInstanceState.
        if (savedInstanceState != null){
            state = savedInstanceState.getInt("state");
            selected = savedInstanceState.getParcelable("selected");
            country = savedInstanceState.getParcelable("country");
            justDetail = savedInstanceState.getBoolean("just_detail");
            if (savedInstanceState.containsKey("section_id")){
                sections = new ArrayList<>();
                for (int id : savedInstanceState.getIntArray("section_id")) {
                    sections.add(GpsSection.getById(id));
                }
            }
            // Cached items are read from the DAO on a background thread and handed to the UI
            // thread; the cluster is built there only if the map is already ready, otherwise the
            // getMapAsync callback calls initClusterManager and picks up the items.
            if (sections != null) {
                new Thread(() -> {
                    Log.d("gps", "from dao");
                    final List<GpsItem> loaded = getCallback().getDaoSession().getGpsItemDao().loadAll();
                    // The fragment may have been detached by the time the load finishes, in which
                    // case the result is dropped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            items.addAll(loaded);
                            if (map != null) {
                                Log.d("gps", "cluster");
                                initClusterManager();
                            }
                        });
                    }
                }).start();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("gpsLC","onSaveInstanceState");
        outState.putBoolean("just_detail", justDetail);
        // MapView needs its saved state forwarded so its own onCreate can restore the camera.
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
        if (selected != null){
            outState.putParcelable("selected", selected);
        }
        if (sections != null) {
            // Sections are saved as numeric ids because onCreate rebuilds them with
            // GpsSection.getById.
            int[] ids = new int[sections.size()];
            for (int i = 0; i < sections.size(); i++) {
                ids[i] = sections.get(i).getNumId();
            }
            outState.putIntArray("section_id", ids);
        }
        if (country != null) {
            outState.putParcelable("country", country);
        }
        outState.putInt("state", state);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("gpsLC","onCreateView");
        // Inflation and map setup happen once per instance; later calls reuse rootView.
        if (rootView == null) {
            final View rootView = inflater.inflate(R.layout.fragment_gps, container, false);
            this.mapView = rootView.findViewById(R.id.gps_map_view);
            // MapView needs onCreate before getMapAsync; the other lifecycle events are forwarded
            // in onStart, onResume, onPause, onStop, onDestroy and onLowMemory.
            mapView.onCreate(savedInstanceState);
            // Runs when the map is ready, which can be after onViewCreated: sets the camera to
            // middleEurope at zoom 5, checks location access, and installs the info window
            // adapter, listeners and cluster manager.
            mapView.getMapAsync(googleMap -> {
                this.map = googleMap;
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                final LatLng middleEurope = new LatLng(49.0348204, 9.8301482);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(middleEurope, 5));
                checkLocationAccess();
                // The adapter gets the same groundsMap instance that the renderer fills, plus the
                // current country iso or an empty string.
                infoWindowAdapter = new GpsInfoWindowAdapter(groundsMap, requireContext(), country != null ? country.getIso() : "", region);
                map.setInfoWindowAdapter(infoWindowAdapter);
                // Closing an info window reclusters; for a state-district or speciality selection
                // outside region mode the camera zooms to that item at 7 and the selection is
                // cleared.
                map.setOnInfoWindowCloseListener(marker -> {
                    clusterManager.cluster();
                    markersMap.remove(selected);
                    if (!region && selected != null && ((selected.getSection() == GpsSection.STATE_DISTRICT) || (selected.getSection() == GpsSection.SPECIALITY))) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(selected.getPosition(), 7));
                        selected = null;
                    }
                });
                map.setOnInfoWindowClickListener(new InfoWindowClickListener(this));
                map.setOnMapClickListener(this);
                // Created only here and in the restore path of onCreate, because ClusterManager
                // needs the map.
                initClusterManager();
            });
            ViewGroup sceneRoot = rootView.findViewById(R.id.gps_scene_root);
            // Both scenes share one scene root; the transition manager animates bounds in both
            // directions between them.
            scenePreview = Scene.getSceneForLayout(sceneRoot, R.layout.gps_sheet_scene, getContext());
            sceneDetail = Scene.getSceneForLayout(sceneRoot, R.layout.gps_full_scene, getContext());
            transitionManager = new TransitionManager();
            transitionManager.setTransition(scenePreview, sceneDetail, new ChangeBounds());
            transitionManager.setTransition(sceneDetail, scenePreview, new ChangeBounds());
            // Enters the preview scene with its sheet hidden before any state is restored.
            initPreview();
            // The start screen is added only in plain mode and only when the child manager does
            // not already hold it, since child fragments survive recreation.
            if (savedInstanceState == null || sections == null) {
                if (!manage && !user && !justDetail && !district) {
                    if (getChildFragmentManager().findFragmentByTag(GpsStartFragment.class.getSimpleName()) == null) {
                        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.add(R.id.gps_root, GpsStartFragment.newInstance(sections),
                                GpsStartFragment.class.getSimpleName());
                        transaction.commitAllowingStateLoss();
                        startVisible = true;
                    }
                    hidePreview();
                }
            }
            // Reopens whatever sheet was showing for the restored selection.
            if (selected != null) {
                if (state == STATE_PREVIEW) {
                    showPreview();
                } else if (state == STATE_DETAIL) {
                    showDetail();
                }
            }
            this.rootView = rootView;
        } else {
            // A view can have only one parent, so the cached view is detached before being
            // returned again.
            final ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            // Re-entering the preview scene gives a fresh hidden sheet and behaviour.
            initPreview();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("gpsLC","onViewCreated");
        // Mode picks the first load: manage opens the manage child, user loads only userSection
        // with no country, and a restored instance reloads its saved sections without hiding the
        // preview.
        if (manage) {
            manage(true);
        } else if (user){
            final List<GpsSection> sections = new ArrayList<>();
            sections.add(userSection);
            onChoose(null, sections, true);
        } else if (savedInstanceState != null) {
            hidePreviewOnChoose = false;
            onChoose(country, this.sections, true);
            hidePreviewOnChoose = true;
        }
        // map is usually still null here because getMapAsync has not called back, so the else
        // branch, which also checks map, often does nothing.
        if (country != null && map != null) {
            moveCameraToCountry(map, country);
        } else{
            moveCameraTo(49.6123287, 4.6151331);
        }
        if (area) {
            backToRegion.setVisibility(View.VISIBLE);
            // Area mode is a drill-down, so this button simply returns to the previous screen.
            backToRegion.setOnClickListener(v -> callback.triggerBackPress());
        } else {
            backToRegion.setVisibility(View.GONE);
        }
        // Applies the filter button tint for the current sections.
        checkSpotFilters();
        // Glide plays the spinner drawable into the loading overlay's image view.
        Glide.with(this).load(R.drawable.spin).into((ImageView) view.findViewById(R.id.gps_loading_spinner));
    }

    private void checkSpotFilters() {
        // The tint step is skipped when the button is not bound.
        if (spotsFilters == null){
            return;
        }
        // Only the SECRET_SPOT section tints the button: one colour when any category is filtered
        // out, another when all are included.
        if (sections != null && sections.size() > 0 && sections.get(0) == GpsSection.SECRET_SPOT) {
            if (hasSpotFilters()) {
                spotsFilters.setColorFilter(Color.parseColor("#007bff"));
            } else {
                spotsFilters.setColorFilter(Color.parseColor("#3d658f") );
            }
        }
    }

    private void initPreview() {
        // Must run after the scenes exist and again whenever rootView is reused, since entering
        // the scene gives a new sheet view and a new behaviour.
        scenePreview.enter();
        final ViewGroup sheetLayout = scenePreview.getSceneRoot().findViewById(R.id.gps_bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(sheetLayout);
        // Zero peek height plus hideable lets the sheet disappear completely.
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void showPreview() {
        // Playback forwarding ends as soon as the detail scene is left.
        detailPlayListener = null;
        // Coming from detail, the detail scene is unbound before the transition back to the
        // preview scene.
        if (state == STATE_DETAIL) {
            final ViewGroup sheetLayout = sceneDetail.getSceneRoot().findViewById(R.id.gps_bottom_sheet);
            if (sheetLayout instanceof GpsDetailScene){
                ((GpsDetailScene)sheetLayout).unBind();
            }
            transitionManager.transitionTo(scenePreview);
        }
        state = STATE_PREVIEW;
        // The behaviour is looked up again because showDetail sets bottomSheetBehavior to null.
        final ViewGroup sheetLayout = scenePreview.getSceneRoot().findViewById(R.id.gps_bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(sheetLayout);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setPeekHeight(0);
        AnalyticsUtils.logScreenView(getCallback().getFirebaseAnalytics(), "gps_preview");
        // The preview sheet is a GpsSheetScene; tapping it or the view-more button opens the
        // detail scene.
        GpsSheetScene sheetScene = ((GpsSheetScene) sheetLayout);
        sheetScene.setOnClickListener(v -> showDetail());
        if (selected != null){
            // The detail request later copies the tagged count onto selected; the sheet is bound
            // at once with what selected already holds.
            downloadDetail(selected);
            sheetScene.bind(selected);
            Bundle bundle = new Bundle();
            // "world" is logged when the item has no country.
            bundle.putString("country", selected.getCountry() != null ? selected.getCountry().getIso() : "world");
            bundle.putLong("gps_id", selected.getId());
            bundle.putString("gps_category", selected.getSection().getAnalyticsId());
            bundle.putLong("user_id", getCallback().getLoggedUser().getId());
            AnalyticsUtils.logEvent(getContext(), "gps_preview", bundle);
            Bundle bundlePlay = new Bundle();
            bundlePlay.putString("country", selected.getCountry() != null ? selected.getCountry().getIso() : "world");
            bundlePlay.putString("place", "gps_preview");
            bundlePlay.putLong("gps_id", selected.getId());
            bundlePlay.putLong("user_id", getCallback().getLoggedUser().getId());
            AnalyticsUtils.logEvent(getContext(), "gps_"+selected.getSection().getId(), bundlePlay);
        }
        final View viewMore = scenePreview.getSceneRoot().findViewById(R.id.gps_preview_view_more);
        viewMore.setOnClickListener(v -> showDetail());
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                // Dragging the sheet hidden or collapsed marks the state HIDDEN and drops the back
                // arrow, but selected stays set.
                if (i == BottomSheetBehavior.STATE_HIDDEN || i == BottomSheetBehavior.STATE_COLLAPSED) {
                    state = STATE_HIDDEN;
                    getMainFragmentManager().showBackArrow(false);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });
        // Zero peek height is applied again on the sheet's next layout pass via post.
        sheetScene.post(new Runnable() {
            @Override
            public void run() {
                bottomSheetBehavior.setPeekHeight(0);
            }
        });
        getMainFragmentManager().showBackArrow(true);
    }

    /**
     * Fetches the item's detail and copies only its tagged count back onto the given item; errors
     * are ignored and nothing happens without a callback or context.
     */
    private void downloadDetail(GpsItem item){
        if (item != null && getCallback() != null && getContext() != null) {
            final Bundle data = new Bundle();
            data.putString("lang", getCallback().getLanguage());
            data.putLong("id_user", getCallback().getLoggedUser().getId());
            data.putLong("id", item.getId());
            data.putString("hash", getCallback().getLoggedUser().getHash());
            data.putString("id_category", item.getSection().getId());
            data.putLong("id_user_show", getCallback().getLoggedUser().getId());

            new DownloadTask(getContext()).setParameters(data).setCallback(new RestCallback<GpsItem>() {
                @Override
                public void onSuccess(final GpsItem result) {
                    if (item != null) {
                        item.setTaggedCount(result.getTaggedCount());
                    }
                }

                @Override
                public void onError(String message) {

                }
            }).execute(new GpsDetailEndpoint(getCallback().getLanguages(), item.getSection()));
        }
    }

    private void hidePreview() {
        // Detail is first turned back into the preview so the detail scene is unbound and the
        // preview scene re-entered before the sheet is hidden.
        if (state == STATE_DETAIL) {
            showPreview();
        }
        // Clearing selected here means a later rebuild of the view restores no sheet.
        selected = null;
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        state = STATE_HIDDEN;
        getMainFragmentManager().showBackArrow(false);
    }

    private void showDetail() {
        state = STATE_DETAIL;
        transitionManager.transitionTo(sceneDetail);
        // The preview sheet's behaviour no longer applies once the detail scene replaces it;
        // hidePreview checks for null before using it.
        bottomSheetBehavior = null;
        if (selected != null) {
            final GpsDetailScene detailScene = sceneDetail.getSceneRoot().findViewById(R.id.gps_bottom_sheet);
            // Binding hands the scene the child fragment manager and detailSceneCallback so it can
            // open galleries, profiles and share or favourite actions.
            detailScene.bind(selected, getChildFragmentManager(), detailSceneCallback);
            detailPlayListener = detailScene;
            if (getCallback() != null && getCallback().getFirebaseAnalytics() != null){
                final Bundle bundle = new Bundle();
                if (selected.getCountry() != null) {
                    bundle.putString("country", selected.getCountry().getIso());
                }
                bundle.putString("section", "detail");
                getCallback().getFirebaseAnalytics().logEvent(sectionLogingEventName(selected.getSection()), bundle);
                AnalyticsUtils.logScreenView(getCallback().getFirebaseAnalytics(), "gps_detail");
            }
        }
        getMainFragmentManager().showBackArrow(true);
    }

    private void initClusterManager() {
        // Creates a new manager each time and registers it for camera idle and marker clicks, so
        // clustering and item clicks both run through it.
        clusterManager = new ClusterManager<>(getContext(), map);
        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setRenderer(new GpsClusterRenderer(getContext(), map, clusterManager));
        // Items downloaded before the map was ready are added here.
        if (items != null && items.size() > 0) {
            clusterManager.addItems(items);
            clusterManager.cluster();
        }
    }

    @Override
    public void onPlay() {
        // Play events reach the detail scene only while it is showing.
        if (state == STATE_DETAIL && detailPlayListener != null) {
            detailPlayListener.onPlay();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false when the press was handled here and super's result otherwise; the order is
        // detail child, single-item mode, manage mode, manage or favourites child, sheet states,
        // user and district modes, then re-adding the start screen.
        if (detail()){
            closeDetail();
            return false;
        }
        if (justDetail) {
            // In single-item mode a press first turns detail back into the preview, and a press
            // from the preview leaves the fragment.
            if (state == STATE_DETAIL) {
                showPreview();
                return false;
            }
            return super.onBackPressed();
        } else if (manage) {
            return super.onBackPressed();
        } else if (getChildFragmentManager().findFragmentByTag(ManageGpsFragment.class.getSimpleName()) != null) {
            manage(false);
            return false;
        }else if (getChildFragmentManager().findFragmentByTag(FavGpsFragment.class.getSimpleName()) != null) {
            fav(false);
            return false;
        } else if (state == STATE_DETAIL) {
            getMainFragmentManager().showBackArrow(false);
            showPreview();
            return false;
        } else if (state == STATE_PREVIEW) {
            getMainFragmentManager().showBackArrow(false);
            hidePreview();
            return false;
        } else if (user){
            return super.onBackPressed();
        } else if (district){
            return super.onBackPressed();
        } else if (state == STATE_HIDDEN && !startVisible && getChildFragmentManager().findFragmentByTag(GpsStartFragment.class.getSimpleName()) == null) {
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.gps_root, GpsStartFragment.newInstance(sections),
                    GpsStartFragment.class.getSimpleName());
            transaction.commitAllowingStateLoss();
            startVisible = true;
            sections = null;
            getMainFragmentManager().invalidateMenus();
            return false;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onChoose(Country country, List<GpsSection> sections, boolean moveCamera) {
        // A null list is ignored, so nothing is cleared or loaded.
        if (sections == null){
            return;
        }
        // With the map ready a fresh renderer replaces the old one, dropping its cached section,
        // descriptors and region flag, and the old items are removed from the cluster before the
        // new download.
        if (clusterManager != null) {
            if (map != null) {
                clusterManager.setRenderer(new GpsClusterRenderer(getContext(), map, clusterManager));
            } else {
                final GpsClusterRenderer renderer = (GpsClusterRenderer) clusterManager.getRenderer();
                renderer.section = sections.get(0);
            }
            clusterManager.clearItems();
            clusterManager.cluster();
        }
        // Hides the sheet unless the restoring call in onViewCreated has turned this off.
        if (hidePreviewOnChoose) {
            hidePreview();
        }
        // Logs one analytics event per chosen section, using "world" without a country.
        for (GpsSection section : sections) {
            Bundle bundle = new Bundle();
            bundle.putString("country", country != null ? country.getIso() : "world");
            bundle.putString("place", "gps_select");
            bundle.putLong("user_id", getCallback().getLoggedUser().getId());
            AnalyticsUtils.logEvent(getContext(), "gps_"+section.getId(), bundle);
        }
        this.sections = sections;
        this.country = country;
        if (infoWindowAdapter != null && country != null) {
            infoWindowAdapter.setCountry(country.getIso());
        }
        getMainFragmentManager().invalidateMenus();
        startVisible = false;
        // Shared request parameters; downloadSection copies them for each section so the paging
        // offset of one section does not change another.
        final Bundle data = new Bundle();
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("lang", getCallback().getLanguage());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putInt("search", 1);
        data.putInt("offset", 0);
        if (trout != -1 ){
            data.putInt("trout", trout);
        }
        if (waterNature != null ){
            data.putString("water_nature", waterNature);
        }
        if (country != null) {
            // The country id followed by ';' is sent as the ids_country list.
            data.putString("ids_country", country.getId() + ";");
        }
        if (user){
            data.putLong("id_user_show", userId);
        }
        if (area){
            data.putString("id_area", areaId);
        }
        // Every list, count map and tracked marker is reset before the new downloads; marker
        // removal failures are ignored.
        items.clear();
        baazar.clear();
        districts.clear();
        grounds.clear();
        bazaarMap.clear();
        districtMap.clear();
        groundsMap.clear();
        for(Marker marker : markersMap.values()){
            try {
                marker.remove();
            }catch(Exception e){
                //pass
            }
        }
        markersMap.clear();
        for (int i = 0; i < sections.size(); i++) {
            final GpsSection section = sections.get(i);
            Log.d("Download:",section.toString());
            if (section == GpsSection.DISTRICT){
                // DISTRICT also asks the server for its total count so the loaded/total counter
                // can be filled.
                fetchCount();
            }
            if (section == GpsSection.SECRET_SPOT){
                // For SECRET_SPOT id_user_show is written into the shared bundle, so this
                // section's copy and those of any later sections in the loop carry it.
                data.putLong("id_user_show", getCallback().getLoggedUser().getId());
                // The spot toolbar and filter follow the section being processed, so with several
                // sections the last one decides their visibility.
                addButton.setVisibility(View.VISIBLE);
                spotsFilters.setVisibility(View.VISIBLE);
                // Applies the saved spot filter and map type before the spot download starts.
                onEditSpotsFilters(SpotsFilterDialogFragment.getSpotsFilter(getContext(), getCallback()));
                SpotsHelpDialog.show(getChildFragmentManager(), getContext());
            } else {
                addButton.setVisibility(View.GONE);
                spotsFilters.setVisibility(View.GONE);
                if (map != null) {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
            // The last flag tells downloadSection whether this is the final section of the choice.
            downloadSection(section, data, i == sections.size() - 1, user);
        }
        if (moveCamera) {
            if (country != null && map != null) {
                moveCameraToCountry(map, country);
            } else {
                // The user's country only steers the camera here; the fragment's country stays as
                // chosen.
                country = getUserCountry();
                if (country != null && map != null) {
                    moveCameraToCountry(map, country);
                } else {
                    moveCameraTo(49.6123287, 4.6151331);
                }
            }
        }
        // The showcase targets the parent's home_tools view and appears only once for its
        // singleUse id.
        new MaterialShowcaseView.Builder(requireActivity())
                .setMaskColour(ContextCompat.getColor(requireContext(), R.color.show_case_mask))
                .setContentTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
                .setTarget(getParentFragment().getView().findViewById(R.id.home_tools))
                .setShapePadding(40)
                .setDismissText("OK")
                .setTitleText(getString(R.string.section_map))
                .setContentText(getString(R.string.help_gps_category))
                .setDelay(2000)
                .singleUse("help_map_switch_category_5") // provide a unique ID used to ensure it is only shown once
                .show();
        // Location access is checked again only while the fragment is visible.
        if (isVisible()) {
            checkLocationAccess();
        }

        // On the third search while resumed the review flow opens and the counter jumps to
        // Integer.MIN_VALUE.
        if (++searchCounter >= 3 && getActivity() != null && getContext() != null && isResumed()) {
            showInAppReview();
            searchCounter = Integer.MIN_VALUE;
        }
    }

    /**
     * Requests one page of a section; after a non-empty page, outside user and region modes, it
     * calls itself with the offset raised by the page size. Pages of 100, 100 and 0 items request
     * offsets 0, 100 and 200, and the empty one ends paging.
     */
    private void downloadSection(final GpsSection section, Bundle data, final boolean last, boolean user) {
        // Nothing is requested once the fragment has lost its host or context.
        if (getCallback() == null || getContext() == null) {
            return;
        }
        final Bundle sectionData = new Bundle();
        sectionData.putAll(data);
        if (section == GpsSection.BAZAAR){
            // Bazaar requests send search 0 while other sections keep 1.
            sectionData.putInt("search", 0);
        }
        if (section == GpsSection.DISTRICT){
            if(loadingOverlay != null) {
                loadingOverlay.setVisibility(View.VISIBLE);
            }
        }
        // Counters show only for a country load outside region mode.
        if (country != null && !region) {
            loadedCount.setVisibility(View.VISIBLE);
            loadedSlash.setVisibility(View.VISIBLE);
            totalCount.setVisibility(View.VISIBLE);
        } else {
            loadedCount.setVisibility(View.GONE);
            loadedSlash.setVisibility(View.GONE);
            totalCount.setVisibility(View.GONE);
        }
        sectionData.putString("id_category", section.toString());
        new DownloadTask(getContext()).setParameters(sectionData).setCallback(new RestCallback<List<GpsItem>>() {
            @Override
            public void onSuccess(List<GpsItem> result) {
                if (section == GpsSection.BAZAAR){
                    baazar.addAll(result);
                } else if (section == GpsSection.STATE_DISTRICT){
                    districts.addAll(result);
                } else if (section == GpsSection.DISTRICT){
                    // The first page of a fresh grounds load finds grounds empty, resets the
                    // counter and rebuilds all ground icons; later pages only add icons for their
                    // own grounds.
                    final boolean empty = grounds.isEmpty();
                    if (empty){
                        groundsCount = 0;
                    }
                    groundsCount += result.size();
                    final Map<Long, GpsItem> gpsDistricts = new HashMap<>();
                    // Region mode keeps only grounds with getEat() above 0; area and normal modes
                    // keep every ground.
                    if (region){
                        for (GpsItem item : result){
                            if (item.getEat() > 0) {
                                gpsDistricts.put(item.getId(), item);
                            }
                        }
                    } else if (area) {
                        for (GpsItem item : result){
                            gpsDistricts.put(item.getId(), item);
                        }
                    } else {
                        for (GpsItem item : result){
                            gpsDistricts.put(item.getId(), item);
                        }
                    }
                    grounds.putAll(gpsDistricts);
                    if (empty){
                        updateGroundsIcons();
                    } else {
                        addGroundsIcons(gpsDistricts);
                    }
                } else if (section == GpsSection.SECRET_SPOT){
                    items.addAll(result);
                    // Spots enter the cluster only through the saved filter, while items keeps all
                    // of them for later refiltering.
                    if (clusterManager != null && result != null && result.size() > 0) {
                        addFilteredToCluster(SpotsFilterDialogFragment.getSpotsFilter(getContext(), getCallback()), result);
                    }
                }else {
                    items.addAll(result);
                    if (clusterManager != null && result != null && result.size() > 0){
                        clusterManager.addItems(result);
                        clusterManager.cluster();
                    }
                }
                // Paging continues while pages are non-empty, except in user and region modes,
                // which load a single page; otherwise the loading overlay is hidden.
                if (result != null && result.size() > 0 && !user && !region) {
                    sectionData.putInt("offset", sectionData.getInt("offset", 0) + result.size());
                    Log.d("Download offest","offset="+(sectionData.getInt("offset", 0) + result.size()));
                    downloadSection(section, sectionData, last, user);
                } else {
                    if(loadingOverlay != null) {
                        loadingOverlay.setVisibility(View.GONE);
                    }
                }
                // The loaded counter always shows the number of distinct ground ids, not the
                // number of markers.
                if (loadedCount != null){
                    loadedCount.setText(String.valueOf(grounds.size()) );
                }
                // User mode zooms to 9 and centres a quarter of the map height below the first
                // guide, or the first item, so it sits above the sheet; the first result becomes
                // selected and its guide dialog opens.
                if (user && result != null && result.size() > 0){
                    map.moveCamera(CameraUpdateFactory.zoomTo(9));
                    final Projection projection = map.getProjection();
                    LatLng position = result.get(0).getPosition();
                    for (GpsItem item : result){
                        if (item.getSection() == GpsSection.GUIDE){
                            position = item.getPosition();
                            break;
                        }
                    }
                    final Point markerPoint = projection.toScreenLocation(position);
                    // Moves the centre down by a quarter of the height: with an 800px map and the
                    // marker at y 400, the new centre is at y 600, so the marker ends 200px above
                    // the middle.
                    final LatLng newCenterPoint = projection.fromScreenLocation(new Point(markerPoint.x, markerPoint.y + mapView.getHeight() / 4));
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(newCenterPoint, 9));
                    selected = result.get(0);
                    showGuideDetailDialog(result.get(0));
                }
                // An empty bazaar page marks the end of paging, so bazaar items are then reduced
                // to one per country; an empty state-district page does the same for districts.
                if (section == GpsSection.BAZAAR && result.size() == 0 || result == null){
                    updateBazaarICons();
                } else if (section == GpsSection.STATE_DISTRICT && result.size() == 0 || result == null){
                    updateDistrictICons();
                }
                // Region mode shows a showcase with the country name, or an empty name without a
                // country, and groundsCount after each finished request.
                if (region) {
                    String mCountry = "";
                    if (country != null) {
                        mCountry = country.getName();
                    }
                    MaterialShowcaseView.Builder mBuilder = new MaterialShowcaseView.Builder(requireActivity(), R.layout.showcase_content_pl)
                            .setMaskColour(ContextCompat.getColor(requireContext(), R.color.show_case_mask))
                            .setDismissText("OK");
                    mBuilder.setTitleText(getString(R.string.pl_regions, mCountry, groundsCount)).setDelay(0).show();
                }
            }

            @Override
            public void onError(String message) {
                // A failed page ends paging for that section; the cluster is redrawn with what has
                // arrived and the overlay is hidden.
                if (clusterManager != null) {
                    clusterManager.cluster();
                }
                if(loadingOverlay != null) {
                    loadingOverlay.setVisibility(View.GONE);
                }
            }
        }).executeParallel(new GpsListEndpoint(getCallback().getLanguages(), section, getCallback().getCountries(),getCallback().getSpotCategories(), country != null ? country.getIso().toLowerCase() : null, area));
    }

    /**
     * Fetches the total number of grounds for the counter. parsedAreaId becomes null when areaId
     * is missing or not a number, since parseInt throws in both cases and the exception is
     * swallowed.
     */
    private void fetchCount(){
        Integer parsedAreaId = null;
        try {
            parsedAreaId =  Integer.parseInt(areaId);
        } catch(Exception e){
            //pass
        }
        Bundle sectionData = new Bundle();
        sectionData.putLong("id_user", getCallback().getLoggedUser().getId());
        sectionData.putString("lang", getCallback().getLanguage());
        sectionData.putString("hash", getCallback().getLoggedUser().getHash());
        sectionData.putString("country", country != null ? country.getIso().toLowerCase() : "");
        // trout is sent with the count only for country cz, otherwise null is passed.
        Integer czTrout = country != null &&  country.getIso().toLowerCase().equals("cz") ? trout : null;
        new DownloadTask(getContext()).setParameters(sectionData).setCallback(new RestCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                Log.d("fetchCount"," " + result);
                // A null or non-positive count is shown as "0", as is a failed request.
                if (result != null && result > 0 && totalCount != null){
                    totalCount.setText(String.valueOf(result));
                } else {
                    if (totalCount != null) {
                        totalCount.setText("0");
                    }
                }
            }

            @Override
            public void onError(String message) {
                Log.d("fetchCount"," " + message);
                if (totalCount != null){
                    totalCount.setText("0");
                }
            }
        }).executeParallel(new GpsGroundsTotalEndpoint(parsedAreaId, czTrout, waterNature));
    }

    /**
     * Moves the first bazaar item with a country of each country id to the centre of that
     * country's bounds and counts the rest in bazaarMap; with north 51 and south 48.5 the marker's
     * latitude becomes 49.75.
     */
    private void updateBazaarICons(){
        bazaarMap.clear();
        // Drops bazaar entries that an earlier call put into items so the same centres are not
        // added twice.
        for (GpsItem item : baazar) {
            items.remove(item);
        }
        clusterManager.cluster();
        for (GpsItem item : baazar) {
            if (!bazaarMap.containsKey(item.getCountryId())) {
                if (item.getCountry() != null) {
                    bazaarMap.put(item.getCountryId(), 1);
                    Log.d("GPS baazar", "country: " + item.getCountryId());
                    Log.d("GPS baazar", "north " + item.getCountry().getNorth());
                    final LatLng center = new LatLng((item.getCountry().getNorth() + item.getCountry().getSouth()) / 2,
                            (item.getCountry().getWest() + item.getCountry().getEast()) / 2);
                    item.setPosition(center);
                    items.add(item);
                    if (clusterManager != null && items != null && items.size() > 0) {
                        clusterManager.addItem(item);
                        clusterManager.cluster();
                    }
                }
            } else {
                // Later items of a known country only raise that country's count, which the
                // renderer passes to the marker bitmap.
                bazaarMap.put(item.getCountryId(), bazaarMap.get(item.getCountryId()) + 1);
                continue;
            }
        }
        clusterManager.cluster();
    }

    /**
     * Moves the first state-district item of each country to the centre of that country's bounds
     * and counts them per country in districtMap. Earlier items are removed from items first, and
     * each country's first item is added back at its new position.
     */
    private void updateDistrictICons(){
        districtMap.clear();
        for (GpsItem item : districts) {
            items.remove(item);
        }
        clusterManager.cluster();
        int i = 0;
        for (GpsItem item : districts) {
            if (!districtMap.containsKey(item.getCountryId())) {
                if (item.getCountry() != null) {
                    districtMap.put(item.getCountryId(), 1);
                    Log.d("GPS district", "country: " + item.getCountryId());
                    Log.d("GPS district", "north " + item.getCountry().getNorth());
                    final LatLng center = new LatLng((item.getCountry().getNorth() + item.getCountry().getSouth()) / 2,
                            (item.getCountry().getWest() + item.getCountry().getEast()) / 2);
                    item.setPosition(center);
                    items.add(item);
                    clusterManager.addItem(item);
                }
            } else {
                districtMap.put(item.getCountryId(), districtMap.get(item.getCountryId()) + 1);
            }
            // The first district item in the list opens its dialog straight away, but only while
            // this fragment is resumed and visible.
            if (i == 0 && isResumed() && isVisible()){
                onDistrictIconClick(item);
            }
            i++;
        }
        clusterManager.cluster();
    }

    /**
     * Adds one DISTRICT item per marker position of each given ground, copying the display fields
     * and keeping the ground's id; a ground with 3 markers adds 3 items sharing that id.
     */
    private void addGroundsIcons(final Map<Long, GpsItem> gpsDistricts) {
        final List<GpsItem> groundItems = new ArrayList<>();
        for (Map.Entry<Long, GpsItem> groundEntry : gpsDistricts.entrySet()) {
            GpsItem ground = groundEntry.getValue();
            for (LatLng gpsLatLng : ground.getGpsMarkers()) {
                GpsItem item = new GpsItem();
                item.setId(ground.getId());
                item.setPosition(gpsLatLng);
                item.setName(ground.getName());
                item.setArea(ground.getArea());
                item.setNumber(ground.getNumber());
                item.setEat(ground.getEat());
                item.setImages(ground.getImages());
                item.setSection(GpsSection.DISTRICT);
                item.setAdmLv1(ground.getAdmLv1());
                item.setAdmLv2(ground.getAdmLv2());
                item.setAdmLv3(ground.getAdmLv3());
                item.setCountry(ground.getCountry());
                groundItems.add(item);
            }
        }
        items.addAll(groundItems);
        if (clusterManager != null && groundItems.size() > 0) {
            clusterManager.addItems(groundItems);
            clusterManager.cluster();
        }
    }

    /**
     * Rebuilds all ground icons: removes tracked markers and cluster items, recreates one item per
     * marker of every ground in grounds, then moves the camera and dismisses any open progress
     * dialog.
     */
    private void updateGroundsIcons(){
        groundsMap.clear();
        for(Marker marker : markersMap.values()){
            try {
                marker.remove();
            }catch(Exception e){
                //pass
            }
        }
        markersMap.clear();
        items.clear();
        // Clearing the manager's items drops every other section's markers too, so only grounds
        // remain after this call.
        clusterManager.clearItems();
        for (Map.Entry<Long, GpsItem> entry : grounds.entrySet()) {
            GpsItem ground = entry.getValue();
            for (LatLng gpsLatLng : ground.getGpsMarkers()) {
                GpsItem item = new GpsItem();
                item.setId(ground.getId());
                item.setPosition(gpsLatLng);
                item.setName(ground.getName());
                item.setArea(ground.getArea());
                item.setEat(ground.getEat());
                item.setNumber(ground.getNumber());
                item.setImages(ground.getImages());
                item.setSection(GpsSection.DISTRICT);
                item.setAdmLv1(ground.getAdmLv1());
                item.setAdmLv2(ground.getAdmLv2());
                item.setAdmLv3(ground.getAdmLv3());
                item.setCountry(ground.getCountry());
                items.add(item);
            }
        }
        if (clusterManager != null && items != null && items.size() > 0) {
            clusterManager.addItems(items);
            clusterManager.cluster();
        }
        // Area mode zooms to the first ground item at 7; otherwise the camera fits the country or
        // goes to the fixed fallback point.
        if (area && items != null && !items.isEmpty()){
            if (map != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(items.get(0).getPosition(), 7));
            }
        } else if (country != null) {
            if (map != null) {
                moveCameraToCountry(map, country);
            } else {
                moveCameraTo(49.6123287, 4.6151331);
            }
        } else{
            moveCameraTo(49.6123287, 4.6151331);
        }
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Centres on the given point at zoom 3; does nothing before the map is ready.
     */
    private void moveCameraTo(double lat, double ln){
        if (map != null) {
            final LatLng point = new LatLng(lat, ln);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 3f));
        }
    }

    /**
     * Matches the logged user's country iso against known countries without regard to case; any
     * exception while reading the user, info or country list returns null.
     */
    private Country getUserCountry() {
        try {
            String iso = getCallback().getLoggedUser().getUserInfo().getCountry();
            for (Country country : getCallback().getCountries()) {
                if (country.getIso().equalsIgnoreCase(iso)) {
                    return country;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Fits the camera to the country's bounding box from its south-west and north-east corners
     * with no padding.
     */
    private void moveCameraToCountry(final GoogleMap map, final Country country) {
        if (country != null) {
            final LatLng southWest = new LatLng(country.getSouth(), country.getWest());
            final LatLng northEast = new LatLng(country.getNorth(), country.getEast());
            final LatLngBounds bound = new LatLngBounds(southWest, northEast);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bound, 0);
            map.moveCamera(cameraUpdate);
        } else {
            new AddressBoundsTask(new AddressBoundsTask.AddressToBoundsCallback() {
                @Override
                public void onRetrieveBounds(final LatLngBounds bound) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bound, 0);
                    map.moveCamera(cameraUpdate);
                }

                @Override
                public void onError() {

                }
            }, getContext()).execute(new String[]{country.getName()});
        }
    }

    @Override
    public void changeSection(final List<GpsSection> section) {
        Log.d("Change",section.toString());
        if (!section.isEmpty() && section.get(0) != GpsSection.SECRET_SPOT && country == null) {
            country = getUserCountry();
        }
        onChoose(country, section, false);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Any tap on empty map closes the preview or detail sheet.
        hidePreview();
    }

    @Override
    public boolean onClusterItemClick(GpsItem gpsItem) {
        // selected is set before dispatch so each section handler and the info window close
        // listener see the clicked item.
        selected = gpsItem;
        // Listed sections return true after their own handler; any other section falls through to
        // the generic preview with the camera shifted so the marker sits above the sheet.
        // Returning true tells the cluster manager the click was handled.
        switch (gpsItem.getSection()) {
            case BAZAAR:
                onBazaarIconClick(gpsItem);
                return true;
            case GUIDE:
            case FISHING_SHOP:
            case OTHER_SHOP:
            case GROUNDS:
            case ACCOMMODATION:
                onGuideIconClick(gpsItem);
                return true;
            case STATE_DISTRICT:
                onDistrictIconClick(gpsItem);
                return true;
            case DISTRICT:
                onSingleDistrictIconClick(gpsItem);
                return true;
            case SECRET_SPOT:
                onSpotIconClick(gpsItem);
                return true;
        }
        selected = gpsItem;
        showPreview();
        final Projection projection = map.getProjection();
        final Point markerPoint = projection.toScreenLocation(gpsItem.getPosition());
        final LatLng newCenterPoint = projection.fromScreenLocation(new Point(markerPoint.x, markerPoint.y + mapView.getHeight() / 4));
        final CameraUpdate update = CameraUpdateFactory.newLatLng(newCenterPoint);
        map.animateCamera(update);
        return true;
    }

    /**
     * Collects every raw bazaar item of the clicked country and hands the list and lower-case
     * country iso to the bazaars dialog through its companion's static setters before showing it.
     */
    private void onBazaarIconClick(final GpsItem item) {
        final List<GpsItem> bazarItems = new ArrayList<>();
        for (GpsItem bazarItem : baazar){
            if (bazarItem.getCountryId().equals(item.getCountryId())){
                bazarItems.add(bazarItem);
            }
        }
        GpsBazaarsDialogFragment.Companion.setBazars(bazarItems);
        GpsBazaarsDialogFragment.Companion.setCountry(item.getCountry().getIso().toLowerCase(Locale.ROOT));
        GpsBazaarsDialogFragment dialog = new GpsBazaarsDialogFragment();
        dialog.show(getFragmentManager(), dialog.getTag());
    }

    /**
     * Reclusters, opens the info window of the rendered marker tracked for the item's raw
     * position, records selectedId and animates the camera to the item.
     */
    private void onGuideIconClick(final GpsItem item) {
        clusterManager.cluster();
        Marker marker = markersMap.get(item.get_raw_position());
        if (marker != null){
            marker.showInfoWindow();
        }
        selectedId = item.getId();

        if (map != null) {
            final CameraUpdate update = CameraUpdateFactory.newLatLng(item.getPosition());
            map.animateCamera(update);
        }
    }

    final void showGuideDetailDialog(GpsItem item) {
        // The dialog reads the item from its companion, so it is set before the instance is
        // created.
        GuideDetailDialogFragment.Companion.setItem(item);
        GuideDetailDialogFragment dialog = GuideDetailDialogFragment.newInstance(callback.getLanguage());
        dialog.show(getChildFragmentManager(), dialog.getTag());
    }

    /**
     * Zooms to at least 16, so 12 becomes 16 and 18 stays 18, then shifts the centre a quarter of
     * the map height below the spot before showing the spot dialog.
     */
    private void onSpotIconClick(final GpsItem item) {
        if (map != null) {
            final float zoom = map.getCameraPosition().zoom;
            map.moveCamera(CameraUpdateFactory.zoomTo(Math.max(zoom, 16)));
            final Projection projection = map.getProjection();
            final Point markerPoint = projection.toScreenLocation(item.getPosition());
            final LatLng newCenterPoint = projection.fromScreenLocation(new Point(markerPoint.x, markerPoint.y + mapView.getHeight() / 4));
            map.moveCamera(CameraUpdateFactory.newLatLng(newCenterPoint));
        }
        SpotDetailDialogFragment.Companion.setItem(item);
        SpotDetailDialogFragment spotDetailDialog = SpotDetailDialogFragment.newInstance();
        spotDetailDialog.show(getChildFragmentManager(), spotDetailDialog.getTag());
    }

    /**
     * Opens the district bottom sheet for the clicked item with its country iso in lower case and
     * the host's language.
     */
    private void onDistrictIconClick(final GpsItem item) {
        final List<GpsItem> districtItems = new ArrayList<>();
        for (GpsItem districtItem : districts){
            if (districtItem.getCountryId().equals(item.getCountryId())){
                districtItems.add(districtItem);
            }
        }
        AnalyticsUtils.logScreenView(getCallback().getFirebaseAnalytics(), "gps_public_water");
        BottomSheetDialogFragment dialog = GpsDistrictDialogFragment.Companion.newInstance(item.getCountry().getIso().toLowerCase(Locale.ROOT), item, callback.getLanguage());
        dialog.show(getFragmentManager(), dialog.getTag());
    }

    /**
     * Highlights one ground: its marker's info window opens, the previous ground's markers get the
     * normal icon back, every marker of the clicked ground gets the active icon, and the camera
     * moves to it; icon changes are skipped in region mode.
     */
    private void onSingleDistrictIconClick(final GpsItem item) {
        clusterManager.cluster();
        Marker marker = markersMap.get(item.get_raw_position());
        if (marker != null){
            marker.showInfoWindow();
        }

        //change back from active blue state
        final GpsItem previousItem = grounds.get(selectedId);
        // selectedId still holds the previously clicked ground at this point, as it is updated
        // only after this block.
        if (previousItem != null && !region) {

            final Drawable mDrawable = ContextCompat.getDrawable(getContext(), getMarkerIcon());
            final Bitmap image = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(),
                    mDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            mDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            mDrawable.draw(canvas);
            if (image != null) {
                // Builds the marker bitmap: a markerSize square with a rounded rectangle of radius
                // markerSize / 3.1, about 38.7px for 120px, and the icon scaled to markerSize - 10
                // drawn at 5,5, leaving a 5px border.
                final Bitmap innerImage = Bitmap.createScaledBitmap(image, markerSize - 10, markerSize - 10, false);
                Paint customPaint = new Paint();
                customPaint.setColor(Color.WHITE);
                customPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                final Bitmap markerImage = Bitmap.createBitmap(markerSize, markerSize, Bitmap.Config.ARGB_8888);
                final Canvas markerCanvas = new Canvas(markerImage);
                final float radius = markerSize / 3.1f;
                markerCanvas.drawRoundRect(new RectF(0, 0, markerSize, markerSize), radius, radius, customPaint);
                markerCanvas.drawBitmap(innerImage, 5, 5, new Paint());
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(markerImage);
                for (LatLng latLng : previousItem.getGpsMarkers()) {
                    // Every marker position of the ground is repainted, looked up by
                    // latitude;longitude; failures while setting an icon are ignored.
                    Marker markers = markersMap.get(latLng.latitude + ";" + latLng.longitude);
                    if (markers != null) {
                        try{
                            markers.setIcon(descriptor);
                        }catch (Exception e){
                            //pass
                        }
                    }
                }
            }
        }
        // Recorded before highlighting so the next click can restore this ground.
        selectedId = item.getId();
        //set active blue
        final GpsItem itemDistrict = grounds.get(item.getId());
        if (itemDistrict != null && !region) {
            final Drawable mDrawable = ContextCompat.getDrawable(getContext(), getActiveMarkerIcon());
            final Bitmap image = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(),
                    mDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            mDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            mDrawable.draw(canvas);
            if (image != null) {
                final Bitmap innerImage = Bitmap.createScaledBitmap(image, markerSize - 10, markerSize - 10, false);
                Paint customPaint = new Paint();
                // The active marker uses a coloured fill instead of the white background of the
                // normal marker.
                customPaint.setColor(Color.parseColor("#0E43F2"));
                customPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                final Bitmap markerImage = Bitmap.createBitmap(markerSize, markerSize, Bitmap.Config.ARGB_8888);
                final Canvas markerCanvas = new Canvas(markerImage);
                final float radius = markerSize / 3.1f;
                markerCanvas.drawRoundRect(new RectF(0, 0, markerSize, markerSize), radius, radius, customPaint);
                markerCanvas.drawBitmap(innerImage, 5, 5, new Paint());
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(markerImage);
                for (LatLng latLng : itemDistrict.getGpsMarkers()) {
                    Marker markers = markersMap.get(latLng.latitude + ";" + latLng.longitude);
                    if (markers != null) {
                        try{
                            markers.setIcon(descriptor);
                        }catch (Exception e){
                            //pass
                        }
                    }
                }
            }
        }
        final CameraUpdate update = CameraUpdateFactory.newLatLng(item.getPosition());
        map.animateCamera(update);
    }

    @Override
    public boolean onClusterClick(Cluster<GpsItem> cluster) {
        Log.d("cluster click","ted");
        // Zooms one level in and rounds down: zoom 6.4 becomes 7 and 6.0 becomes 7, animated over
        // 300ms.
        final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), (float) Math.floor(map.getCameraPosition().zoom + 1));
        map.animateCamera(update, 300, null);
        return true;
    }

    @Override
    protected void bind(Bundle startData) {
        if (startData == null){
            return;
        }
        if (startData.containsKey(ARG_MANAGE)){
            manage(true);
        }
        if (startData.containsKey("trout")){
            final String iso = startData.getString("country");
            Country country = null;
            // The country iso is matched without regard to case; with no match nothing is loaded.
            for (Country c : getCallback().getCountries()) {
                if (c.getIso().equalsIgnoreCase(iso)) {
                    country = c;
                    break;
                }
            }
            if (country != null){
                List<GpsSection> sections = new ArrayList<>();
                sections.add(GpsSection.DISTRICT);
                onChoose(country, sections, true);
            }
            return;
        }
        Log.d("GpsFragment","bind#1");
        if (startData.getInt(BIND_TYPE, BIND_TYPE_NORMAL) == BIND_TYPE_DETAIL){
            Log.d("GpsFragment","bind#2");
            // A detail request without a country uses "cz", which downloadFoDetail may override
            // from the category suffix.
            String iso = startData.getString("country", "cz");
            downloadFoDetail(startData.getLong(DATA_DETAIL_ID), startData.getString(DATA_DETAIL_CATEGORY),iso);
            this.justDetail = true;
            // The start screen is removed so the single item is not hidden behind it.
            if (getChildFragmentManager().findFragmentByTag(GpsStartFragment.class.getSimpleName()) != null){
                getChildFragmentManager().beginTransaction().remove(getChildFragmentManager()
                        .findFragmentByTag(GpsStartFragment.class.getSimpleName())).commit();
            }
        }
        if (startData.getInt(BIND_TYPE, BIND_TYPE_NORMAL) == BIND_TYPE_SAVED){
            fav(true);
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
    }

    @Override
    protected void onVisibilityChange(boolean visible) {
        super.onVisibilityChange(visible);

        if (visible){
            // On becoming visible the back arrow is restored for an open detail child or sheet,
            // and location access is rechecked once the map exists.
            getMainFragmentManager().showBackArrow(detail() || state != STATE_HIDDEN);
            if (map != null) {
                checkLocationAccess();
            }
        }

        if (visible && getContext() != null){
            final long waitTime = 800;
            // The map help dialog is shown 800ms later, and only if the fragment is still visible
            // with a context.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible() && getContext() != null) {
                        MapHelpDialog.show(getChildFragmentManager(), getContext());
                    }
                }
            }, waitTime);
        }
    }

    @Override
    protected int getToolsIconType() {
        // The icon type depends only on whether sections is null, that is, whether the start
        // screen is showing.
        if (sections == null){
            return 9;
        }
        return 5;
    }

    @Override
    public void setCustomIcon(ImageButton toolsIcon) {
        // Without sections a padded info icon is shown; with sections a 27dp section circle bitmap
        // fills the button.
        if (sections == null) {
            final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getContext().getResources().getDisplayMetrics());
            toolsIcon.setPadding(padding, padding, padding, padding);
            toolsIcon.setImageResource(R.drawable.ic_gps_info);
        } else {
            final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, getContext().getResources().getDisplayMetrics());
            toolsIcon.setPadding(0, 0, 0, 0);
            toolsIcon.setImageBitmap(GpsSectionCircle.toBitmap(size, size, Color.WHITE, Color.parseColor(
                    "#2262a9")));
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "gps_section";
    }

    @Override
    public void customIconClicked() {
        // User and trout modes treat the icon as a way back; manage mode and the start screen open
        // the tutorial, and with sections the category chooser opens.
        if (user || trout != -1){
            getCallback().triggerBackPress();
            return;
        }
        if (manage){
            Intent intent = new Intent(getContext(), GpsTutorialActivity.class);
            intent.putExtra("type", callback.getLoggedUser().getUserInfo().getAccountType());
            startActivity(intent);
            return;
        }
        if (sections != null){
            GpsCategoryChooseDialogFragment.Companion.newInstance(sections)
                    .show(getChildFragmentManager(), GpsCategoryChooseDialogFragment.class.getSimpleName());
        } else {
            final Intent intent = new Intent(getContext(), GpsTutorialActivity.class);
            intent.putExtra("type", callback.getLoggedUser().getUserInfo().getAccountType());
            startActivity(intent);
        }
    }

    @Override
    public void manage(boolean show) {
        // The manage child is added over the map in gps_root; false removes the one found by its
        // tag.
        if (show){
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.gps_root, ManageGpsFragment.newInstance(),
                    ManageGpsFragment.class.getSimpleName());
            transaction.commitAllowingStateLoss();
        } else {
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(getChildFragmentManager().findFragmentByTag(ManageGpsFragment.class.getSimpleName()));
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void fav(boolean show) {
        // Same add and remove pattern as manage, for the favourites child.
        if (show){
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.gps_root, FavGpsFragment.newInstance(true),
                    FavGpsFragment.class.getSimpleName());
            transaction.commitAllowingStateLoss();
        } else {
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(getChildFragmentManager().findFragmentByTag(FavGpsFragment.class.getSimpleName()));
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void detail(Long item, String category) {
        // Adds a detail child over the map; detail() and closeDetail find it by its tag.
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.gps_root, GpsDetailFragment.newInstance(item, category),
                GpsDetailFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
        getMainFragmentManager().showBackArrow(true);
    }

    @Override
    public void closeDetail() {
        // Removes the detail child only if one exists, and then hides the back arrow.
        if (getChildFragmentManager().findFragmentByTag(GpsDetailFragment.class.getSimpleName()) != null) {
            getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentByTag(GpsDetailFragment.class.getSimpleName())).commitAllowingStateLoss();
            getMainFragmentManager().showBackArrow(false);
        }
    }

    @Override
    public boolean detail() {
        // True while a detail child fragment is attached, which onBackPressed checks first.
        return getChildFragmentManager().findFragmentByTag(GpsDetailFragment.class.getSimpleName()) != null;
    }

    /**
     * Loads one item by id and category, first turning country-suffixed categories into a base
     * category plus country; "grounds_hu" gives state_district with "hu", "state_district_bg"
     * gives state_district with "bg", and other categories keep the passed country.
     */
    private void downloadFoDetail(final Long id, String category,String country){
        // grounds_xx categories carry the country in their suffix
        boolean pl = category.equals("grounds_pl");
        // Each step keeps the previous value unless its own category matches, so at most one
        // suffix applies and groundsCountry holds the result.
        final String plCountry = (pl ? "pl" : country);
        boolean sk = category.equals("grounds_sk");
        final String skCountry = (sk ? "sk" : plCountry);
        boolean es = category.equals("grounds_es");
        final String esCountry = (es ? "es" : skCountry);
        boolean pt = category.equals("grounds_pt");
        final String ptCountry = (pt ? "pt" : esCountry);
        boolean hr = category.equals("grounds_hr");
        final String hrCountry = (hr ? "hr" : ptCountry);
        boolean fr = category.equals("grounds_fr");
        final String frCountry = (fr ? "fr" : hrCountry);
        boolean de = category.equals("grounds_de");
        final String deCountry = (de ? "de" : frCountry);
        boolean it = category.equals("grounds_it");
        final String itCountry = (it ? "it" : deCountry);
        boolean hu = category.equals("grounds_hu");
        final String huCountry = (hu ? "hu" : itCountry);
        boolean at = category.equals("grounds_at");
        final String atCountry = (at ? "at" : huCountry);
        boolean rs = category.equals("grounds_rs");
        final String rsCountry = (rs ? "rs" : atCountry);
        boolean ro = category.equals("grounds_ro");
        final String groundsCountry = (ro ? "ro" : rsCountry);

        // A grounds_ suffix not in the chain still becomes state_district but keeps the passed
        // country.
        if (category.startsWith("grounds_")) {
           category = "state_district";
        }

        // state_district_xx categories also carry the country in their suffix
        country = groundsCountry;
        if (category.equals("state_district_pl")) {
            category = "state_district";
            country =  "pl";
        }
        if (category.equals("state_district_sk")) {
            category = "state_district";
            country =  "sk";
        }
        if (category.equals("state_district_es")) {
            category = "state_district";
            country =  "es";
        }
        if (category.equals("state_district_pt")) {
            category = "state_district";
            country =  "pt";
        }
        if (category.equals("state_district_hr")) {
            category = "state_district";
            country =  "hr";
        }
        if (category.equals("state_district_fr")) {
            category = "state_district";
            country =  "fr";
        }
        if (category.equals("state_district_de")) {
            category = "state_district";
            country =  "de";
        }
        if (category.equals("state_district_it")) {
            category = "state_district";
            country =  "it";
        }
        if (category.equals("state_district_hu")) {
            category = "state_district";
            country =  "hu";
        }
        if (category.equals("state_district_bg")) {
            category = "state_district";
            country =  "bg";
        }
        if (category.equals("state_district_be")) {
            category = "state_district";
            country =  "be";
        }
        if (category.equals("state_district_at")) {
            category = "state_district";
            country =  "at";
        }
        if (category.equals("state_district_rs")) {
            category = "state_district";
            country =  "rs";
        }
        if (category.equals("state_district_ro")) {
            category = "state_district";
            country =  "ro";
        }
        // fCountry is final so the callback can use the resolved country.
        final String fCountry = country;

        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putLong("id", id);
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putString("id_category", category);
        data.putLong("id_user_show", getCallback().getLoggedUser().getId());

        new DownloadTask(requireContext()).setParameters(data).setCallback(new RestCallback<GpsItem>() {
            @Override
            public void onSuccess(final GpsItem result) {
                // A successful load replaces everything tracked for the current map before the
                // single item is shown.
                groundsMap.clear();
                for(Marker marker : markersMap.values()){
                    try {
                        marker.remove();
                    }catch(Exception e){
                        //pass
                    }
                }
                markersMap.clear();
                items.clear();

                if (getChildFragmentManager().findFragmentByTag(GpsStartFragment.class.getSimpleName()) != null){
                    getChildFragmentManager().beginTransaction().remove(getChildFragmentManager()
                            .findFragmentByTag(GpsStartFragment.class.getSimpleName())).commit();
                }

                // Guide-like sections are added to the cluster, the camera zooms to 9 and centres
                // below the item, and the info window and guide dialog open.
                if (result.getSection() == GpsSection.GUIDE || result.getSection() == GpsSection.OTHER_SHOP ||
                        result.getSection() == GpsSection.FISHING_SHOP || result.getSection() == GpsSection.ACCOMMODATION ||
                        result.getSection() == GpsSection.GROUNDS) {
                    if (clusterManager != null) {
                        clusterManager.addItem(result);
                        clusterManager.cluster();
                    }
                    selected = result;
                    map.moveCamera(CameraUpdateFactory.zoomTo(9));
                    final Projection projection = map.getProjection();
                    final Point markerPoint = projection.toScreenLocation(result.getPosition());
                    final LatLng newCenterPoint = projection.fromScreenLocation(new Point(markerPoint.x, markerPoint.y + mapView.getHeight() / 4));
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(newCenterPoint, 9));
                    onGuideIconClick(result);
                    showGuideDetailDialog(result);
                } else if (result.getSection() == GpsSection.SECRET_SPOT){
                    if (clusterManager != null) {
                        clusterManager.addItem(result);
                        clusterManager.cluster();
                    }
                    selected = result;
                    onSpotIconClick(result);
                } else if (result.getSection() == GpsSection.DISTRICT){
                    // For a ground, the resolved code sets the fragment's country, which can be
                    // null if the code is not among the known countries, and the item is shown
                    // through a full grounds rebuild.
                    Country country = getCountryByIso(fCountry);
                    GPSFragment.this.country = country;
                    result.setCountry(GPSFragment.this.country);
                    if (infoWindowAdapter != null) {
                        infoWindowAdapter.setCountry(fCountry);
                    }
                    map.moveCamera(CameraUpdateFactory.zoomTo(10));
                    grounds.put(result.getId(), result);
                    updateGroundsIcons();
                    // When the ground has markers the camera centres on its first marker at zoom
                    // 10.
                    if (result.getMarkers() != null && !result.getMarkers().isEmpty()) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(result.getGpsMarkers().get(0), 10));
                    }

                    // Each country code picks its own detail dialog class and unknown codes use
                    // the generic one; country and item are passed through static companion
                    // setters before the instance is created.
                    switch (fCountry) {
                        case "pl":
                            GpsDistrictDetailPLDialogFragment.Companion.setCountry(fCountry);
                            GpsDistrictDetailPLDialogFragment.Companion.setItem(result);
                            GpsDistrictDetailPLDialogFragment dialogPl = GpsDistrictDetailPLDialogFragment.newInstance(callback.getLanguage());
                            dialogPl.show(getChildFragmentManager(), dialogPl.getTag());
                            break;
                        case "sk":
                            GpsDistrictDetailSKDialogFragment.Companion.setCountry(fCountry);
                            GpsDistrictDetailSKDialogFragment.Companion.setItem(result);
                            GpsDistrictDetailSKDialogFragment dialogSk = GpsDistrictDetailSKDialogFragment.newInstance(callback.getLanguage());
                            dialogSk.show(getChildFragmentManager(), dialogSk.getTag());
                            break;
                        case "pt":
                            GpsDistrictDetailPTDialogFragment.Companion.setCountry(fCountry);
                            GpsDistrictDetailPTDialogFragment.Companion.setItem(result);
                            GpsDistrictDetailPTDialogFragment dialogPt = GpsDistrictDetailPTDialogFragment.newInstance(callback.getLanguage());
                            dialogPt.show(getChildFragmentManager(), dialogPt.getTag());
                            break;
                        case "es":
                            GpsDistrictDetailESDialogFragment.Companion.setCountry(fCountry);
                            GpsDistrictDetailESDialogFragment.Companion.setItem(result);
                            GpsDistrictDetailESDialogFragment dialogEs = GpsDistrictDetailESDialogFragment.newInstance(callback.getLanguage());
                            dialogEs.show(getChildFragmentManager(), dialogEs.getTag());
                            break;
                        case "hr":
                            GpsDistrictDetailHRDialogFragment.Companion.setCountry(fCountry);
                            GpsDistrictDetailHRDialogFragment.Companion.setItem(result);
                            GpsDistrictDetailHRDialogFragment dialogHr = GpsDistrictDetailHRDialogFragment.newInstance(callback.getLanguage());
                            dialogHr.show(getChildFragmentManager(), dialogHr.getTag());
                            break;
                        case "at":
                            GpsDistrictDetailAtDialogFragment.Companion.setCountry(fCountry);
                            GpsDistrictDetailAtDialogFragment.Companion.setItem(result);
                            GpsDistrictDetailAtDialogFragment dialogAt = GpsDistrictDetailAtDialogFragment.newInstance(callback.getLanguage());
                            dialogAt.show(getChildFragmentManager(), dialogAt.getTag());
                            break;
                        case "it":
                            GpsDistrictDetailITDialogFragment.Companion.setCountry(fCountry);
                            GpsDistrictDetailITDialogFragment.Companion.setItem(result);
                            GpsDistrictDetailITDialogFragment dialogIt = GpsDistrictDetailITDialogFragment.newInstance(callback.getLanguage());
                            dialogIt.show(getChildFragmentManager(), dialogIt.getTag());
                            break;
                        case "bg":
                            GpsDistrictDetailBGDialogFragment.Companion.setCountry(fCountry);
                            GpsDistrictDetailBGDialogFragment.Companion.setItem(result);
                            GpsDistrictDetailBGDialogFragment dialogBg = GpsDistrictDetailBGDialogFragment.newInstance(callback.getLanguage());
                            dialogBg.show(getChildFragmentManager(), dialogBg.getTag());
                            break;
                        case "be":
                            GpsDistrictDetailBEDialogFragment.Companion.setCountry(fCountry);
                            GpsDistrictDetailBEDialogFragment.Companion.setItem(result);
                            GpsDistrictDetailBEDialogFragment dialogBe = GpsDistrictDetailBEDialogFragment.newInstance(callback.getLanguage());
                            dialogBe.show(getChildFragmentManager(), dialogBe.getTag());
                            break;
                        case "hu":
                            GpsDistrictDetailHUDialogFragment.Companion.setCountry(fCountry);
                            GpsDistrictDetailHUDialogFragment.Companion.setItem(result);
                            GpsDistrictDetailHUDialogFragment dialogHu = GpsDistrictDetailHUDialogFragment.newInstance(callback.getLanguage());
                            dialogHu.show(getChildFragmentManager(), dialogHu.getTag());
                            break;
                        case "rs":
                            GpsDistrictDetailRsDialogFragment.Companion.setCountry(fCountry);
                            GpsDistrictDetailRsDialogFragment.Companion.setItem(result);
                            GpsDistrictDetailRsDialogFragment dialogRs = GpsDistrictDetailRsDialogFragment.newInstance(callback.getLanguage());
                            dialogRs.show(getChildFragmentManager(), dialogRs.getTag());
                            break;
                        case "ro":
                            GpsDistrictDetailRoDialogFragment.Companion.setCountry(fCountry);
                            GpsDistrictDetailRoDialogFragment.Companion.setItem(result);
                            GpsDistrictDetailRoDialogFragment dialogRo = GpsDistrictDetailRoDialogFragment.newInstance(callback.getLanguage());
                            dialogRo.show(getChildFragmentManager(), dialogRo.getTag());
                            break;
                        case "de":
                            GpsDistrictDetailDEDialogFragment.Companion.setCountry(fCountry);
                            GpsDistrictDetailDEDialogFragment.Companion.setItem(result);
                            GpsDistrictDetailDEDialogFragment dialogDe = GpsDistrictDetailDEDialogFragment.newInstance(callback.getLanguage());
                            dialogDe.show(getChildFragmentManager(), dialogDe.getTag());
                            break;
                        case "fr":
                            GpsDistrictDetailFRDialogFragment.Companion.setCountry(fCountry);
                            GpsDistrictDetailFRDialogFragment.Companion.setItem(result);
                            GpsDistrictDetailFRDialogFragment dialogFr = GpsDistrictDetailFRDialogFragment.newInstance(callback.getLanguage());
                            dialogFr.show(getChildFragmentManager(), dialogFr.getTag());
                            break;
                        default:
                            GpsDistrictDetailDialogFragment.Companion.setCountry(fCountry);
                            GpsDistrictDetailDialogFragment.Companion.setItem(result);
                            GpsDistrictDetailDialogFragment dialogDefault = GpsDistrictDetailDialogFragment.newInstance(callback.getLanguage());
                            dialogDefault.show(getChildFragmentManager(), dialogDefault.getTag());
                            break;
                    }
                } else {
                    // Any other section is shown in the bottom-sheet preview after the same camera
                    // shift as guides.
                    if (getChildFragmentManager().findFragmentByTag(GpsStartFragment.class.getSimpleName()) != null) {
                        getChildFragmentManager().beginTransaction().remove(getChildFragmentManager()
                                .findFragmentByTag(GpsStartFragment.class.getSimpleName())).commit();
                    }
                    if (clusterManager != null){
                        clusterManager.addItem(result);
                        clusterManager.cluster();
                    }
                    map.moveCamera(CameraUpdateFactory.zoomTo(9));
                    final Projection projection = map.getProjection();
                    final Point markerPoint = projection.toScreenLocation(result.getPosition());
                    final LatLng newCenterPoint = projection.fromScreenLocation(new Point(markerPoint.x, markerPoint.y + mapView.getHeight() / 4));
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(newCenterPoint, 9));
                    selected = result;
                    showPreview();
                }
            }

            @Override
            public void onError(String message) {

            }
        }).execute(new GpsDetailEndpoint(getCallback().getLanguages(), GpsSection.getByStringId(category), fCountry, getCallback().getCountries(), getCallback().getSpotCategories()));
    }

    /**
     * Draws cluster and item icons per section and caches their bitmaps; section remembers the
     * section last drawn, so a change of section clears the caches, and groups of 5 or more are
     * drawn as clusters.
     */
    private class GpsClusterRenderer extends DefaultClusterRenderer<GpsItem>{

        /**
         * Last item icon built; reused while the section and region flag stay the same.
         */
        private BitmapDescriptor descriptor;
        private GpsSection section;
        /**
         * Copy of the fragment's region flag at the last item draw; a change forces a new icon.
         */
        private boolean region;
        private final int size;
        /**
         * Cluster icons cached by cluster size, so two clusters of 12 share one bitmap.
         */
        private Map<Integer, BitmapDescriptor> clusterDescriptors = new HashMap<>();

        GpsClusterRenderer(Context context, GoogleMap map, ClusterManager<GpsItem> clusterManager) {
            super(context, map, clusterManager);
            // 30dp in pixels, the base size of bazaar and state-district icons.
            size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        }

        @Override
        protected void onClusterRendered(Cluster<GpsItem> cluster, Marker marker) {
            super.onClusterRendered(cluster, marker);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<GpsItem> cluster, MarkerOptions markerOptions) {
            // The first item's section decides the cluster colour; a different section than last
            // time empties the size cache.
            final GpsSection clusterSection = cluster.getItems().iterator().next().getSection();
            if (clusterSection != section){
                clusterDescriptors.clear();
                section = clusterSection;
            }
            if (section != null && !clusterDescriptors.containsKey(cluster.getSize())){
                clusterDescriptors.put(cluster.getSize(), BitmapDescriptorFactory.fromBitmap(GpsSectionCircle.
                        toClusterBitmap(markerSize, markerSize, section.getColorInt(), cluster.getSize(), getContext())));
            }
            if (clusterDescriptors.containsKey(cluster.getSize())){
                markerOptions.icon(clusterDescriptors.get(cluster.getSize()));
            } else {
                // Without a section the library's default cluster icon is used.
                super.onBeforeClusterRendered(cluster, markerOptions);
            }
        }

        @Override
        protected void onClusterItemRendered(GpsItem clusterItem, Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
            // Markers are registered in groundsMap and markersMap only for these sections, judged
            // by the renderer's section rather than the item's; other markers get no info window
            // item and cannot be highlighted.
            if (section == GpsSection.DISTRICT) {
                groundsMap.put(marker.getId(), clusterItem);
                markersMap.put(clusterItem.get_raw_position(), marker);
            } else if (section == GpsSection.GUIDE) {
                groundsMap.put(marker.getId(), clusterItem);
                markersMap.put(clusterItem.get_raw_position(), marker);
            } else if (section == GpsSection.ACCOMMODATION) {
                groundsMap.put(marker.getId(), clusterItem);
                markersMap.put(clusterItem.get_raw_position(), marker);
            } else if (section == GpsSection.GROUNDS) {
                groundsMap.put(marker.getId(), clusterItem);
                markersMap.put(clusterItem.get_raw_position(), marker);
            } else if (section == GpsSection.FISHING_SHOP || section == GpsSection.OTHER_SHOP) {
                groundsMap.put(marker.getId(), clusterItem);
                markersMap.put(clusterItem.get_raw_position(), marker);
            }
        }

        @Override
        protected void onBeforeClusterItemRendered(GpsItem item, MarkerOptions markerOptions) {
            // descriptor is rebuilt when the renderer has no section yet, when the item's section
            // differs, or when the region flag changed since the last draw.
            if (section == null){
                section = item.getSection();
                descriptor = null;
            }
            if (section != item.getSection()){
                descriptor = null;
            }
            if (region != GPSFragment.this.region){
                descriptor = null;
            }
            if (section != null){
                if (item.getSection() == GpsSection.BAZAAR) {
                    // Bazaar icons are 3 times size wide and 1.5 times size high, 90px by 45px for
                    // a size of 30px, and carry the country's count from bazaarMap.
                    descriptor = BitmapDescriptorFactory.fromBitmap(GpsSectionCircle.toBitmap(size * 3, (int) (size * 1.5f), getContext(), bazaarMap.get(item.getCountryId())));
                } else if (item.getSection() == GpsSection.STATE_DISTRICT) {
                    descriptor = BitmapDescriptorFactory.fromBitmap(GpsSectionCircle.toBitmap(size, size, Color.parseColor(item.getSection().getColor()), Color.WHITE));
                } else if (item.getSection() == GpsSection.SECRET_SPOT) {
                    // Spot category id 12 draws a bitmap with getEat() as its text; any other
                    // category loads the drawable named after its category id and scales it to
                    // markerSize.
                    if (item.getSpotCategoryId() == 12L) {
                        descriptor = BitmapDescriptorFactory.fromBitmap(GpsSectionCircle.toDepthBitmap(markerSize, markerSize,  String.valueOf(item.getEat()), getContext()));
                    } else {
                        final Drawable image = ContextCompat.getDrawable(getContext(), getResources()
                                .getIdentifier("ic_spot_fill_"+ item.getSpotCategoryId(), "drawable", getContext().getPackageName()));
                        final Bitmap bitmap = Bitmap.createBitmap(image.getIntrinsicWidth(),
                                image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        image.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        image.draw(canvas);
                        if (bitmap != null) {
                            final Bitmap innerImage = Bitmap.createScaledBitmap(bitmap, markerSize, markerSize, false);
                            descriptor = BitmapDescriptorFactory.fromBitmap(innerImage);
                        }
                    }
                } else if (descriptor != null && section == item.getSection() || item.getSection() != GpsSection.DISTRICT || !GPSFragment.this.region) {
                    if (descriptor == null || section != item.getSection()) {
                        final Drawable mDrawable = ContextCompat.getDrawable(getContext(), item.getSection().colorImageResource());
                        final Bitmap image = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(),
                                mDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(image);
                        mDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        mDrawable.draw(canvas);
                        if (image != null) {
                            final Bitmap innerImage = Bitmap.createScaledBitmap(image, markerSize - 10, markerSize - 10, false);
                            Paint customPaint = new Paint();
                            customPaint.setColor(Color.WHITE);
                            customPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                            final Bitmap markerImage = Bitmap.createBitmap(markerSize, markerSize, Bitmap.Config.ARGB_8888);
                            final Canvas markerCanvas = new Canvas(markerImage);
                            final float radius = markerSize / 3.1f;
                            markerCanvas.drawRoundRect(new RectF(0, 0, markerSize, markerSize), radius, radius, customPaint);
                            markerCanvas.drawBitmap(innerImage, 5, 5, new Paint());
                            descriptor = BitmapDescriptorFactory.fromBitmap(markerImage);
                        }
                    }
                } else {
                    final Drawable mDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_gps_region);
                    final Bitmap image = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(),
                            mDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(image);
                    mDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    mDrawable.draw(canvas);
                    if (image != null) {
                        // The region icon is scaled to 80% of markerSize in width and the full
                        // markerSize in height.
                        final Bitmap innerImage = Bitmap.createScaledBitmap(image, (int) (markerSize * 0.8f), markerSize, false);
                        descriptor = BitmapDescriptorFactory.fromBitmap(innerImage);
                    }
                }
                // The section and region flag are recorded after each item so the next item can
                // reuse or rebuild the icon.
                section = item.getSection();
                region = GPSFragment.this.region;
                if (descriptor != null){
                    markerOptions.icon(descriptor);
                }
            }
            super.onBeforeClusterItemRendered(item, markerOptions);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<GpsItem> cluster) {
            // Groups below 5 stay separate markers, so 4 items near each other are drawn one by
            // one.
            return cluster.getSize() >= 5;
        }

        @Override
        protected int getColor(int clusterSize) {
            // Cluster circles use the current section's colour, or a fixed colour without one.
            return section != null ? section.getColorInt() : Color.parseColor("#3593FC");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs each lifecycle event forwarded; this method and those below pass them on
        // once the view exists.
        if (mapView != null){
            mapView.onResume();
        }
        Log.d("gpsLC","onResume");
        // The help dialog appears 200ms later when the tutorial preference is set and the
        // "help_gps" help has not been marked done.
        if (((PritaNexApp) getContext().getApplicationContext()).preferences.getBoolean("gps_tuto", false)
                && !Helpers.isDone("help_gps", getContext())) {
            Log.d("Main","resume2");
            Helpers.showAfter("help_gps",200,getContext(),getFragmentManager());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null){
            mapView.onPause();
        }
        Log.d("gpsLC","onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null){
            mapView.onDestroy();
        }
        Log.d("gpsLC","onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null){
            mapView.onStart();
        }
        Log.d("gpsLC","onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null){
            mapView.onStop();
        }
        Log.d("gpsLC","onStop");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null){
            mapView.onLowMemory();
        }
    }

    public void sendFav(GpsItem item){
        // Same request and analytics event as favGpsItem in the detail callback, but returns
        // without doing anything when no user is logged in.
        if (getCallback() == null || getCallback().getLoggedUser() == null){
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putLong("id_post", item.getId());
        bundle.putString("country", getCountryIso(item));
        bundle.putLong("id_user", getCallback().getLoggedUser().getId());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());
        bundle.putString("id_category", item.getSection().getId());
        new DownloadTask(getContext()).setData(bundle).execute(new DoFavouriteGpsEndpoint(item.getSection()));

        Bundle bundleEvent = new Bundle();
        bundleEvent.putString("section", "gps");
        bundleEvent.putLong("user_id", getCallback().getLoggedUser().getId());
        if (item.getUserId() != null) {
            bundleEvent.putLong("visited_user_id", item.getUserId());
        }
        bundleEvent.putLong("gps_id", item.getId());
        bundleEvent.putString("gps_category", item.getSection().getAnalyticsId());
        bundleEvent.putString("country", item.getCountry() != null ? item.getCountry().getIso() : "");
        AnalyticsUtils.logEvent(getContext(), "user_save", bundleEvent);
    }

    @Override
    public void onShareInApp() {
        // Shares the item stored by shareGpsItem; the boolean tells ShareHelper whether to share
        // inside the app.
        ShareHelper.INSTANCE.shareGps(shareItem, requireContext(), true);
    }

    @Override
    public void onShareOutApp() {
        ShareHelper.INSTANCE.shareGps(shareItem, requireContext(), false);
    }

    /**
     * Lower-case iso of the item's country, else of the fragment's country, else "cz".
     */
    final String getCountryIso(GpsItem item){
        if (item != null && item.getCountry() != null) {
            return item.getCountry().getIso().toLowerCase();
        }
        if (country != null) {
            return country.getIso().toLowerCase();
        }
        return "cz";
    }

    /**
     * Drawable for a ground's normal marker; getActiveMarkerIcon gives the highlighted one.
     */
    final int getMarkerIcon(){
        if (region){
        }
        return R.drawable.ic_gps_public_i;
    }

    private int getActiveMarkerIcon(){
        if (region){
        }
        return R.drawable.ic_gps_public_i_active;
    }

    @Override
    public void onDismissDialog(DialogFragment dialog) {
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Replaces the cached items on a background thread: all stored items are deleted, then each
     * item, its user, its languages and their join rows are inserted in one transaction; onCreate
     * reads these back with loadAll.
     */
    private void storeItemsToDb(final List<GpsItem> items){
        new Thread(() -> {
            Log.d("Insert start:",String.valueOf(items.size()));
            if (getCallback() == null) {
                return;
            }
            final DaoSession session                                         = getCallback().getDaoSession();
            final GpsItemDao                      gpsItemDao                 = session.getGpsItemDao();
            final UserInfoDao                 userInfoDao                    = session.getUserInfoDao();
            final LanguageDao                 languageDao                    = session.getLanguageDao();
            final JoinGpsItemWithLanguagesDao joinGpsItemWithLanguagesDao    = session.getJoinGpsItemWithLanguagesDao();
            gpsItemDao.deleteAll();
            session.runInTx(() -> {
                try {
                    for (GpsItem item : items) {
                        userInfoDao.insertOrReplace(item.getUser());
                        gpsItemDao.insertOrReplace(item);
                        for (Language language : item.getLanguages()) {
                            languageDao.insertOrReplace(language);
                            joinGpsItemWithLanguagesDao.insertOrReplace(new JoinGpsItemWithLanguages(item.getId(), language.getId()));
                        }
                    }
                } catch (ConcurrentModificationException e){
                    e.printStackTrace();
                }
                Log.d("Insert end:","end");
            });
        }).start();
    }

    /**
     * Maps a section to its analytics event name; some sections have fixed names and the rest use
     * "gps_" plus the section id.
     */
    private String sectionLogingEventName(final GpsSection section){
        switch (section){
            case STATE_DISTRICT:
                return "state_district";
            case DISTRICT:
                return "gps_" +section.getId();
            case ACCOMMODATION:
                return "gps_accommodation";
            case BOAT:
                return "gps_" +section.getId();
            case SPECIALITY:
                return "gps_" +section.getId();
            case CHALLENGE:
                return "gps_" +section.getId();
            case GUIDE:
                return "gps_" +section.getId();
            case OTHER_SHOP:
                return "gps_other_shop";
            case SECRET_SPOT:
                return "gps_" +section.getId();
            case COMPETITION:
                return "gps_competition";
            case FISHING_SHOP:
                return "gps_fish_shop";
            case GROUNDS:
                return "gps_ground";
            default:
                return "gps_" +section.getId();
        }
    }

    @OnClick(R.id.spots_tool_bar)
    protected void showMenu() {
        // The spot menu opens only when the logged user has user info.
        if(getCallback().getLoggedUser().getUserInfo() == null) {
            return;
        }
        SpotsMenuDialogFragment.newInstance().show(getChildFragmentManager(), SpotsMenuDialogFragment.class.getSimpleName());
    }

    @Override
    public void onAdd() {
        // Passes the map centre as "latitude;longitude", the zoom, the map type and the current
        // items (through the companion) to the add-spot dialog.
        if (map != null) {
            final LatLng mapCenter = map.getCameraPosition().target;
            final String latLng = mapCenter.latitude + ";" + mapCenter.longitude;
            final float zoom = map.getCameraPosition().zoom;
            AddSpotFragment.Companion.setItems(items);
            AddSpotFragment.newInstance(latLng, zoom, false, map.getMapType()).show(getChildFragmentManager(), AddSpotFragment.class.getSimpleName());
        }
    }

    @OnClick(R.id.filters)
    protected void spotsFiltersClick() {
        // Filter changes come back through onEditSpotsFilters.
        SpotsFilterDialogFragment.newInstance().show(getChildFragmentManager(), SpotsFilterDialogFragment.class.getSimpleName());
    }

    @Override
    public void onAddedNewSpot(GpsItem spot) {
        // The new spot is added to the cluster whatever the filter says; the filter's category
        // list is then extended if needed, and the spot is opened as if clicked.
        items.add(spot);
        clusterManager.addItem(spot);
        clusterManager.cluster();
        SpotsFilter filter = SpotsFilterDialogFragment.getSpotsFilter(getContext(), getCallback());
        if (!filter.categories.contains(spot.getSpotCategoryId())) {
            filter.categories.add(spot.getSpotCategoryId());
        }
        onClusterItemClick(spot);
    }

    @Override
    public void onEditedSpot(final GpsItem spot) {
        // Replaces the item with the same id in items and in the cluster; breaking right after the
        // removal keeps the for-each loop from continuing over a changed list, which would throw
        // ConcurrentModificationException.
        GpsItem old = null;
        for (GpsItem item : items) {
            if (item.getId().equals(spot.getId())) {
                old = item;
                items.remove(item);
                break;
            }
        }
        if (old != null) {
            clusterManager.removeItem(old);
        }
        items.add(spot);
        clusterManager.addItem(spot);
        clusterManager.cluster();
    }

    @Override
    public void onRemovedSpot(GpsItem spot) {
        // Same search as onEditedSpot, but the item is only removed before the cluster is redrawn.
        GpsItem old = null;
        for (GpsItem item : items) {
            if (item.getId().equals(spot.getId())) {
                old = item;
                items.remove(item);
                break;
            }
        }
        if (old != null) {
            clusterManager.removeItem(old);
        }
        clusterManager.cluster();
    }

    @Override
    public void onEditSpotsFilters(SpotsFilter spotsFilter) {
        // Applies the filter's map type and rebuilds the cluster from items through the filter,
        // then updates the filter button tint.
        if (map != null && map.getMapType() != spotsFilter.mapType) {
            map.setMapType(spotsFilter.mapType);
        }
        if (clusterManager != null && items != null) {
            clusterManager.clearItems();
            Log.d("update items", Arrays.toString(spotsFilter.categories.toArray()));
            addFilteredToCluster(spotsFilter, items);
        }
        checkSpotFilters();
    }

    /**
     * Adds only items whose spot category is in the filter; with categories {1, 3} and items of
     * categories 1, 2 and 3, two items are added.
     */
    public void addFilteredToCluster(SpotsFilter spotsFilter, List<GpsItem> result) {
        List<GpsItem> sourceList = new ArrayList<>();
        for (GpsItem item : result) {
            if (spotsFilter.categories.contains(item.getSpotCategoryId())) {
                sourceList.add(item);
            }
        }
        clusterManager.addItems(sourceList);
        clusterManager.cluster();
    }

    @OnClick(R.id.gps_my_location)
    protected void enableLocation() {
        if (map == null){
            return;
        }
        // With the location layer on, the button zooms to the user; otherwise it asks for
        // permission and location settings.
        if (map.isMyLocationEnabled()) {
            zoomMyLocation();
        } else {
            getLocationAccess();
        }
        Bundle bundle = new Bundle();
        bundle.putString("country", country != null ? country.getIso() : "world");
        bundle.putString("gps_category", sections != null && !sections.isEmpty() ? sections.get(0).getAnalyticsId() : "");
        bundle.putLong("user_id", getCallback().getLoggedUser().getId());
        AnalyticsUtils.logEvent(getContext(), "gps_location", bundle);
    }

    private void zoomMyLocation() {
        // Zooms to the last known location at 16; does nothing while no location is known.
        final Location location = map.getMyLocation();
        if (location == null){
            return;
        }
        final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16.0f);
        map.animateCamera(update);
    }

    private boolean askedLocation = false;
    private boolean askedGps = false;

    private void checkLocationAccess(){
        // With permission, asks the settings client whether high-accuracy updates every 10s, at
        // fastest 5s, are possible and turns the location layer on or off by the answer; without
        // permission it is turned off. Permission is checked again in the callbacks because
        // setMyLocationEnabled throws without it.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            final LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().
                    addLocationRequest(locationRequest);
            final Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(requireContext())
                    .checkLocationSettings(builder.build());
            result.addOnSuccessListener(requireActivity(), new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                    if (ContextCompat.checkSelfPermission(requireContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        if (map != null) {
                            map.setMyLocationEnabled(true);
                        }
                    }
                }
            });
            result.addOnFailureListener(requireActivity(), new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (ContextCompat.checkSelfPermission(requireContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        if (map != null) {
                            map.setMyLocationEnabled(false);
                        }
                    }
                }
            });
        } else {
            if (map != null) {
                map.setMyLocationEnabled(false);
            }
        }
    }

    private void getLocationAccess(){
        if (map == null){
            return;
        }
        // Missing permission is requested, and the settings check in enableGps runs in both cases.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST);
            askedLocation = true;
        }
        enableGps();
    }

    private static final int TURN_ON_GPS_REQUEST_CODE = 1001;

    /**
     * Runs the same settings check; on a resolvable failure the system dialog to change settings
     * starts with TURN_ON_GPS_REQUEST_CODE, and the layer is turned on right away if permission
     * exists, before the user answers.
     */
    private void enableGps() {
        final LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().
                addLocationRequest(locationRequest);
        final Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(requireContext())
                .checkLocationSettings(builder.build());
        result.addOnSuccessListener(requireActivity(), new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(final LocationSettingsResponse locationSettingsResponse) {
                if (ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (map != null) {
                        map.setMyLocationEnabled(true);
                    }
                }
            }
        });
        result.addOnFailureListener(requireActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e instanceof ResolvableApiException) {
                    ResolvableApiException res = (ResolvableApiException) e;
                    try {
                        res.startResolutionForResult(requireActivity(), TURN_ON_GPS_REQUEST_CODE);
                        if (ContextCompat.checkSelfPermission(requireContext(),
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            if (map != null) {
                                map.setMyLocationEnabled(true);
                            }
                        }
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
        askedGps = true;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The layer is turned on only for this fragment's request code with the first result
        // granted.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if (map != null) {
                map.setMyLocationEnabled(true);
            }
        }
    }

    private void showInAppReview() {
        // Nothing is shown once the fragment is detached or not resumed.
        if (getActivity() == null || getContext() == null || !isResumed()) {
            return;
        }
        final ReviewManager manager = ReviewManagerFactory.create(requireContext());
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            // The flow launches only when the ReviewInfo request succeeds; a failed request is
            // ignored.
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                manager.launchReviewFlow(requireActivity(), reviewInfo).addOnCompleteListener(task1 -> {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown.
                    if (getCallback() != null && getCallback().getFirebaseAnalytics() != null) {
                        getCallback().getFirebaseAnalytics().logEvent("review_show", null);
                    }
                });
            }
        });
    }

    /**
     * Returns the known country whose iso matches without regard to case, or null when there is
     * none or no list is available.
     */
    private Country getCountryByIso(final String iso){
        if (getCallback() != null && getCallback().getCountries() != null){
            for (Country country : getCallback().getCountries()){
                if (country.getIso().equalsIgnoreCase(iso)){
                    return country;
                }
            }
        }
        return null;
    }

    /**
     * True when any known spot category is missing from the saved filter; with 5 categories and 4
     * in the filter it returns true, and without a host callback it returns false.
     */
    private boolean hasSpotFilters(){
        if (getCallback() == null){
            return false;
        }
        final SpotsFilter filter = SpotsFilterDialogFragment.getSpotsFilter(getContext(), getCallback());
        for (SpotCategory spotCategory : getCallback().getSpotCategories()){
            if (!filter.categories.contains(spotCategory.getId())){
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getSelectedIconPosition() {
        return 5;
    }

    @Override
    protected boolean usesTools() {
        return true;
    }
}
