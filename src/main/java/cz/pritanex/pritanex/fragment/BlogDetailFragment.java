/*
 * Shows one blog post: a swipeable media gallery, a title and author header, and a footer whose
 * body text is drawn per language into a freshly built WebView, followed by up to five of the
 * author's most-liked other posts. The post comes either as a parcelled item from the arguments or
 * as an id-only stub. downloadDetail replaces blogItem from the server and then reruns
 * updateHeaderView and updateFooterView, and, when asked, updateContentView, changeLanguage and
 * downloadBlog. Like, dislike, save and follow taps change blogItem and the views at once and send
 * requests without waiting for a reply. The scroll listener keeps up, scrollStart and startY
 * between events to slide the sticky second header. Two-finger swipes ask the parent BlogManager
 * for another post, and one-finger swipes step through the post's languages.
 */
package cz.pritanex.pritanex.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.Explode;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.google.cloud.translate.Translation;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.AdvancedGalleryPagerAdapter;
import cz.pritanex.pritanex.adapter.BlogAdapter;
import cz.pritanex.pritanex.dialog.AdvancedGalleryPagerDialog;
import cz.pritanex.pritanex.dialog.BlogInfoDialog;
import cz.pritanex.pritanex.dialog.LikeListDialogFragment;
import cz.pritanex.pritanex.dialog.ReportMenuDialogFragment;
import cz.pritanex.pritanex.dialog.ShareMenuDialogFragment;
import cz.pritanex.pritanex.listener.AdvancedGalleryPagerPositionCallback;
import cz.pritanex.pritanex.listener.BlogItemClickListener;
import cz.pritanex.pritanex.listener.BlogManager;
import cz.pritanex.pritanex.listener.DialogCloseListener;
import cz.pritanex.pritanex.listener.EnterTransitionEndListener;
import cz.pritanex.pritanex.listener.VideoPlayListener;
import cz.pritanex.pritanex.model.BlogItem;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.Section;
import cz.pritanex.pritanex.rest.BlogDetailEndpoint;
import cz.pritanex.pritanex.rest.BlogListEndpoint;
import cz.pritanex.pritanex.rest.DoFavouriteBlogEndpoint;
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.LikeDislikeEndpoint;
import cz.pritanex.pritanex.rest.ReportEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.BlogHtml;
import cz.pritanex.pritanex.util.BottomNavigationViewBehavior;
import cz.pritanex.pritanex.util.GlideApp;
import cz.pritanex.pritanex.util.Helpers;
import cz.pritanex.pritanex.util.ShareHelper;
import cz.pritanex.pritanex.util.SimpleFingerGestures;
import cz.pritanex.pritanex.util.WebExternUrlHelper;
import cz.pritanex.pritanex.view.NoTouchableWebView;
import cz.pritanex.pritanex.view.StopScrollNestedView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The implemented interfaces are the callbacks that the gallery pager, swipe-to-refresh, the
 * share, report and info dialogs, and the list of more posts call back into this fragment.
 */
public class BlogDetailFragment extends BaseFragment implements AdvancedGalleryPagerPositionCallback, VideoPlayListener, SwipeRefreshLayout.OnRefreshListener, DialogCloseListener, ShareMenuDialogFragment.ShareMenuListener, ReportMenuDialogFragment.ReportMenuListener, BlogInfoDialog.BlogInfoDialogCallback, BlogItemClickListener {

    /**
     * The arguments bundle and the saved-state bundle are separate, so this key and KEY_BLOG_ITEM
     * can share the same string without clashing.
     */
    private static final String ARG_BLOG_ITEM = "blog_item";
    /**
     * A null transition name means there is no shared-element entry, so onViewCreated draws the
     * first language at once and skips runStartAnimations.
     */
    private static final String ARG_TRANSITION_NAME = "transition_name";
    /**
     * When this key is present, onCreate builds a stub item holding only the id, sets justDetail
     * and fetches the rest from the server.
     */
    private static final String ARG_BLOG_ID = "id";
    private static final String ARG_MY_BLOG = "my_blog";
    private static final String ARG_SLIDE_CHANGE = "slide_change";
    /**
     * Stores the selected language index across recreation so the same text is drawn again
     * afterwards.
     */
    private static final String KEY_LANGUAGE_POSITION = "language_position";
    private static final String KEY_BLOG_ITEM = "blog_item";
    /**
     * When this static flag is set, onCreateView clears anim and onCreateAnimation returns one
     * zero-length animation, then resets both flags so only the next entry skips its animation.
     */
    public static boolean DETAIL_FILTER = false;
    /**
     * Shows blogItems, the author's other posts, in moreRecycler; downloadBlog fills it.
     */
    BlogAdapter adapter;
    @BindView(R.id.blog_detail_root_scroll)
    protected StopScrollNestedView rootScroll;
    /**
     * header is the normal header in the scroll content; header2 is the sticky copy that the
     * scroll listener slides in and out; the fields ending in _bottom belong to the author block
     * lower down.
     */
    @BindView(R.id.blog_detail_header)
    protected LinearLayout header;
    @BindView(R.id.blog_detail_header2)
    protected LinearLayout header2;
    @BindView(R.id.blog_detail_pager_container)
    protected FrameLayout pagerContainer;
    @BindView(R.id.blog_detail_pager)
    protected ViewPager galleryPager;
    @BindView(R.id.blog_detail_page_indicator)
    protected TabLayout pageIndicator;
    @BindView(R.id.blog_detail_name)
    protected TextView blogName;
    @BindView(R.id.blog_detail_name2)
    protected TextView blogName2;
    @BindView(R.id.blog_detail_date)
    protected TextView tdate;
    @BindView(R.id.blog_detail_date2)
    protected TextView tdate2;
    @BindView(R.id.blog_detail_date_2)
    protected TextView tdate_bottom;
    @BindView(R.id.blog_detail_label)
    protected TextView label;
    @BindView(R.id.blog_detail_profile_avatar)
    protected ImageView userAvatar;
    @BindView(R.id.blog_detail_profile_avatar2)
    protected ImageView userAvatar2;
    @BindView(R.id.blog_detail_profile_avatar_2)
    protected ImageView userAvatar_bottom;
    @BindView(R.id.blog_detail_user_name)
    protected TextView userName_bottom;
    @BindView(R.id.blog_detail_user_country)
    protected ImageView userCountry;
    @BindView(R.id.blog_detail_user_country2)
    protected ImageView userCountry2;
    @BindView(R.id.blog_detail_user_country_2)
    protected ImageView userCountry_bottom;
    @BindView(R.id.blog_detail_footer)
    protected LinearLayout footer;
    @BindView(R.id.blog_detail_footer_content)
    protected LinearLayout footerContent;
    @BindView(R.id.blog_detail_languages_container)
    protected LinearLayout languagesContainer;
    @BindView(R.id.blog_detail_refresh_layout)
    protected SwipeRefreshLayout refreshLayout;
    @BindView(R.id.blog_detail_web_loading)
    protected FrameLayout webLoading;
    @BindView(R.id.blog_detail_dislike_img)
    protected ImageView imgDislike;
    @BindView(R.id.blog_detail_dislike_count)
    protected TextView dislikeCount;
    @BindView(R.id.blog_detail_like_img)
    protected ImageView imgLike;
    @BindView(R.id.blog_detail_like_img_2)
    protected ImageView imgLike_2;
    @BindView(R.id.blog_detail_like_count)
    protected TextView likeCount;
    @BindView(R.id.gallery_detail_like_count)
    protected TextView likeCount2;
    @BindView(R.id.blog_detail_up)
    protected LinearLayout blogUp;
    @BindView(R.id.gallery_detail_like_label)
    protected TextView likeLabel;
    @BindView(R.id.blog_detail_like_label)
    protected TextView likeLabel2;
    @BindView(R.id.blog_detail_fav_img)
    protected ImageView imgFav;
    @BindView(R.id.blog_detail_fav_img_2)
    protected ImageView imgFav2;
    @BindView(R.id.blog_detail_share_img)
    protected ImageView imgShare;
    @BindView(R.id.blog_detail_share_img_2)
    protected ImageView imgShare2;
    @BindView(R.id.more_recycler)
    protected RecyclerView moreRecycler;
    @BindView(R.id.more_layout)
    protected LinearLayout moreLayout;
    @BindView(R.id.blog_detail_users_blog)
    protected Button usersBlog;
    @BindView(R.id.information)
    protected Button information;
    @BindView(R.id.follow_btn)
    protected LinearLayout follow;
    @BindView(R.id.following_btn)
    protected LinearLayout following;
    @BindView(R.id.story_play)
    protected View storyPlay;
    /**
     * Holds the WebView that shows the body text right now; changeLanguage and translate remove it
     * from footerContent and put a new one in its place.
     */
    protected WebView webView;
    private AdvancedGalleryPagerAdapter galleryAdapter;
    private BlogItem blogItem;
    private String transitionName;
    /**
     * -1 means no language has been drawn yet; unforced changeLanguage returns early when asked
     * for the position already shown.
     */
    private int language_position = -1;
    /**
     * True when the fragment was opened by id; onBackPressed then skips the custom exit
     * transitions and the removal of the tagged fragment. The value is saved with the instance
     * state.
     */
    private boolean justDetail = false;
    private boolean anim = true;
    /**
     * When true, downloadDetail also sends the logged-in user as id_user_show.
     */
    private boolean myBlog = false;
    /**
     * While true, the gallery touch listener consumes every touch, so taps neither reach the pager
     * nor open the gallery dialog.
     */
    private boolean overlay = false;
    /**
     * Set only when the parent fragment implements BlogManager. Two-finger swipes use it to change
     * posts, and downloadDetail hands it the refreshed item.
     */
    private BlogManager blogManager;
    @BindView(R.id.circle)
    protected View circle;

