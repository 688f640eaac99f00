/*
 * Robolectric tests of the central blog jobs: browsing, reading and voting on a post, managing
 * one's own posts, and opening the menu and filter. It also holds the static helpers the other
 * blog test classes reuse. setUp logs in as "blogger" before each test and keeps the User, whose
 * id seeds posts and checks votes, saves and follows on the TestServer. openBlog builds
 * MainActivity at the blog start point and waits for items, while row and openFilter force a
 * layout pass to reach bound holders. posts and item read page and server state inside Steps.await
 * polls.
 */
package cz.pritanex.pritanex.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.Steps.find;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.Steps;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.fragment.BlogDetailFragment;
import cz.pritanex.pritanex.dialog.BlogMenuDialogFragment;
import cz.pritanex.pritanex.dialog.EditBlogDialog;
import cz.pritanex.pritanex.dialog.SaveDialog;
import cz.pritanex.pritanex.fragment.BlogFilterFragment;
import cz.pritanex.pritanex.fragment.BlogFragment;
import cz.pritanex.pritanex.fragment.addblog.AddBlogStep1Fragment;
import cz.pritanex.pritanex.fragment.BlogListFragment;
import cz.pritanex.pritanex.model.User;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BlogJobsTest {

    private User me;

    @Before
    public void setUp() {
        me = Steps.logIn("blogger");
    }

    /** Opens the blog page as the app does and waits until its list holds posts. */
    static MainActivity openBlog(Bundle startData, boolean singlePage) throws Exception {
        // setup() takes the activity through create, start and resume. The intent comes from
        // MainActivity.createIntent with START_POINT_BLOG, so the page opens the way the app opens
        // it.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication(), MainActivity.START_POINT_BLOG, startData, singlePage)).setup();
        // Advancing the looper one second runs the fragment work and load requests queued during
        // setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainActivity a = c.get();
        // This wait ends only when the BlogFragment exists and its item list is non-empty. Callers
        // must therefore seed at least one post that this page shows.
        await(() -> {
            BlogFragment b = find(a.getSupportFragmentManager(), BlogFragment.class);
            return b != null && !b.getBlogItems().isEmpty();
        });
        return a;
    }

    /** The bound list row (not the header) showing a post of that name. */
    static RecyclerView.ViewHolder row(BlogListFragment list, String name) {
        // Unlike the row helper in BlogBrowseTest, this one idles the looper after each scroll and
        // accepts only holders of view type 0, so the header is skipped. It returns null instead
        // of failing, which leaves the check to the caller.
        RecyclerView recycler = list.getView().findViewById(R.id.blog_list_recycler);
        for (int p = 0; p < recycler.getAdapter().getItemCount(); p++) {
            recycler.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 720, 1280);
            RecyclerView.ViewHolder h = recycler.findViewHolderForAdapterPosition(p);
            if (h != null && h.getItemViewType() == 0
                    && name.equals(((TextView) h.itemView.findViewById(R.id.blog_list_item_name)).getText().toString())) {
                return h;
            }
        }
        return null;
    }

    /** Taps the filter icon of the list's header row. */
    static void openFilter(MainActivity a) {
        // Position 0 has to be the bound header after the forced layout; otherwise
        // findViewHolderForAdapterPosition returns null and the click throws. The idle then
        // commits the BlogFilterFragment the tap adds.
        RecyclerView recycler = find(a.getSupportFragmentManager(), BlogListFragment.class).getView().findViewById(R.id.blog_list_recycler);
        recycler.scrollToPosition(0);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 1280);
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.filter_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browseBlogPosts() throws Exception {
        int post = TestServer.newBlogPost((int) me.getId(), "Big carp", 1, 58, 1, 1);
        MainActivity a = openBlog(null, false);
        BlogFragment blog = find(a.getSupportFragmentManager(), BlogFragment.class);
        // The only post this test seeds is expected at the head of the list. The cast makes both
        // arguments long, so assertEquals(long, long) is used.
        assertEquals(post, (long) blog.getBlogItems().get(0).getId());
        BlogListFragment list = find(a.getSupportFragmentManager(), BlogListFragment.class);
        assertNotNull(list);
        RecyclerView recycler = list.getView().findViewById(R.id.blog_list_recycler);
        assertTrue(recycler.getAdapter().getItemCount() > 0);
    }

    @Test
    public void readAPostLikeSaveAndFollowItsAuthor() throws Exception {
        // newUser returns an array whose first element is the new user's id.
        Object[] other = TestServer.newUser("author" + System.nanoTime() + "@example.com", "secret");
        int author = (Integer) other[0];
        int post = TestServer.newBlogPost(author, "Pike at dawn", 2, 58, 3, 2);
        MainActivity a = openBlog(null, false);
        BlogListFragment list = find(a.getSupportFragmentManager(), BlogListFragment.class);
        RecyclerView.ViewHolder h = row(list, "Pike at dawn");
        assertNotNull(h);
        h.itemView.findViewById(R.id.blog_list_item_container).performClick();
        await(() -> {
            BlogDetailFragment d = find(a.getSupportFragmentManager(), BlogDetailFragment.class);
            return d != null && d.getView() != null;
        });
        View detail = find(a.getSupportFragmentManager(), BlogDetailFragment.class).getView();
        assertEquals("Pike at dawn", ((TextView) detail.findViewById(R.id.blog_detail_name)).getText().toString());

        detail.findViewById(R.id.blog_detail_like).performClick();
        // The second vote is expected to replace the first, so the server's vote for me flips from
        // "like" to "dislike".
        await(() -> "like".equals(TestServer.vote(post, (int) me.getId())));
        detail.findViewById(R.id.blog_detail_dislike).performClick();
        await(() -> "dislike".equals(TestServer.vote(post, (int) me.getId())));
        detail.findViewById(R.id.blog_detail_fav).performClick();
        // Matching "saved_by":[id] exactly also requires me to be the only user who saved the
        // post.
        await(() -> item(post).contains("\"saved_by\":[" + me.getId() + "]"));
        detail.findViewById(R.id.follow).performClick();
        await(() -> TestServer.follows((int) me.getId(), author));
    }

    @Test
    public void manageOwnPostsEditOpensTheEditorAndDeleteRemovesThePost() throws Exception {
        int keep = TestServer.newBlogPost((int) me.getId(), "Keep me", 3, 58, 1, 1);
        int gone = TestServer.newBlogPost((int) me.getId(), "Delete me", 3, 58, 1, 1);
        Bundle filters = new Bundle();
        filters.putLong("id_user_show", me.getId());
        filters.putString("order_by", "date_time");
        // With LIST_TYPE_MANAGE set, the rows are expected to carry the manage_blog_edit and
        // manage_blog_delete buttons used below.
        filters.putBoolean(BlogFragment.LIST_TYPE_MANAGE, true);
        Bundle start = new Bundle();
        start.putBundle(BlogFragment.DATA_FILTERS, filters);
        start.putInt(BlogFragment.BIND_TYPE, BlogFragment.BIND_TYPE_FILTER);
        MainActivity a = openBlog(start, true);
        BlogFragment blog = find(a.getSupportFragmentManager(), BlogFragment.class);
        // posts drops the loading row, so the count is just the two seeded posts.
        assertEquals(2, posts(blog).size());
        BlogListFragment list = find(a.getSupportFragmentManager(), BlogListFragment.class);

        // Edit: the confirm dialog, then the editor's first step for that post.
        row(list, "Keep me").itemView.findViewById(R.id.manage_blog_edit).performClick();
        // idle commits the EditBlogDialog that the edit tap adds.
        shadowOf(Looper.getMainLooper()).idle();
        EditBlogDialog edit = (EditBlogDialog) list.getChildFragmentManager().findFragmentByTag(EditBlogDialog.class.getSimpleName());
        assertNotNull(edit);
        edit.getView().findViewById(R.id.edit_blog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(a.getSupportFragmentManager(), AddBlogStep1Fragment.class));
        AddBlogStep1Fragment step1 = find(a.getSupportFragmentManager(), AddBlogStep1Fragment.class);
        // Once the post has loaded, leaving asks to save; saving sends the edit and closes the editor.
        await(() -> step1.getChildFragmentManager().findFragmentByTag(SaveDialog.class.getSimpleName()) != null
                || (!step1.onBackPressed() && false));
        shadowOf(Looper.getMainLooper()).idle();
        SaveDialog save = (SaveDialog) step1.getChildFragmentManager().findFragmentByTag(SaveDialog.class.getSimpleName());
        assertNotNull(save);
        save.getView().findViewById(R.id.save).performClick();
        await(() -> find(a.getSupportFragmentManager(), AddBlogStep1Fragment.class) == null);
        // The text is expected to survive the edit unchanged. The expected string is matched
        // against raw JSON, where "/" appears escaped as "\/".
        assertTrue(item(keep).contains("\"text\":\"<p>Keep me text<\\/p>\""));

        // Delete: confirm in the sheet; the server drops it and the row goes.
        row(list, "Delete me").itemView.findViewById(R.id.manage_blog_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete confirmation is found as the latest shown Dialog rather than by a fragment
        // tag.
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.delete_about_d_delete).performClick();
        // Both must hold: the server returns null for the deleted id, and the page has dropped to
        // one post.
        await(() -> item(gone) == null && posts(blog).size() == 1);
        assertEquals(keep, (long) posts(blog).get(0).getId());
        assertNotNull(item(keep));
    }

    @Test
    public void blogMenuAndFilterOpenFromTheList() throws Exception {
        TestServer.newBlogPost((int) me.getId(), "Menu post", 4, 58, 1, 1);
        MainActivity a = openBlog(null, false);
        BlogListFragment list = find(a.getSupportFragmentManager(), BlogListFragment.class);
        list.getView().findViewById(R.id.blog_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(list.getChildFragmentManager().findFragmentByTag(BlogMenuDialogFragment.class.getSimpleName()));

        openFilter(a);
        assertNotNull(find(a.getSupportFragmentManager(), BlogFilterFragment.class));
    }

    /** The posts the page holds, without the list's loading row (a null at the end while a page loads). */
    static java.util.List<cz.pritanex.pritanex.model.BlogItem> posts(BlogFragment blog) {
        // Working on a copy means removing nulls leaves the fragment's own list untouched.
        java.util.List<cz.pritanex.pritanex.model.BlogItem> posts = new java.util.ArrayList<>(blog.getBlogItems());
        posts.removeIf(java.util.Objects::isNull);
        return posts;
    }

    /**
     * Wraps TestServer.item's checked exception in an AssertionError, so the call can sit inside
     * await lambdas. A null result is passed through, which the delete test relies on.
     */
    static String item(int id) {
        try {
            return TestServer.item(id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
