/*
 * Second registration step for a personal account. It edits first name, surname and country, kept
 * in RegistrationFragment.personalAccount so the values persist across steps. The name fields are
 * copied into that shared object on back and before validation, and the country is stored on each
 * CountrySelectListener selection. register requires all three plus a valid email from the first
 * step, then replaces this screen with step three.
 */
package cz.pritanex.pritanex.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.CountrySelectListener;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.util.AnalyticsUtils;

import java.util.List;

public class RegistrationStep2Fragment extends LoginBaseFragment implements CountrySelectListener{

    @BindView(R.id.register_personal_name)
    protected EditText personName;

    @BindView(R.id.register_personal_surname)
    protected EditText personSurname;

    @BindView(R.id.register_personal_country)
    protected Button personCountry;

    public static RegistrationStep2Fragment newInstance() {
        return new RegistrationStep2Fragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration_2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The names come from the shared account, which a Google sign-in may have prefilled.
        // onSelectCountry restores the country button's label and colour.
        personName.setText(RegistrationFragment.personalAccount.getName());
        personSurname.setText(RegistrationFragment.personalAccount.getSurname());
        onSelectCountry(RegistrationFragment.personalAccount.getCountry());
        personCountry.setOnClickListener(chooseCountryListener);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onMultipleSelect(List<Country> countries) {

    }

    private final View.OnClickListener chooseCountryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The country picker is shown through show() on a child-manager transaction that is
            // added to the back stack under the class name, and it starts from the stored country.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            CountryPickerFragment fragment = CountryPickerFragment.newInstance(RegistrationFragment.personalAccount.getCountry());
            transaction.addToBackStack(fragment.getClass().getSimpleName());
            fragment.show(transaction, fragment.getClass().getSimpleName());
        }
    };

    /**
     * The names are saved before popping so they come back when this step is reopened. The country
     * is already stored on each selection.
     */
    @OnClick(R.id.registration_back)
    protected void goBack() {
        RegistrationFragment.personalAccount.setName(personName.getText().toString().trim());
        RegistrationFragment.personalAccount.setSurname(personSurname.getText().toString().trim());


        getFragmentManager().popBackStackImmediate();
    }

    @OnClick(R.id.registration_register)
    void register() {
        if (validatePersonal()) {
            getCallback().replaceFragment(RegistrationStep3Fragment.newInstance(), true, true);
        }
    }

    /**
     * The trimmed names are stored first, then checked in this order: name, surname, country,
     * email and email format. The first failure shows one toast and returns false. A Google
     * account with a one-word display name leaves the surname empty, so the user must enter it
     * here.
     */
    private boolean validatePersonal() {
        RegistrationFragment.personalAccount.setName(personName.getText().toString().trim());
        RegistrationFragment.personalAccount.setSurname(personSurname.getText().toString().trim());

        if (RegistrationFragment.personalAccount.getName().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }

        if (RegistrationFragment.personalAccount.getSurname().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }

        if (RegistrationFragment.personalAccount.getCountry() == null) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }

        if (RegistrationFragment.personalAccount.getEmail().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }

        if (!isValidEmail(RegistrationFragment.personalAccount.getEmail())){
            Toast.makeText(getContext(), getString(R.string.email_not_valid), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onSelectCountry(Country country) {
        // The selection is stored even when null. A chosen country shows its name in white; no
        // country shows the where-you-live hint in grey.
        RegistrationFragment.personalAccount.setCountry(country);

        if (country != null) {

            personCountry.setText(country.getName());
            personCountry.setTextColor(Color.parseColor("#FFFFFF"));
        } else {


            personCountry.setText(getString(R.string.where_you_live));
            personCountry.setTextColor(Color.parseColor("#BFBFBF"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle params = new Bundle();
        AnalyticsUtils.logEvent(getContext(), "reg_form_step1", params);
    }

    @Override
    public boolean toolbarPadding() {
        return true;
    }

    /**
     * Returns false for null, empty or pattern-mismatching email text.
     */
    private boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
