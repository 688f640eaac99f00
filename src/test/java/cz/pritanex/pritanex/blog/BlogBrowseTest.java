/*
 * Robolectric UI tests that drive MainActivity's blog page against a TestServer. Each test seeds
 * users and posts on the server, opens the blog through BlogJobsTest.openBlog, taps views, and
 * polls with Steps.await until the page's post ids or the server's records show the expected
 * outcome. The helpers row and header force a 720×1280 layout pass on a RecyclerView so a bound
 * view holder can be found by adapter position, and ids reads the BlogFragment's current items
 * without the null loading row. Dialogs and pickers are looked up by their simple class name as a
 * tag in the owning fragment's child fragment manager.
 */
package cz.pritanex.pritanex.blog;

import static cz.pritanex.pritanex.Steps.click;
import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.Steps.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.Steps;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.AdvancedGalleryPagerDialog;
import cz.pritanex.pritanex.dialog.BlogInfoDialog;
import cz.pritanex.pritanex.dialog.BlogMenuDialogFragment;
import cz.pritanex.pritanex.dialog.ReportMenuDialogFragment;
import cz.pritanex.pritanex.fragment.BlogDetailFragment;
import cz.pritanex.pritanex.fragment.BlogFilterFragment;
import cz.pritanex.pritanex.fragment.BlogFragment;
import cz.pritanex.pritanex.fragment.BlogListFragment;
import cz.pritanex.pritanex.fragment.CategoryPickerFragment;
import cz.pritanex.pritanex.fragment.CountryPickerFragment;
import cz.pritanex.pritanex.fragment.SimpleBlogFilterFragment;
import cz.pritanex.pritanex.model.BlogItem;
import cz.pritanex.pritanex.model.User;

