/*
 * Robolectric tests that deliver push payloads through ChatSteps.push and read what the app does
 * with them. They check the notifications posted to the shadow NotificationManager and the intent
 * behind each one's tap, the count broadcasts and static badge counts, and the device registration
 * that follows a new token. shownAndTapped is the shared check: it ignores group summaries,
 * requires exactly one remaining notification, optionally checks its channel, and clears all
 * notifications so the next push starts from none. setUp calls MainFragment.reset before each
 * test, because the badge tests read MainFragment's static counts.
 */
package cz.pritanex.pritanex.links;

import static cz.pritanex.pritanex.chat.ChatSteps.push;
import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.Steps.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.activity.DeepLinkActivity;
import cz.pritanex.pritanex.activity.LoginActivity;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.fragment.MainFragment;
import cz.pritanex.pritanex.model.NotificationsSettings;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.service.MyFirebaseMessagingService;
import cz.pritanex.pritanex.service.RegisterDeviceForPushService;

/** Push messages of each type reach their notification and screen; counts and tokens reach the app and the server. */
@RunWith(AppTestRunner.class)
public class PushTest {

    private PritaNexApp app;
    /**
     * The system notification service, whose shadow records every posted notification.
     */
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = (PritaNexApp) RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MainFragment.reset();
    }

    /** The one notification (not a group summary) a push showed; what tapping it opens. */
    private Intent shownAndTapped(String channel) {
        List<Notification> shown = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Group summaries are posted alongside bundled notifications; masking
            // FLAG_GROUP_SUMMARY keeps only the notifications that carry the content.
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                shown.add(n);
            }
        }
        // Exactly one per push, so every push must be followed by this call before the next push.
        assertEquals(1, shown.size());
        // A null channel skips the channel check for types whose channel the test does not pin.
        if (channel != null) {
            assertEquals(channel, shown.get(0).getChannelId());
        }
        // The content intent is a PendingIntent; its shadow returns the intent it was built from,
        // which is what a tap would send.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // Clearing here keeps the count at one for the next push.
        nm.cancelAll();
        return tap;
    }

    @Test
    public void eachTypeShowsItsNotificationThatOpensItsScreen() throws Exception {
        // Likes, dislikes and favourites are switched on and saved to shared preferences before
        // any push; the second test shows likes are off by default.
        NotificationsSettings settings = NotificationsSettings.Companion.fromSP(app);
        settings.setLikes(true);
        settings.setDislikes(true);
        settings.setFav(true);
        NotificationsSettings.Companion.save(settings, app);

        // The arguments read as key and value pairs of the message's data.
        push("type", "new", "section", "blog", "id_user", "5", "id_item", "8", "user_name", "Otto", "item_name", "Pike", "title", "Otto");
        Intent tap = shownAndTapped(settings.getBlogPostsChannel());
        assertEquals(2, tap.getIntExtra("start_point", -1));

        push("type", "like", "section", "blog", "id_item", "8", "id_user", "5", "title", "Otto");
        tap = shownAndTapped(settings.getLikesChannel());
        assertEquals(1, tap.getIntExtra("start_point", -1));
        // The item id "8" arrives as a string in the payload and reaches start_data as the long
        // detail_id 8.
        assertEquals(8, tap.getBundleExtra("start_data").getLong("detail_id"));

        push("type", "dislike", "section", "gallery", "id_item", "9", "id_user", "5", "title", "Otto");
        tap = shownAndTapped(settings.getDislikesChannel());
        assertEquals(0, tap.getIntExtra("start_point", -1));

        push("type", "fav", "id_user", "5", "title", "Otto");
        tap = shownAndTapped(settings.getFavChannel());
        assertEquals(8, tap.getIntExtra("start_point", -1));
        // A favourite push carries no item, so the user id 5 becomes the id in start_data.
        assertEquals(5, tap.getBundleExtra("start_data").getLong("id"));

        push("type", "info", "deeplink", "https://www.anglerhub.example/timeline", "title", "News", "text", "Read");
        tap = shownAndTapped(null);
        // An info push with a deeplink opens DeepLinkActivity with that link as its data, so the
        // link routing applies to it.
        assertEquals(DeepLinkActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://www.anglerhub.example/timeline", tap.getDataString());

        push("type", "expiring_1_day", "id_item", "12", "title", "Rod");
        tap = shownAndTapped(null);
        assertEquals(3, tap.getIntExtra("start_point", -1));
        // The item id 12 of the expiring item becomes detail_id.
        assertEquals(12, tap.getBundleExtra("start_data").getLong("detail_id"));

        push("type", "tag_user", "id_item", "13", "title", "Otto");
        tap = shownAndTapped(null);
        assertEquals(0, tap.getIntExtra("start_point", -1));
        // Tagging opens MainActivity on the same start point as the gallery dislike above.
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // Logged out only.
        push("type", "not_registered");
        // With no user logged in, a not_registered push posts on channel_info and opens
        // LoginActivity.
        tap = shownAndTapped("channel_info");
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        app.logIn(user("push-in@example.com", "Meg"));
        push("type", "not_registered");
        // Once a user is logged in, the same push posts nothing; shownAndTapped is not used here,
        // since it demands exactly one notification.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void settingsOffShowNothingAndCountsReachTheBadges() throws Exception {
        // Likes are off by default.
        push("type", "like", "section", "gallery", "id_item", "8", "id_user", "5", "title", "Otto");
        // Nothing at all was posted, summaries included.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        List<Intent> counts = new ArrayList<>();
        // The receiver collects the NOTIFY_COUNT broadcasts in the order they arrive.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                counts.add(intent);
            }
        }, new IntentFilter("cz.pritanex.pritanex.NOTIFY_COUNT"));
        // One push with both totals gives two broadcasts: type 1 with unread 4 for notifications,
        // then type 2 with unread 2 for chats. It also sets MainFragment's static counts.
        push("total_notifications", "4", "total_chat_notifications", "2");
        // The list is read only after both broadcasts have arrived.
        await(() -> counts.size() == 2);
        assertEquals(4, MainFragment.pNotifyCount);
        assertEquals(2, MainFragment.pChatCount);
        assertEquals(1, counts.get(0).getIntExtra("type", -1));
        assertEquals(4, counts.get(0).getIntExtra("unread", -1));
        assertEquals(2, counts.get(1).getIntExtra("type", -1));
        assertEquals(2, counts.get(1).getIntExtra("unread", -1));
    }

    @Test
    public void aNewTokenRegistersTheDeviceForTheUser() throws Exception {
        // The device id is set so that the server can afterwards be asked which user holds this
        // device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-token");
        User user = user("token@example.com", "Meg");
        app.logIn(user);
        // The service is built and created directly, and onNewToken is called by hand with a new
        // token.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("new-token");
        // Started services are drained in order until RegisterDeviceForPushService turns up,
        // skipping any other; a null result means it was never started.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !started.getComponent().getClassName().equals(RegisterDeviceForPushService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        // Robolectric only records service starts, so the service is run by hand; startCommand(0,
        // 1) passes no flags and start id 1.
        Robolectric.buildService(RegisterDeviceForPushService.class, started).create().startCommand(0, 1);
        // Passes once the server maps this device id to the user's id; Objects.equals tolerates a
        // null from the server before registration lands.
        await(() -> Objects.equals(TestServer.deviceUser("device-token"), (int) user.getId()));
    }

    @Test
    public void pushedCountsShowOnTheMainScreensBadges() throws Exception {
        app.logIn(user("badges@example.com", "Meg"));
        // MainActivity opens directly on the home start point with null start data.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.START_POINT_HOME, null, false)).setup().get();
        // The chat count of 120 is too large for the badge to show in full.
        push("total_notifications", "3", "total_chat_notifications", "120");
        // The wait accepts either text, so it ends as soon as the badge updates at all; the next
        // assertion then demands the capped "99+".
        await(() -> "120".equals("" + ((android.widget.TextView) main.findViewById(cz.pritanex.pritanex.R.id.main_chat_status)).getText())
                || "99+".equals("" + ((android.widget.TextView) main.findViewById(cz.pritanex.pritanex.R.id.main_chat_status)).getText()));
        assertEquals("99+", ((android.widget.TextView) main.findViewById(cz.pritanex.pritanex.R.id.main_chat_status)).getText().toString());
        // The notification count 3 is shown as it is, and the nonzero count makes its badge
        // visible.
        assertEquals("3", ((android.widget.TextView) main.findViewById(cz.pritanex.pritanex.R.id.main_notifications_status)).getText().toString());
        assertEquals(android.view.View.VISIBLE, main.findViewById(cz.pritanex.pritanex.R.id.main_notifications_status).getVisibility());
    }
}
