package cz.pritanex.pritanex.activity;

import android.os.Bundle;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;

/**
 * Explains how to support the app with a donation. Donations are not taken in the app: the
 * donate button says they are made on the web. The back arrow closes the screen.
 */
public class DonateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);

        findViewById(R.id.donate_back).setOnClickListener(v -> finish());
        findViewById(R.id.donate_button).setOnClickListener(v -> PritaNexApp.onlyOnWebMessage(this));
    }
}
