package cz.pritanex.pritanex.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cz.pritanex.pritanex.R;

/**
 * Told after a login attempt with an account that is not activated yet (login status "2"): the
 * account has to be activated through the link sent by email first.
 */
public class ActivateDialog extends DialogFragment {

    public static ActivateDialog newInstance() {
        return new ActivateDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.activate_dialog_title)
                .setMessage(R.string.activate_dialog_message)
                .setPositiveButton(R.string.small_yes, null)
                .create();
    }
}
