/*
 * Tests below the UI. One calls BlogAdapter.getCategoryById directly, and two run REST endpoints
 * through DownloadTask against the TestServer, using a session bundle from Steps.session. Each
 * REST test stores the callback's outcome in an AtomicReference that starts null, so Steps.await
 * can wait for either callback before the assertions read the value.
 */
package cz.pritanex.pritanex.blog;

import static cz.pritanex.pritanex.Steps.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.Steps;
import cz.pritanex.pritanex.adapter.BlogAdapter;
import cz.pritanex.pritanex.model.BlogItem;
import cz.pritanex.pritanex.rest.BlogListEndpoint;
import cz.pritanex.pritanex.rest.DeleteBlogEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RestCallback;

/** The rules the blog jobs rest on: category labels, list filters, and refusals of others' posts. */
@RunWith(AppTestRunner.class)
public class BlogRulesTest {

    @Test
    public void categoryIdsHaveLabelsAndAnyOtherIsAnAd() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // Ids 1 and 12 map to their own labels, while 0 falls to the ads label.
        assertEquals(c.getString(R.string.blog_type_stories), BlogAdapter.getCategoryById(c, 1));
        assertEquals(c.getString(R.string.blog_type_interviews), BlogAdapter.getCategoryById(c, 12));
        assertEquals(c.getString(R.string.blog_type_ads), BlogAdapter.getCategoryById(c, 0));
    }

    @Test
    public void listFiltersByCategoryAndCountry() throws Exception {
        Object[] a = TestServer.newUser("rules" + System.nanoTime() + "@example.com", "secret");
        int id = (Integer) a[0];
        // Only "Recipe" has both category 6 and country 58. "Story" differs in category only and
        // "Recipe abroad" in country only, so each filter must take effect for the result to hold
        // one post.
        int wanted = TestServer.newBlogPost(id, "Recipe", 6, 58, 1, 1);
        TestServer.newBlogPost(id, "Story", 1, 58, 1, 1);
        TestServer.newBlogPost(id, "Recipe abroad", 6, 14, 1, 1);
        Bundle p = session(a);
        p.putInt("search", 1);
        p.putString("order_by", "date_time");
        p.putInt("id_category", 6);
        p.putLong("id_country", 58);
        // id_user_show restricts the list to this new user, so posts seeded by other tests do not
        // count.
        p.putLong("id_user_show", id);
        AtomicReference<List<BlogItem>> got = new AtomicReference<>();
        new DownloadTask(RuntimeEnvironment.getApplication()).setParameters(p).setCallback(new RestCallback<List<BlogItem>>() {
            public void onSuccess(List<BlogItem> items) { got.set(items); }
            // An error stores an empty list, so the wait ends and the size assertion fails instead
            // of the poll running on.
            public void onError(String message) { got.set(new ArrayList<>()); }
        }).execute(new BlogListEndpoint(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), false));
        Steps.await(() -> got.get() != null);
        assertEquals(1, got.get().size());
        assertEquals(wanted, (long) got.get().get(0).getId());
    }

    @Test
    public void deletingSomeoneElsesPostIsRefused() throws Exception {
        Object[] owner = TestServer.newUser("owner" + System.nanoTime() + "@example.com", "secret");
        Object[] other = TestServer.newUser("other" + System.nanoTime() + "@example.com", "secret");
        int post = TestServer.newBlogPost((Integer) owner[0], "Not yours", 2, 58, 1, 1);
        // The request carries the second user's session together with the owner's post id.
        Bundle p = session(other);
        p.putLong("id", post);
        AtomicReference<String> error = new AtomicReference<>();
        new DownloadTask(RuntimeEnvironment.getApplication()).setData(p).setCallback(new RestCallback<Object>() {
            // Success stores "", which makes the assertFalse below fail. A null message becomes
            // "error", so any refusal is counted.
            public void onSuccess(Object o) { error.set(""); }
            public void onError(String message) { error.set(message == null ? "error" : message); }
        }).execute(new DeleteBlogEndpoint());
        Steps.await(() -> error.get() != null);
        assertFalse(error.get().isEmpty());
        // After the refusal, the post must still exist and still be listed among its owner's blog
        // items.
        assertNotNull(TestServer.item(post));
        assertTrue(TestServer.itemsOf("blog", (Integer) owner[0]).contains(post));
    }
}
