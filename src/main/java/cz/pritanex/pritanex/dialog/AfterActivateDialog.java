package cz.pritanex.pritanex.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cz.pritanex.pritanex.R;

/**
 * Shown on the login screen once the account has been activated (activation page or activation
 * link): the user can log in now.
 */
public class AfterActivateDialog extends DialogFragment {

    public static AfterActivateDialog newInstance() {
        return new AfterActivateDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.after_activate_dialog_title)
                .setMessage(R.string.after_activate_dialog_message)
                .setPositiveButton(R.string.small_yes, null)
                .create();
    }
}
