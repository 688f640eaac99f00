package cz.pritanex.pritanex.gallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.fragment.CommunityFragment;
import cz.pritanex.pritanex.fragment.StoryDetailFragment;
import cz.pritanex.pritanex.model.StoryItem;
import cz.pritanex.pritanex.model.UserInfo;

/**
 * The story player plays a story for its length, opens its menu and steps on taps; the community
 * page hosts its four lists.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StoryPlayerTest {

    @Test
    public void singleStoryPlaysAndCloses() {
        CallbackHostActivity a = Robolectric.buildActivity(CallbackHostActivity.class).setup().get();
        cz.pritanex.pritanex.util.Helpers.markDone(cz.pritanex.pritanex.util.Helpers.HELPER_STORY, a);
        StoryItem item = new StoryItem();
        item.setId(7);
        item.setUserId(2);
        item.setSeconds(2);
        item.setImage("");
        item.setType("jpg");
        item.setDescription("hello");
        item.setDateTime("2020-01-02 10:11:12");
        UserInfo u = new UserInfo();
        u.setId(2);
        u.setDisplayName("Pete");
        u.setCountry("CZ");
        u.setPhotoURL("");
        item.setUser(u);
        StoryDetailFragment f = StoryDetailFragment.newInstanceStory(item);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout progress = f.requireView().findViewById(R.id.story_detail_progress);
        assertEquals(1, progress.getChildCount());
        assertEquals(1, item.getViewed());
        // After the story's 2 seconds the player closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, a.backPresses);
        // The menu opens and pauses.
        f.requireView().findViewById(R.id.story_detail_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment menu = f.getChildFragmentManager().findFragmentByTag("StoryDetailMenuDialogFragment");
        assertNotNull(menu);
        // Another user's story can be reported, not deleted.
        assertEquals(View.GONE, menu.requireView().findViewById(R.id.gallery_menu_delete).getVisibility());
        assertEquals(View.VISIBLE, menu.requireView().findViewById(R.id.gallery_menu_report).getVisibility());
        // A tap on the right side moves on (here: closes again).
        View touch = f.requireView().findViewById(R.id.story_detail_touch);
        long t = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 600, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.backPresses >= 2);
    }

    @Test
    public void communityTabs() {
        CallbackHostActivity a = Robolectric.buildActivity(CallbackHostActivity.class).setup().get();
        CommunityFragment f = CommunityFragment.newInstance(1);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.viewpager.widget.ViewPager pager = f.requireView().findViewById(R.id.community_tabs_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
