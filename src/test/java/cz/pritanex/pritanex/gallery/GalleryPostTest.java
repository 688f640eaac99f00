/*
 * Drives the gallery through MainActivity against a test server: each test seeds users and posts
 * on the server, opens an activity, acts on its views and fragments, and waits until the server
 * state or a fragment's item list shows the outcome. Static helpers carry the shared steps:
 * opening the feed or a single post, finding a post's pager page or a fragment, tapping, laying
 * out a recycler, opening a list from the gallery's menu and reaching a post's editor from the own
 * list. Recycler rows exist only once the recycler is measured and laid out, so several helpers do
 * that before reading child views.
 */
package cz.pritanex.pritanex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.pritanex.pritanex.dialog.GalleryMenuDialogFragment;
import cz.pritanex.pritanex.dialog.GalleryItemMenuDialogFragment;
import cz.pritanex.pritanex.dialog.ReportMenuDialogFragment;
import cz.pritanex.pritanex.dialog.PhotoInfoDialog;
import cz.pritanex.pritanex.dialog.ResetFilterDialog;
import cz.pritanex.pritanex.dialog.ReactionsListDialogFragment;
import cz.pritanex.pritanex.fragment.AddPhotoFragment;
import cz.pritanex.pritanex.fragment.CountryPickerFragment;
import cz.pritanex.pritanex.fragment.FishPickerFragment;
import cz.pritanex.pritanex.fragment.FishingPickerFragment;
import cz.pritanex.pritanex.fragment.FriendsPickerFragment;
import cz.pritanex.pritanex.fragment.GearPickerFragment;
import cz.pritanex.pritanex.fragment.GpsPickerFragment;
import cz.pritanex.pritanex.dialog.PhotoSavedDialog;
import cz.pritanex.pritanex.adapter.MyGalleryAdapter;
import cz.pritanex.pritanex.view.GalleryGridItem;
import cz.pritanex.pritanex.dialog.OutOfLimitsDialog;
import cz.pritanex.pritanex.dialog.help.GalleryHelpDialog;
import cz.pritanex.pritanex.dialog.help.GalleryPagerHelpDialog;
import cz.pritanex.pritanex.util.Helpers;
import cz.pritanex.pritanex.fragment.GalleryEditFragment;
import cz.pritanex.pritanex.fragment.GalleryFilterFragment;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.Steps;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.GalleryPagerDialog;
import cz.pritanex.pritanex.fragment.GalleryFragment;
import cz.pritanex.pritanex.fragment.GalleryListFragment;
import cz.pritanex.pritanex.fragment.GalleryPagerImageFragment;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.User;

