/*
 * Robolectric tests that drive LoginActivity through the LoginScreens helper against the
 * in-process TestServer. They cover the welcome screen, login, password reset, Google sign-in,
 * account activation and the login help. Most tests reach the login form through loginScreen,
 * which waits for PreLoginFragment, taps through to LoginFragment and returns the helper. logIn
 * types both fields and taps the button, and awaitMain waits for the activity to finish and
 * returns the MainActivity intent it started. Accounts are created with TestServer.newUser, or
 * with registerByEmail, which goes through the app's own register endpoint so the account stays
 * inactive and a mail is recorded.
 */
package cz.pritanex.pritanex.login;

import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.login.LoginScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.SignInActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.ActivateActivity;
import cz.pritanex.pritanex.activity.LoginActivity;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.ActivateDialog;
import cz.pritanex.pritanex.dialog.AfterActivateDialog;
import cz.pritanex.pritanex.dialog.ResetPasswordDialog;
import cz.pritanex.pritanex.dialog.YtVideoDialog;
import cz.pritanex.pritanex.dialog.help.LoginHelpDialog;
import cz.pritanex.pritanex.fragment.LoginFragment;
import cz.pritanex.pritanex.fragment.PreLoginFragment;
import cz.pritanex.pritanex.fragment.RegistrationStep1Fragment;
import cz.pritanex.pritanex.fragment.RegistrationStep2Fragment;
import cz.pritanex.pritanex.fragment.RegistrationStep3Fragment;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.rest.ActivateAccountEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.service.RegisterDeviceForPushService;
import cz.pritanex.pritanex.util.Helpers;

/** Welcome screen, log in, lost password, Google sign-in, activation and the login help. */
@RunWith(AppTestRunner.class)
public class LoginTest {

    private PritaNexApp app;

    @Before
    public void setUp() {
        app = (PritaNexApp) RuntimeEnvironment.getApplication();
        // The registration fragments keep their state in static fields; without this reset one
        // test's registration data would carry into the next.
        LoginScreens.resetRegistration();
    }

    private static LoginScreens loginScreen() {
        return loginScreen(null);
    }

    private static LoginScreens loginScreen(Intent intent) {
        LoginScreens s = new LoginScreens(intent);
        // Each screen call waits until that fragment is in the container with its view created, so
        // the tap below can find its button.
        s.screen(PreLoginFragment.class);
        s.tap(R.id.got_to_login);
        s.screen(LoginFragment.class);
        return s;
    }

    private static void logIn(LoginScreens s, String email, String password) {
        // Fields are set directly, without focus or key events.
        s.type(R.id.login_email, email);
        s.type(R.id.login_password, password);
        // The tap idles the main looper once, but the server's answer comes later, so callers must
        // wait for its effects.
        s.tap(R.id.login_login);
    }

