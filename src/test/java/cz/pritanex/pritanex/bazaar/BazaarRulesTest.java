/*
 * Checks the bazaar's rules through the app and the test server. It covers the ad form's checks on
 * save, item state names, server refusals on another user's ad and hidden expired ads, the
 * saved-ads list and its removal, the filter's empty state and reset, and where gear-search links
 * lead. Most tests log a user in through BazaarKit, open MainActivity on the bazaar page, click
 * real views and read toasts and TestServer state. The server test instead calls endpoints through
 * DownloadTask, and the link test hands BazzarLinkUtils a dynamic-proxy MainActivityCallback.
 */
package cz.pritanex.pritanex.bazaar;

import static cz.pritanex.pritanex.Steps.session;
import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.Steps.find;
import static cz.pritanex.pritanex.bazaar.BazaarJobsTest.click;
import static cz.pritanex.pritanex.bazaar.BazaarKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.Steps;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.BazzarMenuDialogFragment;
import cz.pritanex.pritanex.fragment.AddBazzarFragment;
import cz.pritanex.pritanex.fragment.BazzarFilterFragment;
import cz.pritanex.pritanex.fragment.BazzarItemStatePickerFragment;
import cz.pritanex.pritanex.fragment.BazzarSubCategoryPickerFragment;
import cz.pritanex.pritanex.fragment.CountryPickerFragment;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.model.BazzarItem;
import cz.pritanex.pritanex.model.BazzarState;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.AddBazzarEndpoint;
import cz.pritanex.pritanex.rest.BaseEndpoint;
import cz.pritanex.pritanex.rest.BazzarListEndpoint;
import cz.pritanex.pritanex.rest.DeleteBazzarEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.BazzarLinkUtils;

