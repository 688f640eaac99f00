/*
 * Runs the bazaar's user jobs end to end against the replacement API server: browsing and paging a
 * country's ads, filtering and searching them, reading one ad and acting on it, adding an ad, and
 * managing one's own ads. Each test seeds the server through TestServer, logs in and opens the
 * bazaar with BazaarKit's helpers, and drives the screens by clicks and typed text. It then checks
 * both the names the list shows and the records the server holds. Server records come back as JSON
 * text and are read by small helpers that turn checked exceptions into assertion errors. Screens
 * load asynchronously, so nearly every check waits through Steps.await.
 */
package cz.pritanex.pritanex.bazaar;

import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.Steps.find;
import static cz.pritanex.pritanex.bazaar.BazaarKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.Steps;
import cz.pritanex.pritanex.activity.AddAboutPhotoActivity;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.AdvancedGalleryPagerDialog;
import cz.pritanex.pritanex.dialog.BazzarActionMenuDialogFragment;
import cz.pritanex.pritanex.dialog.BazzarDetailMenuDialogFragment;
import cz.pritanex.pritanex.dialog.BazzarExtendedDialog;
import cz.pritanex.pritanex.dialog.BazzarMenuDialogFragment;
import cz.pritanex.pritanex.dialog.ReportMenuDialogFragment;
import cz.pritanex.pritanex.fragment.AddBazzarFragment;
import cz.pritanex.pritanex.fragment.BazzarDetailFragment;
import cz.pritanex.pritanex.fragment.BazzarFilterFragment;
import cz.pritanex.pritanex.fragment.BazzarItemStatePickerFragment;
import cz.pritanex.pritanex.fragment.CountryPickerFragment;
import cz.pritanex.pritanex.fragment.BazzarSubCategoryPickerFragment;
import cz.pritanex.pritanex.model.Country;

