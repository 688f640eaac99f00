/*
 * Robolectric tests that sign in a fresh user, open that user's own profile in MainActivity and
 * drive it against TestServer. They cover the profile menu's editor entries, replacing the profile
 * photo through a cropper result, and editing the "about" text together with a video. Each test
 * waits in ownProfile until the profile is bound, then taps views and checks either the recorded
 * intents or what TestServer now stores. Robolectric only records started activities, so each test
 * builds the next screen from the recorded intent and hands its result back with receiveResult.
 * The photo and about helpers read the server's JSON and turn parse errors into assertion
 * failures.
 */
package cz.pritanex.pritanex.community;

import static cz.pritanex.pritanex.community.CommunityKit.field;
import static cz.pritanex.pritanex.community.CommunityKit.inProfile;
import static cz.pritanex.pritanex.community.CommunityKit.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.canhub.cropper.CropImage;
import com.google.android.material.tabs.TabLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.Steps;
import cz.pritanex.pritanex.activity.AddAboutPhotoActivity;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.MyProfileMenuDialogFragment;
import cz.pritanex.pritanex.dialog.PhotoDetailDialog;
import cz.pritanex.pritanex.fragment.EditAboutFragment;
import cz.pritanex.pritanex.fragment.ProfileFragment;
import cz.pritanex.pritanex.model.AboutUser;
import cz.pritanex.pritanex.model.User;

