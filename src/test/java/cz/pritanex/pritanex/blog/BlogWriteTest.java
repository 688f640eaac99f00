/*
 * Robolectric tests of writing a blog post through the four AddBlogStep fragments, from the blog
 * menu's add entry to the record on the TestServer. firstSteps passes steps 1 and 2 by grid
 * position, addVideo fills step 3's first media slot by running AddAboutPhotoActivity by hand and
 * feeding its result back, and pickLanguage sets a step 4 text slot's language. Every helper
 * relies on click idling the main looper after each tap. Both tests first seed a post by another
 * user, so openBlog has a post to wait for while the writer's own post count stays at zero.
 */
package cz.pritanex.pritanex.blog;

import static cz.pritanex.pritanex.Steps.await;
import static cz.pritanex.pritanex.Steps.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import apiserver.TestServer;
import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.Steps;
import cz.pritanex.pritanex.activity.AddAboutPhotoActivity;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.BlogMenuDialogFragment;
import cz.pritanex.pritanex.dialog.SaveDialog;
import cz.pritanex.pritanex.fragment.BlogFragment;
import cz.pritanex.pritanex.fragment.BlogListFragment;
import cz.pritanex.pritanex.fragment.CountryPickerFragment;
import cz.pritanex.pritanex.fragment.FishPickerFragment;
import cz.pritanex.pritanex.fragment.LanguagesPickerFragment;
import cz.pritanex.pritanex.fragment.addblog.AddBlogStep1Fragment;
import cz.pritanex.pritanex.fragment.addblog.AddBlogStep2Fragment;
import cz.pritanex.pritanex.fragment.addblog.AddBlogStep3Fragment;
import cz.pritanex.pritanex.fragment.addblog.AddBlogStep4Fragment;
import cz.pritanex.pritanex.model.BlogCategory;
import cz.pritanex.pritanex.model.User;

