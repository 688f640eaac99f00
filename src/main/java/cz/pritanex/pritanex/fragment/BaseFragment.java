/*
 * Base for the app's fragments that captures the host activity's services when attached. onAttach
 * stores the context and, when the host implements them, a MainActivityCallback and a
 * BackPressHandler. onCreate registers with the back-press handler at getBackPressPriority() and
 * onDestroy unregisters. After the view exists it binds annotated views and, for subclasses that
 * opt in, pads the toolbar's top by the status bar height. onResume logs a screen view under
 * getAnalyticsScreenName() while a callback is present.
 */
package cz.pritanex.pritanex.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.BackPressHandler;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.util.AnalyticsUtils;

public abstract class BaseFragment extends Fragment {
    /**
     * Set only when the host implements MainActivityCallback, and reset to null in onDetach, so
     * users must allow for null.
     */
    public MainActivityCallback callback;

    private Context context;
    private SharedPreferences preferences;
    protected BackPressHandler backPressHandler;

    public BaseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration works here because onAttach, which sets backPressHandler, runs before
        // onCreate.
        if (backPressHandler != null) {
            backPressHandler.addSubscriber(this, getBackPressPriority());
        }

        // Relies on getContext() returning the context stored by onAttach; the file name "app" is
        // shared by every fragment.
        preferences = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        makeToolbarPadding(view);
    }

    /**
     * Returns 0 when the platform has no status_bar_height dimension; the pixel size is truncated
     * to int.
     */
    protected int getStatusBarHeight() {
        int resourceId = getResources()
                .getIdentifier("status_bar_height", "dimen",
                        "android");
        int result = 0;
        if (resourceId > 0) {
            result = (int) getResources().getDimension(resourceId);
        }
        return result;
    }

    private void makeToolbarPadding(View view) {
        if (!toolbarPadding()) {
            return;
        }
        View toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Only the top padding is replaced; the left, right and bottom padding keep their
            // current values.
            toolbar.post(() ->
                toolbar.setPadding(toolbar.getPaddingLeft(), getStatusBarHeight(),
                toolbar.getPaddingRight(), toolbar.getPaddingBottom())
            );
        }
    }

    /**
     * Subclasses override this to change their back-press priority; it is read once, in onCreate.
     */
    protected int getBackPressPriority() {
        return 0;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    public boolean onBackPressed() {
        return true;
    }

    public MainActivityCallback getCallback() {
        return callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        if (context instanceof MainActivityCallback) {
            this.callback = (MainActivityCallback) context;
        }

        if (context instanceof BackPressHandler) {
            this.backPressHandler = (BackPressHandler) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the callback is cleared; the stored context and back-press handler stay set until
        // the fragment is replaced.
        this.callback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (backPressHandler != null) {
            backPressHandler.removeSubscriber(this);
        }
    }

    protected SharedPreferences getSharedPreferences() {
        return preferences;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getCallback() != null) {
            AnalyticsUtils.logScreenView(getCallback().getFirebaseAnalytics(),
                getAnalyticsScreenName());
            Log.d("Screen event", getAnalyticsScreenName());
        }
    }

    /**
     * Defaults to the runtime class's simple name, so subclasses get distinct screen names without
     * overriding.
     */
    protected String getAnalyticsScreenName() {
        return getClass().getSimpleName();
    }

    protected void onVisibilityChange(boolean visible) {}

    /**
     * Subclasses return true to get the status bar padding on a view with id toolbar.
     */
    public boolean toolbarPadding() {
        return false;
    }
}
