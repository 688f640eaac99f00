/*
 * Checks where SplashActivity sends the user: to the tutorial on a first run, to the login after
 * that, and to the main screen with the stored user id when logged in. Without a network it shows
 * a no-connection dialog, and its positive button retries. Each test clears the "app" preferences
 * first, so every test starts as a first run. The next started activity is read from the
 * application's shadow after the main looper has run the splash's delayed work.
 */
package cz.pritanex.pritanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cz.pritanex.pritanex.activity.LoginActivity;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.activity.SplashActivity;
import cz.pritanex.pritanex.activity.TutorialActivity;
import cz.pritanex.pritanex.util.NoConnectionDialog;

@RunWith(AppTestRunner.class)
public class SplashActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the cleared preferences are written before the activity
        // reads them.
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().clear().commit();
    }

    private Intent startSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the looper clock by a second, so work the splash posts with a delay runs before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensTheTutorialOnce() {
        Intent intent = startSplash();
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
        // The second start goes to the login, so the first start left a mark in preferences that
        // the tutorial was shown.
        assertEquals(LoginActivity.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void loggedInUserGoesToTheGalleryWithItsId() {
        // These values are read as a stored login: the splash is expected to open MainActivity
        // with start_point 0 and the user_id 42 in start_data.
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit()
                .putBoolean("logged_in", true).putLong("user_id", 42).putString("user_hash", "h").commit();
        Intent intent = startSplash();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("start_point", -1));
        assertEquals(42, intent.getBundleExtra("start_data").getLong("id"));
        assertTrue(intent.getBooleanExtra("action_main", false));
    }

    @Test
    public void withoutNetworkItShowsTheDialogAndTriesAgain() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the original connection can be restored before the retry.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Without a network nothing is started within two seconds; instead the dialog is added
        // under its class's simple name as tag.
        assertNull(shadowOf(app).getNextStartedActivity());
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(NoConnectionDialog.class.getSimpleName());
        assertNotNull(dialog);

        // Restoring the network before pressing the positive button lets the retry pass the
        // connection check; since preferences were cleared, it leads to the tutorial.
        shadowOf(cm).setActiveNetworkInfo(network);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(TutorialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
