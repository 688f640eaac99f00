/*
 * Lets the logged-in user change their password. On save the three fields are trimmed and checked
 * locally. The old and new passwords are then sent, together with language, user id and hash,
 * through a DownloadTask to ChangePasswordEndpoint. The outcome shows in one of two message views;
 * both are hidden at the start of each attempt, so only the latest result is visible.
 * ChangePasswordFragment_ViewBinding fills the view fields and routes the save tap to
 * savePassword().
 */
package cz.pritanex.pritanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.rest.ChangePasswordEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RestCallback;

public class ChangePasswordFragment extends BaseFragment {

    @BindView(R.id.change_password_old)
    protected EditText oldPassword;

    @BindView(R.id.change_password_new)
    protected EditText newPassword;

    @BindView(R.id.change_password_new_again)
    protected EditText newPasswordAgain;

    @BindView(R.id.change_password_message_ok)
    protected TextView messageOk;

    @BindView(R.id.change_password_message_error)
    protected TextView messageError;

    public ChangePasswordFragment()  {

    }

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @OnClick(R.id.change_password_save)
    protected void savePassword() {
        // Trimming makes input of only spaces count as empty, and makes "abc " match "abc" in the
        // repeat check.
        String oldPass = oldPassword.getText().toString().trim();
        String newPass = newPassword.getText().toString().trim();
        String newPassAgain = newPasswordAgain.getText().toString().trim();

        messageOk.setVisibility(View.GONE);
        messageError.setVisibility(View.GONE);

        if (!validate(oldPass, newPass, newPassAgain)) {
            return;
        }

        // The logged user comes from the host callback, so a user must be set when save is tapped,
        // or the id and hash reads below fail.
        Bundle bundle = new Bundle();
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putLong("id", getCallback().getLoggedUser().getId());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());
        bundle.putString("password", newPass);
        bundle.putString("password_old", oldPass);

        new DownloadTask(getContext())
                .setData(bundle)
                .setCallback(new RestCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        oldPassword.setText("");
                        newPassword.setText("");
                        newPasswordAgain.setText("");

                        messageOk.setText(getString(R.string.change_password_ok));
                        messageOk.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(String msg) {
                        messageError.setText(getString(R.string.bad_old_password));
                        messageError.setVisibility(View.VISIBLE);
                    }
                })
                .execute(new ChangePasswordEndpoint());

    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error shows. E.g. an
     * empty old password with mismatched new ones reports only the empty old password. Returns
     * true when all three are filled and the two new ones are equal; length and content are not
     * checked.
     */
    private boolean validate(String oldPass, String newPass, String newPassAgain) {
        if (oldPass.isEmpty()) {
            messageError.setText(getString(R.string.empty_old_password));
            messageError.setVisibility(View.VISIBLE);
            return false;
        }
        if (newPass.isEmpty()) {
            messageError.setText(getString(R.string.empty_new_password));
            messageError.setVisibility(View.VISIBLE);
            return false;
        }
        if (newPassAgain.isEmpty()) {
            messageError.setText(getString(R.string.empty_check_new_password));
            messageError.setVisibility(View.VISIBLE);
            return false;
        }
        if (!newPass.equals(newPassAgain)) {
            messageError.setText(getString(R.string.other_new_password));
            messageError.setVisibility(View.VISIBLE);
            return false;
        }


        return true;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "menu_settings_password";
    }

    @Override
    public boolean toolbarPadding() {
        return true;
    }

}
