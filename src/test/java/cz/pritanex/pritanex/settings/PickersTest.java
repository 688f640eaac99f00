package cz.pritanex.pritanex.settings;

import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.settings.SettingsScreens.idle;
import static cz.pritanex.pritanex.settings.SettingsScreens.row;
import static cz.pritanex.pritanex.settings.SettingsScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.fragment.BazzarCategoryPickerFragment;
import cz.pritanex.pritanex.fragment.CategoryPickerFragment;
import cz.pritanex.pritanex.fragment.CountryPickerFragment;
import cz.pritanex.pritanex.fragment.DatePickerFragment;
import cz.pritanex.pritanex.fragment.FishPickerFragment;
import cz.pritanex.pritanex.fragment.FishingPickerFragment;
import cz.pritanex.pritanex.fragment.FriendsPickerFragment;
import cz.pritanex.pritanex.fragment.GpsPickerFragment;
import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import apiserver.TestServer;
import cz.pritanex.pritanex.fragment.LanguagesPickerFragment;
import cz.pritanex.pritanex.fragment.SpotCategoryPickerFragment;
import cz.pritanex.pritanex.model.Category;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.DaoSession;
import cz.pritanex.pritanex.model.Fish;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.view.BazzarCategoryRadio;

/** Job 7: the shared pickers read the lists the database holds, search them and hand the pick back. */
@RunWith(AppTestRunner.class)
public class PickersTest {

    private static Intent main(boolean first) {
        Intent intent = MainActivity.createIntent(RuntimeEnvironment.getApplication(), MainActivity.START_POINT_MENU, null);
        intent.putExtra(MainActivity.ARG_MAIN, first);
        return intent;
    }

    /** A screen of the app with every lookup list loaded, hosting the pickers. */
    private static PickerHostFragment host(SettingsScreens s) {
        await(() -> s.activity.getCountries().size() == 15 && s.activity.getFishes().size() == 16
                && s.activity.getFishings().size() == 7 && s.activity.getLanguages().size() == 19
                && s.activity.getBazzarCategories().size() == 19 && s.activity.getSpotCategories().size() == 11);
        PickerHostFragment host = new PickerHostFragment();
        s.activity.replaceFragment(host, true);
        return s.screen(PickerHostFragment.class);
    }

    private static <T extends DialogFragment> Dialog show(PickerHostFragment host, T picker) {
        host.open(picker);
        idle();
        await(() -> picker.getDialog() != null && picker.getDialog().isShowing());
        return picker.requireDialog();
    }

    private static void search(Dialog dialog, int boxId, String text) {
        ((EditText) dialog.findViewById(boxId)).setText(text);
        idle();
    }

    private static int count(Dialog dialog, int listId) {
        return ((RecyclerView) dialog.findViewById(listId)).getAdapter().getItemCount();
    }

    private static void tap(Dialog dialog, int listId, int labelId, String name) {
        row(dialog.getWindow().getDecorView(), listId, labelId, name).performClick();
        idle();
    }

    private static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void lookupListsAreStoredAndTheNextScreenReadsThemFromTheDatabase() {
        signIn("lists@example.com", "secret", "Lis");
        SettingsScreens first = new SettingsScreens(main(true));
        DaoSession db = ((PritaNexApp) RuntimeEnvironment.getApplication()).getDaoSession();
        await(() -> db.getCountryDao().count() == 15 && db.getLanguageDao().count() == 19 && db.getFishDao().count() == 16
                && db.getFishingDao().count() == 7 && db.getBazzarCategoryDao().count() == 19 && db.getSpotCategoryDao().count() == 11);

        // A screen opened on top (not the first) takes the stored lists without asking the server.
        SettingsScreens next = new SettingsScreens(main(false));
        assertEquals(15, next.activity.getCountries().size());
        assertEquals(19, next.activity.getLanguages().size());
        assertEquals(16, next.activity.getFishes().size());
        assertEquals(7, next.activity.getFishings().size());
        assertEquals(19, next.activity.getBazzarCategories().size());
        assertEquals(11, next.activity.getSpotCategories().size());
        assertTrue(first.activity.getCountries().size() > 0);
    }

