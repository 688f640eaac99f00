/*
 * Connects RegistrationFragment's view fields and click handlers to an inflated layout and later
 * releases them. The constructor looks up each required view by id and type. It fails with the
 * quoted field or method name if a view is missing, then wires the back and register buttons to
 * goBack and register. unbind reverses this and can run only once per binding.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.view.EventsEditText;

public class RegistrationFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind; a second unbind finds it null and throws.
     */
    private RegistrationFragment target;

    private View registrationBackView;
    private View registrationRegisterView;

    /**
     * The source view must contain every bound id with the expected type; a missing or mistyped
     * view makes the lookup throw.
     */
    public RegistrationFragment_ViewBinding(final RegistrationFragment target, View source) {
        this.target = target;

        target.checkBox = Utils.findRequiredViewAsType(source, R.id.register_check_box, "field 'checkBox'", AppCompatCheckBox.class);
        target.checkBox2 = Utils.findRequiredViewAsType(source, R.id.register_check_box_2, "field 'checkBox2'", AppCompatCheckBox.class);
        target.switchPersonal = Utils.findRequiredViewAsType(source, R.id.register_radio_personal, "field 'switchPersonal'", Button.class);
        target.switchBusiness = Utils.findRequiredViewAsType(source, R.id.register_radio_business, "field 'switchBusiness'", Button.class);
        target.layoutPersonal = Utils.findRequiredViewAsType(source, R.id.register_layout_personal, "field 'layoutPersonal'", LinearLayout.class);
        target.layoutBusiness = Utils.findRequiredViewAsType(source, R.id.register_layout_business, "field 'layoutBusiness'", LinearLayout.class);
        target.personName = Utils.findRequiredViewAsType(source, R.id.register_personal_name, "field 'personName'", EditText.class);
        target.personSurname = Utils.findRequiredViewAsType(source, R.id.register_personal_surname, "field 'personSurname'", EditText.class);
        target.personCountry = Utils.findRequiredViewAsType(source, R.id.register_personal_country, "field 'personCountry'", Button.class);
        target.personEmail = Utils.findRequiredViewAsType(source, R.id.register_personal_email, "field 'personEmail'", EditText.class);
        target.personPassword = Utils.findRequiredViewAsType(source, R.id.register_personal_password, "field 'personPassword'", EditText.class);
        target.companyName = Utils.findRequiredViewAsType(source, R.id.register_company_name, "field 'companyName'", EditText.class);
        target.companyCity = Utils.findRequiredViewAsType(source, R.id.register_company_city, "field 'companyCity'", EventsEditText.class);
        target.companyCountry = Utils.findRequiredViewAsType(source, R.id.register_company_country, "field 'companyCountry'", Button.class);
        target.companyId = Utils.findRequiredViewAsType(source, R.id.register_company_id, "field 'companyId'", EditText.class);
        target.companyEmail = Utils.findRequiredViewAsType(source, R.id.register_company_email, "field 'companyEmail'", EditText.class);
        target.companyPassword = Utils.findRequiredViewAsType(source, R.id.register_company_password, "field 'companyPassword'", EditText.class);

        registrationBackView = Utils.findRequiredView(source, R.id.registration_back, "method 'goBack'");
        // DebouncingOnClickListener drops extra clicks that come in quick succession, so a double
        // tap calls goBack only once.
        registrationBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.goBack();
            }
        });

        registrationRegisterView = Utils.findRequiredView(source, R.id.registration_register, "method 'register'");
        // The same debouncing keeps a quick double tap from submitting the registration twice.
        registrationRegisterView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.register();
            }
        });
    }

    @Override
    public void unbind() {
        RegistrationFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.checkBox = null;
        target.checkBox2 = null;
        target.switchPersonal = null;
        target.switchBusiness = null;
        target.layoutPersonal = null;
        target.layoutBusiness = null;
        target.personName = null;
        target.personSurname = null;
        target.personCountry = null;
        target.personEmail = null;
        target.personPassword = null;
        target.companyName = null;
        target.companyCity = null;
        target.companyCountry = null;
        target.companyId = null;
        target.companyEmail = null;
        target.companyPassword = null;

        // Listeners are removed before the references are dropped, since each listener holds the
        // fragment.
        registrationBackView.setOnClickListener(null);
        registrationBackView = null;
        registrationRegisterView.setOnClickListener(null);
        registrationRegisterView = null;
    }
}