/** Job 4: a post written in four steps, and what leaving the editor half way does. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BlogWriteTest {

    private static void click(View v) {
        // performClick alone leaves posted work, such as fragment transactions, queued. Idling
        // runs it, so the next lookup sees its effect.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Fragment> T step(MainActivity a, Class<T> type) throws InterruptedException {
        // Waits until a fragment of that type is both present and resumed, so its view exists and
        // takes clicks.
        await(() -> find(a.getSupportFragmentManager(), type) != null && find(a.getSupportFragmentManager(), type).isResumed());
        return find(a.getSupportFragmentManager(), type);
    }

    /** Opens the blog, then "add a post" in its menu; picks category 9 of the list and fishing type 3, then on to step 3. */
    private static AddBlogStep3Fragment firstSteps(MainActivity a) throws InterruptedException {
        BlogListFragment list = find(a.getSupportFragmentManager(), BlogListFragment.class);
        click(list.getView().findViewById(R.id.blog_add));
        DialogFragment menu = (DialogFragment) list.getChildFragmentManager().findFragmentByTag(BlogMenuDialogFragment.class.getSimpleName());
        click(menu.getView().findViewById(R.id.gallery_menu_add));
        View step1 = step(a, AddBlogStep1Fragment.class).getView();
        // Child 8 is the ninth category tile, which the publish test later checks against
        // BlogCategory.Companion.getAll()[8].
        click(((ViewGroup) step1.findViewById(R.id.add_blog_category_grid)).getChildAt(8));
        click(step1.findViewById(R.id.blog_add_next));
        View step2 = step(a, AddBlogStep2Fragment.class).getView();
        // Child 2 of the fishing grid is later checked against a.getFishings().get(2).
        click(((ViewGroup) step2.findViewById(R.id.add_blog_fishing_grid)).getChildAt(2));
        click(step2.findViewById(R.id.blog_add_next));
        return step(a, AddBlogStep3Fragment.class);
    }

    /** Step 3's first slot through the media screen: a YouTube address on its video tab. */
    private static void addVideo(MainActivity a, AddBlogStep3Fragment step3, String url) {
        // The storage permission is granted before the tap, so the media slot's button is expected
        // to start the picker activity, which the next lines check.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(step3.getView().findViewById(R.id.first_photo_btn));
        // Robolectric records the started activity instead of running it, so the intent is taken
        // and the activity is built from it.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AddAboutPhotoActivity.class.getName(), picker.intent.getComponent().getClassName());
        AddAboutPhotoActivity media = Robolectric.buildActivity(AddAboutPhotoActivity.class, picker.intent).setup().get();
        ((com.google.android.material.tabs.TabLayout) media.findViewById(R.id.tabs)).getTabAt(1).select();
        assertEquals(View.VISIBLE, media.findViewById(R.id.add_about_content_video).getVisibility());
        ((EditText) media.findViewById(R.id.add_about_item_youtube_url)).setText(url);
        click(media.findViewById(R.id.add_about_send_btn));
        assertTrue(media.isFinishing());
        // Once the media activity finishes, its result code and intent are delivered to
        // MainActivity as the system would deliver them. The idle lets step 3 apply the result.
        shadowOf(a).receiveResult(picker.intent, shadowOf(media).getResultCode(), shadowOf(media).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A language for a text slot of step 4, through its picker (once the picker's list has loaded). */
    private static void pickLanguage(AddBlogStep4Fragment step4, int slotId, String name) throws InterruptedException {
        click(step4.getView().findViewById(slotId));
        Dialog languages = ((DialogFragment) step4.getChildFragmentManager().findFragmentByTag(LanguagesPickerFragment.class.getSimpleName())).requireDialog();
        RecyclerView rows = languages.findViewById(R.id.languages_recycler);
        // The progress view turning GONE marks the end of the language list's load.
        await(() -> languages.findViewById(R.id.languages_progress).getVisibility() == View.GONE);
        // A 4000 px tall layout lays out enough rows for the wanted language to be among the
        // recycler's children, since getChildCount counts only laid-out views.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 4000);
        // There is no break, so every row with that name is clicked before the continue button
        // confirms the choice.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.country_name)).getText().toString().equals(name)) {
                click(rows.getChildAt(i));
            }
        }
        click(languages.findViewById(R.id.languages_continue_btn));
    }

    @Test
    public void writeAPostInFourStepsThenItIsListed() throws Exception {
        User me = Steps.logIn("writer");
        // A home country for the author lets step 3 show it as the default, which is awaited
        // below.
        TestServer.setCountry((int) me.getId(), "cz");
        TestServer.newBlogPost((Integer) TestServer.newUser("older" + System.nanoTime() + "@example.com", "secret")[0], "Older post", 1, 58, 1, 1);
        MainActivity a = BlogJobsTest.openBlog(null, false);

        AddBlogStep3Fragment step3 = firstSteps(a);
        View v3 = step3.getView();
        // The youtu.be link with its ?t= parameter is expected back unchanged as video_url_1.
        addVideo(a, step3, "https://youtu.be/abc123XYZ?t=5");
        assertEquals(View.VISIBLE, v3.findViewById(R.id.all_photos).getVisibility());
        // The country defaults to the author's own; another one and the fish come from their pickers.
        await(() -> ((TextView) v3.findViewById(R.id.add_choose_country)).getText().toString().equals("Czech Republic"));
        // Steps.pick opens each picker from its step 3 field and saves the named row, replacing
        // the default country.
        Steps.pick(a, v3.findViewById(R.id.add_choose_country), CountryPickerFragment.class,
                R.id.countries_recycler, R.id.country_name, R.id.countries_save_btn, "Slovakia");
        Steps.pick(a, v3.findViewById(R.id.add_choose_fish), FishPickerFragment.class,
                R.id.fishes_recycler_fresh, R.id.fish_item_child_title, R.id.fishes_save_btn, "Rainbow trout");
        assertEquals("Slovakia", ((TextView) v3.findViewById(R.id.add_choose_country)).getText().toString());
        ((EditText) v3.findViewById(R.id.add_item_city)).setText("Bratislava");
        ((EditText) v3.findViewById(R.id.add_item_fish_size)).setText("61");
        click(v3.findViewById(R.id.blog_add_next));

        AddBlogStep4Fragment step4 = step(a, AddBlogStep4Fragment.class);
        View v4 = step4.getView();
        ((EditText) v4.findViewById(R.id.add_blog_title)).setText("Autumn zander");
        pickLanguage(step4, R.id.add_blog_lang_1, "English");
        StringBuilder text = new StringBuilder();
        // Appends the 31-character sentence until the text reaches MIN_INPUT. For a MIN_INPUT of
        // 100 it is appended four times, giving 124 characters.
        while (text.length() < AddBlogStep4Fragment.MIN_INPUT) {
            text.append("The zander took a jig at dusk. ");
        }
        ((EditText) v4.findViewById(R.id.blog_add_description)).setText(text);
        click(v4.findViewById(R.id.add_blog_save));

        // Exactly one post for the writer confirms a single save, and its id is then read from
        // that list.
        await(() -> TestServer.itemsOf("blog", (int) me.getId()).size() == 1);
        int id = TestServer.itemsOf("blog", (int) me.getId()).get(0);
        JSONObject post = new JSONObject(TestServer.item(id));
        assertEquals("Autumn zander", post.getString("name"));
        assertEquals(BlogCategory.Companion.getAll()[8].getId(), post.getInt("id_category"));
        assertEquals((long) a.getFishings().get(2).getId(), post.getLong("id_fishing_type"));
        assertEquals(202, post.getInt("id_country"));
        assertEquals(7, post.getInt("id_fish_type"));
        assertEquals("Bratislava", post.getString("city"));
        assertEquals(61, post.getInt("fish_size"));
        assertEquals(3, post.getInt("id_language"));
        assertEquals(2, post.getInt("type_1"));
        assertEquals("https://youtu.be/abc123XYZ?t=5", post.getString("video_url_1"));
        assertTrue(post.getString("text").contains("The zander took a jig at dusk."));
        // A published post is expected with state 1, while the draft in the next test has state 2.
        assertEquals(1, post.getInt("state"));

        // The "added" panel, then back to the blog, which now lists the post.
        await(() -> v4.findViewById(R.id.blog_add_dded_ok).getVisibility() == View.VISIBLE);
        // Closing the "added" panel leaves the editor. The blog's first item must then be the new
        // post, and a list row must show its title.
        click(v4.findViewById(R.id.blog_add_added_close));
        await(() -> find(a.getSupportFragmentManager(), AddBlogStep1Fragment.class) == null);
        BlogFragment blog = find(a.getSupportFragmentManager(), BlogFragment.class);
        await(() -> !blog.getBlogItems().isEmpty() && blog.getBlogItems().get(0).getId() == id);
        assertNotNull(BlogJobsTest.row(find(a.getSupportFragmentManager(), BlogListFragment.class), "Autumn zander"));
    }

    @Test
    public void leavingAStartedPostAsksToSaveAndSavingKeepsItAsADraftWithAllItsTexts() throws Exception {
        User me = Steps.logIn("drafter");
        TestServer.setCountry((int) me.getId(), "cz");
        int other = (Integer) TestServer.newUser("reader" + System.nanoTime() + "@example.com", "secret")[0];
        TestServer.newBlogPost(other, "Someone's post", 1, 58, 1, 1);
        MainActivity a = BlogJobsTest.openBlog(null, false);

        // Nothing added yet: back leaves at once.
        BlogListFragment list = find(a.getSupportFragmentManager(), BlogListFragment.class);
        click(list.getView().findViewById(R.id.blog_add));
        click(((DialogFragment) list.getChildFragmentManager().findFragmentByTag(BlogMenuDialogFragment.class.getSimpleName())).getView().findViewById(R.id.gallery_menu_add));
        AddBlogStep1Fragment empty = step(a, AddBlogStep1Fragment.class);
        // With nothing entered, back from step 1 closes the editor without a save question.
        click(empty.getView().findViewById(R.id.add_blog_back));
        await(() -> find(a.getSupportFragmentManager(), AddBlogStep1Fragment.class) == null);

        // With a video in step 3 and short texts in three languages in step 4, going back step by
        // step ends in the save question.
        AddBlogStep3Fragment step3 = firstSteps(a);
        addVideo(a, step3, "https://www.youtube.com/watch?v=q1w2e3");
        await(() -> ((TextView) step3.getView().findViewById(R.id.add_choose_country)).getText().toString().equals("Czech Republic"));
        click(step3.getView().findViewById(R.id.blog_add_next));
        AddBlogStep4Fragment step4 = step(a, AddBlogStep4Fragment.class);
        EditText description = step4.getView().findViewById(R.id.blog_add_description);
        pickLanguage(step4, R.id.add_blog_lang_1, "English");
        // One description field serves all three language slots. The text typed after picking a
        // slot's language is expected in that slot's field, giving text, text_2 and text_3.
        description.setText("Fish & chips");
        pickLanguage(step4, R.id.add_blog_lang_2, "Deutsch");
        description.setText("Fisch & Pommes");
        pickLanguage(step4, R.id.add_blog_lang_3, "Polski");
        description.setText("Ryba & frytki");
        click(step4.getView().findViewById(R.id.add_blog_back));
        // A fish size or weight too big for a number does not stop the way back.
        ((EditText) step(a, AddBlogStep3Fragment.class).getView().findViewById(R.id.add_item_fish_size)).setText("99999999999");
        ((EditText) step(a, AddBlogStep3Fragment.class).getView().findViewById(R.id.add_item_fish_weight)).setText("99999999999");
        click(step(a, AddBlogStep3Fragment.class).getView().findViewById(R.id.add_blog_back));
        click(step(a, AddBlogStep2Fragment.class).getView().findViewById(R.id.add_blog_back));
        AddBlogStep1Fragment step1 = step(a, AddBlogStep1Fragment.class);
        click(step1.getView().findViewById(R.id.add_blog_back));
        SaveDialog save = (SaveDialog) step1.getChildFragmentManager().findFragmentByTag(SaveDialog.class.getSimpleName());
        assertNotNull(save);
        // Saving here answers the question that leaving step 1 raised.
        click(save.getView().findViewById(R.id.save));

        await(() -> TestServer.itemsOf("blog", (int) me.getId()).size() == 1);
        int draft = TestServer.itemsOf("blog", (int) me.getId()).get(0);
        JSONObject post = new JSONObject(TestServer.item(draft));
        // State 2 marks the saved draft, against state 1 for the published post above.
        assertEquals(2, post.getInt("state"));
        // Only the id q1w2e3 from the watch?v= address is expected in video_id_1.
        assertEquals("q1w2e3", post.getString("video_id_1"));
        assertEquals(58, post.getInt("id_country"));
        assertEquals(8, post.getInt("id_language_3"));
        // The "&" typed in each text is stored HTML-escaped as "&amp;".
        assertTrue(post.getString("text").contains("Fish &amp; chips"));
        assertTrue(post.getString("text_2").contains("Fisch &amp; Pommes"));
        assertTrue(post.getString("text_3"), post.getString("text_3").contains("Ryba &amp; frytki"));
        // Saving also closes the editor, so step 1 must disappear.
        await(() -> find(a.getSupportFragmentManager(), AddBlogStep1Fragment.class) == null);
    }
}
