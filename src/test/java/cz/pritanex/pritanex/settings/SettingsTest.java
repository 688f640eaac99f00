/*
 * Drives the settings jobs end to end under Robolectric. Each test signs in its own user against
 * the test API server, opens the menu or settings screen through SettingsScreens, and works its
 * views and dialogs. It then checks what the server stored, what the app keeps in preferences or
 * its local database, or which activity was started next. Network work runs on DownloadTask and
 * finishes off the test thread, so results are reached through await polling a condition rather
 * than read right after a tap. The tests share nothing beyond the application object fetched in
 * setUp.
 */
package cz.pritanex.pritanex.settings;

import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.settings.SettingsScreens.idle;
import static cz.pritanex.pritanex.settings.SettingsScreens.pick;
import static cz.pritanex.pritanex.settings.SettingsScreens.profile;
import static cz.pritanex.pritanex.settings.SettingsScreens.signIn;
import static cz.pritanex.pritanex.settings.SettingsScreens.ticked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.LoginActivity;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.activity.SplashActivity;
import cz.pritanex.pritanex.fragment.AccountInfoFragment;
import cz.pritanex.pritanex.fragment.AccountSettingsFragment;
import cz.pritanex.pritanex.fragment.BlockedListFragment;
import cz.pritanex.pritanex.fragment.ChangePasswordFragment;
import cz.pritanex.pritanex.fragment.CountryPickerFragment;
import cz.pritanex.pritanex.fragment.DatePickerFragment;
import cz.pritanex.pritanex.fragment.InfoFragment;
import cz.pritanex.pritanex.fragment.LanguagesPickerFragment;
import cz.pritanex.pritanex.fragment.MenuFragment;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.rest.DoBlockUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.LoginEndpoint;
import cz.pritanex.pritanex.rest.RegisterPushEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;

