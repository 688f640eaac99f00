/*
 * Common base for dialog fragments. Once a view is created it can pad the app bar by the status
 * bar height and then binds ButterKnife views. On each resume it logs a screen view under the name
 * from getAnalyticsScreenName. Between attach and detach it holds the host activity as a
 * MainActivityCallback. Subclasses opt into the padding through toolbarPadding and can rename the
 * analytics screen.
 */
package cz.pritanex.pritanex.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.util.AnalyticsUtils;

public abstract class BaseDialogFragment extends DialogFragment {

    protected MainActivityCallback callback;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        makeToolbarPadding(view);

        // Fields annotated with @BindView are set only after this point, so subclasses must call
        // super.onViewCreated before using them.
        ButterKnife.bind(this, view);
    }

    protected int getStatusBarHeight() {
        int result = 0;
        // The platform dimension is looked up by name. If it does not exist, resourceId is 0 and
        // the method returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = (int) getResources().getDimension(resourceId);
        }
        return result;
    }

    private void makeToolbarPadding(View view) {
        if (!toolbarPadding())
            return;

        View appBar = view.findViewById(R.id.appbar);
        if (appBar != null) {
            // Only the top padding changes, to the status bar height. The other three sides keep
            // their current values.
            appBar.setPadding(appBar.getPaddingLeft(), getStatusBarHeight(), appBar.getPaddingRight(), appBar.getPaddingBottom());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            AnalyticsUtils.logScreenView(AnalyticsUtils.getAnalytics(getContext()), getAnalyticsScreenName());
        }
    }

    protected String getAnalyticsScreenName() {
        // By default the screen name is the subclass's simple name, for example "BlogInfoDialog".
        return getClass().getSimpleName();
    }

    public MainActivityCallback getCallback() {
        return callback;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof MainActivityCallback) {
            // The field stays null when the host does not implement the interface, and onDetach
            // clears it, so getCallback returns null outside attachment.
            callback = (MainActivityCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    public boolean toolbarPadding() {
        return false;
    }



}
