/*
 * Starts MainActivity under Robolectric with a user logged in through TestServer and checks the
 * main screen's behaviour in numbered groups: page switching and unread badges, start points and
 * start data, reference lists stored in the database, side-menu targets, back handling, delayed
 * help dialogs and CheckNotifyService. Robolectric's main looper is paused, so every action is
 * followed by idle() to run the work it posted, and the await helper polls for results of
 * background calls. MainFragment keeps static state (pNotifyCount, pChatCount, mainTutoOn) that
 * tests read and set, so setUp resets it before every test. Most tests call logIn before starting
 * an activity, because without a logged user MainActivity finishes and opens the login screen
 * instead.
 */
package cz.pritanex.pritanex.main;

import static cz.pritanex.pritanex.Steps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.Steps;
import cz.pritanex.pritanex.activity.DonateActivity;
import cz.pritanex.pritanex.activity.FriendsTutorialActivity;
import cz.pritanex.pritanex.activity.GpsTutorialActivity;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.activity.PostsTutorialActivity;
import cz.pritanex.pritanex.dialog.ExitDialog;
import cz.pritanex.pritanex.fragment.AccountSettingsFragment;
import cz.pritanex.pritanex.fragment.BaseFragment;
import cz.pritanex.pritanex.fragment.InfoFragment;
import cz.pritanex.pritanex.fragment.MainFragment;
import cz.pritanex.pritanex.fragment.MenuFragment;
import cz.pritanex.pritanex.fragment.SavedPostsFragment;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.service.CheckNotifyService;
import cz.pritanex.pritanex.util.Helpers;

/** The main screen: MainFragment's pages and menus, start points, reference data, side menu, back, help, unread counts. */
@RunWith(AppTestRunner.class)
public class MainScreenTest {

    /**
     * The Robolectric application, cast to PritaNexApp for logIn/logOut, the database session and
     * broadcasts.
     */
    private PritaNexApp app;
    /**
     * Server id of the user from the last logIn call; start data, profile intents and server
     * checks compare against it.
     */
    private int userId;

    @Before
    public void setUp() {
        app = (PritaNexApp) RuntimeEnvironment.getApplication();
        // Clears MainFragment's static counts and flags so values left by one test cannot satisfy
        // another test's assertions.
        MainFragment.reset();
    }

    private static void idle() {
        // Runs every task already posted to the paused main looper, so view updates, fragment
        // transactions and broadcast receivers have finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void logIn(String email) {
        // Gets a user for this email from Steps and sets the name "Ada Lovelace" on the server,
        // which the user-info and side-menu tests expect to see, then makes that user the app's
        // logged user.
        User user = Steps.user(email, null);
        userId = (int) user.getId();
        TestServer.setName(userId, "Ada", "Lovelace");
        app.logIn(user);
    }