/** The settings jobs as a signed-in user runs them from the menu: one test per job. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    /**
     * The running application, read for its language, locale, preferences, login state and local
     * database in the checks.
     */
    private PritaNexApp app;

    @Before
    public void setUp() {
        // Robolectric gives each test its own application, so it is fetched again in every setUp
        // instead of being kept in a static field.
        app = (PritaNexApp) RuntimeEnvironment.getApplication();
    }

    /** Logs in through the app's endpoint; "1" when it let the user in, else the state it gave. */
    static String logIn(String email, String password) {
        // A one-slot array is used because the callback can only capture effectively final locals.
        // The slot stays null until a callback fires, which is what the await below waits on.
        String[] outcome = new String[1];
        Bundle data = new Bundle();
        data.putString(LoginEndpoint.DATA_EMAIL, email);
        data.putString(LoginEndpoint.DATA_PASSWORD, password);
        // Email and password go in the Bundle under the endpoint's keys. The callback turns
        // success into "1" and an error into its message text, so callers compare plain strings.
        new DownloadTask(RuntimeEnvironment.getApplication()).setData(data).setCallback(new RestCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                outcome[0] = "1";
            }

            @Override
            public void onError(String message) {
                // String.valueOf turns a null message into "null" rather than leaving the slot
                // null, which would keep the await below polling.
                outcome[0] = String.valueOf(message);
            }
        }).execute(new LoginEndpoint());
        // The task completes elsewhere, so returning before a callback has written the slot would
        // give null.
        await(() -> outcome[0] != null);
        return outcome[0];
    }

    // ---- job 1: the app's language --------------------------------------------------------------

    @Test
    public void appLanguageChangeComesBackInTheNewLanguage() throws Exception {
        User me = signIn("web-lang@example.com", "secret", "Wendy");
        SettingsScreens s = SettingsScreens.settings();

        s.tap(R.id.left_menu_web_languages);
        LanguagesPickerFragment picker = s.awaitDialog(LanguagesPickerFragment.class);
        // The picker must first tick the current app language, English, so the pick below changes
        // a loaded list.
        await(() -> ticked(picker.requireDialog(), R.id.languages_recycler, "English"));
        pick(picker, R.id.languages_recycler, R.id.languages_continue_btn, "Deutsch");

        // The server-side profile is polled first. The local language, stored preference and
        // locale are only checked once it carries the id expected for the pick.
        await(() -> profile(me).optInt("id_lang") == 5);
        assertEquals("de", app.getLanguage());
        assertEquals("de", app.preferences.getString(PritaNexApp.SP_LANGUAGE, null));
        assertEquals(new Locale("de"), app.getLocale(app));
        // The change finishes the settings activity and starts MainActivity again at the menu
        // start point; the started intent is read from the activity's shadow.
        assertTrue(s.activity.isFinishing());
        Intent again = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(MainActivity.START_POINT_MENU, again.getIntExtra(MainActivity.ARG_START_POINT, -1));

        // Launching that intent shows the new language really applies: the rebuilt activity's
        // configuration has German as its first locale.
        SettingsScreens restarted = new SettingsScreens(again);
        restarted.screen(MenuFragment.class);
        assertEquals("de", restarted.activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    // ---- job 2: spoken languages ----------------------------------------------------------------

    @Test
    public void spokenLanguagesAreSavedAndTickedNextTime() throws Exception {
        User me = signIn("spoken@example.com", "secret", "Sam");
        SettingsScreens s = SettingsScreens.settings();

        s.tap(R.id.left_menu_languages);
        LanguagesPickerFragment picker = s.awaitDialog(LanguagesPickerFragment.class);
        // The list the picker downloads replaces what it showed from the start (and its ticks).
        await(() -> picker.requireDialog().findViewById(R.id.languages_progress).getVisibility() == View.GONE);
        // Both names are picked and confirmed with the continue button. The profile must then hold
        // exactly this id string, with separators at both ends, so any extra or missing pick fails
        // the equality.
        pick(picker, R.id.languages_recycler, R.id.languages_continue_btn, "English", "Deutsch");
        await(() -> ";3;5;".equals(profile(me).optString("id_langs")));

        // Reopening the picker reads the saved choice back: after its download ends, both picks
        // are ticked and an unpicked language is not.
        s.tap(R.id.left_menu_languages);
        LanguagesPickerFragment again = s.awaitDialog(LanguagesPickerFragment.class);
        Dialog dialog = again.requireDialog();
        await(() -> dialog.findViewById(R.id.languages_progress).getVisibility() == View.GONE);
        assertTrue(ticked(dialog, R.id.languages_recycler, "English"));
        assertTrue(ticked(dialog, R.id.languages_recycler, "Deutsch"));
        assertFalse(ticked(dialog, R.id.languages_recycler, "Polski"));
    }

    // ---- job 3: account details -----------------------------------------------------------------

    @Test
    public void accountDetailsAreSavedWithThePickedCountryDateAndSex() throws Exception {
        User me = signIn("details@example.com", "secret", "Dana");
        SettingsScreens s = SettingsScreens.settings();
        // The account screen is opened only once the activity's country list is non-empty; the
        // country checks below read names from that screen.
        await(() -> s.activity.getCountries().size() > 0);

        s.tap(R.id.left_menu_account_info);
        s.screen(AccountInfoFragment.class);
        // For this user the personal section shows and the business one is hidden, with fields
        // prefilled from the signed-in profile.
        assertEquals(View.VISIBLE, s.view(R.id.account_content_personal).getVisibility());
        assertEquals(View.GONE, s.view(R.id.account_content_business).getVisibility());
        assertEquals("Dana", s.text(R.id.account_first_name));
        assertEquals("details@example.com", s.text(R.id.account_email));
        assertEquals("Czech Republic", s.text(R.id.account_country));

        // The name is typed with a trailing space while the server check below expects "Daniela",
        // so saving must drop it.
        s.type(R.id.account_first_name, "Daniela ");
        s.type(R.id.account_city, "Olomouc");
        s.tap(R.id.account_country);
        pick(s.awaitDialog(CountryPickerFragment.class), R.id.countries_recycler, R.id.countries_save_btn, "Slovakia");
        assertEquals("Slovakia", s.text(R.id.account_country));

        s.tap(R.id.account_birth_date);
        DatePickerDialog date = (DatePickerDialog) s.awaitDialog(DatePickerFragment.class).requireDialog();
        // DatePicker months count from zero, so updateDate(1990, 4, 12) is 12 May 1990. The field
        // shows it as 12.05.1990 and the server gets 1990-05-12.
        date.updateDate(1990, 4, 12);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted main-looper work so the date listener has written the field before it is
        // read.
        idle();
        assertEquals("12.05.1990", s.text(R.id.account_birth_date));

        s.tap(R.id.account_sex);
        // The sex field opens a plain AlertDialog, not a fragment, so it is taken as the latest
        // dialog shown.
        AlertDialog sexes = (AlertDialog) ShadowDialog.getLatestDialog();
        // List position 1, the second entry, is what the server check below expects stored as sex
        // 2.
        sexes.getListView().performItemClick(null, 1, 1);
        idle();

        s.tap(R.id.account_save_changes);
        // Saving returns to the account settings screen; the server values are polled after that.
        s.screen(AccountSettingsFragment.class);
        await(() -> "Daniela".equals(profile(me).optString("first_name")));
        assertEquals("Olomouc", profile(me).optString("city"));
        assertEquals("sk", profile(me).optString("country"));
        assertEquals("1990-05-12", profile(me).optString("date_birth"));
        assertEquals(2, profile(me).optInt("sex"));
    }

    // ---- job 4: password ------------------------------------------------------------------------

    @Test
    public void passwordChangeNeedsTheOldOneAndOnlyTheNewOneLogsIn() throws Exception {
        signIn("password@example.com", "old-secret", "Paul");
        SettingsScreens s = SettingsScreens.settings();
        s.tap(R.id.left_menu_change_password);
        s.screen(ChangePasswordFragment.class);
        // Neither message shows before a save is tried.
        assertEquals(View.GONE, s.view(R.id.change_password_message_ok).getVisibility());
        assertEquals(View.GONE, s.view(R.id.change_password_message_error).getVisibility());

        s.type(R.id.change_password_old, "old-secret");
        s.type(R.id.change_password_new, "new-secret");
        s.type(R.id.change_password_new_again, "new-secret");
        s.tap(R.id.change_password_save);
        // The change goes over the network, so the success message is awaited; after success the
        // old-password field is emptied.
        await(() -> s.view(R.id.change_password_message_ok).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.change_password_ok), s.text(R.id.change_password_message_ok));
        assertEquals(View.GONE, s.view(R.id.change_password_message_error).getVisibility());
        assertEquals("", s.text(R.id.change_password_old));

        // Logging in again through the endpoint proves the server side: the new password yields
        // "1" and the old one fails with the message "0".
        assertEquals("1", logIn("password@example.com", "new-secret"));
        assertEquals("0", logIn("password@example.com", "old-secret"));
    }

    // ---- job 5: blocked users -------------------------------------------------------------------

    private static void block(User me, long otherId) {
        // Blocks otherId on the server as me, using the user's id and hash and no callback.
        // Success is seen only by polling the test server's block record.
        Bundle data = new Bundle();
        data.putLong(DoBlockUserEndpoint.DATA_USER_ID, me.getId());
        data.putString(DoBlockUserEndpoint.DATA_HASH, me.getHash());
        data.putLong(DoBlockUserEndpoint.DATA_OTHER_USER_ID, otherId);
        new DownloadTask(RuntimeEnvironment.getApplication()).setData(data).execute(new DoBlockUserEndpoint());
        // The test server's check takes int ids, so both long ids are narrowed.
        await(() -> TestServer.blocks((int) me.getId(), (int) otherId));
    }

    @Test
    public void blockedUsersAreListedSearchedAndOneIsUnblocked() throws Exception {
        // Two users are created and named straight on the test server, then both are blocked, so
        // the list must start with exactly two rows.
        Object[] otto = TestServer.newUser("otto-blocked@example.com", "x");
        TestServer.setName((Integer) otto[0], "Otto", "Blocked");
        Object[] bert = TestServer.newUser("bert-blocked@example.com", "x");
        TestServer.setName((Integer) bert[0], "Bert", "Blocked");
        User me = signIn("blocker@example.com", "secret", "Bob");
        block(me, (Integer) otto[0]);
        block(me, (Integer) bert[0]);

        SettingsScreens s = SettingsScreens.menu();
        // The blocked list is opened by replacing the fragment directly on the menu activity.
        s.activity.replaceFragment(BlockedListFragment.newInstance(), true);
        s.screen(BlockedListFragment.class);
        RecyclerView list = (RecyclerView) s.view(R.id.recycler);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, s.view(R.id.progress).getVisibility());

        // Searching "otto" leaves one row, so the filter matches "Otto Blocked" regardless of
        // case.
        s.type(R.id.input, "otto");
        await(() -> list.getAdapter().getItemCount() == 1);
        View row = SettingsScreens.row(s.screen().requireView(), R.id.recycler, R.id.users_item_name, "Otto Blocked");
        // The icon in Otto's row unblocks him; only that block disappears, while Bert's stays.
        row.findViewById(R.id.users_fav_icon).performClick();
        await(() -> !TestServer.blocks((int) me.getId(), (Integer) otto[0]));
        assertTrue(TestServer.blocks((int) me.getId(), (Integer) bert[0]));
    }

    // ---- the support page ----------------------------------------------------------------------

    @Test
    public void supportPageOpensFromTheMenuAndLeadsToTheFoundersProfile() {
        signIn("support@example.com", "secret", "Sue");
        SettingsScreens s = SettingsScreens.menu();
        s.tap(R.id.left_menu_web_support);
        s.screen(InfoFragment.class);
        // Tapping the avatar starts MainActivity at the profile start point, with the profile id
        // under "id" in its ARG_DATA bundle.
        s.tap(R.id.info_ceo_avatar);
        Intent profile = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(MainActivity.START_POINT_PROFILE, profile.getIntExtra(MainActivity.ARG_START_POINT, -1));
        assertEquals(4L, profile.getBundleExtra(MainActivity.ARG_DATA).getLong("id"));
    }

    // ---- job 6: log out -------------------------------------------------------------------------

    @Test
    public void logOutLeadsToTheLoginAndTheAppStartsThere() throws Exception {
        // The tutorial flag is stored as done before the run, so the splash check at the end
        // starts from that stored state.
        app.preferences.edit().putBoolean(PritaNexApp.SP_TUTO_DONE, true).commit();
        // The device id is set to the same value the push registration below uses, so logout has a
        // registered device to remove.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-settings");
        User me = signIn("leaver@example.com", "secret", "Lea");
        Bundle push = new Bundle();
        push.putString(RegisterPushEndpoint.DATA_DEVICE_ID, "device-settings");
        push.putLong(RegisterPushEndpoint.DATA_USER_ID, me.getId());
        push.putString(RegisterPushEndpoint.DATA_HASH, me.getHash());
        push.putInt(RegisterPushEndpoint.DATA_OS_ID, RegisterPushEndpoint.OS_ANDROID);
        new DownloadTask(app).setData(push).execute(new RegisterPushEndpoint());
        // Waits until the test server maps the device to this user before logging out.
        await(() -> Integer.valueOf((int) me.getId()).equals(TestServer.deviceUser("device-settings")));

        SettingsScreens s = SettingsScreens.settings();
        // The local language table must be filled before logout, so its emptying afterwards shows
        // logout cleared it.
        await(() -> app.getDaoSession().getLanguageDao().count() > 0);
        s.tap(R.id.left_menu_logout);

        // Logout works at once on the app state and the activity; the server and database effects
        // are awaited after.
        assertFalse(app.isLoggedIn());
        assertTrue(s.activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(s.activity).getNextStartedActivity().getComponent().getClassName());
        // The device registration is removed on the server and the language table is emptied.
        await(() -> TestServer.deviceUser("device-settings") == null);
        await(() -> app.getDaoSession().getLanguageDao().count() == 0);

        // A fresh splash run must route to login now that no one is logged in.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A second of main-looper time lets delayed work posted by the splash run before the
        // started activity is read from the application's shadow.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent start = shadowOf(app).getNextStartedActivity();
        assertNotNull(start);
        assertEquals(LoginActivity.class.getName(), start.getComponent().getClassName());
    }
}
