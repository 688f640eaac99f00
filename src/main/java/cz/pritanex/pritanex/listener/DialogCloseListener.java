/*
 * Tells the implementer which androidx DialogFragment was dismissed.
 */
package cz.pritanex.pritanex.listener;

import androidx.fragment.app.DialogFragment;

public interface DialogCloseListener {
    void onDismissDialog(DialogFragment dialog);
}
