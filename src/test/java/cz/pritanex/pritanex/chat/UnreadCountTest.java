/*
 * Checks that CheckNotifyService turns the server's unread chat and notification counts into the
 * main screen's badge numbers. The test first seeds two messages and one follow from another user.
 * It then runs the service twice without a login, to show the chat counter stays zero. Finally it
 * logs in, opens the main screen and drives by hand each CheckNotifyService start that the
 * activity queued, then waits for both badges.
 */
package cz.pritanex.pritanex.chat;

import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.chat.ChatSteps.follow;
import static cz.pritanex.pritanex.chat.ChatSteps.open;
import static cz.pritanex.pritanex.chat.ChatSteps.send;
import static cz.pritanex.pritanex.Steps.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.fragment.MainFragment;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.service.CheckNotifyService;

/** CheckNotifyService: the unread chat messages and notifications the server counts reach the main screen's badges. */
@RunWith(AppTestRunner.class)
public class UnreadCountTest {

    @Before
    public void setUp() {
        // MainFragment keeps its counts in static state, and pChatCount is read below, so reset
        // clears whatever an earlier test left there.
        MainFragment.reset();
    }

    private static void check(int type) {
        // The type extra picks which count the service asks for; 2 and 7 are the values tried
        // below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckNotifyService.class).putExtra("type", type);
        // Runs one service start on the test thread: create, then a start command with flags 0 and
        // start id 1.
        Robolectric.buildService(CheckNotifyService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void theServersUnreadCountsReachTheCounters() throws Exception {
        PritaNexApp app = (PritaNexApp) RuntimeEnvironment.getApplication();
        User me = user("count-me@example.com", "Meg");
        User other = user("count-other@example.com", "Otto");
        // Two messages and one follow from Otto to Meg give the expected badges of 2 chats and 1
        // notification.
        send(other, me.getId(), "one");
        send(other, me.getId(), "two");
        follow(other, me.getId());

        // Logged out or an unknown type: nothing is asked.
        check(2);
        check(7);
        // Neither call above changed the chat counter.
        assertEquals(0, MainFragment.pChatCount);

        // Signed in, the main screen asks for both counts at start, and the badges show them.
        app.logIn(me);
        MainActivity main = open(0, null);
        Intent started;
        // Robolectric records the services an activity starts but does not run them, so each
        // queued intent is pulled from the shadow and only CheckNotifyService ones are created and
        // started.
        while ((started = shadowOf(main).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(CheckNotifyService.class.getName())) {
                Robolectric.buildService(CheckNotifyService.class, started).create().startCommand(0, 1);
            }
        }
        TextView chatBadge = main.findViewById(R.id.main_chat_status);
        TextView notifyBadge = main.findViewById(R.id.main_notifications_status);
        // The chat badge must show the seeded count of 2 and also be visible, not just hold the
        // text.
        await(() -> "2".equals(chatBadge.getText().toString()) && chatBadge.getVisibility() == View.VISIBLE);
        await(() -> "1".equals(notifyBadge.getText().toString()));
    }
}
