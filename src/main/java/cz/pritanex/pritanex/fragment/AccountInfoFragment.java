/*
 * Shows and edits the logged-in user's profile in one of two panels chosen by account type: 1 for
 * personal, 2 for business. The profile comes from the fragment arguments or, when absent, from an
 * asynchronous fetch that later fills the views and the arguments. The country picker reports back
 * through onSelectCountry, the date picker through onDateSelect, and the sex dialog writes its
 * choice directly. These pending edits sit in separate fields until saveChanges merges them with
 * the text fields. Saving writes the edited profile into the shared user held by the callback,
 * sends it, and restores a parcel-made copy if the request fails.
 */
package cz.pritanex.pritanex.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.CountrySelectListener;
import cz.pritanex.pritanex.listener.DateSelectListener;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.LoggedUserInfoEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.rest.UpdateUserInfoEndpoint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AccountInfoFragment extends BaseFragment implements CountrySelectListener, DateSelectListener {

    /**
     * Arguments key for the profile, written by newInstance and again by updateArguments after a
     * fetch or a failed save.
     */
    private static final String KEY_USER_INFO = "user_info";

    @BindView(R.id.account_type)
    protected TextView accountType;
    @BindView(R.id.account_registered)
    protected TextView registered;
    @BindView(R.id.account_content_personal)
    protected LinearLayout contentPersonal;
    @BindView(R.id.account_content_business)
    protected LinearLayout contentBusiness;

    @BindView(R.id.account_first_name)
    protected EditText firstName;
    @BindView(R.id.account_last_name)
    protected EditText lastName;
    @BindView(R.id.account_city)
    protected EditText city;
    @BindView(R.id.account_country)
    protected Button country;
    @BindView(R.id.account_birth_date)
    protected Button birthDate;
    @BindView(R.id.account_sex)
    protected Button sex;
    @BindView(R.id.account_email)
    protected TextView email;
    @BindView(R.id.account_company_name)
    protected EditText companyName;
    @BindView(R.id.account_company_street)
    protected EditText companyStreet;
    @BindView(R.id.account_company_city)
    protected EditText companyCity;
    @BindView(R.id.account_company_country)
    protected Button companyCountry;
    @BindView(R.id.account_company_zip_code)
    protected EditText companyZipCode;
    @BindView(R.id.account_company_id)
    protected EditText companyId;
    @BindView(R.id.account_company_email)
    protected TextView companyEmail;

    /**
     * Current profile, null until the arguments or load() supply it; the country picker and
     * saveChanges return early while it is null.
     */
    private UserInfo userInfo;

    /**
     * Pending edits from the pickers. A null value, or -1 for newSex, means the user has not
     * changed that value, and saveChanges falls back to the stored profile.
     */
    private Country newCountry;
    private String newBirthDate;
    private int newSex = -1;

    /**
     * Stores the profile in the arguments so it survives recreation; a null profile makes onCreate
     * fetch it instead.
     */
    public static AccountInfoFragment newInstance(UserInfo userInfo) {
        AccountInfoFragment fragment = new AccountInfoFragment();
        Bundle b = new Bundle();
        b.putParcelable(KEY_USER_INFO, userInfo);
        fragment.setArguments(b);
        return fragment;
    }

    public AccountInfoFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take priority: load() runs only when no profile was passed or the stored one
        // is null. Its result is bound later, since no view exists yet.
        if (getArguments() != null) {
            userInfo = getArguments().getParcelable(KEY_USER_INFO);
        }
        if (userInfo == null) {
            load();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_info, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // While the profile is still loading, the load() callback does the binding. If the
        // response arrived before this point, userInfo is already set and binding happens here.
        if (userInfo != null) {
            bindLayout();
        }

        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown on the child fragment manager, so the dialog is tied to this fragment's
                // lifecycle.
                DatePickerFragment dateDialog = DatePickerFragment.newInstance(true);
                dateDialog.show(getChildFragmentManager(), dateDialog.getClass().getSimpleName());
            }
        });

        // Row index i maps to the stored value i + 1, so the first row saves 1, which bindLayout
        // shows as male.
        final String[] items = getResources().getStringArray(R.array.sex_values);
        final ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, items);
        sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getContext()).setTitle(getString(R.string.hint_sex)).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sex.setText(items[i]);
                        // sex values are stored 1-based
                        newSex = i + 1;
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        });
        // Both buttons share one listener; onSelectCountry picks the button to update from the
        // account type, not from which button was clicked.
        country.setOnClickListener(chooseCountryListener);
        companyCountry.setOnClickListener(chooseCountryListener);

    }

    private void bindLayout() {
        // Any type other than 1 gets the business label, but only types 1 and 2 reveal a panel
        // below, so an unknown type shows neither panel.
        accountType.setText(userInfo.getAccountType() == 1 ? getString(R.string.personal_account) : getString(R.string.business_account));
        // The server timestamp, in the pattern yyyy-MM-dd HH:mm:ss, is parsed and reformatted with
        // the shorter pattern; an unparsable value is shown raw rather than failing.
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            registered.setText(getString(R.string.member_from, df.format(df2.parse(userInfo.getRegistered()))));
        } catch (ParseException e) {
            registered.setText(getString(R.string.member_from, userInfo.getRegistered()));
        }
        if (userInfo.getAccountType() == 1) {
            contentPersonal.setVisibility(View.VISIBLE);
            firstName.setText(userInfo.getFirstName());
            lastName.setText(userInfo.getLastName());
            city.setText(userInfo.getCity());
            email.setText(getCallback().getLoggedUser().getEmail());

            // The birth date is reparsed with a second pair of patterns; on a ParseException the
            // stored string is shown unchanged.
            df = new SimpleDateFormat("dd.mm.yyyy", Locale.getDefault());
            df2 = new SimpleDateFormat("yyyy-mm-dd", Locale.getDefault());

            try {
                birthDate.setText(df.format(df2.parse(userInfo.getBirthDate())));
            } catch (ParseException e) {
                birthDate.setText(userInfo.getBirthDate());
            }
            // Any sex value other than 1 is shown as female.
            sex.setText(getString(userInfo.getSex() == 1 ? R.string.male : R.string.female));
            // Country codes are compared case-insensitively, so a stored "cz" matches an ISO "CZ".
            // The first match wins, and with no match the button keeps its layout text.
            for (Country c : getCallback().getCountries()) {
                if (c.getIso().toLowerCase().equals(userInfo.getCountry().toLowerCase())) {
                    country.setText(c.getName());
                    break;
                }
            }
        } else if (userInfo.getAccountType() == 2) {
            contentBusiness.setVisibility(View.VISIBLE);
            companyName.setText(userInfo.getCompanyName());
            companyStreet.setText(userInfo.getStreet());
            companyCity.setText(userInfo.getCity());
            companyZipCode.setText(userInfo.getZipCode());
            companyId.setText(userInfo.getCompanyId());
            companyEmail.setText(getCallback().getLoggedUser().getEmail());
            for (Country c : getCallback().getCountries()) {
                if (c.getIso().toLowerCase().equals(userInfo.getCountry().toLowerCase())) {
                    companyCountry.setText(c.getName());
                    break;
                }
            }
        }
    }

    private View.OnClickListener chooseCountryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a profile there is no current country to preselect, so the click is ignored
            // while load() is pending or after it failed.
            if (userInfo == null) return;
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Country selected = null;
            // Preselects the country whose ISO code matches the saved profile; selected stays null
            // when nothing matches.
            for (Country country : getCallback().getCountries()) {
                if (country.getIso().toLowerCase().equals(userInfo.getCountry().toLowerCase())) {
                    selected = country;
                    break;
                }
            }
            CountryPickerFragment fragment = CountryPickerFragment.newInstance(selected);
            // Adding the dialog transaction to the back stack means back navigation dismisses the
            // dialog first.
            ft.addToBackStack(fragment.getClass().getSimpleName());
            fragment.show(ft, fragment.getClass().getSimpleName());
        }
    };

    @Override
    protected String getAnalyticsScreenName() {
        return "menu_settings_account";
    }

    @Override
    public void onMultipleSelect(List<Country> countries) {

    }

    @Override
    public void onSelectCountry(Country country) {
        // The account type picks which button shows the choice. A null country resets the button
        // to its hint and clears newCountry, so saveChanges sends the stored country again.
        if (userInfo.getAccountType() == 1) {
            newCountry = country;
            if (country != null) {
                this.country.setText(country.getName());
            } else {
                this.country.setText(getString(R.string.hint_country));
            }
        } else {
            this.newCountry = country;
            if (country != null) {
                this.companyCountry.setText(country.getName());
            } else
                this.companyCountry.setText(getString(R.string.hint_country));
        }
    }

    @Override
    public void onDateSelect(String date) {
        this.birthDate.setText(date);
        this.newBirthDate = date;
    }

    /**
     * Fetches the profile with lang, id_user and hash. On success it updates the shared user,
     * binds the views if they exist and saves the result into the arguments. Errors are shown as
     * a toast, and userInfo stays null.
     */
    private void load() {
        Bundle data = new Bundle();
        // Credentials come from the logged-in user held by the callback. lang, id_user and hash go
        // through setParameters, whereas saveChanges passes its bundle through setData.
        User user = getCallback().getLoggedUser();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", user.getId());
        data.putString("hash", user.getHash());
        new DownloadTask(getContext())
                .setParameters(data)
                .setCallback(new RestCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo data) {
                        User user = getCallback().getLoggedUser();
                        user.setUserInfo(data);
                        getCallback().setUser(user);
                        userInfo = data;
                        // getView() is null when the response lands before onCreateView or after
                        // the view is destroyed; onViewCreated then binds from userInfo once a new
                        // view exists.
                        if (getView() != null)
                            bindLayout();
                        // Keeping the result in the arguments lets a recreated fragment skip
                        // load() in onCreate.
                        updateArguments();
                    }

                    @Override
                    public void onError(String message) {
                        // The context check avoids a toast after the fragment is detached. Save
                        // and the country picker keep ignoring clicks because no profile was set.
                        if (getContext() != null)
                            Toast.makeText(getContext(), message != null ? message : "Error", Toast.LENGTH_LONG).show();
                    }
                })
                .execute(new LoggedUserInfoEndpoint(callback.getCountries()));
    }

    @OnClick(R.id.account_save_changes)
    protected void saveChanges() {
        // With no profile there is nothing to merge into, so saving is ignored until load()
        // succeeds.
        if (userInfo == null) return;
        // The copy is taken before any setter runs, because the edits below change userInfo in
        // place and the same object is then handed to the shared user.
        final UserInfo backup = copyUserInfo(userInfo);
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        if (userInfo.getAccountType() == 1) {
            // Validation runs before any field is written, so a failed check leaves userInfo and
            // the shared user untouched.
            if (!validatePersonal()) return;
            // Values are trimmed once and that same string is both stored and sent, so the profile
            // and the request agree.
            String fName = firstName.getText().toString().trim();
            userInfo.setFirstName(fName);
            data.putString("first_name", fName);

            String lName = lastName.getText().toString().trim();
            userInfo.setLastName(lName);
            data.putString("last_name", lName);

            String c = city.getText().toString().trim();
            userInfo.setCity(c);
            data.putString("city", c);
            // personal accounts send the country id wrapped in semicolons
            if (newCountry == null) {
                // With no pending choice, the stored ISO code is matched to get its numeric id; if
                // nothing matches, ids_country is left out of the request.
                Country match = null;
                for (Country country : getCallback().getCountries()) {
                    if (country.getIso().toLowerCase().equals(userInfo.getCountry().toLowerCase())) {
                        match = country;
                        break;
                    }
                }
                if (match != null) {
                    data.putString("ids_country", ";" + match.getId() + ";");
                }
            } else {
                // A picked country replaces the stored one; for id 42 the request carries ";42;".
                userInfo.setCountry(newCountry.getIso());
                data.putString("ids_country", ";" + newCountry.getId() + ";");
            }

            // A picked date is sent as given. Otherwise the stored date is reformatted with the
            // same patterns bindLayout uses, falling back to the raw value when it cannot be
            // parsed.
            if (newBirthDate != null) {
                userInfo.setBirthDate(newBirthDate);
                data.putString("date_birth", newBirthDate);
            } else {
                SimpleDateFormat df1 = new SimpleDateFormat("dd.mm.yyyy", Locale.getDefault());
                SimpleDateFormat df2 = new SimpleDateFormat("yyyy-mm-dd", Locale.getDefault());
                try {
                    data.putString("date_birth", df1.format(df2.parse(userInfo.getBirthDate())));
                } catch (ParseException e) {
                    data.putString("date_birth", userInfo.getBirthDate());
                }
            }

            // -1 marks an untouched sex choice, so the stored value is resent as it is.
            if (newSex != -1) {
                userInfo.setSex(newSex);
                data.putInt("sex", newSex);
            } else {
                data.putInt("sex", userInfo.getSex());
            }
        } else {
            // Business accounts send the same city key as personal ones and add c_name, street,
            // zip_code and c_id.
            if (!validateBusiness()) return;
            String c_name = companyName.getText().toString().trim();
            userInfo.setCompanyName(c_name);
            data.putString("c_name", c_name);

            String city_ = companyCity.getText().toString().trim();
            userInfo.setCity(city_);
            data.putString("city", city_);

            String street_ = companyStreet.getText().toString().trim();
            userInfo.setStreet(street_);
            data.putString("street", street_);

            String zip_ = companyZipCode.getText().toString().trim();
            userInfo.setZipCode(zip_);
            data.putString("zip_code", zip_);

            String c_id = companyId.getText().toString().trim();
            userInfo.setCompanyId(c_id);
            data.putString("c_id", c_id);

            // Unlike the personal branch, the country id goes out as a plain long, so for id 42
            // ids_country is 42. It is left out when the stored ISO code has no match.
            if (newCountry == null) {
                Country match = null;
                for (Country country : getCallback().getCountries()) {
                    if (country.getIso().toLowerCase().equals(userInfo.getCountry().toLowerCase())) {
                        match = country;
                        break;
                    }
                }
                if (match != null) {
                    data.putLong("ids_country", match.getId());
                }
            } else {
                userInfo.setCountry(newCountry.getIso());
                data.putLong("ids_country", newCountry.getId());
            }
        }
        // The cached user takes the edits before the server replies. They are rolled back if the
        // request fails.
        User user = getCallback().getLoggedUser();
        user.setUserInfo(userInfo);
        getCallback().setUser(user);

        new DownloadTask(getContext())
                .setData(data)
                .setCallback(new RestCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // On success the fragment closes itself by popping the back stack.
                        // popBackStack throws IllegalStateException once instance state has been
                        // saved; that case is ignored and the screen simply stays open.
                        if (getFragmentManager() != null) {
                            try {
                                getFragmentManager().popBackStack();
                            } catch (IllegalStateException ignored) {
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Failure puts the pre-edit copy back into this field, the shared user and
                        // the arguments, so all three agree again; the edit boxes still show what
                        // the user typed.
                        userInfo = backup;
                        User user = getCallback().getLoggedUser();
                        user.setUserInfo(backup);
                        getCallback().setUser(user);
                        updateArguments();
                        if (getContext() != null)
                            Toast.makeText(getContext(), message != null ? message : "Error", Toast.LENGTH_LONG).show();
                    }
                })
                .execute(new UpdateUserInfoEndpoint());
    }

    /**
     * Writes the profile to a Parcel and reads it back to get a separate instance. Rewinding to
     * position 0 is required before reading, and recycle in finally returns the parcel even if
     * unparceling throws.
     */
    private UserInfo copyUserInfo(UserInfo source) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(source, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(UserInfo.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public boolean toolbarPadding() {
        return true;
    }

    /**
     * Writes the current userInfo back under KEY_USER_INFO, so a recreated fragment restores the
     * latest profile instead of the one first passed to newInstance.
     */
    private void updateArguments() {
        Bundle args = getArguments();
        args.putParcelable(KEY_USER_INFO, userInfo);
        setArguments(args);
    }

    /**
     * Checks the required fields in order and stops at the first empty one with a shared toast;
     * email is set from the logged-in user in bindLayout.
     */
    private boolean validatePersonal() {
        if (firstName.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }
        if (lastName.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }
        if (email.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Same rule for business accounts: company name, city and email must be non-empty, while
     * street, zip code and company id may be blank.
     */
    private boolean validateBusiness() {
        if (companyName.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }
        if (companyCity.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }
        if (companyEmail.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }
}
