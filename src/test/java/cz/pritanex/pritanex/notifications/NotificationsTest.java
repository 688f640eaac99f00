/*
 * Robolectric tests of the notifications screen against TestServer. Each test creates users on the
 * server, logs one in through the app, opens MainActivity at the notifications start point and
 * waits with await for the lists, which load asynchronously, before it clicks anything. The first
 * test reads one notification and then all of them, and checks which activity each row starts. The
 * second checks the type tabs and the tab index kept in preferences. The third saves settings,
 * then sends pushes and checks which ones reach NotificationManager and on which channel.
 */
package cz.pritanex.pritanex.notifications;

import static cz.pritanex.pritanex.chat.ChatSteps.push;
import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.chat.ChatSteps.count;
import static cz.pritanex.pritanex.Steps.find;
import static cz.pritanex.pritanex.chat.ChatSteps.follow;
import static cz.pritanex.pritanex.chat.ChatSteps.open;
import static cz.pritanex.pritanex.chat.ChatSteps.row;
import static cz.pritanex.pritanex.chat.ChatSteps.texts;
import static cz.pritanex.pritanex.Steps.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.DeepLinkActivity;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.fragment.NotificationsFragment;
import cz.pritanex.pritanex.fragment.NotificationsSettingsFragment;
import cz.pritanex.pritanex.model.NotificationsSettings;
import cz.pritanex.pritanex.model.User;

