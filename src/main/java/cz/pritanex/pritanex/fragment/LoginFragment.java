/*
 * Login screen fragment that checks the typed email and password, sends them to the login endpoint
 * behind a blocking progress dialog, and passes the returned user to the host callback. On failure
 * it shows an error message or an activation dialog. It also offers Google sign-in and a password
 * reset: ResetPasswordDialog calls back onReset, which posts to the lost-password endpoint. Behind
 * the form runs a crossfading slideshow over the photo list held by the hosting LoginActivity.
 * onResume starts a self-reposting timer on photosHandler and onPause cancels it, while initPhotos
 * and replacePhotos share photoIndex and currentImage to alternate between two stacked image
 * views.
 */
package cz.pritanex.pritanex.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.LoginActivity;
import cz.pritanex.pritanex.dialog.ActivateDialog;
import cz.pritanex.pritanex.dialog.AfterRegistrationDialog;
import cz.pritanex.pritanex.dialog.ResetPasswordDialog;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.LoginEndpoint;
import cz.pritanex.pritanex.rest.LostPasswordEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.GlideApp;
import cz.pritanex.pritanex.view.EventsEditText;

import java.util.List;

/**
 * Implements the reset listener so ResetPasswordDialog, shown as a child dialog, can call onReset
 * on this fragment.
 */
public class LoginFragment extends LoginBaseFragment implements ResetPasswordDialog.ResetPasswordListener {

    /**
     * Creates the fragment with no arguments, so onCreate leaves afterRegistration false.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();

        return fragment;
    }

    /**
     * Stores the flag in the arguments under "after_registration", where it survives recreation;
     * onCreate reads it back.
     */
    public static LoginFragment newInstance(boolean afterRegistration) {
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("after_registration", afterRegistration);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * True only between onCreate and the first onViewCreated for a fragment opened straight after
     * registration; while true, onViewCreated hides the error text and the back icon.
     */
    private boolean afterRegistration = false;

    /**
     * Found by hand in onCreateView rather than bound; null until the view exists, which onResume
     * checks before touching inputEmail.
     */
    private EventsEditText inputEmail;
    private EventsEditText inputPassword;

    @BindView(R.id.login_error)
    protected TextView errorText;
    @BindView(R.id.bg)
    protected ImageView bgImage;
    @BindView(R.id.bg2)
    protected ImageView bgImage2;
    @BindView(R.id.back_icon)
    protected ImageView back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments built with the no-argument newInstance have no arguments bundle, hence the
        // null check.
        if (getArguments() != null) {
            afterRegistration = getArguments().getBoolean("after_registration", false);
        }
    }

