package cz.pritanex.pritanex.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cz.pritanex.pritanex.R;

/**
 * Asked on the last back press of the main screen: leaving closes the host activity, staying
 * only closes the dialog.
 */
public class ExitDialog extends DialogFragment {

    public static ExitDialog newInstance() {
        return new ExitDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.exit_dialog_message)
                .setPositiveButton(R.string.exit_dialog_leave, (dialog, which) -> {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }
}
