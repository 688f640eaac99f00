/*
 * Drives PritaNexApp's login, logout and push-registration logic against the replacement API
 * server. The server side is read through TestServer.deviceUser, which the tests treat as the user
 * id a device is registered under: 0 when the device is registered without a user, and null once
 * it is unregistered. Each test sets its own Android device id first, so the server records of one
 * test are not seen by another. Calls that reach the server finish off the main thread, so checks
 * on them go through Steps.await instead of asserting at once.
 */
package cz.pritanex.pritanex;

import static cz.pritanex.pritanex.Steps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.Objects;

import apiserver.TestServer;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RegisterPushEndpoint;

@RunWith(AppTestRunner.class)
public class PritaNexAppTest {

    private PritaNexApp app;

    @Before
    public void setUp() {
        // Robolectric creates the application from the manifest, so this cast holds only while
        // PritaNexApp is the declared application class.
        app = (PritaNexApp) RuntimeEnvironment.getApplication();
    }

    private void setDeviceId(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void anonymousPushRegistrationEndsWhenAUserLogsIn() throws Exception {
        setDeviceId("device-anon");
        // Starting from NOT_REGISTERED_EMPTY makes checkNotRegisteredPush register the logged-out
        // device, and the state is expected to become NOT_REGISTERED_REGISTERED.
        app.preferences.edit().putInt(PritaNexApp.SP_NOT_REGISTERED_PUSH, PritaNexApp.NOT_REGISTERED_EMPTY).commit();

        app.checkNotRegisteredPush();
        await(() -> Objects.equals(TestServer.deviceUser("device-anon"), 0));
        assertEquals(PritaNexApp.NOT_REGISTERED_REGISTERED, app.preferences.getInt(PritaNexApp.SP_NOT_REGISTERED_PUSH, -1));

        // Still logged out: the device stays registered.
        app.checkNotRegisteredPush();
        assertEquals(PritaNexApp.NOT_REGISTERED_REGISTERED, app.preferences.getInt(PritaNexApp.SP_NOT_REGISTERED_PUSH, -1));

        // Logging in is what moves the anonymous registration to NOT_REGISTERED_UNREGISTERED and
        // removes the device's record from the server.
        app.logIn(Steps.user("anon@example.com", null));
        await(() -> TestServer.deviceUser("device-anon") == null);
        assertEquals(PritaNexApp.NOT_REGISTERED_UNREGISTERED, app.preferences.getInt(PritaNexApp.SP_NOT_REGISTERED_PUSH, -1));
    }

    @Test
    public void logInStoresTheUserAndLogOutUnregistersItsDevice() throws Exception {
        setDeviceId("device-user");
        User user = Steps.user("angler@example.com", null);
        Bundle data = new Bundle();
        data.putString(RegisterPushEndpoint.DATA_DEVICE_ID, "device-user");
        data.putLong(RegisterPushEndpoint.DATA_USER_ID, user.getId());
        data.putString(RegisterPushEndpoint.DATA_HASH, user.getHash());
        data.putInt(RegisterPushEndpoint.DATA_OS_ID, RegisterPushEndpoint.OS_ANDROID);
        // Registers the device for this user directly through the endpoint, so the later logOut
        // has a server registration to remove.
        new DownloadTask(app).setData(data).execute(new RegisterPushEndpoint());
        await(() -> Objects.equals(TestServer.deviceUser("device-user"), (int) user.getId()));

        app.logIn(user);
        User stored = app.getLoggedUser();
        assertTrue(app.isLoggedIn());
        assertEquals(user.getId(), stored.getId());
        assertEquals(user.getHash(), stored.getHash());
        assertEquals("angler@example.com", stored.getEmail());

        app.logOut();
        assertFalse(app.isLoggedIn());
        assertNull(app.getLoggedUser());
        // The e-mail stays in preferences after logOut, even though the logged user itself is
        // cleared.
        assertEquals("angler@example.com", app.preferences.getString(PritaNexApp.SP_USER_EMAIL, null));
        await(() -> TestServer.deviceUser("device-user") == null);
    }

    @Test
    public void languageCodesMapToServerIdsAndTheLocaleFollowsTheStoredLanguage() {
        assertEquals(1, PritaNexApp.langCodeToID("cs"));
        assertEquals(5, PritaNexApp.langCodeToID("de"));
        assertEquals(20, PritaNexApp.langCodeToID("bg"));
        assertEquals(3, PritaNexApp.langCodeToID("en"));
        // An unknown code gets the same id as "en", which is 3.
        assertEquals(3, PritaNexApp.langCodeToID("xx"));

        SharedPreferences prefs = app.preferences;
        // With no stored language the locale falls back to English.
        prefs.edit().remove(PritaNexApp.SP_LANGUAGE).commit();
        assertEquals(new Locale("en"), app.getLocale(app));
        prefs.edit().putString(PritaNexApp.SP_LANGUAGE, "de").commit();
        assertEquals(new Locale("de"), app.getLocale(app));
    }
}