    @Override
    public boolean toolbarPadding() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (inputEmail != null) {
            // Reloads the saved email on every resume, overwriting anything typed before the
            // pause; an absent key leaves the field empty.
            SharedPreferences preferences = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
            String userEmail = preferences.getString("user_email", "");
            inputEmail.setText(userEmail);
        }
        AnalyticsUtils.logScreenView(getCallback().getFirebaseAnalytics(), "login_page");
        // Paired with onPause, which cancels the timer, so the slideshow runs only while the
        // fragment is resumed.
        startTimer();
    }

    /**
     * The photo list lives in the host activity, so the fragment must be attached to a
     * LoginActivity; any other host fails the cast.
     */
    private List<GalleryItem> items() {
        return ((LoginActivity)getActivity()).items;
    }

    /**
     * The first swap comes after 500 ms if no photos are loaded yet, otherwise after 6 s. Each run
     * swaps photos and reposts itself, checking the list again each time, so the 500 ms polling
     * turns into the 6 s cadence once items appear.
     */
    private void startTimer() {
        photosHandler.postDelayed(photosRunnable = new Runnable() {
            @Override
            public void run() {
                replacePhotos();
                photosHandler.postDelayed(photosRunnable, items().isEmpty() ? 500 : 6 * 1000);
            }
        }, items().isEmpty() ? 500 : 6 * 1000);
    }

    @Override
    public void onPause() {
        // Removing the pending runnable breaks the self-reposting chain; nulling it makes a second
        // onPause a no-op.
        if (photosRunnable != null) {
            photosHandler.removeCallbacks(photosRunnable);
            photosRunnable = null;
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_new, container, false);
        inputEmail = view.findViewById(R.id.login_email);
        inputPassword = view.findViewById(R.id.login_password);

        // Prefills the email from the "app" preferences; onResume repeats this on every resume.
        SharedPreferences preferences = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
        String userEmail = preferences.getString("user_email", "");
        inputEmail.setText(userEmail);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the first photo in both image views before the timer's first swap.
        initPhotos();

        // The flag is cleared so later onViewCreated calls on this instance do not show the dialog
        // again. A recreated instance reads it again but skips the dialog, which is restored.
        if (afterRegistration) {
            errorText.setVisibility(View.GONE);
            afterRegistration = false;
            back.setVisibility(View.GONE);
            if (savedInstanceState == null) {
                AfterRegistrationDialog dialog = AfterRegistrationDialog.newInstance();
                dialog.show(getChildFragmentManager(), AfterRegistrationDialog.class.getSimpleName());
            }
        }
    }

    /**
     * Trims both fields and checks email before password, so with both empty only the email
     * message shows. The colour is set every time because onReset can leave this same text view in
     * the success colour.
     */
    @OnClick(R.id.login_login)
    void login() {
        // Runs before validation, so the keyboard is hidden whether or not the input passes.
        inputEmail.clearFocus();
        inputPassword.clearFocus();
        hideKeyboard();

        String email = inputEmail.getText().toString().trim();
        String password = inputPassword.getText().toString().trim();

        if (email.isEmpty()) {
            errorText.setText(getString(R.string.required_email));
            errorText.setVisibility(View.VISIBLE);
            errorText.setTextColor(ContextCompat.getColor(getContext(), R.color.message_error));
        } else if (password.isEmpty()) {
            errorText.setText(getString(R.string.required_password));
            errorText.setVisibility(View.VISIBLE);
            errorText.setTextColor(ContextCompat.getColor(getContext(), R.color.message_error));
        } else {
            errorText.setVisibility(View.GONE);
            doLogin();
        }
    }

    /**
     * Sends the email and password untrimmed in the request data, even though login validated the
     * trimmed values.
     */
    private void doLogin() {
        final String email = inputEmail.getText().toString();
        final String password = inputPassword.getText().toString();

        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putString("password", password);

        // The last argument makes the dialog non-cancelable, so the screen stays blocked until one
        // of the callbacks dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), null, "Loading", false, false);

        DownloadTask task = new DownloadTask(getContext()).setData(bundle).setCallback(new RestCallback<User>() {
            @Override
            public void onSuccess(User user) {
                if (isAdded() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The typed email is attached to the returned user before the user goes to the
                // host callback's login.
                user.setEmail(email);
                getCallback().login(user);
            }

            @Override
            public void onError(String status) {
                if (isAdded() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Stops here when the fragment is detached, since getString and
                // getChildFragmentManager need an attached fragment.
                if (!isAdded()) {
                    return;
                }
                // status "2" means the account has not been activated yet
                if (status != null && status.equals("2")) {
                    ActivateDialog dialog = ActivateDialog.newInstance();
                    dialog.show(getChildFragmentManager(), ActivateDialog.class.getSimpleName());
                } else {
                    // Any other status, including null, is reported as bad credentials.
                    errorText.setText(getString(R.string.bad_credits));
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setTextColor(ContextCompat.getColor(getContext(), R.color.message_error));
                }
            }
        });

        task.execute(new LoginEndpoint());
    }

    @OnClick(R.id.login_add_google)
    void google() {
        // Google sign-in is left entirely to the host callback.
        getCallback().googleSignIn();
    }


    @OnClick(R.id.login_no_password)
    protected void noPasswordClick() {
        // The trimmed email must be non-empty before the reset dialog opens; the dialog itself
        // receives the untrimmed text.
        String emailValue = inputEmail.getText().toString().trim();

        if (emailValue.isEmpty()) {
            errorText.setText(getString(R.string.required_email));
            errorText.setVisibility(View.VISIBLE);
            errorText.setTextColor(ContextCompat.getColor(getContext(), R.color.message_error));
            return;
        }

        ResetPasswordDialog dialog = ResetPasswordDialog.newInstance(inputEmail.getText().toString());
        dialog.show(getChildFragmentManager(), ResetPasswordDialog.class.getSimpleName());
    }

    @OnClick(R.id.back_icon)
    void goBack() {
        // Null while the fragment is detached, in which case the click does nothing.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onReset() {
        // The analytics event is logged with an empty bundle before the request is sent.
        Bundle bundleAnalytic = new Bundle();
        AnalyticsUtils.logEvent(getContext(), "reset_password", bundleAnalytic);

        Bundle bundle = new Bundle();
        // Casts the application context, so the app must run as PritaNexApp. Its language goes
        // with the trimmed email as request parameters, not as request data as in doLogin.
        bundle.putString("lang", ((PritaNexApp)getActivity().getApplicationContext()).getLanguage());
        bundle.putString("email", inputEmail.getText().toString().trim());
        DownloadTask task = new DownloadTask(getContext()).setParameters(bundle).setCallback(new RestCallback() {
            @Override
            public void onSuccess(Object response) {
                // errorText becomes null once unbind clears the bindings, so a response that
                // arrives after the view is gone is dropped.
                if (errorText == null) {
                    return;
                }
                errorText.setText(R.string.login_new_pass_send);
                errorText.setTextColor(ContextCompat.getColor(getContext(), R.color.message_success));
                errorText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String status) {
                if (errorText == null) {
                    return;
                }
                // Any failure status is shown as an unknown email.
                errorText.setText(R.string.login_email_not_exists);
                errorText.setTextColor(ContextCompat.getColor(getContext(), R.color.message_error));
                errorText.setVisibility(View.VISIBLE);
            }
        });
        task.execute(new LostPasswordEndpoint());
    }

    /**
     * Takes the window token from the activity's currently focused view; with nothing focused, no
     * call is made.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    // photos
    private Handler photosHandler = new Handler();
    /**
     * The self-reposting task created by startTimer; null while paused.
     */
    private Runnable photosRunnable;
    /**
     * Index of the next photo to load, kept between 0 and size-1 by wrapping after each use.
     */
    int photoIndex = 0;
    /**
     * True while bgImage is the visible view; replacePhotos flips it on every swap.
     */
    boolean currentImage = true;

    /**
     * Does nothing while bgImage is null or the list is empty. Otherwise it loads item 0 into both
     * views, then moves photoIndex to 1, or back to 0 when there is only one photo.
     */
    private void initPhotos() {
        if (bgImage != null) {
            if (getContext() != null && !items().isEmpty()) {
                photoIndex = 0;
                GlideApp.with(getContext()).load(items().get(photoIndex).getImage()).into(bgImage);
                GlideApp.with(getContext()).load(items().get(photoIndex).getImage()).into(bgImage2);
                photoIndex++;
                if (photoIndex >= items().size()) {
                    photoIndex = 0;
                }
            }
        }
    }

    /**
     * Fades the visible view out and the hidden one in, loading the next photo into the hidden
     * one. With three items: after initPhotos photoIndex is 1; the first swap loads item 1 into
     * bgImage2 and sets photoIndex to 2; the second loads item 2 into bgImage and wraps photoIndex
     * to 0.
     */
    void replacePhotos() {
        // An empty list makes the call a no-op, which startTimer's 500 ms polling relies on until
        // photos arrive.
        if (items() != null && !items().isEmpty()) {
            Animation animationFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_image);
            Animation animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_image);
            if (currentImage) {
                bgImage.startAnimation(animationFadeOut);
                bgImage2.startAnimation(animationFadeIn);
                GlideApp.with(getContext()).load(items().get(photoIndex).getImage()).into(bgImage2);
            } else {
                bgImage2.startAnimation(animationFadeOut);
                bgImage.startAnimation(animationFadeIn);
                GlideApp.with(getContext()).load(items().get(photoIndex).getImage()).into(bgImage);
            }
            currentImage = !currentImage;

            photoIndex++;
            if (photoIndex >= items().size()) {
                photoIndex = 0;
            }
        }
    }
}
