package cz.pritanex.pritanex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.Supplier;

import apiserver.TestServer;
import cz.pritanex.pritanex.dialog.ShareMenuDialogFragment;
import cz.pritanex.pritanex.model.User;

/**
 * What the test classes share: a user the server knows, waiting with the main looper running,
 * finding a fragment, and a picker opened from a screen's control.
 */
public final class Steps {

    private Steps() {
    }

    /** A new user the server knows (password "secret"), with that first name when one is given. */
    public static User user(String email, String first) {
        Object[] account = TestServer.newUser(email, "secret");
        if (first != null) {
            TestServer.setName((Integer) account[0], first, "Angler");
        }
        User user = new User();
        user.setId(((Integer) account[0]).longValue());
        user.setHash((String) account[1]);
        user.setEmail(email);
        user.setGoogleId("");
        return user;
    }

    /** The parameters that name a server account (from TestServer.newUser) to an endpoint. */
    public static Bundle session(Object[] account) {
        Bundle b = new Bundle();
        b.putLong("id_user", ((Integer) account[0]).longValue());
        b.putString("hash", (String) account[1]);
        b.putString("lang", "en");
        return b;
    }

    /** Logs a new user (e-mail made unique from the prefix) into the app and returns it. */
    public static User logIn(String prefix) {
        User user = user(prefix + System.nanoTime() + "@example.com", null);
        ((PritaNexApp) RuntimeEnvironment.getApplication()).logIn(user);
        return user;
    }

    /** Waits up to twenty seconds for the condition, running the main looper meanwhile. */
    public static void await(Supplier<Boolean> condition) {
        for (int i = 0; i < 400 && !condition.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.get());
    }

    /** The first added fragment of that type, searching child fragment managers too. */
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Clicks the view and lets what the click posts run. */
    public static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap (down, up) on the view; what it starts has half a second to run. */
    public static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Shares out of the app through the screen's share menu: the link in the chooser's text. */
    public static String sharedLink(Activity activity, Fragment screen, View shareButton) {
        click(shareButton);
        DialogFragment share = (DialogFragment) screen.getChildFragmentManager().findFragmentByTag(ShareMenuDialogFragment.class.getSimpleName());
        click(share.getDialog().findViewById(R.id.share_menu_out_app));
        await(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        return Uri.parse(shared.getStringExtra(Intent.EXTRA_TEXT)).getQueryParameter("link");
    }

    /** Taps the screen's control and waits for the dialog fragment of that type (a picker) to show. */
    public static Dialog opens(FragmentActivity activity, View control, Class<? extends DialogFragment> type) {
        click(control);
        await(() -> {
            DialogFragment f = find(activity.getSupportFragmentManager(), type);
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        return find(activity.getSupportFragmentManager(), type).requireDialog();
    }

    /**
     * The row of a dialog's list whose label reads the name, once the list (laid out as on a phone)
     * holds it and no loading bar shows in the dialog: a picker's first answer refills its list.
     */
    public static View row(Dialog dialog, int listId, int labelId, String name) {
        RecyclerView list = dialog.findViewById(listId);
        View[] found = new View[1];
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 6000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(labelId);
                if (label != null && name.equals(label.getText().toString())) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null && !loading(dialog.getWindow().getDecorView());
        });
        return found[0];
    }

    /** Whether a progress bar under the view still shows. */
    private static boolean loading(View view) {
        if (view instanceof ProgressBar) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (loading(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the picker with the screen's control, taps the rows of those names and the picker's save button. */
    public static void pick(FragmentActivity activity, View control, Class<? extends DialogFragment> type,
                            int listId, int labelId, int saveId, String... names) {
        Dialog picker = opens(activity, control, type);
        for (String name : names) {
            click(row(picker, listId, labelId, name));
        }
        click(picker.findViewById(saveId));
    }
}
