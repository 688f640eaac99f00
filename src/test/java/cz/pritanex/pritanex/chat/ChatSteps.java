/*
 * Helpers the chat tests share for driving a Robolectric run of the app. send and follow post
 * through the app's own DownloadTask and endpoint classes, then use await to hold the caller until
 * the server or the callback shows the request finished. open starts MainActivity on a start point
 * and drains the main looper. texts, row and count read what a screen shows. push turns key/value
 * pairs into a messaging-event intent, hands it to a newly created messaging service and waits
 * until the service stops itself.
 */
package cz.pritanex.pritanex.chat;

import static cz.pritanex.pritanex.Steps.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import apiserver.TestServer;
import com.google.firebase.messaging.FirebaseMessagingService;

import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.SendMessageEndpoint;
import cz.pritanex.pritanex.service.MyFirebaseMessagingService;

/** Steps the chat, notification and link tests share: server calls through the app's endpoints, screens. */
public final class ChatSteps {

    /**
     * Only static helpers and no state, so the class is not instantiated.
     */
    private ChatSteps() {
    }

    /** Sends a text as the given user, through the app's own endpoint. */
    public static void send(User from, long to, String text) throws Exception {
        Bundle data = new Bundle();
        data.putLong(SendMessageEndpoint.DATA_USER_ID, from.getId());
        data.putString(SendMessageEndpoint.DATA_HASH, from.getHash());
        data.putString(SendMessageEndpoint.DATA_LANGUAGE, "en");
        data.putLong(SendMessageEndpoint.DATA_USER_TO_ID, to);
        data.putString(SendMessageEndpoint.DATA_MESSAGE, text);
        // The count is taken before the task starts, so the wait below ends once the server holds
        // more messages than before, that is, after this send has landed.
        int before = TestServer.messageCount();
        // No callback is set here, so completion is detected on the server through the message
        // count.
        new DownloadTask(RuntimeEnvironment.getApplication()).setData(data).execute(new SendMessageEndpoint());
        await(() -> TestServer.messageCount() > before);
    }

    /** The user starts following the other one (which gives the other a "fav" notification). */
    public static void follow(User from, long other) throws Exception {
        Bundle data = new Bundle();
        data.putLong(DoFavouriteUserEndpoint.DATA_USER_ID, from.getId());
        data.putString(DoFavouriteUserEndpoint.DATA_HASH, from.getHash());
        data.putString(DoFavouriteUserEndpoint.DATA_LANGUAGE, "en");
        data.putLong(DoFavouriteUserEndpoint.DATA_OTHER_USER_ID, other);
        // A one-element array lets the anonymous callback set a flag that the lambda below reads.
        // Success and error both count as done, so follow returns even if the server refuses, and
        // callers must check the outcome themselves.
        final boolean[] done = {false};
        new DownloadTask(RuntimeEnvironment.getApplication()).setData(data)
                .setCallback(new cz.pritanex.pritanex.rest.RestCallback<Object>() {
                    public void onSuccess(Object o) { done[0] = true; }
                    public void onError(String e) { done[0] = true; }
                }).execute(new DoFavouriteUserEndpoint());
        await(() -> done[0]);
    }

    /** MainActivity on a page, as the app opens it. */
    public static MainActivity open(int startPoint, Bundle data) {
        Intent intent = MainActivity.createIntent(RuntimeEnvironment.getApplication(), startPoint, data, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // setup() takes the activity to resumed. Idling the main looper then runs posted work such
        // as fragment transactions, so callers can look for fragments straight away.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts of a view and its children, '|'-separated. */
    public static String texts(View root) {
        // Walks the tree depth-first, with a TextView's text before its children's and a '|' after
        // each text. A row holding "Otto" then "hi" gives "Otto|hi|". An EditText is a TextView,
        // so typed text is included.
        StringBuilder sb = new StringBuilder();
        if (root instanceof TextView) {
            sb.append(((TextView) root).getText()).append('|');
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(texts(g.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Lays the list out and gives the row view of an adapter position. */
    public static View row(RecyclerView recycler, int position) {
        // RecyclerView creates no row views until it is measured and laid out. The fixed 720 by
        // 4000 px box leaves room for several rows, and a position that is not laid out gives a
        // null holder, hence the null result.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 4000);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    public static int count(RecyclerView recycler) {
        // -1 separates "no adapter yet" from an empty list, so a wait for a count is not met
        // before the adapter is set.
        return recycler.getAdapter() == null ? -1 : recycler.getAdapter().getItemCount();
    }

    /** Delivers a push message of the stand-in to the app's messaging service. */
    public static MyFirebaseMessagingService push(String... keyValues) throws Exception {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // Arguments are key, value pairs: push("type", "chat") puts the extra type=chat. An odd
        // count fails on the last key with an index error.
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        // create() and then onStartCommand with start id 1 deliver the intent to the service. The
        // await below returns once the service has called stopSelf, so its handling is finished.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        await(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }
}
