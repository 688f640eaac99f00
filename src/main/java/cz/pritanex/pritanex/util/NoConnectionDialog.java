package cz.pritanex.pritanex.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cz.pritanex.pritanex.R;

/**
 * Says there is no internet connection. The host checks the connection on resume, so both ways
 * out of the dialog lead to a new check: "Try again" recreates the host (which resumes it), and
 * "Settings" opens the network settings, coming back from which resumes it. "Close" finishes the
 * host. It cannot be cancelled, so the user always takes one of these ways.
 */
public class NoConnectionDialog extends DialogFragment {

    public NoConnectionDialog() {
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.no_connection_title)
                .setMessage(R.string.no_connection_message)
                .setPositiveButton(R.string.no_connection_retry, (dialog, which) -> {
                    FragmentActivity activity = getActivity();
                    dismissAllowingStateLoss();
                    if (activity != null) {
                        activity.recreate();
                    }
                })
                .setNeutralButton(R.string.no_connection_settings, (dialog, which) -> {
                    FragmentActivity activity = getActivity();
                    dismissAllowingStateLoss();
                    if (activity != null) {
                        try {
                            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        } catch (ActivityNotFoundException e) {
                            activity.recreate();
                        }
                    }
                })
                .setNegativeButton(R.string.no_connection_close, (dialog, which) -> {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                })
                .create();
    }
}
