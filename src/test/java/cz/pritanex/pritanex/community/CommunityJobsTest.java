/*
 * Drives the community features end to end against TestServer with a logged-in user. The flows
 * covered are opening the community pager from the gallery, following and blocking from a profile,
 * searching people by last name, listing a user's followers, and finding a saved post through the
 * side menu. Each test creates its own server users with nanoTime-stamped emails and opens
 * MainActivity through CommunityKit or Robolectric. It waits with Steps.await for views that fill
 * asynchronously, then checks the outcome on the server rather than on screen. Private fragment
 * state such as userInfo, stats and the item list is read by reflection through CommunityKit.field
 * when no view exposes it.
 */
package cz.pritanex.pritanex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static cz.pritanex.pritanex.community.CommunityKit.holder;
import static cz.pritanex.pritanex.community.CommunityKit.inProfile;
import static cz.pritanex.pritanex.community.CommunityKit.open;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.Steps;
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
import cz.pritanex.pritanex.gallery.GalleryPostTest;
import cz.pritanex.pritanex.dialog.ProfileMenuDialogFragment;
import cz.pritanex.pritanex.model.User;

/** The community page: its lists, its help and the way to find friends. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommunityJobsTest {

    /**
     * The user logged in before each test; its id is what follows, blocks and saves are checked
     * against on the server.
     */
    private User me;

    @Before
    public void setUp() {
        // Signs in a fresh user tagged community before any screen opens, so each test starts
        // logged in.
        me = Steps.logIn("community");
    }

    @Test
    public void communityPageShowsRankingsHelpAndFindFriends() throws Exception {
        // newUser returns an array whose first element is the new user's id; the nanoTime suffix
        // keeps the email distinct between runs.
        int angler = (Integer) TestServer.newUser("ranked" + System.nanoTime() + "@example.com", "secret")[0];
        // Seeds a photo for this user so the world list awaited below has something to show.
        TestServer.newGalleryPhoto(angler, "Ranked carp", "https://img.example/r.jpg");
        // The gallery's tools icon opens the community page, its four lists in a pager.
        MainActivity a = open(MainActivity.START_POINT_GALLERY, null, false);
        Steps.click(a.findViewById(R.id.home_tools));
        // The fragment must exist and also have its view, because requireView on the next line
        // throws while the view is null.
        Steps.await(() -> Steps.find(a.getSupportFragmentManager(), CommunityFragment.class) != null
                && Steps.find(a.getSupportFragmentManager(), CommunityFragment.class).getView() != null);
        ViewPager tabs = Steps.find(a.getSupportFragmentManager(), CommunityFragment.class).requireView().findViewById(R.id.community_tabs_pager);
        // The pager's adapter count is checked first, before any page's content has loaded.
        assertEquals(4, tabs.getAdapter().getCount());
        // The users page's world list fills from the server, so this holds until its adapter
        // exists and has at least one row.
        Steps.await(() -> {
            CommunityUsersFragment u = Steps.find(a.getSupportFragmentManager(), CommunityUsersFragment.class);
            if (u == null || u.getView() == null) {
                return false;
            }
            RecyclerView world = u.requireView().findViewById(R.id.wv_recycler);
            return world.getAdapter() != null && world.getAdapter().getItemCount() > 0;
        });
        // The guide fragment is read once here and reused, since the help dialog lives in its
        // child fragment manager.
        GuideFragment guide = Steps.find(a.getSupportFragmentManager(), GuideFragment.class);
        // Advances the main looper's clock by a second so posted and delayed work runs before the
        // help dialog is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The help dialog is found by its simple class name used as the tag.
        assertNotNull(guide.getChildFragmentManager().findFragmentByTag(CommunityHelpDialog.class.getSimpleName()));
        // The find-friends button sits in the community page's own view, not in one of the pager's
        // lists.
        Steps.find(a.getSupportFragmentManager(), CommunityFragment.class).requireView().findViewById(R.id.community_find_friends).performClick();
        Steps.await(() -> Steps.find(a.getSupportFragmentManager(), FindFriendsFragment.class) != null);
    }

    /**
     * Reads ProfileFragment's private userInfo; the waits below treat a non-null value as the
     * profile having loaded.
     */
    private static Object userInfo(ProfileFragment p) {
        return CommunityKit.field(p, ProfileFragment.class, "userInfo");
    }


    @Test
    public void followAndBlockAUserFromTheProfile() throws Exception {
        int other = (Integer) TestServer.newUser("profiled" + System.nanoTime() + "@example.com", "secret")[0];
        // Opens the main screen as a single page showing the other user's profile.
        MainActivity a = CommunityKit.profile(other);
        Steps.await(() -> {
            ProfileFragment p = Steps.find(a.getSupportFragmentManager(), ProfileFragment.class);
            return p != null && p.getView() != null && userInfo(p) != null;
        });
        ProfileFragment p = Steps.find(a.getSupportFragmentManager(), ProfileFragment.class);
        // inProfile lays out the profile list row by row until one holds the follow button, so it
        // is found even when off screen.
        View follow = inProfile(p, R.id.profile_follow);
        assertNotNull(follow);
        follow.performClick();
        // The follow is confirmed on the server, polled until it records me following the other
        // user.
        Steps.await(() -> TestServer.follows((int) me.getId(), other));
        // On a profile the tools icon opens ProfileMenuDialogFragment in the profile's child
        // fragment manager, tagged by its simple class name.
        Steps.click(a.findViewById(R.id.home_tools));
        ProfileMenuDialogFragment menu = (ProfileMenuDialogFragment) p.getChildFragmentManager()
                .findFragmentByTag(ProfileMenuDialogFragment.class.getSimpleName());
        assertNotNull(menu);
        // The row with id gallery_menu_stats is the one the block check after it relies on.
        menu.requireView().findViewById(R.id.gallery_menu_stats).performClick();
        Steps.await(() -> TestServer.blocks((int) me.getId(), other));
    }

    @Test
    public void findFriendsByNameAndFollow() throws Exception {
        // A nanoTime-stamped last name makes the search match just the user created here.
        String last = "Zander" + System.nanoTime();
        int other = (Integer) TestServer.newUser("found" + System.nanoTime() + "@example.com", "secret")[0];
        TestServer.setName(other, "Kim", last);
        Bundle data = new Bundle();
        // Opens the guide at its friends page, where the name search lives.
        data.putInt("position", GuideFragment.POSITION_FRIENDS);
        MainActivity a = open(MainActivity.START_POINT_GUIDE, data, false);
        Steps.await(() -> {
            FindFriendsSearchFragment f = Steps.find(a.getSupportFragmentManager(), FindFriendsSearchFragment.class);
            return f != null && f.getView() != null;
        });
        FindFriendsSearchFragment f = Steps.find(a.getSupportFragmentManager(), FindFriendsSearchFragment.class);
        RecyclerView list = f.requireView().findViewById(R.id.recycler);
        ((EditText) holder(list, 0).itemView.findViewById(R.id.input)).setText(last);
        // Two items: the search row at position 0 plus the one user whose last name matched.
        Steps.await(() -> list.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder row = holder(list, 1);
        // The result row shows first and last name joined by a space.
        assertEquals("Kim " + last, ((TextView) row.itemView.findViewById(R.id.users_item_name)).getText().toString());
        row.itemView.findViewById(R.id.follow_btn).performClick();
        Steps.await(() -> TestServer.follows((int) me.getId(), other));
    }

    /**
     * Reads ProfileFragment's private stats list, used below as the sign the profile's figures are
     * in.
     */
    private static java.util.List<?> stats(ProfileFragment p) {
        return (java.util.List<?>) CommunityKit.field(p, ProfileFragment.class, "stats");
    }


    @Test
    public void followersOfAUser() throws Exception {
        int other = (Integer) TestServer.newUser("followed" + System.nanoTime() + "@example.com", "secret")[0];
        int fan = (Integer) TestServer.newUser("fan" + System.nanoTime() + "@example.com", "secret")[0];
        TestServer.setName(fan, "Fan", "Angler");
        // The fan follows the profiled user, so the followers list has an entry to show.
        TestServer.follow(fan, other);
        MainActivity a = CommunityKit.profile(other);
        Steps.await(() -> {
            ProfileFragment p = Steps.find(a.getSupportFragmentManager(), ProfileFragment.class);
            // The stats list must hold more than eight entries before the followers counter is
            // tapped.
            return p != null && p.getView() != null && stats(p) != null && stats(p).size() > 8;
        });
        // inProfile lays out the profile rows to reach the followers counter before it is clicked.
        Steps.click(inProfile(Steps.find(a.getSupportFragmentManager(), ProfileFragment.class), R.id.followers_container));
        Steps.await(() -> {
            FollowersListFragment f = Steps.find(a.getSupportFragmentManager(), FollowersListFragment.class);
            if (f == null || f.getView() == null) {
                return false;
            }
            RecyclerView list = f.requireView().findViewById(R.id.recycler);
            // The followers list counts as shown once its adapter holds at least one row.
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
    }

    @Test
    public void aPostSavedFromItsPageIsListedAmongTheSavedPosts() throws Exception {
        int other = (Integer) TestServer.newUser("saver" + System.nanoTime() + "@example.com", "secret")[0];
        // The id of this photo is what the saved list must later contain.
        int saved = TestServer.newGalleryPhoto(other, "Saved carp", "https://img.example/sc.jpg");
        // A second photo by the same user lets the final loop tell the saved post from one that
        // was not saved.
        TestServer.newGalleryPhoto(other, "Other carp", "https://img.example/oc.jpg");
        MainActivity post = GalleryPostTest.openPost((cz.pritanex.pritanex.PritaNexApp) RuntimeEnvironment.getApplication(), saved);
        // Taps the favourite button on the saved photo's own page.
        Steps.click(GalleryPostTest.pageOf(post.getSupportFragmentManager(), saved).requireView().findViewById(R.id.gallery_detail_fav));
        Steps.await(() -> {
            try {
                // The item's server JSON is matched as text, so the save counts only once saved_by
                // lists exactly this user's id.
                return TestServer.item(saved).contains("\"saved_by\":[" + me.getId() + "]");
            } catch (Exception e) {
                // TestServer.item throws a checked exception, which the lambda turns into an
                // AssertionError so a failed request fails the test.
                throw new AssertionError(e);
            }
        });

        // The main screen's side menu: its saved posts, after their tutorial.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(RuntimeEnvironment.getApplication(),
                MainActivity.START_POINT_GALLERY, null).putExtra(MainActivity.ARG_MAIN, true)).setup().get();
        // The home menu icon opens the side menu, whose saved-posts entry appears asynchronously.
        Steps.click(a.findViewById(R.id.home_menu));
        Steps.await(() -> a.findViewById(R.id.left_menu_posts) != null);
        Steps.click(a.findViewById(R.id.left_menu_posts));
        // The saved-posts entry first starts an activity for a result; answering RESULT_OK to that
        // intent lets the saved list open.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Steps.await(() -> {
            SavedPostsFragment f = Steps.find(a.getSupportFragmentManager(), SavedPostsFragment.class);
            // Holds until at least one non-null item is in, since at first the list may hold only
            // null loading rows.
            return f != null && f.getItems() != null && f.getItems().stream().anyMatch(java.util.Objects::nonNull);
        });
        SavedPostsFragment f = Steps.find(a.getSupportFragmentManager(), SavedPostsFragment.class);
        // A first page asked for while the list refreshes may add the same post again; null is
        // the loading row a list adds while it asks the next page.
        for (cz.pritanex.pritanex.model.GalleryItem item : f.getItems()) {
            if (item != null) {
                // Each real item must be the saved photo; repeats of it pass, the other photo
                // fails.
                assertEquals(saved, (long) item.getId());
            }
        }
    }
}
