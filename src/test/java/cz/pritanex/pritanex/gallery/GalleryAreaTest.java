package cz.pritanex.pritanex.gallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cz.pritanex.pritanex.AppTestRunner;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.Steps;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.BannerDialog;
import cz.pritanex.pritanex.fragment.GalleryListFragment;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.rest.BannerEndpoint;
import apiserver.TestServer;
import org.robolectric.RuntimeEnvironment;
import cz.pritanex.pritanex.adapter.GalleryAdapter;
import cz.pritanex.pritanex.adapter.TimelineGalleryAdapter;
import cz.pritanex.pritanex.listener.GalleryOnItemClickListener;
import cz.pritanex.pritanex.view.DynamicDetailPhotoView;
import cz.pritanex.pritanex.view.DynamicHeightNetworkImageView;
import cz.pritanex.pritanex.view.RectangleGalleryGridItem;
import cz.pritanex.pritanex.dialog.ShareMenuDialogFragment;
import cz.pritanex.pritanex.dialog.OutOfLimitsDialog;
import cz.pritanex.pritanex.dialog.ResetFilterDialog;
import cz.pritanex.pritanex.dialog.TimelineHelpDialog;
import cz.pritanex.pritanex.dialog.help.GalleryPagerHelpDialog;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.ShowMoreLess;
import cz.pritanex.pritanex.video.ui.ActVideoTrimmer;
import cz.pritanex.pritanex.video.utils.TrimVideo;
import cz.pritanex.pritanex.view.reactions.ReactionPopup;
import cz.pritanex.pritanex.view.reactions.ReactionsConfig;
import cz.pritanex.pritanex.view.reactions.ReactionsConfigBuilder;
import cz.pritanex.pritanex.util.Reactions;

