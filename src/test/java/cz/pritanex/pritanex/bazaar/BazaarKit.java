/*
 * Drives the app under Robolectric for the bazaar tests. logIn creates a server account, gives it
 * a country, signs it in and fills the local database with countries and categories fetched
 * through the app's own DownloadTask, so tests call it before opening any screen. openBazaar and
 * open build MainActivity and block until the list fragment has a view; the other helpers then
 * look up fragments and views inside that activity. Waiting means idling the main looper between
 * short sleeps, here in awaitEquals and in Steps.await, so callbacks posted to the UI thread get
 * to run.
 */
package cz.pritanex.pritanex.bazaar;

import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.Steps.find;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import android.app.Dialog;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import apiserver.TestServer;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.Steps;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.BazzarMenuDialogFragment;
import cz.pritanex.pritanex.fragment.AddBazzarFragment;
import cz.pritanex.pritanex.fragment.BazzarCategoryPickerFragment;
import cz.pritanex.pritanex.fragment.BazzarListFragment;
import cz.pritanex.pritanex.fragment.MarketplaceFragment;
import cz.pritanex.pritanex.model.BazzarCategory;
import cz.pritanex.pritanex.model.BazzarItem;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.DaoSession;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.rest.BazzarCategoryEndpoint;
import cz.pritanex.pritanex.rest.CountriesEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.view.BazzarCategoryRadio;

/** Shared steps of the bazaar tests: a signed-in user, the lookups a returning user has, the screens and their pickers. */
final class BazaarKit {

    /**
     * Holds only static helpers; the private constructor keeps it from being instantiated.
     */
    private BazaarKit() {
    }

    static PritaNexApp app() {
        // The cast throws ClassCastException if the runner is configured with an application of
        // another class.
        return (PritaNexApp) RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs every task queued on the paused main looper now, so posted callbacks and fragment
        // transactions finish before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the value equals the expected one; the failure shows the last value. */
    static <T> void awaitEquals(T expected, Supplier<T> value) throws InterruptedException {
        // Polls at most 300 times with 30 ms sleeps, about 9 s in all, idling the looper each
        // round; expected must be non-null, since equals is called on it.
        for (int i = 0; i < 300 && !expected.equals(safely(value)); i++) {
            idle();
            Thread.sleep(30);
        }
        // A last idle and read make the assertion report the newest value, or null if the supplier
        // still throws.
        idle();
        org.junit.Assert.assertEquals(expected, safely(value));
    }

    /**
     * A supplier that throws a RuntimeException, such as a NullPointerException while a view does
     * not yet exist, counts as null, so polling goes on instead of failing.
     */
    private static <T> T safely(Supplier<T> value) {
        try {
            return value.get();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A server account living in the Czech Republic, logged in on the app; returns its id. */
    static int logIn(String email) throws Exception {
        // The id is narrowed from long to int for TestServer. The country is set on the server
        // before the app logs the user in, and the lookups are stored afterwards, so screens
        // opened next find them in the database.
        User user = Steps.user(email, null);
        int id = (int) user.getId();
        TestServer.setCountry(id, "cz");
        app().logIn(user);
        storeLookups();
        return id;
    }

    /** Countries and bazaar categories from the server in the app's database, as an earlier start leaves them. */
    @SuppressWarnings("unchecked")
    static void storeLookups() throws Exception {
        DaoSession session = app().getDaoSession();
        // The unchecked casts assume both downloads succeed; on error download returns the error
        // String, and the cast to List then throws ClassCastException.
        List<Country> countries = (List<Country>) download(new CountriesEndpoint());
        List<BazzarCategory> categories = (List<BazzarCategory>) download(new BazzarCategoryEndpoint());
        // insertOrReplaceInTx writes each list in one transaction and replaces rows with equal
        // keys, so a second call leaves no duplicates.
        session.getCountryDao().insertOrReplaceInTx(countries);
        session.getBazzarCategoryDao().insertOrReplaceInTx(categories);
    }

    private static Object download(cz.pritanex.pritanex.rest.BaseEndpoint endpoint) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        Bundle parameters = new Bundle();
        parameters.putInt("lang_id", 3);
        new DownloadTask(app()).setParameters(parameters).setCallback(new RestCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                result.set(o);
            }

            @Override
            public void onError(String error) {
                result.set(error);
            }
        }).execute(endpoint);
        // Either callback ends the wait, because both store a value; a success carrying null would
        // not end it.
        await(() -> result.get() != null);
        return result.get();
    }