/** The notification jobs: the lists with their reads and targets, and the notification settings. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationsTest {

    /**
     * Fetched again in setUp, so each test logs in and reads preferences on the running
     * application instance.
     */
    private PritaNexApp app;

    @Before
    public void setUp() {
        app = (PritaNexApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Returns null until NotificationsFragment is in the manager and has a view, so await
     * conditions can poll it without a NullPointerException.
     */
    private static View view(MainActivity activity) {
        NotificationsFragment f = find(activity.getSupportFragmentManager(), NotificationsFragment.class);
        return f == null ? null : f.getView();
    }

    /**
     * Also null while the fragment or its view is missing; the first await relies on this before
     * it counts rows.
     */
    private static RecyclerView list(MainActivity activity) {
        return view(activity) == null ? null : view(activity).findViewById(R.id.notifications_recycler);
    }

    @Test
    public void notificationsShowReadOneOrAllAndOpenTheirTargets() throws Exception {
        User me = user("notes-me@example.com", "Meg");
        User otto = user("notes-otto@example.com", "Otto");
        User pia = user("notes-pia@example.com", "Pia");
        // Two follows give the user two unread notes, and the server count is checked before login
        // so the screen starts from a known state.
        follow(otto, me.getId());
        follow(pia, me.getId());
        assertEquals(2, TestServer.unreadNotes((int) me.getId()));
        app.logIn(me);

        MainActivity activity = open(MainActivity.START_POINT_NOTIFICATIONS, null);
        await(() -> list(activity) != null && count(list(activity)) == 2);
        // Pia, who followed last, is row 0 and Otto is row 1.
        assertTrue(texts(row(list(activity), 0)).contains("Pia"));
        assertTrue(texts(row(list(activity), 1)).contains("Otto"));
        // A second RecyclerView on the same screen, separate from the follow notes; it holds one
        // welcome entry.
        RecyclerView info = view(activity).findViewById(R.id.info_recycler);
        await(() -> count(info) == 1);
        assertTrue(texts(row(info, 0)).contains("Welcome to the app"));

        // One: read on the server, and the follower's profile opens.
        row(list(activity), 1).findViewById(R.id.notification_item_container).performClick();
        // Clicking Otto's row marks only that note read on the server, so the unread count goes
        // from 2 to 1.
        await(() -> TestServer.unreadNotes((int) me.getId()) == 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The started MainActivity carries start point 8 and, in its start_data bundle, the
        // follower's id under "id".
        assertEquals(8, next.getIntExtra("start_point", -1));
        assertEquals(otto.getId(), next.getBundleExtra("start_data").getLong("id"));

        // All.
        view(activity).findViewById(R.id.read_all).performClick();
        // Read all takes the remaining unread count from 1 to 0.
        await(() -> TestServer.unreadNotes((int) me.getId()) == 0);

        // An info notification goes through the link activity.
        row(info, 0).findViewById(R.id.notification_item_container).performClick();
        // getNextStartedActivity removes the intent it returns, so the MainActivity intent
        // consumed above is gone and this call sees only the start from the info row.
        assertEquals(DeepLinkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTabFiltersTheNotificationsByType() throws Exception {
        User me = user("tabs-me@example.com", "Meg");
        User otto = user("tabs-otto@example.com", "Otto");
        // One follow gives exactly one notification on the default tab.
        follow(otto, me.getId());
        app.logIn(me);
        MainActivity activity = open(MainActivity.START_POINT_NOTIFICATIONS, null);
        await(() -> list(activity) != null && count(list(activity)) == 1);
        TabLayout tabs = view(activity).findViewById(R.id.tab_layout);
        // Five tabs. Selecting index 3 empties the list, so the follow note is not of that tab's
        // type, and index 1 shows it again.
        assertEquals(5, tabs.getTabCount());
        tabs.selectTab(tabs.getTabAt(3));
        await(() -> count(list(activity)) == 0);
        tabs.selectTab(tabs.getTabAt(1));
        await(() -> count(list(activity)) == 1);
        // The chosen tab index is stored under notifications_active_tab; the -1 default would mean
        // nothing was stored.
        assertEquals(1, app.preferences.getInt("notifications_active_tab", -1));
    }

    @Test
    public void settingsAreStoredRebuildTheChannelsAndThePushHonoursThem() throws Exception {
        app.logIn(user("settings-me@example.com", "Meg"));
        // The notifications page's settings icon.
        MainActivity activity = open(MainActivity.START_POINT_NOTIFICATIONS, null);
        await(() -> list(activity) != null);
        activity.findViewById(R.id.home_tools).performClick();
        // The fragment must both be added and have a view, because its switches are read from that
        // view next.
        await(() -> find(activity.getSupportFragmentManager(), NotificationsSettingsFragment.class) != null
                && find(activity.getSupportFragmentManager(), NotificationsSettingsFragment.class).getView() != null);
        View v = find(activity.getSupportFragmentManager(), NotificationsSettingsFragment.class).getView();
        // Defaults: messages on, likes off (their tone switch disabled).
        assertTrue(((SwitchButton) v.findViewById(R.id.messages_s)).isChecked());
        assertFalse(((SwitchButton) v.findViewById(R.id.likes_s)).isChecked());
        // likes_tone_s follows likes_s: it is disabled while likes are off and becomes enabled
        // once they are switched on.
        assertFalse(v.findViewById(R.id.likes_tone_s).isEnabled());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // push takes key and value pairs. This like push with id_item 11 is checked under
        // notification id 11, and with the default likes off nothing is posted.
        push("type", "like", "section", "gallery", "id_item", "11", "title", "Otto", "id_user", "5");
        assertNull(shadowOf(nm).getNotification(11));

        ((SwitchButton) v.findViewById(R.id.likes_s)).setChecked(true);
        assertTrue(v.findViewById(R.id.likes_tone_s).isEnabled());
        ((SwitchButton) v.findViewById(R.id.likes_vibrate_s)).setChecked(true);
        ((SwitchButton) v.findViewById(R.id.messages_s)).setChecked(false);
        v.findViewById(R.id.notify_settings_save).performClick();
        // Saved, the settings close onto the notifications.
        await(() -> find(activity.getSupportFragmentManager(), NotificationsSettingsFragment.class) == null);

        // Read back through fromSP rather than from the fragment, so these checks cover what was
        // persisted.
        NotificationsSettings stored = NotificationsSettings.Companion.fromSP(app);
        assertTrue(stored.getLikes());
        assertTrue(stored.getLikesVibrate());
        assertFalse(stored.getMessages());
        // The channel is looked up by the stored likes channel id; vibrate on and tone left off
        // give a vibrating channel with no sound.
        NotificationChannel likes = nm.getNotificationChannel(stored.getLikesChannel());
        assertNotNull(likes);
        assertTrue(likes.shouldVibrate());
        assertNull(likes.getSound());

        push("type", "like", "section", "gallery", "id_item", "11", "title", "Otto", "id_user", "5");
        assertNotNull(shadowOf(nm).getNotification(11));
        // The same like push now posts, and on the channel whose id the settings stored.
        assertEquals(stored.getLikesChannel(), shadowOf(nm).getNotification(11).getChannelId());

        // Messages off: a chat push shows nothing.
        push("type", "chat", "id_user", "5", "id_chat", "12", "text", "hi", "date_time", "2026-01-01 10:00:00", "title", "Otto");
        // The chat push with id_chat 12 is checked under id 12.
        assertNull(shadowOf(nm).getNotification(12));
    }
}