    /** The activity the login opened once it finished: MainActivity's intent. */
    private static Intent awaitMain(LoginScreens s) {
        // A wait rather than a single check, because the login finishes only after the server
        // answers.
        await(s.activity::isFinishing);
        // The started intent is consumed here, so a second call would not see it again.
        Intent next = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String errorText(LoginScreens s) {
        // Gives null while the error label is hidden, so a comparison cannot match text left over
        // from an earlier error.
        return s.screen().requireView().findViewById(R.id.login_error).getVisibility() == View.VISIBLE
                ? s.text(R.id.login_error) : null;
    }

    // ---- job 1: welcome screen ----------------------------------------------------------------

    @Test
    public void welcomeScreenChangesTheLanguagePlaysTheTutorialAndLeadsOn() {
        LoginScreens s = new LoginScreens();
        s.screen(PreLoginFragment.class);
        // A fresh start has English selected.
        assertEquals("English", s.text(R.id.login_selected_name));

        s.tap(R.id.login_selected_container);
        // Opening the selector lists the other flags and hides the one already chosen.
        View flags = s.screen().requireView().findViewById(R.id.login_flags_other);
        assertEquals(View.VISIBLE, flags.getVisibility());
        assertEquals(View.GONE, flags.findViewById(R.id.login_flag_en).getVisibility());

        s.tap(R.id.login_flag_de);
        assertEquals("Deutsch", s.text(R.id.login_selected_name));
        // The language switch runs after a delay; advancing the clock by 400 ms lets it store the
        // language and restart the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("de", app.getLanguage());
        assertEquals("de", app.getSharedPreferences("app", 0).getString(PritaNexApp.SP_LANGUAGE, null));
        assertEquals(new Locale("de"), app.getLocale(app));
        assertTrue(s.activity.isFinishing());
        // The restart is a new LoginActivity started by the finishing one.
        assertEquals(LoginActivity.class.getName(), shadowOf(s.activity).getNextStartedActivity().getComponent().getClassName());

        // A new LoginActivity reads the stored language and shows Deutsch.
        LoginScreens again = new LoginScreens();
        again.screen(PreLoginFragment.class);
        assertEquals("Deutsch", again.text(R.id.login_selected_name));
        again.tap(R.id.login_tutorial);
        YtVideoDialog video = again.awaitDialog(YtVideoDialog.class);
        // The tutorial dialog receives its video id as an argument.
        assertEquals("eOwuzicFSbs", video.requireArguments().getString("id"));
        // Dismissing, then idling, lets the fragment transaction remove the dialog before the next
        // tap.
        video.dismiss();
        idle();

        again.tap(R.id.got_to_register);
        again.screen(RegistrationStep1Fragment.class);
        // Registration is on the back stack, so popping it returns to the welcome screen.
        again.activity.getSupportFragmentManager().popBackStackImmediate();
        again.screen(PreLoginFragment.class);
        again.tap(R.id.got_to_login);
        again.screen(LoginFragment.class);
    }

    // ---- job 2: log in ------------------------------------------------------------------------

    @Test
    public void rightPasswordOpensTheTimelineWithTheUserStored() {
        // newUser gives the account's id at index 0 and its hash at index 1, as the assertions
        // below use them.
        Object[] account = TestServer.newUser("right@login.example", "trout-2024");
        // A public gallery photo with an https image ensures that the login background has at
        // least one such photo to show.
        TestServer.newGalleryPhoto((Integer) account[0], "Pike", "https://img.example/pike.jpg");
        LoginScreens s = loginScreen();
        // The background's demo photos: a random page of the public posts (other tests may add more).
        await(() -> !s.activity.items.isEmpty() && s.activity.items.stream().anyMatch(i -> i.getImage().startsWith("https://")));

        logIn(s, "right@login.example", "trout-2024");
        Intent main = awaitMain(s);
        // After login, MainActivity opens on start point 2 with the user's own id as start data.
        assertEquals(2, main.getIntExtra("start_point", -1));
        assertEquals(((Integer) account[0]).longValue(), main.getBundleExtra("start_data").getLong("id"));
        User user = app.getLoggedUser();
        assertEquals(((Integer) account[0]).longValue(), user.getId());
        // The stored user carries the hash the server issued for this account.
        assertEquals(account[1], user.getHash());
        assertEquals("right@login.example", user.getEmail());
        // Login starts the push registration service as the first recorded service start.
        assertEquals(RegisterDeviceForPushService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The login screen stores the language list it downloaded.
        await(() -> app.getDaoSession().getLanguageDao().count() > 0);
    }

    @Test
    public void loginOpenedByALinkHandsTheLinkOnToMain() {
        TestServer.newUser("deep@login.example", "deep-pw");
        // LoginActivity gets the same link extras that DeepLinkActivity puts on its MainActivity
        // intent.
        Intent link = new Intent(app, LoginActivity.class)
                .putExtra("is_deep_link_flag", true)
                .putExtra("deep_link_uri", "https://www.anglerhub.example/gallery/5");
        LoginScreens s = loginScreen(link);
        logIn(s, "deep@login.example", "deep-pw");
        Intent main = awaitMain(s);
        // After login the flag and the link are passed on, with action_main added, so MainActivity
        // can still route the link.
        assertTrue(main.getBooleanExtra("is_deep_link_flag", false));
        assertTrue(main.getBooleanExtra("action_main", false));
        assertEquals("https://www.anglerhub.example/gallery/5", main.getStringExtra("deep_link_uri"));
    }

    @Test
    public void wrongPasswordEmptyFieldsAndInactiveAccountsAreRefused() {
        TestServer.newUser("wrong@login.example", "right-one");
        LoginScreens s = loginScreen();

        logIn(s, "", "whatever");
        // Empty fields are caught before any request, so the error is shown right after the tap.
        assertEquals(app.getString(R.string.required_email), errorText(s));
        logIn(s, "wrong@login.example", "  ");
        // A password of only spaces counts as empty, so it is trimmed before the check.
        assertEquals(app.getString(R.string.required_password), errorText(s));

        logIn(s, "wrong@login.example", "wrong-one");
        // A wrong password needs the server's answer, hence the wait; afterwards the user stays
        // logged out and the activity stays open.
        await(() -> app.getString(R.string.bad_credits).equals(errorText(s)));
        assertFalse(app.isLoggedIn());
        assertFalse(s.activity.isFinishing());

        registerByEmail("inactive@login.example", "secret-1");
        // An account registered by e-mail stays inactive, so logging in with it shows the
        // activation dialog and does not log the user in.
        logIn(s, "inactive@login.example", "secret-1");
        s.awaitDialog(ActivateDialog.class);
        assertFalse(app.isLoggedIn());
    }

    /** Registers an e-mail account on the server as the app does (it stays inactive). */
    private void registerByEmail(String email, String password) {
        Bundle data = new Bundle();
        data.putString("email", email);
        data.putString("password", password);
        data.putString("first_name", "Ina");
        data.putString("last_name", "Active");
        // Type 1, country id 58 and lang "en" are sent as given; the server only needs valid
        // values to create the account.
        data.putInt("type", 1);
        data.putLong("id_country", 58);
        data.putString("lang", "en");
        // DownloadTask runs the register endpoint asynchronously, so the wait polls the server
        // until the account exists.
        new DownloadTask(app).setData(data).execute(new cz.pritanex.pritanex.rest.RegisterEndpoint());
        await(() -> TestServer.account(email) != null);
    }

    // ---- job 5: lost password -----------------------------------------------------------------

    @Test
    public void lostPasswordMailsANewOneThatLogsIn() {
        TestServer.newUser("lost@login.example", "forgotten");
        LoginScreens s = loginScreen();
        s.type(R.id.login_email, "lost@login.example");
        s.tap(R.id.login_no_password);
        ResetPasswordDialog dialog = s.awaitDialog(ResetPasswordDialog.class);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The login screen reports the sent password in its error label.
        await(() -> app.getString(R.string.login_new_pass_send).equals(errorText(s)));

        // For this account, the last recorded mail holds the new password.
        String password = TestServer.lastMail("lost@login.example");
        assertNotNull(password);
        logIn(s, "lost@login.example", "forgotten");
        // The old password stops working once a new one has been issued.
        await(() -> app.getString(R.string.bad_credits).equals(errorText(s)));
        logIn(s, "lost@login.example", password);
        awaitMain(s);
        assertEquals("lost@login.example", app.getLoggedUser().getEmail());
    }

    @Test
    public void lostPasswordNeedsAnEmailTheServerKnows() {
        LoginScreens s = loginScreen();
        s.type(R.id.login_email, " ");
        s.tap(R.id.login_no_password);
        // A blank e-mail is refused before the dialog could open, so none is found.
        assertEquals(app.getString(R.string.required_email), errorText(s));
        assertNull(s.dialog(ResetPasswordDialog.class));

        s.type(R.id.login_email, "nobody@login.example");
        s.tap(R.id.login_no_password);
        ResetPasswordDialog dialog = s.awaitDialog(ResetPasswordDialog.class);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An unknown address still opens the confirmation dialog, but the server refuses it and no
        // mail is recorded.
        await(() -> app.getString(R.string.login_email_not_exists).equals(errorText(s)));
        assertNull(TestServer.lastMail("nobody@login.example"));
    }

    // ---- job 6: Google sign-in ----------------------------------------------------------------

    private static void signInWithGoogle(LoginScreens s, String email, String name) {
        s.tap(R.id.login_add_google);
        // The sign-in screen is started for a result, and the test answers in its place.
        Intent request = shadowOf(s.activity).getNextStartedActivityForResult().intent;
        assertEquals(SignInActivity.class.getName(), request.getComponent().getClassName());
        // The result intent is built for the given e-mail and name; idle lets the activity handle
        // it.
        shadowOf(s.activity).receiveResult(request, Activity.RESULT_OK, SignInActivity.resultIntent(email, name));
        idle();
    }

    @Test
    public void googleSignInLogsAKnownAccountIn() throws Exception {
        Object[] account = TestServer.newUser("known.google@login.example", "pw-known");
        LoginScreens s = loginScreen();
        signInWithGoogle(s, "known.google@login.example", null);
        awaitMain(s);
        assertEquals(((Integer) account[0]).longValue(), app.getLoggedUser().getId());
        // Signing in to an e-mail already on the server logs that account in and stores a
        // non-empty Google id on it.
        assertFalse(new JSONObject(TestServer.account("known.google@login.example")).getString("google_id").isEmpty());
    }

    @Test
    public void googleSignInOfAnUnknownAccountRegistersIt() throws Exception {
        LoginScreens s = loginScreen();
        signInWithGoogle(s, "new.google@login.example", "Gina Lake");
        s.screen(RegistrationStep1Fragment.class);
        // For an unknown e-mail, registration starts with the e-mail filled in and locked.
        assertEquals("new.google@login.example", s.text(R.id.register_personal_email));
        assertFalse(s.screen().requireView().findViewById(R.id.register_personal_email).isEnabled());
        s.tap(R.id.registration_register);

        s.screen(RegistrationStep2Fragment.class);
        // The display name is split at the space: "Gina Lake" gives the first name Gina and the
        // surname Lake.
        assertEquals("Gina", s.text(R.id.register_personal_name));
        assertEquals("Lake", s.text(R.id.register_personal_surname));
        // Picking Austria stores the country code "at" on the server, as checked below.
        s.pickCountry(R.id.register_personal_country, "Austria");
        s.tap(R.id.registration_register);

        s.screen(RegistrationStep3Fragment.class);
        // The last step hides the password field for this account.
        assertEquals(View.GONE, s.screen().requireView().findViewById(R.id.register_personal_password).getVisibility());
        s.tap(R.id.registration_register);

        awaitMain(s);
        JSONObject stored = new JSONObject(TestServer.account("new.google@login.example"));
        // Unlike e-mail registration, this account is active at once, and the user is logged in
        // with the stored id and Google id.
        assertTrue(stored.getBoolean("activated"));
        assertEquals("Gina", stored.getString("first_name"));
        assertEquals("at", stored.getString("country"));
        assertEquals(stored.getLong("id"), app.getLoggedUser().getId());
        assertEquals(stored.getString("google_id"), app.getLoggedUser().getGoogleId());
    }

    @Test
    public void cancelledGoogleSignInTellsTheUser() {
        LoginScreens s = loginScreen();
        s.tap(R.id.login_add_google);
        Intent request = shadowOf(s.activity).getNextStartedActivityForResult().intent;
        // A cancelled result with no data shows an alert and leaves the user logged out.
        shadowOf(s.activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(app.isLoggedIn());
    }

    // ---- job 7: activation link ---------------------------------------------------------------

    @Test
    public void activationLinkActivatesTheAccountThroughTheActivationPage() {
        registerByEmail("activate.me@login.example", "secret-7");
        // The activation mail's text is the link, and its query holds id, hash and lang.
        Uri link = Uri.parse(TestServer.lastMail("activate.me@login.example"));

        // These are the extras DeepLinkActivity gives LoginActivity for an activation link, plus
        // action_main.
        Intent intent = new Intent(app, LoginActivity.class)
                .putExtra("activate", true)
                .putExtra("id", link.getQueryParameter("id"))
                .putExtra("hash", link.getQueryParameter("hash"))
                .putExtra("lang", link.getQueryParameter("lang"))
                .putExtra("action_main", true);
        LoginScreens s = new LoginScreens(intent);
        // LoginActivity at once starts the activation page for a result.
        Intent opened = shadowOf(s.activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivateActivity.class.getName(), opened.getComponent().getClassName());

        ActivityController<ActivateActivity> page = Robolectric.buildActivity(ActivateActivity.class, opened).setup();
        WebView web = page.get().findViewById(R.id.web_view);
        // The page loads an address that carries the same id and hash.
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals(link.getQueryParameter("id"), loaded.getQueryParameter("id"));
        assertEquals(link.getQueryParameter("hash"), loaded.getQueryParameter("hash"));

        // What the page does once its check is passed: the activation call, then the redirect.
        Bundle data = new Bundle();
        data.putString(ActivateAccountEndpoint.DATA_ID, loaded.getQueryParameter("id"));
        data.putString(ActivateAccountEndpoint.DATA_HASH, loaded.getQueryParameter("hash"));
        data.putString(ActivateAccountEndpoint.DATA_LANGUAGE, loaded.getQueryParameter("lang"));
        // The activation call is made directly, since no web page runs inside the shadow WebView.
        new DownloadTask(app).setData(data).execute(new ActivateAccountEndpoint());
        await(() -> TestServer.account("activate.me@login.example").contains("\"activated\":true"));
        // Simulates the page redirecting to the activate address; the page's WebViewClient takes
        // that as success and finishes with RESULT_OK.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.appsite.example/activate");
        assertTrue(page.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page.get()).getResultCode());

        // The page's result is handed back to LoginActivity, which then shows the after-activation
        // dialog.
        shadowOf(s.activity).receiveResult(opened, Activity.RESULT_OK, null);
        s.awaitDialog(AfterActivateDialog.class);

        s.tap(R.id.got_to_login);
        s.screen(LoginFragment.class);
        logIn(s, "activate.me@login.example", "secret-7");
        awaitMain(s);
        // A nonzero id shows that the activated account logged in.
        assertNotEquals(0, app.getLoggedUser().getId());
    }

    // ---- job 8: login help --------------------------------------------------------------------

    @Test
    public void loginHelpShowsOnceUntilHelpsAreEnabledAgain() {
        LoginScreens s = loginScreen();
        // enableAll clears the help's done mark, so the help may show.
        Helpers.enableAll(app);
        Helpers.showAfter(Helpers.HELPER_LOGIN, 500, s.activity, s.activity.getSupportFragmentManager());
        idle();
        // With a 500 ms delay, a plain idle does not reach the show yet.
        assertNull(s.dialog(LoginHelpDialog.class));
        // Advancing the clock by 500 ms shows the help and marks it as done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        LoginHelpDialog help = s.awaitDialog(LoginHelpDialog.class);
        assertTrue(Helpers.isDone(Helpers.HELPER_LOGIN, app));
        help.requireView().findViewById(R.id.dismiss).performClick();
        idle();
        assertNull(s.dialog(LoginHelpDialog.class));

        // Once marked done, the help does not show again, even with no delay.
        Helpers.showAfter(Helpers.HELPER_LOGIN, 0, s.activity, s.activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(s.dialog(LoginHelpDialog.class));

        Helpers.enableAll(app);
        // enableAll clears the done mark again, so the next call shows the help once more.
        assertFalse(Helpers.isDone(Helpers.HELPER_LOGIN, app));
        Helpers.showAfter(Helpers.HELPER_LOGIN, 0, s.activity, s.activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        s.awaitDialog(LoginHelpDialog.class);
    }
}
