/*
 * Login screen that hosts the pre-login and registration fragments in login_container and serves
 * them through LoginActivityCallback. Those callbacks swap fragments, change the language, start
 * Google sign-in and log a user in. A Google sign-in result is sent to the server; success logs
 * the user in and opens MainActivity, while error "0" opens registration with the Google account.
 * Activation extras set by DeepLinkActivity start ActivateActivity for a result, and success shows
 * AfterActivateDialog. On creation it also fills the language table if it is empty and loads
 * random demo gallery items into a public list.
 */
package cz.pritanex.pritanex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.db.DbHelper;
import cz.pritanex.pritanex.dialog.AfterActivateDialog;
import cz.pritanex.pritanex.fragment.PreLoginFragment;
import cz.pritanex.pritanex.fragment.RegistrationStep1Fragment;
import cz.pritanex.pritanex.listener.LoginActivityCallback;
import cz.pritanex.pritanex.model.DaoSession;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.GalleryListEndpoint;
import cz.pritanex.pritanex.rest.GoogleLoginEndpoint;
import cz.pritanex.pritanex.rest.LanguagesEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.service.RegisterDeviceForPushService;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements LoginActivityCallback {
    /**
     * Request codes for the two activities started for a result; onActivityResult tells the
     * results apart by these values.
     */
    private static final int RC_SIGN_IN = 1;
    private SharedPreferences preferences;
    private GoogleSignInClient mGoogleSignInClient;
    private DaoSession daoSession;
    private final static int RC_ACTIVATE = 123;

    /**
     * Filled asynchronously by downloadPhotos and replaced whole on each successful response; it
     * stays empty until then or on error.
     */
    public List<GalleryItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // SplashActivity reads its login and tutorial flags from this same "app" preferences file.
        this.preferences = getSharedPreferences("app", MODE_PRIVATE);
        this.daoSession = ((PritaNexApp) getApplication()).getDaoSession();

        // On recreation the fragment manager restores the current fragment, so the first fragment
        // is added only on a fresh start.
        if (savedInstanceState == null) {
            replaceFragment(PreLoginFragment.newInstance(), false, false);
        }

        // Email and the account id are the values makeGoogleSignIn sends to the server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        checkForLanguages();

        // Shows the post-activation dialog when a deep-link flag extra is present and the intent's
        // own data path contains "/activate". This is separate from the "activate" extra path
        // below.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false) && getIntent().getData() != null && getIntent().getData().toString().contains("/activate")) {
          AfterActivateDialog.newInstance().show(getSupportFragmentManager(), AfterActivateDialog.class.getSimpleName());
        }

        // DeepLinkActivity sets this extra for activation links. restartActivity removes it so a
        // language change does not repeat the activation.
        if (getIntent().getBooleanExtra("activate", false)) {
            activate();
        }

        //download of random demo photos
        this.downloadPhotos();
    }

    private void activate() {
        Bundle args = new Bundle();
        // DeepLinkActivity fills id, hash and lang, with defaults when the link lacks them; they
        // are forwarded unchanged to ActivateActivity.
        args.putString("id", getIntent().getStringExtra("id"));
        args.putString("hash", getIntent().getStringExtra("hash"));
        args.putString("lang", getIntent().getStringExtra("lang"));
        Intent intent = new Intent(LoginActivity.this, ActivateActivity.class);
        intent.putExtras(args);
        startActivityForResult(intent, RC_ACTIVATE);
    }

    @Override
    public void replaceFragment(Fragment fragment, boolean addToBackStack, boolean animated) {
        // The four animations are enter, exit, pop-enter and pop-exit in that order.
        // commitAllowingStateLoss lets the callback commit even after state is saved, such as from
        // a network callback, at the risk of the change being lost on restore.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animated) {
            transaction.setCustomAnimations(
                    R.animator.slide_in_left,
                    R.animator.slide_out_right,
                    R.animator.slide_in_right,
                    R.animator.slide_out_left
            );
        }
        transaction.replace(R.id.login_container, fragment);
        if (addToBackStack) {
            // The back-stack entry is named after the fragment's class.
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void changeLanguage(String language) {
        // The stored language falls back to the application's language. Picking the current
        // language does nothing; a different one clears all database data, saves the choice and
        // restarts the activity.
        String current_language = preferences.getString("language", ((PritaNexApp) getApplication()).getLanguage());
        if (!language.equals(current_language)) {
            DbHelper.clearAll(daoSession);
            this.saveLanguage(language);
        }
    }

    @Override
    public String getLanguage() {
        return preferences.getString("language", ((PritaNexApp) getApplication()).getLanguage());
    }

    private void saveLanguage(String language) {
        // apply() writes asynchronously, so the application's in-memory language is also set
        // before the restart reads it.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("language", language);
        editor.apply();

        PritaNexApp application = (PritaNexApp) getApplication();
        application.setLanguage(language);

        this.restartActivity();
    }

    private void restartActivity() {
        // The restart reuses the current intent, so its extras, including the deep-link flag, are
        // delivered again. The "activate" flag is dropped so activation is not started twice.
        Intent intent = this.getIntent();
        intent.removeExtra("activate");
        // Calling overridePendingTransition(0, 0) both before and after startActivity suppresses
        // the transition, so the restart is not animated.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void checkForLanguages() {
        // Languages are downloaded only while the local table is empty. Errors are ignored, so a
        // later creation retries because the table is still empty.
        if (daoSession.getLanguageDao().loadAll().size() == 0) {
            Bundle params = new Bundle();
            params.putInt("lang_id", ((PritaNexApp) getApplication()).getLanguageId());
            DownloadTask downloadTask = new DownloadTask(LoginActivity.this);
            downloadTask.setParameters(params).setCallback(new RestCallback<List<Language>>() {
                @Override
                public void onSuccess(List<Language> languages) {
                    // The insert runs on a new thread, off the main thread that delivers the
                    // callback.
                    new Thread(() -> daoSession.getLanguageDao().insertOrReplaceInTx(languages)).start();
                }

                @Override
                public void onError(String error) {
                }
            }).execute(new LanguagesEndpoint());
        }
    }

    @Override
    public void googleSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The account is extracted, or the failure surfaced, in handleSignInResult.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else if (requestCode == RC_ACTIVATE) {
            // RESULT_OK from ActivateActivity means activation succeeded; any other result,
            // including back navigation, shows the failure toast.
            if (resultCode == RESULT_OK) {
                AfterActivateDialog.newInstance().show(getSupportFragmentManager(), AfterActivateDialog.class.getSimpleName());
            } else {
                Toast.makeText(this, "Activation failed, try it again.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void makeGoogleSignIn(GoogleSignInAccount account) {
        final String email = account.getEmail();

        Bundle params = new Bundle();
        params.putString("email", email);
        params.putString("google_id", account.getId());
        params.putString("lang", getLanguage());

        // The dialog cannot be cancelled, so the user waits until one of the callbacks dismisses
        // it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "Loading", false, false);
        DownloadTask downloadTask = new DownloadTask(this);
        downloadTask.setData(params).setCallback(new RestCallback<User>() {
            @Override
            public void onSuccess(User user) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The email from the Google account is copied onto the returned user before login.
                user.setEmail(email);
                login(user);
            }

            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                // Only error "0" moves on, to registration with the Google account on the back
                // stack; other errors just close the dialog.
                if (error != null && error.equals("0")) {
                    replaceFragment(RegistrationStep1Fragment.newInstance(account), true, true);
                }
            }
        }).execute(new GoogleLoginEndpoint());
    }

    @Override
    public void login(User user) {
        ((PritaNexApp) getApplicationContext()).logIn(user);
        ((PritaNexApp) getApplicationContext()).getFirebaseAnalytics().logEvent("login", null);

        // With a deep-link flag, all current extras, including the link data extras, are forwarded
        // to MainActivity. Otherwise MainActivity opens at the home start point with the user id.
        // getExtras() is non-null here because the flag itself is an extra.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            Intent homeIntent = new Intent(LoginActivity.this, MainActivity.class);
            homeIntent.putExtra("action_main", true);
            homeIntent.putExtra("is_deep_link_flag", true);
            homeIntent.putExtras(getIntent().getExtras());
            startActivity(homeIntent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("id", user.getId());
            Intent intent = MainActivity.createIntent(this, MainActivity.START_POINT_HOME, bundle);
            intent.putExtra("action_main", true);
            startActivity(intent);
        }

        // Push registration is started after every login, before this activity finishes.
        startService(new Intent(LoginActivity.this, RegisterDeviceForPushService.class));
        finish();
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which leads to
            // the error dialog instead of the server call.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            this.makeGoogleSignIn(account);
        } catch (ApiException e) {
            Log.w("Login", "signInResult:failed code=" + e.getStatusCode());
            // Inform the user that the Google sign-in failed
            new AlertDialog.Builder(this)
                    .setMessage(R.string.google_login_error)
                    .setPositiveButton(R.string.small_yes, null)
                    .show();
        }
    }

    @Override
    public FirebaseAnalytics getFirebaseAnalytics() {
        FirebaseAnalytics firebaseAnalytics = null;
        // Returns null when the application is not a PritaNexApp.
        if (getApplication() instanceof PritaNexApp) {
            firebaseAnalytics = ((PritaNexApp) getApplication()).getFirebaseAnalytics();
        }
        return firebaseAnalytics;
    }

    // demo code
    private void downloadPhotos() {
        Bundle params = new Bundle();
        // Requests the demo listing from offset 0 in random order. It runs through
        // executeParallel, while the other requests here use execute.
        params.putInt("demo", 1);
        params.putInt("offset", 0);
        params.putString("sort", "random");

        DownloadTask downloadTask = new DownloadTask(this);
        downloadTask.setParameters(params).setCallback(new RestCallback<List<GalleryItem>>() {
            @Override
            public void onSuccess(List<GalleryItem> response) {
                items.clear();
                items.addAll(response);
            }

            @Override
            public void onError(String error) {
            }
        }).executeParallel(GalleryListEndpoint.demo());
    }

}