/** One's own profile: its menu, a new photo and the "about" text and media. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OwnProfileTest {

    /**
     * The user signed in for the current test; its id keys every TestServer call below.
     */
    private User me;

    @Before
    public void setUp() {
        // Signs in before each test, so every test starts with a logged user of its own.
        me = Steps.logIn("own");
        // Granted ahead of time so flows that check for write access are not stopped by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The own profile, loaded, with the signed-in user's details in. */
    private ProfileFragment ownProfile(MainActivity a) throws InterruptedException {
        // Polls until the fragment exists, has a view, reports isMe and the logged user's info has
        // loaded; returning on the fragment alone could hand back a profile whose data is not yet
        // bound.
        Steps.await(() -> {
            ProfileFragment p = Steps.find(a.getSupportFragmentManager(), ProfileFragment.class);
            return p != null && p.getView() != null && p.isMe() && a.getLoggedUser().getUserInfo() != null;
        });
        // Looked up again because the p in the lambda is out of scope here; the wait above ensures
        // it is not null.
        return Steps.find(a.getSupportFragmentManager(), ProfileFragment.class);
    }

    private MyProfileMenuDialogFragment openMenu(ProfileFragment p) throws InterruptedException {
        // home_tools sits in the activity, and the menu it opens lands in the profile's child
        // fragment manager under its simple class name, the tag used on the next line.
        Steps.click(p.requireActivity().findViewById(R.id.home_tools));
        MyProfileMenuDialogFragment menu = (MyProfileMenuDialogFragment) p.getChildFragmentManager()
                .findFragmentByTag(MyProfileMenuDialogFragment.class.getSimpleName());
        // Reads hasBlogItem by reflection and waits until it holds FALSE, which is the expected
        // settled state since no test creates a blog post; callers then check the other flags.
        Steps.await(() -> Boolean.FALSE.equals(field(menu, MyProfileMenuDialogFragment.class, "hasBlogItem")));
        return menu;
    }

    @Test
    public void ownProfileMenuLeadsToTheEditorsItHasContentFor() throws Exception {
        // One gallery photo gives the menu gallery content, while the blog stays empty.
        TestServer.newGalleryPhoto((int) me.getId(), "My carp", "https://img.example/m.jpg");
        MainActivity a = profile(me.getId());
        ProfileFragment p = ownProfile(a);
        MyProfileMenuDialogFragment menu = openMenu(p);
        assertEquals(Boolean.TRUE, field(menu, MyProfileMenuDialogFragment.class, "hasGalleryItem"));
        // No blog post: the blog editor is greyed out and the tap does nothing.
        menu.requireView().findViewById(R.id.blog_menu_edit).performClick();
        // Runs any posted work from the click before checking that nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isAdded());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        menu.requireView().findViewById(R.id.gallery_menu_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        // -1 is only the fallback for a missing extra, so this checks that the gallery editor
        // opens at start point 0.
        assertEquals(0, gallery.getIntExtra(MainActivity.ARG_START_POINT, -1));
        // The filters sit inside the ARG_DATA bundle and must name the own user and set the my
        // flag.
        Bundle filters = gallery.getBundleExtra(MainActivity.ARG_DATA).getBundle("filters");
        assertEquals(me.getId(), filters.getLong("id_user_show"));
        assertTrue(filters.getBoolean("my"));

        // Opens the menu anew and taps the profile entry; EditAboutFragment appearing in the
        // activity is the check.
        openMenu(p).requireView().findViewById(R.id.profile_menu_edit).performClick();
        Steps.await(() -> Steps.find(a.getSupportFragmentManager(), EditAboutFragment.class) != null);
    }

    /**
     * The app's own route: the menu's profile card, a new photo, the profile screen's restart
     * result, the main screen's restart at the menu, which reopens the own profile.
     */
    @Test
    public void changeOwnPhotoThroughTheCropperAndViewIt() throws Exception {
        TestServer.newGalleryPhoto((int) me.getId(), "My carp", "https://img.example/m.jpg");
        // The home screen is started at the menu with ARG_MAIN set.
        Intent start = MainActivity.createIntent(RuntimeEnvironment.getApplication(), MainActivity.START_POINT_MENU, null)
                .putExtra(MainActivity.ARG_MAIN, true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Steps.click(home.findViewById(R.id.profile_card));
        // The profile card starts the profile for a result; the test builds that MainActivity from
        // the recorded intent.
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        MainActivity a = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        ProfileFragment p = ownProfile(a);
        // The photo overlay starts the cropper for a result, and that intent is the one answered
        // below.
        inProfile(p, R.id.home_photo_over).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        // A real 40x40 green PNG is written so the returned URI points at a readable image file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GREEN);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(picture);
        // The file's URI serves as both the original and the cropped URI, with the other fields
        // empty or zero and sample size 1.
        Intent result = new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(uri, uri, null, new float[0], null, 0, null, 1));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, result);
        // After the result the profile screen finishes itself, and by then the server's photo_big
        // is expected to be set.
        Steps.await(a::isFinishing);
        assertTrue(!photo().isEmpty());

        // The profile's result goes back to home, which starts a restarted MainActivity, and that
        // one starts the own profile for a result again.
        shadowOf(home).receiveResult(open, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reopen = shadowOf(restarted).getNextStartedActivityForResult().intent;
        MainActivity again = Robolectric.buildActivity(MainActivity.class, reopen).setup().get();
        ProfileFragment mine = ownProfile(again);
        inProfile(mine, R.id.profile_profile_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the profile photo must open PhotoDetailDialog with the server's new photo URL as
        // its "url" argument.
        PhotoDetailDialog detail = Steps.find(again.getSupportFragmentManager(), PhotoDetailDialog.class);
        assertNotNull(detail);
        assertEquals(photo(), detail.requireArguments().getString("url"));
    }

    /**
     * optString returns "" when photo_big is absent, which is why the check above is on emptiness.
     */
    private String photo() {
        try {
            return new JSONObject(TestServer.profile((int) me.getId())).optString("photo_big");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void editAboutTextAndAVideo() throws Exception {
        MainActivity a = profile(me.getId());
        // With nothing about the user yet, the profile's "about" tab holds an empty row that opens the editor.
        ProfileFragment p = ownProfile(a);
        TabLayout profileTabs = (TabLayout) inProfile(p, R.id.profile_tabs);
        // Finds the "about" tab by its title text, not by its position, and selects it.
        for (int i = 0; i < profileTabs.getTabCount(); i++) {
            if (a.getString(R.string.profile_about).contentEquals(profileTabs.getTabAt(i).getText())) {
                profileTabs.getTabAt(i).select();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Steps.click(aboutRow(p));
        // Waits until the editor has a view and its about field, read by reflection, has been
        // loaded.
        Steps.await(() -> {
            EditAboutFragment f = Steps.find(a.getSupportFragmentManager(), EditAboutFragment.class);
            return f != null && f.getView() != null && field(f, EditAboutFragment.class, "about") != null;
        });
        EditAboutFragment edit = Steps.find(a.getSupportFragmentManager(), EditAboutFragment.class);
        // This button starts AddAboutPhotoActivity for a result; the test builds it from the
        // recorded intent.
        edit.requireView().findViewById(R.id.first_photo_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        ActivityController<AddAboutPhotoActivity> add = Robolectric.buildActivity(AddAboutPhotoActivity.class, request).setup();
        TabLayout tabs = add.get().findViewById(R.id.tabs);
        // The second tab holds the YouTube URL field filled in next.
        tabs.selectTab(tabs.getTabAt(1));
        ((EditText) add.get().findViewById(R.id.add_about_item_youtube_url)).setText("https://youtu.be/abcDEF12345");
        add.get().findViewById(R.id.add_about_send_btn).performClick();
        // Sending finishes the activity at once; its result code and intent are then passed back
        // to the profile's activity.
        assertTrue(add.get().isFinishing());
        shadowOf(a).receiveResult(request, shadowOf(add.get()).getResultCode(), shadowOf(add.get()).getResultIntent());
        // The server's about data must now hold the link as video_url_1, with type_1 equal to 2.
        Steps.await(() -> about().optString("video_url_1").equals("https://youtu.be/abcDEF12345"));
        assertEquals(2, about().optInt("type_1"));

        ((EditText) edit.requireView().findViewById(R.id.edit_about_text)).setText("Carp all year round");
        // Saving stores the text on the server, closes the editor and sets the editor's companion
        // updated flag.
        edit.requireView().findViewById(R.id.edit_about_save).performClick();
        Steps.await(() -> about().optString("about_me").contains("Carp all year round"));
        Steps.await(() -> Steps.find(a.getSupportFragmentManager(), EditAboutFragment.class) == null);
        assertTrue(EditAboutFragment.Companion.getUpdated());

        // The profile's "about" now holds the video.
        ProfileFragment mine = ownProfile(profile(me.getId()));
        Steps.await(() -> field(mine, ProfileFragment.class, "about") != null);
        AboutUser shown = (AboutUser) field(mine, ProfileFragment.class, "about");
        assertTrue(shown.getAbout().contains("Carp all year round"));
        assertEquals("abcDEF12345", shown.getGalleryItems().get(0).getVideoId());
    }

    /** The profile's empty "about" row (the content list's VIEW_TYPE_ABOUT_EDIT, 9), laid out. */
    private static android.view.View aboutRow(ProfileFragment p) {
        // Each poll measures and lays the list out at exactly 720x6000 px, so holders exist
        // without a real window; 720 px is the 360dp screen width at xhdpi.
        RecyclerView r = p.requireView().findViewById(R.id.profile_content_recycler);
        // A one-slot array carries the found row out of the lambda, whose captured locals must be
        // effectively final.
        android.view.View[] row = new android.view.View[1];
        Steps.await(() -> {
            r.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(6000, android.view.View.MeasureSpec.EXACTLY));
            r.layout(0, 0, 720, 6000);
            // Stops at the first position whose view type is 9 and that has a laid-out holder, or
            // when the adapter is missing or runs out of items.
            for (int pos = 0; r.getAdapter() != null && pos < r.getAdapter().getItemCount() && row[0] == null; pos++) {
                RecyclerView.ViewHolder h = r.getAdapter().getItemViewType(pos) == 9 ? r.findViewHolderForAdapterPosition(pos) : null;
                row[0] = h == null ? null : h.itemView;
            }
            return row[0] != null;
        });
        return row[0];
    }

    /**
     * Reads the user's about data from TestServer, turning a JSON parse error into a test failure.
     */
    private JSONObject about() {
        try {
            return new JSONObject(TestServer.about((int) me.getId()));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
