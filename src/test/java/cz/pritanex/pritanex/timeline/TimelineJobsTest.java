/*
 * Exercises the home timeline and its stories under Robolectric on a fixed 360x640 dp xhdpi
 * screen. setUp logs a fresh user in, and each test seeds users, follows, gallery posts or stories
 * straight into the TestServer before openHome starts MainActivity at the home point. Helpers find
 * fragments in the managers, lay out recyclers by hand at that screen's pixel size, tap entries of
 * the stories row and wait for the story player. Outcomes are read back from the server, or from
 * StoriesPagerFragment's companion, which holds the users and items being played. Because server
 * calls finish off the test thread, checks poll with await and the main looper is idled or
 * advanced. Video stories are added by answering the picker and trimmer activity results by hand.
 */
package cz.pritanex.pritanex.timeline;

import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.Steps.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.Steps;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.chat.ChatSteps;
import cz.pritanex.pritanex.dialog.GalleryPagerDialog;
import cz.pritanex.pritanex.dialog.TimelineHelpDialog;
import cz.pritanex.pritanex.dialog.OutOfLimitsDialog;
import cz.pritanex.pritanex.dialog.StoryDetailMenuDialogFragment;
import cz.pritanex.pritanex.dialog.StoryInfoDialog;
import cz.pritanex.pritanex.dialog.StoryReactionsListDialogFragment;
import cz.pritanex.pritanex.dialog.StorySavedDialog;
import cz.pritanex.pritanex.dialog.TimelineMenuDialogFragment;
import cz.pritanex.pritanex.dialog.help.StoryDetailHelpDialog;
import cz.pritanex.pritanex.fragment.AddStoryFragment;
import cz.pritanex.pritanex.fragment.GalleryListFragment;
import cz.pritanex.pritanex.fragment.StoriesPagerFragment;
import cz.pritanex.pritanex.fragment.StoryCountryPickerDialogFragment;
import cz.pritanex.pritanex.fragment.StoryDetailFragment;
import cz.pritanex.pritanex.fragment.TimelineFragment;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.StoryItem;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.util.Helpers;
import cz.pritanex.pritanex.view.DynamicDetailPhotoView;
import cz.pritanex.pritanex.view.DynamicHeightNetworkImageView;
import cz.pritanex.pritanex.view.RectangleGalleryGridItem;
import cz.pritanex.pritanex.video.ui.ActVideoTrimmer;