    private MainActivity start(Intent intent) {
        // setup() moves the activity through create, start and resume, and the following idle lets
        // the fragments it posts attach.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private MainActivity startMain(int startPoint, Bundle data) {
        // Adds ARG_MAIN, which marks the main entry; without it, as the reference-data test shows,
        // a secondary screen serves lists already in the database without downloading them.
        return start(MainActivity.createIntent(app, startPoint, data).putExtra(MainActivity.ARG_MAIN, true));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static Fragment shown(MainActivity activity) {
        // The fragment currently in main_container, which is MainFragment, MenuFragment or a menu
        // target such as InfoFragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static int page(MainActivity activity) {
        // Index of the ViewPager page MainFragment is showing; in these tests a start point's
        // number equals the page it opens.
        return ((ViewPager) activity.findViewById(R.id.main_pages)).getCurrentItem();
    }

    /** A NOTIFY_COUNT broadcast as the push service sends it. */
    private void sendCount(int type, int unread) {
        // type 1 is the notifications count and type 2 the chat count, as the badge assertions
        // below show.
        app.sendBroadcast(new Intent(PritaNexApp.INTENT_NOTIFY_COUNT).putExtra("type", type).putExtra("unread", unread));
        idle();
    }

    // Job 1: MainFragment, its pages, menus and badges

    @Test
    public void bottomMenuAndTopButtonsSwitchPagesAndBadgesShowUnreadCounts() throws Exception {
        logIn("pages@example.com");
        // The gallery start point is page 0 and selects bottom_menu_item_1; the bottom menu ids do
        // not follow page order.
        MainActivity activity = startMain(MainActivity.START_POINT_GALLERY, new Bundle());
        assertTrue(shown(activity) instanceof MainFragment);
        assertEquals(0, page(activity));
        assertTrue(activity.findViewById(R.id.bottom_menu_item_1).isSelected());
        // The gallery's tools icon leads to the community page.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_tools).getVisibility());
        click(activity, R.id.home_tools);
        // The tools icon jumps past the bottom menu's pages to page 7 and is itself marked
        // selected.
        assertEquals(7, page(activity));
        assertTrue(activity.findViewById(R.id.home_tools).isSelected());

        // Each pair is a button id and the page it must open; for example bottom_menu_item_0 opens
        // page 2 and home_chat page 6, and the last click returns to the gallery at page 0.
        int[][] clicks = {
                {R.id.bottom_menu_item_2, 1}, {R.id.bottom_menu_item_0, 2}, {R.id.bottom_menu_item_3, 3},
                {R.id.bottom_menu_item_4, 4}, {R.id.home_notify, 5}, {R.id.home_chat, 6}, {R.id.bottom_menu_item_1, 0}};
        for (int[] c : clicks) {
            click(activity, c[0]);
            assertEquals(c[1], page(activity));
            // The GPS top menu is shown only on page 4 and is INVISIBLE, not GONE, on every other
            // page.
            assertEquals(c[1] == 4 ? View.VISIBLE : View.INVISIBLE, activity.findViewById(R.id.gps_top_menu).getVisibility());
        }

        TextView notifications = activity.findViewById(R.id.main_notifications_status);
        TextView chat = activity.findViewById(R.id.main_chat_status);
        sendCount(1, 3);
        // 120 unread chats exceeds what the badge prints, so it shows "99+", while 3 notifications
        // print as "3".
        sendCount(2, 120);
        assertEquals(View.VISIBLE, notifications.getVisibility());
        assertEquals("3", notifications.getText().toString());
        assertEquals("99+", chat.getText().toString());
        assertEquals(3, MainFragment.pNotifyCount);
        // A count of zero hides the notifications badge with GONE.
        sendCount(1, 0);
        assertEquals(View.GONE, notifications.getVisibility());

        // The menu button replaces MainFragment in main_container with MenuFragment.
        click(activity, R.id.home_menu);
        assertTrue(shown(activity) instanceof MenuFragment);
    }

    // Job 2: start points and start data

    @Test
    public void eachStartPointOpensItsPageWithTheStartData() throws Exception {
        logIn("points@example.com");
        // Start points 0 to 8 each open the page with the same index; each activity is finished
        // before the next one starts.
        for (int point = 0; point <= 8; point++) {
            Bundle data = new Bundle();
            data.putLong("id", userId);
            MainActivity activity = start(MainActivity.createIntent(app, point, data));
            assertTrue(shown(activity) instanceof MainFragment);
            assertEquals(point, page(activity));
            assertEquals(userId, activity.getStartData().getLong("id"));
            // The activity must hold its own copy of the start data: same id, but not the Bundle
            // the test passed in.
            assertNotSame(data, activity.getStartData());
            activity.finish();
        }

        // The menu start point shows MenuFragment, and back from it lands on MainFragment at the
        // START_POINT_HOME page.
        MainActivity menu = start(MainActivity.createIntent(app, MainActivity.START_POINT_MENU, new Bundle()));
        assertTrue(shown(menu) instanceof MenuFragment);
        menu.onBackPressed();
        idle();
        assertTrue(shown(menu) instanceof MainFragment);
        assertEquals(MainActivity.START_POINT_HOME, page(menu));
    }

    @Test
    public void withoutALoggedUserTheLoginScreenOpensInstead() {
        app.logOut();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.START_POINT_GALLERY, new Bundle())).create();
        assertTrue(controller.get().isFinishing());
        assertEquals("cz.pritanex.pritanex.activity.LoginActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 3: reference data, user info and last activity

    @Test
    public void referenceDataComesFromTheServerIntoTheDatabase() throws Exception {
        logIn("lists@example.com");
        // A list already stored is served from the database by a secondary screen, without a download.
        Language stored = new Language();
        stored.setId(999L);
        stored.setIso("xx");
        stored.setOrder(1);
        app.getDaoSession().getLanguageDao().insertOrReplace(stored);
        MainActivity secondary = start(MainActivity.createIntent(app, MainActivity.START_POINT_BLOG, new Bundle()));
        // The secondary screen loads the stored list off the main thread; the sleep gives it time
        // and idle delivers the result, which must be exactly the one stored language.
        Thread.sleep(500);
        idle();
        assertEquals(1, secondary.getLanguages().size());
        assertEquals("xx", secondary.getLanguages().get(0).getIso());

        // The main screen refreshes every list from the server and stores it.
        MainActivity activity = startMain(MainActivity.START_POINT_GALLERY, new Bundle());
        // The counts are those the test server serves for each list; the main screen must have
        // downloaded every list, even though one list was already stored.
        await(() -> activity.getLanguages().size() == 19 && activity.getCountries().size() == 15
                && activity.getFishes().size() == 16 && activity.getFishings().size() == 7
                && !activity.getBazzarCategories().isEmpty() && activity.getSpotCategories().size() == 11);
        await(() -> app.getDaoSession().getLanguageDao().count() == 19 && app.getDaoSession().getCountryDao().count() == 15
                && app.getDaoSession().getFishDao().count() == 16 && app.getDaoSession().getFishingDao().count() == 7
                && app.getDaoSession().getBazzarCategoryDao().count() == activity.getBazzarCategories().size()
                && app.getDaoSession().getSpotCategoryDao().count() == 11);
        // The download replaces the stored languages rather than merging with them, so the
        // language stored earlier under id 999 is gone.
        assertNull(app.getDaoSession().getLanguageDao().load(999L));
        // Countries carry their map bounds from the GPS countries call.
        assertEquals(9.53, activity.getCountries().stream().filter(c -> "at".equals(c.getIso())).findFirst().get().getWest(), 0.001);

        await(() -> activity.getLoggedUser().getUserInfo() != null);
        assertEquals("Ada Lovelace", activity.getLoggedUser().getUserInfo().getDisplayName());
        // Opening the main screen also records the user's last activity on the server and a
        // non-zero last_activity time in the "app" preferences.
        await(() -> !TestServer.lastActivity(userId).isEmpty());
        assertTrue(app.getSharedPreferences("app", 0).getLong("last_activity", 0) > 0);
    }

    // Job 4: side menu

    @Test
    public void sideMenuShowsTheUserAndOpensItsTargets() throws Exception {
        logIn("menu@example.com");
        MainActivity activity = start(MainActivity.createIntent(app, MainActivity.START_POINT_MENU, new Bundle()));
        // The side menu fills in the user's name from the server in the background, so the test
        // waits for the text; the later business-guide check needs the user info loaded too.
        await(() -> "Ada Lovelace".equals(((TextView) activity.findViewById(R.id.left_menu_name)).getText().toString()));
        await(() -> activity.getLoggedUser().getUserInfo() != null);

        click(activity, R.id.left_menu_donate);
        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // activity started by the click just before it.
        assertEquals(DonateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(activity, R.id.profile_card);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        // The profile card reopens MainActivity at the profile start point, with the logged user's
        // own id in its start data.
        assertEquals(MainActivity.START_POINT_PROFILE, profile.getIntExtra(MainActivity.ARG_START_POINT, -1));
        assertEquals(userId, profile.getBundleExtra(MainActivity.ARG_DATA).getLong("id"));

        click(activity, R.id.left_menu_map);
        assertEquals(MainActivity.START_POINT_GPS, shadowOf(activity).getNextStartedActivity().getIntExtra(MainActivity.ARG_START_POINT, -1));

        click(activity, R.id.left_menu_search_user);
        assertEquals(FriendsTutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(activity, R.id.left_menu_share);
        // Share starts a system chooser whose wrapped intent is ACTION_SEND.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        click(activity, R.id.left_menu_posts);
        Intent posts = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostsTutorialActivity.class.getName(), posts.getComponent().getClassName());
        // Returning RESULT_OK from the posts tutorial makes the menu show SavedPostsFragment in
        // place, and back returns to MenuFragment.
        shadowOf(activity).receiveResult(posts, Activity.RESULT_OK, null);
        idle();
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof SavedPostsFragment);
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof MenuFragment);

        click(activity, R.id.left_menu_bussiness);
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(GpsTutorialActivity.class.getName(), guide.getComponent().getClassName());
        // The business guide gets the logged user's account type as its type extra and add set to
        // true.
        assertEquals(activity.getLoggedUser().getUserInfo().getAccountType(), guide.getIntExtra("type", -1));
        assertTrue(guide.getBooleanExtra("add", false));

        click(activity, R.id.left_menu_web_support);
        assertTrue(shown(activity) instanceof InfoFragment);
        activity.onBackPressed();
        idle();

        click(activity, R.id.left_menu_account_settings);
        assertTrue(shown(activity) instanceof AccountSettingsFragment);
        activity.onBackPressed();
        idle();

        // menu_back leaves the side menu and shows MainFragment again.
        click(activity, R.id.menu_back);
        assertTrue(shown(activity) instanceof MainFragment);
    }

