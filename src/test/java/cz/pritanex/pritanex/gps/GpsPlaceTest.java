/*
 * Robolectric tests of what the map's places offer beyond their markers: the spots filter, the
 * search on the start screen, the detail's navigation, share, translation and photo actions,
 * country bazaar markers and the district sheets of Slovakia and Bulgaria. The tests reuse
 * GpsMapTest's openStart, openMap, mapOf and markerAt to reach the page and check its markers.
 * layout gives a RecyclerView a size so its rows exist and can be clicked. Intents started by the
 * app are read from the activity's shadow, and some are used to build the next MainActivity.
 */
package cz.pritanex.pritanex.gps;

import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.Steps.find;
import static cz.pritanex.pritanex.gps.GpsMapTest.mapOf;
import static cz.pritanex.pritanex.gps.GpsMapTest.markerAt;
import static cz.pritanex.pritanex.gps.GpsMapTest.openMap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.Steps;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.GpsBazaarsDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictBGDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictSKDialogFragment;
import cz.pritanex.pritanex.dialog.ShareMenuDialogFragment;
import cz.pritanex.pritanex.dialog.SpotsFilterDialogFragment;
import cz.pritanex.pritanex.fragment.GPSFragment;
import cz.pritanex.pritanex.fragment.GalleryFilteredListFragment;
import cz.pritanex.pritanex.fragment.GpsStartFragment;

