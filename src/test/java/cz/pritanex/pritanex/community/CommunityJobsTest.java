package cz.pritanex.pritanex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.Supplier;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.CommunityHelpDialog;
import cz.pritanex.pritanex.fragment.CommunityFragment;
import cz.pritanex.pritanex.fragment.CommunityUsersFragment;
import cz.pritanex.pritanex.fragment.FindFriendsFragment;
import cz.pritanex.pritanex.fragment.FollowersListFragment;
import cz.pritanex.pritanex.fragment.FindFriendsSearchFragment;
import cz.pritanex.pritanex.fragment.GuideFragment;
import cz.pritanex.pritanex.fragment.ProfileFragment;
import cz.pritanex.pritanex.fragment.SavedPostsFragment;
import cz.pritanex.pritanex.dialog.ProfileMenuDialogFragment;
import cz.pritanex.pritanex.model.User;

/** The community page: its lists, its help and the way to find friends. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommunityJobsTest {

    private PritaNexApp app;
    private User me;

    @Before
    public void setUp() {
        app = (PritaNexApp) RuntimeEnvironment.getApplication();
        Object[] account = TestServer.newUser("community" + System.nanoTime() + "@example.com", "secret");
        me = new User();
        me.setId(((Integer) account[0]).longValue());
        me.setHash((String) account[1]);
        me.setEmail("community@example.com");
        me.setGoogleId("");
        app.logIn(me);
    }

    static void await(String what, Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.get(); i++) {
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

    @Test
    public void communityPageShowsRankingsHelpAndFindFriends() throws Exception {
        int angler = (Integer) TestServer.newUser("ranked" + System.nanoTime() + "@example.com", "secret")[0];
        TestServer.newGalleryPhoto(angler, "Ranked carp", "https://img.example/r.jpg");
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.START_POINT_GUIDE, null, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await("community", () -> find(a.getSupportFragmentManager(), CommunityFragment.class) != null);
        await("ranking", () -> {
            CommunityUsersFragment u = find(a.getSupportFragmentManager(), CommunityUsersFragment.class);
            if (u == null || u.getView() == null) {
                return false;
            }
            RecyclerView world = u.requireView().findViewById(R.id.wv_recycler);
            return world.getAdapter() != null && world.getAdapter().getItemCount() > 0;
        });
        GuideFragment guide = find(a.getSupportFragmentManager(), GuideFragment.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(guide.getChildFragmentManager().findFragmentByTag(CommunityHelpDialog.class.getSimpleName()));
        find(a.getSupportFragmentManager(), CommunityFragment.class).requireView().findViewById(R.id.community_find_friends).performClick();
        await("find friends", () -> find(a.getSupportFragmentManager(), FindFriendsFragment.class) != null);
    }

    private static Object userInfo(ProfileFragment p) {
        try {
            java.lang.reflect.Field f = ProfileFragment.class.getDeclaredField("userInfo");
            f.setAccessible(true);
            return f.get(p);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The bound view of that id in the profile's content list, or null. */
    private static View inProfile(ProfileFragment p, int id) {
        RecyclerView r = p.requireView().findViewById(R.id.profile_content_recycler);
        for (int pos = 0; pos < r.getAdapter().getItemCount(); pos++) {
            r.scrollToPosition(pos);
            r.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            r.layout(0, 0, 720, 1280);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder h = r.findViewHolderForAdapterPosition(pos);
            View v = h == null ? null : h.itemView.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void followAndBlockAUserFromTheProfile() throws Exception {
        int other = (Integer) TestServer.newUser("profiled" + System.nanoTime() + "@example.com", "secret")[0];
        Bundle data = new Bundle();
        data.putLong("id", other);
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.START_POINT_PROFILE, data, true)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await("profile", () -> {
            ProfileFragment p = find(a.getSupportFragmentManager(), ProfileFragment.class);
            return p != null && p.getView() != null && userInfo(p) != null;
        });
        ProfileFragment p = find(a.getSupportFragmentManager(), ProfileFragment.class);
        View follow = inProfile(p, R.id.profile_follow);
        assertNotNull(follow);
        follow.performClick();
        await("follows", () -> TestServer.follows((int) me.getId(), other));
        p.moreIconClicked();
        shadowOf(Looper.getMainLooper()).idle();
        ProfileMenuDialogFragment menu = (ProfileMenuDialogFragment) p.getChildFragmentManager()
                .findFragmentByTag(ProfileMenuDialogFragment.class.getSimpleName());
        assertNotNull(menu);
        menu.requireView().findViewById(R.id.gallery_menu_stats).performClick();
        await("blocks", () -> TestServer.blocks((int) me.getId(), other));
    }

    /** The laid-out view holder at a position of a list. */
    private static RecyclerView.ViewHolder holder(RecyclerView r, int pos) {
        r.scrollToPosition(pos);
        r.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
        return r.findViewHolderForAdapterPosition(pos);
    }

    @Test
    public void findFriendsByNameAndFollow() throws Exception {
        String last = "Zander" + System.nanoTime();
        int other = (Integer) TestServer.newUser("found" + System.nanoTime() + "@example.com", "secret")[0];
        TestServer.setName(other, "Kim", last);
        Bundle data = new Bundle();
        data.putInt("position", GuideFragment.POSITION_FRIENDS);
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.START_POINT_GUIDE, data, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await("search tab", () -> {
            FindFriendsSearchFragment f = find(a.getSupportFragmentManager(), FindFriendsSearchFragment.class);
            return f != null && f.getView() != null;
        });
        FindFriendsSearchFragment f = find(a.getSupportFragmentManager(), FindFriendsSearchFragment.class);
        RecyclerView list = f.requireView().findViewById(R.id.recycler);
        ((EditText) holder(list, 0).itemView.findViewById(R.id.input)).setText(last);
        await("found", () -> list.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder row = holder(list, 1);
        assertEquals("Kim " + last, ((TextView) row.itemView.findViewById(R.id.users_item_name)).getText().toString());
        row.itemView.findViewById(R.id.follow_btn).performClick();
        await("follows", () -> TestServer.follows((int) me.getId(), other));
    }

    private static java.util.List<?> stats(ProfileFragment p) {
        try {
            java.lang.reflect.Field f = ProfileFragment.class.getDeclaredField("stats");
            f.setAccessible(true);
            return (java.util.List<?>) f.get(p);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void followersOfAUser() throws Exception {
        int other = (Integer) TestServer.newUser("followed" + System.nanoTime() + "@example.com", "secret")[0];
        int fan = (Integer) TestServer.newUser("fan" + System.nanoTime() + "@example.com", "secret")[0];
        TestServer.setName(fan, "Fan", "Angler");
        TestServer.follow(fan, other);
        Bundle data = new Bundle();
        data.putLong("id", other);
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.START_POINT_PROFILE, data, true)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await("stats", () -> {
            ProfileFragment p = find(a.getSupportFragmentManager(), ProfileFragment.class);
            return p != null && p.getView() != null && stats(p) != null && stats(p).size() > 8;
        });
        find(a.getSupportFragmentManager(), ProfileFragment.class).showFollowers();
        await("followers", () -> {
            FollowersListFragment f = find(a.getSupportFragmentManager(), FollowersListFragment.class);
            if (f == null || f.getView() == null) {
                return false;
            }
            RecyclerView list = f.requireView().findViewById(R.id.recycler);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
    }

    @Test
    public void savedPostsList() throws Exception {
        int other = (Integer) TestServer.newUser("saver" + System.nanoTime() + "@example.com", "secret")[0];
        int saved = TestServer.newGalleryPhoto(other, "Saved carp", "https://img.example/sc.jpg");
        int notSaved = TestServer.newGalleryPhoto(other, "Other carp", "https://img.example/oc.jpg");
        TestServer.saveGps(saved, (int) me.getId());
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.START_POINT_GUIDE, null, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.replaceFragment(SavedPostsFragment.newInstance(), true);
        await("saved", () -> {
            SavedPostsFragment f = find(a.getSupportFragmentManager(), SavedPostsFragment.class);
            return f != null && f.getItems() != null && !f.getItems().isEmpty();
        });
        SavedPostsFragment f = find(a.getSupportFragmentManager(), SavedPostsFragment.class);
        assertEquals(1, f.getItems().size());
        assertEquals(saved, (long) f.getItems().get(0).getId());
        assertTrue(notSaved != saved);
    }
}
