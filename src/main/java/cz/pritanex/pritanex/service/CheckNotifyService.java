package cz.pritanex.pritanex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.fragment.MainFragment;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.receiver.NotifyCountReceiver;
import cz.pritanex.pritanex.rest.BaseEndpoint;
import cz.pritanex.pritanex.rest.ChatUnreadEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.NotificationsUnreadEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;

/**
 * Asks the server for one unread count of the logged-in user and spreads it through the app: the
 * "type" extra picks the count, NotifyCountReceiver.TYPE_NOTIFY (1) for notifications or
 * NotifyCountReceiver.TYPE_CHAT (2) for chat messages. The count is kept in MainFragment's static
 * counter and broadcast as cz.pritanex.pritanex.NOTIFY_COUNT with the extras "type" and "unread",
 * the same broadcast the push service sends. Without a logged-in user, or with another type,
 * nothing is asked. The service stops itself once the answers of all its starts are in.
 */
public class CheckNotifyService extends Service {

    public static final String ACTION_NOTIFY_COUNT = "cz.pritanex.pritanex.NOTIFY_COUNT";
    private static final String EXTRA_TYPE = "type";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final int type = intent != null ? intent.getIntExtra(EXTRA_TYPE, -1) : -1;

        BaseEndpoint endpoint;
        switch (type) {
            case NotifyCountReceiver.TYPE_NOTIFY:
                endpoint = new NotificationsUnreadEndpoint();
                break;
            case NotifyCountReceiver.TYPE_CHAT:
                endpoint = new ChatUnreadEndpoint();
                break;
            default:
                endpoint = null;
        }

        PritaNexApp app = (PritaNexApp) getApplication();
        User user = app.getLoggedUser();
        if (endpoint == null || user == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        Bundle parameters = new Bundle();
        parameters.putLong("id_user", user.getId());
        parameters.putString("hash", user.getHash());
        parameters.putString("lang", app.getLanguage());

        new DownloadTask(getApplicationContext())
                .setParameters(parameters)
                .setCallback(new RestCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer unread) {
                        if (unread != null) {
                            publish(type, unread);
                        }
                        stopSelf(startId);
                    }

                    @Override
                    public void onError(String reason) {
                        stopSelf(startId);
                    }
                })
                .executeParallel(endpoint);

        return START_NOT_STICKY;
    }

    private void publish(int type, int unread) {
        if (type == NotifyCountReceiver.TYPE_NOTIFY) {
            MainFragment.pNotifyCount = unread;
        } else {
            MainFragment.pChatCount = unread;
        }

        Intent intent = new Intent(ACTION_NOTIFY_COUNT);
        // Kept inside the app: the receivers are registered as not exported.
        intent.setPackage(getPackageName());
        intent.putExtra(NotifyCountReceiver.TYPE, type);
        intent.putExtra(NotifyCountReceiver.UNREAD, unread);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
