/*
 * Entry point for incoming link intents, which routes each link to the screen that should handle
 * it. It first logs an analytics event when the intent came from a notification. Links containing
 * the dynamic-link domain substring go to processDynamicLink, which resolves them asynchronously
 * and relaunches this activity with the resolved link. Other links go to the DeepLinkDispatch
 * delegate, after a check for a task rooted at MainActivity. If no route matches, activation links
 * open LoginActivity with the parsed query values and anything else opens MainActivity. The
 * activity shows no UI of its own and finishes on every path, in the listener for dynamic links.
 */
package cz.pritanex.pritanex.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.AppDeepLinkModuleRegistry;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class DeepLinkActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //@desc for analytic logging
        Intent intent = getIntent();
        // The extra defaults to false, so intents that do not set it skip notification logging.
        boolean isFromNotification = intent.getBooleanExtra("from_notification", false);

        if (isFromNotification) {
            // The type may be absent; logNotificationOpen then returns without logging.
            logNotificationOpen(getIntent().getStringExtra("notification_type"));
        }

        // The intent is expected to carry data here; the string form is matched by substring below
        // and parsed as a URL for activation links.
        String data = getIntent().getData().toString();
        Log.d("DeepLinkActivity", "Uri: " + data);

        // Dynamic links are resolved asynchronously, so the early return skips the finish() at the
        // end; the success or failure listener finishes the activity instead.
        if (data.contains("app.anglerhub.example")) {
            processDynamicLink(data);
            return;
        }

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent());


        // The delegate is built over the app's single generated module registry and matches the
        // intent data against its registered routes.
        DeepLinkDelegate deepLinkDelegate = new DeepLinkDelegate(new AppDeepLinkModuleRegistry());
        boolean isTaskRunning = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Reading baseActivity from a task's info needs API 23 (M). On older versions the loop is
        // skipped and isTaskRunning stays false, so the flags below are always added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activityManager.getAppTasks() != null) {
                for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
                    Log.d("task:", task.getTaskInfo().baseActivity.getShortClassName());
                    // The short class name is relative to the package, so MainActivity appears as
                    // ".activity.MainActivity".
                    if (task.getTaskInfo().baseActivity.getShortClassName().equals(".activity.MainActivity")) {
                        isTaskRunning = true;
                        break;
                    }
                }
            }
        }

        // The flag and extra are added to this activity's own intent, before dispatchFrom(this)
        // reads that intent.
        if (!isTaskRunning) {
            getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getIntent().putExtra("action_main", true);
        }

        // The fallback below runs only when no registered route matched the link.
        if (!deepLinkDelegate.dispatchFrom(this).isSuccessful()) {
            // Activation links are recognised by either the query fragment "action=activate" or
            // the "/account-activation" path.
            if (data.contains("action=activate") || data.contains("/account-activation")) {

                Intent intentActivity = new Intent(this, LoginActivity.class);
                Map<String, String> query_params = null;
                try {
                    // Missing keys get defaults: id and hash become "0" and lang becomes "en". If
                    // parsing throws, none of these extras are set, so LoginActivity gets no
                    // activate flag and does not start activation.
                    query_params = splitQuery(new URL(data));
                    intentActivity.putExtra("activate", true);
                    intentActivity.putExtra("id", query_params.containsKey("id") ? query_params.get("id") : "0");
                    intentActivity.putExtra("hash", query_params.containsKey("hash") ? query_params.get("hash") : "0");
                    intentActivity.putExtra("lang", query_params.containsKey("lang") ? query_params.get("lang") : "en");
                    intentActivity.putExtra("action_main", true);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (MalformedURLException e2) {
                    e2.printStackTrace();
                }

                startActivity(intentActivity);

            } else {
                Intent intentActivity = new Intent(this, MainActivity.class);
                // CLEAR_TOP removes activities above an existing MainActivity in the task instead
                // of stacking a new one on them.
                intentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentActivity.putExtra("action_main", true);

                startActivity(intentActivity);
            }
        }

        // do not show this as an Activity in your app
        finish();
    }

    /**
     * Logs the opening of a notification to analytics
     */
    private void logNotificationOpen(String notification_type) {
        // Intents without a type log nothing.
        if (notification_type == null) return;
        try {
            Bundle params = new Bundle();
            params.putString("notify_type", notification_type);
            // Any failure, such as a cast or a missing logged user, is caught below, so logging
            // can never stop the link from being routed.
            params.putLong("user_id", ((PritaNexApp) getApplicationContext()).getLoggedUser().getId());

            AnalyticsUtils.logEvent(this.getApplicationContext(), "notify_open", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A resolved link relaunches this activity with that link as its data, so it goes through the
     * routing in onCreate again. A null result or a failure opens MainActivity instead. Both
     * listeners are bound to this activity and call finish() themselves.
     */
    private void processDynamicLink(String data) {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();

                            Intent intent = new Intent(DeepLinkActivity.this, DeepLinkActivity.class);
                            intent.setData(deepLink);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(DeepLinkActivity.this, MainActivity.class));
                        }
                        finish();
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                startActivity(new Intent(DeepLinkActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    private void send() {
    }

    /**
     * Splits the URL query on "&" and each pair on its first "=", URL-decoding both sides as UTF-8
     * into an insertion-ordered map. For example "?id=5&hash=a%20b&x" gives {id=5, hash="a b",
     * x=""}, and "k=a=b" gives k="a=b". A repeated key keeps its last value, and a URL without a
     * query gives an empty map.
     */
    public static Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String query = url.getQuery();
        if (query == null) {
            return query_pairs;
        }
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            if (idx < 0) {
                // parameter without a value
                query_pairs.put(URLDecoder.decode(pair, "UTF-8"), "");
                continue;
            }
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }
}
