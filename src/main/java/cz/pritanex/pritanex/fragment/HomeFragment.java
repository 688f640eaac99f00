/*
 * Profile screen of the logged-in user, built on ProfileFragment. It marks the first navigation
 * icon, hides the back arrow while visible, and reloads when the about text has been edited.
 */
package cz.pritanex.pritanex.fragment;

import android.os.Bundle;

public class HomeFragment extends ProfileFragment {

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected void bind(Bundle savedInstanceState) {
        super.bind(savedInstanceState);
        getMainFragmentManager().setSelectedIcon(0);
    }

    public void bindSamsungAppWidget() {
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // A userId of 0 means no profile was requested. The logged-in user's id is then filled in
        // and loaded the first time the fragment becomes visible.
        if (userId == 0) {
            userId = getCallback().getLoggedUser().getId();
            load();
        }
    }

    @Override
    protected void onVisibilityChange(boolean visible) {
        super.onVisibilityChange(visible);
        if (visible) {
            getMainFragmentManager().showBackArrow(false);
        }
    }

    @Override
    protected int getSelectedIconPosition() {
        // Matches the icon index set in bind.
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is read from EditAboutFragment's companion object, so reloading here on resume
        // shows edits made on that screen.
        if (EditAboutFragment.Companion.getUpdated()) {
            load();
        }
    }
}
