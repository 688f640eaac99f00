/*
 * Robolectric tests of the map page's marker flow, plus static helpers that GpsPlaceTest reuses.
 * Each test logs in through Steps, seeds places on TestServer, then calls openMap. openMap runs
 * openStart, picks a section and maybe a country, and presses search. mapOf pulls the GoogleMap
 * out of the fragment's MapView, and markerAt finds a marker by its coordinates, so the tests can
 * wait for places to appear and then tap them. Outcomes are read back from the views, from the
 * fragment managers or from the server's stored item.
 */
package cz.pritanex.pritanex.gps;

import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.Steps.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import apiserver.TestServer;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.dialog.GuideDetailDialogFragment;
import cz.pritanex.pritanex.fragment.CountryPickerFragment;
import cz.pritanex.pritanex.fragment.GpsCategoryChooseDialogFragment;
import cz.pritanex.pritanex.fragment.GpsStartFragment;
import cz.pritanex.pritanex.view.GpsDetailScene;
import cz.pritanex.pritanex.view.GpsSheetScene;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.fragment.GPSFragment;
import cz.pritanex.pritanex.Steps;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GpsMapTest {

    private PritaNexApp app;

    @Before
    public void setUp() {
        // Robolectric's application instance, cast so the tests can reach getDaoSession and string
        // resources.
        app = (PritaNexApp) RuntimeEnvironment.getApplication();
    }

    static GoogleMap mapOf(GPSFragment gps) {
        // A one-slot array lets the lambda hand the map out, since a lambda can only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) gps.getView().findViewById(R.id.gps_map_view)).getMapAsync(m -> map[0] = m);
        // Draining the main looper runs the getMapAsync callback; if it never runs, map[0] stays
        // null and null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Opens the map page on its start screen; a first start before it stores the lookup lists (countries). */
    static GpsStartFragment openStart(PritaNexApp app) throws Exception {
        // The first activity loads the lookup lists; the wait holds until its countries are in
        // memory and both the country and spot category tables have rows.
        MainActivity first = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, 4, null)).setup().get();
        await(() -> !first.getCountries().isEmpty() && app.getDaoSession().getCountryDao().count() > 0
                && app.getDaoSession().getSpotCategoryDao().count() > 0);
        // A second activity is built with the same intent once the lists are stored, and its start
        // screen is the one returned, after the await lets it attach.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, 4, null)).setup().get();
        await(() -> find(a.getSupportFragmentManager(), GpsStartFragment.class) != null);
        return find(a.getSupportFragmentManager(), GpsStartFragment.class);
    }

    /** Opens the map page, picks a section and the first country offered (Czechia) where it asks for one, and searches. */
    static GPSFragment openMap(PritaNexApp app, int sectionButton) throws Exception {
        return openMap(app, sectionButton, null);
    }

    /** The same, picking that country (by its name) in the start screen's country picker when one is given. */
    static GPSFragment openMap(PritaNexApp app, int sectionButton, String country) throws Exception {
        GpsStartFragment start = openStart(app);
        // The start screen is a child of GPSFragment, and that parent is what callers get back
        // once the search has run.
        GPSFragment gps = (GPSFragment) start.getParentFragment();
        start.getView().findViewById(sectionButton).performClick();
        TextView countryName = start.getView().findViewById(R.id.gps_start_country_name);
        // Secret spots need no country; the others start with the first of the section's countries (the user has none).
        if (start.getView().findViewById(R.id.gps_start_choose_country).getVisibility() == View.VISIBLE) {
            // The label shows the add-country placeholder until a country is filled in, so the
            // wait holds until it changes.
            await(() -> !countryName.getText().toString().equals(app.getString(R.string.add_item_country)));
            if (country == null) {
                assertEquals("Czech Republic", countryName.getText().toString());
            } else {
                // Steps.pick opens the CountryPickerFragment from the choose button, selects the
                // row whose name matches and presses save.
                Steps.pick(start.requireActivity(), start.getView().findViewById(R.id.gps_start_choose_country), CountryPickerFragment.class,
                        R.id.countries_recycler, R.id.country_name, R.id.countries_save_btn, country);
                assertEquals(country, countryName.getText().toString());
            }
        }
        start.getView().findViewById(R.id.gps_start_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the search has run, the start fragment must be gone from the map's child fragments.
        assertNull(find(gps.getChildFragmentManager(), GpsStartFragment.class));
        return gps;
    }

    static Marker markerAt(GoogleMap map, double lat, double lng) {
        for (Marker m : map.getMarkers()) {
            // The 1e-6 degree tolerance lets a seed such as "49.1;16.6" match the marker's double
            // despite rounding; with no match the loop ends and null is returned.
            if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) return m;
        }
        return null;
    }

    @Test
    public void mapShowsTheChosenSectionsPlacesAsMarkers() throws Exception {
        int owner = (int) Steps.logIn("map").getId();
        // Each newGps call takes the owner, the section tag, a number, the name and "lat;lng"
        // coordinates.
        TestServer.newGps(owner, "promo_competition", 58, "Carp cup", "49.1;16.6");
        TestServer.newGps(owner, "promo_competition", 58, "Pike cup", "50.1;14.4");
        TestServer.newGps(owner, "promo_competition", 202, "Slovak cup", "48.1;17.1");
        TestServer.newGps(owner, "promo_shop_fish", 58, "Hook shop", "49.5;15.5");
        TestServer.newGps(owner, "users", 58, "Angler", "49.7;15.7");
        GPSFragment gps = openMap(app, R.id.gps_start_radio_competitions);
        GoogleMap map = mapOf(gps);
        await(() -> markerAt(map, 49.1, 16.6) != null && markerAt(map, 50.1, 14.4) != null);
        // Only the first two competitions show up: the third competition, seeded with the other
        // number, stays off the map, as do the shop and the user place.
        assertNull(markerAt(map, 48.1, 17.1));
        assertNull(markerAt(map, 49.5, 15.5));
        assertNull(markerAt(map, 49.7, 15.7));

        // The section dialog of the top bar switches the map to the users.
        Dialog sections = Steps.opens(gps.requireActivity(), gps.requireActivity().findViewById(R.id.home_tools), GpsCategoryChooseDialogFragment.class);
        Steps.click(sections.findViewById(R.id.gps_start_radio_users));
        Steps.click(sections.findViewById(R.id.gps_start_search));
        // The markers change on the same map object fetched earlier, so there is no need to call
        // mapOf again after switching.
        await(() -> markerAt(map, 49.7, 15.7) != null);
        assertNull(markerAt(map, 49.1, 16.6));
    }

    @Test
    public void tappingAMarkerShowsThePreviewThenTheDetailWhichSaves() throws Exception {
        int owner = (int) Steps.logIn("detail").getId();
        int id = TestServer.newGps(owner, "promo_competition", 58, "Zander cup", "49.3;16.2");
        GPSFragment gps = openMap(app, R.id.gps_start_radio_competitions);
        GoogleMap map = mapOf(gps);
        await(() -> markerAt(map, 49.3, 16.2) != null);
        // The tap puts the preview scene into the bottom sheet slot; the detail scene later takes
        // the same id, so each check looks the view up again.
        map.clickMarker(markerAt(map, 49.3, 16.2));
        shadowOf(Looper.getMainLooper()).idle();
        View preview = gps.getView().findViewById(R.id.gps_bottom_sheet);
        assertTrue(preview instanceof GpsSheetScene);
        assertEquals("Zander cup", ((TextView) preview.findViewById(R.id.gps_item_name)).getText().toString());

        preview.findViewById(R.id.gps_preview_view_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View detail = gps.getView().findViewById(R.id.gps_bottom_sheet);
        assertTrue(detail instanceof GpsDetailScene);
        assertEquals("Zander cup", ((TextView) detail.findViewById(R.id.gps_detail_name)).getText().toString());
        detail.findViewById(R.id.gps_detail_fav_btn).performClick();
        // The favourite is saved on the server in the background, so the test polls the stored
        // item until this user appears in it.
        await(() -> saved(id, owner));
    }

    static boolean saved(int id, int user) {
        try {
            // The item's JSON must hold a saved_by array with exactly this one user id; any
            // failure of the server call becomes an AssertionError that fails the test.
            return TestServer.item(id).contains("\"saved_by\":[" + user + "]");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tappingAShopsInfoWindowOpensItsOffer() throws Exception {
        int owner = (int) Steps.logIn("shop").getId();
        TestServer.newGps(owner, "promo_shop_fish", 58, "Hook shop", "49.6;15.6");
        GPSFragment gps = openMap(app, R.id.gps_start_radio_fish_shops);
        GoogleMap map = mapOf(gps);
        await(() -> markerAt(map, 49.6, 15.6) != null);
        Marker marker = markerAt(map, 49.6, 15.6);
        map.clickMarker(marker);
        shadowOf(Looper.getMainLooper()).idle();
        // A shop marker's tap shows an info window, and tapping that window opens the guide detail
        // dialog as a child of the map fragment.
        assertNotNull(map.getInfoWindowView());
        map.clickInfoWindow(marker);
        shadowOf(Looper.getMainLooper()).idle();
        GuideDetailDialogFragment dialog = find(gps.getChildFragmentManager(), GuideDetailDialogFragment.class);
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
    }
}
