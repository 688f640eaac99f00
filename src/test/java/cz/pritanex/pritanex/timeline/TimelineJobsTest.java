package cz.pritanex.pritanex.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.OutOfLimitsDialog;
import cz.pritanex.pritanex.dialog.StoryReactionsListDialogFragment;
import cz.pritanex.pritanex.dialog.TimelineMenuDialogFragment;
import cz.pritanex.pritanex.fragment.AddStoryFragment;
import cz.pritanex.pritanex.fragment.GalleryListFragment;
import cz.pritanex.pritanex.fragment.StoriesPagerFragment;
import cz.pritanex.pritanex.fragment.StoryDetailFragment;
import cz.pritanex.pritanex.fragment.TimelineFragment;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.User;

/** The home timeline: the followed users' feed and the add menu. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TimelineJobsTest {

    private PritaNexApp app;
    private User me;

    @Before
    public void setUp() {
        app = (PritaNexApp) RuntimeEnvironment.getApplication();
        Object[] account = TestServer.newUser("timeline" + System.nanoTime() + "@example.com", "secret");
        me = new User();
        me.setId(((Integer) account[0]).longValue());
        me.setHash((String) account[1]);
        me.setEmail("timeline@example.com");
        me.setGoogleId("");
        app.logIn(me);
    }

    static void await(Supplier<Boolean> condition) throws InterruptedException {
        await("timed out", condition);
    }

    static void await(String what, Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, condition.get());
    }

    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private MainActivity openHome() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.START_POINT_HOME, null, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    private static List<Long> ids(List<GalleryItem> items) {
        List<Long> ids = new ArrayList<>();
        for (GalleryItem i : items) {
            ids.add(i.getId());
        }
        return ids;
    }

    @Test
    public void timelineShowsFollowedUsersPosts() throws Exception {
        int friend = (Integer) TestServer.newUser("friend" + System.nanoTime() + "@example.com", "secret")[0];
        int stranger = (Integer) TestServer.newUser("stranger" + System.nanoTime() + "@example.com", "secret")[0];
        TestServer.follow((int) me.getId(), friend);
        int followed = TestServer.newGalleryPhoto(friend, "Friend's carp", "https://img.example/f.jpg");
        int other = TestServer.newGalleryPhoto(stranger, "Stranger's pike", "https://img.example/s.jpg");
        MainActivity a = openHome();
        await(() -> {
            TimelineFragment t = find(a.getSupportFragmentManager(), TimelineFragment.class);
            return t != null && !t.getItems().isEmpty();
        });
        TimelineFragment t = find(a.getSupportFragmentManager(), TimelineFragment.class);
        assertTrue(ids(t.getItems()).contains((long) followed));
        assertFalse(ids(t.getItems()).contains((long) other));
        assertNotNull(find(a.getSupportFragmentManager(), GalleryListFragment.class));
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
        r.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 720, 200);
        shadowOf(Looper.getMainLooper()).idle();
        return r;
    }

    /** Taps the timeline's add icon once the user's profile is in. */
    private static void openMenu(MainActivity a) throws InterruptedException {
        await("list", () -> find(a.getSupportFragmentManager(), GalleryListFragment.class) != null);
        await("profile", () -> a.getUser_2().getUserInfo() != null);
        GalleryListFragment list = find(a.getSupportFragmentManager(), GalleryListFragment.class);
        View add = list.requireView().findViewById(R.id.gallery_add);
        assertNotNull(add);
        add.performClick();
    }

    @Test
    public void addMenuWithinDailyLimits() throws Exception {
        MainActivity a = openHome();
        openMenu(a);
        await("menu", () -> find(a.getSupportFragmentManager(), TimelineMenuDialogFragment.class) != null);
        TimelineMenuDialogFragment menu = find(a.getSupportFragmentManager(), TimelineMenuDialogFragment.class);
        TextView story = menu.requireView().findViewById(R.id.story_menu_add_text);
        await(() -> story.getCurrentTextColor() == Color.WHITE);
        menu.requireView().findViewById(R.id.story_menu_add).performClick();
        await(() -> find(a.getSupportFragmentManager(), AddStoryFragment.class) != null);
    }

    @Test
    public void addMenuOverTheStoryLimitShowsOutOfLimits() throws Exception {
        for (int i = 0; i < 5; i++) {
            TestServer.newStory((int) me.getId(), 58);
        }
        MainActivity a = openHome();
        openMenu(a);
        await("menu", () -> find(a.getSupportFragmentManager(), TimelineMenuDialogFragment.class) != null);
        TimelineMenuDialogFragment menu = find(a.getSupportFragmentManager(), TimelineMenuDialogFragment.class);
        TextView story = menu.requireView().findViewById(R.id.story_menu_add_text);
        TextView gallery = menu.requireView().findViewById(R.id.gallery_menu_add_text);
        await(() -> story.getCurrentTextColor() == Color.parseColor("#A3A3A3") && gallery.getCurrentTextColor() == Color.WHITE);
        menu.requireView().findViewById(R.id.story_menu_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(menu.getChildFragmentManager().findFragmentByTag(OutOfLimitsDialog.class.getSimpleName()));
        assertNull(find(a.getSupportFragmentManager(), AddStoryFragment.class));
    }

    /** Opens the home timeline and taps the first user of the stories row. */
    private MainActivity playFirstStoryUser() throws Exception {
        MainActivity a = openHome();
        await(() -> {
            GalleryListFragment l = find(a.getSupportFragmentManager(), GalleryListFragment.class);
            return l != null && storyRow(l).size() > 2 && a.findViewById(R.id.stories_recycler) != null;
        });
        GalleryListFragment list = find(a.getSupportFragmentManager(), GalleryListFragment.class);
        RecyclerView row = storiesRecycler(a);
        RecyclerView.ViewHolder h = row.findViewHolderForAdapterPosition(2);
        assertNotNull("row " + row.getAdapter().getItemCount() + " " + row.getChildCount() + " " + row.isAttachedToWindow(), h);
        h.itemView.performClick();
        await(() -> find(a.getSupportFragmentManager(), StoriesPagerFragment.class) != null);
        await(() -> find(a.getSupportFragmentManager(), StoryDetailFragment.class) != null);
        return a;
    }

    @Test
    public void browseAndPlayAFollowedUsersStory() throws Exception {
        int friend = (Integer) TestServer.newUser("storyteller" + System.nanoTime() + "@example.com", "secret")[0];
        TestServer.follow((int) me.getId(), friend);
        int story = TestServer.newStory(friend, 58);
        playFirstStoryUser();
        await(() -> TestServer.viewedBy(story, (int) me.getId()));
        assertEquals(friend, StoriesPagerFragment.Companion.getStoryUsers().get(0).getId());
    }

    @Test
    public void reactToAStoryAndSeeWhoReacted() throws Exception {
        int friend = (Integer) TestServer.newUser("reacted" + System.nanoTime() + "@example.com", "secret")[0];
        TestServer.follow((int) me.getId(), friend);
        int story = TestServer.newStory(friend, 58);
        MainActivity a = playFirstStoryUser();
        await("story", () -> {
            StoryDetailFragment d = find(a.getSupportFragmentManager(), StoryDetailFragment.class);
            return d != null && d.getView() != null && TestServer.viewedBy(story, (int) me.getId());
        });
        StoryDetailFragment d = find(a.getSupportFragmentManager(), StoryDetailFragment.class);
        View like = d.requireView().findViewById(R.id.story_detail_like_area);
        long t = android.os.SystemClock.uptimeMillis();
        like.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        like.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        await("reaction", () -> Integer.valueOf(3).equals(TestServer.reaction(story, (int) me.getId())));
        TextView count = d.requireView().findViewById(R.id.story_detail_reactions_count);
        assertEquals("1", count.getText().toString());
        count.performClick();
        await("reactors", () -> {
            StoryReactionsListDialogFragment r = find(d.getChildFragmentManager(), StoryReactionsListDialogFragment.class);
            if (r == null || r.getView() == null) {
                return false;
            }
            RecyclerView list = r.requireView().findViewById(R.id.likes_recycler);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
    }
}
