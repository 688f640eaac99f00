/*
 * Checks that the gallery's default feed, started in MainActivity, puts a header row first and the
 * user's photos right after it, and that the grid sizes and lays out those rows. The test seeds
 * three photos on the test server and waits until the gallery fragment has items, then reads view
 * types and span sizes from the list fragment's recycler and adapter.
 */
package cz.pritanex.pritanex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.Steps;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.GalleryAdapter;
import cz.pritanex.pritanex.fragment.GalleryFragment;
import cz.pritanex.pritanex.fragment.GalleryListFragment;
import cz.pritanex.pritanex.model.User;

/**
 * The default gallery, opened through MainActivity against the replacement server, shows its
 * header row and the user's photos as the top of the week.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryListTest {

    private PritaNexApp app;
    private User me;

    @Before
    public void setUp() {
        app = (PritaNexApp) RuntimeEnvironment.getApplication();
        // The logged-in user owns the seeded photos, so the feed has posts of theirs to put after
        // the header.
        me = Steps.logIn("angler");
    }

    @Test
    public void defaultGalleryShowsHeaderAndTopPhotos() throws Exception {
        // Three posts by the user guarantee at least that many photos for the feed to show.
        for (int i = 0; i < 3; i++) {
            TestServer.newGalleryPhoto((int) me.getId(), "Pike " + i, "");
        }
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.START_POINT_GALLERY, null)).setup();
        // Runs main-thread work queued or delayed within one second, so the activity's fragments
        // attach and start loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainActivity a = c.get();
        Steps.await(() -> {
            GalleryFragment g = Steps.find(a.getSupportFragmentManager(), GalleryFragment.class);
            return g != null && !g.getItems().isEmpty();
        });
        GalleryListFragment list = Steps.find(a.getSupportFragmentManager(), GalleryListFragment.class);
        assertNotNull(list);
        RecyclerView recycler = list.getView().findViewById(R.id.gallery_recycler);
        GalleryAdapter adapter = (GalleryAdapter) recycler.getAdapter();
        // The adapter can still be filling after the gallery has items; more than one row means
        // the header plus at least one photo.
        Steps.await(() -> adapter.getItemCount() > 1);
        int photos = Steps.find(a.getSupportFragmentManager(), GalleryFragment.class).getItems().size();
        // At least three, because the feed may also hold posts besides the ones made here.
        assertTrue(photos >= 3);
        // The header row leads the default list, the week's top photos follow it.
        assertTrue(adapter.getItemCount() >= photos + 1);
        assertEquals(3, adapter.getItemViewType(0));
        // Checks the rows after the header up to the ninth or the last photo, whichever comes
        // first: with three photos that is rows 1 to 3.
        for (int row = 1; row <= Math.min(9, photos); row++) {
            assertEquals(0, adapter.getItemViewType(row));
        }
        // On the grid of six columns the header takes a whole row, the top photos a third each.
        GridLayoutManager grid = (GridLayoutManager) recycler.getLayoutManager();
        assertEquals(6, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(1));
        // 720 by 1280 pixels is the config's 360 by 640 dp screen at xhdpi's double density;
        // measuring and laying out makes the recycler create its child views.
        recycler.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
        // More than one child shows the rows are really laid out, not only counted by the adapter.
        assertTrue(recycler.getChildCount() > 1);
    }
}
