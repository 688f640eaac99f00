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
import cz.pritanex.pritanex.dialog.ReactionsListDialogFragment;
import cz.pritanex.pritanex.fragment.AddPhotoFragment;
import cz.pritanex.pritanex.fragment.FriendsPickerFragment;
import cz.pritanex.pritanex.fragment.GearPickerFragment;
import cz.pritanex.pritanex.fragment.GpsPickerFragment;
import cz.pritanex.pritanex.dialog.PhotoSavedDialog;
import cz.pritanex.pritanex.adapter.MyGalleryAdapter;
import cz.pritanex.pritanex.view.GalleryGridItem;
import cz.pritanex.pritanex.dialog.OutOfLimitsDialog;
import cz.pritanex.pritanex.dialog.help.GalleryHelpDialog;
import cz.pritanex.pritanex.fragment.GalleryEditFragment;
import cz.pritanex.pritanex.fragment.GalleryFilterFragment;
import cz.pritanex.pritanex.fragment.GalleryFilteredListFragment;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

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
 * pager (react, save, follow, report; who reacted; photo info), adding (with the pickers' tags),
 * editing and deleting a post,
 * the daily limit, the filter, the user's own and saved lists, a place's gallery and the help overlay.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryPostTest {

    private PritaNexApp app;
    private User me;

    @Before
    public void setUp() {
        app = (PritaNexApp) RuntimeEnvironment.getApplication();
        me = Steps.logIn("viewer");
    }

    static User user(String email) {
        return Steps.user(email, null);
    }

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
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 20000);
        shadowOf(Looper.getMainLooper()).idle();
        return recycler;
    }

    /** Opens a post in the full-screen pager the way a link to it does (the gallery bound to its detail). */
    static MainActivity openPost(PritaNexApp app, long postId) throws InterruptedException {
        Bundle data = new Bundle();
        data.putInt(GalleryFragment.BIND_TYPE, GalleryFragment.BIND_TYPE_DETAIL);
        data.putLong(GalleryFragment.DATA_DETAIL_ID, postId);
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.START_POINT_GALLERY, data, true)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Steps.await(() -> pageOf(a.getSupportFragmentManager(), postId) != null);
        return a;
    }

    /** The pager's image page of a post (the pager also holds its neighbours' pages). */
    static GalleryPagerImageFragment pageOf(androidx.fragment.app.FragmentManager fm, long postId) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (f instanceof GalleryPagerImageFragment && f.getArguments() != null && f.getArguments().getLong("id") == postId
                    && f.getView() != null) {
                return (GalleryPagerImageFragment) f;
            }
            GalleryPagerImageFragment inner = f.isAdded() ? pageOf(f.getChildFragmentManager(), postId) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagerPageReactsSavesAndFollowsTheAuthor() throws Exception {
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
        Steps.await(() -> Steps.find(a.getSupportFragmentManager(), type) != null);
        return Steps.find(a.getSupportFragmentManager(), type);
    }

    @Test
    public void addedPhotoPostAppearsInTheFeed() throws Exception {
        TestServer.setCountry((int) me.getId(), "CZ");
        TestServer.newGalleryPhoto((int) user("other" + System.nanoTime() + "@example.com").getId(), "Perch", "");
        User friend = Steps.user("fred" + System.nanoTime() + "@example.com", "Fred");
        TestServer.setName((int) friend.getId(), "Fred", "Friend");
        TestServer.follow((int) me.getId(), (int) friend.getId());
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
        Steps.await(() -> country.getText().toString().equals("Czech Republic") || country.getText().toString().equals("Czechia"));

        // Saving without a picture is caught by the form.
        ((EditText) v.findViewById(R.id.add_item_name)).setText("My pike");
        v.findViewById(R.id.add_send_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.add_alert_image), ShadowToast.getTextOfLatestToast());

        // The cropper hands back the picked picture.
        v.findViewById(R.id.add_choose_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Uri picture = Uri.parse("content://media/picked/1");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(picture, new java.io.ByteArrayInputStream(png.toByteArray()));
        Intent result = new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(null, picture, null, new float[0], null, 0, null, 1));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, result);
        Steps.await(() -> v.findViewById(R.id.add_disable_image).getVisibility() == View.VISIBLE);

        // A friend, a piece of gear and a place are tagged through the pickers.
        v.findViewById(R.id.add_item_friends).performClick();
        Dialog friends = picker(a, FriendsPickerFragment.class);
        row(friends, R.id.friends_recycler, R.id.users_item_name, "Fred Friend").findViewById(R.id.tag_btn).performClick();
        friends.findViewById(R.id.friends_save_btn).performClick();
        // (ButterKnife takes the next click only after the main looper has run.)
        shadowOf(Looper.getMainLooper()).idle();
        v.findViewById(R.id.add_item_gear).performClick();
        Dialog gear = picker(a, GearPickerFragment.class);
        gear.findViewById(R.id.add).performClick();
        ((EditText) gear.findViewById(R.id.input_1)).setText("Spinning rod");
        gear.findViewById(R.id.friends_save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        v.findViewById(R.id.add_item_gps).performClick();
        Dialog gps = picker(a, GpsPickerFragment.class);
        ((EditText) gps.findViewById(R.id.search_text)).setText("vltava");
        row(gps, R.id.gps_recycler, R.id.blog_list_item_name, "Vltava 12 Trout water").performClick();
        gps.findViewById(R.id.gps_save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fred Friend", ((TextView) v.findViewById(R.id.add_item_friends)).getText().toString());

        v.findViewById(R.id.add_send_btn).performClick();
        Steps.await(() -> !TestServer.itemsOf("gallery", (int) me.getId()).isEmpty());
        int post = TestServer.itemsOf("gallery", (int) me.getId()).get(0);
        String stored = TestServer.item(post);
        assertTrue(stored, stored.contains("\"name\":\"My pike\""));
        assertTrue(stored, !stored.contains("\"image\":\"\""));
        assertTrue(stored, stored.contains("\"tag_user_1_id\":" + friend.getId()) && stored.contains("\"gear_1\":\"Spinning rod\"")
                && stored.contains("\"tag_item_id\":"));
        // The form closes; the feed shows the new post under the saved-photo dialog.
        Steps.await(() -> {
            GalleryFragment gallery = Steps.find(a.getSupportFragmentManager(), GalleryFragment.class);
            return Steps.find(a.getSupportFragmentManager(), AddPhotoFragment.class) == null
                    && gallery != null && indexOf(gallery.getItems(), post) >= 0;
        });
        assertNotNull(Steps.find(a.getSupportFragmentManager(), PhotoSavedDialog.class));
    }

    /** The picker dialog a form opened, once it shows. */
    static Dialog picker(MainActivity a, Class<? extends DialogFragment> type) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = awaitFragment(a, type);
        Steps.await(() -> f.getDialog() != null && f.getDialog().isShowing());
        return f.requireDialog();
    }

    /** The row of a dialog's list whose label reads name, once the list holds it. */
    static View row(Dialog dialog, int listId, int labelId, String name) throws InterruptedException {
        RecyclerView list = dialog.findViewById(listId);
        View[] found = new View[1];
        Steps.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(labelId);
                if (label != null && name.equals(label.getText().toString())) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void ownPostIsEditedAndDeleted() throws Exception {
        int post = TestServer.newGalleryPhoto((int) me.getId(), "Old name", "");
        TestServer.setItemData(post, "id_country", 14);
        MainActivity a = openGallery(app);
        a.replaceFragment(GalleryEditFragment.newInstance(post), true);
        shadowOf(Looper.getMainLooper()).idle();
        GalleryEditFragment edit = awaitFragment(a, GalleryEditFragment.class);
        EditText name = edit.requireView().findViewById(R.id.gallery_edit_item_name);
        Steps.await(() -> name.getText().toString().equals("Old name"));
        name.setText("New name");
        edit.requireView().findViewById(R.id.gallery_edit_send_btn).performClick();
        Steps.await(() -> {
            try {
                return TestServer.item(post).contains("\"name\":\"New name\"");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        a.replaceFragment(GalleryEditFragment.newInstance(post), true);
        shadowOf(Looper.getMainLooper()).idle();
        Steps.await(() -> {
            GalleryEditFragment e = Steps.find(a.getSupportFragmentManager(), GalleryEditFragment.class);
            return e != null && e.getView() != null
                    && ((EditText) e.requireView().findViewById(R.id.gallery_edit_item_name)).getText().toString().equals("New name");
        });
        GalleryEditFragment again = Steps.find(a.getSupportFragmentManager(), GalleryEditFragment.class);
        again.requireView().findViewById(R.id.gallery_edit_delete_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.delete_about_d_delete).performClick();
        Steps.await(() -> {
            try {
                return TestServer.item(post) == null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The editor closes (once the app has the server's answer) onto the feed without the post.
        Steps.await(() -> {
            GalleryFragment gallery = Steps.find(a.getSupportFragmentManager(), GalleryFragment.class);
            return gallery != null && indexOf(gallery.getItems(), post) < 0;
        });
    }

    @Test
    public void reactorsAreListedAndFollowedAndPhotoInfoShowsTagsAndGear() throws Exception {
        User author = user("author" + System.nanoTime() + "@example.com");
        User reactor = user("reactor" + System.nanoTime() + "@example.com");
        TestServer.setName((int) reactor.getId(), "Rita", "Reactor");
        int post = TestServer.newGalleryPhoto((int) author.getId(), "Trout", "");
        TestServer.setItemData(post, "tag_user_1_id", (int) reactor.getId());
        TestServer.setItemData(post, "gear_1", "Spinning rod");
        TestServer.react(post, (int) reactor.getId(), 5);
        MainActivity a = openPost(app, post);
        GalleryPagerImageFragment page = pageOf(a.getSupportFragmentManager(), post);

        page.requireView().findViewById(R.id.reactors_area).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReactionsListDialogFragment reactions = awaitFragment(a, ReactionsListDialogFragment.class);
        RecyclerView users = reactions.requireView().findViewById(R.id.likes_recycler);
        Steps.await(() -> users.getAdapter() != null && users.getAdapter().getItemCount() > 0);
        users.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        users.layout(0, 0, 720, 1280);
        View row = users.getChildAt(0);
        assertEquals("Rita Reactor", ((TextView) row.findViewById(R.id.users_item_name)).getText().toString());
        row.findViewById(R.id.follow_btn).performClick();
        Steps.await(() -> TestServer.follows((int) me.getId(), (int) reactor.getId()));
        reactions.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        page.requireView().findViewById(R.id.detail_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PhotoInfoDialog info = awaitFragment(a, PhotoInfoDialog.class);
        TextView tagged = info.requireView().findViewById(R.id.tagged_profile_1_name);
        Steps.await(() -> tagged.getText().toString().equals("Rita Reactor"));
        assertEquals("Spinning rod", ((TextView) info.requireView().findViewById(R.id.gear_text_1)).getText().toString());
    }

    @Test
    public void filterByCityShowsOnlyMatchingPosts() throws Exception {
        User author = user("author" + System.nanoTime() + "@example.com");
        int match = TestServer.newGalleryPhoto((int) author.getId(), "Chub", "");
        TestServer.setItemData(match, "city", "Olomouc");
        int other = TestServer.newGalleryPhoto((int) author.getId(), "Roach", "");
        MainActivity a = openGallery(app);
        GalleryFragment gallery = Steps.find(a.getSupportFragmentManager(), GalleryFragment.class);
        Steps.await(() -> indexOf(gallery.getItems(), other) >= 0);

        // The filter button of the feed's header row.
        layOut(a).getChildAt(0).findViewById(R.id.gallery_header_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GalleryFilterFragment filter = awaitFragment(a, GalleryFilterFragment.class);
        ((EditText) filter.requireView().findViewById(R.id.gallery_filter_item_city)).setText("olomouc");
        filter.requireView().findViewById(R.id.gallery_filter_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Steps.await(() -> indexOf(gallery.getItems(), match) >= 0 && indexOf(gallery.getItems(), other) < 0);
        for (GalleryItem item : gallery.getItems()) {
            if (item != null) {
                assertEquals("Olomouc", item.getCity());
            }
        }
    }

    /** Taps a row of the gallery's menu and opens the list it starts. */
    static MainActivity openFromMenu(MainActivity a, int row) throws InterruptedException {
        GalleryListFragment list = Steps.find(a.getSupportFragmentManager(), GalleryListFragment.class);
        list.requireView().findViewById(R.id.gallery_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GalleryMenuDialogFragment menu = awaitFragment(a, GalleryMenuDialogFragment.class);
        menu.requireView().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        MainActivity b = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return b;
    }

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
        TestServer.saveGps(saved, (int) me.getId());
        TestServer.newGalleryPhoto((int) author.getId(), "Tench", "");
        long mine1 = TestServer.newGalleryPhoto((int) me.getId(), "Mine 1", "");
        long mine2 = TestServer.newGalleryPhoto((int) me.getId(), "Mine 2", "");
        MainActivity a = openGallery(app);

        MainActivity own = openFromMenu(a, R.id.gallery_menu_stats);
        GalleryFragment ownGallery = awaitFragment(own, GalleryFragment.class);
        Steps.await(() -> ids(ownGallery.getItems()).equals(java.util.Arrays.asList(mine1, mine2)));
        RecyclerView recycler = Steps.find(own.getSupportFragmentManager(), GalleryListFragment.class)
                .requireView().findViewById(R.id.gallery_recycler);
        assertTrue(recycler.getAdapter() instanceof MyGalleryAdapter);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 1280);
        boolean cell = false;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            cell |= recycler.getChildAt(i).findViewById(R.id.root_view) instanceof GalleryGridItem;
        }
        assertTrue(cell);

        MainActivity savedList = openFromMenu(a, R.id.gallery_menu_saved);
        GalleryFragment savedGallery = awaitFragment(savedList, GalleryFragment.class);
        Steps.await(() -> ids(savedGallery.getItems()).equals(java.util.Collections.singletonList((long) saved)));
    }

    @Test
    public void galleryHelpShowsOnceAfterTheFeedLoads() throws Exception {
        TestServer.newGalleryPhoto((int) me.getId(), "Asp", "");
        MainActivity a = openGallery(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GalleryHelpDialog help = Steps.find(a.getSupportFragmentManager(), GalleryHelpDialog.class);
        assertNotNull(help);
        help.requireView().findViewById(R.id.dismiss).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Steps.find(a.getSupportFragmentManager(), GalleryHelpDialog.class));

        MainActivity again = openGallery(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(Steps.find(again.getSupportFragmentManager(), GalleryHelpDialog.class));
    }

    @Test
    public void overTheDailyLimitAddingShowsOutOfLimits() throws Exception {
        for (int i = 0; i < 10; i++) {
            TestServer.newGalleryPhoto((int) me.getId(), "Catch " + i, "");
        }
        MainActivity a = openGallery(app);
        GalleryListFragment list = Steps.find(a.getSupportFragmentManager(), GalleryListFragment.class);
        list.requireView().findViewById(R.id.gallery_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GalleryMenuDialogFragment menu = awaitFragment(a, GalleryMenuDialogFragment.class);
        TextView addText = menu.requireView().findViewById(R.id.gallery_menu_add_text);
        Steps.await(() -> addText.getCurrentTextColor() == android.graphics.Color.parseColor("#A3A3A3"));
        menu.requireView().findViewById(R.id.gallery_menu_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(menu.getChildFragmentManager().findFragmentByTag(OutOfLimitsDialog.class.getSimpleName()));
        assertNull(Steps.find(a.getSupportFragmentManager(), AddPhotoFragment.class));
    }

    @Test
    public void placeGalleryListsOnlyPostsTaggedWithThePlace() throws Exception {
        int tagged = TestServer.newGalleryPhoto((int) me.getId(), "At the lake", "");
        TestServer.setItemData(tagged, "tag_item_category", "grounds_cz");
        TestServer.setItemData(tagged, "tag_item_id", 4242);
        int untagged = TestServer.newGalleryPhoto((int) me.getId(), "Elsewhere", "");
        MainActivity a = openGallery(app);
        Bundle place = new Bundle();
        place.putString("tag_item_category", "grounds_cz");
        place.putString("tag_item_id", "4242");
        a.replaceFragment(GalleryFilteredListFragment.newInstance(place, "Lake"), true, 0, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        GalleryFilteredListFragment filtered = awaitFragment(a, GalleryFilteredListFragment.class);
        Steps.await(() -> ids(filtered.getItems()).equals(java.util.Collections.singletonList((long) tagged)));
        assertTrue(indexOf(filtered.getItems(), untagged) < 0);
    }
}
