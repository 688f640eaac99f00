package cz.pritanex.pritanex.util;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Fragment transactions that may run from asynchronous callbacks.
 */
public class FragmentHelper {

    private FragmentHelper() {
    }

    /**
     * Shows the dialog with a transaction that tolerates a saved state, so a callback that arrives
     * after onSaveInstanceState does not throw. Tagged with the dialog's simple class name. A null
     * or destroyed manager shows nothing.
     */
    public static void showAllowingStateLoss(@Nullable FragmentManager fragmentManager, DialogFragment dialog) {
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            return;
        }
        fragmentManager.beginTransaction()
                .add(dialog, dialog.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }
}