    @Test
    public void donateScreenTakesNoPaymentInTheApp() {
        logIn("donate@example.com");
        Activity donate = Robolectric.buildActivity(DonateActivity.class).setup().get();
        // The donate button only shows the alert_only_web toast and leaves the screen open; only
        // its back button finishes the activity.
        click(donate, R.id.donate_button);
        assertEquals(app.getString(R.string.alert_only_web), ShadowToast.getTextOfLatestToast());
        assertFalse(donate.isFinishing());
        click(donate, R.id.donate_back);
        assertTrue(donate.isFinishing());
    }

    // Job 5: back

    @Test
    public void backReturnsToThePreviousPageThenAsksBeforeLeaving() throws Exception {
        logIn("back@example.com");
        MainActivity activity = startMain(MainActivity.START_POINT_GALLERY, new Bundle());
        click(activity, R.id.bottom_menu_item_2);
        assertEquals(1, page(activity));
        activity.onBackPressed();
        idle();
        // Back first returns from page 1 to the previous page before doing anything else.
        assertEquals(0, page(activity));

        activity.onBackPressed();
        idle();
        // Back on the first page opens ExitDialog, found by its class's simple name as the
        // fragment tag.
        DialogFragment exit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ExitDialog.class.getSimpleName());
        assertNotNull(exit);
        ((AlertDialog) exit.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button closes the dialog and keeps the activity running, and a later back
        // opens a new ExitDialog.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle();
        exit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ExitDialog.class.getSimpleName());
        ((AlertDialog) exit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * A back-press subscriber that records its name in a shared log when called; returning true
     * lets the press go on to the next subscriber, returning false takes it.
     */
    public static class Subscriber extends BaseFragment {
        final List<String> log;
        final String name;
        final boolean consume;

        /**
         * A public no-argument constructor is required for Android to recreate a fragment; this
         * one logs to a private list and never takes the press.
         */
        public Subscriber() {
            this(new ArrayList<>(), "", false);
        }

        Subscriber(List<String> log, String name, boolean consume) {
            this.log = log;
            this.name = name;
            this.consume = consume;
        }

        @Override
        public boolean onBackPressed() {
            log.add(name);
            // consume set to true makes this return false, which stops the chain, as the log order
            // in the test shows.
            return !consume;
        }
    }

    @Test
    public void backGoesToSubscribersByPriorityUntilOneTakesIt() throws Exception {
        logIn("priority@example.com");
        MainActivity activity = startMain(MainActivity.START_POINT_GALLERY, new Bundle());
        // Removes the subscribers MainActivity registered itself, so only the three below can take
        // a back press.
        activity.clearSubscribers();
        List<String> log = new ArrayList<>();
        Subscriber low = new Subscriber(log, "low", true);
        Subscriber high = new Subscriber(log, "high", false);
        Subscriber top = new Subscriber(log, "top", true);
        activity.addSubscriber(low, 1);
        activity.addSubscriber(high, 5);
        activity.addSubscriber(high, -3);
        // Higher priority is called first: high passes the press on and low takes it, giving
        // "high", "low". high was added twice, at 5 and at -3, and is logged once in this press.
        activity.onBackPressed();
        assertEquals(List.of("high", "low"), log);

        activity.addSubscriber(top, 9);
        // top, at priority 9, is now called first and takes the press, so only "top" is added to
        // the log.
        activity.onBackPressed();
        assertEquals(List.of("high", "low", "top"), log);

        activity.removeSubscriber(top);
        activity.removeSubscriber(low);
        // With top and low removed, high passes the press on, nothing takes it, and the activity
        // shows its ExitDialog.
        activity.onBackPressed();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(ExitDialog.class.getSimpleName()));
    }

