// Stand-in for Play services auth's com.google.android.gms.auth.api.signin.GoogleSignInOptions.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What a sign-in asks for; the stand-in's sign-in screen shows the requested scopes. */
public final class GoogleSignInOptions {
    /**
     * DEFAULT_SIGN_IN requests nothing here: email, id and profile are all false. The library's
     * DEFAULT_SIGN_IN requests the user's id and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false, false, null,
            Collections.<Scope>emptyList());

    final boolean email;
    final boolean id;
    final boolean profile;
    final String serverClientId;
    final List<Scope> scopes;

    private GoogleSignInOptions(boolean email, boolean id, boolean profile, String serverClientId, List<Scope> scopes) {
        this.email = email;
        this.id = id;
        this.profile = profile;
        this.serverClientId = serverClientId;
        this.scopes = Collections.unmodifiableList(new ArrayList<>(scopes));
    }

    public static final class Builder {
        private boolean email;
        private boolean id;
        private boolean profile;
        private String serverClientId;
        private final List<Scope> scopes = new ArrayList<>();

        public Builder(GoogleSignInOptions options) {
            this.email = options.email;
            this.id = options.id;
            this.profile = options.profile;
            this.serverClientId = options.serverClientId;
            this.scopes.addAll(options.scopes);
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            Collections.addAll(this.scopes, scopes);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, id, profile, serverClientId, scopes);
        }
    }
}
