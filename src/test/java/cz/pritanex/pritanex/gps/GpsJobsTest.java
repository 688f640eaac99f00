/*
 * Robolectric tests for the map's remaining tasks: district and region sheets, secret spots,
 * editing, deleting and saving own places, the guide tutorial, geocoding, and list requests
 * without a valid session. start builds MainActivity twice: the first launch fills the local
 * lookup tables, and the second opens the screen under test with its bundle. The helpers next and
 * managed are package-visible and are also called from GpsEditorsTest. Results are checked through
 * views, toasts and the TestServer's stored records, mostly by polling with await.
 */
package cz.pritanex.pritanex.gps;

import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.Steps.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.SupportMapFragment;

import apiserver.TestServer;
import cz.pritanex.pritanex.fragment.addgps.AddGpsFragment;
import cz.pritanex.pritanex.fragment.addgps.AddGpsStep2Fragment;
import cz.pritanex.pritanex.fragment.addgps.AddGpsStep3Fragment;
import cz.pritanex.pritanex.fragment.addgps.AddGpsStep4Fragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailHUDialogFragment;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.GpsListEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.AddressBoundsTask;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.GpsTutorialActivity;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.GpsDistrictDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictPLDialogFragment;
import cz.pritanex.pritanex.dialog.MapHelpDialog;
import cz.pritanex.pritanex.dialog.SpotDetailDialogFragment;
import cz.pritanex.pritanex.dialog.SpotsMenuDialogFragment;
import cz.pritanex.pritanex.fragment.AddSpotFragment;
import cz.pritanex.pritanex.fragment.FavGpsFragment;
import cz.pritanex.pritanex.fragment.GPSFragment;
import cz.pritanex.pritanex.fragment.GpsStartFragment;
import cz.pritanex.pritanex.fragment.SpotCategoryPickerFragment;
import cz.pritanex.pritanex.fragment.ManageGpsFragment;
import cz.pritanex.pritanex.model.GpsItem;
import cz.pritanex.pritanex.model.GpsSection;
import cz.pritanex.pritanex.model.SpotCategory;
import cz.pritanex.pritanex.Steps;

