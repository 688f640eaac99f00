package cz.pritanex.pritanex.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cz.pritanex.pritanex.R;

/**
 * Shown when registration has finished and the app is back on the login screens: an activation
 * link was sent to the registered email, and the account can be used once it is activated.
 */
public class AfterRegistrationDialog extends DialogFragment {

    public static AfterRegistrationDialog newInstance() {
        return new AfterRegistrationDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.after_registration_dialog_title)
                .setMessage(R.string.after_registration_dialog_message)
                .setPositiveButton(R.string.small_yes, null)
                .create();
    }
}
