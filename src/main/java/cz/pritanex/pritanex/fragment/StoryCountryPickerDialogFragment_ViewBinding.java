/*
 * Connects the dialog's progress bar field and its save button to the view tree, and undoes this
 * on unbind. The save button's listener calls `save()` on the target fragment.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class StoryCountryPickerDialogFragment_ViewBinding implements Unbinder {
    private StoryCountryPickerDialogFragment target;

    private View view2131363649;

    @UiThread
    public StoryCountryPickerDialogFragment_ViewBinding(final StoryCountryPickerDialogFragment target,
                                                        View source) {
        this.target = target;

        View view;
        // The required lookup throws if the layout has no view with this id.
        target.loadingBard = Utils.findRequiredViewAsType(source, R.id.countries_progress, "field 'loadingBard'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.button_save, "method 'save'");
        view2131363649 = view;
        // The debouncing listener drops repeated taps that come in quick succession, so one burst
        // of taps calls `save()` once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.save();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        StoryCountryPickerDialogFragment target = this.target;
        // A second `unbind()` throws, because the first one has already cleared `target`.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loadingBard = null;

        // Removing the listener stops the button from keeping a reference to the fragment after
        // unbinding.
        view2131363649.setOnClickListener(null);
        view2131363649 = null;
    }
}
