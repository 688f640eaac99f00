/*
 * Host contract offering Firebase analytics, fragment replacement with back-stack and direction
 * flags, getting and changing the language, Google sign-in, and login with a User.
 */
package cz.pritanex.pritanex.listener;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import cz.pritanex.pritanex.model.User;

public interface LoginActivityCallback {
    FirebaseAnalytics getFirebaseAnalytics();

    void replaceFragment(Fragment fragment, boolean addBackStack, boolean right);

    void changeLanguage(String language);

    String getLanguage();

    void googleSignIn();

    void login(User user);
}
