/*
 * Exercises following and unfollowing from each place the app offers it. These are the community's
 * following, followers, world and ambassador tabs, Google contacts, the followed-users list, the
 * empty timeline's follow-all button and the gallery's recommended users. Each test seeds users
 * and relations through TestServer and opens MainActivity at a page chosen by a position bundle.
 * It then waits until the wanted row is bound and taps a button on it, found through
 * CommunityKit.row or holder. Every outcome is checked on the server with TestServer.follows; some
 * tests also check the counters and button states shown afterwards.
 */
package cz.pritanex.pritanex.community;

import static cz.pritanex.pritanex.community.CommunityKit.holder;
import static cz.pritanex.pritanex.community.CommunityKit.open;
import static cz.pritanex.pritanex.community.CommunityKit.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.Steps;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.GalleryAdapter;
import cz.pritanex.pritanex.fragment.CommunityAmbassadorsFragment;
import cz.pritanex.pritanex.fragment.CommunityFollowersFragment;
import cz.pritanex.pritanex.fragment.CommunityFollowingFragment;
import cz.pritanex.pritanex.fragment.CommunityFragment;
import cz.pritanex.pritanex.fragment.CommunityUsersFragment;
import cz.pritanex.pritanex.fragment.FavouriteListFragment;
import cz.pritanex.pritanex.fragment.FindFriendsGmailFragment;
import cz.pritanex.pritanex.fragment.GalleryListFragment;
import cz.pritanex.pritanex.fragment.GuideFragment;
import cz.pritanex.pritanex.fragment.TimelineFragment;
import cz.pritanex.pritanex.model.User;

