// Stand-in for Play services auth's com.google.android.gms.auth.api.signin.GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Sign-in with the e-mail the user types on the stand-in's sign-in screen. The result intent of
 * that screen (SignInActivity.resultIntent) carries the e-mail; without one (the screen was
 * cancelled) the task fails with ApiException SIGN_IN_CANCELLED (12501), as the real one does.
 */
public final class GoogleSignIn {
    static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data != null ? data.getStringExtra(SignInActivity.EXTRA_EMAIL) : null;
        if (email == null || email.trim().isEmpty()) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in cancelled")));
        }
        return Tasks.forResult(new GoogleSignInAccount(email.trim(),
                data.getStringExtra(SignInActivity.EXTRA_DISPLAY_NAME)));
    }
}
