/*
 * Robolectric tests for the gallery feed against TestServer. Each test creates users and posts on
 * the server, opens MainActivity on the gallery, either through GalleryPostTest's helpers or
 * through openList with a filter bundle, and waits for GalleryFragment's item list to match.
 * Checks cover paging by offset, opening a post from its grid cell, the news and leaderboard
 * filters, another user's list and the translate link on a post's page. setUp signs in a fresh
 * user before each test, and author adds other accounts.
 */
package cz.pritanex.pritanex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.Steps;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.ManageGalleryAdapter;
import cz.pritanex.pritanex.adapter.MyGalleryAdapter;
import cz.pritanex.pritanex.dialog.ShareMenuDialogFragment;
import cz.pritanex.pritanex.fragment.GalleryEditFragment;
import cz.pritanex.pritanex.fragment.GalleryFragment;
import cz.pritanex.pritanex.fragment.GalleryListFragment;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.User;

/**
 * The feed's further jobs against the replacement server: paging by offset and opening a post
 * from its cell, the news and leaderboard lists, another user's list, and the pager's translate.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryFeedTest {

    private PritaNexApp app;
    private User me;

    @Before
    public void setUp() {
        app = (PritaNexApp) RuntimeEnvironment.getApplication();
        me = Steps.logIn("feed");
    }

    /** A gallery list started the way its callers start it: the filters bound to a new screen. */
    private MainActivity openList(Bundle filters) {
        // Wraps the filters under DATA_FILTERS and marks the bind type as filter, then starts
        // MainActivity at the gallery start point.
        Bundle data = new Bundle();
        data.putBundle(GalleryFragment.DATA_FILTERS, filters);
        data.putInt(GalleryFragment.BIND_TYPE, GalleryFragment.BIND_TYPE_FILTER);
        return open(MainActivity.createIntent(app, MainActivity.START_POINT_GALLERY, data, true));
    }

    private static MainActivity open(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // One second of looper time lets short delayed work run before the test reads views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    private static GalleryFragment gallery(MainActivity a) {
        return Steps.find(a.getSupportFragmentManager(), GalleryFragment.class);
    }

    private static int author(String first) {
        // A lowercased first name plus System.nanoTime() gives each call its own email, for
        // example "paul" followed by the current nanoTime and "@example.com".
        return (int) Steps.user(first.toLowerCase() + System.nanoTime() + "@example.com", first).getId();
    }

    @Test
    public void feedPagesByOffsetAndACellOpensItsPost() throws Exception {
        int author = author("Paul");
        // 35 posts exceed the 9 + 20 = 29 items of the first load, so a further page exists; after
        // the top 9 are left out, 26 remain, 20 on the first page and 6 on the next.
        for (int i = 0; i < 35; i++) {
            TestServer.newGalleryPhoto(author, "Catch " + i, "");
        }
        MainActivity a = GalleryPostTest.openGallery(app);
        List<GalleryItem> items = gallery(a).getItems();
        // The top 9 and the first page of 20.
        Steps.await(() -> items.size() >= 29);
        // Laying the list out reaches its end, which asks for the page at offset 20.
        RecyclerView recycler = GalleryPostTest.layOut(a);
        // The wait needs both more than 29 items and a non-null last entry before it reads that
        // entry's id.
        Steps.await(() -> items.size() > 29 && items.get(items.size() - 1) != null);
        // Each post once: the pages leave out the top 9.
        assertEquals(GalleryPostTest.ids(items).size(), new java.util.HashSet<>(GalleryPostTest.ids(items)).size());
        int last = items.size() - 1;
        long post = items.get(last).getId();
        // The user scrolls down to that page's last post and taps it.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View cell = null;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View image = recycler.getChildAt(i).findViewById(R.id.gallery_grid_image);
            // Cells are matched by the transition name "item_" plus the position; with 35 items,
            // for example, the last cell's image is named "item_34".
            if (image != null && ("item_" + last).equals(ViewCompat.getTransitionName(image))) {
                cell = recycler.getChildAt(i).findViewById(R.id.root_view);
            }
        }
        assertNotNull(cell);
        cell.performClick();
        // Tapping the cell must bring up the pager page for that post's id.
        Steps.await(() -> GalleryPostTest.pageOf(a.getSupportFragmentManager(), post) != null);
    }

    @Test
    public void newsListsFollowedAuthorsAndTheLeaderboardRanksItsCountryFirst() throws Exception {
        int followed = author("Fay");
        int stranger = author("Sam");
        TestServer.follow((int) me.getId(), followed);
        int news = TestServer.newGalleryPhoto(followed, "Zander", "");
        TestServer.newGalleryPhoto(stranger, "Ide", "");
        Bundle filters = new Bundle();
        filters.putBoolean(GalleryFragment.FILTER_NEWS, true);
        MainActivity a = openList(filters);
        // Only the followed author's post may be listed under the news filter, not the stranger's.
        Steps.await(() -> gallery(a) != null && GalleryPostTest.ids(gallery(a).getItems()).equals(java.util.Collections.singletonList((long) news)));
        FrameLayout header = Steps.find(a.getSupportFragmentManager(), GalleryListFragment.class).requireView().findViewById(R.id.gallery_list_header);
        assertEquals(1, header.getChildCount());

        // Two posts get country 58 and one gets 202. Like counts are 2 for czechTop, 0 for czech
        // and 1 for slovak.
        int slovak = TestServer.newGalleryPhoto(stranger, "Asp", "");
        TestServer.setItemData(slovak, "id_country", 202);
        TestServer.like(slovak, followed);
        int czech = TestServer.newGalleryPhoto(stranger, "Nase", "");
        TestServer.setItemData(czech, "id_country", 58);
        int czechTop = TestServer.newGalleryPhoto(stranger, "Wels", "");
        TestServer.setItemData(czechTop, "id_country", 58);
        TestServer.like(czechTop, followed);
        TestServer.like(czechTop, stranger);
        Bundle board = new Bundle();
        board.putBoolean("leaderboard", true);
        board.putString("first_country", "cz");
        board.putString("order_by", "likes");
        MainActivity b = openList(board);
        // Waits for slovak, which is expected last in the ranking.
        Steps.await(() -> gallery(b) != null && GalleryPostTest.ids(gallery(b).getItems()).contains((long) slovak));
        List<GalleryItem> ranked = gallery(b).getItems();
        // Expected order is czechTop, czech, slovak. slovak's one like does not lift it above
        // czech's zero, so the first_country rule ranks posts ahead of the like count.
        assertEquals(0, GalleryPostTest.indexOf(ranked, czechTop));
        assertEquals(1, GalleryPostTest.indexOf(ranked, czech));
        assertEquals(2, GalleryPostTest.indexOf(ranked, slovak));
        View flag = Steps.find(b.getSupportFragmentManager(), GalleryListFragment.class).requireView().findViewById(R.id.star);
        assertEquals(View.VISIBLE, flag.getVisibility());
    }

    @Test
    public void anotherUsersListShowsWhatTheServerHoldsForThem() throws Exception {
        int other = author("Olga");
        long theirs = TestServer.newGalleryPhoto(other, "Her pike", "");
        TestServer.newGalleryPhoto((int) me.getId(), "My perch", "");
        Bundle filters = new Bundle();
        // Shows the other user's list, ordered by date_time; the own post made just above must not
        // appear.
        filters.putLong("id_user_show", other);
        filters.putString("order_by", "date_time");
        MainActivity a = openList(filters);
        Steps.await(() -> gallery(a) != null && GalleryPostTest.ids(gallery(a).getItems()).equals(java.util.Collections.singletonList(theirs)));
        GalleryListFragment list = Steps.find(a.getSupportFragmentManager(), GalleryListFragment.class);
        RecyclerView recycler = list.requireView().findViewById(R.id.gallery_recycler);
        // A list for another user is bound with MyGalleryAdapter.
        assertTrue(recycler.getAdapter() instanceof MyGalleryAdapter);
    }

    @Test
    public void pagerPageTranslatesThePost() throws Exception {
        // A German caption and an English user language make the page offer translation.
        int post = TestServer.newGalleryPhoto(author("Dieter"), "Der Hecht ist mit der Rute und dem Boot gefangen", "");
        MainActivity a = GalleryPostTest.openPost(app, post);
        View page = GalleryPostTest.pageOf(a.getSupportFragmentManager(), post).requireView();

        // The text is German, the user's language English: the text ends in a translate icon.
        TextView name = page.findViewById(R.id.post_name);
        // Waits until the caption is spanned and holds exactly one ImageSpan, the translate icon.
        Steps.await(() -> name.getText() instanceof Spanned && ((Spanned) name.getText()).getSpans(0, name.length(), ImageSpan.class).length == 1);
        Spanned text = (Spanned) name.getText();
        int icon = text.getSpanStart(text.getSpans(0, text.length(), ImageSpan.class)[0]);
        // Clicks each ClickableSpan that covers the icon's character, as a tap on the icon would.
        for (ClickableSpan span : text.getSpans(icon, icon + 1, ClickableSpan.class)) {
            span.onClick(name);
        }
        TextView full = page.findViewById(R.id.post_name_full);
        // The full text must become the original caption prefixed with "[en] ".
        Steps.await(() -> full.getText().toString().equals("[en] Der Hecht ist mit der Rute und dem Boot gefangen"));
    }
}
