/*
 * Robolectric tests of the chat features end to end against the in-process TestServer. Each test
 * creates users, seeds messages with ChatSteps.send, logs one user in, and opens MainActivity or
 * ShareActivity. It then clicks through the screens and checks both the views and the server's
 * stored message state. setUp resets the shared ChatConsumeHelper open-chat flag and
 * MainFragment's static state, so an earlier test's open chat does not change how a later push is
 * handled. The private helpers find the list and detail recyclers, and rows leaves out the paging
 * spinner; most checks poll with await because the screens load asynchronously.
 */
package cz.pritanex.pritanex.chat;

import static cz.pritanex.pritanex.chat.ChatSteps.push;
import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.chat.ChatSteps.count;
import static cz.pritanex.pritanex.Steps.find;
import static cz.pritanex.pritanex.chat.ChatSteps.follow;
import static cz.pritanex.pritanex.chat.ChatSteps.open;
import static cz.pritanex.pritanex.chat.ChatSteps.row;
import static cz.pritanex.pritanex.chat.ChatSteps.send;
import static cz.pritanex.pritanex.chat.ChatSteps.texts;
import static cz.pritanex.pritanex.Steps.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.activity.ShareActivity;
import cz.pritanex.pritanex.fragment.ChatDetailFragment;
import cz.pritanex.pritanex.fragment.ChatListFragment;
import cz.pritanex.pritanex.fragment.MainFragment;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.util.ChatConsumeHelper;