/** Following and unfollowing from the community's lists, Google contacts and the followed users. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FriendsTest {

    /**
     * The user logged in before each test; the follow checks use its id.
     */
    private User me;

    @Before
    public void setUp() {
        // Signs in a fresh user tagged friends before each test.
        me = Steps.logIn("friends");
    }

    /**
     * TestServer takes int ids while User ids are longs, so the id is narrowed here.
     */
    private int id(User u) {
        return (int) u.getId();
    }

    /**
     * Text of a TextView in a fragment's view; requireView throws if the view is not yet created.
     */
    private static String text(androidx.fragment.app.Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    /**
     * A list in a fragment's view, looked up by id.
     */
    private static RecyclerView list(androidx.fragment.app.Fragment f, int id) {
        return f.requireView().findViewById(id);
    }

    @Test
    public void unfollowAndFollowBackFromTheCommunityListsShowInTheCounts() throws Exception {
        User ada = Steps.user("ada" + System.nanoTime() + "@example.com", "Ada");
        User bob = Steps.user("bob" + System.nanoTime() + "@example.com", "Bob");
        // Me follows Ada and Bob follows me, so the following and followers tabs each start with
        // one user.
        TestServer.follow(id(me), id(ada));
        TestServer.follow(id(bob), id(me));
        Bundle data = new Bundle();
        data.putInt("position", GuideFragment.POSITION_COMMUNITY);
        // c_position picks the community tab the guide opens on, here the following tab.
        data.putInt("c_position", CommunityFragment.TAB_FOLLOWING);
        MainActivity a = open(MainActivity.START_POINT_GUIDE, data, false);
        Steps.await(() -> {
            CommunityFollowingFragment f = Steps.find(a.getSupportFragmentManager(), CommunityFollowingFragment.class);
            // Waits for both the counter text and Ada's bound row.
            return f != null && f.getView() != null && text(f, R.id.following).equals("1")
                    && row(list(f, R.id.news_recycler_view), "Ada") != null;
        });
        CommunityFollowingFragment following = Steps.find(a.getSupportFragmentManager(), CommunityFollowingFragment.class);
        // The list asks for a next page once shown; it comes back empty.
        Steps.await(() -> Boolean.TRUE.equals(CommunityKit.field(following, CommunityFollowingFragment.class, "end")));
        View adaRow = row(list(following, R.id.news_recycler_view), "Ada");
        // A long press reveals the row's delete action; its tap opens a confirmation dialog, shown
        // once the looper idles, whose delete button unfollows.
        adaRow.findViewById(R.id.container).performLongClick();
        adaRow.findViewById(R.id.chat_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_about_d_delete).performClick();
        // A tap on the row while it leaves the list finds no position and opens nothing.
        adaRow.findViewById(R.id.users_item_profile_avatar).performClick();
        // The unfollow is confirmed on the server, then the counter reads 0 and the list is empty.
        Steps.await(() -> !TestServer.follows(id(me), id(ada)));
        assertEquals("0", text(following, R.id.following));
        assertEquals(0, list(following, R.id.news_recycler_view).getAdapter().getItemCount());

        ((ViewPager) a.findViewById(R.id.community_tabs_pager)).setCurrentItem(CommunityFragment.TAB_FOLLOWERS, false);
        // The followers tab's counter uses the same view id, following, as the following tab.
        CommunityFollowersFragment followers = Steps.find(a.getSupportFragmentManager(), CommunityFollowersFragment.class);
        Steps.await(() -> text(followers, R.id.following).equals("1") && row(list(followers, R.id.news_recycler_view), "Bob") != null);
        row(list(followers, R.id.news_recycler_view), "Bob").findViewById(R.id.follow_btn).performClick();
        Steps.await(() -> TestServer.follows(id(me), id(bob)));

        ((ViewPager) a.findViewById(R.id.community_tabs_pager)).setCurrentItem(CommunityFragment.TAB_FOLLOWING, false);
        // onRefresh reloads the following tab, which must now count one and list only Bob.
        following.onRefresh();
        Steps.await(() -> text(following, R.id.following).equals("1")
                && list(following, R.id.news_recycler_view).getAdapter().getItemCount() == 1
                && row(list(following, R.id.news_recycler_view), "Bob") != null);
    }

    @Test
    public void followTheFirstUserOfTheWorldRanking() throws Exception {
        User top = Steps.user("top" + System.nanoTime() + "@example.com", "Topa");
        int photo = TestServer.newGalleryPhoto(id(top), "Record carp", "https://img.example/top.jpg");
        // More likes than anyone else puts her in row 0 of the world list.
        for (int i = 0; i < 5; i++) {
            // Each liker is a new unnamed user, giving Topa's photo five likes.
            TestServer.like(photo, id(Steps.user("liker" + i + System.nanoTime() + "@example.com", null)));
        }
        Bundle data = new Bundle();
        data.putInt("position", GuideFragment.POSITION_COMMUNITY);
        data.putInt("c_position", CommunityFragment.TAB_USERS);
        MainActivity a = open(MainActivity.START_POINT_GUIDE, data, false);
        Steps.await(() -> {
            CommunityUsersFragment f = Steps.find(a.getSupportFragmentManager(), CommunityUsersFragment.class);
            // holder lays out row 0 of the world list so its name can be read while waiting.
            RecyclerView.ViewHolder h = f == null || f.getView() == null ? null : holder(list(f, R.id.wv_recycler), 0);
            return h != null && ((TextView) h.itemView.findViewById(R.id.users_item_name)).getText().toString().startsWith("Topa");
        });
        RecyclerView world = list(Steps.find(a.getSupportFragmentManager(), CommunityUsersFragment.class), R.id.wv_recycler);
        // The row is laid out again before its follow button is tapped.
        holder(world, 0).itemView.findViewById(R.id.follow_btn).performClick();
        Steps.await(() -> TestServer.follows(id(me), id(top)));
        View row = holder(world, 0).itemView;
        // After following, the row shows following_btn, and follow_btn is made INVISIBLE rather
        // than GONE.
        assertEquals(View.VISIBLE, row.findViewById(R.id.following_btn).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.follow_btn).getVisibility());
    }

    @Test
    public void followAndUnfollowAnAmbassadorFromTheirRanking() throws Exception {
        User ola = Steps.user("ola" + System.nanoTime() + "@example.com", "Ola");
        // Marking Ola as an ambassador puts her in the ambassadors tab opened below.
        TestServer.setAmbassador(id(ola));
        Bundle data = new Bundle();
        data.putInt("position", GuideFragment.POSITION_COMMUNITY);
        data.putInt("c_position", CommunityFragment.TAB_AMBASSADORS);
        MainActivity a = open(MainActivity.START_POINT_GUIDE, data, false);
        Steps.await(() -> {
            CommunityAmbassadorsFragment f = Steps.find(a.getSupportFragmentManager(), CommunityAmbassadorsFragment.class);
            return f != null && f.getView() != null && row(list(f, R.id.recommended_recycler), "Ola") != null;
        });
        RecyclerView ambassadors = list(Steps.find(a.getSupportFragmentManager(), CommunityAmbassadorsFragment.class), R.id.recommended_recycler);
        row(ambassadors, "Ola").findViewById(R.id.follow_btn).performClick();
        Steps.await(() -> TestServer.follows(id(me), id(ola)));
        // After the follow, Ola's row offers following_btn in place of follow_btn.
        View following = row(ambassadors, "Ola").findViewById(R.id.following_btn);
        assertEquals(View.VISIBLE, following.getVisibility());
        // Tapping following_btn unfollows.
        following.performClick();
        Steps.await(() -> !TestServer.follows(id(me), id(ola)));
    }

    @Test
    public void findAndFollowFriendsAmongGoogleContacts() throws Exception {
        User gina = Steps.user("gina" + System.nanoTime() + "@example.com", "Gina");
        Steps.user("stranger" + System.nanoTime() + "@example.com", "Stranger");
        String google = "me" + System.nanoTime() + "@gmail.example";
        // The Google account's contacts are Gina and an address with no user; the stranger is not
        // among them, so only Gina should be listed.
        TestServer.googleContacts(google, gina.getEmail(), "nobody@example.com");
        Bundle data = new Bundle();
        data.putInt("position", GuideFragment.POSITION_FRIENDS);
        MainActivity a = open(MainActivity.START_POINT_GUIDE, data, false);
        Steps.await(() -> {
            FindFriendsGmailFragment f = Steps.find(a.getSupportFragmentManager(), FindFriendsGmailFragment.class);
            return f != null && f.getView() != null;
        });
        FindFriendsGmailFragment gmail = Steps.find(a.getSupportFragmentManager(), FindFriendsGmailFragment.class);
        gmail.requireView().findViewById(R.id.login_google).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // The sign-in result is returned to the request the login button started, with the Google
        // address as the account.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, SignInActivity.resultIntent(google, null));
        RecyclerView contacts = list(gmail, R.id.recycler);
        // Exactly one row: Gina. The unknown address and the stranger are left out.
        Steps.await(() -> contacts.getAdapter().getItemCount() == 1);
        // After a successful sign-in the login button is hidden.
        assertEquals(View.GONE, gmail.requireView().findViewById(R.id.login_google).getVisibility());
        row(contacts, "Gina").findViewById(R.id.follow_btn).performClick();
        Steps.await(() -> TestServer.follows(id(me), id(gina)));
    }

    @Test
    public void followedUsersListSearchesShowsStatsAndUnfollows() throws Exception {
        User ada = Steps.user("ada" + System.nanoTime() + "@example.com", "Ada");
        User bob = Steps.user("bob" + System.nanoTime() + "@example.com", "Bob");
        TestServer.newGalleryPhoto(id(ada), "Carp", "https://img.example/a1.jpg");
        TestServer.newGalleryPhoto(id(ada), "Pike", "https://img.example/a2.jpg");
        TestServer.follow(id(me), id(ada));
        TestServer.follow(id(me), id(bob));
        MainActivity a = open(MainActivity.START_POINT_GUIDE, null, false);
        // The followed-users list is put on screen directly through replaceFragment.
        a.replaceFragment(FavouriteListFragment.newInstance(), true);
        Steps.await(() -> {
            FavouriteListFragment f = Steps.find(a.getSupportFragmentManager(), FavouriteListFragment.class);
            // Two rows, one for each user followed.
            return f != null && f.getView() != null && list(f, R.id.recycler).getAdapter().getItemCount() == 2;
        });
        FavouriteListFragment favs = Steps.find(a.getSupportFragmentManager(), FavouriteListFragment.class);
        RecyclerView users = list(favs, R.id.recycler);
        // The first row's gallery count reaches 2, the number of Ada's photos.
        Steps.await(() -> ((TextView) holder(users, 0).itemView.findViewById(R.id.users_gallery_count)).getText().toString().equals("2"));
        ((EditText) favs.requireView().findViewById(R.id.search_bar)).setText("Bob");
        // The search bar filters the list down to the one matching user.
        Steps.await(() -> users.getAdapter().getItemCount() == 1);
        View bobRow = row(users, "Bob");
        assertNotNull(bobRow);
        // The favourite icon on a row unfollows that user.
        bobRow.findViewById(R.id.users_fav_icon).performClick();
        Steps.await(() -> !TestServer.follows(id(me), id(bob)));
    }

    /** The empty timeline's header button that follows every ambassador shown, or null. */
    private static TextView followAll(GalleryListFragment list) {
        // Reads the private recyclerView; the follow-all button is looked for in header row 0 only
        // when the adapter has at least two items.
        RecyclerView r = (RecyclerView) CommunityKit.field(list, GalleryListFragment.class, "recyclerView");
        if (r == null || r.getAdapter() == null || r.getAdapter().getItemCount() < 2) {
            return null;
        }
        RecyclerView.ViewHolder h = holder(r, 0);
        return h == null ? null : h.itemView.findViewById(R.id.follow);
    }

    @Test
    public void followAndUnfollowAllAmbassadorsFromTheEmptyTimeline() throws Exception {
        User amy = Steps.user("amy" + System.nanoTime() + "@example.com", "Amy");
        // Amy is made an ambassador with a photo, so the empty timeline shows her post and offers
        // the follow-all button.
        TestServer.setAmbassador(id(amy));
        TestServer.newGalleryPhoto(id(amy), "Ambassador's carp", "https://img.example/amy.jpg");
        MainActivity a = open(MainActivity.START_POINT_HOME, null, false);
        Steps.await(() -> {
            TimelineFragment t = Steps.find(a.getSupportFragmentManager(), TimelineFragment.class);
            GalleryListFragment l = t == null ? null : Steps.find(t.getChildFragmentManager(), GalleryListFragment.class);
            // Holds until the timeline's list exists, has its view and has a header with the
            // follow-all button.
            return l != null && l.getView() != null && followAll(l) != null;
        });
        TimelineFragment t = Steps.find(a.getSupportFragmentManager(), TimelineFragment.class);
        // The empty timeline is filled with the ambassadors' posts. Until the app's lists (countries,
        // fishes) are in, the timeline asks again a second later, so the clock runs while the test
        // waits, as on a phone. A timeline still loading after half a second also asks again, and
        // that answer resets the button, so the button is used once the timeline has stopped loading.
        Steps.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Runs 50 ms of main looper time per poll; the wait ends once items are in and the
            // timeline is not loading.
            return !t.getItems().isEmpty() && !t.isLoading();
        });
        GalleryListFragment timeline = Steps.find(t.getChildFragmentManager(), GalleryListFragment.class);
        // The first tap follows each ambassador shown, here only Amy.
        followAll(timeline).performClick();
        Steps.await(() -> TestServer.follows(id(me), id(amy)));
        // Once the button's text has changed to empty_timeline_following, the second tap
        // unfollows.
        Steps.await(() -> followAll(timeline).getText().toString().equals(a.getString(R.string.empty_timeline_following)));
        followAll(timeline).performClick();
        Steps.await(() -> !TestServer.follows(id(me), id(amy)));
    }

    @Test
    public void followARecommendedUserFromTheGallery() throws Exception {
        User rita = Steps.user("rita" + System.nanoTime() + "@example.com", "Rita");
        for (int i = 0; i < 5; i++) {
            // Five new unnamed fans follow Rita, so she appears among the recommended users.
            TestServer.follow(id(Steps.user("fan" + i + System.nanoTime() + "@example.com", null)), id(rita));
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(
                RuntimeEnvironment.getApplication(), MainActivity.START_POINT_GALLERY, null, false)).setup().get();
        // Recommendations are asked for a second after the list is shown, once its first page is in.
        Steps.await(() -> {
            GalleryListFragment l = Steps.find(a.getSupportFragmentManager(), GalleryListFragment.class);
            // The wait holds on the isTop9 flag of the private GalleryAdapter field.
            return l != null && ((GalleryAdapter) CommunityKit.field(l, GalleryListFragment.class, "adapter")).isTop9();
        });
        // Running the main looper's clock forward a second lets the delayed request go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Steps.await(() -> {
            GalleryListFragment l = Steps.find(a.getSupportFragmentManager(), GalleryListFragment.class);
            // Holds until a recommended-users list with rows is found in the gallery and one of
            // them is Rita.
            return l != null && world(l) != null && row(world(l), "Rita") != null;
        });
        GalleryListFragment gallery = Steps.find(a.getSupportFragmentManager(), GalleryListFragment.class);
        // The tap goes to follow_btn_container, not follow_btn.
        row(world(gallery), "Rita").findViewById(R.id.follow_btn_container).performClick();
        Steps.await(() -> TestServer.follows(id(me), id(rita)));
    }

    /** The gallery header's list of users recommended from everywhere, laid out, or null. */
    private static RecyclerView world(GalleryListFragment list) {
        // Reads the gallery's private recyclerView, which may still be null while the fragment is
        // starting.
        RecyclerView r = (RecyclerView) CommunityKit.field(list, GalleryListFragment.class, "recyclerView");
        for (int pos = 0; r != null && r.getAdapter() != null && pos < r.getAdapter().getItemCount(); pos++) {
            // Each row is laid out before its nested list is read, since an unbound row has no
            // holder.
            RecyclerView.ViewHolder h = holder(r, pos);
            RecyclerView world = h == null ? null : h.itemView.findViewById(R.id.gallery_recommended_world);
            // A recommended list that is present but empty is skipped, so the caller keeps waiting
            // until its users arrive.
            if (world != null && world.getAdapter() != null && world.getAdapter().getItemCount() > 0) {
                return world;
            }
        }
        return null;
    }
}
