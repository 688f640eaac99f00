/*
 * Robolectric tests of the rules behind the settings screens. Each test starts from a fresh
 * account made by signIn on TestServer and drives the screens through SettingsScreens. The account
 * and password forms must refuse empty or mismatched input with a toast or an error line while the
 * server profile stays unchanged, and the server must refuse a wrong old password. Picking the
 * current web language must start nothing, and the picker must still open after the screen is
 * recreated. The two language endpoints must return the stored values and fail for a hash that is
 * not the user's session.
 */
package cz.pritanex.pritanex.settings;

import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.settings.SettingsScreens.pick;
import static cz.pritanex.pritanex.settings.SettingsScreens.profile;
import static cz.pritanex.pritanex.settings.SettingsScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.fragment.AccountInfoFragment;
import cz.pritanex.pritanex.fragment.AccountSettingsFragment;
import cz.pritanex.pritanex.fragment.ChangePasswordFragment;
import cz.pritanex.pritanex.fragment.LanguagesPickerFragment;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.rest.BaseEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.GetSpeakLanguagesEndpoint;
import cz.pritanex.pritanex.rest.GetWebLanguageEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;

/** The rules the settings jobs rest on: the forms' checks, refused calls, the language endpoints. */
@RunWith(AppTestRunner.class)
public class SettingsRulesTest {

