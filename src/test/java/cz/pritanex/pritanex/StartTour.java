/*
 * Walks through the app from its first screen as a user would and records each screen it reaches.
 * tour repeats one cycle per screen. settle lets the looper and background work finish, then show
 * writes a numbered PNG of the window and prints its visible texts. A ViewPager located by find is
 * paged through and skipped, and the next activity is built from the intent the screen started.
 * The shot counter is shared by every show call, so the file names number the captures in order
 * across all screens.
 */
package cz.pritanex.pritanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.TestServer;
import cz.pritanex.pritanex.activity.SplashActivity;
import cz.pritanex.pritanex.model.User;

/**
 * The start command (README): launches SplashActivity against the replacement API server, follows
 * the screens it opens, saves a PNG of each to target/screens/ and prints each screen's class and
 * visible texts. With -Dstart.user=EMAIL the server gets that account and the app its stored
 * login first, so the start goes to the main screen. Not a test: surefire runs it only by name.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTour {

    /**
     * Incremented before use, so the first capture is named 01-SplashActivity.png and later
     * captures keep counting across screens.
     */
    private int shot;

    @Test
    public void tour() throws Exception {
        String email = System.getProperty("start.user", "");
        // With the property unset the default is empty, so no account is made and the tour starts
        // logged out.
        if (!email.isEmpty()) {
            Object[] account = TestServer.newUser(email, System.getProperty("start.password", "secret"));
            User user = new User();
            // The server account comes back as an array holding its id and its login hash, both of
            // which the app's stored login needs.
            user.setId(((Integer) account[0]).longValue());
            user.setHash((String) account[1]);
            user.setEmail(email);
            user.setGoogleId("");
            ((PritaNexApp) RuntimeEnvironment.getApplication()).logIn(user);
        }
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At most twelve screens are visited, which ends the tour even if screens keep starting
        // one another.
        for (int step = 0; step < 12 && current != null; step++) {
            settle();
            show(current);
            ViewPager pager = find(current.getWindow().getDecorView(), ViewPager.class);
            if (pager != null && pager.getAdapter() != null) {
                // Page 0 was already captured by the show call above, so paging starts at 1;
                // setCurrentItem without smooth scrolling shows the page at once.
                for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                    pager.setCurrentItem(page, false);
                    settle();
                    show(current);
                }
                // Tapping skip on a pager screen is what leads it on to the next activity.
                View skip = current.findViewById(R.id.tuto_skip);
                if (skip != null) {
                    skip.performClick();
                }
            }
            // Gives delayed navigation a second and a half of looper time before asking which
            // activity was started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // The next activity is built from the started intent itself, so its extras reach the
            // new screen as they would on a device.
            current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }

    private static void settle() throws InterruptedException {
        // Idling alone runs only what is already queued; the real sleeps in between let background
        // threads, such as network replies, post their results, about one second in all.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        File dir = new File("target/screens");
        dir.mkdirs();
        String name = String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName());
        // A window that has not been laid out has zero size and cannot back a bitmap; its texts
        // are still printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + name + "  " + activity.getClass().getName());
        System.out.println("   " + String.join(" | ", texts));
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // A view scrolled or clipped fully out of sight has no visible rect, so its text is left
        // out.
        if (view instanceof TextView && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Searches depth-first and returns the first match in child order, or null when there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
