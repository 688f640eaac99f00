/*
 * Collects sign-up details for either a personal or a business account and checks them. It sends
 * them to a registration endpoint, lets the new user pick languages, and then moves on to login.
 * State lives in static fields, so the two account objects, the chosen type, the Google flags and
 * the registered user are shared by every instance and outlive a single view. The Google path
 * starts at newInstance(GoogleSignInAccount), and onCreate copies its arguments into the accounts
 * before onViewCreated fills the form. A successful register() stores the user and opens the
 * language picker; onSelectLanguages later reads that user to send the optional languages request
 * before goToLogin.
 */
package cz.pritanex.pritanex.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.CountrySelectListener;
import cz.pritanex.pritanex.listener.LanguagesSelectListener;
import cz.pritanex.pritanex.model.BusinessAccount;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.PersonalAccount;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.rest.BaseEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.GoogleRegisterEndpoint;
import cz.pritanex.pritanex.rest.RegisterEndpoint;
import cz.pritanex.pritanex.rest.RegisterOptionalEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.view.EventsEditText;

import java.util.List;

/**
 * Country choices arrive through onSelectCountry and language choices through onSelectLanguages;
 * onMultipleSelect does nothing.
 */
public class RegistrationFragment extends LoginBaseFragment implements CountrySelectListener, LanguagesSelectListener {
    /**
     * Values of accountType; they decide which account object, form layout and validator are used.
     */
    private static final int TYPE_PERSONAL = 1;
    private static final int TYPE_BUSINESS = 2;
    /**
     * Static, so values entered or prefilled here stay in place when the fragment is recreated and
     * are shared by every instance; the validate methods overwrite them from the form before each
     * submit.
     */
    public static PersonalAccount personalAccount = new PersonalAccount();
    public static BusinessAccount businessAccount = new BusinessAccount();
    /**
     * Reset to TYPE_PERSONAL each time the view is created; only the type switch buttons change it
     * afterwards.
     */
    public static int accountType = TYPE_PERSONAL;
    /**
     * Set by a successful registration response; onSelectLanguages reads its id and hash, and
     * goToLogin passes it to login for Google sign-ups.
     */
    public static User user;

    @BindView(R.id.register_radio_personal)
    protected Button switchPersonal;
    @BindView(R.id.register_radio_business)
    protected Button switchBusiness;

    @BindView(R.id.register_layout_personal)
    protected LinearLayout layoutPersonal;
    @BindView(R.id.register_layout_business)
    protected LinearLayout layoutBusiness;

    @BindView(R.id.register_personal_name)
    protected EditText personName;
    @BindView(R.id.register_personal_surname)
    protected EditText personSurname;
    @BindView(R.id.register_personal_country)
    protected Button personCountry;
    @BindView(R.id.register_personal_email)
    protected EditText personEmail;
    @BindView(R.id.register_personal_password)
    protected EditText personPassword;

    @BindView(R.id.register_company_name)
    protected EditText companyName;
    @BindView(R.id.register_company_city)
    protected EventsEditText companyCity;
    @BindView(R.id.register_company_country)
    protected Button companyCountry;

    @BindView(R.id.register_company_id)
    protected EditText companyId;

    @BindView(R.id.register_company_email)
    protected EditText companyEmail;
    @BindView(R.id.register_company_password)
    protected EditText companyPassword;

    @BindView(R.id.register_check_box)
    protected AppCompatCheckBox checkBox;
    @BindView(R.id.register_check_box_2)
    protected AppCompatCheckBox checkBox2;
    /**
     * Holds the non-cancelable dialog shown during a network request; the callbacks and
     * onDestroyView dismiss the one shown last.
     */
    private ProgressDialog progressDialog;

    /**
     * True only on the Google path, set in onCreate; it hides the password fields, skips the
     * password checks and switches doRegistration to the Google endpoint.
     */
    public static boolean google = false;
    public static String googleId = null;
    public static String googleEmail = null;


    /**
     * Public no-argument constructor, which the framework uses when it recreates the fragment; the
     * newInstance factories are the entry points.
     */
    public RegistrationFragment() {

    }

    /**
     * Plain email sign-up: with no arguments, onCreate clears any Google flag left from an earlier
     * attempt.
     */
    public static RegistrationFragment newInstance() {
        return new RegistrationFragment();
    }

