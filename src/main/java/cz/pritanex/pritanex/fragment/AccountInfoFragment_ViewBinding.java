/*
 * Connects AccountInfoFragment to its inflated layout. The constructor looks up each bound view by
 * id and assigns it to the matching fragment field, failing with the quoted field name when a view
 * is missing or of another type. The save button is wired to saveChanges through a
 * DebouncingOnClickListener, which drops a click that follows too closely after another. unbind
 * reverses this by nulling every field and detaching the save listener, and it can run only once.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class AccountInfoFragment_ViewBinding implements Unbinder {
  private AccountInfoFragment target;

  /**
   * Keeps the save button so unbind can remove its click listener.
   */
  private View view2131361865;

  /**
   * Must run after the layout is inflated, since each lookup throws when its id is not found under
   * source.
   */
  public AccountInfoFragment_ViewBinding(final AccountInfoFragment target, View source) {
    this.target = target;

    View view;
    target.accountType = Utils.findRequiredViewAsType(source, R.id.account_type, "field 'accountType'", TextView.class);
    target.registered = Utils.findRequiredViewAsType(source, R.id.account_registered, "field 'registered'", TextView.class);
    target.contentPersonal = Utils.findRequiredViewAsType(source, R.id.account_content_personal, "field 'contentPersonal'", LinearLayout.class);
    target.contentBusiness = Utils.findRequiredViewAsType(source, R.id.account_content_business, "field 'contentBusiness'", LinearLayout.class);
    target.firstName = Utils.findRequiredViewAsType(source, R.id.account_first_name, "field 'firstName'", EditText.class);
    target.lastName = Utils.findRequiredViewAsType(source, R.id.account_last_name, "field 'lastName'", EditText.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.account_city, "field 'city'", EditText.class);
    target.country = Utils.findRequiredViewAsType(source, R.id.account_country, "field 'country'", Button.class);
    target.birthDate = Utils.findRequiredViewAsType(source, R.id.account_birth_date, "field 'birthDate'", Button.class);
    target.sex = Utils.findRequiredViewAsType(source, R.id.account_sex, "field 'sex'", Button.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.account_email, "field 'email'", TextView.class);
    target.companyName = Utils.findRequiredViewAsType(source, R.id.account_company_name, "field 'companyName'", EditText.class);
    target.companyStreet = Utils.findRequiredViewAsType(source, R.id.account_company_street, "field 'companyStreet'", EditText.class);
    target.companyCity = Utils.findRequiredViewAsType(source, R.id.account_company_city, "field 'companyCity'", EditText.class);
    target.companyCountry = Utils.findRequiredViewAsType(source, R.id.account_company_country, "field 'companyCountry'", Button.class);
    target.companyZipCode = Utils.findRequiredViewAsType(source, R.id.account_company_zip_code, "field 'companyZipCode'", EditText.class);
    target.companyId = Utils.findRequiredViewAsType(source, R.id.account_company_id, "field 'companyId'", EditText.class);
    target.companyEmail = Utils.findRequiredViewAsType(source, R.id.account_company_email, "field 'companyEmail'", TextView.class);
    // The save button has no field in the fragment; it is looked up only to attach the click
    // handler.
    view = Utils.findRequiredView(source, R.id.account_save_changes, "method 'saveChanges'");
    view2131361865 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveChanges();
      }
    });
  }

  @Override
  public void unbind() {
    AccountInfoFragment target = this.target;
    // A cleared target means unbind already ran, so a second call fails instead of silently
    // repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets go of the destroyed view hierarchy; fragment code that touches these
    // fields afterwards gets null.
    target.accountType = null;
    target.registered = null;
    target.contentPersonal = null;
    target.contentBusiness = null;
    target.firstName = null;
    target.lastName = null;
    target.city = null;
    target.country = null;
    target.birthDate = null;
    target.sex = null;
    target.email = null;
    target.companyName = null;
    target.companyStreet = null;
    target.companyCity = null;
    target.companyCountry = null;
    target.companyZipCode = null;
    target.companyId = null;
    target.companyEmail = null;

    // Removing the listener stops a late click from calling saveChanges on a fragment whose views
    // are gone.
    view2131361865.setOnClickListener(null);
    view2131361865 = null;
  }
}
