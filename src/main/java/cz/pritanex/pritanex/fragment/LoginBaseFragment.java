/*
 * Base class for login-screen fragments. It binds ButterKnife views once the view exists and
 * unbinds them when the view is destroyed. It keeps the attach context and the host's
 * LoginActivityCallback for subclasses, and adds status-bar-height top padding to a view with id
 * toolbar only when a subclass overrides toolbarPadding to return true.
 */
package cz.pritanex.pritanex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.LoginActivityCallback;

public abstract class LoginBaseFragment extends Fragment {

    private LoginActivityCallback callback;
    private Context context;
    private Unbinder unbinder;

    public LoginActivityCallback getCallback() {
        return callback;
    }

    /**
     * Returns the context stored in onAttach, null before attach. onDetach clears only the
     * callback, so this keeps returning the old context after detach.
     */
    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        makeToolbarPadding(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check means repeated onDestroyView calls unbind at most once per binding.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    protected int getStatusBarHeight() {
        int result = 0;
        // Reads the platform's status_bar_height dimension. If the resource is not found, the id
        // is 0 and the method returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = (int) getResources().getDimension(resourceId);
            Log.d("status bar height: ", String.valueOf(result));
        }
        return result;
    }

    private void makeToolbarPadding(View view) {
        if (!toolbarPadding())
            return;

        View toolbar = view.findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }

        // Posting defers the change to the view's message queue. It replaces only the top padding
        // and keeps the left, right and bottom values.
        toolbar.post(() -> {
            toolbar.setPadding(toolbar.getPaddingLeft(), getStatusBarHeight(),
                    toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The callback stays null when the host does not implement LoginActivityCallback.
        if(context instanceof LoginActivityCallback) {
            callback = (LoginActivityCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * Subclasses return true to opt in to the toolbar padding.
     */
    public boolean toolbarPadding() {
        return false;
    }
}
