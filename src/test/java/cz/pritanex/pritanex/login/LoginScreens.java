package cz.pritanex.pritanex.login;

import static cz.pritanex.pritanex.Steps.await;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;


import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.LoginActivity;
import cz.pritanex.pritanex.fragment.CountryPickerFragment;
import cz.pritanex.pritanex.fragment.LanguagesPickerFragment;
import cz.pritanex.pritanex.fragment.RegistrationFragment;
import cz.pritanex.pritanex.fragment.RegistrationStep1Fragment;
import cz.pritanex.pritanex.fragment.RegistrationStep3Fragment;
import cz.pritanex.pritanex.model.BusinessAccount;
import cz.pritanex.pritanex.model.PersonalAccount;

/** The login screens as a user drives them: start, tap, type, wait for the server. */
final class LoginScreens {

    final LoginActivity activity;

    LoginScreens(Intent intent) {
        activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idle();
    }

    LoginScreens() {
        this(null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The registration's state, kept in static fields between screens, as at a fresh start. */
    static void resetRegistration() {
        RegistrationFragment.personalAccount = new PersonalAccount();
        RegistrationFragment.businessAccount = new BusinessAccount();
        RegistrationFragment.accountType = 1;
        RegistrationStep1Fragment.googleFromReg = false;
        RegistrationStep3Fragment.languages.clear();
    }

    /** The fragment the activity shows in its container. */
    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.login_container);
    }

    <T extends Fragment> T screen(Class<T> type) {
        await(() -> type.isInstance(screen()) && screen().getView() != null);
        return type.cast(screen());
    }

    void tap(int id) {
        View view = screen().requireView().findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle();
    }

    void type(int id, String text) {
        ((EditText) screen().requireView().findViewById(id)).setText(text);
    }

    String text(int id) {
        return ((TextView) screen().requireView().findViewById(id)).getText().toString();
    }

    /** A dialog fragment shown by the screen (its child manager) or by the activity, by its class. */
    <T extends DialogFragment> T dialog(Class<T> type) {
        T found = find(activity.getSupportFragmentManager(), type);
        if (found == null && screen() != null) {
            found = find(screen().getChildFragmentManager(), type);
        }
        return found;
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        Fragment fragment = manager.findFragmentByTag(type.getSimpleName());
        return type.isInstance(fragment) ? type.cast(fragment) : null;
    }

    /** Waits for the dialog fragment to show. */
    <T extends DialogFragment> T awaitDialog(Class<T> type) {
        await(() -> {
            T d = dialog(type);
            return d != null && d.getDialog() != null && d.getDialog().isShowing();
        });
        return dialog(type);
    }

    /** Taps the row of a picker's list whose text is the name (the list laid out as on a phone). */
    static void tapRow(Dialog dialog, int listId, String name) {
        RecyclerView list = dialog.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(R.id.country_name);
            if (label != null && name.equals(label.getText().toString())) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + name + " among " + list.getChildCount());
    }

    /** Opens the country picker with the button, taps the country and saves. */
    void pickCountry(int buttonId, String country) {
        tap(buttonId);
        pick(CountryPickerFragment.class, R.id.countries_recycler, R.id.countries_save_btn, country);
    }

    /** Opens the spoken-languages picker of the last registration step, ticks the languages, continues. */
    void pickLanguages(String... names) {
        tap(R.id.register_personal_lang);
        pick(LanguagesPickerFragment.class, R.id.languages_recycler, R.id.languages_continue_btn, names);
    }

    private void pick(Class<? extends DialogFragment> type, int listId, int saveId, String... names) {
        DialogFragment picker = awaitDialog(type);
        Dialog dialog = picker.requireDialog();
        await(() -> {
            RecyclerView list = dialog.findViewById(listId);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        for (String name : names) {
            tapRow(dialog, listId, name);
        }
        dialog.findViewById(saveId).performClick();
        idle();
    }
}
