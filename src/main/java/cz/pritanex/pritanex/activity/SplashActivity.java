/*
 * Full-screen splash that waits one second and then routes the user. A logged-in user goes to
 * MainActivity's gallery start point, a first launch goes to the tutorial, and anyone else goes to
 * LoginActivity. The delayed runnable is posted in onResume and removed in onPause, so leaving the
 * screen cancels navigation and returning starts the one-second wait again. Without a network
 * connection nothing is posted and a no-connection dialog is shown instead.
 */
package cz.pritanex.pritanex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.util.NoConnectionDialog;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before SplashRunnable runs.
     */
    private static final long DELAY = 1000;
    private Handler handler;
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        this.handler = new Handler();
    }

    private void showNoConnectionDialog() {
        // onResume can run repeatedly while offline, so an existing dialog with the same tag
        // prevents showing a second one.
        if (getSupportFragmentManager().findFragmentByTag(NoConnectionDialog.class.getSimpleName()) != null) {
            return;
        }
        NoConnectionDialog dialog = new NoConnectionDialog();
        dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNetworkAvailable()) {
            this.runnable = new SplashRunnable();
            this.handler.postDelayed(this.runnable, DELAY);
        } else {
            this.showNoConnectionDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending runnable stops a paused or departing splash from starting the next
        // screen; onResume posts a new one.
        this.handler.removeCallbacks(this.runnable);
        this.runnable = null;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Both a missing active network and one that is not connected count as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    private class SplashRunnable implements Runnable {

        @Override
        public void run() {
            SharedPreferences preferences = getSharedPreferences("app", MODE_PRIVATE);
            Intent intent = null;
            if (preferences.getBoolean("logged_in", false)) {
                Bundle bundle = new Bundle();
                try {
                    // The id may have been stored as a long or an int. getLong throws
                    // ClassCastException for an int value, and the int is then read and widened; a
                    // missing id gives 0.
                    bundle.putLong("id", preferences.getLong("user_id", 0));
                } catch (ClassCastException e) {
                    bundle.putLong("id", preferences.getInt("user_id", 0));
                }
                intent = MainActivity.createIntent(SplashActivity.this, MainActivity.START_POINT_GALLERY, bundle);
                intent.putExtra("action_main", true);
                startActivity(intent);
            } else {
                boolean tuto_done = preferences.getBoolean("tuto_done_1", false);
                // The tutorial flag is saved before the tutorial starts, so it is shown only on
                // the first launch without a login.
                if (!tuto_done) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("tuto_done_1", true);
                    editor.apply();
                    startActivity(new Intent(SplashActivity.this, TutorialActivity.class));
                } else
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));

            }
            // The fade applies to the transition into whichever screen was started, and finish()
            // removes the splash from the back stack.
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
            finish();
        }
    }

}