/** The map's places: filtering spots, searching, the detail's actions, bazaars, another country's districts. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GpsPlaceTest {

    private PritaNexApp app;

    @Before
    public void setUp() {
        app = (PritaNexApp) RuntimeEnvironment.getApplication();
    }

    static void layout(View v) {
        // A RecyclerView only creates view holders once it has been measured and laid out, so
        // without this findViewHolderForAdapterPosition would return null.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    @Test
    public void theSpotsFilterHidesACategoryAndSwitchesTheMapType() throws Exception {
        int me = (int) Steps.logIn("filter").getId();
        TestServer.newSpot(me, "Drop", 11, 1, "49.11;16.11", 0);
        TestServer.newSpot(me, "Snag", 21, 2, "49.22;16.22", 0);
        // The filter sits on the dialog's companion, so it outlives a single test; clearing it
        // first keeps an earlier filter from hiding these spots.
        SpotsFilterDialogFragment.Companion.setFilter(null);
        GPSFragment gps = openMap(app, R.id.gps_start_radio_secret_spot);
        GoogleMap map = mapOf(gps);
        await(() -> markerAt(map, 49.11, 16.11) != null && markerAt(map, 49.22, 16.22) != null);
        // The secret spots section opens on the satellite map type, which is why the later check
        // expects a switch to normal.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        gps.requireView().findViewById(R.id.filters).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SpotsFilterDialogFragment filter = find(gps.getChildFragmentManager(), SpotsFilterDialogFragment.class);
        RecyclerView parents = filter.requireView().findViewById(R.id.parent_recycler);
        layout(parents);
        // "Water features" off: its drop-off spot leaves the map, the snag stays.
        ((CompoundButton) parents.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switch_btn)).setChecked(false);
        // The normal map type button is the last step before idling, and afterwards both the
        // removed marker and the new type are checked.
        filter.requireView().findViewById(R.id.map_normal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(markerAt(map, 49.11, 16.11));
        assertNotNull(markerAt(map, 49.22, 16.22));
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void aPlaceFoundBySearchOpensOnTheMap() throws Exception {
        int owner = (int) Steps.logIn("search").getId();
        TestServer.newGps(owner, "promo_competition", 58, "Sturgeon trophy", "49.4;16.4");
        GpsStartFragment start = GpsMapTest.openStart(app);
        MainActivity fresh = (MainActivity) start.requireActivity();
        ((TextView) start.requireView().findViewById(R.id.gps_search_real)).setText("sturgeon");
        RecyclerView results = start.requireView().findViewById(R.id.search_recycler);
        await(() -> results.getAdapter().getItemCount() == 1);
        layout(results);
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.blog_list_item_container).performClick();
        // The tapped result starts a MainActivity for a result; the shadow hands back that intent
        // instead of launching it.
        Intent opened = shadowOf(fresh).getNextStartedActivityForResult().intent;

        // Building a new activity from the captured intent shows the place, and the wait holds
        // until its preview carries the seeded name.
        MainActivity detail = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        GPSFragment shown = find(detail.getSupportFragmentManager(), GPSFragment.class);
        await(() -> shown.getView().findViewById(R.id.gps_item_name) != null
                && "Sturgeon trophy".equals(((TextView) shown.getView().findViewById(R.id.gps_item_name)).getText().toString()));
        assertNotNull(markerAt(mapOf(shown), 49.4, 16.4));
    }

    @Test
    public void theDetailNavigatesSharesTranslatesAndOpensItsPhotos() throws Exception {
        int owner = (int) Steps.logIn("actions").getId();
        int id = TestServer.newGps(owner, "promo_competition", 58, "Catfish night", "49.5;16.5");
        // The detail text is stored on the server so that the translate button has something to
        // translate.
        TestServer.setGpsDetails(id, 1, "Sumec je ryba noci.");
        int post = TestServer.newGalleryPost(owner, "Night catfish", "");
        // Tagging the post with the place's section and id is what makes it one of the place's
        // photos; the untagged post must stay out of the list.
        TestServer.setItemData(post, "tag_item_category", "promo_competition");
        TestServer.setItemData(post, "tag_item_id", id);
        TestServer.newGalleryPost(owner, "Untagged pike", "");
        GPSFragment gps = openMap(app, R.id.gps_start_radio_competitions);
        MainActivity a = (MainActivity) gps.requireActivity();
        GoogleMap map = mapOf(gps);
        await(() -> markerAt(map, 49.5, 16.5) != null);
        map.clickMarker(markerAt(map, 49.5, 16.5));
        shadowOf(Looper.getMainLooper()).idle();
        gps.requireView().findViewById(R.id.gps_preview_view_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View detail = gps.requireView().findViewById(R.id.gps_bottom_sheet);

        detail.findViewById(R.id.gps_navigate).performClick();
        Intent navigate = shadowOf(a).getNextStartedActivity();
        // The navigate button starts a turn-by-turn intent for the place's coordinates, 49.5,16.5,
        // aimed at the Maps app package.
        assertEquals(Uri.parse("google.navigation:q=49.5,16.5"), navigate.getData());
        assertEquals("com.google.android.apps.maps", navigate.getPackage());

        detail.findViewById(R.id.gps_detail_share_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShareMenuDialogFragment share = find(gps.getChildFragmentManager(), ShareMenuDialogFragment.class);
        share.requireView().findViewById(R.id.share_menu_out_app).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The started activity is a chooser, and the text to share is carried by the intent
        // wrapped in its EXTRA_INTENT.
        Intent shared = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is URL-encoded, so it is decoded before the place's id and section tag
        // are looked for.
        assertTrue(text, Uri.decode(text).contains("/gps/?id=" + id + "&tag=promo_competition"));

        detail.findViewById(R.id.gps_translate).performClick();
        TextView translate = detail.findViewById(R.id.gps_translate);
        // The button's label turns to show-original once the translation arrives; the web view is
        // then checked for the "[en] " text.
        await(() -> app.getString(R.string.show_original).equals(translate.getText().toString()));
        WebView page = (WebView) ((android.view.ViewGroup) detail.findViewById(R.id.gps_detail_text_webview_container)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("[en] Sumec je ryba noci."));

        // Its photos: the gallery posts tagged with it.
        detail.findViewById(R.id.gps_photos_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GalleryFilteredListFragment photos = find(a.getSupportFragmentManager(), GalleryFilteredListFragment.class);
        // The photo list loads in the background, so the wait holds until it is filled and holds
        // just the tagged post.
        await(() -> photos.getItems() != null && photos.getItems().size() == 1);
        assertEquals("Night catfish", photos.getItems().get(0).getName());
    }

    @Test
    public void aCountrysBazaarMarkerListsItsBazaars() throws Exception {
        int owner = (int) Steps.logIn("bazaars").getId();
        TestServer.newGps(owner, "bazaar", 58, "Prague tackle fair", "50.0;14.4");
        TestServer.newGps(owner, "bazaar", 58, "Brno flea market", "49.2;16.6");
        GPSFragment gps = openMap(app, R.id.gps_start_radio_bazaar);
        GoogleMap map = mapOf(gps);
        // One marker for Czechia, in the middle of its bounds.
        await(() -> markerAt(map, (51.06 + 48.55) / 2, (12.09 + 18.86) / 2) != null);
        // The tapped marker sits at 49.805, 15.475; its sheet opens in the activity's fragment
        // manager, not the map fragment's, and lists both seeded bazaars.
        map.clickMarker(markerAt(map, (51.06 + 48.55) / 2, (12.09 + 18.86) / 2));
        shadowOf(Looper.getMainLooper()).idle();
        GpsBazaarsDialogFragment sheet = find(gps.requireActivity().getSupportFragmentManager(), GpsBazaarsDialogFragment.class);
        RecyclerView list = sheet.requireView().findViewById(R.id.bazaars_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void slovakStateDistrictsOpenTheirSheetWhichTranslates() throws Exception {
        Steps.logIn("slovak");
        GPSFragment gps = openMap(app, R.id.gps_start_radio_state_district, "Slovakia");
        // Picking the state district section for Slovakia opens the Slovak district sheet on its
        // own, with no marker tap.
        await(() -> find(gps.requireActivity().getSupportFragmentManager(), GpsDistrictSKDialogFragment.class) != null);
        GpsDistrictSKDialogFragment sheet = find(gps.requireActivity().getSupportFragmentManager(), GpsDistrictSKDialogFragment.class);
        TextView translate = sheet.requireView().findViewById(R.id.traslate);
        translate.performClick();
        await(() -> app.getString(R.string.show_original).equals(translate.getText().toString()));
        // The carp waters' map counts the country's carp grounds as its total (the seed has one).
        Steps.click(sheet.requireView().findViewById(R.id.gotomap1));
        // The sheet's map button starts a new activity; building a MainActivity from that intent
        // shows the carp waters' map.
        MainActivity carp = Robolectric.buildActivity(MainActivity.class, shadowOf(gps.requireActivity()).getNextStartedActivity()).setup().get();
        GPSFragment map = find(carp.getSupportFragmentManager(), GPSFragment.class);
        await(() -> "1".equals(((TextView) map.requireView().findViewById(R.id.gps_loading_total)).getText().toString()));
    }

    @Test
    public void aBulgarianSheetsAssociationWithoutALinkLeavesTheSheetOpen() throws Exception {
        Steps.logIn("bulgarian");
        GPSFragment gps = openMap(app, R.id.gps_start_radio_state_district, "Bulgaria");
        await(() -> find(gps.requireActivity().getSupportFragmentManager(), GpsDistrictBGDialogFragment.class) != null);
        GpsDistrictBGDialogFragment sheet = find(gps.requireActivity().getSupportFragmentManager(), GpsDistrictBGDialogFragment.class);
        // The seed's association link is empty, which no app opens.
        shadowOf(app).checkActivities(true);
        sheet.requireView().findViewById(R.id.association_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet must still be added after the tap, so the click neither closed it nor crashed.
        assertTrue(sheet.isAdded());
    }
}