    /**
     * Robolectric keeps the latest toast text until ShadowToast.reset clears it.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void accountFormsRefuseEmptyRequiredFieldsAndSaveBusinessDetails() {
        User me = signIn("rules-business@example.com", "secret", "Ben");
        // Business details on the account make the info screen show the business block and hide
        // the personal one.
        TestServer.setBusiness((int) me.getId(), "Pike Shop", "Brno");
        SettingsScreens s = SettingsScreens.settings();
        s.tap(R.id.left_menu_account_info);
        s.screen(AccountInfoFragment.class);
        assertEquals(View.VISIBLE, s.view(R.id.account_content_business).getVisibility());
        assertEquals(View.GONE, s.view(R.id.account_content_personal).getVisibility());
        assertEquals("Pike Shop", s.text(R.id.account_company_name));
        // The company email field is filled from the sign-in email.
        assertEquals("rules-business@example.com", s.text(R.id.account_company_email));

        s.type(R.id.account_company_name, "");
        s.tap(R.id.account_save_changes);
        // An empty company name alone is enough for save to be refused with required_fields.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.required_fields), toast());
        s.screen(AccountInfoFragment.class);
        s.type(R.id.account_company_name, "Pike & Perch Shop");
        s.type(R.id.account_company_city, "");
        // Cleared so this check cannot pass on the text of the previous toast.
        ShadowToast.reset();
        s.tap(R.id.account_save_changes);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.required_fields), toast());
        // The server still has the old company name, so neither refused save changed it.
        assertEquals("Pike Shop", profile(me).optString("c_name"));

        s.type(R.id.account_company_city, "Zlin");
        s.type(R.id.account_company_zip_code, "760 01");
        s.type(R.id.account_company_id, "12345678");
        s.tap(R.id.account_save_changes);
        // A valid save returns to AccountSettingsFragment; the server update arrives
        // asynchronously and is awaited.
        s.screen(AccountSettingsFragment.class);
        await(() -> "Pike & Perch Shop".equals(profile(me).optString("c_name")));
        assertEquals("Zlin", profile(me).optString("city"));
        assertEquals("760 01", profile(me).optString("zip_code"));
        assertEquals("12345678", profile(me).optString("c_id"));
        // country is still the "cz" that signIn set.
        assertEquals("cz", profile(me).optString("country"));
    }

    @Test
    public void personalFormRefusesAnEmptyName() {
        User me = signIn("rules-personal@example.com", "secret", "Petra");
        SettingsScreens s = SettingsScreens.settings();
        s.tap(R.id.left_menu_account_info);
        s.screen(AccountInfoFragment.class);
        // A last name of spaces only and an empty first name are refused together; the profile
        // keeps the name that signIn set.
        s.type(R.id.account_last_name, "  ");
        s.type(R.id.account_first_name, "");
        s.tap(R.id.account_save_changes);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.required_fields), toast());
        s.screen(AccountInfoFragment.class);
        assertEquals("Petra", profile(me).optString("first_name"));
    }

    @Test
    public void passwordFormChecksItsFieldsAndTheServerRefusesAWrongOldPassword() {
        signIn("rules-password@example.com", "kept-secret", "Rita");
        SettingsScreens s = SettingsScreens.settings();
        s.tap(R.id.left_menu_change_password);
        s.screen(ChangePasswordFragment.class);
        PritaNexApp app = (PritaNexApp) RuntimeEnvironment.getApplication();

        // Each tap shows only the first failing check, in this order: empty old, empty new, empty
        // repeat, then mismatch. "Next-secret" differs from "next-secret" only in case and still
        // counts as a mismatch.
        s.tap(R.id.change_password_save);
        assertEquals(app.getString(R.string.empty_old_password), s.text(R.id.change_password_message_error));
        s.type(R.id.change_password_old, "kept-secret");
        s.tap(R.id.change_password_save);
        assertEquals(app.getString(R.string.empty_new_password), s.text(R.id.change_password_message_error));
        s.type(R.id.change_password_new, "next-secret");
        s.tap(R.id.change_password_save);
        assertEquals(app.getString(R.string.empty_check_new_password), s.text(R.id.change_password_message_error));
        s.type(R.id.change_password_new_again, "Next-secret");
        s.tap(R.id.change_password_save);
        assertEquals(app.getString(R.string.other_new_password), s.text(R.id.change_password_message_error));

        // With a wrong old password and matching new ones the form checks pass and the server
        // refuses. The error shows asynchronously, hence the await, and the ok message stays
        // hidden.
        s.type(R.id.change_password_old, "wrong-secret");
        s.type(R.id.change_password_new_again, "next-secret");
        s.tap(R.id.change_password_save);
        await(() -> s.view(R.id.change_password_message_error).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.bad_old_password), s.text(R.id.change_password_message_error));
        assertEquals(View.GONE, s.view(R.id.change_password_message_ok).getVisibility());
        // Logging in with the kept password gives "1" and with the new one "0", so the password
        // did not change.
        assertEquals("1", SettingsTest.logIn("rules-password@example.com", "kept-secret"));
        assertEquals("0", SettingsTest.logIn("rules-password@example.com", "next-secret"));
    }

    @Test
    public void choosingTheCurrentAppLanguageAgainRestartsNothing() {
        User me = signIn("rules-same-lang@example.com", "secret", "Sue");
        SettingsScreens s = SettingsScreens.settings();
        s.tap(R.id.left_menu_web_languages);
        // English is already the app's language: id_lang becomes 3 on the server, yet the activity
        // does not finish and starts nothing.
        pick(s.awaitDialog(LanguagesPickerFragment.class), R.id.languages_recycler, R.id.languages_continue_btn, "English");
        await(() -> profile(me).optInt("id_lang") == 3);
        assertFalse(s.activity.isFinishing());
        assertEquals("en", ((PritaNexApp) RuntimeEnvironment.getApplication()).getLanguage());
        assertNull(org.robolectric.Shadows.shadowOf(s.activity).getNextStartedActivity());
    }

    @Test
    public void languageRowsStillWorkAfterTheScreenIsRebuilt() {
        signIn("rules-rotate@example.com", "secret", "Rosa");
        SettingsScreens s = SettingsScreens.settings();
        // The activity is rebuilt as after a rotation, and the menu row must still open the picker
        // on the new instance.
        s.recreate();
        s.screen(AccountSettingsFragment.class);
        s.tap(R.id.left_menu_web_languages);
        s.awaitDialog(LanguagesPickerFragment.class);
    }

    /**
     * Runs one endpoint through DownloadTask with the user's id and hash, blocks in await until
     * either callback fires, and returns the outcome ("ok" or "error") and the response text.
     */
    private static String[] call(User user, BaseEndpoint endpoint) {
        // An array so the anonymous callback can write back; index 1 stays null on error.
        String[] outcome = new String[2];
        Bundle params = new Bundle();
        params.putLong("id_user", user.getId());
        params.putString("hash", user.getHash());
        new DownloadTask(RuntimeEnvironment.getApplication()).setParameters(params).setCallback(new RestCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                outcome[0] = "ok";
                outcome[1] = String.valueOf(response);
            }

            @Override
            public void onError(String message) {
                outcome[0] = "error";
            }
        }).execute(endpoint);
        await(() -> outcome[0] != null);
        return outcome;
    }

    @Test
    public void languageEndpointsReadTheStoredLanguagesAndRefuseAStrangerSession() {
        User me = signIn("rules-read-lang@example.com", "secret", "Rob");
        SettingsScreens s = SettingsScreens.settings();
        s.tap(R.id.left_menu_languages);
        LanguagesPickerFragment picker = s.awaitDialog(LanguagesPickerFragment.class);
        // Waits for the progress view to hide so the list has loaded before pick taps a row.
        await(() -> picker.requireDialog().findViewById(R.id.languages_progress).getVisibility() == View.GONE);
        pick(picker, R.id.languages_recycler, R.id.languages_continue_btn, "Polski");
        // Picking Polski stores ";8;" as id_langs on the server.
        await(() -> ";8;".equals(profile(me).optString("id_langs")));

        String[] spoken = call(me, new GetSpeakLanguagesEndpoint());
        assertEquals("ok", spoken[0]);
        assertEquals(";8;", spoken[1]);
        String[] web = call(me, new GetWebLanguageEndpoint());
        assertEquals("ok", web[0]);
        // The web language endpoint returns the profile's id_lang as text.
        assertEquals(String.valueOf(profile(me).optInt("id_lang")), web[1]);

        // Same id with a different hash: the call fails, so the server checks the hash against the
        // id.
        User stranger = new User();
        stranger.setId(me.getId());
        stranger.setHash("not-the-session");
        assertEquals("error", call(stranger, new GetSpeakLanguagesEndpoint())[0]);
    }
}