/** The bazaar's jobs as a user runs them, one test each. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BazaarJobsTest {

    /** Waits for the start's own country choice to settle: the user's country when it has ads, else the first one. */
    static void settle(MainActivity a) throws Exception {
        // The start only counts as having chosen once the filters hold id_country and at least one
        // country is marked active.
        await(() -> market(a).getFilters().containsKey("id_country") && a.getCountries().stream().anyMatch(Country::isActive));
        // The real-time pause gives background work started by that choice time to post, and idle
        // then runs what it posted.
        Thread.sleep(500);
        idle();
    }

    /** Once the start's own choice has settled, picks another country in the header's picker. */
    static void chooseCountry(MainActivity a, String name) throws Exception {
        // Waiting for the start's own choice first makes the pick below the latest country choice.
        settle(a);
        Steps.pick(a, header(a).findViewById(R.id.country_container), CountryPickerFragment.class,
                R.id.countries_recycler, R.id.country_name, R.id.countries_save_btn, name);
    }

    static View click(View v) {
        // Asserting the result fails the test at once when the view has no click listener, instead
        // of later on a screen that never changed.
        assertTrue(v.performClick());
        idle();
        return v;
    }

    /**
     * All ads of one call belong to one new seller named from the prefix; ad i is named prefix-i.
     */
    static String sellerAds(String prefix, int country, int... prices) throws Exception {
        Object[] seller = TestServer.newUser(prefix + "-seller@example.com", "secret");
        for (int i = 0; i < prices.length; i++) {
            // The fifth and sixth arguments alternate by index: 1 and 11 for even i, 2 and 21 for
            // odd i. The last argument cycles 0, 1, 2, so for four ads it takes the values 0, 1,
            // 2, 0.
            int id = TestServer.newBazzar((Integer) seller[0], prefix + "-" + i, prices[i], country, 1 + i % 2, 11 + (i % 2) * 10, i % 3);
            // Ad i is created i minutes into the same hour, so a higher index is newer; with 23
            // ads, hu-22 is the newest.
            TestServer.setCreated(id, String.format("2026-01-01 10:%02d:00", i));
        }
        return prefix;
    }

    @Test
    public void browseAdsOfACountryPageByPageAndByCategory() throws Exception {
        // Twenty-three ads are more than the twenty of the first page, so scrolling must load the
        // last three.
        int[] prices = new int[23];
        Arrays.fill(prices, 100);
        sellerAds("hu", 100, prices);
        // One ad in another country, which the prefix check after the country choice must not see.
        sellerAds("pl", 178, 100);
        logIn("browse@example.com");
        MainActivity a = openBazaar();
        chooseCountry(a, "Hungary");
        await(() -> names(a).size() == 20 && names(a).stream().allMatch(n -> n.startsWith("hu-")));
        // The list is newest first: hu-22 was created last.
        assertEquals("hu-22", names(a).get(0));

        RecyclerView recycler = recycler(a);
        layout(recycler);
        // Scrolling to the last row, with a layout pass before and after, is what asks for the
        // next page.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        layout(recycler);
        await(() -> names(a).size() == 23);
        assertEquals("hu-0", names(a).get(22));

        // Category 2 holds the odd-indexed ads, hu-1 to hu-21, which are 11 of the 23.
        pickCategory(a, header(a).findViewById(R.id.category_container), 2);
        await(() -> names(a).size() == 11);
        assertTrue(names(a).containsAll(Arrays.asList("hu-1", "hu-21")));
    }

    @Test
    public void filterAdsByOrderPriceStateAndSearchText() throws Exception {
        sellerAds("hr", 55, 300, 100, 500, 200);
        logIn("filter@example.com");
        MainActivity a = openBazaar();
        chooseCountry(a, "Croatia");
        // Before any filter is applied, the four ads come newest first.
        await(() -> names(a).equals(Arrays.asList("hr-3", "hr-2", "hr-1", "hr-0")));

        RecyclerView recycler = recycler(a);
        layout(recycler);
        // In this list, adapter position 0 is the row with the filter and search controls; ads
        // start at position 1.
        click(recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.filter_container));
        BazzarFilterFragment filter = (BazzarFilterFragment) find(a.getSupportFragmentManager(), BazzarFilterFragment.class);
        // Cheapest first with a lowest price of 150 drops hr-1 (100) and orders the rest as hr-3
        // (200), hr-0 (300), hr-2 (500).
        click(filter.getView().findViewById(R.id.bazzar_filter_from_cheap));
        ((EditText) filter.getView().findViewById(R.id.bazzar_filter_price_from)).setText("150");
        click(filter.getView().findViewById(R.id.bazzar_filter_search));
        awaitEquals(Arrays.asList("hr-3", "hr-0", "hr-2"), () -> names(a));

        // The price stays; item states are 0, 1, 2, 0 in order of the ads.
        layout(recycler(a));
        // The list was rebuilt, so the row and the filter fragment are looked up again.
        click(recycler(a).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.filter_container));
        filter = (BazzarFilterFragment) find(a.getSupportFragmentManager(), BazzarFilterFragment.class);
        click(filter.getView().findViewById(R.id.bazzar_filter_from_expensive));
        // Most expensive first, state 0, and the price limit kept from before leave hr-0 (300) and
        // then hr-3 (200).
        click(filter.getView().findViewById(R.id.bazzar_filter_state_0));
        click(filter.getView().findViewById(R.id.bazzar_filter_search));
        awaitEquals(Arrays.asList("hr-0", "hr-3"), () -> names(a));

        layout(recycler(a));
        ((EditText) recycler(a).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.search_input)).setText("hr-3");
        // The list asks once typing has paused for a second (of the clock and of the looper).
        Thread.sleep(1000);
        // The sleep covers the wall clock and idleFor covers the looper clock, so both pass the
        // one-second pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        awaitEquals(Arrays.asList("hr-3"), () -> names(a));
    }

    @Test
    public void readAnAdSaveItFollowTheSellerReportShareAndOpenItsPhotos() throws Exception {
        sellerAds("it", 109, 750);
        // BazaarKit's logIn returns the new user's server id, which the checks below compare
        // against server records.
        int me = logIn("reader@example.com");
        MainActivity a = openBazaar();
        chooseCountry(a, "Italy");
        await(() -> names(a).equals(Arrays.asList("it-0")));
        int adId = market(a).getBazzarItem(0).getId().intValue();
        // The seller's id is read from the ad's server record for the follow check.
        int seller = new JSONObject(TestServer.item(adId)).getInt("user");
        // The angle brackets let the test see that the detail shows them escaped instead of
        // rendering them as markup.
        TestServer.setItemData(adId, "text", "Rod <b>like new</b>");

        RecyclerView recycler = recycler(a);
        layout(recycler);
        // Position 1 is the first ad, because position 0 holds the filter row.
        click(recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bazzar_list_item_container));
        await(() -> find(a.getSupportFragmentManager(), BazzarDetailFragment.class) != null);
        BazzarDetailFragment detail = (BazzarDetailFragment) find(a.getSupportFragmentManager(), BazzarDetailFragment.class);
        View v = detail.getView();
        await(() -> ((TextView) v.findViewById(R.id.blog_detail_name)).getText().toString().equals("it-0"));
        assertEquals("750 EUR", ((TextView) v.findViewById(R.id.price)).getText().toString());
        // The description is plain text: its tags show as typed.
        WebView description = (WebView) ((ViewGroup) v.findViewById(R.id.blog_detail_footer_content)).getChildAt(1);
        // The description is the footer's second child, loaded as HTML data in which the stored
        // tags appear escaped.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Rod &lt;b&gt;like new&lt;/b&gt;"));

        click(v.findViewById(R.id.blog_detail_fav));
        // saved_by is checked as text, so the user's id only has to occur somewhere in the array's
        // string.
        await(() -> savedBy(adId).contains(String.valueOf(me)));

        click(v.findViewById(R.id.foollow_btn));
        // Once the follow reaches the server, the following button shows.
        await(() -> TestServer.follows(me, seller));
        assertEquals(View.VISIBLE, v.findViewById(R.id.following_btn).getVisibility());

        // The toolbar's tools button opens the detail's menu as a child dialog fragment of the
        // detail.
        click(a.findViewById(R.id.home_tools));
        DialogFragment menu = (DialogFragment) detail.getChildFragmentManager().findFragmentByTag(BazzarDetailMenuDialogFragment.class.getSimpleName());
        click(menu.getDialog().findViewById(R.id.gallery_menu_report));
        DialogFragment report = (DialogFragment) detail.getChildFragmentManager().findFragmentByTag(ReportMenuDialogFragment.class.getSimpleName());
        report.getDialog().findViewById(R.id.gallery_report_2).performClick();
        click(report.getDialog().findViewById(R.id.menu_send));
        // reports is absent until the first report, so the await keeps polling until the array
        // holds a report of type 2.
        await(() -> reports(adId).contains("\"type\":2"));

        String link = Steps.sharedLink(a, detail, v.findViewById(R.id.blog_detail_share));
        // The shared link must carry the ad's id as the first query parameter of the bazaar path.
        assertTrue(link, link.contains("/bazzar/?id=" + adId + "&"));

        // A tap on the photo pager opens the gallery pager dialog as a child fragment of the
        // detail.
        Steps.touch(v.findViewById(R.id.blog_detail_pager));
        assertNotNull(detail.getChildFragmentManager().findFragmentByTag(AdvancedGalleryPagerDialog.class.getSimpleName()));
    }

    static String savedBy(int adId) {
        try {
            // Wrapping the checked JSON exception lets this helper be called inside await's
            // lambdas.
            return new JSONObject(TestServer.item(adId)).getJSONArray("saved_by").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String reports(int adId) {
        try {
            // optJSONArray gives null when the record has no reports, and String.valueOf turns
            // that null into the text "null".
            return String.valueOf(new JSONObject(TestServer.item(adId)).optJSONArray("reports"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String photo() {
        // An 8 by 8 picture, compressed to JPEG and Base64-encoded, which is the form the photo
        // screen hands over.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    static void pickPhoto(MainActivity a, AddBazzarFragment add) {
        // Storage permission is granted first so the click starts the photo screen, as the next
        // lines expect.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(add.getView().findViewById(R.id.first_photo_btn));
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(AddAboutPhotoActivity.class.getName(), picker.getComponent().getClassName());
        // What the photo screen leaves after the cropper: the encoded picture, then its answer.
        AddAboutPhotoActivity.Companion.setImage(photo());
        // The answer with type 1 reaches the activity as the photo screen's result; the saved ad
        // later shows type_1 as 1.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("type", 1));
        idle();
    }

    @Test
    public void addAnAdWithPhotoCountryCategoriesStateAndTexts() throws Exception {
        // Another seller's ad in the Czech Republic: the page opens on the user's own country.
        sellerAds("cz", 58, 90);
        int me = logIn("adder@example.com");
        MainActivity a = openBazaar();
        settle(a);
        // The seeded ad appears because the country the start settles on is the one that ad was
        // placed in.
        await(() -> names(a).contains("cz-0"));

        AddBazzarFragment add = openAddForm(a);
        View v = add.getView();
        // The form opens on the country the bazaar shows.
        await(() -> ((TextView) v.findViewById(R.id.add_bazzar_country)).getText().toString().equals("Czech Republic"));

        pickPhoto(a, add);
        // all_photos becomes visible once a photo is attached.
        assertEquals(View.VISIBLE, v.findViewById(R.id.all_photos).getVisibility());

        // Category 3 is stored as ;3; and its subcategory Wobblers as ;31;, each wrapped in
        // semicolons, as the server checks below show.
        pickCategory(a, v.findViewById(R.id.add_bazzar_parent_category), 3);
        assertEquals("Baits and lures", ((TextView) v.findViewById(R.id.add_bazzar_parent_category)).getText().toString());
        Steps.pick(a, v.findViewById(R.id.add_bazzar_category), BazzarSubCategoryPickerFragment.class,
                R.id.fishings_recycler, R.id.fishing_name, R.id.fishings_save_btn, "Wobblers");
        assertEquals("Wobblers", ((TextView) v.findViewById(R.id.add_bazzar_category)).getText().toString());
        Steps.pick(a, v.findViewById(R.id.add_bazzar_state), BazzarItemStatePickerFragment.class,
                R.id.fishings_recycler, R.id.fishing_name, R.id.fishings_save_btn, a.getString(R.string.bazzar_state_used));

        ((EditText) v.findViewById(R.id.add_bazzar_name)).setText("Fresh wobbler");
        ((EditText) v.findViewById(R.id.add_bazzar_price)).setText("120");
        ((EditText) v.findViewById(R.id.add_bazzar_desc)).setText("Never used");
        ((EditText) v.findViewById(R.id.add_bazzar_city)).setText("Pilsen");
        click(v.findViewById(R.id.add_bazzar_save));

        // The ad counts as created once the server holds exactly one bazzar item of this user.
        await(() -> TestServer.itemsOf("bazzar", me).size() == 1);
        JSONObject ad = new JSONObject(TestServer.item(TestServer.itemsOf("bazzar", me).get(0)));
        assertEquals("Fresh wobbler", ad.getString("name"));
        assertEquals(120, ad.getInt("price"));
        assertEquals(58, ad.getInt("id_country"));
        assertEquals(";3;", ad.getString("id_category_parent"));
        assertEquals(";31;", ad.getString("id_category"));
        assertEquals("Pilsen", ad.getString("city"));
        assertEquals(1, ad.getInt("type_1"));
        // The uploaded photo is stored as a path under /img/.
        assertTrue(ad.getString("image_1").contains("/img/"));
        // Back in the list, the new ad shows first.
        await(() -> list(a) != null && market(a).getBazzarItems().size() > 0 && names(a).get(0).equals("Fresh wobbler"));
    }

    @Test
    public void manageOwnAdsExtendEditAndDelete() throws Exception {
        int me = logIn("manager@example.com");
        // Two ads of the user's own in one country: first gets a creation time, and second gets an
        // end that has already passed, which makes it the expired one.
        int first = TestServer.newBazzar(me, "Old reel", 40, 182, 2, 21, 2);
        int second = TestServer.newBazzar(me, "Old net", 15, 182, 6, 61, 1);
        TestServer.setCreated(first, "2026-01-01 10:00:00");
        TestServer.setActiveUntil(second, "2026-01-02 10:00:00");
        MainActivity main = openBazaar();

        // The own-ads list opens through the add button's menu and its edit entry, as a new
        // MainActivity started for a result.
        click(list(main).getView().findViewById(R.id.add_to_blog));
        DialogFragment menu = (DialogFragment) list(main).getChildFragmentManager().findFragmentByTag(BazzarMenuDialogFragment.class.getSimpleName());
        click(menu.getDialog().findViewById(R.id.gallery_menu_edit));
        MainActivity a = open(shadowOf(main).getNextStartedActivityForResult().intent);
        // Old net comes first in the own list.
        await(() -> names(a).equals(Arrays.asList("Old net", "Old reel")));

        // Extend the expired one, which says so.
        RecyclerView recycler = recycler(a);
        layout(recycler);
        // The expired ad's row shows a state line asking for it to be activated.
        TextView state = recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bazzar_list_item_state_desc);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals("- please active your ad", state.getText().toString());
        // manage_blog_delete opens the row's action menu, which holds extend, edit and delete.
        click(recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.manage_blog_delete));
        DialogFragment actions = (DialogFragment) list(a).getChildFragmentManager().findFragmentByTag(BazzarActionMenuDialogFragment.class.getSimpleName());
        click(actions.getDialog().findViewById(R.id.extent));
        // The confirmation is the latest plain dialog; both extend and delete confirm with the
        // delete_about_d_delete button.
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.delete_about_d_delete));
        // active_until is compared as text, which orders the year-month-day form by date.
        await(() -> activeUntil(second).compareTo("2026-02-01") > 0);
        await(() -> find(a.getSupportFragmentManager(), BazzarExtendedDialog.class) != null);

        // Edit the other one's name.
        layout(recycler(a));
        click(recycler(a).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.manage_blog_delete));
        actions = (DialogFragment) list(a).getChildFragmentManager().findFragmentByTag(BazzarActionMenuDialogFragment.class.getSimpleName());
        click(actions.getDialog().findViewById(R.id.edit));
        await(() -> find(a.getSupportFragmentManager(), AddBazzarFragment.class) != null);
        AddBazzarFragment edit = (AddBazzarFragment) find(a.getSupportFragmentManager(), AddBazzarFragment.class);
        EditText name = edit.getView().findViewById(R.id.add_bazzar_name);
        // Waits until the form shows the stored name before replacing it.
        await(() -> name.getText().toString().equals("Old reel"));
        name.setText("Good reel");
        click(edit.getView().findViewById(R.id.add_bazzar_save));
        await(() -> nameOf(first).equals("Good reel"));
        await(() -> list(a) != null && names(a).contains("Good reel"));

        // Delete it.
        layout(recycler(a));
        // The edited ad's row is found by name, because its position may change after the edit.
        int row = names(a).indexOf("Good reel");
        click(recycler(a).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.manage_blog_delete));
        actions = (DialogFragment) list(a).getChildFragmentManager().findFragmentByTag(BazzarActionMenuDialogFragment.class.getSimpleName());
        click(actions.getDialog().findViewById(R.id.delete));
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.delete_about_d_delete));
        // nameOf gives null once the server no longer has the item.
        await(() -> nameOf(first) == null);
        await(() -> names(a).equals(Arrays.asList("Old net")));
    }

    static String activeUntil(int id) {
        try {
            return new JSONObject(TestServer.item(id)).getString("active_until");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String nameOf(int id) {
        try {
            String item = TestServer.item(id);
            // item returns null for an item that has been deleted.
            return item == null ? null : new JSONObject(item).getString("name");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