/** The chat jobs: the conversation list, a chat with a user, live messages, share to chat. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatTest {

    /**
     * Set again in setUp for each test.
     */
    private PritaNexApp app;

    @Before
    public void setUp() {
        app = (PritaNexApp) RuntimeEnvironment.getApplication();
        ChatConsumeHelper.getInstance().setChatOpen(false);
        MainFragment.reset();
    }

    private static RecyclerView listOf(MainActivity activity) {
        ChatListFragment list = find(activity.getSupportFragmentManager(), ChatListFragment.class);
        // Null until the fragment is attached and its view exists. Callers poll this inside await,
        // so null here means "not yet" rather than failure.
        return list == null || list.getView() == null ? null : list.getView().findViewById(R.id.chat_recycler);
    }

    /**
     * The list's rows without a paging spinner: the list asks the next page before it posts the
     * spinner, so a quick empty page can come first and leave the spinner row behind.
     */
    private static int rows(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < count(list); i++) {
            // 2: the adapter's loading row.
            n += list.getAdapter().getItemViewType(i) == 2 ? 0 : 1;
        }
        // With no adapter, count gives -1, the loop runs zero times and -1 is returned, matching
        // count. A wait for a row total is therefore not met before the list is bound.
        return list.getAdapter() == null ? -1 : n;
    }

    private static RecyclerView detailOf(MainActivity activity) {
        ChatDetailFragment detail = find(activity.getSupportFragmentManager(), ChatDetailFragment.class);
        return detail == null || detail.getView() == null ? null : detail.getView().findViewById(R.id.chat_detail_recycler);
    }

    /**
     * Opens the chat start point with a bundle naming the other user, which the tests below expect
     * to show ChatDetailFragment for that conversation.
     */
    private static MainActivity openChatWith(long userId) {
        Bundle data = new Bundle();
        data.putInt("bind_type", 2);
        data.putLong("detail_id", userId);
        return open(MainActivity.START_POINT_CHAT, data);
    }

    @Test
    public void conversationListShowsTheOtherUserAndTheLastMessage() throws Exception {
        User me = user("chat-me@example.com", "Meg");
        User other = user("chat-other@example.com", "Otto");
        send(other, me.getId(), "hello there");
        send(other, me.getId(), "any fish?");
        app.logIn(me);

        MainActivity activity = open(MainActivity.START_POINT_CHAT, null);
        // Two rows are expected: row 0 is the search header, where the next test finds the search
        // field, and row 1 is Otto's conversation.
        await(() -> listOf(activity) != null && rows(listOf(activity)) == 2);
        String shown = texts(row(listOf(activity), 1));
        assertTrue(shown, shown.contains("Otto"));
        assertTrue(shown, shown.contains("any fish?"));

        // Opened from the list, the conversation is read on the server.
        assertTrue(TestServer.lastMessage((int) me.getId(), (int) other.getId()).endsWith(":unread:"));
        // chat_item_action_holder is the row's tap target. The await on detailOf confirms the
        // detail screen is up before the read state is polled.
        row(listOf(activity), 1).findViewById(R.id.chat_item_action_holder).performClick();
        await(() -> detailOf(activity) != null);
        await(() -> TestServer.lastMessage((int) me.getId(), (int) other.getId()).endsWith(":read:"));
    }

    @Test
    public void listSearchDeleteAndBlock() throws Exception {
        User me = user("list-me@example.com", "Meg");
        User otto = user("list-otto@example.com", "Otto");
        User pia = user("list-pia@example.com", "Pia");
        send(otto, me.getId(), "from otto");
        send(pia, me.getId(), "from pia");
        app.logIn(me);
        MainActivity activity = open(MainActivity.START_POINT_CHAT, null);
        // Three rows: the search header plus the two conversations.
        await(() -> listOf(activity) != null && rows(listOf(activity)) == 3);
        // Latest first.
        assertTrue(texts(row(listOf(activity), 1)).contains("Pia"));

        ((EditText) row(listOf(activity), 0).findViewById(R.id.chat_search_edittext)).setText("ott");
        // "ott" matches only Otto, giving the header plus one row. "nobody" leaves only the
        // header. Clearing the text brings back the full list with Pia again in row 1.
        await(() -> rows(listOf(activity)) == 2);
        assertTrue(texts(row(listOf(activity), 1)).contains("from otto"));
        ((EditText) row(listOf(activity), 0).findViewById(R.id.chat_search_edittext)).setText("nobody");
        await(() -> rows(listOf(activity)) == 1);
        ((EditText) row(listOf(activity), 0).findViewById(R.id.chat_search_edittext)).setText("");
        await(() -> rows(listOf(activity)) >= 3 && texts(row(listOf(activity), 1)).contains("Pia"));

        // Delete Pia's chat: it leaves my list on the server too.
        row(listOf(activity), 1).findViewById(R.id.chat_delete).performClick();
        // The delete and block confirmations use the same dialog button id, so one lookup confirms
        // either.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_about_d_delete).performClick();
        await(() -> rows(listOf(activity)) == 2);
        assertTrue(texts(row(listOf(activity), 1)).contains("Otto"));

        // Block Otto: blocked on the server, and his chat goes.
        row(listOf(activity), 1).findViewById(R.id.chat_block).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_about_d_delete).performClick();
        await(() -> rows(listOf(activity)) == 1);
        // The block is checked on the server as well as by the row disappearing from the list.
        assertTrue(TestServer.blocks((int) me.getId(), (int) otto.getId()));
    }

    @Test
    public void chatWithAUserReadsMarksReadAndSends() throws Exception {
        User me = user("detail-me@example.com", "Meg");
        User other = user("detail-other@example.com", "Otto");
        send(other, me.getId(), "hi Meg");
        // The seed message starts unread, so the later wait for ":read:" shows that opening the
        // chat marked it.
        assertTrue(TestServer.lastMessage((int) me.getId(), (int) other.getId()).endsWith(":unread:"));
        app.logIn(me);

        MainActivity activity = openChatWith(other.getId());
        // Row 0 holds the newest message, which is also where the sent "hello Otto" appears
        // further down.
        await(() -> detailOf(activity) != null && count(detailOf(activity)) >= 1
                && texts(row(detailOf(activity), 0)).contains("hi Meg"));
        // A message the server holds is sent: its tick shows, not the sending spinner.
        assertEquals(View.GONE, row(detailOf(activity), 0).findViewById(R.id.chat_message_wait).getVisibility());
        await(() -> TestServer.lastMessage((int) me.getId(), (int) other.getId()).endsWith(":read:"));

        ChatDetailFragment detail = find(activity.getSupportFragmentManager(), ChatDetailFragment.class);
        ((EditText) detail.getView().findViewById(R.id.chat_detail_edittext)).setText("  ");
        detail.getView().findViewById(R.id.chat_detail_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestServer.lastMessage((int) me.getId(), (int) other.getId()).contains("hi Meg"));

        ((EditText) detail.getView().findViewById(R.id.chat_detail_edittext)).setText("hello Otto");
        detail.getView().findViewById(R.id.chat_detail_send).performClick();
        // The stored record starts with the sender id and then the text. For a sender with id 5 it
        // begins "5:hello Otto:".
        await(() -> TestServer.lastMessage((int) me.getId(), (int) other.getId()).startsWith(me.getId() + ":hello Otto:"));
        await(() -> texts(row(detailOf(activity), 0)).contains("hello Otto"));
        // A successful send empties the input box.
        assertEquals("", ((EditText) detail.getView().findViewById(R.id.chat_detail_edittext)).getText().toString());

        // The other user's list reads it.
        activity.finish();
        // The logged-in user is switched on the same app and a fresh list screen is opened,
        // showing the conversation from the receiver's side.
        app.logIn(other);
        MainActivity hers = open(MainActivity.START_POINT_CHAT, null);
        // Two rows: the header plus the conversation with Meg.
        await(() -> listOf(hers) != null && rows(listOf(hers)) == 2);
        String shown = texts(row(listOf(hers), 1));
        assertTrue(shown, shown.contains("Meg") && shown.contains("hello Otto"));
    }

    @Test
    public void aMessageSharingABlogPostOpensIt() throws Exception {
        User me = user("share-me@example.com", "Meg");
        User other = user("share-other@example.com", "Otto");
        // The bundle uses plain key strings and adds share_section and share_id, so the message
        // has empty text and refers to blog item 3.
        Bundle data = new Bundle();
        data.putLong("id_user", other.getId());
        data.putString("hash", other.getHash());
        data.putLong("id_user_to", me.getId());
        data.putString("text", "");
        data.putString("share_section", "blog");
        data.putLong("share_id", 3);
        int before = TestServer.messageCount();
        new cz.pritanex.pritanex.rest.DownloadTask(app).setData(data).execute(new cz.pritanex.pritanex.rest.SendMessageEndpoint());
        await(() -> TestServer.messageCount() > before);
        app.logIn(me);

        MainActivity activity = openChatWith(other.getId());
        await(() -> detailOf(activity) != null && count(detailOf(activity)) >= 1 && row(detailOf(activity), 0) != null);
        // Tapping the post preview starts MainActivity again at start point 1, with detail_id 3,
        // the shared item's id.
        row(detailOf(activity), 0).findViewById(R.id.chat_message_post).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("start_point", -1));
        assertEquals(3, next.getBundleExtra("start_data").getLong("detail_id"));
    }

    @Test
    public void aPushedMessageShowsAtOnceInTheOpenChatAndOtherwiseNotifies() throws Exception {
        User me = user("live-me@example.com", "Meg");
        User other = user("live-other@example.com", "Otto");
        send(other, me.getId(), "first");
        app.logIn(me);
        MainActivity activity = openChatWith(other.getId());
        await(() -> detailOf(activity) != null && count(detailOf(activity)) >= 1);
        // Opening the detail screen records in ChatConsumeHelper that a chat is open and with
        // which user. The two pushes below are checked with that flag set and then cleared.
        assertTrue(ChatConsumeHelper.getInstance().isChatOpen());
        assertEquals(other.getId(), ChatConsumeHelper.getInstance().getOpenUserId());

        // The message is stored on the server first and then announced by a push with the same
        // text. With this sender's chat open, the row shows it and no notification is posted.
        send(other, me.getId(), "live one");
        push("type", "chat", "id_user", String.valueOf(other.getId()), "id_chat", "1", "text", "live one",
                "date_time", "2026-01-01 10:00:00", "title", "Otto Angler");
        await(() -> texts(row(detailOf(activity), 0)).contains("live one"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // Chat not open: a notification on the messages channel, and the unread count is asked.
        ChatConsumeHelper.getInstance().setChatOpen(false);
        send(other, me.getId(), "second");
        // Drains the services recorded so far, so the search below sees only those started by the
        // next push.
        while (shadowOf(app).getNextStartedService() != null) {
            // Forget the services started so far.
        }
        push("type", "chat", "id_user", String.valueOf(other.getId()), "id_chat", "7", "text", "second",
                "date_time", "2026-01-01 10:01:00", "title", "Otto Angler");
        // The notification id follows id_chat: the push with id_chat 7 is looked up as
        // notification 7.
        assertNotNull(shadowOf(nm).getNotification(7));
        Intent started = shadowOf(app).getNextStartedService();
        // Skips other started services until it finds CheckNotifyService with type 2, the
        // unread-count request.
        while (started != null && !(started.getComponent().getClassName().endsWith("CheckNotifyService")
                && started.getIntExtra("type", -1) == 2)) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        assertEquals(2, started.getIntExtra("type", -1));
        // Tapping the notification opens start point 6 with the sender as detail_id.
        Intent tap = shadowOf(shadowOf(nm).getNotification(7).contentIntent).getSavedIntent();
        assertEquals(6, tap.getIntExtra("start_point", -1));
        assertEquals(other.getId(), tap.getBundleExtra("start_data").getLong("detail_id"));
    }

    @Test
    public void sharedLinkIsSentToAFollowedUserAndTheChatOpens() throws Exception {
        User me = user("send-me@example.com", "Meg");
        User other = user("send-other@example.com", "Otto");
        // Following Otto first puts him on the share screen's list, which is expected to hold just
        // him.
        follow(me, other.getId());
        app.logIn(me);

        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                "https://www.anglerhub.example/gallery/?id=42&utm_source=link&utm_medium=share&utm_campaign=anglerhub-link-share");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.fav_users_recycler);
        // One row: the single followed user.
        await(() -> count(recycler) == 1);
        assertTrue(texts(row(recycler, 0)).contains("Otto"));
        row(recycler, 0).findViewById(R.id.users_send).performClick();
        await(() -> TestServer.lastMessage((int) me.getId(), (int) other.getId()) != null && activity.isFinishing());
        // A shared link is not sent as text. The record has an empty text and the gallery item 42
        // taken from the link, so it reads "<my id>::gallery:42:unread:" and the extra query
        // parameters are dropped.
        assertEquals(me.getId() + "::gallery:42:unread:", TestServer.lastMessage((int) me.getId(), (int) other.getId()));
        // After sending, the share screen finishes and starts the chat start point 6 for Otto.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(6, next.getIntExtra("start_point", -1));
        assertEquals(other.getId(), next.getBundleExtra("start_data").getLong("detail_id"));

        // Plain text goes as it is.
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "nice pike");
        ShareActivity second = Robolectric.buildActivity(ShareActivity.class, text).setup().get();
        RecyclerView list = second.findViewById(R.id.fav_users_recycler);
        await(() -> count(list) == 1);
        row(list, 0).findViewById(R.id.users_send).performClick();
        await(() -> TestServer.lastMessage((int) me.getId(), (int) other.getId()).startsWith(me.getId() + ":nice pike:"));
    }

    @Test
    public void withoutAUserTheShareScreenCloses() {
        app.logOut();
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "x");
        // With nobody logged in, the activity is already finishing right after setup.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, text).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCroppedPhotoIsSent() throws Exception {
        User me = user("photo-me@example.com", "Meg");
        User other = user("photo-other@example.com", "Otto");
        send(other, me.getId(), "show me");
        app.logIn(me);
        // Storage permission is granted here; the next test runs without it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = openChatWith(other.getId());
        await(() -> detailOf(activity) != null && count(detailOf(activity)) >= 1);
        ChatDetailFragment detail = find(activity.getSupportFragmentManager(), ChatDetailFragment.class);

        // The photo preview starts hidden, and tapping the photo button starts the cropper
        // activity.
        assertEquals(View.GONE, detail.getView().findViewById(R.id.chat_detail_photo_container).getVisibility());
        detail.getView().findViewById(R.id.chat_detail_photo).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.canhub.cropper.CropImageActivity", crop.getComponent().getClassName());

        // A real 64x48 PNG is written to the cache directory so the file the crop result points to
        // exists. receiveResult then returns it to the activity as an OK crop.
        File picture = new File(app.getCacheDir(), "catch.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent result = new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(null, Uri.fromFile(picture), null, new float[0], null, 0, null, 1));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, result);
        await(() -> detail.getView().findViewById(R.id.chat_detail_photo_container).getVisibility() == View.VISIBLE);

        // Sending the photo stores a record ending in ":image" and hides the preview again.
        detail.getView().findViewById(R.id.chat_detail_send).performClick();
        await(() -> TestServer.lastMessage((int) me.getId(), (int) other.getId()).endsWith(":image"));
        assertEquals(View.GONE, detail.getView().findViewById(R.id.chat_detail_photo_container).getVisibility());
        // It shows as a photo row, mine.
        await(() -> row(detailOf(activity), 0) != null && row(detailOf(activity), 0).findViewById(R.id.chat_message_post_photo) != null);
    }

    @Test
    public void withoutStoragePermissionThePhotoButtonStillOpensThePicker() throws Exception {
        User me = user("noperm-me@example.com", "Meg");
        User other = user("noperm-other@example.com", "Otto");
        send(other, me.getId(), "show me");
        app.logIn(me);
        MainActivity activity = openChatWith(other.getId());
        await(() -> detailOf(activity) != null && count(detailOf(activity)) >= 1);
        ChatDetailFragment detail = find(activity.getSupportFragmentManager(), ChatDetailFragment.class);

        // Android 10 and later need no storage permission for the picker.
        detail.getView().findViewById(R.id.chat_detail_photo).performClick();
        // Idling runs any work the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertNotNull(crop);
        // The assertion message is the started intent's action, which shows what was started if
        // the component differs.
        assertEquals(crop.getAction(), new ComponentName(activity, "com.canhub.cropper.CropImageActivity"), crop.getComponent());
    }

    @Test
    public void aPushFromSomeoneNewAddsTheirChatToTheOpenList() throws Exception {
        User me = user("newchat-me@example.com", "Meg");
        User otto = user("newchat-otto@example.com", "Otto");
        User pia = user("newchat-pia@example.com", "Pia");
        send(otto, me.getId(), "from otto");
        app.logIn(me);
        MainActivity activity = open(MainActivity.START_POINT_CHAT, null);
        // Two rows: the header plus Otto's conversation.
        await(() -> listOf(activity) != null && rows(listOf(activity)) == 2);

        send(pia, me.getId(), "hi, I'm new");
        push("type", "chat", "id_user", String.valueOf(pia.getId()), "id_chat", "3", "text", "hi, I'm new",
                "date_time", "2026-01-01 10:00:00", "title", "Pia Angler");
        // A push from a user with no conversation in the list adds one, giving three rows. As the
        // newest, it appears in row 1 under the header.
        await(() -> rows(listOf(activity)) == 3);
        assertTrue(texts(row(listOf(activity), 1)).contains("hi, I'm new"));
    }

    @Test
    public void aMessageInAnotherLanguageIsTranslatedAndBack() throws Exception {
        User me = user("tr-me@example.com", "Meg");
        User other = user("tr-other@example.com", "Otto");
        String german = "Der Fisch ist nicht klein und ich bin mit ihm froh";
        send(other, me.getId(), german);
        app.logIn(me);
        MainActivity activity = openChatWith(other.getId());
        // The wait includes the translate control being visible, so the click below reaches a
        // bound row.
        await(() -> detailOf(activity) != null && count(detailOf(activity)) >= 1 && row(detailOf(activity), 0) != null
                && row(detailOf(activity), 0).findViewById(R.id.translate).getVisibility() == View.VISIBLE);
        View message = row(detailOf(activity), 0);
        message.findViewById(R.id.translate).performClick();
        // The translated text is expected as "[en] " followed by the original. A second tap
        // switches back, and the row's text then starts with the German original.
        await(() -> texts(row(detailOf(activity), 0)).contains("[en] " + german));
        row(detailOf(activity), 0).findViewById(R.id.translate).performClick();
        await(() -> texts(row(detailOf(activity), 0)).startsWith(german));
    }
}
