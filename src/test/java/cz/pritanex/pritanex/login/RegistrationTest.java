/*
 * Drives the registration screens through the LoginScreens helper the way a user would: type into
 * fields, tap buttons, pick countries and languages, and require that a given fragment is showing.
 * Every test starts from step1(), which opens the first registration step from the pre-login
 * screen. After a registration, the account that TestServer stored is parsed as JSON and its
 * fields are checked against what was typed. The personal-account test also reads the mailed
 * link's query parameters and sends them to ActivateAccountEndpoint before logging in. The
 * validation test shows the toast each step gives and that a taken email is refused only by the
 * server at the last step.
 */
package cz.pritanex.pritanex.login;

import static cz.pritanex.pritanex.Steps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.ActivateDialog;
import cz.pritanex.pritanex.dialog.AfterRegistrationDialog;
import cz.pritanex.pritanex.fragment.LoginFragment;
import cz.pritanex.pritanex.fragment.PreLoginFragment;
import cz.pritanex.pritanex.fragment.RegistrationStep1Fragment;
import cz.pritanex.pritanex.fragment.RegistrationStep2BFragment;
import cz.pritanex.pritanex.fragment.RegistrationStep2Fragment;
import cz.pritanex.pritanex.fragment.RegistrationStep3Fragment;
import cz.pritanex.pritanex.rest.ActivateAccountEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;

/** Registering a personal or a business account in three steps, and the steps' checks. */
@RunWith(AppTestRunner.class)
public class RegistrationTest {

    /**
     * Taken from Robolectric's RuntimeEnvironment before each test and used for string resources,
     * the logged-in user and running DownloadTask.
     */
    private PritaNexApp app;

    @Before
    public void setUp() {
        app = (PritaNexApp) RuntimeEnvironment.getApplication();
        // Runs before every test, so registration state that LoginScreens keeps is cleared and
        // cannot carry from an earlier test into the next.
        LoginScreens.resetRegistration();
    }

    /**
     * Shared starting point: the pre-login screen, the register button, then the first step.
     * screen(Class) requires that fragment to be the one shown, so a wrong screen fails here and
     * not in a later field lookup.
     */
    private static LoginScreens step1() {
        LoginScreens s = new LoginScreens();
        s.screen(PreLoginFragment.class);
        s.tap(R.id.got_to_register);
        s.screen(RegistrationStep1Fragment.class);
        return s;
    }

    private static String toast() {
        // Robolectric returns null when no toast has been shown, which the trailing-space test
        // relies on; later toasts replace earlier ones, so the validation test calls
        // ShadowToast.reset before a tap whose toast could repeat the previous text.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void personalAccountInThreeStepsThenActivatedLogsIn() throws Exception {
        LoginScreens s = step1();
        // The personal radio is selected without a tap, so typing an email and going on leads to
        // the personal form RegistrationStep2Fragment.
        assertTrue(s.screen().requireView().findViewById(R.id.register_radio_personal).isSelected());
        s.type(R.id.register_personal_email, "anna.personal@login.example");
        s.tap(R.id.registration_register);

        s.screen(RegistrationStep2Fragment.class);
        s.type(R.id.register_personal_name, "Anna");
        s.type(R.id.register_personal_surname, "Rybarova");
        s.pickCountry(R.id.register_personal_country, "Czech Republic");
        // The field shows the country's display name, while the stored account holds its ISO code
        // ("cz" below).
        assertEquals("Czech Republic", s.text(R.id.register_personal_country));
        s.tap(R.id.registration_register);

        s.screen(RegistrationStep3Fragment.class);
        s.type(R.id.register_personal_password, "carp-and-pike");
        // Two spoken languages picked by display name; the server stores them as the numeric array
        // checked below, not as names.
        s.pickLanguages("English", "Deutsch");
        assertEquals(View.GONE, s.screen().requireView().findViewById(R.id.optinal).getVisibility());
        s.tap(R.id.registration_register);

        // A finished registration returns to the login screen, shows AfterRegistrationDialog and
        // fills in the registered email.
        s.screen(LoginFragment.class);
        s.awaitDialog(AfterRegistrationDialog.class);
        assertEquals("anna.personal@login.example", s.text(R.id.login_email));
        JSONObject stored = new JSONObject(TestServer.account("anna.personal@login.example"));
        // type is 1 on this personal path and 2 on the business path below.
        assertEquals(1, stored.getInt("type"));
        assertEquals("Anna", stored.getString("first_name"));
        assertEquals("Rybarova", stored.getString("last_name"));
        assertEquals("cz", stored.getString("country"));
        assertEquals("[3,5]", stored.getJSONArray("spoken").toString());
        // A new account starts not activated, which is why the first login attempt below ends in
        // ActivateDialog.
        assertFalse(stored.getBoolean("activated"));

        // Not active yet: the login says so. The mailed link activates it, then it logs in.
        s.type(R.id.login_password, "carp-and-pike");
        s.tap(R.id.login_login);
        s.awaitDialog(ActivateDialog.class);
        // Reads the link TestServer recorded as mailed to this address and copies its id, hash and
        // lang query parameters into the Bundle that ActivateAccountEndpoint is run with.
        Uri link = Uri.parse(TestServer.lastMail("anna.personal@login.example"));
        Bundle data = new Bundle();
        data.putString("id", link.getQueryParameter("id"));
        data.putString("hash", link.getQueryParameter("hash"));
        data.putString("lang", link.getQueryParameter("lang"));
        new DownloadTask(app).setData(data).execute(new ActivateAccountEndpoint());
        // The endpoint runs in the background, so await polls the stored JSON text until the
        // server has set activated to true.
        await(() -> TestServer.account("anna.personal@login.example").contains("\"activated\":true"));

        s.tap(R.id.login_login);
        // A successful login finishes the login activity and starts MainActivity; the logged-in
        // user's id must equal the id the server gave the stored account.
        await(s.activity::isFinishing);
        Intent main = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(stored.getLong("id"), app.getLoggedUser().getId());
    }