/**
 * The gallery's jobs through MainActivity against the replacement server: a post in the full-screen
 * pager (react, save, follow, report; who reacted; photo info and its gear), adding (with the
 * pickers' tags), editing (through its pickers) and deleting a post, the daily limit, the filter
 * and its reset, the user's own and saved lists, and the help overlays.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryPostTest {

    private PritaNexApp app;
    private User me;

    @Before
    public void setUp() {
        app = (PritaNexApp) RuntimeEnvironment.getApplication();
        // Reactions, saves, follows, reports and posts checked on the server belong to this
        // logged-in user.
        me = Steps.logIn("viewer");
    }

    /**
     * Another user on the server for the given email; callers add a System.nanoTime suffix so each
     * email differs from earlier ones.
     */
    static User user(String email) {
        return Steps.user(email, null);
    }

    /**
     * Returns only once the gallery fragment holds at least one item, so callers get a loaded
     * feed; the wait cannot succeed with nothing to show, which is why tests seed a post before
     * calling.
     */
    static MainActivity openGallery(PritaNexApp app) throws InterruptedException {
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.START_POINT_GALLERY, null)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Steps.await(() -> {
            GalleryFragment g = Steps.find(a.getSupportFragmentManager(), GalleryFragment.class);
            return g != null && !g.getItems().isEmpty();
        });
        return a;
    }

    /**
     * Position of the post with the given id, skipping null entries, or -1 when absent; callers
     * test >= 0 for present and < 0 for missing.
     */
    static int indexOf(List<GalleryItem> items, long id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /** Lays the feed's list out tall enough to hold its first rows. */
    static RecyclerView layOut(MainActivity a) {
        GalleryListFragment list = Steps.find(a.getSupportFragmentManager(), GalleryListFragment.class);
        RecyclerView recycler = list.requireView().findViewById(R.id.gallery_recycler);
        // The 20000-pixel height lets the recycler bind many rows at once, so views far down the
        // feed and the header's filter button exist to be found.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 20000);
        shadowOf(Looper.getMainLooper()).idle();
        return recycler;
    }

    /** Opens a post in the full-screen pager the way a link to it does (the gallery bound to its detail). */
    public static MainActivity openPost(PritaNexApp app, long postId) throws InterruptedException {
        // Bind type and post id go in the start data; pageOf later matches the page by the same id
        // under its "id" argument.
        Bundle data = new Bundle();
        data.putInt(GalleryFragment.BIND_TYPE, GalleryFragment.BIND_TYPE_DETAIL);
        data.putLong(GalleryFragment.DATA_DETAIL_ID, postId);
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.START_POINT_GALLERY, data, true)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The page's controls act on its post once the header shows it (the date is filled in).
        Steps.await(() -> {
            GalleryPagerImageFragment page = pageOf(a.getSupportFragmentManager(), postId);
            // pageOf returns only pages that have a view, so requireView here cannot fail on a
            // page still being created.
            return page != null && ((TextView) page.requireView().findViewById(R.id.profile_date)).getText().length() > 0;
        });
        return a;
    }

    /** The pager's image page of a post (the pager also holds its neighbours' pages). */
    public static GalleryPagerImageFragment pageOf(androidx.fragment.app.FragmentManager fm, long postId) {
        // Depth-first: a matching page in this manager is returned at once, otherwise each added
        // fragment's child manager is searched in turn.
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            // The id argument tells the post's own page apart from its neighbours' pages, and a
            // page without a view is skipped because callers read its views.
            if (f instanceof GalleryPagerImageFragment && f.getArguments() != null && f.getArguments().getLong("id") == postId
                    && f.getView() != null) {
                return (GalleryPagerImageFragment) f;
            }
            // Only added fragments have a host to give a child manager, so the others are not
            // searched.
            GalleryPagerImageFragment inner = f.isAdded() ? pageOf(f.getChildFragmentManager(), postId) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    static void tap(View v) {
        // Both events share one down time and point; the up comes 50 ms after the down, a short
        // press that the view takes as a tap rather than a hold.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs the work the touch posted to the main thread before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagerPageReactsSavesAndFollowsTheAuthor() throws Exception {
        // A fresh author for each run, so follows and reactions on their post start from nothing.
        User author = user("author" + System.nanoTime() + "@example.com");
        int post = TestServer.newGalleryPhoto((int) author.getId(), "Big carp", "");
        MainActivity a = openPost(app, post);
        GalleryPagerImageFragment page = pageOf(a.getSupportFragmentManager(), post);
        View v = page.requireView();

        // A plain tap on the like area gives the default reaction.
        tap(v.findViewById(R.id.like));
        Steps.await(() -> TestServer.reaction(post, (int) me.getId()) != null);
        assertEquals(3, (int) TestServer.reaction(post, (int) me.getId()));

        v.findViewById(R.id.gallery_detail_fav).performClick();
        Steps.await(() -> {
            try {
                // A saved_by list holding only this user's id means the save went to this user and
                // to nobody else.
                return TestServer.item(post).contains("\"saved_by\":[" + me.getId() + "]");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        v.findViewById(R.id.follow_btn).performClick();
        Steps.await(() -> TestServer.follows((int) me.getId(), (int) author.getId()));

        // The page's menu reports the post.
        v.findViewById(R.id.menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The report entry sits in the post's item menu; the report sheet opens from it.
        awaitFragment(a, GalleryItemMenuDialogFragment.class).requireView().findViewById(R.id.gallery_menu_report).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View report = awaitFragment(a, ReportMenuDialogFragment.class).requireView();
        ((RadioButton) report.findViewById(R.id.gallery_report_2)).setChecked(true);
        report.findViewById(R.id.menu_send).performClick();
        Steps.await(() -> {
            try {
                String stored = TestServer.item(post);
                return stored.contains("\"reports\"") && stored.contains("\"id_user\":" + me.getId()) && stored.contains("\"type\":2");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** A fragment of a type somewhere in the activity, waiting for it to come. */
    static <T extends androidx.fragment.app.Fragment> T awaitFragment(MainActivity a, Class<T> type) throws InterruptedException {
        // Waits first, then looks the fragment up again, since the wait's lambda returns only
        // whether it exists.
        Steps.await(() -> Steps.find(a.getSupportFragmentManager(), type) != null);
        return Steps.find(a.getSupportFragmentManager(), type);
    }

    @Test
    public void addedPhotoPostAppearsInTheFeed() throws Exception {
        // The user's country is set so the add form can preset it.
        TestServer.setCountry((int) me.getId(), "CZ");
        // Another author's post keeps the feed from being empty, which openGallery waits for.
        TestServer.newGalleryPhoto((int) user("other" + System.nanoTime() + "@example.com").getId(), "Perch", "");
        User friend = Steps.user("fred" + System.nanoTime() + "@example.com", "Fred");
        TestServer.setName((int) friend.getId(), "Fred", "Friend");
        // Two followed users: the friends picker lists both, and only Fred matches the later name
        // search.
        TestServer.follow((int) me.getId(), (int) friend.getId());
        TestServer.follow((int) me.getId(), (int) Steps.user("bert" + System.nanoTime() + "@example.com", "Bert").getId());
        // Granted up front, so any check the app makes for this permission passes when a picture
        // is chosen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity a = openGallery(app);
        GalleryListFragment list = Steps.find(a.getSupportFragmentManager(), GalleryListFragment.class);
        list.requireView().findViewById(R.id.gallery_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GalleryMenuDialogFragment menu = awaitFragment(a, GalleryMenuDialogFragment.class);
        menu.requireView().findViewById(R.id.gallery_menu_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AddPhotoFragment add = awaitFragment(a, AddPhotoFragment.class);
        View v = add.requireView();
        // The form starts with the user's own country.
        Button country = v.findViewById(R.id.add_item_country);
        // Either of the country's two names is accepted.
        Steps.await(() -> country.getText().toString().equals("Czech Republic") || country.getText().toString().equals("Czechia"));

        // Saving without a picture is caught by the form.
        ((EditText) v.findViewById(R.id.add_item_name)).setText("My pike");
        v.findViewById(R.id.add_send_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.add_alert_image), ShadowToast.getTextOfLatestToast());

        // The cropper hands back the picked picture.
        v.findViewById(R.id.add_choose_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing a photo starts the cropper for a result; Robolectric records that intent
        // instead of launching it, so the test answers it by hand.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Uri picture = Uri.parse("content://media/picked/1");
        // A real 40 by 30 PNG is served from the picked URI through the shadow content resolver,
        // so the app can decode the picture it gets back.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(picture, new java.io.ByteArrayInputStream(png.toByteArray()));
        Intent result = new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(null, picture, null, new float[0], null, 0, null, 1));
        // The crop result, carrying the picked URI, is delivered as an OK answer to the recorded
        // intent.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, result);
        // add_disable_image turning visible marks that the form has taken the picture.
        Steps.await(() -> v.findViewById(R.id.add_disable_image).getVisibility() == View.VISIBLE);

        // A friend (found by name among those followed), a piece of gear and a place (the search
        // asks from three letters on) are tagged through the pickers.
        Dialog friends = Steps.opens(a, v.findViewById(R.id.add_item_friends), FriendsPickerFragment.class);
        RecyclerView followed = friends.findViewById(R.id.friends_recycler);
        // Both followed users are listed before any search; typing "fred" narrows the list to the
        // one whose name matches.
        Steps.await(() -> followed.getAdapter().getItemCount() == 2);
        ((EditText) friends.findViewById(R.id.friends_input)).setText("fred");
        Steps.await(() -> followed.getAdapter().getItemCount() == 1);
        Steps.click(Steps.row(friends, R.id.friends_recycler, R.id.users_item_name, "Fred Friend").findViewById(R.id.tag_btn));
        Steps.click(friends.findViewById(R.id.friends_save_btn));
        Dialog gear = Steps.opens(a, v.findViewById(R.id.add_item_gear), GearPickerFragment.class);
        // A gear entry is added and its first input filled; on the server it is expected as
        // gear_1.
        gear.findViewById(R.id.add).performClick();
        ((EditText) gear.findViewById(R.id.input_1)).setText("Spinning rod");
        Steps.click(gear.findViewById(R.id.friends_save_btn));
        Dialog gps = Steps.opens(a, v.findViewById(R.id.add_item_gps), GpsPickerFragment.class);
        ((EditText) gps.findViewById(R.id.search_text)).setText("vl");
        shadowOf(Looper.getMainLooper()).idle();
        // "vl" has two letters and yields no rows; "vltava" has six and finds the place.
        assertEquals(0, ((RecyclerView) gps.findViewById(R.id.gps_recycler)).getAdapter().getItemCount());
        ((EditText) gps.findViewById(R.id.search_text)).setText("vltava");
        Steps.click(Steps.row(gps, R.id.gps_recycler, R.id.blog_list_item_name, "Vltava 12 Trout water"));
        Steps.click(gps.findViewById(R.id.gps_save_btn));
        // The friends button shows the tagged friend's full name once the picker saves.
        assertEquals("Fred Friend", ((TextView) v.findViewById(R.id.add_item_friends)).getText().toString());

        v.findViewById(R.id.add_send_btn).performClick();
        // The list of this user's gallery items fills once the post is saved; its first entry is
        // the new post, since the user had none before.
        Steps.await(() -> !TestServer.itemsOf("gallery", (int) me.getId()).isEmpty());
        int post = TestServer.itemsOf("gallery", (int) me.getId()).get(0);
        String stored = TestServer.item(post);
        assertTrue(stored, stored.contains("\"name\":\"My pike\""));
        assertTrue(stored, !stored.contains("\"image\":\"\""));
        // The friend's id, the gear name and a place id must all reach the server with the post.
        assertTrue(stored, stored.contains("\"tag_user_1_id\":" + friend.getId()) && stored.contains("\"gear_1\":\"Spinning rod\"")
                && stored.contains("\"tag_item_id\":"));
        // The form closes; the feed shows the new post under the saved-photo dialog.
        Steps.await(() -> {
            GalleryFragment gallery = Steps.find(a.getSupportFragmentManager(), GalleryFragment.class);
            return Steps.find(a.getSupportFragmentManager(), AddPhotoFragment.class) == null
                    && gallery != null && indexOf(gallery.getItems(), post) >= 0;
        });
        // The saved-photo dialog stays open over the feed after the form closes.
        assertNotNull(Steps.find(a.getSupportFragmentManager(), PhotoSavedDialog.class));
    }

    /** Taps the edit button of the own list's (only) cell and waits for the editor to show the post. */
    static GalleryEditFragment editFromOwnList(MainActivity own, String name) throws InterruptedException {
        GalleryFragment gallery = awaitFragment(own, GalleryFragment.class);
        // The own list must hold items before any of its rows can carry an edit button.
        Steps.await(() -> !ids(gallery.getItems()).isEmpty());
        RecyclerView recycler = Steps.find(own.getSupportFragmentManager(), GalleryListFragment.class)
                .requireView().findViewById(R.id.gallery_recycler);
        // A one-element array lets the lambda hand back the found view, since a lambda can only
        // read effectively final locals.
        View[] edit = new View[1];
        Steps.await(() -> {
            // Measure and layout run on every try, because rows bind only when laid out and the
            // list may still be changing.
            recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 720, 1280);
            for (int i = 0; i < recycler.getChildCount() && edit[0] == null; i++) {
                View button = recycler.getChildAt(i).findViewById(R.id.my_gallery_edit_container);
                // Keeps the first row whose edit button is shown; the loop stops there because
                // edit[0] is then non-null.
                edit[0] = button != null && button.isShown() ? button : null;
            }
            return edit[0] != null;
        });
        Steps.click(edit[0]);
        GalleryEditFragment editor = awaitFragment(own, GalleryEditFragment.class);
        // The editor counts as ready only once its name field shows the expected name, so callers
        // edit the loaded post.
        Steps.await(() -> editor.getView() != null
                && ((EditText) editor.requireView().findViewById(R.id.gallery_edit_item_name)).getText().toString().equals(name));
        return editor;
    }

    @Test
    public void ownPostIsEditedThroughItsPickersAndDeleted() throws Exception {
        int post = TestServer.newGalleryPhoto((int) me.getId(), "Old name", "");
        // A starting country id on the post, so the country change shows up on the server.
        TestServer.setItemData(post, "id_country", 14);
        // The gallery's menu, "my posts", then a post's edit button.
        MainActivity a = openFromMenu(openGallery(app), R.id.gallery_menu_stats);
        View v = editFromOwnList(a, "Old name").requireView();
        ((EditText) v.findViewById(R.id.gallery_edit_item_name)).setText("New name");

        // Fish, country and fishing type through their pickers, the first two found by a search.
        Dialog fishes = Steps.opens(a, v.findViewById(R.id.gallery_edit_choose_fish), FishPickerFragment.class);
        ((EditText) fishes.findViewById(R.id.fishes_search_box)).setText("trout");
        // Searching "trout" leaves two rows in the freshwater list, one of them Rainbow trout.
        Steps.await(() -> ((RecyclerView) fishes.findViewById(R.id.fishes_recycler_fresh)).getAdapter().getItemCount() == 2);
        Steps.click(Steps.row(fishes, R.id.fishes_recycler_fresh, R.id.fish_item_child_title, "Rainbow trout"));
        Steps.click(fishes.findViewById(R.id.fishes_save_btn));
        Dialog countries = Steps.opens(a, v.findViewById(R.id.gallery_edit_choose_country), CountryPickerFragment.class);
        ((EditText) countries.findViewById(R.id.countries_search_box)).setText("SLO");
        // "SLO" narrows the countries to a single row, Slovakia.
        Steps.await(() -> ((RecyclerView) countries.findViewById(R.id.countries_recycler)).getAdapter().getItemCount() == 1);
        Steps.click(Steps.row(countries, R.id.countries_recycler, R.id.country_name, "Slovakia"));
        Steps.click(countries.findViewById(R.id.countries_save_btn));
        // Steps.pick does the open, tap row and save steps for the fishing type in one call.
        Steps.pick(a, v.findViewById(R.id.add_choose_fishing), FishingPickerFragment.class,
                R.id.fishings_recycler, R.id.fishing_name, R.id.fishings_save_btn, "Spinning");
        assertEquals("Rainbow trout", ((TextView) v.findViewById(R.id.gallery_edit_choose_fish)).getText().toString());
        assertEquals("Slovakia", ((TextView) v.findViewById(R.id.gallery_edit_choose_country)).getText().toString());

        Steps.click(v.findViewById(R.id.gallery_edit_send_btn));
        // The server must hold the new name and the ids stored for the picked fish, country and
        // fishing type.
        Steps.await(() -> {
            try {
                JSONObject stored = new JSONObject(TestServer.item(post));
                return stored.getString("name").equals("New name") && stored.optInt("id_fish_type") == 7
                        && stored.optInt("id_country") == 202 && stored.optInt("id_fishing_type") == 3;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // Deleted from its editor after the question: the own list goes without it.
        Steps.click(editFromOwnList(a, "New name").requireView().findViewById(R.id.gallery_edit_delete_btn));
        // The delete button asks first in a bottom sheet, the latest dialog shown; its delete
        // button confirms.
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.delete_about_d_delete).performClick();
        Steps.await(() -> {
            try {
                // A null item from the server means the post is gone.
                return TestServer.item(post) == null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The own list drops the post while still open, with no new activity started.
        Steps.await(() -> {
            GalleryFragment own = Steps.find(a.getSupportFragmentManager(), GalleryFragment.class);
            return own != null && indexOf(own.getItems(), post) < 0;
        });
    }

    @Test
    public void reactorsAreListedAndFollowedAndPhotoInfoShowsTagsAndGear() throws Exception {
        // Set in lower case here, the country is expected in upper case in the search link checked
        // at the end.
        TestServer.setCountry((int) me.getId(), "cz");
        User author = user("author" + System.nanoTime() + "@example.com");
        User reactor = user("reactor" + System.nanoTime() + "@example.com");
        TestServer.setName((int) reactor.getId(), "Rita", "Reactor");
        int post = TestServer.newGalleryPhoto((int) author.getId(), "Trout", "");
        // A tagged user and one piece of gear give the info dialog a tagged profile and a gear
        // line to show.
        TestServer.setItemData(post, "tag_user_1_id", (int) reactor.getId());
        TestServer.setItemData(post, "gear_1", "Spinning rod");
        // The reactor's reaction puts them in the list that the reactors area opens.
        TestServer.react(post, (int) reactor.getId(), 5);
        MainActivity a = openPost(app, post);
        GalleryPagerImageFragment page = pageOf(a.getSupportFragmentManager(), post);

        page.requireView().findViewById(R.id.reactors_area).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReactionsListDialogFragment reactions = awaitFragment(a, ReactionsListDialogFragment.class);
        RecyclerView users = reactions.requireView().findViewById(R.id.likes_recycler);
        Steps.await(() -> users.getAdapter() != null && users.getAdapter().getItemCount() > 0);
        // Laid out so its first row exists as a child to read.
        users.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        users.layout(0, 0, 720, 1280);
        View row = users.getChildAt(0);
        assertEquals("Rita Reactor", ((TextView) row.findViewById(R.id.users_item_name)).getText().toString());
        row.findViewById(R.id.follow_btn).performClick();
        Steps.await(() -> TestServer.follows((int) me.getId(), (int) reactor.getId()));
        // Dismissed before the info tap, so the next lookup finds the info dialog on the page.
        reactions.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        page.requireView().findViewById(R.id.detail_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PhotoInfoDialog info = awaitFragment(a, PhotoInfoDialog.class);
        TextView tagged = info.requireView().findViewById(R.id.tagged_profile_1_name);
        Steps.await(() -> tagged.getText().toString().equals("Rita Reactor"));
        assertEquals("Spinning rod", ((TextView) info.requireView().findViewById(R.id.gear_text_1)).getText().toString());
        // A Czech user's gear is searched in the bazaar's site.
        Steps.await(() -> a.getLoggedUser().getUserInfo() != null);
        Steps.click(info.requireView().findViewById(R.id.gear_1));
        // Robolectric records the view intent instead of opening a browser, so the link can be
        // read back.
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.pritanex.com/cs/marketplace/search/?country=CZ&q=Spinning rod", browser.getData().toString());
    }

    @Test
    public void filterByCountryAndCityShowsOnlyMatchingPostsAndTheRecommendedOrderResetsTheForm() throws Exception {
        User author = user("author" + System.nanoTime() + "@example.com");
        // match and hungarian share the city but differ in country, and other has no city; only
        // match passes both filters.
        int match = TestServer.newGalleryPhoto((int) author.getId(), "Chub", "");
        TestServer.setItemData(match, "city", "Olomouc");
        TestServer.setItemData(match, "id_country", 178);
        int hungarian = TestServer.newGalleryPhoto((int) author.getId(), "Dace", "");
        TestServer.setItemData(hungarian, "city", "Olomouc");
        TestServer.setItemData(hungarian, "id_country", 100);
        int other = TestServer.newGalleryPhoto((int) author.getId(), "Roach", "");
        MainActivity a = openGallery(app);
        GalleryFragment gallery = Steps.find(a.getSupportFragmentManager(), GalleryFragment.class);
        // other must be in the feed first, so its later absence comes from the filter.
        Steps.await(() -> indexOf(gallery.getItems(), other) >= 0);

        // The filter button of the feed's header row; the countries picker moves a tapped country
        // over to the chosen ones.
        layOut(a).findViewById(R.id.gallery_header_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View f = awaitFragment(a, GalleryFilterFragment.class).requireView();
        Dialog countries = Steps.opens(a, f.findViewById(R.id.gallery_filter_choose_countries), CountryPickerFragment.class);
        RecyclerView offered = countries.findViewById(R.id.countries_recycler);
        RecyclerView chosen = countries.findViewById(R.id.selected_countries_recycler);
        // The picker's fifteen countries are split between offered and chosen, and some may
        // already be chosen.
        Steps.await(() -> offered.getAdapter().getItemCount() + chosen.getAdapter().getItemCount() == 15);
        int before = chosen.getAdapter().getItemCount();
        Steps.click(Steps.row(countries, R.id.countries_recycler, R.id.country_name, "Poland"));
        // After Poland moves over, chosen is before + 1 and offered 14 - before: with one preset
        // choice, 2 chosen and 13 offered.
        Steps.await(() -> chosen.getAdapter().getItemCount() == before + 1 && offered.getAdapter().getItemCount() == 14 - before);
        Steps.click(countries.findViewById(R.id.countries_save_btn));
        assertTrue(((TextView) f.findViewById(R.id.gallery_filter_choose_countries)).getText().toString().contains("Poland"));
        ((EditText) f.findViewById(R.id.gallery_filter_item_city)).setText("olomouc");
        Steps.click(f.findViewById(R.id.gallery_filter_search));
        Steps.await(() -> indexOf(gallery.getItems(), match) >= 0 && indexOf(gallery.getItems(), other) < 0);
        assertTrue(indexOf(gallery.getItems(), hungarian) < 0);
        // Laid out, the list reaches its end and asks for further pages: the post shows once.
        for (int i = 0; i < 3; i++) {
            layOut(a);
            Thread.sleep(500);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Collections.singletonList((long) match), ids(gallery.getItems()));

        // Opened again, the form keeps the choice; the recommended order, once confirmed, clears it.
        layOut(a).findViewById(R.id.gallery_header_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View again = awaitFragment(a, GalleryFilterFragment.class).requireView();
        EditText city = again.findViewById(R.id.gallery_filter_item_city);
        // The city typed before is still in the reopened form.
        assertEquals("olomouc", city.getText().toString());
        Steps.click(again.findViewById(R.id.gallery_filter_from_new));
        // The tap on from_extra, after from_new, raises ResetFilterDialog, whose confirm clears
        // the city and the countries.
        Steps.click(again.findViewById(R.id.gallery_filter_from_extra));
        Steps.click(awaitFragment(a, ResetFilterDialog.class).requireView().findViewById(R.id.dialog_reset));
        assertEquals("", city.getText().toString());
        // Countries fall back to the placeholder text, and from_extra stays selected after the
        // reset.
        assertEquals(a.getString(R.string.gallery_filter_country), ((TextView) again.findViewById(R.id.gallery_filter_choose_countries)).getText().toString());
        assertTrue(again.findViewById(R.id.gallery_filter_from_extra).isSelected());
    }

    /** Taps a row of the gallery's menu and opens the list it starts. */
    static MainActivity openFromMenu(MainActivity a, int row) throws InterruptedException {
        GalleryListFragment list = Steps.find(a.getSupportFragmentManager(), GalleryListFragment.class);
        // gallery_add opens the gallery's menu, which also holds the rows that start the lists.
        list.requireView().findViewById(R.id.gallery_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GalleryMenuDialogFragment menu = awaitFragment(a, GalleryMenuDialogFragment.class);
        menu.requireView().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu row starts a new MainActivity; Robolectric only records it, so it is built here
        // from the recorded intent.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        MainActivity b = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return b;
    }

    /**
     * Ids of the non-null items, sorted ascending so comparisons don't depend on feed order;
     * expected lists must therefore be ascending too.
     */
    static List<Long> ids(List<GalleryItem> items) {
        List<Long> ids = new java.util.ArrayList<>();
        for (GalleryItem item : items) {
            if (item != null) {
                ids.add(item.getId());
            }
        }
        java.util.Collections.sort(ids);
        return ids;
    }

    @Test
    public void menuOpensTheUsersOwnAndSavedPosts() throws Exception {
        User author = user("author" + System.nanoTime() + "@example.com");
        int saved = TestServer.newGalleryPhoto((int) author.getId(), "Bream", "");
        // saveGps marks the Bream post as saved by this user, and it alone should appear in the
        // saved list.
        TestServer.saveGps(saved, (int) me.getId());
        // Tench is neither own nor saved, so it must appear in neither list.
        TestServer.newGalleryPhoto((int) author.getId(), "Tench", "");
        long mine1 = TestServer.newGalleryPhoto((int) me.getId(), "Mine 1", "");
        long mine2 = TestServer.newGalleryPhoto((int) me.getId(), "Mine 2", "");
        MainActivity a = openGallery(app);

        MainActivity own = openFromMenu(a, R.id.gallery_menu_stats);
        GalleryFragment ownGallery = awaitFragment(own, GalleryFragment.class);
        // Exactly the two own posts, in the ascending order ids returns them in.
        Steps.await(() -> ids(ownGallery.getItems()).equals(java.util.Arrays.asList(mine1, mine2)));
        RecyclerView recycler = Steps.find(own.getSupportFragmentManager(), GalleryListFragment.class)
                .requireView().findViewById(R.id.gallery_recycler);
        // The own list uses MyGalleryAdapter, with GalleryGridItem cells as its rows.
        assertTrue(recycler.getAdapter() instanceof MyGalleryAdapter);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 1280);
        boolean cell = false;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            cell |= recycler.getChildAt(i).findViewById(R.id.root_view) instanceof GalleryGridItem;
        }
        assertTrue(cell);

        // The saved list is opened from the same first activity.
        MainActivity savedList = openFromMenu(a, R.id.gallery_menu_saved);
        GalleryFragment savedGallery = awaitFragment(savedList, GalleryFragment.class);
        Steps.await(() -> ids(savedGallery.getItems()).equals(java.util.Collections.singletonList((long) saved)));
    }

    @Test
    public void theFeedsAndThePagersHelpsShowOnceEach() throws Exception {
        int post = TestServer.newGalleryPhoto((int) me.getId(), "Asp", "");
        MainActivity a = openGallery(app);
        // Two idle seconds give the feed's help time to appear as a fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GalleryHelpDialog help = Steps.find(a.getSupportFragmentManager(), GalleryHelpDialog.class);
        assertNotNull(help);
        help.requireView().findViewById(R.id.dismiss).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Steps.find(a.getSupportFragmentManager(), GalleryHelpDialog.class));

        // A new activity shows no feed help once it has been dismissed.
        MainActivity again = openGallery(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(Steps.find(again.getSupportFragmentManager(), GalleryHelpDialog.class));

        // A post's page shows its own help until it is dismissed.
        MainActivity page = openPost(app, post);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GalleryPagerHelpDialog pagerHelp = Steps.find(page.getSupportFragmentManager(), GalleryPagerHelpDialog.class);
        assertNotNull(pagerHelp);
        Steps.click(pagerHelp.requireView().findViewById(R.id.dismiss));
        // Dismissing the pager help marks it done in Helpers, and the next opened post then shows
        // none.
        assertTrue(Helpers.isDone(Helpers.HELPER_GALLERY_PAGER, app));
        MainActivity pageAgain = openPost(app, post);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(Steps.find(pageAgain.getSupportFragmentManager(), GalleryPagerHelpDialog.class));
    }

    @Test
    public void overTheDailyLimitAddingShowsOutOfLimits() throws Exception {
        // Ten posts by the user put them over the daily limit.
        for (int i = 0; i < 10; i++) {
            TestServer.newGalleryPhoto((int) me.getId(), "Catch " + i, "");
        }
        MainActivity a = openGallery(app);
        GalleryListFragment list = Steps.find(a.getSupportFragmentManager(), GalleryListFragment.class);
        list.requireView().findViewById(R.id.gallery_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GalleryMenuDialogFragment menu = awaitFragment(a, GalleryMenuDialogFragment.class);
        TextView addText = menu.requireView().findViewById(R.id.gallery_menu_add_text);
        // The add row's text takes this colour once the menu knows the limit is reached; waiting
        // for it keeps the click from coming too early.
        Steps.await(() -> addText.getCurrentTextColor() == android.graphics.Color.parseColor("#A3A3A3"));
        menu.requireView().findViewById(R.id.gallery_menu_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The limit dialog opens inside the menu, in its child manager under the class's simple
        // name, and the add form never opens.
        assertNotNull(menu.getChildFragmentManager().findFragmentByTag(OutOfLimitsDialog.class.getSimpleName()));
        assertNull(Steps.find(a.getSupportFragmentManager(), AddPhotoFragment.class));
    }
}