/** The home timeline and its stories: the followed users' feed, the add menu, browsing, playing and adding stories. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TimelineJobsTest {

    private PritaNexApp app;
    /**
     * The user setUp logs in; tests seed content under its id and check what it viewed or stored.
     */
    private User me;

    @Before
    public void setUp() {
        app = (PritaNexApp) RuntimeEnvironment.getApplication();
        me = Steps.logIn("timeline");
    }

    /**
     * The home screen, shown once the user's profile is in: a stories row built before it rebuilds
     * itself when the profile comes, and loses its first page if the next one is being asked then.
     */
    private MainActivity openHome() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.START_POINT_HOME, null, false)).create();
        MainActivity a = home.get();
        await(() -> a.getLoggedUser().getUserInfo() != null);
        // The rest of the lifecycle then runs up to being the resumed top activity. A second of
        // main-looper time lets the home screen's posted and delayed work settle.
        home.start().postCreate(null).resume().visible().topActivityResumed(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    /**
     * Collects the ids as Long, so callers must pass long values: an int id boxed as Integer never
     * equals a Long in contains.
     */
    private static List<Long> ids(List<GalleryItem> items) {
        List<Long> ids = new ArrayList<>();
        for (GalleryItem i : items) {
            ids.add(i.getId());
        }
        return ids;
    }

    @Test
    public void timelineShowsFollowedUsersPostsInCellsThatOpenThem() throws Exception {
        // Appending System.nanoTime gives each created user a distinct email.
        int friend = (Integer) TestServer.newUser("friend" + System.nanoTime() + "@example.com", "secret")[0];
        int stranger = (Integer) TestServer.newUser("stranger" + System.nanoTime() + "@example.com", "secret")[0];
        TestServer.follow((int) me.getId(), friend);
        int video = TestServer.newGalleryPhoto(friend, "Friend's zander", "https://img.example/v.jpg");
        // Setting the item's type to 2 makes this post the one the test expects in the plain video
        // cell below.
        TestServer.setItemData(video, "type", 2);
        int followed = TestServer.newGalleryPhoto(friend, "Friend's carp", "https://img.example/f.jpg");
        int other = TestServer.newGalleryPhoto(stranger, "Stranger's pike", "https://img.example/s.jpg");
        MainActivity a = openHome();
        // Polls until the timeline fragment exists and holds both of the friend's posts. The
        // stranger's post is checked absent only after that, once the feed has loaded.
        await(() -> {
            TimelineFragment t = find(a.getSupportFragmentManager(), TimelineFragment.class);
            return t != null && ids(t.getItems()).contains((long) followed) && ids(t.getItems()).contains((long) video);
        });
        TimelineFragment t = find(a.getSupportFragmentManager(), TimelineFragment.class);
        assertFalse(ids(t.getItems()).contains((long) other));

        // One post a row: a photo in a zoomable cell, a video in a plain one.
        GalleryListFragment list = find(a.getSupportFragmentManager(), GalleryListFragment.class);
        RecyclerView recycler = list.requireView().findViewById(R.id.gallery_recycler);
        View videoCell = cellOf(recycler, "Friend's zander");
        assertTrue(videoCell.findViewById(R.id.gallery_grid_image) instanceof DynamicHeightNetworkImageView);
        View photoCell = cellOf(recycler, "Friend's carp");
        assertTrue(photoCell.findViewById(R.id.root_view) instanceof RectangleGalleryGridItem);
        assertTrue(photoCell.findViewById(R.id.gallery_grid_image) instanceof DynamicDetailPhotoView);
        // A single tap on the photo opens the post in the pager.
        Steps.touch(photoCell.findViewById(R.id.root_view));
        // The pager is looked for in the list fragment's child manager, where the tap shows it.
        await(() -> find(list.getChildFragmentManager(), GalleryPagerDialog.class) != null);
    }

    /** The row of the timeline whose texts hold the post's name, scrolled to and laid out. */
    private static View cellOf(RecyclerView recycler, String name) {
        // Only laid-out positions have view holders. So each position is scrolled to, the recycler
        // measured and laid out at 720x1280 px (the 360x640 dp screen at xhdpi's factor of 2), and
        // the looper idled, before the holder is looked up.
        for (int p = 0; p < recycler.getAdapter().getItemCount(); p++) {
            recycler.scrollToPosition(p);
            recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 720, 1280);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder h = recycler.findViewHolderForAdapterPosition(p);
            // The first row whose collected texts contain the name is returned.
            if (h != null && ChatSteps.texts(h.itemView).contains(name)) {
                return h.itemView;
            }
        }
        // Running out of rows fails the test with the name sought.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void timelineHelpShowsOnceAndAgainWhenTheGalleryLeadsToTheStories() throws Exception {
        MainActivity a = openHome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The help shows on the first home opening; after its dismiss button, opening home again
        // shows none.
        await(() -> find(a.getSupportFragmentManager(), TimelineHelpDialog.class) != null);
        find(a.getSupportFragmentManager(), TimelineHelpDialog.class).requireView().findViewById(R.id.dismiss).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity again = openHome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(find(again.getSupportFragmentManager(), TimelineHelpDialog.class));

        // The stories button of the gallery's header opens the timeline with its help once more.
        TestServer.newGalleryPhoto((int) me.getId(), "Bream", "");
        MainActivity g = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.START_POINT_GALLERY, null, false)).setup().get();
        await(() -> {
            GalleryListFragment l = find(g.getSupportFragmentManager(), GalleryListFragment.class);
            return l != null && l.getView() != null && ((RecyclerView) l.requireView().findViewById(R.id.gallery_recycler)).getAdapter().getItemCount() > 1;
        });
        RecyclerView feed = find(g.getSupportFragmentManager(), GalleryListFragment.class).requireView().findViewById(R.id.gallery_recycler);
        // The feed is measured and laid out by hand so the header's button is a child view that
        // findViewById can reach.
        feed.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 720, 1280);
        Steps.click(feed.findViewById(R.id.gallery_header_stories_all));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> find(g.getSupportFragmentManager(), TimelineHelpDialog.class) != null);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> storyRow(GalleryListFragment list) {
        try {
            java.lang.reflect.Field f = GalleryListFragment.class.getDeclaredField("stories");
            f.setAccessible(true);
            return (List<Object>) f.get(list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The laid-out row of users with stories on the home timeline. */
    private static RecyclerView storiesRecycler(MainActivity a) {
        RecyclerView r = a.findViewById(R.id.stories_recycler);
        // Laid out at 720x200 px, the full screen width, so the row's first entries get view
        // holders for the taps that follow.
        r.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 720, 200);
        shadowOf(Looper.getMainLooper()).idle();
        return r;
    }

    /** Taps the timeline's add icon once the user's profile is in. */
    private static void openMenu(MainActivity a) throws InterruptedException {
        await(() -> find(a.getSupportFragmentManager(), GalleryListFragment.class) != null);
        await(() -> a.getLoggedUser().getUserInfo() != null);
        GalleryListFragment list = find(a.getSupportFragmentManager(), GalleryListFragment.class);
        View add = list.requireView().findViewById(R.id.gallery_add);
        // A missing icon fails here instead of as a NullPointerException on the click.
        assertNotNull(add);
        add.performClick();
    }

    @Test
    public void addMenuWithinDailyLimits() throws Exception {
        MainActivity a = openHome();
        openMenu(a);
        await(() -> find(a.getSupportFragmentManager(), TimelineMenuDialogFragment.class) != null);
        TimelineMenuDialogFragment menu = find(a.getSupportFragmentManager(), TimelineMenuDialogFragment.class);
        TextView story = menu.requireView().findViewById(R.id.story_menu_add_text);
        // The story entry turning white is taken as the sign that a story may be added; tapping it
        // then opens the add screen.
        await(() -> story.getCurrentTextColor() == Color.WHITE);
        menu.requireView().findViewById(R.id.story_menu_add).performClick();
        await(() -> find(a.getSupportFragmentManager(), AddStoryFragment.class) != null);
    }

    @Test
    public void addMenuOverTheStoryLimitShowsOutOfLimits() throws Exception {
        // Five stories already on the server for the user are what this test treats as the daily
        // limit reached.
        for (int i = 0; i < 5; i++) {
            TestServer.newStory((int) me.getId(), 58);
        }
        MainActivity a = openHome();
        openMenu(a);
        await(() -> find(a.getSupportFragmentManager(), TimelineMenuDialogFragment.class) != null);
        TimelineMenuDialogFragment menu = find(a.getSupportFragmentManager(), TimelineMenuDialogFragment.class);
        TextView story = menu.requireView().findViewById(R.id.story_menu_add_text);
        TextView gallery = menu.requireView().findViewById(R.id.gallery_menu_add_text);
        // Over the limit, the story entry greys to #A3A3A3 while the gallery entry stays white.
        await(() -> story.getCurrentTextColor() == Color.parseColor("#A3A3A3") && gallery.getCurrentTextColor() == Color.WHITE);
        menu.requireView().findViewById(R.id.story_menu_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The out-of-limits dialog is found by its simple class name as tag in the menu's child
        // manager, and no add screen opens.
        assertNotNull(menu.getChildFragmentManager().findFragmentByTag(OutOfLimitsDialog.class.getSimpleName()));
        assertNull(find(a.getSupportFragmentManager(), AddStoryFragment.class));
    }

    /** The stories row once it holds the given entry and the user's own entry is in. */
    private static RecyclerView rowWith(MainActivity a, int index) throws InterruptedException {
        // Waits until the private stories list has more than index entries, its first entry is set
        // and the row's view exists. Then it lays the row out so the holder at index can be
        // clicked.
        await(() -> {
            GalleryListFragment l = find(a.getSupportFragmentManager(), GalleryListFragment.class);
            return l != null && storyRow(l).size() > index && storyRow(l).get(0) != null && a.findViewById(R.id.stories_recycler) != null;
        });
        return storiesRecycler(a);
    }

    /** Taps an entry of the stories row and waits for the story player. */
    private static StoryDetailFragment play(MainActivity a, int index) throws InterruptedException {
        // The holder lookup relies on the layout rowWith just did. Both the pager and the story
        // detail inside it are awaited before returning.
        rowWith(a, index).findViewHolderForAdapterPosition(index).itemView.performClick();
        await(() -> find(a.getSupportFragmentManager(), StoriesPagerFragment.class) != null);
        await(() -> find(a.getSupportFragmentManager(), StoryDetailFragment.class) != null);
        return find(a.getSupportFragmentManager(), StoryDetailFragment.class);
    }

    /** Opens the home timeline and taps the first user of the stories row. */
    private MainActivity playFirstStoryUser() throws Exception {
        MainActivity a = openHome();
        // Position 2 is the first other user. Position 0 is the own entry, and position 1 is the
        // entry whose long press opens the country picker, as the other tests use them.
        play(a, 2);
        return a;
    }

    @Test
    public void aFollowedUsersStoriesPlayStepOnATapAndGoOnAfterTheLast() throws Exception {
        // The story help is marked done so its dialog, which storyHelpShowsUntilDismissed shows
        // when help is enabled, stays out of this run.
        Helpers.markDone(Helpers.HELPER_STORY, app);
        int friend = (Integer) TestServer.newUser("storyteller" + System.nanoTime() + "@example.com", "secret")[0];
        TestServer.follow((int) me.getId(), friend);
        int first = TestServer.newStory(friend, 58);
        int second = TestServer.newStory(friend, 58);
        MainActivity a = openHome();
        StoryDetailFragment d = play(a, 2);
        // Opening the player records a view on the server for one of the two stories.
        await(() -> d.getView() != null && (TestServer.viewedBy(first, (int) me.getId()) || TestServer.viewedBy(second, (int) me.getId())));
        // The pager's companion lists the users being played, and the friend comes first.
        assertEquals(friend, StoriesPagerFragment.Companion.getStoryUsers().get(0).getId());
        // One progress segment for each of the friend's two stories.
        assertEquals(2, ((ViewGroup) d.requireView().findViewById(R.id.story_detail_progress)).getChildCount());

        // Another user's story can be reported, not deleted.
        d.requireView().findViewById(R.id.story_detail_menu).performClick();
        StoryDetailMenuDialogFragment menu = dialog(d, StoryDetailMenuDialogFragment.class);
        assertEquals(View.GONE, menu.requireView().findViewById(R.id.gallery_menu_delete).getVisibility());
        assertEquals(View.VISIBLE, menu.requireView().findViewById(R.id.gallery_menu_report).getVisibility());
        menu.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // A tap on the right side moves on to the next story; after its seconds the player goes on
        // to the next user's stories, or closes after the last user.
        View touch = d.requireView().findViewById(R.id.story_detail_touch);
        // x=600 of the 720 px wide view is its right side; down and up are 30 ms apart, so they
        // read as a tap.
        long t = android.os.SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 600, 300, 0));
        touch.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, 600, 300, 0));
        await(() -> TestServer.viewedBy(first, (int) me.getId()) && TestServer.viewedBy(second, (int) me.getId()));
        // Six seconds of looper time let the second story run out; the pager is then either gone
        // or on its second page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        await(() -> {
            StoriesPagerFragment pager = find(a.getSupportFragmentManager(), StoriesPagerFragment.class);
            return pager == null || ((ViewPager2) pager.requireView().findViewById(R.id.view_pager)).getCurrentItem() == 1;
        });
    }

    @Test
    public void reactToAStoryAndSeeWhoReacted() throws Exception {
        int friend = (Integer) TestServer.newUser("reacted" + System.nanoTime() + "@example.com", "secret")[0];
        TestServer.follow((int) me.getId(), friend);
        int story = TestServer.newStory(friend, 58);
        MainActivity a = playFirstStoryUser();
        await(() -> {
            StoryDetailFragment d = find(a.getSupportFragmentManager(), StoryDetailFragment.class);
            return d != null && d.getView() != null && TestServer.viewedBy(story, (int) me.getId());
        });
        StoryDetailFragment d = find(a.getSupportFragmentManager(), StoryDetailFragment.class);
        View like = d.requireView().findViewById(R.id.story_detail_like_area);
        long t = android.os.SystemClock.uptimeMillis();
        // A tap at 5,5 inside the like area; the server must then hold a reaction of 3 from this
        // user, and the count reads 1.
        like.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        like.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        await(() -> Integer.valueOf(3).equals(TestServer.reaction(story, (int) me.getId())));
        TextView count = d.requireView().findViewById(R.id.story_detail_reactions_count);
        assertEquals("1", count.getText().toString());
        // Tapping the count opens the reactions list in the player's child manager, which must
        // list exactly one entry.
        count.performClick();
        await(() -> {
            StoryReactionsListDialogFragment r = find(d.getChildFragmentManager(), StoryReactionsListDialogFragment.class);
            if (r == null || r.getView() == null) {
                return false;
            }
            RecyclerView list = r.requireView().findViewById(R.id.likes_recycler);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
    }

    /** The dialog of that type in the fragment's child manager, once its view is built. */
    private static <T extends Fragment> T dialog(Fragment host, Class<T> type) throws InterruptedException {
        // Polls the host's child manager until a fragment of that type exists with its view built,
        // then looks it up again for the return.
        await(() -> {
            T d = find(host.getChildFragmentManager(), type);
            return d != null && d.getView() != null;
        });
        return find(host.getChildFragmentManager(), type);
    }

    @Test
    public void storiesOfAChosenCountry() throws Exception {
        // One story is made with country 179 and one with 58, so picking the 179 country must
        // leave the second one out.
        int teller = (int) Steps.user("teller" + System.nanoTime() + "@example.com", null).getId();
        int inPortugal = TestServer.newStory(teller, 179);
        TestServer.newStory(teller, 58);
        MainActivity a = openHome();
        GalleryListFragment list = find(a.getSupportFragmentManager(), GalleryListFragment.class);
        // Saved without a choice, the picker opens nothing.
        rowWith(a, 1).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        StoryCountryPickerDialogFragment picker = dialog(list, StoryCountryPickerDialogFragment.class);
        picker.requireView().findViewById(R.id.button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no country chosen, saving opens no player.
        assertNull(find(a.getSupportFragmentManager(), StoriesPagerFragment.class));

        rowWith(a, 1).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        // The identity check waits for a new picker instance, so the dismissed first one is not
        // used again.
        await(() -> find(list.getChildFragmentManager(), StoryCountryPickerDialogFragment.class) != picker);
        StoryCountryPickerDialogFragment second = dialog(list, StoryCountryPickerDialogFragment.class);
        RecyclerView countries = second.requireView().findViewById(R.id.countries_recycler);
        await(() -> countries.getAdapter().getItemCount() >= 2);
        // Laid out 4000 px tall so rows down to Portugal become children; getChildAt only sees
        // laid-out rows.
        countries.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        countries.layout(0, 0, 720, 4000);
        View portugal = null;
        for (int i = 0; i < countries.getChildCount(); i++) {
            TextView name = countries.getChildAt(i).findViewById(R.id.country_name);
            if ("Portugal".contentEquals(name.getText())) {
                portugal = countries.getChildAt(i);
            }
        }
        assertNotNull(portugal);
        portugal.performClick();
        // Saving with Portugal picked plays its story. The companion then flags a country
        // selection, and each of its items carries country 179.
        second.requireView().findViewById(R.id.button_save).performClick();
        await(() -> find(a.getSupportFragmentManager(), StoryDetailFragment.class) != null);
        await(() -> TestServer.viewedBy(inPortugal, (int) me.getId()));
        assertTrue(StoriesPagerFragment.Companion.getCountry());
        for (StoryItem item : StoriesPagerFragment.Companion.getStoryItems()) {
            assertEquals(179, item.getCountryId());
        }
    }

    @Test
    public void ownerSeesStoryInfoAndDeletesIt() throws Exception {
        // An own story with a gear entry, which the info dialog must show.
        int story = TestServer.newStory((int) me.getId(), 58);
        TestServer.setItemData(story, "gear_1", "Carp rod");
        MainActivity a = openHome();
        // Waits for the profile to report a story, so the own entry at position 0 leads to the
        // player rather than the add screen.
        await(() -> a.getLoggedUser().getUserInfo() != null && a.getLoggedUser().getUserInfo().isHasStory());
        StoryDetailFragment d = play(a, 0);
        // The owner sees the views counter.
        await(() -> d.getView() != null && d.requireView().findViewById(R.id.story_detail_views).getVisibility() == View.VISIBLE);
        d.requireView().findViewById(R.id.story_detail_menu).performClick();
        StoryDetailMenuDialogFragment menu = dialog(d, StoryDetailMenuDialogFragment.class);
        // The owner's menu hides report. Its info item opens a dialog with the gear text and the
        // views overlay.
        assertEquals(View.GONE, menu.requireView().findViewById(R.id.gallery_menu_report).getVisibility());
        menu.requireView().findViewById(R.id.gallery_menu_info).performClick();
        StoryInfoDialog info = dialog(d, StoryInfoDialog.class);
        assertEquals("Carp rod", ((TextView) info.requireView().findViewById(R.id.gear_text_1)).getText().toString());
        assertEquals(View.VISIBLE, info.requireView().findViewById(R.id.gallery_info_overlay_views_c).getVisibility());
        info.requireView().findViewById(R.id.gallery_info_overlay_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        d.requireView().findViewById(R.id.story_detail_menu).performClick();
        dialog(d, StoryDetailMenuDialogFragment.class).requireView().findViewById(R.id.gallery_menu_delete).performClick();
        // Deleting from the menu removes the story from the server.
        await(() -> TestServer.itemsOf("story", (int) me.getId()).isEmpty());
    }

    /** A video file the picker hands over, 40 s long as its metadata tells. */
    private Uri video() throws Exception {
        // Writes a small file into the cache directory and registers a 40000 ms duration for its
        // Uri with Robolectric's metadata retriever shadow, so duration reads of that file give 40
        // s.
        java.io.File file = new java.io.File(app.getCacheDir(), "catch.mp4");
        java.nio.file.Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        Uri uri = Uri.fromFile(file);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "40000");
        return uri;
    }

    /** Answers the add screen's video picker and leaves the trimmer with that button. */
    private static AddStoryFragment pickAndTrim(MainActivity a, Uri video, int button) throws InterruptedException {
        await(() -> find(a.getSupportFragmentManager(), AddStoryFragment.class) != null);
        shadowOf(Looper.getMainLooper()).idle();
        // The add screen starts the picker for a result; it is answered with OK and the video's
        // Uri, which makes the screen start the trimmer next.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(video));
        Intent trim = shadowOf(a).getNextStartedActivityForResult().intent;
        // The trimmer is built from the intent the add screen sent. After the given button is
        // clicked, its result code and data are fed back to the home activity.
        ActVideoTrimmer trimmer = Robolectric.buildActivity(ActVideoTrimmer.class, trim).setup().get();
        trimmer.findViewById(button).performClick();
        shadowOf(a).receiveResult(trim, shadowOf(trimmer).getResultCode(), shadowOf(trimmer).getResultIntent());
        // Gives null when the trimmer's answer closed the add screen, as the cancel test expects.
        return find(a.getSupportFragmentManager(), AddStoryFragment.class);
    }

    @Test
    public void addVideoStoryThenItIsListed() throws Exception {
        // Storage read and write permissions are granted to the app before the flow starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri video = video();
        MainActivity a = openHome();
        await(() -> a.getLoggedUser().getUserInfo() != null);
        // The own entry without a story opens the add screen.
        rowWith(a, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        AddStoryFragment add = pickAndTrim(a, video, R.id.trimmer_done);
        ((EditText) add.requireView().findViewById(R.id.add_item_name)).setText("Evening carp");
        // Sending uploads the story; the test server must then hold exactly one story for the
        // user, read back as JSON.
        add.requireView().findViewById(R.id.add_send_btn).performClick();
        await(() -> TestServer.itemsOf("story", (int) me.getId()).size() == 1);
        JSONObject story = new JSONObject(TestServer.item(TestServer.itemsOf("story", (int) me.getId()).get(0)));
        // The trimmer kept the longest range allowed, 30 of the 40 seconds.
        assertEquals(30, story.getInt("seconds"));
        assertEquals("Evening carp", story.getString("description"));
        assertFalse(story.getString("video_url").isEmpty());
        // After saving, a saved dialog shows, and the own entry now plays the new story with its
        // views counter.
        await(() -> find(a.getSupportFragmentManager(), StorySavedDialog.class) != null);
        StoryDetailFragment d = play(a, 0);
        await(() -> d.getView() != null && d.requireView().findViewById(R.id.story_detail_views).getVisibility() == View.VISIBLE);
    }

    @Test
    public void addStoryNeedsADescriptionAndRoomInTheDailyLimit() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        for (int i = 0; i < 5; i++) {
            TestServer.newStory((int) me.getId(), 58);
        }
        Uri video = video();
        MainActivity a = openHome();
        await(() -> a.getLoggedUser().getUserInfo() != null && a.getLoggedUser().getUserInfo().isHasStory());
        // A long press on the own entry adds a story even when there is one.
        rowWith(a, 0).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        AddStoryFragment add = pickAndTrim(a, video, R.id.trimmer_done);
        // Sending with no description shows a toast and no progress dialog, so nothing is sent.
        add.requireView().findViewById(R.id.add_send_btn).performClick();
        assertEquals("Add story description!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) add.requireView().findViewById(R.id.add_item_name)).setText("Sixth");
        // With a description, sending shows a progress dialog. Once it hides, the server still has
        // five stories and the add screen is still resumed.
        add.requireView().findViewById(R.id.add_send_btn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        await(() -> !progress.isShowing());
        assertEquals(5, TestServer.itemsOf("story", (int) me.getId()).size());
        assertTrue(add.isResumed());
    }

    @Test
    public void storyHelpShowsUntilDismissed() throws Exception {
        // All helps are enabled again so the story help shows in the player.
        Helpers.enableAll(app);
        int friend = (int) Steps.user("helped" + System.nanoTime() + "@example.com", null).getId();
        TestServer.follow((int) me.getId(), friend);
        TestServer.newStory(friend, 58);
        MainActivity a = playFirstStoryUser();
        StoryDetailFragment d = find(a.getSupportFragmentManager(), StoryDetailFragment.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StoryDetailHelpDialog help = dialog(d, StoryDetailHelpDialog.class);
        // The help counts as done only after its dismiss button, not when it is merely shown.
        assertFalse(Helpers.isDone(Helpers.HELPER_STORY, app));
        help.requireView().findViewById(R.id.dismiss).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Helpers.isDone(Helpers.HELPER_STORY, app));
    }

    @Test
    public void leavingThePickerOrTheTrimmerClosesAddStory() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri video = video();
        MainActivity a = openHome();
        await(() -> a.getLoggedUser().getUserInfo() != null);
        rowWith(a, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> find(a.getSupportFragmentManager(), AddStoryFragment.class) != null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        // Cancelling the picker closes the add screen.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        await(() -> find(a.getSupportFragmentManager(), AddStoryFragment.class) == null);

        rowWith(a, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Cancelling in the trimmer closes it too, so pickAndTrim finds no fragment; no story
        // reached the server.
        assertNull(pickAndTrim(a, video, R.id.trimmer_cancel));
        assertTrue(TestServer.itemsOf("story", (int) me.getId()).isEmpty());
    }
}