    @Test
    public void businessAccountInThreeSteps() throws Exception {
        LoginScreens s = step1();
        // Choosing business opens a help panel that must be closed with its OK button before the
        // email field is used.
        s.tap(R.id.register_radio_business);
        assertEquals(View.VISIBLE, s.screen().requireView().findViewById(R.id.business_help).getVisibility());
        s.tap(R.id.business_help_ok);
        s.type(R.id.register_personal_email, "shop@login.example");
        s.tap(R.id.registration_register);

        // The business path goes to RegistrationStep2BFragment with company fields instead of the
        // personal name form.
        s.screen(RegistrationStep2BFragment.class);
        s.type(R.id.register_company_name, "Tackle Shop");
        s.type(R.id.register_company_city, "Brno");
        s.pickCountry(R.id.register_company_country, "Slovakia");
        s.type(R.id.register_company_id, "CZ12345678");
        s.tap(R.id.registration_register);

        s.screen(RegistrationStep3Fragment.class);
        s.type(R.id.register_personal_password, "hooks-4-all");
        // No language is picked here, and the stored spoken array below is empty.
        s.tap(R.id.registration_register);

        s.screen(LoginFragment.class);
        s.awaitDialog(AfterRegistrationDialog.class);
        JSONObject stored = new JSONObject(TestServer.account("shop@login.example"));
        assertEquals(2, stored.getInt("type"));
        assertEquals("Tackle Shop", stored.getString("c_name"));
        assertEquals("CZ12345678", stored.getString("c_id"));
        assertEquals("Brno", stored.getString("city"));
        // Slovakia is stored by its ISO code, as Czech Republic is stored as "cz" in the personal
        // test.
        assertEquals("sk", stored.getString("country"));
        assertEquals("[]", stored.getJSONArray("spoken").toString());
    }

    @Test
    public void anEmailWithATrailingSpaceGoesOn() {
        LoginScreens s = step1();
        // The trailing space must not fail the email check: no toast appears and step 2 opens.
        s.type(R.id.register_personal_email, "space.after@login.example ");
        s.tap(R.id.registration_register);
        assertNull(toast());
        s.screen(RegistrationStep2Fragment.class);
    }

    @Test
    public void eachStepChecksItsFieldsAndATakenEmailIsRefused() {
        // Registers this email on the server beforehand so that the final step of this test
        // collides with it.
        TestServer.newUser("taken@login.example", "x");
        LoginScreens s = step1();
        s.type(R.id.register_personal_email, "not-an-email");
        s.tap(R.id.registration_register);
        // A malformed email gets its own message, while an empty field gets the shared
        // required_fields message, and both keep the user on step 1.
        assertEquals("Email not valid", toast());
        s.type(R.id.register_personal_email, "");
        s.tap(R.id.registration_register);
        assertEquals(app.getString(R.string.required_fields), toast());
        assertTrue(s.screen() instanceof RegistrationStep1Fragment);

        // A taken email still passes step 1: it is not checked against the server until the
        // account is submitted in step 3.
        s.type(R.id.register_personal_email, "taken@login.example");
        s.tap(R.id.registration_register);
        s.screen(RegistrationStep2Fragment.class);
        s.type(R.id.register_personal_name, "Tom");
        s.type(R.id.register_personal_surname, "Taken");
        // Name and surname are typed but no country is picked, so step 2 refuses with
        // required_fields; the reset keeps the same text left over from step 1 from satisfying the
        // assertion.
        ShadowToast.reset();
        s.tap(R.id.registration_register);
        assertEquals(app.getString(R.string.required_fields), toast());
        assertTrue(s.screen() instanceof RegistrationStep2Fragment);

        // Back keeps what was typed.
        s.tap(R.id.registration_back);
        s.screen(RegistrationStep1Fragment.class);
        s.tap(R.id.registration_register);
        s.screen(RegistrationStep2Fragment.class);
        assertEquals("Tom", s.text(R.id.register_personal_name));
        // With the country picked, step 2 is complete and the flow reaches step 3.
        s.pickCountry(R.id.register_personal_country, "Poland");
        s.tap(R.id.registration_register);

        s.screen(RegistrationStep3Fragment.class);
        ShadowToast.reset();
        // An empty password gives required_fields without contacting the server.
        s.tap(R.id.registration_register);
        assertEquals(app.getString(R.string.required_fields), toast());
        s.type(R.id.register_personal_password, "pw");
        s.tap(R.id.registration_register);
        // The server answers in the background, so the test waits for the email_registered toast;
        // the flow stays on step 3 and no activation mail is recorded for the taken address.
        await(() -> app.getString(R.string.email_registered).equals(toast()));
        assertTrue(s.screen() instanceof RegistrationStep3Fragment);
        assertNull(TestServer.lastMail("taken@login.example"));
    }
}
