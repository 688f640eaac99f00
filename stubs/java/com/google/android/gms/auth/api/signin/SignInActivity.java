// Stand-in for the Google sign-in screen of Play services auth: the user types the e-mail to sign in with.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.Scope;

/**
 * A plain screen with an e-mail field, an optional name field, "Sign in" and "Cancel". Sign in
 * (with an e-mail that looks like one) returns RESULT_OK with resultIntent(e-mail, name); Cancel
 * or Back returns RESULT_CANCELED. The app's manifest must declare it. presetEmail() fills the
 * field beforehand, e.g. for a test; resultIntent() builds the same result a test can hand back.
 */
public class SignInActivity extends Activity {
    static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EMAIL";
    static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.DISPLAY_NAME";
    private static final String EXTRA_SCOPES = "com.google.android.gms.auth.api.signin.SCOPES";

    private static String presetEmail;

    /** Fills the e-mail field of the next sign-in screens (null clears it). */
    public static void presetEmail(String email) {
        presetEmail = email;
    }

    /** The result the screen gives for this e-mail and name (name may be null). */
    public static Intent resultIntent(String email, String displayName) {
        Intent data = new Intent();
        data.putExtra(EXTRA_EMAIL, email);
        if (displayName != null && !displayName.trim().isEmpty()) {
            data.putExtra(EXTRA_DISPLAY_NAME, displayName.trim());
        }
        return data;
    }

    static Intent createIntent(Context context, GoogleSignInOptions options) {
        Intent intent = new Intent(context, SignInActivity.class);
        StringBuilder scopes = new StringBuilder();
        for (Scope scope : options.scopes) {
            scopes.append(scope.getScopeUri()).append('\n');
        }
        intent.putExtra(EXTRA_SCOPES, scopes.toString().trim());
        return intent;
    }

    private EditText email;
    private EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(this);
        title.setText("Sign in with Google (stand-in on this device)");
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        root.addView(title);

        String scopes = getIntent().getStringExtra(EXTRA_SCOPES);
        if (scopes != null && !scopes.isEmpty()) {
            TextView scopeView = new TextView(this);
            scopeView.setText("Access asked for:\n" + scopes);
            scopeView.setTextColor(Color.DKGRAY);
            root.addView(scopeView);
        }

        email = new EditText(this);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email.setTextColor(Color.BLACK);
        if (presetEmail != null) {
            email.setText(presetEmail);
        }
        root.addView(email, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        name = new EditText(this);
        name.setHint("Name (optional)");
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        name.setTextColor(Color.BLACK);
        root.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> signIn());
        root.addView(signIn);

        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        root.addView(cancel);

        setContentView(root);
    }

    private void signIn() {
        String typed = email.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(typed).matches()) {
            email.setError("Enter an e-mail address");
            return;
        }
        setResult(RESULT_OK, resultIntent(typed, name.getText().toString()));
        finish();
    }
}