    @Test
    public void countryFishFishingAndLanguagePickersSearchAndHandBackThePick() {
        signIn("picker@example.com", "secret", "Pia");
        PickerHostFragment host = host(new SettingsScreens(main(false)));

        Dialog countries = show(host, CountryPickerFragment.newInstance((Country) null));
        assertEquals(15, count(countries, R.id.countries_recycler));
        search(countries, R.id.countries_search_box, "SLO");
        await(() -> count(countries, R.id.countries_recycler) == 1);
        tap(countries, R.id.countries_recycler, R.id.country_name, "Slovakia");
        press(countries, R.id.countries_save_btn);
        assertEquals("sk", host.country.getIso());
        assertEquals(202L, (long) host.country.getId());

        Dialog fishes = show(host, FishPickerFragment.newInstance((Fish) null));
        search(fishes, R.id.fishes_search_box, "trout");
        await(() -> count(fishes, R.id.fishes_recycler_fresh) == 2);
        tap(fishes, R.id.fishes_recycler_fresh, R.id.fish_item_child_title, "Rainbow trout");
        press(fishes, R.id.fishes_save_btn);
        assertEquals(7L, (long) host.fish.getId());

        Dialog fishings = show(host, FishingPickerFragment.newInstance((cz.pritanex.pritanex.model.Fishing) null));
        await(() -> count(fishings, R.id.fishings_recycler) == 7);
        tap(fishings, R.id.fishings_recycler, R.id.fishing_name, "Spinning");
        press(fishings, R.id.fishings_save_btn);
        assertEquals(3L, (long) host.fishing.getId());

        Dialog languages = show(host, LanguagesPickerFragment.newInstance(LanguagesPickerFragment.TYPE_FILTER, new ArrayList<Language>()));
        await(() -> count(languages, R.id.languages_recycler) == 19);
        tap(languages, R.id.languages_recycler, R.id.country_name, "Polski");
        tap(languages, R.id.languages_recycler, R.id.country_name, "Dansk");
        press(languages, R.id.languages_continue_btn);
        assertEquals(2, host.languages.size());
        assertEquals(8L, (long) host.languages.get(0).getId());
        assertEquals(19L, (long) host.languages.get(1).getId());
    }

    @Test
    public void multiCountryPickerMovesTappedCountriesToTheChosenOnesAndHandsThemBack() {
        signIn("multi@example.com", "secret", "Mia");
        SettingsScreens s = new SettingsScreens(main(false));
        PickerHostFragment host = host(s);
        java.util.List<Country> chosen = new ArrayList<>();
        for (Country c : s.activity.getCountries()) {
            if (c.getIso().equals("at")) {
                chosen.add(c);
            }
        }

        Dialog dialog = show(host, CountryPickerFragment.newInstance(chosen));
        assertEquals(1, count(dialog, R.id.selected_countries_recycler));
        assertEquals(14, count(dialog, R.id.countries_recycler));
        tap(dialog, R.id.countries_recycler, R.id.country_name, "Poland");
        await(() -> count(dialog, R.id.countries_recycler) == 13);
        assertEquals(2, count(dialog, R.id.selected_countries_recycler));
        press(dialog, R.id.countries_save_btn);
        assertEquals(2, host.countries.size());
        assertEquals("at", host.countries.get(0).getIso());
        assertEquals("pl", host.countries.get(1).getIso());
        // The caller's own list is not changed by the picker.
        assertEquals(1, chosen.size());
    }

    private static void follow(cz.pritanex.pritanex.model.User me, int otherId) {
        android.os.Bundle data = new android.os.Bundle();
        data.putLong(DoFavouriteUserEndpoint.DATA_USER_ID, me.getId());
        data.putString(DoFavouriteUserEndpoint.DATA_HASH, me.getHash());
        data.putLong(DoFavouriteUserEndpoint.DATA_OTHER_USER_ID, otherId);
        new DownloadTask(RuntimeEnvironment.getApplication()).setData(data).execute(new DoFavouriteUserEndpoint());
        await(() -> TestServer.follows((int) me.getId(), otherId));
    }

