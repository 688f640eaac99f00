/*
 * A business type of Account: fluent setters collect company details, and toBundle packs those
 * details with inherited account fields into an Android Bundle under fixed string keys.
 */
package cz.pritanex.pritanex.model;

import android.os.Bundle;

public class BusinessAccount extends Account {

    private String name;
    private String street;
    private String zipCode;
    private String companyId;

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("c_name", name);
        bundle.putString("city", getCity());
        // Requires a country to be set, since getCountry() is dereferenced here.
        bundle.putLong("id_country", getCountry().getId());
        bundle.putString("street", street);
        bundle.putString("zip_code", zipCode);
        bundle.putString("c_id", companyId);
        bundle.putString("email", getEmail());
        bundle.putString("password", getPassword());
        // The type key is fixed at 2 for every business account bundle.
        bundle.putInt("type", 2);
        bundle.putString("image_data", getPhoto());
        return bundle;
    }

    public String getName() {
        return name;
    }

    /**
     * Each setter returns this, so the fields can be set in one chained expression.
     */
    public BusinessAccount setName(String name) {
        this.name = name;
        return this;
    }

    public String getStreet() {
        return street;
    }

    public BusinessAccount setStreet(String street) {
        this.street = street;
        return this;
    }

    public String getZipCode() {
        return zipCode;
    }

    public BusinessAccount setZipCode(String zipCode) {
        this.zipCode = zipCode;
        return this;
    }

    public String getCompanyId() {
        return companyId;
    }

    public BusinessAccount setCompanyId(String companyId) {
        this.companyId = companyId;
        return this;
    }
}
