package cz.pritanex.pritanex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RegisterPushEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;

/**
 * Registers this device's current push token for the logged-in user (RegisterPushEndpoint), so
 * that the server can send the user's pushes here. Started after every login and whenever the
 * messaging service receives a new token. Without a logged-in user, or while no token exists yet,
 * it does nothing: the anonymous registration of PritaNexApp covers that case, and a later token
 * starts this service again. The service stops itself once its requests are done.
 */
public class RegisterDeviceForPushService extends Service {

    private static final String TAG = RegisterDeviceForPushService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        PritaNexApp app = (PritaNexApp) getApplication();
        User user = app.getLoggedUser();
        String token = FirebaseInstanceId.getInstance().getToken();
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        if (user == null || token == null || token.isEmpty() || deviceId == null) {
            Log.d(TAG, "Nothing to register");
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        Bundle data = new Bundle();
        data.putString(RegisterPushEndpoint.DATA_LANGUAGE, app.getLanguage());
        data.putLong(RegisterPushEndpoint.DATA_USER_ID, user.getId());
        data.putString(RegisterPushEndpoint.DATA_HASH, user.getHash());
        data.putInt(RegisterPushEndpoint.DATA_OS_ID, RegisterPushEndpoint.OS_ANDROID);
        data.putString(RegisterPushEndpoint.DATA_DEVICE_ID, deviceId);
        data.putString(RegisterPushEndpoint.DATA_FCM_TOKEN, token);

        // The endpoint only logs the answer and reports no result, so both outcomes just stop.
        new DownloadTask(getApplicationContext())
                .setData(data)
                .setCallback(new RestCallback<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        stopSelf(startId);
                    }

                    @Override
                    public void onError(String reason) {
                        stopSelf(startId);
                    }
                })
                .executeParallel(new RegisterPushEndpoint());

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
