/*
 * Checks that a gallery banner set up for the user's country appears over the gallery feed on its
 * own and that tapping it opens the banner's link. The banner and the user's country are stored on
 * TestServer before the gallery opens, and the test waits for the tip view and then for the timed
 * dialog.
 */
package cz.pritanex.pritanex.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.Steps;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.BannerDialog;
import cz.pritanex.pritanex.fragment.GalleryListFragment;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.rest.BannerEndpoint;

/** The banner of the user's country over the gallery's feed; in a class of its own, for a downloaded banner stays for the whole run. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryBannerTest {

    @Test
    public void bannerOfTheUsersCountryOpensOverTheFeedAndLeadsToItsPage() throws Exception {
        // Created with id 71 for the gallery category and lowercase "sk", which matches the
        // country set below.
        TestServer.newBanner(71, BannerEndpoint.CATEGORY_GALLERY, "sk", 3, "https://fishing.example/offer");
        User me = Steps.logIn("banner");
        TestServer.setCountry((int) me.getId(), "SK");
        // One photo gives the feed content to show.
        TestServer.newGalleryPhoto((int) me.getId(), "Carp", "");
        MainActivity a = GalleryPostTest.openGallery((PritaNexApp) RuntimeEnvironment.getApplication());
        View tip = Steps.find(a.getSupportFragmentManager(), GalleryListFragment.class).requireView().findViewById(R.id.gallery_tip);
        Steps.await(() -> tip.getVisibility() == View.VISIBLE);
        // It opens by itself five seconds later.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        BannerDialog banner = GalleryPostTest.awaitFragment(a, BannerDialog.class);
        banner.requireView().findViewById(R.id.display).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The display button starts a plain ACTION_VIEW intent rather than one for a result,
        // carrying the banner's URL.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://fishing.example/offer", web.getDataString());
    }
}
