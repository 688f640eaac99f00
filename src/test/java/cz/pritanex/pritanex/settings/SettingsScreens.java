package cz.pritanex.pritanex.settings;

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

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import apiserver.TestServer;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.fragment.AccountSettingsFragment;
import cz.pritanex.pritanex.fragment.MenuFragment;
import cz.pritanex.pritanex.model.User;

/** The main screen as a signed-in user drives it: the menu, the settings and their dialogs. */
final class SettingsScreens {

    final ActivityController<MainActivity> controller;
    MainActivity activity;

    SettingsScreens(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    /** The screen built again from its saved state, as after a rotation. */
    void recreate() {
        controller.recreate();
        activity = controller.get();
        idle();
    }

    /** The app's first screen opened at the menu (start point 9), as after a language change. */
    static SettingsScreens menu() {
        Intent intent = MainActivity.createIntent(RuntimeEnvironment.getApplication(), MainActivity.START_POINT_MENU, null);
        intent.putExtra(MainActivity.ARG_MAIN, true);
        SettingsScreens s = new SettingsScreens(intent);
        s.screen(MenuFragment.class);
        return s;
    }

    /** The menu, then its settings row, once the user's profile is loaded. */
    static SettingsScreens settings() {
        SettingsScreens s = menu();
        await(() -> s.activity.getLoggedUser().getUserInfo() != null);
        s.tap(R.id.left_menu_account_settings);
        s.screen(AccountSettingsFragment.class);
        return s;
    }

    /** A new account on the server, signed in on this device. */
    static User signIn(String email, String password, String first) {
        Object[] account = TestServer.newUser(email, password);
        TestServer.setName((Integer) account[0], first, "Angler");
        TestServer.setCountry((Integer) account[0], "cz");
        User user = new User();
        user.setId(((Integer) account[0]).longValue());
        user.setHash((String) account[1]);
        user.setEmail(email);
        user.setGoogleId("");
        ((PritaNexApp) RuntimeEnvironment.getApplication()).logIn(user);
        return user;
    }

    static JSONObject profile(User user) {
        try {
            return new JSONObject(TestServer.profile((int) user.getId()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    <T extends Fragment> T screen(Class<T> type) {
        await(() -> type.isInstance(screen()) && screen().getView() != null);
        return type.cast(screen());
    }

    View view(int id) {
        View view = screen().requireView().findViewById(id);
        assertNotNull("no view " + id, view);
        return view;
    }

    void tap(int id) {
        view(id).performClick();
        idle();
    }

    void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        idle();
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A dialog fragment the screen shows (its child manager), once it shows. */
    <T extends DialogFragment> T awaitDialog(Class<T> type) {
        await(() -> {
            T d = find(screen().getChildFragmentManager(), type);
            return d != null && d.getDialog() != null && d.getDialog().isShowing();
        });
        return find(screen().getChildFragmentManager(), type);
    }

    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        Fragment fragment = manager.findFragmentByTag(type.getSimpleName());
        return type.isInstance(fragment) ? type.cast(fragment) : null;
    }

    /** The list laid out as on a phone. */
    static RecyclerView layOut(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
        return list;
    }

    /** The row of a list whose label (by id) reads the name. */
    static View row(View root, int listId, int labelId, String name) {
        RecyclerView list = layOut(root, listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(labelId);
            if (label != null && name.equals(label.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name + " among " + list.getChildCount());
    }

    static void tapRow(Dialog dialog, int listId, String name) {
        row(dialog.getWindow().getDecorView(), listId, R.id.country_name, name).performClick();
        idle();
    }

    /** Waits for a picker's list to fill, ticks the rows by name and presses the button. */
    static void pick(DialogFragment picker, int listId, int saveId, String... names) {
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

    /** Whether a picker's row shows its tick. */
    static boolean ticked(Dialog dialog, int listId, String name) {
        return row(dialog.getWindow().getDecorView(), listId, R.id.country_name, name)
                .findViewById(R.id.country_tick).getVisibility() == View.VISIBLE;
    }
}