    /**
     * Uses myBlog = false and slideChange = false.
     */
    public static BlogDetailFragment newInstance(BlogItem blogItem, String transitionName) {
        return newInstance(blogItem, transitionName, false);
    }

    public static BlogDetailFragment newInstance(BlogItem blogItem, String transitionName, boolean myBlog) {
        return newInstance(blogItem, transitionName, myBlog, false);
    }

    /**
     * Packs the item, transition name and flags into the arguments so that onCreate can read them
     * back after the system recreates the fragment.
     */
    public static BlogDetailFragment newInstance(BlogItem blogItem, String transitionName, boolean myBlog, boolean slideChange) {
        BlogDetailFragment fragment = new BlogDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_BLOG_ITEM, blogItem);
        args.putString(ARG_TRANSITION_NAME, transitionName);
        args.putBoolean(ARG_SLIDE_CHANGE, slideChange);
        args.putBoolean(ARG_MY_BLOG, myBlog);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens a post known only by id; onCreate turns the id into a stub BlogItem and downloads the
     * rest.
     */
    public static BlogDetailFragment newInstance(long id) {
        BlogDetailFragment fragment = new BlogDetailFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_BLOG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A user tap in the list of more posts opens the profile of this post's author through
     * gotoProfile, whichever item was tapped.
     */
    @Override
    public void onActionUserClick(BlogItem item) {
        gotoProfile();
    }

    /**
     * The parent is checked here because it is known by attach time; when the parent is not a
     * BlogManager, blogManager stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof BlogManager) {
            blogManager = (BlogManager) getParentFragment();
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "blog_detail";
    }

    /**
     * Reads the arguments, restores or builds blogItem, logs an analytics event, and sets up the
     * shared-element transition whose end draws the first language.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            transitionName = getArguments().getString(ARG_TRANSITION_NAME);
            myBlog = getArguments().getBoolean(ARG_MY_BLOG);
        }

        // Saved state wins over the arguments, so a recreated fragment keeps the item it last
        // downloaded instead of going back to the parcelled one.
        if (savedInstanceState != null) {
            language_position = savedInstanceState.getInt(KEY_LANGUAGE_POSITION);
            blogItem = savedInstanceState.getParcelable(KEY_BLOG_ITEM);
            justDetail = savedInstanceState.getBoolean("just_detail");
        } else if (getArguments() != null) {
            blogItem = getArguments().getParcelable(ARG_BLOG_ITEM);
            // An id argument replaces any parcelled item with a stub that has only its id set;
            // downloadDetail fills in the rest, and onViewCreated starts one more download.
            if (getArguments().containsKey(ARG_BLOG_ID)) {
                blogItem = new BlogItem();
                blogItem.setId(getArguments().getLong(ARG_BLOG_ID));
                justDetail = true;
                downloadDetail(true);
            }
        }

        // The event is logged only when the item and the callback's analytics instance both exist.
        if (blogItem != null) {
            if (getCallback() != null) {
                if (getCallback().getFirebaseAnalytics() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("id", blogItem.getId());
                    getCallback().getFirebaseAnalytics().logEvent("blog_detail", bundle);
                }
            }
        }

        // On Lollipop and later, the first language is drawn when the move transition ends, so the
        // WebView does not appear while the shared element is still moving.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.move));
            ((Transition) getSharedElementEnterTransition()).addListener(new EnterTransitionEndListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    // language_position is reset to -1 before the call because unforced
                    // changeLanguage skips a position equal to the current one. For example, a
                    // saved 2 becomes pos 2, the field becomes -1, and language 2 is drawn again.
                    final int pos = language_position;
                    language_position = -1;
                    changeLanguage(pos == -1 ? 0 : pos);
                    ((Transition) getSharedElementEnterTransition()).removeListener(this);
                }
            });
        } else {
            // Below Lollipop there is no shared-element transition, so the name is cleared;
            // onViewCreated then draws the language at once and skips the start animations.
            transitionName = null;
        }
        Log.d("BLGD on start", String.valueOf(blogItem != null));
    }

    /**
     * Saves the language index, the current item and justDetail; onCreate reads them back under
     * the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LANGUAGE_POSITION, language_position);
        outState.putParcelable(KEY_BLOG_ITEM, blogItem);
        outState.putBoolean("just_detail", justDetail);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DETAIL_FILTER is read here so that onCreateAnimation, which runs later, knows to
        // suppress the entry animation.
        if (DETAIL_FILTER) {
            anim = false;
        }
        return inflater.inflate(R.layout.fragment_blog_detail, container, false);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Both flags must be set; the zero-duration animation replaces the normal fragment
        // animation for this one transition only.
        if (!anim && DETAIL_FILTER) {
            Animation animation = new Animation() {
            };
            animation.setDuration(0);
            DETAIL_FILTER = false;
            anim = true;
            return animation;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Even a parcelled item is downloaded again so that counts and user state are current; the
        // views below show the local copy until the reply comes.
        downloadDetail(true);

        updateHeaderView();
        updateFooterView();
        updateContentView();


        // This cast needs blogUp's parent to be a CoordinatorLayout; with any other parent, the
        // layout params are of a different class and the cast fails.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) blogUp.getLayoutParams();
        params.setBehavior(new BottomNavigationViewBehavior());

        // On the first layout pass, the up button is moved down by its own height with no
        // animation so that it starts off screen. It becomes visible 100 ms later, and the
        // listener removes itself so this runs once.
        ViewTreeObserver vto = blogUp.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                blogUp.clearAnimation();
                blogUp.animate().translationY(blogUp.getHeight()).setDuration(0);

                new Handler().postDelayed(() -> blogUp.setVisibility(View.VISIBLE), 100);

                vto.removeOnGlobalLayoutListener(this);
            }
        });

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        refreshLayout.setOnRefreshListener(this);
        // The adapter gets the item as it stands now; downloadDetail later passes it the
        // downloaded item through setGalleryProvider.
        galleryAdapter = new AdvancedGalleryPagerAdapter(blogItem, getChildFragmentManager(), transitionName);
        galleryPager.setAdapter(galleryAdapter);
        // Passing true lets the indicator follow later changes to the adapter's page count.
        pageIndicator.setupWithViewPager(galleryPager, true);

        galleryPager.setOnTouchListener(galleryPagerTouchListener);
        galleryPager.addOnPageChangeListener(galleryPageChangeListener);

        startPostponedEnterTransition();
        // blogItems starts empty and is filled by downloadBlog after a detail download that
        // updates content.
        adapter = new BlogAdapter(blogItems, getContext(), this);
        moreRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        moreRecycler.setAdapter(adapter);

        // The slide-in of header and footer runs only on a fresh creation with a shared
        // transition, not after a configuration change.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && transitionName != null) {
            runStartAnimations();
        }

        // With no shared transition, or after a restore that saved a language, the text is drawn
        // here because no transition-end listener will do it. Otherwise the listener from onCreate
        // draws it.
        if (transitionName == null || language_position != -1) {
            final int pos = language_position;
            language_position = -1;
            changeLanguage(pos == -1 ? 0 : pos);
        }

        // The header consumes every touch so that drags starting on it do not reach the scroll
        // view's gesture listener.
        header.setOnTouchListener((v, event) -> true);

        // One-finger and two-finger horizontal swipes on the content are handled by
        // GesturesListener.
        rootScroll.setOnTouchListener(new GesturesListener());
        // Hides the up button at the top and slides the sticky header in and out while scrolling
        rootScroll.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {

            // At the very top, the up button slides down by its height over 200 ms, which takes it
            // out of view.
            if (scrollY == 0) {
                blogUp.clearAnimation();
                blogUp.animate().translationY(blogUp.getHeight()).setDuration(200);
            }

            // A negative delta means the content is scrolling back toward the top. On the first
            // event after a change of direction, the scroll position and header2's y are saved as
            // the anchor.
            if ((scrollY - oldScrollY) < 0) {
                if (!up) {
                    up = true;
                    scrollStart = scrollY;
                    startY = (int) header2.getY();
                }

                // Showing and hiding use different thresholds. A hidden header2 appears only once
                // the scroll passes the footer's top; a shown one stays until the scroll goes
                // above the footer's top minus the header height.
                if (header2.getVisibility() == View.GONE) {
                    if (scrollY > footer.getY()) {
                        header2.setVisibility(View.VISIBLE);
                    } else {
                        header2.setVisibility(View.GONE);
                    }
                } else {
                    if (scrollY > footer.getY() - header.getHeight()) {
                        header2.setVisibility(View.VISIBLE);
                    } else {
                        header2.setVisibility(View.GONE);
                    }
                }
                // header2 moves with the scroll from its anchor, capped at 0. For example, startY
                // -120, scrollStart 900 and scrollY 850 give ddd 50 and y -70; at scrollY 780, ddd
                // is 120, the sum is 0 (not below 0), and y is pinned at 0.
                int ddd = scrollStart - scrollY;
                if ((ddd + startY) < 0) {
                    header2.setY(ddd + startY);
                } else {
                    header2.setY(0);
                }

            } else {
                // Scrolling down moves header2 up by the same distance. For example, startY 0,
                // scrollStart 500 and scrollY 540 give y -40.
                if (up) {
                    up = false;
                    scrollStart = scrollY;
                    startY = (int) header2.getY();
                }

                // Once header2 is fully above the top (y at or below -height), it is pinned there
                // and hidden, and the anchor y is reset so the next upward scroll starts from
                // fully hidden.
                if ((int) header2.getY() > -header2.getHeight()) {
                    int ddd = scrollStart - scrollY;
                    header2.setY(ddd + startY);
                } else {
                    startY = -header2.getHeight();
                    header2.setY(-header2.getHeight());
                    header2.setVisibility(View.GONE);
                }
            }
        });

        // The page indicator fades in half a second after the view is created.
        new Handler().postDelayed(() -> showToolsWithFade(), 500);

        // The help dialog for this screen is queued to show after one second, only while Helpers
        // has not marked it done.
        if (!Helpers.isDone("help_dialog_blog_detail_10id", getContext())) {
            Helpers.showAfter("help_dialog_blog_detail_10id", 1000, getContext(), getFragmentManager());
        }
    }

    /**
     * When galleryAdapter.backPressed reports true, this returns false before any exit transition
     * is built and before the tagged fragment is removed.
     */
    @Override
    public boolean onBackPressed() {
        if (galleryAdapter != null && galleryPager != null && galleryAdapter.backPressed(galleryPager)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!justDetail) {
                if (galleryPager != null) {
                    TransitionSet set = new TransitionSet();

                    // Header and footer both slide toward the bottom on exit.
                    Slide header = new Slide(Gravity.BOTTOM);
                    header.addTarget(this.header);
                    set.addTransition(header);

                    Slide footer = new Slide(Gravity.BOTTOM);
                    footer.addTarget(this.footer);
                    set.addTransition(footer);

                    // When the gallery is on a page other than the first, the shared-element
                    // return transition is cleared and the pager is given an explode in the set
                    // instead.
                    if (galleryPager.getCurrentItem() != 0) {
                        setSharedElementReturnTransition(null);

                        Transition explode = new Explode();
                        explode.addTarget(galleryPager);
                        set.addTransition(explode);

                        Slide pager = new Slide(Gravity.TOP);
                        pager.addTarget(galleryPager);
                        setExitTransition(pager);
                    }

                    // The same set serves as the exit and the return transition.
                    setExitTransition(set);
                    setReturnTransition(set);
                }
            }
        }
        // Removes the fragment registered under this class's simple name; commitAllowingStateLoss
        // lets this happen even after the state has been saved.
        if (!justDetail) {
            Fragment f = getFragmentManager().findFragmentByTag(BlogDetailFragment.class.getSimpleName());
            if (f != null && getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
            }
        }
        return super.onBackPressed();
    }