/** The rules, branches and refusals the bazaar's jobs rest on. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BazaarRulesTest {

    /**
     * ShadowToast keeps the latest toast until it is reset, so this can return text from an
     * earlier step.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theAddFormCatchesMissingFieldsInOrderAndSendsNothing() throws Exception {
        int me = logIn("checks@example.com");
        MainActivity a = openBazaar();
        AddBazzarFragment add = openAddForm(a);
        View v = add.getView();
        // The form's country must read Czech Republic, the country logIn set on the account,
        // before save is pressed.
        await(() -> ((android.widget.TextView) v.findViewById(R.id.add_bazzar_country)).getText().toString().equals("Czech Republic"));

        // With nothing filled in, save asks for a photo first.
        click(v.findViewById(R.id.add_bazzar_save));
        assertEquals(a.getString(R.string.gps_add_alert_first_photo), toast());

        BazaarJobsTest.pickPhoto(a, add);
        // With a photo picked and the country cleared, the country check comes next. The order is
        // therefore photo, then country, then the remaining required fields.
        click(v.findViewById(R.id.add_bazzar_country_clear));
        click(v.findViewById(R.id.add_bazzar_save));
        assertEquals("Choose country", toast());

        Steps.pick(a, v.findViewById(R.id.add_bazzar_country), CountryPickerFragment.class,
                R.id.countries_recycler, R.id.country_name, R.id.countries_save_btn, "Czech Republic");
        click(v.findViewById(R.id.add_bazzar_save));
        assertEquals(a.getString(R.string.required_fields), toast());
        // Clears the recorded toasts, so the required_fields check below must come from a new
        // toast and not this one.
        ShadowToast.reset();

        // Each further field alone still leaves the form incomplete.
        pickCategory(a, v.findViewById(R.id.add_bazzar_parent_category), 5);
        Steps.pick(a, v.findViewById(R.id.add_bazzar_category), BazzarSubCategoryPickerFragment.class,
                R.id.fishings_recycler, R.id.fishing_name, R.id.fishings_save_btn, "Waders");
        Steps.pick(a, v.findViewById(R.id.add_bazzar_state), BazzarItemStatePickerFragment.class,
                R.id.fishings_recycler, R.id.fishing_name, R.id.fishings_save_btn, a.getString(R.string.bazzar_state_for_parts));
        ((EditText) v.findViewById(R.id.add_bazzar_name)).setText("Waders");
        ((EditText) v.findViewById(R.id.add_bazzar_price)).setText("0");
        ((EditText) v.findViewById(R.id.add_bazzar_desc)).setText("Leaky");
        click(v.findViewById(R.id.add_bazzar_save));
        assertEquals(a.getString(R.string.required_fields), toast());

        // A parent category chosen anew drops the sub-category of the old one; cleared, it hides the sub-categories.
        pickCategory(a, v.findViewById(R.id.add_bazzar_parent_category), 6);
        // Once category 6 replaces 5, the sub-category button shows its placeholder text again
        // instead of Waders.
        assertEquals(a.getString(R.string.bazzar_subcategories), ((android.widget.Button) v.findViewById(R.id.add_bazzar_category)).getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.add_bazzar_category_cont).getVisibility());
        click(v.findViewById(R.id.add_bazzar_parent_category_clear));
        assertEquals(View.GONE, v.findViewById(R.id.add_bazzar_category_cont).getVisibility());
        // The sleep gives any stray send time to reach the server before the check that this user
        // has no bazaar items there.
        Thread.sleep(300);
        assertTrue(TestServer.itemsOf("bazzar", me).isEmpty());
    }

    @Test
    public void itemStatesReadAsTheirNames() {
        android.content.Context c = app();
        // Codes 0, 1 and 2 map to the new, used and for-parts strings; an unknown code such as -1
        // gives an empty string.
        assertEquals(c.getString(R.string.bazzar_state_new), BazzarState.bazzarStateToString(c, 0));
        assertEquals(c.getString(R.string.bazzar_state_used), BazzarState.bazzarStateToString(c, 1));
        assertEquals(c.getString(R.string.bazzar_state_for_parts), BazzarState.bazzarStateToString(c, 2));
        assertEquals("", BazzarState.bazzarStateToString(c, -1));
    }

    /**
     * Runs an endpoint through DownloadTask and returns its outcome. When post is true the bundle
     * goes as body data; otherwise it goes as query parameters.
     */
    private static Object call(BaseEndpoint endpoint, Bundle data, boolean post) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        DownloadTask task = new DownloadTask(app()).setCallback(new RestCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                // A success with no body becomes "ok", so the await below still ends.
                result.set(o == null ? "ok" : o);
            }

            @Override
            public void onError(String error) {
                // Errors are wrapped in an Exception, so callers can tell them apart from results
                // with instanceof.
                result.set(new Exception(String.valueOf(error)));
            }
        });
        (post ? task.setData(data) : task.setParameters(data)).execute(endpoint);
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void theServerRefusesChangesToAnotherUsersAdAndHidesExpiredAdsFromOthers() throws Exception {
        Object[] owner = TestServer.newUser("owner@example.com", "secret");
        Object[] other = TestServer.newUser("other@example.com", "secret");
        // newUser returns an array whose first element is the user's id, and each request below
        // starts from the bundle Steps.session gives for the acting user.
        int ad = TestServer.newBazzar((Integer) owner[0], "sk-kept", 10, 202, 1, 11, 0);
        int old = TestServer.newBazzar((Integer) owner[0], "sk-expired", 10, 202, 1, 11, 0);
        // Setting active-until on the second ad is the only thing that sets it apart from the
        // first in the listings below.
        TestServer.setActiveUntil(old, "2020-01-01 00:00:00");

        Bundle delete = session(other);
        delete.putLong("id", ad);
        // Delete and edit sent by the non-owner must both come back as errors, and the ad must
        // keep its name.
        assertTrue(call(new DeleteBazzarEndpoint(), delete, true) instanceof Exception);
        Bundle edit = session(other);
        edit.putString("name", "taken");
        assertTrue(call(new AddBazzarEndpoint((long) ad), edit, true) instanceof Exception);
        assertEquals("sk-kept", new JSONObject(TestServer.item(ad)).getString("name"));

        Bundle query = session(other);
        // The other user asks for 202, the value both ads were created with, and sees only the ad
        // that kept its active-until untouched.
        query.putString("ids_country", "202;");
        List<String> seen = new ArrayList<>();
        for (Object item : (List<?>) call(new BazzarListEndpoint(new ArrayList<>(), new ArrayList<>(), false), query, false)) {
            seen.add(((BazzarItem) item).getName());
        }
        assertEquals(Arrays.asList("sk-kept"), seen);

        Bundle mine = session(owner);
        // When the owner asks for their own ads with id_user_show, both come back, the expired one
        // included.
        mine.putLong("id_user_show", ((Integer) owner[0]).longValue());
        assertEquals(2, ((List<?>) call(new BazzarListEndpoint(new ArrayList<>(), new ArrayList<>(), false), mine, false)).size());

        Bundle gone = session(owner);
        gone.putLong("id", ad);
        // The owner's first delete returns 1; repeating it fails because the ad no longer exists.
        assertEquals(1, call(new DeleteBazzarEndpoint(), gone, true));
        assertTrue(call(new DeleteBazzarEndpoint(), gone, true) instanceof Exception);
    }

    @Test
    public void savedAdsListShowsTheSavedOnesAndRemovingOneUnsavesIt() throws Exception {
        int me = logIn("saver@example.com");
        Object[] seller = TestServer.newUser("saved-seller@example.com", "secret");
        int kept = TestServer.newBazzar((Integer) seller[0], "saved-boat", 900, 76, 4, 41, 1);
        int dropped = TestServer.newBazzar((Integer) seller[0], "saved-motor", 400, 76, 4, 42, 1);
        TestServer.newBazzar((Integer) seller[0], "not-saved", 50, 76, 4, 42, 1);
        // Only kept gets a creation time set; the list below expects saved-motor ahead of it, and
        // the unsaved third ad never appears.
        TestServer.setCreated(kept, "2026-01-01 10:00:00");
        TestServer.save(kept, me);
        TestServer.save(dropped, me);
        MainActivity main = openBazaar();

        click(list(main).getView().findViewById(R.id.add_to_blog));
        // The menu is found in the list fragment's child fragment manager under its simple class
        // name.
        DialogFragment menu = (DialogFragment) list(main).getChildFragmentManager().findFragmentByTag(BazzarMenuDialogFragment.class.getSimpleName());
        click(menu.getDialog().findViewById(R.id.gallery_menu_saved));
        // The saved entry starts a MainActivity for result; that intent is opened here as a second
        // activity.
        MainActivity a = open(shadowOf(main).getNextStartedActivityForResult().intent);
        awaitEquals(Arrays.asList("saved-motor", "saved-boat"), () -> names(a));

        RecyclerView recycler = recycler(a);
        layout(recycler);
        // Deleting row 0, saved-motor, and confirming in the dialog removes it from the list and
        // clears its saved-by entry on the server, while kept stays saved by this user.
        click(recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.manage_blog_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.delete_about_d_delete));
        awaitEquals(Arrays.asList("saved-boat"), () -> names(a));
        await(() -> BazaarJobsTest.savedBy(dropped).equals("[]"));
        assertEquals("[" + me + "]", BazaarJobsTest.savedBy(kept));

        // The recycler is laid out again before the next row is read, because the removal changed
        // its rows.
        layout(recycler(a));
        click(recycler(a).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.manage_blog_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.delete_about_d_delete));
        await(() -> names(a).isEmpty());
        // Refreshing the empty list is what brings up the no-results view.
        list(a).onRefresh();
        await(() -> list(a).getView().findViewById(R.id.manage_bazzar_no_results).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theFilterScreenShowsWhenNothingMatchesAndItsResetClearsTheChoice() throws Exception {
        Object[] seller = TestServer.newUser("pt-seller@example.com", "secret");
        TestServer.newBazzar((Integer) seller[0], "pt-rod", 80, 179, 1, 12, 1);
        logIn("empty@example.com");
        MainActivity a = openBazaar();
        BazaarJobsTest.chooseCountry(a, "Portugal");
        click(header(a).findViewById(R.id.filter_container));
        BazzarFilterFragment filter = (BazzarFilterFragment) find(a.getSupportFragmentManager(), BazzarFilterFragment.class);
        View v = filter.getView();
        assertEquals(View.GONE, v.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.bazzar_filter_search).getVisibility());

        ((EditText) v.findViewById(R.id.bazzar_filter_price_from)).setText("1000");
        await(() -> v.findViewById(R.id.bazzar_filter_search).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, v.findViewById(R.id.empty_layout).getVisibility());

        // The refresh button clears the price and selects the from_new and state_all options
        // again, after which the search button returns.
        click(v.findViewById(R.id.bazzar_filter_refresh));
        assertEquals("", ((EditText) v.findViewById(R.id.bazzar_filter_price_from)).getText().toString());
        assertTrue(v.findViewById(R.id.bazzar_filter_from_new).isSelected());
        assertTrue(v.findViewById(R.id.bazzar_filter_state_all).isSelected());
        await(() -> v.findViewById(R.id.bazzar_filter_search).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.empty_layout).getVisibility());
    }

    /**
     * Builds a MainActivityCallback through a dynamic proxy. getLoggedUser returns a user with id
     * 1, who has a UserInfo with the country only when one is given, and getLanguage returns the
     * given language. Every other method returns null, so a method with a primitive return type
     * would throw NullPointerException.
     */
    private static MainActivityCallback callbackOf(String country, String language) {
        User user = new User();
        user.setId(1);
        if (country != null) {
            UserInfo info = new UserInfo();
            info.setCountry(country);
            user.setUserInfo(info);
        }
        return (MainActivityCallback) Proxy.newProxyInstance(MainActivityCallback.class.getClassLoader(),
                new Class<?>[]{MainActivityCallback.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getLoggedUser":
                            return user;
                        case "getLanguage":
                            return language;
                        default:
                            return null;
                    }
                });
    }

    private static String linkFor(String country, String language) {
        return linkFor(country, language, "reel");
    }

    private static String linkFor(String country, String language, String query) {
        // Each call builds a fresh bare activity, so the intent read below is the one this call
        // started.
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        BazzarLinkUtils.Companion.openBazzarLink(activity, query, callbackOf(country, language));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData().toString();
    }

    @Test
    public void gearLinksGoToTheBazaarSiteInCzechiaSlovakiaAndSpainAndElsewhereToAShoppingSearch() {
        // The site path's language follows the country, not the user's language: cs for CZ and SK
        // and es for ES. Other countries get a shopping search in the user's language, and a user
        // with no country falls back to the CZ link.
        assertEquals("https://www.pritanex.com/cs/marketplace/search/?country=CZ&q=reel", linkFor("cz", "de"));
        assertEquals("https://www.pritanex.com/cs/marketplace/search/?country=SK&q=reel", linkFor("sk", "de"));
        assertEquals("https://www.pritanex.com/es/marketplace/search/?country=ES&q=reel", linkFor("es", "de"));
        assertEquals("https://www.google.com/search?tbm=shop&hl=de&q=reel&sclient=products-cc", linkFor("de", "de"));
        assertEquals("https://www.pritanex.com/cs/marketplace/search/?country=CZ&q=reel", linkFor(null, "en"));
        // A query with an ampersand is searched whole.
        assertEquals("Rod & reel", android.net.Uri.parse(linkFor("cz", "de", "Rod & reel")).getQueryParameter("q"));
    }
}