/** Jobs 1-3 beyond the plain list: its other modes, the two filter screens, and what a post's detail offers. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BlogBrowseTest {

    /**
     * Creates a user whose e-mail is the lower-cased first name plus System.nanoTime, so repeated
     * runs against the same server get a new address each time. The id is narrowed to int because
     * the TestServer helpers take int ids.
     */
    private static int author(String first) {
        return (int) Steps.user(first.toLowerCase() + System.nanoTime() + "@example.com", first).getId();
    }

    /** The laid-out row of a list whose label shows that text. */
    private static View row(View root, int listId, int labelId, String text) {
        // Walks the adapter positions one by one. Each pass scrolls to the position and forces a
        // measure and layout at 720×1280 px, which is the 360×640 dp screen of the @Config
        // qualifier at xhdpi's 2× density. That pass binds the holder for the position, so
        // findViewHolderForAdapterPosition can return it. Rows without the label view, such as
        // headers, are skipped, and the first trimmed label equal to text wins.
        RecyclerView list = root.findViewById(listId);
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(p);
            TextView label = h == null ? null : h.itemView.findViewById(labelId);
            if (label != null && label.getText().toString().trim().equals(text)) {
                return h.itemView;
            }
        }
        // Reaching the end without a match ends the test here, so callers never get null.
        throw new AssertionError("no row " + text);
    }

    /** The ids of the posts the blog page holds (without the list's loading row). */
    private static List<Long> ids(MainActivity a) {
        // A missing BlogFragment yields an empty list rather than a NullPointerException, so await
        // can keep polling while the page is rebuilt.
        List<Long> ids = new ArrayList<>();
        BlogFragment blog = find(a.getSupportFragmentManager(), BlogFragment.class);
        for (BlogItem item : blog == null ? new ArrayList<BlogItem>() : blog.getBlogItems()) {
            if (item != null) {
                ids.add(item.getId());
            }
        }
        return ids;
    }

    @Test
    public void filterByCategoryAndCityListsOnlyTheMatchingPosts() throws Exception {
        Steps.logIn("filterer");
        int author = author("Filip");
        // The town carries nanoTime, so posts seeded by other tests cannot share it.
        String town = "Town" + System.nanoTime();
        // "Pike soup" has both category 6 and the town, "Pike story" has the town but category 1,
        // and "Carp soup" has category 6 but no city. Only a filter that applies both conditions
        // leaves exactly wanted.
        int wanted = TestServer.newBlogPost(author, "Pike soup", 6, 58, 1, 1);
        int story = TestServer.newBlogPost(author, "Pike story", 1, 58, 1, 1);
        TestServer.newBlogPost(author, "Carp soup", 6, 58, 1, 1);
        TestServer.setItemData(wanted, "city", town);
        TestServer.setItemData(story, "city", town);
        // The null start data and false singlePage open the default blog page.
        MainActivity a = BlogJobsTest.openBlog(null, false);

        BlogJobsTest.openFilter(a);
        BlogFilterFragment filter = find(a.getSupportFragmentManager(), BlogFilterFragment.class);
        View f = filter.getView();
        String recipes = a.getString(R.string.blog_type_recipes);
        click(f.findViewById(R.id.gallery_filter_choose_category));
        // The category picker lives in the filter's child manager. Its rows are in the dialog
        // window, so row searches from the window's decor view rather than from a fragment view.
        DialogFragment picker = (DialogFragment) filter.getChildFragmentManager().findFragmentByTag(CategoryPickerFragment.class.getSimpleName());
        click(row(picker.requireDialog().getWindow().getDecorView(), R.id.fishings_recycler, R.id.fishing_name, recipes));
        click(picker.requireDialog().findViewById(R.id.fishings_save_btn));
        // The chosen category's label replaces the text of the button that opened the picker.
        assertEquals(recipes, ((TextView) f.findViewById(R.id.gallery_filter_choose_category)).getText().toString().trim());
        ((EditText) f.findViewById(R.id.blog_filter_item_city)).setText(town);
        click(f.findViewById(R.id.blog_filter_search));
        // The main screen comes back and lays out its pages again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Waiting for equality with a one-element list, not mere containment, shows that both
        // excluded posts are gone from the page.
        await(() -> ids(a).equals(Arrays.asList((long) wanted)));
        assertTrue(find(a.getSupportFragmentManager(), BlogFragment.class).hasFilters());

        // Opened again, the form shows the category kept in the filters, and its picker offers it
        // among the chosen ones only.
        BlogJobsTest.openFilter(a);
        BlogFilterFragment again = find(a.getSupportFragmentManager(), BlogFilterFragment.class);
        assertEquals(recipes, ((TextView) again.getView().findViewById(R.id.gallery_filter_choose_category)).getText().toString().trim());
        click(again.getView().findViewById(R.id.gallery_filter_choose_category));
        DialogFragment reopened = (DialogFragment) again.getChildFragmentManager().findFragmentByTag(CategoryPickerFragment.class.getSimpleName());
        // With one category chosen, the test expects 11 rows left in the main list and 1 in the
        // selected list.
        assertEquals(11, ((RecyclerView) reopened.requireDialog().findViewById(R.id.fishings_recycler)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) reopened.requireDialog().findViewById(R.id.selected_fishings_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void savedPostsOpenFromTheMenuAndHoldWhatTheUserSavedWhoeverWroteIt() throws Exception {
        // Both the followed author and the stranger have a saved post, and a third post is left
        // unsaved. The expected list therefore depends on saving, not on following.
        User me = Steps.logIn("saver");
        int followed = author("Fero");
        int stranger = author("Stan");
        TestServer.follow((int) me.getId(), followed);
        int first = TestServer.newBlogPost(followed, "Saved from a friend", 2, 58, 1, 1);
        int second = TestServer.newBlogPost(stranger, "Saved from a stranger", 2, 58, 1, 1);
        TestServer.newBlogPost(stranger, "Not saved", 2, 58, 1, 1);
        // Back-dating first makes it older than second, which is why the awaited order is second,
        // then first.
        TestServer.setCreated(first, "2020-01-01 10:00:00");
        TestServer.save(first, (int) me.getId());
        TestServer.save(second, (int) me.getId());
        MainActivity a = BlogJobsTest.openBlog(null, false);

        BlogListFragment list = find(a.getSupportFragmentManager(), BlogListFragment.class);
        click(list.getView().findViewById(R.id.blog_add));
        DialogFragment menu = (DialogFragment) list.getChildFragmentManager().findFragmentByTag(BlogMenuDialogFragment.class.getSimpleName());
        click(menu.getView().findViewById(R.id.gallery_menu_saved));
        // Robolectric records started activities instead of launching them. The intent given to
        // startActivityForResult is taken, and a second MainActivity is built from it by hand.
        Intent saved = shadowOf(a).getNextStartedActivityForResult().intent;
        MainActivity s = Robolectric.buildActivity(MainActivity.class, saved).setup().get();
        // idleFor advances the paused main looper by one second, so delayed work such as the saved
        // list's first load runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> ids(s).equals(Arrays.asList((long) second, (long) first)));

        // Its title replaces the list's header; the refresh prompt stays in the layout.
        View savedList = find(s.getSupportFragmentManager(), BlogListFragment.class).getView();
        // Once the title has replaced the header, the header container is expected to hold a
        // single child.
        assertEquals(1, ((ViewGroup) savedList.findViewById(R.id.blog_list_header)).getChildCount());
        assertNotNull(savedList.findViewById(R.id.blog_really_refresh));
    }

    @Test
    public void anotherUsersBlogShowsHisPostsUnderHisNameAndItsSimpleFilterOrdersThemByLikes() throws Exception {
        User me = Steps.logIn("visitor");
        int karel = author("Karel");
        // "Liked older" is back-dated and liked by me, "Newer" is not, and a third post belongs to
        // someone else. Date order puts newer first, likes order puts liked first, and the third
        // post must never appear.
        int liked = TestServer.newBlogPost(karel, "Liked older", 3, 58, 1, 1);
        int newer = TestServer.newBlogPost(karel, "Newer", 3, 58, 1, 1);
        TestServer.newBlogPost(author("Other"), "Not his", 3, 58, 1, 1);
        TestServer.setCreated(liked, "2020-01-01 10:00:00");
        TestServer.like(liked, (int) me.getId());
        // As a user's "blog" button opens it (UsersGalleryFragment.onGoToBlog).
        Bundle filters = new Bundle();
        // id_user_show limits the list to karel's posts, and order_by asks for date order. The
        // bundle sits under DATA_FILTERS with bind type BIND_TYPE_FILTER, and openBlog hands it to
        // MainActivity.createIntent.
        filters.putLong("id_user_show", karel);
        filters.putString("order_by", "date_time");
        Bundle start = new Bundle();
        start.putBundle(BlogFragment.DATA_FILTERS, filters);
        start.putInt(BlogFragment.BIND_TYPE, BlogFragment.BIND_TYPE_FILTER);
        MainActivity a = BlogJobsTest.openBlog(start, true);
        // openBlog has already waited for items, so the order is asserted at once, without
        // polling.
        assertEquals(Arrays.asList((long) newer, (long) liked), ids(a));
        View list = find(a.getSupportFragmentManager(), BlogListFragment.class).getView();
        // The header's user name is polled because it is filled after the list is already showing.
        await(() -> {
            TextView name = list.findViewById(R.id.gallery_header_user_name);
            return name != null && name.getText().toString().equals("Karel Angler");
        });

        // The fragment's filter handler is called directly. The idle then commits the
        // SimpleBlogFilterFragment transaction before it is looked up.
        find(a.getSupportFragmentManager(), BlogFragment.class).filterIconClicked();
        shadowOf(Looper.getMainLooper()).idle();
        View simple = find(a.getSupportFragmentManager(), SimpleBlogFilterFragment.class).getView();
        // Ordering by dislikes is for one's own blog only.
        assertEquals(View.GONE, simple.findViewById(R.id.blog_filter_from_dislikes).getVisibility());
        // Ordering from best should put liked, which has one like, ahead of newer, which has none.
        click(simple.findViewById(R.id.blog_filter_from_best));
        click(simple.findViewById(R.id.blog_filter_search));
        await(() -> ids(a).equals(Arrays.asList((long) liked, (long) newer)));
    }

    @Test
    public void theListHeaderRecommendsBloggersToFollow() throws Exception {
        User me = Steps.logIn("reader");
        int bohumil = author("Bohumil");
        TestServer.newBlogPost(bohumil, "Header post", 5, 58, 1, 1);
        MainActivity a = BlogJobsTest.openBlog(null, false);
        RecyclerView recycler = find(a.getSupportFragmentManager(), BlogListFragment.class).getView().findViewById(R.id.blog_list_recycler);
        // Each poll repeats the scroll, measure and layout, because the nested best_recycler may
        // still be unset or empty when the header is first bound. The wait ends once it has an
        // adapter holding at least one user.
        await(() -> {
            recycler.scrollToPosition(0);
            recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 720, 1280);
            RecyclerView.ViewHolder h = recycler.findViewHolderForAdapterPosition(0);
            RecyclerView best = h == null ? null : h.itemView.findViewById(R.id.best_recycler);
            return best != null && best.getAdapter() != null && best.getAdapter().getItemCount() > 0;
        });
        View header = recycler.findViewHolderForAdapterPosition(0).itemView;
        // row searches the nested recycler inside the header for Bohumil's entry, and its follow
        // button is tapped. Success is checked on the server rather than in the UI.
        click(row(header, R.id.best_recycler, R.id.users_item_name, "Bohumil Angler").findViewById(R.id.follow));
        await(() -> TestServer.follows((int) me.getId(), bohumil));
    }

    /** The list's header (adapter position 0), laid out. */
    private static View header(MainActivity a) {
        // Same forced layout as in row, for position 0 only. It returns null while that holder is
        // unbound, so callers can await a non-null header.
        RecyclerView recycler = find(a.getSupportFragmentManager(), BlogListFragment.class).getView().findViewById(R.id.blog_list_recycler);
        recycler.scrollToPosition(0);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 1280);
        RecyclerView.ViewHolder h = recycler.findViewHolderForAdapterPosition(0);
        return h == null ? null : h.itemView;
    }

    @Test
    public void aCountryChosenInTheHeaderListsItsPostsAndTheWorldTabAllOfThem() throws Exception {
        Steps.logIn("patriot");
        int author = author("Alois");
        // The two posts differ only in their country id, so the country chosen in the header
        // decides which of them shows.
        int home = TestServer.newBlogPost(author, "Home water", 1, 14, 1, 1);
        int abroad = TestServer.newBlogPost(author, "Abroad", 1, 58, 1, 1);
        // A later start, when the countries are stored: the header marks those with posts.
        MainActivity first = BlogJobsTest.openBlog(null, false);
        await(() -> first.getDaoSession().getCountryDao().count() > 0);
        // The second opening reads the countries the first one stored. header(a) is called afresh
        // at each use, because re-binding can give position 0 a new holder.
        MainActivity a = BlogJobsTest.openBlog(null, false);
        await(() -> header(a) != null);

        click(header(a).findViewById(R.id.blog_region_country));
        BlogListFragment list = find(a.getSupportFragmentManager(), BlogListFragment.class);
        DialogFragment picker = (DialogFragment) list.getChildFragmentManager().findFragmentByTag(CountryPickerFragment.class.getSimpleName());
        // The country list fills asynchronously. Waiting for a non-zero count keeps row from
        // scanning an empty adapter and failing.
        await(() -> ((RecyclerView) picker.requireDialog().findViewById(R.id.countries_recycler)).getAdapter().getItemCount() > 0);
        click(row(picker.requireDialog().getWindow().getDecorView(), R.id.countries_recycler, R.id.country_name, "Austria"));
        click(picker.requireDialog().findViewById(R.id.countries_save_btn));
        // Containment rather than equality is checked, since posts from other tests with the same
        // country may also be listed.
        await(() -> ids(a).contains((long) home) && !ids(a).contains((long) abroad));
        TabLayout tabs = header(a).findViewById(R.id.tab_layout);
        // Tab 1 is a custom TextView labelled with the chosen country, and it becomes selected.
        // Selecting tab 0 afterwards brings both posts back.
        assertEquals("Austria", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());
        assertEquals(1, tabs.getSelectedTabPosition());

        tabs.getTabAt(0).select();
        // idle runs the tab-selection handling before the polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> ids(a).contains((long) home) && ids(a).contains((long) abroad));
    }

    @Test
    public void aPostsInfoReportShareAndMediaOpenFromItsDetail() throws Exception {
        Steps.logIn("reporter");
        int post = TestServer.newBlogPost(author("Rene"), "Info post", 2, 58, 3, 2);
        // A fish_size of 80 gives the post a fish parameter, so the overlay's fish-params block is
        // expected to be visible below.
        TestServer.setItemData(post, "fish_size", 80);
        MainActivity a = BlogJobsTest.openBlog(null, false);
        BlogListFragment list = find(a.getSupportFragmentManager(), BlogListFragment.class);
        click(BlogJobsTest.row(list, "Info post").itemView.findViewById(R.id.blog_list_item_container));
        await(() -> find(a.getSupportFragmentManager(), BlogDetailFragment.class) != null
                && find(a.getSupportFragmentManager(), BlogDetailFragment.class).getView() != null);
        BlogDetailFragment detail = find(a.getSupportFragmentManager(), BlogDetailFragment.class);
        View v = detail.getView();

        click(v.findViewById(R.id.information));
        BlogInfoDialog info = (BlogInfoDialog) detail.getChildFragmentManager().findFragmentByTag(BlogInfoDialog.class.getSimpleName());
        // The overlay's visibility is polled rather than asserted at once, since it turns visible
        // after the dialog has loaded.
        await(() -> info.getView().findViewById(R.id.blog_detail_info_overlay).getVisibility() == View.VISIBLE);
        View i = info.getView();
        assertEquals("Czech Republic", ((TextView) i.findViewById(R.id.blog_info_overlay_country)).getText().toString());
        assertEquals("Brno", ((TextView) i.findViewById(R.id.blog_info_overlay_city)).getText().toString());
        assertEquals("Pike", ((TextView) i.findViewById(R.id.blog_info_overlay_fish)).getText().toString());
        assertEquals("Spinning", ((TextView) i.findViewById(R.id.blog_info_overlay_fishing)).getText().toString());
        assertEquals(View.VISIBLE, i.findViewById(R.id.blog_info_overlay_fish_params_c).getVisibility());

        // Report from the info dialog.
        click(i.findViewById(R.id.gallery_detail_report_button));
        // The report menu is added to the detail fragment's child manager, the same one that holds
        // the info dialog.
        DialogFragment report = (DialogFragment) detail.getChildFragmentManager().findFragmentByTag(ReportMenuDialogFragment.class.getSimpleName());
        click(report.getDialog().findViewById(R.id.gallery_report_2));
        click(report.getDialog().findViewById(R.id.menu_send));
        // The second report option is expected to reach the server as type 2 in the post's JSON.
        // String.valueOf turns a null item into "null", so the poll does not throw.
        await(() -> String.valueOf(BlogJobsTest.item(post)).contains("\"type\":2"));

        // Share out of the app: a chooser with the post's link.
        String link = Steps.sharedLink(a, detail, v.findViewById(R.id.blog_detail_share));
        // The trailing "&" pins the whole id. For post 12 it rejects a link with id=123, and it
        // requires further query parameters to follow.
        assertTrue(link, link.contains("/blog/?id=" + post + "&"));

        // A tap on the media opens the gallery pager.
        Steps.touch(v.findViewById(R.id.blog_detail_pager));
        // A touch, not a click, is sent to the pager, and the gallery pager dialog is then
        // expected in the detail's child manager.
        assertNotNull(detail.getChildFragmentManager().findFragmentByTag(AdvancedGalleryPagerDialog.class.getSimpleName()));
    }
}