    /**
     * Packs the Google account into arguments for onCreate. The display name is split on single
     * spaces and only the first two pieces are kept: "Ann Lee Smith" gives first "Ann" and last
     * "Lee". A null display name leaves both keys out.
     */
    public static RegistrationFragment newInstance(GoogleSignInAccount acct) {
        RegistrationFragment fragment = new RegistrationFragment();
        Bundle args = new Bundle();
        args.putBoolean("google", true);
        args.putString("id", acct.getId());

        String[] split = new String[0];
        if (acct.getDisplayName() != null) {
            split = acct.getDisplayName().split(" ");
        }

        args.putString("email", acct.getEmail());
        // A null photo URL is stored as an explicit null; onCreate never reads the photo key.
        if (acct.getPhotoUrl() == null) {
            args.putString("photo", null);
        } else {
            args.putString("photo", acct.getPhotoUrl().toString());
        }
        if (split.length > 0) {
            args.putString("first", split[0]);
        }
        if (split.length > 1) {
            args.putString("last", split[1]);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only on the Google path. Copying them into the static accounts before
        // the view is built lets onViewCreated show them. Missing keys give null names. The
        // business account receives only the first word as its name. Without arguments, an
        // earlier Google attempt's flag is reset.
        if (getArguments() != null) {
            google = getArguments().getBoolean("google");
            googleId = getArguments().getString("id");
            googleEmail = getArguments().getString("email");
            personalAccount.setEmail(getArguments().getString("email"));
            personalAccount.setName(getArguments().getString("first"));
            personalAccount.setSurname(getArguments().getString("last"));
            businessAccount.setEmail(getArguments().getString("email"));
            businessAccount.setName(getArguments().getString("first"));
        } else {
            google = false;
        }
    }

    /**
     * Inflates the layout and sets LinkMovementMethod on both agreement texts so taps on their
     * link spans open the links.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration, container, false);

        TextView checkText = view.findViewById(R.id.register_agree_text);
        checkText.setMovementMethod(LinkMovementMethod.getInstance());
        TextView checkText2 = view.findViewById(R.id.register_agree_text_2);
        checkText2.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills the form from the static accounts, so Google data or earlier input reappears. For
        // business, only name and email are restored; city and company id start empty.
        personName.setText(personalAccount.getName());
        personSurname.setText(personalAccount.getSurname());
        personEmail.setText(personalAccount.getEmail());

        companyName.setText(businessAccount.getName());
        companyEmail.setText(businessAccount.getEmail());

        // The type always restarts as personal here, whatever was chosen before the view was
        // destroyed.
        switchPersonal.setSelected(true);
        accountType = TYPE_PERSONAL;
        switchPersonal.setOnClickListener(typeChangeListener);
        switchBusiness.setOnClickListener(typeChangeListener);

        // Google accounts register without a password, and their email comes from the Google
        // account, so it cannot be edited.
        if (google) {
            personPassword.setVisibility(View.GONE);
            companyPassword.setVisibility(View.GONE);
            companyEmail.setEnabled(false);
            personEmail.setEnabled(false);
        }

        // Pan mode keeps the focused field visible above the keyboard; onDestroyView restores
        // resize mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        companyCity.setOnEditFinishListener(new EventsEditText.EditFinishListener() {
            @Override
            public void onStart(EventsEditText view, String text) {
            }

            @Override
            public void onFinish(EventsEditText view, String text, int keyCode) {
                // Move on to the country picker once the city is entered
                if (keyCode == 1) {
                    companyCountry.performClick();
                    companyName.clearFocus();
                }
            }
        });

        // Both buttons open the same picker; onSelectCountry stores the result in the account for
        // the current accountType.
        personCountry.setOnClickListener(chooseCountryListener);
        companyCountry.setOnClickListener(chooseCountryListener);
    }

    /**
     * Removes this fragment from the back stack at once when the registration back button is
     * tapped.
     */
    @OnClick(R.id.registration_back)
    protected void goBack() {
        getFragmentManager().popBackStackImmediate();
    }

    /**
     * Shows the layout for the tapped type, marks its button selected and sets accountType, which
     * register() and onSelectCountry then follow.
     */
    private final View.OnClickListener typeChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.register_radio_personal:
                    layoutPersonal.setVisibility(View.VISIBLE);
                    layoutBusiness.setVisibility(View.GONE);
                    switchPersonal.setSelected(true);
                    switchBusiness.setSelected(false);
                    accountType = TYPE_PERSONAL;
                    break;

                case R.id.register_radio_business:
                    layoutPersonal.setVisibility(View.GONE);
                    layoutBusiness.setVisibility(View.VISIBLE);
                    switchPersonal.setSelected(false);
                    switchBusiness.setSelected(true);
                    accountType = TYPE_BUSINESS;
                    break;
            }
        }
    };

    /**
     * Opens CountryPickerFragment as a dialog in the child fragment manager, preselecting the
     * active account's current country. Adding it to the back stack under its class name lets back
     * close the dialog first.
     */
    private final View.OnClickListener chooseCountryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            CountryPickerFragment dialog = CountryPickerFragment.newInstance(accountType == TYPE_PERSONAL ? personalAccount.getCountry() : businessAccount.getCountry());
            transaction.addToBackStack(dialog.getClass().getSimpleName());
            dialog.show(transaction, dialog.getClass().getSimpleName());
        }
    };

    /**
     * Stores the country in the account for the active type. A null country clears it and restores
     * the hint text on the button, and validation then rejects the form as missing a country.
     */
    @Override
    public void onSelectCountry(Country country) {
        if (accountType == TYPE_PERSONAL) {
            personalAccount.setCountry(country);
            if (country != null) {
                personCountry.setText(country.getName());
            } else {
                personCountry.setText(getString(R.string.hint_country));
            }
            personCountry.setTextColor(Color.parseColor("#7282a2"));
        } else {
            businessAccount.setCountry(country);
            if (country != null) {
                companyCountry.setText(country.getName());
            } else {
                companyCountry.setText(getString(R.string.hint_country));
            }
            companyCountry.setTextColor(Color.parseColor("#7282a2"));
        }
    }

    @Override
    public void onMultipleSelect(List<Country> countries) {

    }

    /**
     * A null or empty list goes straight to login. Otherwise the request carries at most the first
     * 10 languages: with 13 picked, subList(0, 10) keeps indices 0 to 9. The request is identified
     * by the stored user's id and hash, so user must already be set by doRegistration.
     */
    @Override
    public void onSelectLanguages(List<Language> languages) {
        if (languages != null && languages.size() != 0) {
            List<Language> data = languages;
            if (languages.size() > 10) {
                data = languages.subList(0, 10);
            }

            Bundle reqData = new Bundle();
            reqData.putLong("id", RegistrationFragment.user.getId());
            reqData.putString("hash", RegistrationFragment.user.getHash());

            // The dialog blocks input until one of the callbacks below dismisses it.
            progressDialog = ProgressDialog.show(getContext(), null, "Loading", false, false);

            new DownloadTask(getContext())
                    .setData(reqData)
                    .setCallback(new RestCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            goToLogin();
                        }

                        // On failure the dialog closes but nothing navigates, so the user stays on
                        // this screen.
                        @Override
                        public void onError(String error) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    })
                    .execute(new RegisterOptionalEndpoint(data));
        } else {
            goToLogin();
        }
    }

    /**
     * Does nothing while no callback is attached. Google sign-ups log in directly with the stored
     * user. Email sign-ups clear the back stack and are shown LoginFragment.newInstance(true)
     * instead.
     */
    private void goToLogin() {
        if (getCallback() == null) {
            return;
        }
        if (google) {
            getCallback().login(user);
            return;
        }
        if (getFragmentManager() != null && getCallback() != null) {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so back cannot
                // return to registration.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            getCallback().replaceFragment(LoginFragment.newInstance(true), false, false);
        }
    }

    /**
     * Validates the form for the active type and submits its bundle only if every check passes; a
     * failed check has already shown its toast.
     */
    @OnClick(R.id.registration_register)
    void register() {
        if (accountType == TYPE_PERSONAL) {
            if (validatePersonal()) {
                doRegistration(personalAccount.toBundle());
            }
        } else if (accountType == TYPE_BUSINESS) {
            if (validateBusiness()) {
                doRegistration(businessAccount.toBundle());
            }
        }
    }

    private void doRegistration(Bundle data) {
        // Adds the app language to the request before the endpoint is chosen. The Google path also
        // adds google_id and uses GoogleRegisterEndpoint; other sign-ups use RegisterEndpoint.
        data.putString("lang", ((PritaNexApp) getContext().getApplicationContext()).getLanguage());

        progressDialog = ProgressDialog.show(getContext(), null, "Loading", false, false);
        BaseEndpoint registerEndpoint;

        if (google) {
            data.putString("google_id", googleId);
            registerEndpoint = new GoogleRegisterEndpoint();
        } else {
            registerEndpoint = new RegisterEndpoint();
        }

        new DownloadTask(getContext())
                .setData(data)
                .setCallback(new RestCallback<User>() {
                    @Override
                    public void onSuccess(User result) {
                        // The response is completed with the Google id and email kept from
                        // sign-in, so the later login call has them.
                        if (google) {
                            result.setGoogleId(googleId);
                            result.setEmail(googleEmail);
                        }
                        // Stored statically so onSelectLanguages and goToLogin can use it after
                        // the picker closes.
                        user = result;

                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Bundle dt = new Bundle();
                        // business_profile is 0 for personal and 1 for business; registration_type
                        // is "gmail" or "email".
                        dt.putInt("business_profile", accountType == TYPE_PERSONAL ? 0 : 1);
                        dt.putString("registration_type", (google ? "gmail" : "email"));
                        AnalyticsUtils.logEvent(getContext(), "registration", dt);

                        // Logged only while the fragment is attached to a context whose
                        // application is PritaNexApp.
                        if (getContext() != null && getContext().getApplicationContext() instanceof PritaNexApp) {
                            AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
                            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
                        }

                        // commitAllowingStateLoss lets the picker be added even if the response
                        // arrives after the fragment's state was saved; in that case the commit
                        // can be lost on restore.
                        LanguagesPickerFragment dialog = LanguagesPickerFragment.newInstance(1, null, true);
                        getChildFragmentManager().beginTransaction()
                                .add(dialog, dialog.getClass().getSimpleName())
                                .commitAllowingStateLoss();

                        // Saves the "email" value of the submitted bundle in the private "app"
                        // preferences under "user_email".
                        SharedPreferences prefs = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("user_email", data.getString("email"));
                        editor.apply();
                    }

                    @Override
                    public void onError(String error) {
                        // The "email_exists" error shows the localized message briefly. Any other
                        // non-null error is shown as the returned text, and a null error shows
                        // nothing.
                        if (error != null && error.equals("email_exists")) {
                            Toast.makeText(getContext(), getString(R.string.email_registered), Toast.LENGTH_SHORT).show();
                        } else {
                            if (error != null) {
                                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                            }
                        }
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                })
                .execute(registerEndpoint);
    }

    private boolean validatePersonal() {
        // Copies the trimmed form values into personalAccount, then checks them in order and stops
        // at the first failure with one toast. The order is: name, surname, country, email, second
        // email, email match, email pattern, password unless Google, then both agreement boxes.
        personalAccount.setName(personName.getText().toString().trim());
        personalAccount.setSurname(personSurname.getText().toString().trim());
        personalAccount.setEmail(personEmail.getText().toString().trim());
        personalAccount.setPassword(personPassword.getText().toString().trim());

        if (personalAccount.getName().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }
        if (personalAccount.getSurname().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }
        if (personalAccount.getCountry() == null) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }
        if (personalAccount.getEmail().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }
        if (personalAccount.getEmail2().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }
        // String.equals, so a difference in letter case counts as a mismatch.
        if (!personalAccount.getEmail().equals(personalAccount.getEmail2())) {
            Toast.makeText(getContext(), getString(R.string.email_not_match), Toast.LENGTH_LONG).show();
            return false;
        }

        if (!isValidEmail(personalAccount.getEmail())) {
            Toast.makeText(getContext(), getString(R.string.email_not_valid), Toast.LENGTH_LONG).show();
            return false;
        }

        // The password field is hidden for Google accounts, so this check is skipped.
        if (!google) {
            if (personalAccount.getPassword().isEmpty()) {
                Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        if (!checkBox.isChecked()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!checkBox2.isChecked()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private boolean validateBusiness() {
        // Same sequence as validatePersonal for the company fields: name, city, country, company
        // id, email, second email, match, pattern, password unless Google, and both boxes.
        businessAccount.setName(companyName.getText().toString().trim());
        businessAccount.setCity(companyCity.getText().toString().trim());
        businessAccount.setCompanyId(companyId.getText().toString().trim());
        businessAccount.setEmail(companyEmail.getText().toString().trim());
        businessAccount.setPassword(companyPassword.getText().toString().trim());

        if (businessAccount.getName().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }
        if (businessAccount.getCity().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }
        if (businessAccount.getCountry() == null) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }
        if (businessAccount.getCompanyId().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }
        if (businessAccount.getEmail().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }
        if (businessAccount.getEmail2().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!businessAccount.getEmail().equals(businessAccount.getEmail2())) {
            Toast.makeText(getContext(), getString(R.string.email_not_match), Toast.LENGTH_LONG).show();
            return false;
        }

        if (!isValidEmail(businessAccount.getEmail())) {
            Toast.makeText(getContext(), "Email not valid", Toast.LENGTH_LONG).show();
            return false;
        }

        if (!google) {
            if (businessAccount.getPassword().isEmpty()) {
                Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        if (!checkBox.isChecked()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!checkBox2.isChecked()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Null and empty strings fail before the Android email pattern is applied.
     */
    private boolean isValidEmail(String target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Logs the form opening and the screen view on every resume; getCallback() must be attached by
     * then.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bundle data = new Bundle();
        AnalyticsUtils.logEvent(getContext(), "open_reg_form", data);
        AnalyticsUtils.logScreenView(getCallback().getFirebaseAnalytics(), "registration_page");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the resize mode replaced in onViewCreated; the progress dialog is closed so it
        // does not stay open after its view is gone.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
