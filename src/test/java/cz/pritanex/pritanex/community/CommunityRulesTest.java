/*
 * Checks the guards around the community and profile screens. It covers what the Google contacts
 * page shows after a cancelled sign-in and after one for an address with no contacts. It also
 * checks that a new profile photo waits for storage permission and a finished crop, and that the
 * about-media form refuses to send without content. Sign-in, permission and crop results are fed
 * in by hand, through the activity shadow's receiveResult or a direct onRequestPermissionsResult
 * call. The server is then asked whether anything changed.
 */
package cz.pritanex.pritanex.community;

import static cz.pritanex.pritanex.community.CommunityKit.inProfile;
import static cz.pritanex.pritanex.community.CommunityKit.open;
import static cz.pritanex.pritanex.community.CommunityKit.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.Steps;
import cz.pritanex.pritanex.activity.AddAboutPhotoActivity;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.fragment.FindFriendsGmailFragment;
import cz.pritanex.pritanex.fragment.GuideFragment;
import cz.pritanex.pritanex.fragment.ProfileFragment;
import cz.pritanex.pritanex.model.User;

/** The rules the community and profile jobs rest on: refused sign-in, permissions, empty input. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommunityRulesTest {

    private User me;

    @Before
    public void setUp() {
        // Signs in a fresh user tagged rules before each test.
        me = Steps.logIn("rules");
    }

    @Test
    public void googleContactsAfterACancelledSignInAndForAnAccountWithoutFriends() throws Exception {
        Bundle data = new Bundle();
        // Opens the guide at its friends page, which holds the Google contacts fragment.
        data.putInt("position", GuideFragment.POSITION_FRIENDS);
        MainActivity a = open(MainActivity.START_POINT_GUIDE, data, false);
        Steps.await(() -> {
            FindFriendsGmailFragment f = Steps.find(a.getSupportFragmentManager(), FindFriendsGmailFragment.class);
            return f != null && f.getView() != null;
        });
        FindFriendsGmailFragment gmail = Steps.find(a.getSupportFragmentManager(), FindFriendsGmailFragment.class);
        View login = gmail.requireView().findViewById(R.id.login_google);
        // Before any sign-in the no-results view is hidden, so its later VISIBLE state comes from
        // the empty answer.
        assertEquals(View.GONE, gmail.requireView().findViewById(R.id.manage_gps_no_results).getVisibility());
        login.performClick();
        // The cancelled result is delivered to the pending sign-in request, and idling the looper
        // lets the error dialog appear.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // After a refusal the login button is still shown.
        assertEquals(View.VISIBLE, login.getVisibility());
        // The dialog is dismissed so the next getLatestDialog or click is not affected by it.
        error.dismiss();

        login.performClick();
        // The second sign-in uses a fresh address that TestServer has no contacts for, so no
        // friends come back.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                SignInActivity.resultIntent("lonely" + System.nanoTime() + "@gmail.example", null));
        View none = gmail.requireView().findViewById(R.id.manage_gps_no_results);
        Steps.await(() -> none.getVisibility() == View.VISIBLE);
        // The contacts list has no rows.
        assertEquals(0, ((RecyclerView) gmail.requireView().findViewById(R.id.recycler)).getAdapter().getItemCount());
        // The progress view is hidden, which shows the load finished rather than stalled.
        assertEquals(View.GONE, gmail.requireView().findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void ownPhotoNeedsStorageAccessAndACompletedCrop() throws Exception {
        MainActivity a = profile(me.getId());
        Steps.await(() -> {
            ProfileFragment p = Steps.find(a.getSupportFragmentManager(), ProfileFragment.class);
            // isMe must be true, since only the user's own profile offers the photo change.
            return p != null && p.getView() != null && p.isMe();
        });
        ProfileFragment p = Steps.find(a.getSupportFragmentManager(), ProfileFragment.class);
        // inProfile lays out the profile rows to reach the photo overlay before it is tapped.
        inProfile(p, R.id.home_photo_over).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Storage access is asked for first, instead of the cropper.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        // No second activity was started, so the cropper did not open alongside the permission
        // request.
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // Refused: still no cropper. Granted: the cropper opens.
        p.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // The permission is granted in the shadow application before the granted result is
        // delivered, so both agree.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        p.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // After the grant, the next started activity is the cropper, whose intent is kept to
        // answer below.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;

        // A crop left with Back uploads nothing.
        shadowOf(a).receiveResult(crop, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling, sleeping and idling again gives any upload started off the main thread time to
        // post back before the server is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The server profile still has no photo.
        assertEquals("", new JSONObject(TestServer.profile((int) me.getId())).optString("photo"));
    }

    @Test
    public void aboutMediaNeedsAVideoLinkOrAPicture() {
        // Built with no intent extras, so the form starts empty.
        AddAboutPhotoActivity add = Robolectric.buildActivity(AddAboutPhotoActivity.class).setup().get();
        add.findViewById(R.id.add_about_send_btn).performClick();
        assertEquals(add.getString(R.string.alert_add_image), ShadowToast.getTextOfLatestToast());
        // Each refused send leaves the activity open rather than finishing it.
        assertFalse(add.isFinishing());

        TabLayout tabs = add.findViewById(R.id.tabs);
        // Tab 1 switches the form to its video link input.
        tabs.selectTab(tabs.getTabAt(1));
        ((EditText) add.findViewById(R.id.add_about_item_youtube_url)).setText("   ");
        add.findViewById(R.id.add_about_send_btn).performClick();
        // A link of only spaces gets the same refusal as no link, so blank input counts as
        // missing.
        assertEquals(add.getString(R.string.alert_add_youtube_url), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }
}
