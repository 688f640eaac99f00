/*
 * Base class for pages hosted inside a parent fragment that implements MainFragmentManager, which
 * it captures in onAttach. Callers hand data to bindPage, which waits until the fragment has a
 * context and then passes it to the subclass's bind. A BackAction carried in that data shows the
 * back arrow, and on a back press it sends the host back to the stored menu position. onResume and
 * onPause mark the page visible or hidden. Becoming visible subscribes to back presses and pushes
 * this page's selected icon and tools icon type to the host. The first-visible state is saved with
 * the instance.
 */
package cz.pritanex.pritanex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.pritanex.pritanex.listener.MainFragmentManager;
import cz.pritanex.pritanex.util.BackAction;

public abstract class PageFragment extends BaseFragment {

    /**
     * Same string as KEY_BACK, so a caller can put a BackAction into bind data under this key and
     * prepareBind will pick it up.
     */
    public static final String DATA_BACK_ACTION = "back";
    private static final String KEY_BACK = "back";
    private static final String KEY_WAS_VISIBLE = "was_visible";
    /**
     * Set by the default onFirstVisible and saved as 1 or 0, so the first-visible hook is skipped
     * after the page is recreated from saved state.
     */
    private boolean wasVisible = false;
    private boolean isStarted = false;
    /**
     * True from onResume until onPause.
     */
    private boolean isVisible = false;
    private MainFragmentManager mainFragmentManager;
    /**
     * Data given to bindPage before the fragment had a context; onViewCreated consumes it and
     * clears it.
     */
    private Bundle _dataToBind = null;

    /**
     * Target of a back press; restored from saved state and replaced by any BackAction found in
     * bind data.
     */
    private BackAction backAction;

    public PageFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            this.wasVisible = savedInstanceState.getInt(KEY_WAS_VISIBLE) == 1;
            this.backAction = savedInstanceState.getParcelable(KEY_BACK);
        }

        // isVisible is still false at creation, so any back-press subscription held by this
        // instance is dropped until the page becomes visible again.
        if (!isVisible && backPressHandler != null) {
            backPressHandler.removeSubscriber(PageFragment.this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replays a bind deferred by bindPage exactly once; clearing it keeps a later view
        // recreation from binding stale data again.
        if (_dataToBind != null) {
            prepareBind(_dataToBind);
            _dataToBind = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        if (isVisible) {
            if (!wasVisible) {
                onFirstVisible();
            }
            onVisibilityChange(true);
        }
    }

    protected void redirectPage(int page, @Nullable Bundle data, int iconId) {
        MainFragmentManager mainFragmentManager = getMainFragmentManager();

        mainFragmentManager.bindItem(page, data);
        mainFragmentManager.setSelectedIcon(iconId);
    }

    public void bindPage(Bundle data) {
        // Carries the current back action into new data unless that data brings its own. Example:
        // with a back action set, bindPage(null) builds a bundle holding it, and prepareBind then
        // keeps the back arrow shown.
        if (backAction != null && (data == null || !data.containsKey(KEY_BACK))) {
            if (data == null) {
                data = new Bundle();
            }
            data.putParcelable(KEY_BACK, backAction);
        }

        // Without a context the bind is held until onViewCreated.
        if (this.getContext() != null) {
            prepareBind(data);
        } else {
            _dataToBind = data;
        }
    }

    private void prepareBind(Bundle data) {
        if (data != null) {
            BackAction backAction = data.getParcelable(KEY_BACK);
            // A missing back action leaves the stored one in place; a present one replaces it and
            // turns on the host's back arrow. bind is then called even when data is null.
            if (backAction != null) {
                this.backAction = backAction;
                getMainFragmentManager().showBackArrow(true);
            }
        }
        bind(data);
    }

    /**
     * The icon click handlers below do nothing by default; subclasses override the ones their
     * toolbar uses.
     */
    public void customIconClicked() {

    }

    public void homeIconClicked() {

    }

    public void menuIconClicked() {

    }

    public void editIconClicked() {

    }

    public void searchIconClicked() {

    }

    public void moreIconClicked() {

    }

    public void favUsersIconClicked() {

    }

    public void filterIconClicked() {

    }

    public boolean hasFilters() {
        return false;
    }

    public void settingsIconClicked() {

    }

    public void shareIconClicked() {

    }

    protected abstract int getSelectedIconPosition();

    protected abstract void bind(@Nullable Bundle data);

    protected abstract boolean usesTools();

    public void setCustomIcon(@NonNull ImageButton ibCustom) {

    }

    protected void onFirstVisible() {
        wasVisible = true;
    }

    protected void onVisibilityChange(boolean visible) {
        super.onVisibilityChange(visible);

        // Visible: subscribe to back presses with this page's priority and push its selected icon
        // and tools icon type to the host. Hidden: unsubscribe.
        if (visible) {
            if (backPressHandler != null) {
                backPressHandler.addSubscriber(PageFragment.this, getBackPressPriority());
            }
            MainFragmentManager mainFragmentManager = getMainFragmentManager();
            mainFragmentManager.setSelectedIcon(getSelectedIconPosition());

            mainFragmentManager.setToolsIconType(this.getToolsIconType());
        } else {
            if (backPressHandler != null) {
                backPressHandler.removeSubscriber(PageFragment.this);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as an int so onCreate can read it back with getInt.
        outState.putInt(KEY_WAS_VISIBLE, wasVisible ? 1 : 0);
        outState.putParcelable(KEY_BACK, backAction);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // onFirstVisible runs here only while wasVisible is false, which its default
        // implementation sets to true.
        if (!wasVisible) {
            onFirstVisible();
        }
        onVisibilityChange(true);

        if (isVisible) {
            if (backPressHandler != null) {
                backPressHandler.addSubscriber(PageFragment.this, getBackPressPriority());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        onVisibilityChange(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isVisible) {
            if (backPressHandler != null) {
                backPressHandler.removeSubscriber(PageFragment.this);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getParentFragment() != null && getParentFragment() instanceof MainFragmentManager) {
            // Only a parent that implements MainFragmentManager is kept; getMainFragmentManager
            // returns this field as it stands.
            this.mainFragmentManager = (MainFragmentManager) getParentFragment();
        }
    }

    public boolean hasBackAction() {
        return backAction != null;
    }

    @Override
    public boolean onBackPressed() {
        // A back action with a menu position handles the press itself: it is cleared,
        // removeFromPositionLogger is called, and the page at that position is bound with no data.
        // Any other case is left to the base class.
        if (this.backAction != null && this.backAction.getMenuPosition() != null) {
            Integer result = this.backAction.getMenuPosition();
            this.backAction = null;
            getMainFragmentManager().removeFromPositionLogger();
            getMainFragmentManager().bindItem(result, null);
            return false;
        } else {
            return super.onBackPressed();
        }
    }

    @NonNull
    public MainFragmentManager getMainFragmentManager() {
        return mainFragmentManager;
    }

    protected int getToolsIconType() {
        return 1;
    }

    protected void setBackAction(@Nullable BackAction backAction) {
        this.backAction = backAction;
    }
}
