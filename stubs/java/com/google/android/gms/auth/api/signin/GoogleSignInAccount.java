// Stand-in for Play services auth's com.google.android.gms.auth.api.signin.GoogleSignInAccount.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

import java.util.Locale;
import java.util.UUID;

/**
 * The account of the e-mail typed on the stand-in's sign-in screen. Its id is a 21-digit number
 * made from the e-mail, so the same e-mail always signs in as the same Google user.
 */
public final class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
        UUID uuid = UUID.nameUUIDFromBytes(email.trim().toLowerCase(Locale.ROOT).getBytes());
        long high = Math.abs(uuid.getMostSignificantBits() % 10000000000L);
        long low = Math.abs(uuid.getLeastSignificantBits() % 10000000000L);
        this.id = String.format(Locale.ROOT, "1%010d%010d", high, low);
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    /** The name typed on the sign-in screen, or null when none was. */
    public String getDisplayName() {
        return displayName;
    }

    /** No profile photo: the stand-in has none to give. */
    public Uri getPhotoUrl() {
        return null;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }
}
