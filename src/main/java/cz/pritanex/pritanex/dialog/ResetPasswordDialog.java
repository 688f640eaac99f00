/*
 * Builds a standard AlertDialog in onCreateDialog whose message includes the trimmed email passed
 * to newInstance. The listener is bound in onAttach and cleared in onDetach, so the positive
 * button reaches a host only while the fragment is attached. The negative button has no handler
 * and just closes the dialog.
 */
package cz.pritanex.pritanex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cz.pritanex.pritanex.R;

/**
 * Asks whether a new password should be sent to the given email. Confirming calls onReset of the
 * host: the parent fragment when it implements ResetPasswordListener, else the activity.
 */
public class ResetPasswordDialog extends DialogFragment {

    private static final String ARG_EMAIL = "email";

    /**
     * Null when neither host implements the interface, or after onDetach; the positive button then
     * only closes the dialog.
     */
    private ResetPasswordListener listener;

    public static ResetPasswordDialog newInstance(String email) {
        ResetPasswordDialog dialog = new ResetPasswordDialog();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof ResetPasswordListener) {
            listener = (ResetPasswordListener) parent;
        } else if (context instanceof ResetPasswordListener) {
            listener = (ResetPasswordListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments, a missing key or a null value all yield an empty string, so trim
        // below never sees null.
        String email = getArguments() != null ? getArguments().getString(ARG_EMAIL, "") : "";
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.reset_password_dialog_title)
                .setMessage(getString(R.string.reset_password_dialog_message, email.trim()))
                .setPositiveButton(R.string.reset_password_dialog_send, (dialog, which) -> {
                    // Checked at click time because onDetach may have cleared the listener since
                    // the dialog was built.
                    if (listener != null) {
                        listener.onReset();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }

    public interface ResetPasswordListener {
        void onReset();
    }
}
