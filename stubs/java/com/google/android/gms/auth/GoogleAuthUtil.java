// Stand-in for Play services auth's com.google.android.gms.auth.GoogleAuthUtil: tokens are made on this machine.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;

import java.io.IOException;

/**
 * getToken gives an opaque token made here from the account and the scope
 * ("stand-in-oauth2:" + e-mail + ":" + scope), without asking Google; only the app's own
 * (replacement) server ever sees it. Like the real call it refuses the main thread and needs an
 * account and an "oauth2:" scope.
 */
public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        if (account == null || account.name == null || account.name.isEmpty()) {
            throw new IllegalArgumentException("Account cannot be null");
        }
        if (scope == null || !scope.startsWith("oauth2:")) {
            throw new GoogleAuthException("BadUsername");
        }
        return "stand-in-oauth2:" + account.name + ":" + scope.substring("oauth2:".length());
    }
}
