package cz.pritanex.pritanex.model;

import android.os.Bundle;

/**
 * Personal variant of an account. Setters return this so calls can be chained.
 */
public class PersonalAccount extends Account {

    private String name;
    private String surname;

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("first_name", name);
        bundle.putString("last_name", surname);
        // A country must be set before calling, as the registration checks ensure.
        bundle.putLong("id_country", getCountry().getId());
        bundle.putString("email", getEmail());
        bundle.putString("password", getPassword());
        // Fixed type value for this account kind. It is always 1 for a personal account.
        bundle.putInt("type", 1);
        bundle.putString("image_data", getPhoto());
        return bundle;
    }

    public String getName() {
        return name;
    }

    public PersonalAccount setName(String name) {
        this.name = name;
        return this;
    }

    public String getSurname() {
        return surname;
    }

    public PersonalAccount setSurname(String surname) {
        this.surname = surname;
        return this;
    }
}
