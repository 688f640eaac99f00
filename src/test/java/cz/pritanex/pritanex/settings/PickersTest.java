package cz.pritanex.pritanex.settings;

import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.settings.SettingsScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.model.DaoSession;

/**
 * Job 7: the lookup lists the pickers read are stored, and a later screen reads them from the
 * database. The pickers themselves are tested from the screens that open them.
 */
@RunWith(AppTestRunner.class)
public class PickersTest {

    private static Intent main(boolean first) {
        Intent intent = MainActivity.createIntent(RuntimeEnvironment.getApplication(), MainActivity.START_POINT_MENU, null);
        intent.putExtra(MainActivity.ARG_MAIN, first);
        return intent;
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
}