/** The map's other jobs: district sheets, secret spots, own and saved places, tutorial and help. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GpsJobsTest {

    /**
     * The application under test, reset before each test by setUp.
     */
    private PritaNexApp app;

    @Before
    public void setUp() {
        app = (PritaNexApp) RuntimeEnvironment.getApplication();
    }

    private static int logIn(String prefix) {
        // Logs in a fresh user with this prefix and returns its id narrowed to int, the type
        // TestServer's calls take.
        return (int) Steps.logIn(prefix).getId();
    }

    /** A first start stores the lookup lists; the second one is the screen under test. */
    private MainActivity start(int page, Bundle data, boolean single) throws Exception {
        // This first launch uses the three-argument intent with no bundle. It exists only to load
        // countries and spot categories into the local database.
        MainActivity first = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, page, null)).setup().get();
        // Waits for the in-memory country list and both DAO tables, so the second screen finds its
        // lookups already stored.
        await(() -> !first.getCountries().isEmpty() && app.getDaoSession().getCountryDao().count() > 0
                && app.getDaoSession().getSpotCategoryDao().count() > 0);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, page, data, single)).setup().get();
        // Returns only once the logged user's info has loaded.
        await(() -> a.getLoggedUser().getUserInfo() != null);
        return a;
    }

    @Test
    public void aHungarianGroundsInfoWindowOpensItsDetailSheet() throws Exception {
        logIn("hu");
        Bundle data = new Bundle();
        // Opens the map straight on Hungarian district grounds; the bundle's keys are the ones the
        // screen reads.
        data.putBoolean(GPSFragment.ARG_DISTRICT, true);
        data.putInt("trout", -1);
        data.putString("country", "hu");
        MainActivity a = start(4, data, true);
        GPSFragment gps = find(a.getSupportFragmentManager(), GPSFragment.class);
        GoogleMap map = GpsMapTest.mapOf(gps);
        // The marker comes from the server's district data, so it is polled for.
        await(() -> GpsMapTest.markerAt(map, 47.62, 20.70) != null);
        Marker marker = GpsMapTest.markerAt(map, 47.62, 20.70);
        map.clickMarker(marker);
        shadowOf(Looper.getMainLooper()).idle();
        // The info window must be shown before it can be clicked.
        assertNotNull(map.getInfoWindowView());
        map.clickInfoWindow(marker);
        shadowOf(Looper.getMainLooper()).idle();
        GpsDistrictDetailHUDialogFragment sheet = find(gps.getChildFragmentManager(), GpsDistrictDetailHUDialogFragment.class);
        assertNotNull(sheet);
        // The sheet fills its name after opening, so the text is awaited.
        await(() -> "Tisza-to".equals(((TextView) sheet.requireView().findViewById(R.id.name)).getText().toString()));
    }

    @Test
    public void aDistrictSheetKeepsItsPlaceWhenTheScreenIsRebuilt() throws Exception {
        logIn("hurotate");
        // Run first only to fill the lookup tables. The screen under test is then built directly,
        // so its controller can be recreated.
        start(4, null, false);
        Bundle data = new Bundle();
        data.putBoolean(GPSFragment.ARG_DISTRICT, true);
        data.putInt("trout", -1);
        data.putString("country", "hu");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, 4, data, true)).setup();
        GPSFragment gps = find(screen.get().getSupportFragmentManager(), GPSFragment.class);
        GoogleMap map = GpsMapTest.mapOf(gps);
        await(() -> GpsMapTest.markerAt(map, 47.62, 20.70) != null);
        Marker marker = GpsMapTest.markerAt(map, 47.62, 20.70);
        map.clickMarker(marker);
        shadowOf(Looper.getMainLooper()).idle();
        map.clickInfoWindow(marker);
        shadowOf(Looper.getMainLooper()).idle();
        GpsDistrictDetailHUDialogFragment sheet = find(gps.getChildFragmentManager(), GpsDistrictDetailHUDialogFragment.class);
        await(() -> "Tisza-to".equals(((TextView) sheet.requireView().findViewById(R.id.name)).getText().toString()));

        // recreate destroys and rebuilds the activity. The fragments are new instances, so they
        // are looked up again and not reused.
        screen.recreate();
        GPSFragment rebuilt = find(screen.get().getSupportFragmentManager(), GPSFragment.class);
        // The restored sheet may attach after the rebuild, so its presence is awaited before it is
        // read.
        await(() -> find(rebuilt.getChildFragmentManager(), GpsDistrictDetailHUDialogFragment.class) != null);
        GpsDistrictDetailHUDialogFragment again = find(rebuilt.getChildFragmentManager(), GpsDistrictDetailHUDialogFragment.class);
        await(() -> "Tisza-to".equals(((TextView) again.requireView().findViewById(R.id.name)).getText().toString()));
    }

    @Test
    public void searchingWithoutASectionOrCountryIsRefused() throws Exception {
        logIn("nosection");
        MainActivity a = start(4, null, false);
        GPSFragment gps = find(a.getSupportFragmentManager(), GPSFragment.class);
        await(() -> find(gps.getChildFragmentManager(), GpsStartFragment.class) != null);
        GpsStartFragment startFragment = find(gps.getChildFragmentManager(), GpsStartFragment.class);
        startFragment.getView().findViewById(R.id.gps_start_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no section chosen, search shows this toast and stays on the start screen.
        assertEquals(app.getString(R.string.gps_err_choose_category), ShadowToast.getTextOfLatestToast());
        assertNotNull(find(gps.getChildFragmentManager(), GpsStartFragment.class));

        // A section whose countries are not loaded yet has no country: refused too.
        startFragment.getView().findViewById(R.id.gps_start_radio_grounds).performClick();
        startFragment.getView().findViewById(R.id.gps_start_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.gps_err_choose_country), ShadowToast.getTextOfLatestToast());
        assertNotNull(find(gps.getChildFragmentManager(), GpsStartFragment.class));
    }

    @Test
    public void geocodingGivesACountrysBoundsOrAnError() throws Exception {
        // One-element arrays hold the callback's results, because the anonymous class cannot
        // assign locals.
        LatLngBounds[] bounds = new LatLngBounds[1];
        int[] errors = {0};
        AddressBoundsTask.AddressToBoundsCallback callback = new AddressBoundsTask.AddressToBoundsCallback() {
            public void onRetrieveBounds(LatLngBounds b) { bounds[0] = b; }
            public void onError() { errors[0]++; }
        };
        new AddressBoundsTask(callback, app).execute("Austria");
        await(() -> bounds[0] != null);
        // Exact bounds with a 1e-9 tolerance, so the geocoder must return these coordinates
        // unchanged.
        assertEquals(46.37, bounds[0].southwest.latitude, 1e-9);
        assertEquals(9.53, bounds[0].southwest.longitude, 1e-9);
        assertEquals(49.02, bounds[0].northeast.latitude, 1e-9);
        assertEquals(17.16, bounds[0].northeast.longitude, 1e-9);
        new AddressBoundsTask(callback, app).execute("Atlantis");
        // An unknown name must call onError exactly once.
        await(() -> errors[0] == 1);
        // A name with a space gives that country's bounds too.
        bounds[0] = null;
        new AddressBoundsTask(callback, app).execute("Czech Republic");
        // Waiting for either outcome means a wrong error ends the wait at once and fails on the
        // count check below, not by timing out.
        await(() -> bounds[0] != null || errors[0] > 1);
        assertEquals(1, errors[0]);
        assertEquals(48.55, bounds[0].southwest.latitude, 1e-9);
        assertEquals(18.86, bounds[0].northeast.longitude, 1e-9);
    }

    @Test
    public void listingPlacesWithoutASessionIsRefused() throws Exception {
        Bundle data = new Bundle();
        // An unknown user id and a wrong hash, so the server has no session for this request.
        data.putLong("id_user", 999999);
        data.putString("hash", "wrong");
        data.putString("lang", "en");
        data.putString("id_category", GpsSection.COMPETITIONS.toString());
        String[] error = new String[1];
        new DownloadTask(app).setParameters(data).setCallback(new RestCallback<List<GpsItem>>() {
            public void onSuccess(List<GpsItem> items) { error[0] = "success"; }
            public void onError(String message) { error[0] = "error"; }
        }).execute(new GpsListEndpoint(new ArrayList<>(), GpsSection.COMPETITIONS, new ArrayList<>()));
        // Whichever callback runs first sets the marker; the test then requires the error path.
        await(() -> error[0] != null);
        assertEquals("error", error[0]);
    }

    /** Clicks until the next step is shown (a step may wait for a background task). */
    static <T extends androidx.fragment.app.Fragment> T next(MainActivity a, android.view.View button, Class<T> step) throws Exception {
        // Up to 40 tries, each a click, an idle and a 100 ms sleep, so it gives up after about
        // four seconds. Repeating the click covers a step that refuses until its background task
        // has finished.
        for (int i = 0; i < 40 && find(a.getSupportFragmentManager(), step) == null; i++) {
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        T f = find(a.getSupportFragmentManager(), step);
        // On failure the message names the step and the latest toast, which usually says why the
        // step was refused.
        assertNotNull(step.getSimpleName() + ": " + ShadowToast.getTextOfLatestToast(), f);
        return f;
    }

    /** The row of the own places' list (the manage screen) showing the place of that name, laid out. */
    static android.view.View managed(MainActivity a, String name) {
        await(() -> find(a.getSupportFragmentManager(), ManageGpsFragment.class) != null);
        // The list is looked up only after the manage fragment exists, since its view is read at
        // once.
        RecyclerView recycler = find(a.getSupportFragmentManager(), ManageGpsFragment.class).requireView().findViewById(R.id.manage_gps_recycler);
        android.view.View[] row = new android.view.View[1];
        await(() -> {
            // Measures and lays out the list at 720 × 2000 px on each poll, so the adapter's rows
            // are attached as children before they are searched.
            recycler.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 720, 2000);
            for (int i = 0; i < recycler.getChildCount(); i++) {
                TextView label = recycler.getChildAt(i).findViewById(R.id.blog_list_item_name);
                if (label != null && name.equals(label.getText().toString())) {
                    // If several rows carry the name, the last one found wins.
                    row[0] = recycler.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    private static void fill(android.view.View root, int id, String text) {
        TextView field = root.findViewById(id);
        // Only blank fields are filled, so values loaded from the stored place are kept.
        if (field.getText().length() == 0) field.setText(text);
    }

    @Test
    public void anOwnPlaceIsEditedThroughTheFourSteps() throws Exception {
        int owner = logIn("edit");
        int id = TestServer.newGps(owner, "promo_accommodation", 58, "Lake house", "49.0;15.0");
        StringBuilder text = new StringBuilder();
        while (text.length() < 320) text.append("Quiet rooms by the lake, boats to hire. ");
        // The description is at least 320 characters, so step 3 accepts it without editing.
        TestServer.setGpsDetails(id, 3, text.toString());
        Bundle data = new Bundle();
        data.putBoolean(GPSFragment.ARG_MANAGE, true);
        MainActivity a = start(4, data, true);
        Steps.click(managed(a, "Lake house").findViewById(R.id.manage_blog_edit));
        AddGpsFragment step1 = find(a.getSupportFragmentManager(), AddGpsFragment.class);
        assertNotNull(step1);

        AddGpsStep2Fragment step2 = next(a, step1.requireView().findViewById(R.id.add_gps_next), AddGpsStep2Fragment.class);
        android.view.View form = step2.requireView();
        ((TextView) form.findViewById(R.id.gps_add_name)).setText("Lake house by the dam");
        fill(form, R.id.gps_add_email, "host@example.com");
        fill(form, R.id.gps_add_web, "https://lake.example");
        fill(form, R.id.gps_add_address, "Lake 1");
        fill(form, R.id.gps_add_phone, "+420777");
        AddGpsStep3Fragment step3 = next(a, form.findViewById(R.id.add_gps_next), AddGpsStep3Fragment.class);
        AddGpsStep4Fragment step4 = next(a, step3.requireView().findViewById(R.id.add_gps_next), AddGpsStep4Fragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The pin map is a child of step 4 and is fetched through getMapAsync, which reports after
        // an idle.
        SupportMapFragment mapFragment = find(step4.getChildFragmentManager(), SupportMapFragment.class);
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        map[0].clickMap(new com.google.android.gms.maps.model.LatLng(49.5, 15.5));
        step4.requireView().findViewById(R.id.gps_add_share).performClick();
        // Polls until the server holds both the new name and the new "lat;lng" position.
        await(() -> {
            try {
                String stored = TestServer.item(id);
                return stored.contains("Lake house by the dam") && stored.contains("\"gps\":\"49.5;15.5\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void stateDistrictsOpenTheCountrysDistrictSheet() throws Exception {
        logIn("district");
        // This overload of openMap also chooses the country by its name.
        MainActivity a = (MainActivity) GpsMapTest.openMap(app, R.id.gps_start_radio_state_district, "Czech Republic").requireActivity();
        await(() -> find(a.getSupportFragmentManager(), GpsDistrictDialogFragment.class) != null);
        GpsDistrictDialogFragment sheet = find(a.getSupportFragmentManager(), GpsDistrictDialogFragment.class);
        // The sheet shows the season's dates from the Czech district data.
        assertEquals("16.4. - 30.11.", ((TextView) sheet.requireView().findViewById(R.id.time1)).getText().toString());
    }

    @Test
    public void aPolishRegionsMapShowsTheGroundsOfThatRegion() throws Exception {
        logIn("region");
        MainActivity a = (MainActivity) GpsMapTest.openMap(app, R.id.gps_start_radio_state_district, "Poland").requireActivity();
        await(() -> find(a.getSupportFragmentManager(), GpsDistrictPLDialogFragment.class) != null);
        GpsDistrictPLDialogFragment sheet = find(a.getSupportFragmentManager(), GpsDistrictPLDialogFragment.class);
        // The first map button starts another MainActivity, which the test builds from the queued
        // intent.
        Steps.click(sheet.requireView().findViewById(R.id.gotomap1));
        // The regions' map: a marker for each region; its info window opens that region's grounds.
        MainActivity regions = Robolectric.buildActivity(MainActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        GoogleMap map = GpsMapTest.mapOf(find(regions.getSupportFragmentManager(), GPSFragment.class));
        await(() -> GpsMapTest.markerAt(map, 52.23, 21.01) != null);
        // Clicking a region's info window starts a third activity with that region's grounds.
        map.clickInfoWindow(GpsMapTest.markerAt(map, 52.23, 21.01));
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity mazovia = Robolectric.buildActivity(MainActivity.class, shadowOf(regions).getNextStartedActivity()).setup().get();
        GoogleMap grounds = GpsMapTest.mapOf(find(mazovia.getSupportFragmentManager(), GPSFragment.class));
        await(() -> GpsMapTest.markerAt(grounds, 52.43, 20.97) != null);
        // A ground outside the chosen region must not be on its map.
        assertNull(GpsMapTest.markerAt(grounds, 53.95, 18.20));
    }

    @Test
    public void aSecretSpotIsAddedFromTheSpotsMenuAndOpens() throws Exception {
        int owner = logIn("spots");
        MainActivity a = start(4, null, false);
        GPSFragment gps = find(a.getSupportFragmentManager(), GPSFragment.class);
        await(() -> find(gps.getChildFragmentManager(), GpsStartFragment.class) != null);
        GpsStartFragment startFragment = find(gps.getChildFragmentManager(), GpsStartFragment.class);
        // The secret spot section needs no country, so search opens the map.
        startFragment.getView().findViewById(R.id.gps_start_radio_secret_spot).performClick();
        startFragment.getView().findViewById(R.id.gps_start_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The toolbar opens the spots menu as a child dialog of the map fragment.
        gps.getView().findViewById(R.id.spots_tool_bar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SpotsMenuDialogFragment menu = find(gps.getChildFragmentManager(), SpotsMenuDialogFragment.class);
        menu.requireView().findViewById(R.id.spots_menu_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AddSpotFragment add = find(gps.getChildFragmentManager(), AddSpotFragment.class);
        assertNotNull(add);
        // Saved at the map's centre, in the category its picker gives.
        Dialog categories = Steps.opens(a, add.requireView().findViewById(R.id.save), SpotCategoryPickerFragment.class);
        Steps.click(Steps.row(categories, R.id.spot_category_recycler, R.id.name, "Drop-off").findViewById(R.id.icon));
        Steps.click(categories.findViewById(R.id.spot_category_save));
        await(() -> TestServer.itemsOf("spot", owner).size() == 1);
        String spot = TestServer.item(TestServer.itemsOf("spot", owner).get(0));
        // The chosen category is stored in the same semicolon-delimited form as ";11;".
        assertTrue(spot, spot.contains("\"id_category\":\";11;\""));
        // After saving, the new spot's detail opens on the map.
        await(() -> find(gps.getChildFragmentManager(), SpotDetailDialogFragment.class) != null);
    }

    @Test
    public void managingOwnPlacesListsAndDeletesThem() throws Exception {
        int owner = logIn("manage");
        int id = TestServer.newGps(owner, "promo_competition", 58, "My cup", "49.2;16.1");
        Bundle data = new Bundle();
        data.putBoolean(GPSFragment.ARG_MANAGE, true);
        MainActivity a = start(4, data, true);
        Steps.click(managed(a, "My cup").findViewById(R.id.manage_blog_delete));
        // The delete sheet, whichever dialog of the screens came last.
        Dialog[] sheet = new Dialog[1];
        // The assignment inside the filter keeps the first showing dialog that has the delete
        // button. The latest dialog may belong to another screen, so it cannot be relied on.
        await(() -> (sheet[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.delete_about_d_delete) != null).findFirst().orElse(null)) != null);
        sheet[0].findViewById(R.id.delete_about_d_delete).performClick();
        await(() -> {
            try {
                // The server's item lookup returns null once the place is deleted.
                return TestServer.item(id) == null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void savedPlacesListTheUsersFavourites() throws Exception {
        int owner = logIn("fav");
        int id = TestServer.newGps(owner, "promo_shop_fish", 58, "Saved shop", "49.2;16.1");
        TestServer.newGps(owner, "promo_shop_fish", 58, "Other shop", "49.4;16.3");
        // Only the first of the two shops is saved, so the list must hold one entry.
        TestServer.saveGps(id, owner);
        Bundle data = new Bundle();
        data.putInt(GPSFragment.BIND_TYPE, GPSFragment.BIND_TYPE_SAVED);
        MainActivity a = start(4, data, true);
        await(() -> find(a.getSupportFragmentManager(), FavGpsFragment.class) != null);
        FavGpsFragment fav = find(a.getSupportFragmentManager(), FavGpsFragment.class);
        // The refresh count reaching zero or below means no load is still pending, so the shop
        // list is complete.
        await(() -> fav.getItems().get(GpsSection.FISHING_SHOP) != null && fav.getRefreshCount() <= 0);
        assertEquals(1, fav.getItems().get(GpsSection.FISHING_SHOP).size());
        assertEquals("Saved shop", fav.getItems().get(GpsSection.FISHING_SHOP).get(0).getName());
        // A second refresh right after the first still lists the place once.
        fav.onRefresh();
        // Two refreshes in a row start overlapping loads, and the place must still be listed only
        // once afterwards.
        fav.onRefresh();
        SwipeRefreshLayout spinner = fav.requireView().findViewById(R.id.manage_gps_refresh);
        await(() -> !spinner.isRefreshing());
        // Answers still in flight arrive during this sleep, and the idle below then applies them.
        Thread.sleep(1000); // answers still on their way arrive meanwhile
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fav.getItems().get(GpsSection.FISHING_SHOP).size());
    }

    @Test
    public void theGuideTutorialEndsWithOkForTheAddScreen() {
        Intent intent = new Intent(app, GpsTutorialActivity.class);
        // Extras for the guide tutorial opened from the add screen by a business user.
        intent.putExtra("type", 1).putExtra("add", true).putExtra("business", true);
        ActivityController<GpsTutorialActivity> controller = Robolectric.buildActivity(GpsTutorialActivity.class, intent).setup();
        GpsTutorialActivity tutorial = controller.get();
        ViewPager pager = tutorial.findViewById(R.id.gps_tutorial_pager);
        // The pager has five pages, 0 to 4, and each click must advance it by exactly one.
        for (int page = 0; page < 5; page++) {
            assertEquals(page, pager.getCurrentItem());
            shadowOf(Looper.getMainLooper()).idle();
            androidx.fragment.app.Fragment current = null;
            for (androidx.fragment.app.Fragment f : tutorial.getSupportFragmentManager().getFragments()) {
                // The pager keeps neighbouring pages alive, so the shown page is picked by its
                // position argument and a created view.
                if (f.getArguments() != null && f.getArguments().getInt("position", -1) == page && f.getView() != null) current = f;
            }
            assertNotNull("page " + page, current);
            // The last page ends with its "become a guide" button.
            current.requireView().findViewById(page == 4 ? R.id.gps_tutorial_back : R.id.gps_tutorial_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(tutorial.isFinishing());
        // The tutorial closes with RESULT_OK, which the add screen receives.
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
    }

    @Test
    public void theMapHelpShowsOnceOnTheFirstVisit() throws Exception {
        logIn("help");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, 4, null)).setup().get();
        // Advances the main looper's clock by two seconds, so posts delayed up to that long run
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GPSFragment gps = find(a.getSupportFragmentManager(), GPSFragment.class);
        assertNotNull(find(gps.getChildFragmentManager(), MapHelpDialog.class));

        MainActivity again = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, 4, null)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GPSFragment gps2 = find(again.getSupportFragmentManager(), GPSFragment.class);
        // A second launch in the same app must not show the help again.
        assertNull(find(gps2.getChildFragmentManager(), MapHelpDialog.class));
    }
}
