/*
 * Second registration step for a business account. It shows and edits the company name, city, ID
 * and country, all kept in RegistrationFragment.businessAccount so the values survive moving
 * between steps. The text fields are copied into that shared object both on back and before
 * validation, while the country is written on each selection through the CountrySelectListener
 * callback. register checks every field plus the email stored by the first step and, if all pass,
 * replaces this screen with step three.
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

public class RegistrationStep2BFragment extends LoginBaseFragment implements CountrySelectListener{
    @BindView(R.id.register_company_name)
    protected EditText companyName;

    @BindView(R.id.register_company_city)
    protected EditText companyCity;

    @BindView(R.id.register_company_country)
    protected Button companyCountry;

    @BindView(R.id.register_company_id)
    protected EditText companyId;

    public static RegistrationStep2BFragment newInstance() {
        return new RegistrationStep2BFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration_2b, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The company name comes from businessAccount's name, which the first step prefills with a
        // Google first name. Calling onSelectCountry here shows the stored country, or the hint
        // when none is set.
        companyName.setText(RegistrationFragment.businessAccount.getName());
        companyId.setText(RegistrationFragment.businessAccount.getCompanyId());
        companyCity.setText(RegistrationFragment.businessAccount.getCity());
        onSelectCountry(RegistrationFragment.businessAccount.getCountry());
        companyCountry.setOnClickListener(chooseCountryListener);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private final View.OnClickListener chooseCountryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The country picker is shown through show() on a child-manager transaction that is
            // added to the back stack under the class name. It starts from the country already
            // stored.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            CountryPickerFragment fragment = CountryPickerFragment.newInstance(RegistrationFragment.businessAccount.getCountry());
            transaction.addToBackStack(fragment.getClass().getSimpleName());
            fragment.show(transaction, fragment.getClass().getSimpleName());
        }
    };

    @Override
    public void onMultipleSelect(List<Country> countries) {
    }

    /**
     * The text fields are saved before popping, so reopening this step refills them in
     * onViewCreated. The country needs no saving here because onSelectCountry already stored it.
     */
    @OnClick(R.id.registration_back)
    protected void goBack() {

        RegistrationFragment.businessAccount.setName(companyName.getText().toString().trim());
        RegistrationFragment.businessAccount.setCity(companyCity.getText().toString().trim());
        RegistrationFragment.businessAccount.setCompanyId(companyId.getText().toString().trim());
        getFragmentManager().popBackStackImmediate();
    }

    @OnClick(R.id.registration_register)
    void register() {
        if (validatePersonal()) {
            getCallback().replaceFragment(RegistrationStep3Fragment.newInstance(), true, true);
        }
    }

    /**
     * The fields are saved first, then checked in this order: name, city, country, company ID,
     * email and email format. The first failure shows a toast and returns false, so each tap shows
     * one message. The email checked is the one the first step stored, not a field on this screen.
     */
    private boolean validatePersonal() {
        RegistrationFragment.businessAccount.setName(companyName.getText().toString().trim());
        RegistrationFragment.businessAccount.setCity(companyCity.getText().toString().trim());
        RegistrationFragment.businessAccount.setCompanyId(companyId.getText().toString().trim());

        if (RegistrationFragment.businessAccount.getName().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }

        if (RegistrationFragment.businessAccount.getCity().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }

        if (RegistrationFragment.businessAccount.getCountry() == null) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }

        if (RegistrationFragment.businessAccount.getCompanyId().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }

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
    public void onSelectCountry(Country country) {
        // A null country is stored too. That clears the selection, and validation fails until a
        // country is picked.
        RegistrationFragment.businessAccount.setCountry(country);

        if (country != null) {

            companyCountry.setText(country.getName());
        } else {


            companyCountry.setText(getString(R.string.hint_country));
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
     * The same null-safe check as in the first step; it runs on the email stored earlier.
     */
    private boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
