/*
 * Robolectric tests that send web links as view intents through DeepLinkActivity, check which
 * activity it starts and with which extras, and then give that intent to MainActivity to read the
 * start point and start data it chooses. follow resolves a link the way the package manager would,
 * runs DeepLinkActivity until it finishes and returns the next started activity. land creates
 * MainActivity from such an intent and returns its intent after create. Tests chain these two
 * helpers. The sharing test also drives the share menu through share to get a short link, follows
 * it twice and lands on the shared post.
 */
package cz.pritanex.pritanex.links;

import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.Steps.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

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
import cz.pritanex.pritanex.activity.DeepLinkActivity;
import cz.pritanex.pritanex.activity.LoginActivity;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.activity.ShareActivity;
import cz.pritanex.pritanex.dialog.ShareMenuDialogFragment;
import cz.pritanex.pritanex.gallery.GalleryPostTest;
import cz.pritanex.pritanex.model.User;

/** App links reach their screens through DeepLinkActivity; a post shared from its page gives a link back to it. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeepLinkTest {

    /**
     * The application under Robolectric, cast so tests can log users in; it is set again before
     * each test.
     */
    private PritaNexApp app;

    @Before
    public void setUp() {
        app = (PritaNexApp) RuntimeEnvironment.getApplication();
    }

    /** Opens a link as the manifest routes it and gives the activity DeepLinkActivity starts. */
    private Intent follow(String link) {
        // The BROWSABLE category is added, as a browser sends it, so that only activities whose
        // filters accept browsable links can match.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks that the manifest routes the link to DeepLinkActivity before running it; flags of
        // 0 ask resolveActivity for the best single match.
        assertEquals(DeepLinkActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // setup runs create, start and resume, so the activity has handled its intent by the time
        // it returns.
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        // Idling the main looper lets any work the activity posted to the main thread finish
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // DeepLinkActivity must finish itself after handing the link on.
        assertTrue(activity.isFinishing());
        // getNextStartedActivity removes the intent from the recorded queue, so each call to
        // follow consumes one start.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Where MainActivity, started with the link's intent, opens: its start point and start data. */
    private Intent land(Intent intent) {
        // Only create runs; the assertions read the result from getIntent, so they rely on create
        // writing start_point and start_data into the activity's intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).create().get();
        return main.getIntent();
    }

    @Test
    public void anAppLinkOpensTheScreenOfItsPathWithTheItemsId() throws Exception {
        app.logIn(user("links@example.com", "Meg"));
        // The tracking parameter is extra; only the id must come through to the screen.
        Intent next = follow("https://www.anglerhub.example/gallery/?id=5&utm_source=link");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_deep_link_flag", false));
        // The full link, tracking parameter included, is passed on unchanged.
        assertEquals("https://www.anglerhub.example/gallery/?id=5&utm_source=link", next.getStringExtra("deep_link_uri"));
        // The id travels as a string here, and after landing it becomes a long detail_id.
        assertEquals("5", next.getStringExtra("id"));
        Intent landed = land(next);
        assertEquals(MainActivity.START_POINT_GALLERY, landed.getIntExtra("start_point", -1));
        // The query's id 5 ends up as the long 5 under detail_id in start_data.
        assertEquals(5, landed.getBundleExtra("start_data").getLong("detail_id"));
        assertEquals(2, landed.getBundleExtra("start_data").getInt("bind_type"));
    }

    @Test
    public void theLinkTable() throws Exception {
        app.logIn(user("table@example.com", "Meg"));
        // Each row holds a link, the expected start point, a key in start_data and its expected
        // value; a null key checks only the start point. assertEquals compares boxed objects, so
        // the value types matter: 4L and 4 are not equal.
        Object[][] cases = {
                {"https://www.anglerhub.example/blog/", MainActivity.START_POINT_BLOG, "bind_type", 1},
                {"https://www.anglerhub.example/bazaar/?id=4", MainActivity.START_POINT_MARKETPLACE, "detail_id", 4L},
                {"https://www.anglerhub.example/gps/?id=3&tag=promo_ground", MainActivity.START_POINT_GPS, "category", "promo_ground"},
                {"https://www.anglerhub.example/guide/?id=6", MainActivity.START_POINT_GPS, "category", "guide"},
                {"https://www.anglerhub.example/my-spots/?id=7", MainActivity.START_POINT_GPS, "id", 7L},
                {"https://www.anglerhub.example/saved/blog", MainActivity.START_POINT_BLOG, "bind_type", 100},
                {"https://www.anglerhub.example/create-guide", MainActivity.START_POINT_GPS, "bind_type", 101},
                {"https://www.anglerhub.example/ambassadors", MainActivity.START_POINT_GUIDE, "c_position", 1},
                {"https://www.anglerhub.example/community/users", MainActivity.START_POINT_GUIDE, null, null},
                {"https://www.anglerhub.example/timeline", MainActivity.START_POINT_HOME, null, null},
                {"https://www.anglerhub.example/user/?id=9", MainActivity.START_POINT_PROFILE, "id", 9L},
                {"https://www.anglerhub.example/marketplace", MainActivity.START_POINT_MARKETPLACE, null, null},
        };
        for (Object[] c : cases) {
            // Each link takes the full path: resolution, DeepLinkActivity, then MainActivity's
            // create.
            Intent landed = land(follow((String) c[0]));
            // The link is the assertion message, so a failure names its row.
            assertEquals((String) c[0], c[1], landed.getIntExtra("start_point", -1));
            if (c[2] != null) {
                // Bundle.get returns the boxed value, which must match the row in type as well,
                // for example a Long 7 for the my-spots link rather than an Integer 7.
                assertEquals((String) c[0], c[3], landed.getBundleExtra("start_data").get((String) c[2]));
            }
        }
    }

    @Test
    public void activationLinksGoToLoginAndOtherLinksToTheMainScreen() {
        // The activation mail's link.
        Intent login = follow("https://www.appsite.example/account-activation/?id=42&hash=ab12&lang=cs");
        // Activation links go to LoginActivity rather than MainActivity, with activate set and the
        // query's id, hash and lang copied as string extras.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("activate", false));
        assertEquals("42", login.getStringExtra("id"));
        assertEquals("ab12", login.getStringExtra("hash"));
        assertEquals("cs", login.getStringExtra("lang"));

        // A link on the other host with action=activate also counts as activation; because its
        // query has no id or lang, the extras fall back to "0" and "en".
        Intent defaults = follow("https://www.anglerhub.example/?action=activate");
        assertEquals("0", defaults.getStringExtra("id"));
        assertEquals("en", defaults.getStringExtra("lang"));

        Intent other = follow("https://www.anglerhub.example/about");
        // A path with no known screen still opens MainActivity, but the deep-link flag stays
        // unset.
        assertEquals(MainActivity.class.getName(), other.getComponent().getClassName());
        assertFalse(other.getBooleanExtra("is_deep_link_flag", false));
    }

    @Test
    public void aDynamicLinkIsResolvedToTheLinkItCarries() {
        // The target is percent-encoded in the link parameter. DeepLinkActivity does not route it
        // to a screen; it starts itself again with the decoded inner link as data.
        Intent again = follow("https://app.anglerhub.example/?link=" + Uri.encode("https://www.anglerhub.example/blog/?id=8"));
        assertEquals(DeepLinkActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("https://www.anglerhub.example/blog/?id=8", again.getData().toString());
        // A second pass through DeepLinkActivity routes the inner link and yields the id 8.
        Intent next = follow(again.getData().toString());
        assertEquals("8", next.getStringExtra("id"));

        // Nothing to resolve: the main screen.
        Intent none = follow("https://app.anglerhub.example/xyz");
        // A path on the short-link host with no link parameter falls back to MainActivity.
        assertEquals(MainActivity.class.getName(), none.getComponent().getClassName());
    }

    /** Taps the share button, then that row of the share menu; gives the activity the share starts. */
    private static Intent share(MainActivity activity, View shareButton, int menuRow) {
        Steps.click(shareButton);
        // The menu is looked up in the activity's fragment manager, so it has to be shown there
        // and not as a child of the page.
        ShareMenuDialogFragment menu = Steps.find(activity.getSupportFragmentManager(), ShareMenuDialogFragment.class);
        Steps.click(menu.requireView().findViewById(menuRow));
        // peek waits for the start without consuming it; the get below then takes it off the
        // queue.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sharingAPostGivesTheChooserADynamicLinkThatLeadsBackToThePost() throws Exception {
        User me = user("sharer@example.com", "Meg");
        app.logIn(me);
        // The post is created on the test server for this user, so its id is known before the link
        // is built.
        int post = TestServer.newGalleryPhoto((int) me.getId(), "Big carp", "");
        // The post opened by its app link, then shared from its page.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, follow("https://www.anglerhub.example/gallery/?id=" + post)).setup().get();
        // The page is looked up by the post's id and appears only once its data has loaded, so the
        // test waits for it.
        await(() -> GalleryPostTest.pageOf(a.getSupportFragmentManager(), post) != null);
        View shareButton = GalleryPostTest.pageOf(a.getSupportFragmentManager(), post).requireView().findViewById(R.id.gallery_detail_share);

        // The out-of-app row wraps an ACTION_SEND intent in a chooser, and the shared text is the
        // link.
        Intent chooser = share(a, shareButton, R.id.share_menu_out_app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared link is on the short-link host, not the post's own path.
        assertTrue(link, link.startsWith("https://app.anglerhub.example/"));
        // The first follow unwraps the short link into the post's app link, the second routes that
        // to MainActivity, and land reads the start data.
        Intent landed = land(follow(follow(link).getData().toString()));
        assertEquals(MainActivity.START_POINT_GALLERY, landed.getIntExtra("start_point", -1));
        // post is an int widened to long for the comparison, so the ids must match exactly.
        assertEquals(post, landed.getBundleExtra("start_data").getLong("detail_id"));

        // In the app: ShareActivity gets the link, resolves it and reads the post out of it.
        Intent inApp = share(a, shareButton, R.id.share_menu_in_app);
        assertEquals(ShareActivity.class.getName(), inApp.getComponent().getClassName());
        // ShareActivity is run like DeepLinkActivity in follow: set up, looper idled, then
        // expected to finish after starting its target.
        ShareActivity shared = Robolectric.buildActivity(ShareActivity.class, inApp).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shared.isFinishing());
        Intent resolved = shadowOf(shared).getNextStartedActivity();
        // startsWith leaves room for further query parameters after the id.
        assertTrue(resolved.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://www.anglerhub.example/gallery/?id=" + post));
    }
}