    @Test
    public void friendsPickerListsFollowedUsersSearchesThemAndHandsTheTaggedOnesBack() {
        Object[] otto = TestServer.newUser("otto-friend@example.com", "x");
        TestServer.setName((Integer) otto[0], "Otto", "Friend");
        Object[] bert = TestServer.newUser("bert-friend@example.com", "x");
        TestServer.setName((Integer) bert[0], "Bert", "Friend");
        cz.pritanex.pritanex.model.User me = signIn("tagger@example.com", "secret", "Tom");
        follow(me, (Integer) otto[0]);
        follow(me, (Integer) bert[0]);
        PickerHostFragment host = host(new SettingsScreens(main(false)));

        Dialog dialog = show(host, FriendsPickerFragment.newInstance(new ArrayList<TopProfile>()));
        await(() -> count(dialog, R.id.friends_recycler) == 2);
        search(dialog, R.id.friends_input, "bert");
        await(() -> count(dialog, R.id.friends_recycler) == 1);
        row(dialog.getWindow().getDecorView(), R.id.friends_recycler, R.id.users_item_name, "Bert Friend")
                .findViewById(R.id.tag_btn).performClick();
        idle();
        assertEquals(1, count(dialog, R.id.selected_friends_recycler));
        press(dialog, R.id.friends_save_btn);
        assertEquals(1, host.friends.size());
        assertEquals((long) (Integer) bert[0], (long) host.friends.get(0).getUser().getId());
    }

    @Test
    public void gpsPickerSearchesPlacesAndHandsTheChosenOneBack() {
        signIn("gps-tagger@example.com", "secret", "Gus");
        PickerHostFragment host = host(new SettingsScreens(main(false)));

        Dialog dialog = show(host, GpsPickerFragment.newInstance(null));
        search(dialog, R.id.search_text, "vl");
        assertEquals(0, count(dialog, R.id.gps_recycler));
        search(dialog, R.id.search_text, "vltava");
        await(() -> count(dialog, R.id.gps_recycler) >= 1);
        row(dialog.getWindow().getDecorView(), R.id.gps_recycler, R.id.blog_list_item_name, "Vltava 12 Trout water").performClick();
        idle();
        press(dialog, R.id.gps_save_btn);
        assertNotNull(host.gps);
        assertEquals("Vltava 12 Trout water", host.gps.getName());
    }

    @Test
    public void categoryPickersAndTheDatePickerHandBackThePick() {
        signIn("cats@example.com", "secret", "Cat");
        PickerHostFragment host = host(new SettingsScreens(main(false)));

        Dialog blog = show(host, CategoryPickerFragment.newInstance((Category) null));
        String techniques = RuntimeEnvironment.getApplication().getString(R.string.blog_type_techniques);
        tap(blog, R.id.fishings_recycler, R.id.fishing_name, techniques);
        press(blog, R.id.fishings_save_btn);
        assertEquals(3, host.category.id);

        Dialog bazaar = show(host, BazzarCategoryPickerFragment.newInstance(null, false));
        GridLayout grid = bazaar.findViewById(R.id.add_bazzar_category_grid);
        assertEquals(6, grid.getChildCount());
        BazzarCategoryRadio reels = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            BazzarCategoryRadio radio = (BazzarCategoryRadio) grid.getChildAt(i);
            if (Long.valueOf(2).equals(radio.getCategoryId())) {
                reels = radio;
            }
        }
        assertNotNull(reels);
        reels.performClick();
        idle();
        press(bazaar, R.id.fishings_save_btn);
        assertEquals("Reels", host.bazzarCategory.getName());

        Dialog spots = show(host, SpotCategoryPickerFragment.newInstance(11L));
        assertTrue(spots.findViewById(R.id.spot_category_save).isEnabled());
        press(spots, R.id.spot_category_save);
        assertEquals(11L, (long) host.spotCategory.getId());
        assertEquals(0, host.spotPosition);

        DatePickerDialog date = (DatePickerDialog) show(host, DatePickerFragment.newInstance(false));
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        assertTrue(date.getDatePicker().getMinDate() >= today.getTimeInMillis());
        Calendar in10 = Calendar.getInstance();
        in10.add(Calendar.DAY_OF_MONTH, 10);
        date.updateDate(in10.get(Calendar.YEAR), in10.get(Calendar.MONTH), in10.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(String.format(Locale.getDefault(), "%02d.%02d.%d", in10.get(Calendar.DAY_OF_MONTH),
                in10.get(Calendar.MONTH) + 1, in10.get(Calendar.YEAR)), host.date);
    }
}