    /**
     * Fades the page indicator in by starting a delayed transition on pagerContainer just before
     * its visibility changes.
     */
    private void showToolsWithFade() {
        Fade pageFade = new Fade();
        pageFade.addTarget(pageIndicator);
        TransitionManager.beginDelayedTransition(pagerContainer, pageFade);

        pageIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Header and footer start invisible and switch to visible inside post(), so the slide
     * transitions run after layout, when the views have a size to slide by.
     */
    private void runStartAnimations() {
        header.setVisibility(View.INVISIBLE);
        footer.setVisibility(View.INVISIBLE);
        header.post(() -> {
            Slide header = new Slide(Gravity.BOTTOM);
            header.addTarget(this.header);
            TransitionManager.beginDelayedTransition(this.header, header);
            this.header.setVisibility(View.VISIBLE);
        });
        footer.post(() -> {
            Slide footer = new Slide(Gravity.BOTTOM);
            TransitionManager.beginDelayedTransition(this.footer, footer);
            this.footer.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onRefresh() {
        // A pull to refresh downloads the detail with updateContent set, so the language text and
        // the list of more posts are rebuilt too.
        downloadDetail(true);
    }

    @Override
    public void onPlay() {
        // The static flag is set before the dialog opens so that GalleryPagerVideoFragment can see
        // the request to start playing.
        GalleryPagerVideoFragment.play = true;
        onGalleryClick();
    }

    /**
     * The full-screen gallery reports its position here, and the inline pager jumps there with no
     * animation so the two stay in step.
     */
    @Override
    public void onGalleryPagerPositionChange(int position) {
        if (galleryPager != null) {
            galleryPager.setCurrentItem(position, false);
        }
    }

    /**
     * The full-screen gallery dialog opens on the page the inline pager shows now.
     */
    protected void onGalleryClick() {
        AdvancedGalleryPagerDialog dialog = AdvancedGalleryPagerDialog.newInstance(blogItem, galleryPager.getCurrentItem());
        dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
    }

    /**
     * Returns when the author is missing or has id 0. A tap on the thumbnail of an author with a
     * story opens the story and logs it; any other tap opens the profile in a new MainActivity.
     */
    @OnClick({R.id.blog_detail_profile_avatar_2, R.id.blog_detail_profile_thumb})
    protected void onAvatarClick(View v) {
        if (blogItem.getUserInfo() == null || blogItem.getUserInfo().getId() == 0) {
            return;
        }
        if (v.getId() == R.id.blog_detail_profile_thumb && blogItem.getUserInfo() != null) {
            if (blogItem.getUserInfo().isHasStory()) {
                getCallback().replaceFragment(StoryDetailFragment.newInstanceUser(blogItem.getUserInfo().getId()), true);
                Bundle bundle = new Bundle();
                bundle.putString("place", "blog_detail");
                AnalyticsUtils.logEvent(getContext(), "stories_play", bundle);
                return;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putLong("id", blogItem.getUserInfo().getId());
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE,
                bundle, true), MainActivity.MAIN_REQUEST_CODE);
    }

    /**
     * The unforced version used by flag taps, swipes and the transition listener. It also resets
     * the translate toggle, because any machine translation belonged to the text that was shown
     * before.
     */
    private void changeLanguage(int position) {
        changeLanguage(position, false);
        translate2_label.setText(getString(R.string.translate));
        translated = false;
    }

    /**
     * force redraws even when position is already selected. downloadDetail and translate use it to
     * draw the same language again with new or original text.
     */
    private void changeLanguage(int position, boolean force) {
        if (!force) {
            if (position == language_position) {
                return;
            }
        }

        // A position past the end of getTexts returns without changing anything, so
        // language_position and the flag highlight stay as they were.
        if (blogItem.getTexts() == null || blogItem.getTexts().size() <= position) {
            return;
        }

        // The index is stored before drawing; this makes a second unforced call for the same
        // position return early.
        language_position = position;

        // flags has one entry per language in the same order, so index i is that language's flag;
        // the selected one is fully opaque and the rest are at half alpha.
        for (int i = 0; i < flags.size(); i++) {
            flags.get(i).setAlpha(i == position ? 1f : 0.5f);
        }

        // A new WebView is built for every change and put at the old one's place, index 1 in
        // footerContent, so the view before it keeps its position.
        WebView webView = new NoTouchableWebView(getContext());
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        footerContent.removeView(this.webView);

        this.webView = webView;

        footerContent.addView(webView, 1);

        // File access is allowed so the page can load files under the asset base URL; file URLs
        // cannot reach other files or other origins.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // BlogHtml wraps the raw text into a page; the asset base URL lets relative references in
        // that page resolve to app assets.
        webView.loadDataWithBaseURL("file:///android_asset/", BlogHtml.create(blogItem.getTexts().get(position)), "text/html; charset=utf-8", "UTF-8", null);


        // Every link navigation is rewritten by WebExternUrlHelper and handed to an ACTION_VIEW
        // intent; returning true keeps the WebView itself from ever leaving the post.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload on newer API levels sends the URL string through the
                // same path.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String uri = WebExternUrlHelper.INSTANCE.checkExternUrl(url);
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(uri));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app can open the link
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading overlay is hidden once the page has finished.
                webLoading.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // Posts with no language list leave the translate button as it was.
        if (blogItem.getLanguages().isEmpty()) {
            return;
        }

        // The translate button is hidden when the language being shown has the same ISO code as
        // the app language, ignoring case.
        if (blogItem != null && blogItem.getLanguages().get(position) != null && getCallback() != null) {
            if (blogItem.getLanguages().get(position).getIso().equalsIgnoreCase(getCallback().getLanguage())) {
                traslate2.setVisibility(View.GONE);
            } else
                traslate2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True while the WebView shows the translated text; translate() uses it to decide whether to
     * translate or go back to the original.
     */
    boolean translated = false;

    @BindView(R.id.translate_2)
    protected LinearLayout traslate2;

    @BindView(R.id.translate_2_label)
    protected TextView translate2_label;

    @OnClick({R.id.translate_2})
    protected void translate() {
        int position = this.language_position;
        if (this.language_position == -1) {
            position = 0;
        }
        Bundle b = new Bundle();
        b.putString("section", "blog");
        b.putLong("user_id", getCallback().getLoggedUser().getId());
        AnalyticsUtils.logEvent(getContext(), "translate", b);
        if (!translated) {
            int finalPosition = position;
            // The translation call uses the network, so it runs on a plain thread; the view work
            // is posted back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                    Translate translate = TranslateOptions.newBuilder().setApiKey("YOUR_GOOGLE_TRANSLATE_API_KEY").build().getService();
                    // The source is the code of the language being shown and the target is the
                    // callback's app language.
                    Translation translation =
                            translate.translate(blogItem.getTexts().get(finalPosition),
                                    Translate.TranslateOption.sourceLanguage(blogItem.getLanguages().get(finalPosition).getCode()),
                                    Translate.TranslateOption.targetLanguage(getCallback().getLanguage()));
                    String finalText = translation.getTranslatedText();
                    // HTML entities in the translated string are turned back into characters
                    // before the string is wrapped by BlogHtml.
                    finalText = StringEscapeUtils.unescapeHtml4(finalText);
                    String finalText1 = finalText;
                    // The fragment may have been detached while the request ran; then nothing is
                    // drawn, but the result is still logged below.
                    if (getActivity() != null && getContext() != null && translate2_label != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The WebView is built the same way as in changeLanguage, but its
                                // client handles only onPageFinished.
                                WebView webView = new NoTouchableWebView(getContext());
                                webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

                                footerContent.removeView(BlogDetailFragment.this.webView);

                                BlogDetailFragment.this.webView = webView;

                                footerContent.addView(BlogDetailFragment.this.webView, 1);

                                BlogDetailFragment.this.webView.getSettings().setAllowFileAccess(true);
                                BlogDetailFragment.this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
                                BlogDetailFragment.this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                                BlogDetailFragment.this.webView.getSettings().setJavaScriptEnabled(true);
                                BlogDetailFragment.this.webView.loadDataWithBaseURL("file:///android_asset/", BlogHtml.create(finalText1), "text/html; charset=utf-8", "UTF-8", null);

                                BlogDetailFragment.this.webView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        super.onPageFinished(view, url);
                                        webLoading.setVisibility(View.GONE);
                                    }
                                });
                                // The label switches to the show-original text; the next tap takes
                                // the else branch.
                                translate2_label.setText(getString(R.string.show_original));
                                translated = true;
                            }
                        });
                    }
                    Log.d("translated", translation.getTranslatedText());
                    } catch (Exception e) {
                        Log.e("translated", "translation failed", e);
                    }
                }
            }).start();
        } else {
            // Forced, because the position matches language_position and an unforced call would
            // skip the redraw.
            changeLanguage(position, true);
            translate2_label.setText(getString(R.string.translate));
            translated = false;
        }
    }

    protected void showHideInfo() {
        // The info dialog is given only the post id; without an item or context, nothing opens.
        if (blogItem != null && getContext() != null) {
            BlogInfoDialog.newInstance(blogItem.getId()).show(getChildFragmentManager(), BlogInfoDialog.class.getSimpleName());
        }
    }

    @OnClick({R.id.information})
    protected void showInformation() {
        // Both branches open the dialog; only the button's selected state flips with each tap.
        if (information.isSelected()) {
            information.setSelected(false);
            showHideInfo();
        } else {
            information.setSelected(true);
            showHideInfo();
        }

    }

    protected void showHideReport() {
        // The report menu replies through onReport with the chosen type.
        ReportMenuDialogFragment.newInstance().show(getChildFragmentManager(), ReportMenuDialogFragment.class.getSimpleName());
    }

    @OnClick({R.id.like_list})
    protected void showLikeList() {
        Log.d("count", String.valueOf(blogItem.getLikes()));
        // The like count is passed along with the id so the dialog can show the total.
        LikeListDialogFragment.Companion.newInstanceBlog(blogItem.getId(), blogItem.getLikes()).show(getFragmentManager(), LikeListDialogFragment.class.getSimpleName());
    }

    /**
     * Fetches the full post for blogItem's id with the user's credentials. When updateContent is
     * true, it also rebuilds the language flags, redraws the text and reloads the author's other
     * posts.
     */
    private void downloadDetail(boolean updateContent) {
        Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());
        params.putLong("id", blogItem.getId());

        if (myBlog) {
            // For the user's own posts, the logged-in user is also sent as id_user_show.
            params.putLong("id_user_show", getCallback().getLoggedUser().getId());
        }

        new DownloadTask(getContext()).setParameters(params).setCallback(new RestCallback<BlogItem>() {
            @Override
            public void onSuccess(BlogItem item) {
                // The downloaded item replaces the local one completely, so any optimistic like or
                // save changes are replaced by the server's values.
                blogItem = item;

                // Views are touched only while an activity is attached, because the reply may
                // arrive after the fragment has left.
                if (getActivity() != null) {
                    updateHeaderView();
                    updateFooterView();
                    if (updateContent) {
                        updateContentView();
                        if (galleryAdapter != null) {
                            galleryAdapter.setGalleryProvider(blogItem);
                        }
                        // Forced, so the current language (or 0 when none is set) is drawn with
                        // the new text even though the index has not changed.
                        changeLanguage(language_position == -1 ? 0 : language_position, true);
                        // The author's other posts are loaded only after the detail, because the
                        // request needs getUserId from the downloaded item.
                        downloadBlog();
                    }
                }

                refreshLayout.setRefreshing(false);

                // The parent manager receives the fresh item at its current position, so its copy
                // matches what is shown here.
                blogManager.update(item, blogManager.getPosition());
            }

            @Override
            public void onError(String message) {
                refreshLayout.setRefreshing(false);
            }
        }).executeParallel(new BlogDetailEndpoint(getCallback().getCountries(), getCallback().getLanguages(),
                getCallback().getFishes(), getCallback().getFishings()));
    }

    /**
     * Flag views in the same order as blogItem's languages; rebuilt by updateContentView and read
     * by changeLanguage.
     */
    private List<ImageView> flags;

    /**
     * Clears the flags and the container first, so repeated downloads do not add duplicate flags.
     */
    private void updateContentView() {
        flags = new ArrayList<>();
        languagesContainer.removeAllViews();

        if (blogItem.getLanguages() != null) {
            addLanguagesArrowsAndIcons();
        }
    }

    private void addLanguagesArrowsAndIcons() {
        Resources res = getContext().getResources();

        // Converts 28 dp and 8 dp to pixels, truncating. At a density of 2.0 this gives 56 px
        // icons with 16 px margins on both sides.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, res.getDisplayMetrics());
        int iconMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, res.getDisplayMetrics());

        for (int i = 0; i < blogItem.getLanguages().size(); i++) {
            Language language = blogItem.getLanguages().get(i);
            CircleImageView flag = new CircleImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
            lp.setMargins(iconMargin, 0, iconMargin, 0);
            flag.setLayoutParams(lp);

            // Each flag image is loaded from the flags folder in the assets, named after the
            // language's ISO code in lower case.
            GlideApp.with(getContext()).load(Uri.parse("file:///android_asset/flags/" + language.getIso().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(flag);

            final int position = i;
            // A flag tap uses the unforced changeLanguage, so tapping the flag already selected
            // does nothing.
            flag.setOnClickListener((v) -> changeLanguage(position));
            languagesContainer.addView(flag);

            // Every flag starts at half alpha; changeLanguage raises the selected one to full.
            flag.setAlpha(0.5f);
            flags.add(flag);
        }
    }

    private void updateHeaderView() {
        blogName.setText(blogItem.getSingleName());
        // A marquee runs only on a single-line, selected TextView, which is why both titles set
        // all three.
        blogName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        blogName.setSingleLine(true);
        blogName.setSelected(true);
        blogName2.setText(blogItem.getSingleName());
        blogName2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        blogName2.setSingleLine(true);
        blogName2.setSelected(true);
        if (blogItem.getDatetime() != null) {
            // Server timestamps in the yyyy-MM-dd HH:mm:ss pattern are shown as dd.MM.yyyy; a
            // value that does not parse is shown as received.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            String datum = blogItem.getDatetime();
            try {
                Date date = sdf.parse(blogItem.getDatetime());
                datum = sdf2.format(date);
            } catch (ParseException e) {
                // keep the raw value when it can't be parsed
            }
            tdate.setText(datum);
            tdate_bottom.setText(datum);
            tdate2.setText(datum);

        } else {
            tdate.setText("");
            tdate_bottom.setText("");
            tdate2.setText("");
        }
        label.setText(BlogAdapter.getCategoryById(getContext(), blogItem.getCategoryId()));

        // The follow buttons change only when the post has a user id. Both are INVISIBLE for the
        // user's own posts, which keeps their layout space, and otherwise exactly one shows, based
        // on isFavourite.
        if (blogItem.getUserId() != null) {
            boolean isMe = blogItem.getUserId().equals(getCallback().getLoggedUser().getId());

            follow.setVisibility(!blogItem.getUserInfo().isFavourite() && !isMe ? View.VISIBLE : View.INVISIBLE);
            following.setVisibility(blogItem.getUserInfo().isFavourite() && !isMe ? View.VISIBLE : View.INVISIBLE);
        }

        // The same photo is loaded into all three avatar views, with the default avatar as
        // placeholder.
        if (blogItem.getUserInfo() != null) {
            GlideApp.with(this).load(blogItem.getUserInfo().getPhotoURL()).placeholder(R.drawable.profile_avatar).into(userAvatar);
            GlideApp.with(this).load(blogItem.getUserInfo().getPhotoURL()).placeholder(R.drawable.profile_avatar).into(userAvatar_bottom);
            GlideApp.with(this).load(blogItem.getUserInfo().getPhotoURL()).placeholder(R.drawable.profile_avatar).into(userAvatar2);
            userName_bottom.setText(blogItem.getUserInfo().getDisplayName());

            if (blogItem.getUserInfo().getCountry() != null) {
                GlideApp.with(this).load(Uri.parse("file:///android_asset/flags/" + blogItem.getUserInfo().getCountry().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(userCountry);
                GlideApp.with(this).load(Uri.parse("file:///android_asset/flags/" + blogItem.getUserInfo().getCountry().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(userCountry_bottom);
                GlideApp.with(this).load(Uri.parse("file:///android_asset/flags/" + blogItem.getUserInfo().getCountry().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(userCountry2);
            }
            // A story ring appears only for authors with a story; its background shows whether the
            // story has already been played.
            if (blogItem.getUserInfo().isHasStory()) {
                storyPlay.setVisibility(View.VISIBLE);
                if (blogItem.getUserInfo().isPlayedStory()) {
                    circle.setBackgroundResource(R.drawable.story_round_old_white);
                } else {
                    circle.setBackgroundResource(R.drawable.story_round_new_white);
                }
                circle.setVisibility(View.VISIBLE);

            } else {
                storyPlay.setVisibility(View.GONE);
                circle.setVisibility(View.GONE);

            }
        } else {
            // With no author info, names, avatars and country flags are reset, so nothing is left
            // over from an earlier item.
            userName_bottom.setText("");
            userAvatar.setImageResource(R.drawable.profile_avatar);
            userAvatar_bottom.setImageResource(R.drawable.profile_avatar);
            userAvatar2.setImageResource(R.drawable.profile_avatar);
            userCountry.setImageResource(0);
            userCountry_bottom.setImageResource(0);
            userCountry2.setImageResource(0);
        }
    }

    private void updateFooterView() {
        // A like status of 1 highlights the icons, counts and labels; any other value shows the
        // normal look.
        imgLike.setImageResource(blogItem.getStatusLike() == 1 ? R.drawable.ic_like_hoover_blue : R.drawable.ic_like_shadow);
        imgLike_2.setImageResource(blogItem.getStatusLike() != 1 ? R.drawable.ic_like_shadow : R.drawable.ic_like_hoover_blue);
        likeCount.setText(String.valueOf(blogItem.getLikes()));
        likeCount2.setText(String.valueOf(blogItem.getLikes()));
        // The label's plural form is picked by the like count, for example one like against many.
        likeLabel.setText(getResources().getQuantityString(R.plurals.likes_label, blogItem.getLikes()));
        imgDislike.setImageResource(blogItem.getStatusDislike() == 1 ? R.drawable.ic_like_hoover_shadow : R.drawable.ic_like_shadow);
        dislikeCount.setText(String.valueOf(blogItem.getDislikes()));
        likeCount.setTextColor(ContextCompat.getColor(getContext(), blogItem.getStatusLike() == 1 ? R.color.gallery_like_active : R.color.gallery_like_normal));
        likeCount2.setTextColor(ContextCompat.getColor(getContext(), blogItem.getStatusLike() == 1 ?
                R.color.gallery_like_active : R.color.gallery_like_normal));
        likeLabel.setTextColor(ContextCompat.getColor(getContext(), blogItem.getStatusLike() == 1 ?
                R.color.gallery_like_active : R.color.gallery_like_normal));
        likeLabel2.setTextColor(ContextCompat.getColor(getContext(), blogItem.getStatusLike() == 1 ?
                R.color.gallery_like_active : R.color.gallery_like_normal));
        imgFav.setImageResource(blogItem.getFavourite() == 1 ? R.drawable.ic_save_hoover_blue : R.drawable.ic_save_shadow);
        imgFav2.setImageResource(blogItem.getFavourite() != 1 ? R.drawable.ic_save_shadow : R.drawable.ic_save_hoover_blue);

        // The show-more button text gets the author's post count only when that count is above
        // zero; downloadBlog decides whether the button shows.
        if (blogItem.getUserInfo() != null) {
            if (blogItem.getUserInfo().getTotalBlog() > 0) {
                usersBlog.setText(getString(R.string.show_more) + " (" + blogItem.getUserInfo().getTotalBlog() + ")");
            }
        }
    }

    @OnClick({R.id.blog_detail_up})
    protected void goUp() {
        // Jumps to the top; the scroll listener then sees scrollY 0 and hides the up button.
        rootScroll.scrollTo(0, 0);
    }

    @OnClick({R.id.blog_detail_like_img, R.id.blog_detail_like_img_2})
    protected void likeClick() {
        // The change is applied locally before the server answers. Like and dislike exclude each
        // other: with likes 10 and status 0, and dislikes 3 with status 1, a tap gives likes 11
        // with status 1 and dislikes 2 with status 0.
        if (blogItem.getStatusLike() == 1) {
            blogItem.setStatusLike(0);
            blogItem.setLikes(blogItem.getLikes() - 1);
        } else {
            blogItem.setStatusLike(1);
            blogItem.setLikes(blogItem.getLikes() + 1);
        }
        if (blogItem.getStatusDislike() == 1) {
            blogItem.setStatusDislike(0);
            blogItem.setDislikes(blogItem.getDislikes() - 1);
        }
        updateFooterView();

        // A 200 ms pulse from 1x to 1.5x around the centre; one Animation object drives both like
        // icons.
        Animation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        imgLike.startAnimation(animation);
        imgLike_2.startAnimation(animation);

        Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id", blogItem.getId());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());
        params.putString("section", Section.BLOG.getName());

        // Type 1 is the like request. It has no callback, so the local counts stay as set above
        // until the next detail download.
        new DownloadTask(getContext()).setData(params).execute(new LikeDislikeEndpoint(1));

        Bundle b = new Bundle();
        b.putString("place", "blog_detail");
        b.putLong("user_id", getCallback().getLoggedUser().getId());
        b.putLong("visited_user_id", blogItem.getUserId());
        AnalyticsUtils.logEvent(getContext(), "user_like", b);
    }

    /**
     * Mirrors likeClick: toggles the dislike and clears an active like. Type 2 is sent to the same
     * endpoint, and the analytics event name is the same as for a like.
     */
    @OnClick({R.id.blog_detail_dislike_img})
    protected void dislikeClick() {
        if (blogItem.getStatusDislike() == 1) {
            blogItem.setStatusDislike(0);
            blogItem.setDislikes(blogItem.getDislikes() - 1);
        } else {
            blogItem.setStatusDislike(1);
            blogItem.setDislikes(blogItem.getDislikes() + 1);
        }
        if (blogItem.getStatusLike() == 1) {
            blogItem.setStatusLike(0);
            blogItem.setLikes(blogItem.getLikes() - 1);
        }
        updateFooterView();

        Animation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        imgDislike.startAnimation(animation);

        Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id", blogItem.getId());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());
        params.putString("section", Section.BLOG.getName());

        new DownloadTask(getContext()).setData(params).execute(new LikeDislikeEndpoint(2));

        Bundle b = new Bundle();
        b.putString("place", "blog_detail");
        b.putLong("user_id", getCallback().getLoggedUser().getId());
        b.putLong("visited_user_id", blogItem.getUserId());

        AnalyticsUtils.logEvent(getContext(), "user_like", b);
    }

    @Override
    public void onShareInApp() {
        // This shares the first gallery item, and does nothing when there is none.
        if (blogItem.getGalleryItems() == null || blogItem.getGalleryItems().isEmpty()) {
            return;
        }
        ShareHelper.INSTANCE.shareBlog(blogItem.getGalleryItems().get(0), requireContext(), true);
    }

    @Override
    public void onShareOutApp() {
        // Same as the in-app share: only the first gallery item is shared, and a post with no
        // gallery shares nothing.
        if (blogItem.getGalleryItems() == null || blogItem.getGalleryItems().isEmpty()) {
            return;
        }
        ShareHelper.INSTANCE.shareBlog(blogItem.getGalleryItems().get(0), requireContext(), false);
    }

    @Override
    public void onReport(int reportType) {
        // The menu's chosen type goes straight to the report request.
        report(reportType);
    }

    @Override
    public void onReportFromInfo(BlogItem blogItem) {
        // The item argument is not used; the report menu opens for this fragment's post.
        showHideReport();
    }

    @OnClick({R.id.blog_detail_share_img, R.id.blog_detail_share_img_2})
    protected void shareClick() {
        // The icons pulse even when blogItem is null; the share menu and its analytics event need
        // an item.
        Animation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        imgShare.startAnimation(animation);
        imgShare2.startAnimation(animation);

        if (blogItem != null) {
            ShareMenuDialogFragment.newInstance().show(getChildFragmentManager(), ShareMenuDialogFragment.class.getSimpleName());
            if (getCallback() != null) {
                if (getCallback().getFirebaseAnalytics() != null) {
                    getCallback().getFirebaseAnalytics().logEvent("share_blog", null);
                }
            }
        }
    }

    @OnClick({R.id.blog_detail_fav_img, R.id.blog_detail_fav_img_2})
    protected void favClick() {
        // Toggles the saved state locally between 1 and 0, redraws the footer and sends the change
        // with sendFav.
        if (blogItem.getFavourite() == 1) {
            blogItem.setFavourite(0);
        } else {
            blogItem.setFavourite(1);
        }
        updateFooterView();

        Animation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        imgFav.startAnimation(animation);
        imgFav2.startAnimation(animation);

        sendFav(blogItem.getId());

    }

    @OnClick({R.id.blog_detail_users_blog})
    protected void usersBlogClick() {
        if (blogItem == null || blogItem.getUserInfo() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("id", blogItem.getUserId());
        bundle.putInt("tab_pos", 1);
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE,
                bundle, true), MainActivity.MAIN_REQUEST_CODE);
    }

    protected void usersGalleryClick() {
        if (blogItem == null || blogItem.getUserInfo() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("id", blogItem.getUserId());
        bundle.putInt("tab_pos", 0);
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE,
                bundle, true), MainActivity.MAIN_REQUEST_CODE);
    }

    @OnClick({R.id.user_layout})
    protected void gotoProfile() {
        // Authors that are missing or have id 0 have no profile to open.
        if (blogItem.getUserInfo() == null) {
            return;
        }
        if (blogItem.getUserInfo().getId() == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("id", blogItem.getUserInfo().getId());
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE,
                bundle, true), MainActivity.MAIN_REQUEST_CODE);
    }

    @OnClick({R.id.follow_btn, R.id.following_btn})
    public void favProfileClick() {
        if (blogItem.getUserInfo() == null) return;

        // Flips 0 and 1 through abs(f - 1): 0 gives 1, 1 gives 0.
        blogItem.getUserInfo().setFavourite(Math.abs(blogItem.getUserInfo().getFavourite() - 1));

        // The two buttons swap right away, before the request is sent.
        follow.setVisibility(blogItem.getUserInfo().isFavourite() ? View.INVISIBLE : View.VISIBLE);
        following.setVisibility(blogItem.getUserInfo().isFavourite() ? View.VISIBLE : View.INVISIBLE);

        Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());
        params.putLong("id_user_other", blogItem.getUserId());

        // The follow toggle is sent with the other user's id and no callback.
        new DownloadTask(getContext()).setData(params).execute(new DoFavouriteUserEndpoint());

        Bundle b = new Bundle();
        b.putString("place", "blog_detail");
        b.putLong("user_id", getCallback().getLoggedUser().getId());
        b.putLong("visited_user_id", blogItem.getUserId());
        AnalyticsUtils.logEvent(getContext(), "user_follow", b);
    }


    /**
     * Sends the saved-post toggle for the given post id and logs a save event; the server request
     * does not say whether it saves or unsaves.
     */
    public void sendFav(Long idPost) {
        Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id_post", idPost);
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());

        new DownloadTask(getContext()).setData(params).execute(new DoFavouriteBlogEndpoint());

        Bundle b = new Bundle();
        b.putString("section", "blog");
        b.putLong("user_id", getCallback().getLoggedUser().getId());
        b.putLong("blog_id", idPost);
        AnalyticsUtils.logEvent(getContext(), "user_save", b);
    }

    /**
     * Returns early with no item or no id. A successful report shows a toast; an error is silent.
     */
    private void report(int type) {
        if (blogItem == null) {
            return;
        }
        if (blogItem.getId() == null) {
            return;
        }

        Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());
        params.putInt("type", type);
        params.putLong("id", blogItem.getId());
        params.putString("section", Section.BLOG.getName());

        new DownloadTask(getContext()).setData(params).setCallback(new RestCallback() {
            @Override
            public void onSuccess(Object response) {
                Toast.makeText(getContext(), getString(R.string.report_was_send), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String message) {

            }
        }).execute(new ReportEndpoint());
    }

    /**
     * After any dialog reporting to this listener closes, the activity is locked back to portrait;
     * getContext must be an Activity for the cast to hold.
     */
    @Override
    public void onDismissDialog(DialogFragment dialog) {
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    //REPORT

    private View.OnClickListener reportClickListener = v -> {
        // Maps each report option's view id to its type number, 1 to 7, for report().
        switch (v.getId()) {
            case R.id.blog_report_1:
                report(1);
                break;
            case R.id.blog_report_2:
                report(2);
                break;
            case R.id.blog_report_3:
                report(3);
                break;
            case R.id.blog_report_4:
                report(4);
                break;
            case R.id.blog_report_5:
                report(5);
                break;
            case R.id.blog_report_6:
                report(6);
                break;
            case R.id.blog_report_7:
                report(7);
                break;
        }
    };

    /**
     * Asks for the author's posts ordered by likes, from offset 0, for the list of more posts;
     * needs the author info and the callback.
     */
    private void downloadBlog() {
        if (blogItem == null || blogItem.getUserInfo() == null || getCallback() == null) return;
        Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());
        params.putLong("id_user_show", blogItem.getUserId());
        params.putInt("search", 1);
        params.putString("order_by", "likes");

        params.putLong("offset", 0);
        new DownloadTask(getContext()).setParameters(params).setCallback(new RestCallback<List<BlogItem>>() {
            @Override
            public void onSuccess(List<BlogItem> result) {
                if (adapter != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // On API 24 and later, the post shown here is removed from the list; on
                        // older versions it can appear among the more posts.
                        result.removeIf(item -> item.getId().equals(blogItem.getId()));
                    }
                    adapter.loading(false);
                    blogItems.clear();
                    // At most the first five remaining posts are copied into blogItems.
                    blogItems.addAll(result.subList(0, Math.min(5, result.size())));
                    adapter.notifyDataSetChanged();

                    if (usersBlog != null) {
                        // The +1 counts the post shown here. With 5 listed, a total of 7 shows the
                        // button (7 > 6) and a total of 6 hides it.
                        if (blogItem.getUserInfo().getTotalBlog() > blogItems.size() + 1) {
                            usersBlog.setVisibility(View.VISIBLE);
                        } else {
                            usersBlog.setVisibility(View.GONE);
                        }
                    }
                    if (moreLayout != null) {
                        // The section shows whenever any posts are left after filtering, even when
                        // fewer than five.
                        if (result.size() > 0) {
                            moreLayout.setVisibility(View.VISIBLE);
                        } else {
                            moreLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onError(String message) {
                // On failure the adapter stops its loading state and the section is hidden.
                if (adapter != null) {
                    adapter.loading(false);
                    adapter.notifyDataSetChanged();
                }
                if (moreLayout != null) {
                    moreLayout.setVisibility(View.GONE);
                }
            }
        }).executeParallel(new BlogListEndpoint(getCallback().getCountries(), getCallback().getLanguages(),
                getCallback().getFishes(), getCallback().getFishings(), false));
    }

    @Override
    public void onBlogItemClick(BlogItem item, List<View> views, int position) {
        Bundle bundle = new Bundle();
        bundle.putLong("detail_id", item.getId());
        bundle.putInt("bind_type", BlogFragment.BIND_TYPE_DETAIL);
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_BLOG,
                bundle, true), MainActivity.MAIN_REQUEST_CODE);
    }

    @Override
    public void onBlogItemClick(BlogItem item, List<View> views, int position, boolean myBlog) {
        // The myBlog flag of the tapped item is not used; it opens like any other post.
        onBlogItemClick(item, views, position);
    }

    @Override
    public void onBlogEditClick(BlogItem item, List<View> views, int position) {

    }

    @Override
    public void onBlogDeleteClick(BlogItem item, int position) {

    }

    /**
     * State shared by scroll events: up is the last scroll direction, scrollStart is the scrollY
     * at the last change of direction, and startY is header2's y at that moment.
     */
    boolean up = false;
    int scrollStart = 0;
    int startY = 0;

    /**
     * onSingleTapConfirmed fires only after the double-tap timeout has passed with no second tap,
     * so a double tap never opens the gallery; onDoubleTap returns true to consume it.
     */
    private final GestureDetector tapGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onGalleryClick();
            return false;
        }


        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    });

    private ViewPager.OnPageChangeListener galleryPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {

        }

        // Swipe-to-refresh is disabled while the pager is being dragged or settling, so a sideways
        // swipe with some vertical movement does not start a refresh.
        @Override
        public void onPageScrollStateChanged(int pageState) {
            if (refreshLayout != null) {
                refreshLayout.setEnabled(pageState == ViewPager.SCROLL_STATE_IDLE);
            }
        }
    };

    /**
     * The touch goes to the tap detector, and false is returned so the pager still gets the event
     * for its own swiping.
     */
    private final View.OnTouchListener galleryPagerTouchListener = (view, event) -> {
        if (overlay) {
            return true;
        }
        tapGesture.onTouchEvent(event);

        return false;
    };

    /**
     * Two-finger horizontal swipes move to the next or previous post through blogManager, and
     * one-finger swipes move through the post's languages; other gestures are not handled.
     */
    private class GesturesListener extends SimpleFingerGestures implements SimpleFingerGestures.OnFingerGestureListener {
        GesturesListener() {
            setDebug(false);
            setOnFingerGestureListener(this);
        }

        @Override
        public boolean onSwipeUp(int fingers, long gestureDuration, double gestureDistance) {
            return false;
        }

        @Override
        public boolean onSwipeDown(int fingers, long gestureDuration, double gestureDistance) {
            return false;
        }

        @Override
        public boolean onSwipeLeft(int fingers, long gestureDuration, double gestureDistance) {
            // With language_position -1 and three languages, a one-finger left swipe checks 3 > 0
            // and draws language 0; at the last language the check fails and the swipe is not
            // consumed.
            if (fingers == 2) {
                if (blogManager != null) {
                    blogManager.changeDetail(blogManager.getPosition() + 1);

                    return true;
                }
            } else if (fingers == 1) {
                if (blogItem.getLanguages() != null && blogItem.getLanguages().size() > language_position + 1) {
                    changeLanguage(language_position + 1);

                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onSwipeRight(int fingers, long gestureDuration, double gestureDistance) {
            if (fingers == 2) {
                if (blogManager != null) {
                    blogManager.changeDetail(blogManager.getPosition() - 1);
                    return true;
                }
            } else if (fingers == 1) {
                // A right swipe needs language_position of at least 1, so it does nothing at the
                // first language or when none is drawn.
                if (language_position - 1 >= 0) {
                    changeLanguage(language_position - 1);

                    return true;
                }

            }
            return false;
        }

        @Override
        public boolean onPinch(int fingers, long gestureDuration, double gestureDistance) {
            return false;
        }

        @Override
        public boolean onUnpinch(int fingers, long gestureDuration, double gestureDistance) {
            return false;
        }

        @Override
        public boolean onDoubleTap(int fingers) {
            return false;
        }
    }

    /**
     * The list behind the adapter for more posts. Field initializers run at construction, so it
     * exists before onViewCreated builds the adapter around it.
     */
    List<BlogItem> blogItems = new ArrayList<>();


}