    // Job 6: help

    @Test
    public void theMainHelpCountsAsDoneAndATrackedHelpShowsOnceAfterItsDelay() throws Exception {
        logIn("help@example.com");
        MainActivity activity = startMain(MainActivity.START_POINT_GALLERY, new Bundle());
        // The version-10 main help counts as done: the main screen schedules none.
        Helpers.enableAll(app);
        // The main help already counts as done after enableAll, and mainTutoOn stays false on a
        // fresh main screen.
        assertTrue(Helpers.isDone(Helpers.HELPER_MAIN, app));
        assertFalse(MainFragment.mainTutoOn);

        // A help of the tracked kinds shows after its delay once, and its done mark reaches the main screen.
        MainFragment.mainTutoOn = true;
        assertFalse(Helpers.isDone(Helpers.HELPER_LOGIN, app));
        Helpers.showAfter(Helpers.HELPER_LOGIN, 1000, activity, activity.getSupportFragmentManager());
        // The login help is posted with a 1000 ms delay, so a plain idle does not show it;
        // advancing the looper by a second shows LoginHelpDialog and marks it done.
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LoginHelpDialog"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LoginHelpDialog"));
        assertTrue(Helpers.isDone(Helpers.HELPER_LOGIN, app));
        Helpers.markDone(Helpers.HELPER_MAIN, app);
        idle();
        // Marking the main help done clears mainTutoOn on the main screen.
        assertFalse(MainFragment.mainTutoOn);

        // A stopped help does not come up.
        Helpers.enableAll(app);
        Helpers.showAfter(Helpers.HELPER_GPS, 500, activity, activity.getSupportFragmentManager());
        // stop between scheduling and the delay cancels the GPS help: after a second no
        // GpsHelpDialog exists and the help is still not done.
        Helpers.stop(Helpers.HELPER_GPS, activity, activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("GpsHelpDialog"));
        assertFalse(Helpers.isDone(Helpers.HELPER_GPS, app));
    }

    // Job 7: CheckNotifyService

    @Test
    public void checkNotifyServiceBringsTheUnreadCountToTheBadge() throws Exception {
        logIn("unread@example.com");
        int friend = (Integer) TestServer.newUser("friend@example.com", "secret")[0];
        // Two follow notifications for the user set the unread notification count the badge should
        // show to 2.
        TestServer.newFollowNotification(userId, friend);
        TestServer.newFollowNotification(userId, friend);
        MainActivity activity = startMain(MainActivity.START_POINT_GALLERY, new Bundle());

        Intent started = null;
        // Robolectric only records started services, so the test drains the list and keeps the
        // last CheckNotifyService start with type 1, then creates the service and calls
        // onStartCommand itself.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(CheckNotifyService.class.getName()) && i.getIntExtra("type", -1) == 1) {
                started = i;
            }
        }
        assertNotNull(started);
        CheckNotifyService service = Robolectric.buildService(CheckNotifyService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        TextView badge = activity.findViewById(R.id.main_notifications_status);
        // The service asks the server in the background and updates the badge and pNotifyCount,
        // then stops itself.
        await(() -> "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        assertEquals(2, MainFragment.pNotifyCount);
        await(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void checkNotifyServiceAsksNothingWithoutAUserOrWithARefusedSession() throws Exception {
        app.logOut();
        CheckNotifyService service = Robolectric.buildService(CheckNotifyService.class).create().get();
        // With no logged user the service stops itself right away, which is why no await is needed
        // here.
        service.onStartCommand(new Intent().putExtra("type", 1), 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());

        User stranger = new User();
        stranger.setId(424242);
        stranger.setHash("wrong");
        stranger.setEmail("nobody@example.com");
        stranger.setGoogleId("");
        // A made-up user with a wrong hash that the server refuses; pChatCount is preset to 5 so
        // that a change made by the refused call would show.
        app.logIn(stranger);
        MainFragment.pChatCount = 5;
        CheckNotifyService refused = Robolectric.buildService(CheckNotifyService.class).create().get();
        refused.onStartCommand(new Intent().putExtra("type", 2), 0, 1);
        await(() -> shadowOf(refused).isStoppedBySelf());
        // After the refused session the service still stops itself and leaves the chat count as it
        // was.
        assertEquals(5, MainFragment.pChatCount);
    }
}
