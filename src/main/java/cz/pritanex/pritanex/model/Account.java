package cz.pritanex.pritanex.model;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Registration draft shared by the personal and business variants: the fields every account has.
 * The registration steps fill it in turn; toBundle gives the fields the register endpoints send.
 * Setters return this so calls can be chained.
 */
public abstract class Account {

    private String email;
    /**
     * Confirmation copy of the email; the forms that ask for the email once leave it unset.
     */
    private String email2;
    private String password;
    private String city;
    private Country country;
    /**
     * Base64 JPEG avatar sent as image_data; null sends none.
     */
    private String photo;
    /**
     * Spoken language ids, sent after signup by RegisterOptionalEndpoint, not by toBundle.
     */
    private ArrayList<Integer> languages = new ArrayList<>();

    /**
     * The data the register endpoints send for this account kind (without "lang", which the caller
     * adds).
     */
    public abstract Bundle toBundle();

    public String getEmail() {
        return email;
    }

    public Account setEmail(String email) {
        this.email = email;
        return this;
    }

    /**
     * The confirmation email, or the email itself when no confirmation was entered.
     */
    public String getEmail2() {
        return email2 != null ? email2 : email;
    }

    public String getPassword() {
        return password;
    }

    public Account setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getCity() {
        return city;
    }

    public Account setCity(String city) {
        this.city = city;
        return this;
    }

    public Country getCountry() {
        return country;
    }

    public Account setCountry(Country country) {
        this.country = country;
        return this;
    }

    public String getPhoto() {
        return photo;
    }

    public Account setLanguages(ArrayList<Integer> languages) {
        this.languages = languages;
        return this;
    }
}
