/*
 * First registration screen: the user picks a personal or business account and enters an email,
 * which is checked and stored in the static account objects and flags held by RegistrationFragment
 * before moving to the second step for that account type. When the fragment is built from a Google
 * account, onCreate copies the Google id, email and split display name into that shared state, and
 * the email field is locked. Without arguments, the shared Google fields are reset. googleLogin
 * and the static googleFromReg flag carry a Google sign-in started here across view recreation,
 * and onViewCreated then runs register by itself.
 */
package cz.pritanex.pritanex.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.util.AnalyticsUtils;

public class RegistrationStep1Fragment extends LoginBaseFragment {
    @BindView(R.id.register_radio_personal)
    protected Button switchPersonal;
    @BindView(R.id.register_radio_business)
    protected Button switchBusiness;
    @BindView(R.id.login_google)
    protected LinearLayout login_google;

    @BindView(R.id.register_personal_email)
    protected EditText emailInput;

    @BindView(R.id.business_help)
    protected ConstraintLayout businessHelp;

    public static RegistrationStep1Fragment newInstance() {
        return new RegistrationStep1Fragment();
    }

    /**
     * Only the first two space-separated parts of the display name are kept: "Jan Karel Novak"
     * gives first "Jan" and last "Karel". A null display name sets neither key, so onCreate later
     * reads null for both names.
     */
    public static RegistrationStep1Fragment newInstance(GoogleSignInAccount account) {
        RegistrationStep1Fragment fragment = new RegistrationStep1Fragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("google",true);
        bundle.putString("id",account.getId());

        String[] name = {};
        if(account.getDisplayName() != null){
            name=account.getDisplayName().split(" ");
        }

        bundle.putString("email",account.getEmail());
        // An empty display name still splits into one empty part, so "first" becomes an empty
        // string.
        if(name.length>0){
            bundle.putString("first",name[0]);
        }
        if(name.length>1){
            bundle.putString("last",name[1]);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    // Set when Google sign-in was started from this screen, so registration continues once the view is recreated
    public static boolean googleFromReg = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument newInstance sets no arguments, so that path clears any Google state left
        // in the shared fields by an earlier run.
        if(getArguments()!=null) {
            RegistrationFragment.google = getArguments().getBoolean("google");
            RegistrationFragment.googleId = getArguments().getString("id");
            RegistrationFragment.googleEmail = getArguments().getString("email");
            // Both account types get the same email and first name, so either choice starts
            // prefilled. The business name is what step 2B shows as the company name.
            if(RegistrationFragment.google){
                RegistrationFragment.personalAccount.setEmail(getArguments().getString("email"));
                RegistrationFragment.personalAccount.setName(getArguments().getString("first"));
                RegistrationFragment.personalAccount.setSurname(getArguments().getString("last"));
                RegistrationFragment.businessAccount.setEmail(getArguments().getString("email"));
                RegistrationFragment.businessAccount.setName(getArguments().getString("first"));
            }
        }else{
            RegistrationFragment.google=false;
            RegistrationFragment.googleId="";
            RegistrationFragment.googleEmail = "";
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration_1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any accountType other than 1 is shown as business, but register acts only on 1 or 2.
        if (RegistrationFragment.accountType == 1) {
            switchPersonal.setSelected(true);
            switchBusiness.setSelected(false);
            emailInput.setText(RegistrationFragment.personalAccount.getEmail());
        } else {
            switchPersonal.setSelected(false);
            switchBusiness.setSelected(true);
            emailInput.setText(RegistrationFragment.businessAccount.getEmail());
        }
        businessHelp.setVisibility(View.GONE);
        switchPersonal.setOnClickListener(typeChangeListener);
        switchBusiness.setOnClickListener(typeChangeListener);

        // With Google data the email stays fixed to the Google address; otherwise the Google
        // sign-in entry is shown.
        if(RegistrationFragment.google){
            emailInput.setEnabled(false);
        }else{
            login_google.setVisibility(View.VISIBLE);
        }
        // Pan mode moves the window to keep the focused field visible instead of resizing the
        // layout; onDestroyView puts resize mode back.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // When the view is created again with the flag set, register runs at once on the prefilled
        // email and can skip straight to step two. Clearing the flag afterwards stops a later
        // recreation from doing the same.
        if(googleFromReg){
            register();
            googleFromReg=false;
        }
    }


    /**
     * goBack also calls this with switchPersonal to undo a business choice. accountType 1 means
     * personal and 2 means business, and the help panel is shown only for business.
     */
    private final View.OnClickListener typeChangeListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_radio_personal:
                RegistrationFragment.accountType = 1;
                switchPersonal.setSelected(true);
                switchBusiness.setSelected(false);

                businessHelp.setVisibility(View.GONE);
                break;
            case R.id.register_radio_business:
                RegistrationFragment.accountType = 2;
                switchPersonal.setSelected(false);
                switchBusiness.setSelected(true);

                businessHelp.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
};

    @OnClick(R.id.business_help_ok)
    protected void hideBusinessHelp() {
        businessHelp.setVisibility(View.GONE);
    }

    @OnClick(R.id.login_google)
    protected void googleLogin(){
        // If there is no fragment manager or no callback, the tap is ignored. Otherwise the whole
        // back stack is popped inclusively, and the flag is set before sign-in starts so the
        // rebuilt screen knows to continue.
        if(getFragmentManager() != null && getCallback() != null) {
            if(getFragmentManager().getBackStackEntryCount() > 0) getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            googleFromReg=true;
            getCallback().googleSignIn();
        }
    }

    @OnClick(R.id.registration_back)
    protected void goBack() {
        // While the business help is open, back selects personal and hides the help instead of
        // leaving the screen.
        if (businessHelp.getVisibility() == View.VISIBLE) {
            typeChangeListener.onClick(switchPersonal);
            return;
        }

        getFragmentManager().popBackStackImmediate();
    }

    @OnClick(R.id.registration_register)
    void register() {
        if (RegistrationFragment.accountType == 1) {
            if (validatePersonal()) {
                getCallback().replaceFragment(RegistrationStep2Fragment.newInstance(), true, true);
            }
        } else if (RegistrationFragment.accountType == 2) {
            if (validateBusiness()) {
                getCallback().replaceFragment(RegistrationStep2BFragment.newInstance(), true, true);
            }
        }
    }

    /**
     * The trimmed email is stored before any check, so even invalid input stays in the shared
     * account. An empty value gets the required-fields message and a malformed one gets the
     * invalid-email message.
     */
    private boolean validatePersonal() {
        RegistrationFragment.personalAccount.setEmail(emailInput.getText().toString().trim());

        if (RegistrationFragment.personalAccount.getEmail().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }

        if (!isValidEmail(RegistrationFragment.personalAccount.getEmail())){
            Toast.makeText(getContext(), "Email not valid", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private boolean validateBusiness() {
        RegistrationFragment.businessAccount.setEmail(emailInput.getText().toString().trim());

        if (RegistrationFragment.businessAccount.getEmail().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }

        if (!isValidEmail(RegistrationFragment.businessAccount.getEmail())){
            Toast.makeText(getContext(), "Email not valid", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle params = new Bundle();
        AnalyticsUtils.logEvent(getContext(), "open_reg_form", params);
    }

    @Override
    public boolean toolbarPadding() {
        return true;
    }

    /**
     * TextUtils.isEmpty rejects null or empty input before the Android email pattern is applied.
     */
    private boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
