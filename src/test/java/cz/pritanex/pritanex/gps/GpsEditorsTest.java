/*
 * Robolectric tests that drive the map screens through their real views against the in-process
 * TestServer, then read the stored record back to check what was saved. Each test logs in a user
 * with its own prefix, seeds the server, opens a screen, acts on it, and polls with await until
 * the server or the views show the result. The static helpers pickPhotos, openAdd and
 * describeAndPlace each run one stage of the add-place wizard. openAdd comes first, then
 * pickPhotos on step 1, then describeAndPlace from step 3 onwards. Map opening, marker lookup and
 * step advancing come from GpsMapTest and GpsJobsTest.
 */
package cz.pritanex.pritanex.gps;

import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.Steps.find;
import static cz.pritanex.pritanex.gps.GpsMapTest.mapOf;
import static cz.pritanex.pritanex.gps.GpsMapTest.markerAt;
import static cz.pritanex.pritanex.gps.GpsJobsTest.next;
import static cz.pritanex.pritanex.gps.GpsMapTest.openMap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.canhub.cropper.CropImage;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.Steps;
import cz.pritanex.pritanex.activity.AddAboutPhotoActivity;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.GpsMenuDialogFragment;
import cz.pritanex.pritanex.dialog.SaveSpotDialog;
import cz.pritanex.pritanex.dialog.SpotDetailDialogFragment;
import cz.pritanex.pritanex.dialog.SpotDetailMenuDialogFragment;
import cz.pritanex.pritanex.fragment.GPSFragment;
import cz.pritanex.pritanex.dialog.DepthDialog;
import cz.pritanex.pritanex.fragment.FishPickerFragment;
import cz.pritanex.pritanex.fragment.GpsStartFragment;
import cz.pritanex.pritanex.fragment.LanguagesPickerFragment;
import cz.pritanex.pritanex.fragment.SpotCategoryPickerFragment;
import cz.pritanex.pritanex.fragment.addgps.AddGpsFragment;
import cz.pritanex.pritanex.fragment.addgps.AddGpsStep2Fragment;
import cz.pritanex.pritanex.fragment.addgps.AddGpsStep3Fragment;
import cz.pritanex.pritanex.fragment.addgps.AddGpsStep4Fragment;
import cz.pritanex.pritanex.fragment.addgps.AddGpsStepGuide4Fragment;
import cz.pritanex.pritanex.dialog.AdvancedGalleryPagerDialog;

