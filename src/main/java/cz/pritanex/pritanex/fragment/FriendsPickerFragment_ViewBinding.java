/*
 * Connects the layout's views to FriendsPickerFragment's fields and click handlers. The
 * constructor looks up four typed views and attaches listeners that call save() and back(). unbind
 * clears the fields and detaches both listeners, so it can run only once per binding.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class FriendsPickerFragment_ViewBinding implements Unbinder {
    private FriendsPickerFragment target;

    /**
     * Both clicked views are kept so unbind can detach their listeners.
     */
    private View view7f0a0366;
    private View view7f0a00fa;

    @UiThread
    public FriendsPickerFragment_ViewBinding(final FriendsPickerFragment target, View source) {
        this.target = target;

        View view;
        // Fails when the view is absent or of another type; the description string names the field
        // in that error.
        target.recycler = Utils.findRequiredViewAsType(source, R.id.friends_recycler, "field 'recycler'", RecyclerView.class);
        target.selectedRecycler = Utils.findRequiredViewAsType(source, R.id.selected_friends_recycler, "field 'selectedRecycler'", RecyclerView.class);
        target.input = Utils.findRequiredViewAsType(source, R.id.friends_input, "field 'input'", EditText.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.friends_progress, "field 'progress'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.friends_save_btn, "method 'save'");
        view7f0a0366 = view;
        // The debouncing listener ignores rapid repeat clicks, so save is not run twice in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.save();
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_toolbar_back_btn, "method 'back'");
        view7f0a00fa = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        FriendsPickerFragment target = this.target;
        // target doubles as a flag, so a second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recycler = null;
        target.selectedRecycler = null;
        target.input = null;
        target.progress = null;

        view7f0a0366.setOnClickListener(null);
        view7f0a0366 = null;
        view7f0a00fa.setOnClickListener(null);
        view7f0a00fa = null;
    }
}