    /** The main screen opened on the bazaar page (3). */
    static MainActivity openBazaar() throws Exception {
        return open(MainActivity.createIntent(app(), 3, null));
    }

    static MainActivity open(Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and visible. The wait then
        // holds until a BazzarListFragment is found and has a view, which the list helpers below
        // rely on.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        await(() -> list(activity) != null && list(activity).getView() != null);
        return activity;
    }

    static MarketplaceFragment market(MainActivity activity) {
        return (MarketplaceFragment) find(activity.getSupportFragmentManager(), MarketplaceFragment.class);
    }

    static BazzarListFragment list(MainActivity activity) {
        return (BazzarListFragment) find(activity.getSupportFragmentManager(), BazzarListFragment.class);
    }

    /** Names of the ads the bazaar page holds now (the loading row left out). */
    static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        // Iterates a copy of the market fragment's items, so the loop does not read the live list.
        for (BazzarItem item : new ArrayList<>(market(activity).getBazzarItems())) {
            if (item != null) {
                names.add(item.getName());
            }
        }
        return names;
    }

    static RecyclerView recycler(MainActivity activity) {
        return list(activity).getView().findViewById(cz.pritanex.pritanex.R.id.bazzar_list_recycler);
    }

    /** Lays the list out on a phone-sized screen so its rows exist. */
    static void layout(RecyclerView recycler) {
        // Exact 720 by 1280 specs force a full measure and layout; after that,
        // findViewHolderForAdapterPosition returns holders for the visible rows.
        recycler.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 1280);
    }

    /** The ad form, opened from the bazaar page's menu. */
    static AddBazzarFragment openAddForm(MainActivity activity) {
        // The add_to_blog button shows BazzarMenuDialogFragment. Its add entry opens the form,
        // which is then awaited by class.
        Steps.click(list(activity).getView().findViewById(cz.pritanex.pritanex.R.id.add_to_blog));
        DialogFragment menu = find(activity.getSupportFragmentManager(), BazzarMenuDialogFragment.class);
        Steps.click(menu.getDialog().findViewById(cz.pritanex.pritanex.R.id.gallery_menu_add));
        await(() -> find(activity.getSupportFragmentManager(), AddBazzarFragment.class) != null);
        return find(activity.getSupportFragmentManager(), AddBazzarFragment.class);
    }

    /** Opens the category picker with the control, ticks the category of that id in its grid and saves. */
    static void pickCategory(MainActivity activity, android.view.View control, long id) {
        Dialog picker = Steps.opens(activity, control, BazzarCategoryPickerFragment.class);
        ViewGroup grid = picker.findViewById(cz.pritanex.pritanex.R.id.add_bazzar_category_grid);
        BazzarCategoryRadio radio = null;
        // Scans every child of the grid and skips views that are not radios. If two radios carry
        // the id, the last one wins; if none does, the test fails with the id in its message.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof BazzarCategoryRadio && Long.valueOf(id).equals(((BazzarCategoryRadio) grid.getChildAt(i)).getCategoryId())) {
                radio = (BazzarCategoryRadio) grid.getChildAt(i);
            }
        }
        org.junit.Assert.assertNotNull("no category " + id, radio);
        Steps.click(radio);
        Steps.click(picker.findViewById(cz.pritanex.pritanex.R.id.fishings_save_btn));
    }

    /** The list's header row (laid out): its country, filter and category controls. */
    static android.view.View header(MainActivity activity) {
        RecyclerView recycler = recycler(activity);
        // Scrolls to the top and lays out, so row 0, the header, has a view holder; without the
        // layout the lookup would return null.
        recycler.scrollToPosition(0);
        layout(recycler);
        return recycler.findViewHolderForAdapterPosition(0).itemView;
    }
}