/** Secret spots edited, deleted and copied; new places and guide offers added through their steps. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GpsEditorsTest {

    /**
     * The application under test, fetched again before each test by setUp.
     */
    private PritaNexApp app;

    @Before
    public void setUp() {
        // The test runner supplies the app's own Application subclass, so the cast holds.
        app = (PritaNexApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the server's record as text. The item is passed through String.valueOf, so a deleted
     * or missing item comes back as the four letters "null", which the delete test compares
     * against.
     */
    static String stored(int id) {
        try {
            return String.valueOf(TestServer.item(id));
        } catch (Exception e) {
            // Wrapping the checked exception lets await lambdas call this method, and a server
            // failure then fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    @Test
    public void anOwnSpotIsRenamedRecategorisedAndDeleted() throws Exception {
        int me = (int) Steps.logIn("spotedit").getId();
        int id = TestServer.newSpot(me, "Old pier", 11, 1, "49.33;16.33", 0);
        GPSFragment gps = openMap(app, R.id.gps_start_radio_secret_spot);
        GoogleMap map = mapOf(gps);
        // Spots load in the background, so the marker is polled for before it is clicked.
        await(() -> markerAt(map, 49.33, 16.33) != null);
        map.clickMarker(markerAt(map, 49.33, 16.33));
        // Runs the work the marker click posted, so the detail dialog exists before find looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        SpotDetailDialogFragment detail = find(gps.getChildFragmentManager(), SpotDetailDialogFragment.class);
        EditText name = detail.requireView().findViewById(R.id.name);
        // The name field is filled asynchronously; editing it earlier would race that load and be
        // overwritten.
        await(() -> "Old pier".equals(name.getText().toString()));

        name.setText("New pier");
        // The Done action is what saves the name; the next line polls the server for the new
        // value.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> stored(id).contains("\"name\":\"New pier\""));
        // The category icon opens its picker; a depth point asks for its depth.
        Dialog categories = Steps.opens(gps.requireActivity(), detail.requireView().findViewById(R.id.icon), SpotCategoryPickerFragment.class);
        // Steps.row finds the recycler row whose label reads "Depth point"; its icon selects that
        // category.
        Steps.click(Steps.row(categories, R.id.spot_category_recycler, R.id.name, "Depth point").findViewById(R.id.icon));
        Steps.click(categories.findViewById(R.id.spot_category_save));
        // The depth prompt is shown on the activity's fragment manager, not on the map fragment's
        // child manager.
        DepthDialog depth = find(gps.requireActivity().getSupportFragmentManager(), DepthDialog.class);
        ((EditText) depth.requireView().findViewById(R.id.input)).setText("7");
        Steps.click(depth.requireView().findViewById(R.id.button));
        // Categories are stored as a semicolon-delimited list, here ";12;", and the depth as a
        // bare number.
        await(() -> stored(id).contains("\"id_category\":\";12;\"") && stored(id).contains("\"depth\":7"));

        detail.requireView().findViewById(R.id.menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is a child of the detail dialog, so it is looked up in the detail's own child
        // manager.
        SpotDetailMenuDialogFragment menu = find(detail.getChildFragmentManager(), SpotDetailMenuDialogFragment.class);
        menu.requireView().findViewById(R.id.spot_menu_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete confirmation is a plain dialog, reached through the most recently shown one.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_about_d_delete).performClick();
        // Passes only when the record is gone on the server and the marker has left the map.
        await(() -> stored(id).equals("null") && markerAt(map, 49.33, 16.33) == null);
    }

    /** The shared link opens the spot on the map page (as a deep link to /my-spots/ does), once its detail shows. */
    private MainActivity openSharedSpot(int id) throws Exception {
        // The start screen is opened first, and the linked activity is built on top of it.
        GpsMapTest.openStart(app);
        Bundle link = new Bundle();
        link.putLong("id", id);
        link.putString("category", "my-spots");
        link.putInt("bind_type", 2);
        // The final true argument matches the one openAdd's manage-screen counterpart and the jobs
        // tests pass when a bundle opens a single screen.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, 4, link, true)).setup().get();
        // The helper returns only after the detail dialog is attached, so callers can read it at
        // once.
        await(() -> find(a.getSupportFragmentManager(), SpotDetailDialogFragment.class) != null);
        return a;
    }

    @Test
    public void aSharedSpotIsCopiedWithItsPhotos() throws Exception {
        // The nano-time suffix gives each run a fresh e-mail address, so the owner never clashes
        // with an account from an earlier run.
        int other = (int) Steps.user("spotowner" + System.nanoTime() + "@example.com", "Eva").getId();
        int shared = TestServer.newSpot(other, "Eva's hole", 31, 3, "49.44;16.44", 2);
        int me = (int) Steps.logIn("spotcopy").getId();
        MainActivity a = openSharedSpot(shared);
        SpotDetailDialogFragment detail = find(a.getSupportFragmentManager(), SpotDetailDialogFragment.class);
        View copy = detail.requireView().findViewById(R.id.copy);
        // The copy button appears only once the detail has loaded a spot owned by someone else.
        await(() -> copy.getVisibility() == View.VISIBLE);
        copy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SaveSpotDialog ask = find(detail.getChildFragmentManager(), SaveSpotDialog.class);
        // Chooses to copy with photos; the server is then polled until the current user owns
        // exactly one spot.
        ask.requireView().findViewById(R.id.save_spot_with_photos).performClick();
        await(() -> TestServer.itemsOf("spot", me).size() == 1);
        String copied = stored(TestServer.itemsOf("spot", me).get(0));
        // The copy must keep the name and reference the source's photo files. For example, a
        // source id of 17 requires the text "s17_2.jpg", the second photo. The assertion message
        // is the whole record.
        assertTrue(copied, copied.contains("\"name\":\"Eva's hole\"") && copied.contains("s" + shared + "_2.jpg"));
        // The copy then opens as the user's own spot.
        Intent opened = shadowOf(a).getNextStartedActivityForResult().intent;
        // The opened screen's data bundle must carry the new spot's id, not the source's.
        assertEquals(TestServer.itemsOf("spot", me).get(0).longValue(), opened.getBundleExtra(MainActivity.ARG_DATA).getLong("id"));
    }

    @Test
    public void anotherUsersSpotWestOfGreenwichShowsItsPlaceAndTheTappedPhoto() throws Exception {
        int other = (int) Steps.user("spotwest" + System.nanoTime() + "@example.com", "Rui").getId();
        int shared = TestServer.newSpot(other, "Tagus mouth", 31, 3, "38.7;-9.14", 2);
        Steps.logIn("spotlook");
        MainActivity a = openSharedSpot(shared);
        SpotDetailDialogFragment detail = find(a.getSupportFragmentManager(), SpotDetailDialogFragment.class);
        View second = detail.requireView().findViewById(R.id.photo_2);
        await(() -> second.getVisibility() == View.VISIBLE);
        // Latitude is shown as degrees and decimal minutes with six decimals: 38.7 gives 38° and
        // 0.7 × 60 = 42.000000'.
        assertEquals("38° 42.000000'", ((TextView) detail.requireView().findViewById(R.id.lattitude)).getText().toString());
        // West of Greenwich the minus sign stays on the degrees and the minutes stay positive:
        // -9.14 gives -9° and 0.14 × 60 = 8.400000'.
        assertEquals("-9° 8.400000'", ((TextView) detail.requireView().findViewById(R.id.longitude)).getText().toString());

        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AdvancedGalleryPagerDialog pager = find(detail.getChildFragmentManager(), AdvancedGalleryPagerDialog.class);
        // Tapping the second thumbnail must open the pager on its zero-based page 1.
        assertEquals(1, ((ViewPager) pager.requireView().findViewById(R.id.gallery_pager_pager)).getCurrentItem());
    }

    /** What the photo screen does: the cropper hands back a picture, the screen encodes it and answers. */
    static void pickPhotos(MainActivity a, AddGpsFragment step1) throws Exception {
        // A fake content URI whose reads are served from an in-memory PNG. The supplier makes a
        // fresh stream for each open, so the picture can be read more than once.
        Uri picture = Uri.parse("content://media/picked/gps");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
        // Granted up front so the photo screen does not stop to ask for storage access.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] slots = {R.id.edit_about_image_1, R.id.edit_about_image_2, R.id.edit_about_image_3,
                R.id.edit_about_image_4, R.id.edit_about_image_5, R.id.edit_about_image_6};
        // For each of the six slots: click it, build the photo activity from the started intent,
        // and feed it a cropper result. Then wait for the preview, send, and hand the photo
        // activity's result back to the main activity by hand, since results are not passed
        // between separately built activities here.
        for (int slot : slots) {
            step1.requireView().findViewById(slot).performClick();
            Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
            AddAboutPhotoActivity photo = Robolectric.buildActivity(AddAboutPhotoActivity.class, pick).setup().get();
            photo.findViewById(R.id.add_about_choose_photo).performClick();
            Intent crop = shadowOf(photo).getNextStartedActivityForResult().intent;
            shadowOf(photo).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                    new CropImage.ActivityResult(null, picture, null, new float[0], null, 0, null, 1)));
            // This view turns visible only after the cropped picture has been loaded, so sending
            // earlier would return no image.
            await(() -> photo.findViewById(R.id.add_about_disable_image).getVisibility() == View.VISIBLE);
            photo.findViewById(R.id.add_about_send_btn).performClick();
            shadowOf(a).receiveResult(pick, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
            // Lets the main activity process the returned photo before the next slot is clicked.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static AddGpsFragment openAdd(PritaNexApp app) throws Exception {
        GpsStartFragment start = GpsMapTest.openStart(app);
        MainActivity a = (MainActivity) start.requireActivity();
        // The menu is used only after the user's info has loaded, as the add form reads it.
        await(() -> a.getLoggedUser().getUserInfo() != null);
        start.requireView().findViewById(R.id.gps_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The add entry sits in the start screen's menu dialog, a child of the start fragment.
        find(start.getChildFragmentManager(), GpsMenuDialogFragment.class).requireView().findViewById(R.id.gps_menu_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AddGpsFragment step1 = find(a.getSupportFragmentManager(), AddGpsFragment.class);
        TextView country = step1.requireView().findViewById(R.id.gps_add_country_name);
        // Step 1 prefills the country from the user. Both callers set "cz" first, and the wait
        // ends once the name starts with "Czech".
        await(() -> country.getText().toString().startsWith("Czech"));
        return step1;
    }

    /**
     * Step 3: English for the first text (from the slot's language picker) and a description of
     * 300 characters or more; then step 4 places the pin and publishes.
     */
    static void describeAndPlace(MainActivity a, AddGpsStep3Fragment step3, LatLng at) throws Exception {
        // Steps.pick opens the language picker from the first slot, taps the "English" row and
        // confirms.
        Steps.pick(a, step3.requireView().findViewById(R.id.add_gps_lang_1_container), LanguagesPickerFragment.class,
                R.id.languages_recycler, R.id.country_name, R.id.languages_continue_btn, "English");
        StringBuilder text = new StringBuilder();
        while (text.length() < 320) text.append("Clear water, big fish and kind people. ");
        ((TextView) step3.requireView().findViewById(R.id.gps_add_description)).setText(text.toString());
        AddGpsStep4Fragment step4 = next(a, step3.requireView().findViewById(R.id.add_gps_next), AddGpsStep4Fragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array holds the map, because the getMapAsync lambda cannot assign a local
        // variable.
        GoogleMap[] map = new GoogleMap[1];
        find(step4.getChildFragmentManager(), SupportMapFragment.class).getMapAsync(m -> map[0] = m);
        // The map callback is posted to the main looper, so map[0] is set only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // Publishing without a pin is refused.
        step4.requireView().findViewById(R.id.gps_add_share).performClick();
        assertEquals(a.getString(R.string.gps_add_alert_position), ShadowToast.getTextOfLatestToast());
        // A map click drops the pin that publishing needs.
        map[0].clickMap(at);
        step4.requireView().findViewById(R.id.gps_add_share).performClick();
        // The publish is done once the success view shows.
        await(() -> step4.requireView().findViewById(R.id.gps_add_position_added_ok).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aBusinessAddsAnAccommodationWithSixPhotosWhichIsThenOnTheMap() throws Exception {
        cz.pritanex.pritanex.model.User user = Steps.logIn("business");
        // Marks the user as a business before the add flow opens.
        TestServer.setBusiness((int) user.getId(), "Lake Ltd", "Tabor");
        TestServer.setCountry((int) user.getId(), "cz");
        AddGpsFragment step1 = openAdd(app);
        MainActivity a = (MainActivity) step1.requireActivity();
        step1.requireView().findViewById(R.id.gps_add_section_accommodation).performClick();
        // The place needs all six photos.
        step1.requireView().findViewById(R.id.add_gps_next).performClick();
        // Next on step 1 is refused with a toast until all six photos are chosen.
        assertEquals(a.getString(R.string.select_all_photos), ShadowToast.getTextOfLatestToast());
        pickPhotos(a, step1);
        AddGpsStep2Fragment step2 = next(a, step1.requireView().findViewById(R.id.add_gps_next), AddGpsStep2Fragment.class);
        View form = step2.requireView();
        ((TextView) form.findViewById(R.id.gps_add_name)).setText("Reed cottage");
        ((TextView) form.findViewById(R.id.gps_add_email)).setText("reed@");
        form.findViewById(R.id.add_gps_next).performClick();
        // "reed@" fails the e-mail check, and the form stays on step 2.
        assertEquals(a.getString(R.string.email_not_valid), ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.gps_add_email)).setText("reed@example.com");
        ((TextView) form.findViewById(R.id.gps_add_web)).setText("https://reed.example");
        ((TextView) form.findViewById(R.id.gps_add_address)).setText("Reed 5");
        ((TextView) form.findViewById(R.id.gps_add_phone)).setText("+420600");
        AddGpsStep3Fragment step3 = next(a, form.findViewById(R.id.add_gps_next), AddGpsStep3Fragment.class);
        // A description needs its language first.
        step3.requireView().findViewById(R.id.add_gps_next).performClick();
        // Step 3 refuses to go on until a language is chosen for the first text.
        assertEquals(a.getString(R.string.choose_first_language), ShadowToast.getTextOfLatestToast());
        describeAndPlace(a, step3, new LatLng(49.41, 14.67));

        List<Integer> mine = TestServer.itemsOf("gps", (int) user.getId());
        assertEquals(1, mine.size());
        String place = stored(mine.get(0));
        // The stored place must carry the section's category, the pin as "lat;lng" and the entries
        // checked here.
        assertTrue(place, place.contains("\"name\":\"Reed cottage\"") && place.contains("\"id_category\":\"promo_accommodation\"")
                && place.contains("\"gps\":\"49.41;14.67\"") && place.contains("\"type_6\":1"));

        GPSFragment gps = openMap(app, R.id.gps_start_radio_accommodation);
        GoogleMap map = mapOf(gps);
        // The new place then appears as a marker in the accommodation section of the map.
        await(() -> markerAt(map, 49.41, 14.67) != null);
    }

    @Test
    public void anAnglerBecomesAGuideWithAnOffer() throws Exception {
        cz.pritanex.pritanex.model.User user = Steps.logIn("guide");
        TestServer.setCountry((int) user.getId(), "cz");
        AddGpsFragment step1 = openAdd(app);
        MainActivity a = (MainActivity) step1.requireActivity();
        pickPhotos(a, step1);
        AddGpsStep2Fragment step2 = next(a, step1.requireView().findViewById(R.id.add_gps_next), AddGpsStep2Fragment.class);
        View form = step2.requireView();
        ((TextView) form.findViewById(R.id.gps_add_name)).setText("Pike with Petr");
        ((TextView) form.findViewById(R.id.gps_add_email)).setText("petr@example.com");
        ((TextView) form.findViewById(R.id.gps_add_web)).setText("https://petr.example");
        ((TextView) form.findViewById(R.id.gps_add_price)).setText("80 EUR");
        ((TextView) form.findViewById(R.id.gps_add_place)).setText("Lipno");
        AddGpsStepGuide4Fragment offer = next(a, form.findViewById(R.id.add_gps_next), AddGpsStepGuide4Fragment.class);
        // Without a fish the offer is refused.
        offer.requireView().findViewById(R.id.add_gps_next).performClick();
        // This refusal is checked against a literal text, not a string resource.
        assertEquals("Select fish", ShadowToast.getTextOfLatestToast());
        Steps.pick(a, offer.requireView().findViewById(R.id.search_fish), FishPickerFragment.class,
                R.id.fishes_recycler_fresh, R.id.fish_item_child_title, R.id.fishes_save_btn, "Pike");
        // The fish id is taken from the app's own fish list, so the expected "id;" form matches
        // whatever id the server gave Pike.
        long pike = a.getFishes().stream().filter(f -> f.getName().equals("Pike")).findFirst().get().getId();
        ((android.widget.CompoundButton) offer.requireView().findViewById(R.id.gps_switch_on_boat)).setChecked(true);
        AddGpsStep3Fragment step3 = next(a, offer.requireView().findViewById(R.id.add_gps_next), AddGpsStep3Fragment.class);
        describeAndPlace(a, step3, new LatLng(48.63, 14.2));

        List<Integer> mine = TestServer.itemsOf("gps", (int) user.getId());
        assertEquals(1, mine.size());
        String guide = stored(mine.get(0));
        assertTrue(guide, guide.contains("\"id_category\":\"guide\"") && guide.contains("\"price\":\"80 EUR\"")
                && guide.contains("\"ids_fish_type\":\"" + pike + ";\"") && guide.contains("\"ids_yn\":\";5;\""));
    }

    @Test
    public void aGuideEditsTheirOfferThroughItsSixSteps() throws Exception {
        int owner = (int) Steps.logIn("guideedit").getId();
        // A stored guide offer whose description, price, city and fish are filled in below, so
        // that each step opens prefilled.
        int id = TestServer.newGps(owner, "guide", 58, "Zander trips", "48.8;14.5");
        StringBuilder text = new StringBuilder();
        while (text.length() < 320) text.append("Night trips for zander on the dam. ");
        TestServer.setGpsDetails(id, 3, text.toString());
        TestServer.setItemData(id, "price", "50 EUR");
        TestServer.setItemData(id, "city", "Lipno");
        TestServer.setItemData(id, "ids_fish_type", "1;");
        GpsMapTest.openStart(app);
        Bundle data = new Bundle();
        // ARG_MANAGE opens the list of the user's own places instead of the map.
        data.putBoolean(GPSFragment.ARG_MANAGE, true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, 4, data, true)).setup().get();
        await(() -> a.getLoggedUser().getUserInfo() != null);
        // GpsJobsTest.managed lays out the list and returns the row of this name; its edit button
        // opens the wizard.
        Steps.click(GpsJobsTest.managed(a, "Zander trips").findViewById(R.id.manage_blog_edit));
        AddGpsFragment step1 = find(a.getSupportFragmentManager(), AddGpsFragment.class);

        AddGpsStep2Fragment step2 = next(a, step1.requireView().findViewById(R.id.add_gps_next), AddGpsStep2Fragment.class);
        TextView price = step2.requireView().findViewById(R.id.gps_add_price);
        // Step 2 must show the price loaded from the stored offer.
        assertEquals("50 EUR", price.getText().toString());
        price.setText("70 EUR");
        // For a guide, the offer step comes between step 2 and step 3.
        AddGpsStepGuide4Fragment offer = next(a, step2.requireView().findViewById(R.id.add_gps_next), AddGpsStepGuide4Fragment.class);
        AddGpsStep3Fragment step3 = next(a, offer.requireView().findViewById(R.id.add_gps_next), AddGpsStep3Fragment.class);
        AddGpsStep4Fragment step4 = next(a, step3.requireView().findViewById(R.id.add_gps_next), AddGpsStep4Fragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap[] map = new GoogleMap[1];
        find(step4.getChildFragmentManager(), SupportMapFragment.class).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the map moves the pin to a new place.
        map[0].clickMap(new LatLng(48.7, 14.3));
        step4.requireView().findViewById(R.id.gps_add_share).performClick();
        // The edit must update the same record: new price and new position.
        await(() -> stored(id).contains("\"price\":\"70 EUR\"") && stored(id).contains("\"gps\":\"48.7;14.3\""));
        // No second place is created for the owner.
        assertEquals(1, TestServer.itemsOf("gps", owner).size());
    }
}