/**
 * The rules the gallery's jobs rest on: the gallery grid lays out its header, top 9,
 * recommendations and ads, the expandable text, the reaction popup's tap, the share, reset
 * and help dialogs, and the video trimmer's result; and the banner over the feed.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryAreaTest {

    private AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void galleryAdapterRows() {
        AppCompatActivity a = activity();
        List<GalleryItem> items = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            GalleryItem g = new GalleryItem();
            g.setId((long) i);
            g.setType(i == 3 ? 2 : 1);
            items.add(g);
        }
        RecyclerView recycler = new RecyclerView(a);
        a.setContentView(recycler, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        GalleryAdapter adapter = new GalleryAdapter(items, a, false, null);
        GridLayoutManager lm = new GridLayoutManager(a, 6);
        recycler.setLayoutManager(lm);
        adapter.setLayoutManager(lm, 3);
        recycler.setAdapter(adapter);
        assertEquals(12, adapter.getItemCount());
        adapter.top9(true);
        assertEquals(13, adapter.getItemCount());
        assertEquals(6, lm.getSpanSizeLookup().getSpanSize(0));
        assertEquals(2, lm.getSpanSizeLookup().getSpanSize(1));
        UserInfo u = new UserInfo();
        u.setId(5L);
        u.setDisplayName("X");
        u.setCountry("CZ");
        u.setPhotoURL("");
        adapter.recommendedWorld.add(u);
        assertEquals(14, adapter.getItemCount());
        adapter.ownAds.put(10, R.drawable.ad_1);
        assertEquals(15, adapter.getItemCount());
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 1280);
        assertTrue(recycler.getChildCount() > 0);
        // Row 0 is the header, row 1 the first of the top 9.
        assertNotNull(recycler.findViewHolderForAdapterPosition(1));
    }

    @Test
    public void timelineSingleColumnCellsZoomAndOpenOnTap() {
        AppCompatActivity a = activity();
        List<GalleryItem> items = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            GalleryItem g = new GalleryItem();
            g.setId((long) i + 1);
            g.setType(i == 0 ? 1 : 2);
            g.setImage("");
            UserInfo u = new UserInfo();
            u.setId(5L);
            u.setDisplayName("X");
            u.setCountry("CZ");
            u.setPhotoURL("");
            g.setUser(u);
            items.add(g);
        }
        RecyclerView recycler = new RecyclerView(a);
        a.setContentView(recycler, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TimelineGalleryAdapter adapter = new TimelineGalleryAdapter(items, a, recycler);
        GridLayoutManager lm = new GridLayoutManager(a, 6);
        recycler.setLayoutManager(lm);
        adapter.setLayoutManager(lm, 1);
        final List<Integer> clicks = new ArrayList<>();
        adapter.setOnItemClickListener((GalleryOnItemClickListener) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{GalleryOnItemClickListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onClick")) {
                        clicks.add((Integer) args[1]);
                    }
                    return null;
                }));
        recycler.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 5000);
        shadowOf(Looper.getMainLooper()).idle();

        View photo = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(photo.findViewById(R.id.root_view) instanceof RectangleGalleryGridItem);
        assertTrue(photo.findViewById(R.id.gallery_grid_image) instanceof DynamicDetailPhotoView);
        View video = recycler.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(video.findViewById(R.id.root_view) instanceof RectangleGalleryGridItem);
        assertTrue(video.findViewById(R.id.gallery_grid_image) instanceof DynamicHeightNetworkImageView);

        // A single tap on the photo cell opens its post.
        View root = photo.findViewById(R.id.root_view);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(java.util.Collections.singletonList(0), clicks);
    }

    @Test
    public void showMoreLessCollapses() {
        AppCompatActivity a = activity();
        TextView tv = new TextView(a);
        a.setContentView(tv, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        ShowMoreLess sml = new ShowMoreLess.Builder(a).textLengthAndLengthType(20, 2).showMoreLabel("more").build();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 30; i++) sb.append("word ");
        sml.addShowMoreLess(tv, sb.toString(), false);
        assertTrue(tv.getText().toString().endsWith("more"));
        sml.addShowMoreLess(tv, "short", false);
        assertEquals("short", tv.getText().toString());
    }

    @Test
    public void reactionTapGivesMinus2() {
        AppCompatActivity a = activity();
        View v = new View(a);
        a.setContentView(v);
        ReactionsConfig config = new ReactionsConfigBuilder(a).withReactions(Reactions.drawables).withPopupAlpha(255).build();
        final List<Integer> codes = new ArrayList<>();
        ReactionPopup popup = new ReactionPopup(a, config, c -> { codes.add(c); return true; }, s -> null);
        long t = SystemClock.uptimeMillis();
        popup.onTouch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        popup.onTouch(v, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1, codes.size());
        assertEquals(-2, (int) codes.get(0));
    }

    public static class Host extends Fragment implements ShareMenuDialogFragment.ShareMenuListener, ResetFilterDialog.ResetFilterListener {
        int inApp, outApp, reset;
        public void onShareInApp() { inApp++; }
        public void onShareOutApp() { outApp++; }
        public void onReset() { reset++; }
    }

    @Test
    public void dialogsTalkToHost() {
        AppCompatActivity a = activity();
        Host host = new Host();
        a.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        ShareMenuDialogFragment share = ShareMenuDialogFragment.newInstance();
        share.show(host.getChildFragmentManager(), "share");
        shadowOf(Looper.getMainLooper()).idle();
        share.requireView().findViewById(R.id.share_menu_in_app).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.inApp);
        ResetFilterDialog reset = ResetFilterDialog.newInstance();
        reset.show(host.getChildFragmentManager(), "reset");
        shadowOf(Looper.getMainLooper()).idle();
        reset.requireView().findViewById(R.id.dialog_reset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.reset);
        OutOfLimitsDialog.newInstance().show(host.getChildFragmentManager(), "lim");
        shadowOf(Looper.getMainLooper()).idle();
        TimelineHelpDialog.forceShow = true;
        TimelineHelpDialog.show(host.getChildFragmentManager(), a);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TimelineHelpDialog.forceShow);
        assertNotNull(host.getChildFragmentManager().findFragmentByTag("TimelineHelpDialog"));
        final int[] dismissed = {0};
        GalleryPagerHelpDialog d = GalleryPagerHelpDialog.newInstance();
        d.show(host.getChildFragmentManager(), "gp");
        d.setListener(() -> dismissed[0]++);
        shadowOf(Looper.getMainLooper()).idle();
        d.requireView().findViewById(R.id.dismiss).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dismissed[0]);
    }

    @Test
    public void trimmerReturnsRange() {
        Intent intent = new Intent();
        intent.putExtra(TrimVideo.TRIM_VIDEO_URI, "file:///nonexistent.mp4");
        ActivityController<ActVideoTrimmer> c = Robolectric.buildActivity(ActVideoTrimmer.class, intent).setup();
        ActVideoTrimmer t = c.get();
        t.findViewById(R.id.trimmer_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        Intent data = shadowOf(t).getResultIntent();
        assertEquals("file:///nonexistent.mp4", TrimVideo.getTrimmedVideoPath(data));
        assertTrue(data.hasExtra("start_time"));
        assertTrue(data.hasExtra("end_time"));
    }

    /** Here, apart from the other feed tests, for a downloaded banner stays for the whole run. */
    @Test
    public void bannerOfTheUsersCountryOpensOverTheFeedAndLeadsToItsPage() throws Exception {
        TestServer.newBanner(71, BannerEndpoint.CATEGORY_GALLERY, "sk", 3, "https://fishing.example/offer");
        User me = Steps.logIn("banner");
        TestServer.setCountry((int) me.getId(), "SK");
        TestServer.newGalleryPhoto((int) me.getId(), "Carp", "");
        MainActivity a = GalleryPostTest.openGallery((PritaNexApp) RuntimeEnvironment.getApplication());
        View tip = Steps.find(a.getSupportFragmentManager(), GalleryListFragment.class).requireView().findViewById(R.id.gallery_tip);
        Steps.await(() -> tip.getVisibility() == View.VISIBLE);
        // It opens by itself five seconds later.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        BannerDialog banner = GalleryPostTest.awaitFragment(a, BannerDialog.class);
        banner.requireView().findViewById(R.id.display).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://fishing.example/offer", web.getDataString());
    }
}
