/*
 * Shows one gallery post, a photo or a video, inside a detail pager. The item comes either from
 * the shared GalleryManager by list position or, when the page is opened by id alone, from the
 * server. The page renders a zoomable square image, a header with the author, flags and date, and
 * a footer with reactions, favourite, follow, tagged users and an expandable caption that can be
 * translated. User actions change the GalleryItem in place and redraw the footer. The request then
 * goes through a parent GalleryDetailFragment or a DownloadTask started here. The lifecycle sets
 * the order of work: onAttach resolves galleryManager before onCreate reads from it, and
 * onViewCreated binds the views, starts the download and releases the postponed enter transition
 * once the first bitmap is shown.
 */
package cz.pritanex.pritanex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.transition.Explode;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.TransitionInflater;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.google.cloud.translate.Translation;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.GalleryPagerDialog;
import cz.pritanex.pritanex.dialog.PhotoInfoDialog;
import cz.pritanex.pritanex.dialog.ReactionsListDialogFragment;
import cz.pritanex.pritanex.dialog.ReportMenuDialogFragment;
import cz.pritanex.pritanex.dialog.ShareMenuDialogFragment;
import cz.pritanex.pritanex.listener.DialogCloseListener;
import cz.pritanex.pritanex.listener.GalleryManager;
import cz.pritanex.pritanex.listener.SwipeListener;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.Section;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.GalleryDetailEndpoint;
import cz.pritanex.pritanex.rest.ReactionsEndpoint;
import cz.pritanex.pritanex.rest.ReportEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.GlideApp;
import cz.pritanex.pritanex.util.Helpers;
import cz.pritanex.pritanex.util.MayTranslateTask;
import cz.pritanex.pritanex.util.Reactions;
import cz.pritanex.pritanex.util.ShareHelper;
import cz.pritanex.pritanex.util.ShowMoreLess;
import cz.pritanex.pritanex.util.SquareTransformation;
import cz.pritanex.pritanex.view.DetailPhotoView;
import cz.pritanex.pritanex.view.SmartRelativeLayout;
import cz.pritanex.pritanex.view.reactions.ReactionPopup;
import cz.pritanex.pritanex.view.reactions.ReactionsConfig;
import cz.pritanex.pritanex.view.reactions.ReactionsConfigBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class GalleryDetailItemFragment extends BaseFragment implements SwipeListener, DialogCloseListener, SwipeRefreshLayout.OnRefreshListener, ShareMenuDialogFragment.ShareMenuListener, ReportMenuDialogFragment.ReportMenuListener, PhotoInfoDialog.PhotoInfoDialogCallback
{
    /**
     * Bundle keys shared by the factories, onCreate and onSaveInstanceState. The id, show_info and
     * just_detail keys are written as literals at their use sites instead.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_START_POSITION = "start_position";
    private static final String ARG_ELEMENT_NAME = "elementName";
    private static final String ARG_ITEM = "item";
    /**
     * Tag of a child fragment that GlideBitmapTarget looks up and removes before it puts a new
     * bitmap into the container.
     */
    private static final String YT_FRAGMENT_TAG = "yt";

    /**
     * Static, so it is shared by every page in the process. It is read lazily from shared
     * preferences in the first onCreate, and null means not loaded yet. Once the popup or a tap on
     * the hint sets it to false and saves that, every later updateFooterView on any page hides the
     * hint.
     */
    private static Boolean show_help = null;

    @BindView(R.id.gallery_detail_date_time)
    protected TextView dateTime;

    @BindView(R.id.gallery_detail_flags_container)
    protected LinearLayout flagsContainer;

    @BindView(R.id.gallery_detail_refresh_layout)
    protected SwipeRefreshLayout refreshLayout;

    @BindView(R.id.gallery_detail_like_img)
    protected LinearLayout imgLike;

    @BindView(R.id.gallery_detail_play_button)
    protected ImageButton playBtn;

    @BindView(R.id.gallery_detail_user_name)
    protected TextView userName;

    @BindView(R.id.user_avatar)
    protected CircleImageView userAvatar;

    @BindView(R.id.gallery_detail_item_name)
    protected TextView itemName;

    @BindView(R.id.user_country_flag)
    protected ImageView userCountryFlag;

    @BindView(R.id.user_guide_flag)
    protected ImageView userGuideFlag;

    @BindView(R.id.user_ambassador_flag)
    protected ImageView userAmbassadorFlag;

    @BindView(R.id.tag_gps)
    protected ImageView tagGps;

    @BindView(R.id.like_count)
    protected TextView likeCount;

    @BindView(R.id.information)
    protected Button information;

    /**
     * Looked up by hand in onCreateView and only for the layout with a footer, so both follow
     * buttons stay null in the no-footer layout. updateFooterView checks for null, and
     * favProfileClick runs only from these buttons' own listeners.
     */
    private LinearLayout  btnFollow;

    private LinearLayout  btnFollowing;


    @BindView(R.id.img_fav)
    protected ImageView imgFav;

    @BindView(R.id.release_reaction)
    protected TextView releaseReactions;

    @BindView(R.id.img_react)
    protected ImageView imgReact;

    @BindView(R.id.reaction1)
    protected ImageView reaction1;
    @BindView(R.id.reaction2)
    protected ImageView reaction2;
    @BindView(R.id.reaction3)
    protected ImageView reaction3;
    @BindView(R.id.reaction4)
    protected ImageView reaction4;
    @BindView(R.id.reaction5)
    protected ImageView reaction5;
    @BindView(R.id.reaction6)
    protected ImageView reaction6;

    @BindView(R.id.tag_user_1)
    protected ImageView tagUser1;
    @BindView(R.id.tag_user_2)
    protected ImageView tagUser2;
    @BindView(R.id.tag_user_3)
    protected ImageView tagUser3;

    @BindView(R.id.help_reactions)
    protected ConstraintLayout helpReactions;

    @BindView(R.id.img_share)
    protected ImageView imgShare;

    /**
     * The reference changes over time: GlideBitmapTarget swaps in a new view when an image slides
     * in, and onConfigurationChanged sets it to null in landscape. Read the field fresh each time
     * rather than keeping a copy.
     */
    private DetailPhotoView imageView;
    private SmartRelativeLayout container;
    private LinearLayout header;
    private ConstraintLayout footer;

    /**
     * Index of this page's item in the GalleryManager list. startPosition is the index the page
     * was created for. Both are compared with GalleryDetailFragment.startPosition to decide
     * whether this page owns the shared-element transition.
     */
    private int position;
    private int startPosition;
    private GalleryManager galleryManager;
    private GalleryItem item;
    /**
     * Height in dp left under the square image and the fixed bars. It is computed in onCreate and
     * chooses the layout in onCreateView.
     */
    private int spaceForFooter;
    /**
     * Shared-element transition name given to the image view. It is read from the arguments, or
     * taken from GalleryDetailFragment.elementName when this is the page the pager opened on.
     */
    private String name;
    /**
     * True while the full-screen GalleryPagerDialog is showing. While it is set, back presses are
     * swallowed and portrait rotation does not unlock. onDismissDialog clears it.
     */
    private boolean pagerActive = false;
    /**
     * True when the page was opened by server id. In that mode the item holds only the id until
     * downloadDetail returns, and galleryManager is never asked for it.
     */
    private boolean justDetail = false;

    /**
     * App language, read once in onCreate. It is passed to MayTranslateTask as the language the
     * caption would be translated into.
     */
    private String userLang;

    /**
     * Creates a page for a list position whose image will carry the given shared-element
     * transition name. onCreate later takes the item from galleryManager at that position.
     * setRetainInstance(true) keeps the fragment instance when the activity is recreated.
     */
    public static GalleryDetailItemFragment newInstance(GalleryItem item, String elementName, int position)
    {
        GalleryDetailItemFragment fragment = new GalleryDetailItemFragment();
        fragment.setRetainInstance(true);
        Bundle args = new Bundle();
        args.putString(ARG_ELEMENT_NAME, elementName);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the factory above but without a transition name. onCreate still adopts
     * GalleryDetailFragment.elementName when the position equals that fragment's startPosition.
     */
    public static GalleryDetailItemFragment newInstance(GalleryItem item, int position)
    {
        GalleryDetailItemFragment fragment = new GalleryDetailItemFragment();
        fragment.setRetainInstance(true);
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens a single item by server id. onCreate sees the id key, sets justDetail and builds a
     * placeholder GalleryItem that holds only that id.
     */
    public static GalleryDetailItemFragment newInstance(long id, boolean showInfo)
    {
        GalleryDetailItemFragment fragment = new GalleryDetailItemFragment();
        fragment.setRetainInstance(true);
        Bundle args = new Bundle();
        args.putLong("id", id);
        args.putBoolean("show_info", showInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the factory above without the show_info flag.
     */
    public static GalleryDetailItemFragment newInstance(long id)
    {
        GalleryDetailItemFragment fragment = new GalleryDetailItemFragment();
        fragment.setRetainInstance(true);
        Bundle args = new Bundle();
        args.putLong("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Display metrics give the full window size in pixels. Dividing by density converts to dp,
        // so the footer test does not depend on pixel density.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // Example: a 1080 px wide screen at density 3 gives dpWidth 360, which is also the height
        // of the square image. A height of 2220 px is 740 dp, so spaceForFooter = 740 - 360 - (80
        // + 52 + 60 + 55) = 740 - 360 - 247 = 133, and the full layout is chosen.
        int dpWidth = Math.round(width / displayMetrics.density);
        // vertical space (dp) left for the footer below the square image and the fixed bars
        spaceForFooter = Math.round(displayMetrics.heightPixels / displayMetrics.density) - dpWidth - 80 - 52 - 60 - 55;

        if (getArguments() != null)
        {
            name = getArguments().getString(ARG_ELEMENT_NAME);
            // Arguments are read only on a fresh create. After a restore, the saved state below
            // supplies position, startPosition, justDetail and the item.
            if (savedInstanceState == null)
            {
                startPosition = getArguments().getInt(ARG_POSITION);
                position = startPosition;
                // The page the pager opened on takes the element name the parent recorded, so its
                // image matches the thumbnail for the shared-element move.
                if (startPosition == GalleryDetailFragment.startPosition)
                {
                    name = GalleryDetailFragment.elementName;
                }
                // The id factories never set a position, so startPosition stays 0 here. justDetail
                // keeps galleryManager out of the lookup.
                if (getArguments().containsKey("id"))
                {
                    item = new GalleryItem();
                    item.setId(getArguments().getLong("id"));
                    justDetail = true;
                }
            }
        }
        // Saved values override the arguments. The current position is used as the fallback when a
        // key is missing.
        if (savedInstanceState != null)
        {
            position = savedInstanceState.getInt(ARG_POSITION, position);
            startPosition = savedInstanceState.getInt(ARG_START_POSITION, startPosition);
            justDetail = savedInstanceState.getBoolean("just_detail", false);
        }
        // The enter transition is held until changeImage calls startPostponedEnterTransition after
        // the first bitmap reaches the view, so the move animates onto a drawn image. On LOLLIPOP
        // and later the shared element uses the platform move transition.
        postponeEnterTransition();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.move));
        }
        // The item comes from the saved state when there is one, otherwise from the manager by
        // position. onAttach must already have set galleryManager for that path. In justDetail
        // mode the id-only placeholder built above is kept.
        if (savedInstanceState != null)
        {
            item = savedInstanceState.getParcelable(ARG_ITEM);
        } else
        {
            if (!justDetail)
                item = galleryManager.getItem(position);
        }
        // Loaded only by the first page created in the process. Later pages reuse the static
        // value, including a false already set by a dismissal.
        if (show_help == null)
        {
            show_help = getSharedPreferences().getBoolean("show_reactions_help_", true);
        }
        userLang = ((PritaNexApp) getContext().getApplicationContext()).getLanguage();

    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_POSITION, position);
        outState.putInt(ARG_START_POSITION, startPosition);
        outState.putParcelable(ARG_ITEM, item);
        outState.putBoolean("just_detail", justDetail);
    }

    public void onSingleTap()
    {
        showGalleryPager();
    }

    @Override
    public void onRefresh()
    {
        downloadDetail(true);
    }

    public void onRefreshWithCurrentData()
    {
        item = galleryManager.getItem(position);
        if (item != null)
        {
            updateHeaderView();
            updateFooterView();
        } else
        {
            onRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view;
        // Screens with at most 40 dp to spare get the layout without the footer block. In that
        // layout btnFollow and btnFollowing stay null and no follow listeners are attached.
        if (spaceForFooter > 40) {
            view = inflater.inflate(R.layout.fragment_gallery_detail, container, false);
            btnFollow = view.findViewById(R.id.follow_btn);
            btnFollowing = view.findViewById(R.id.following_btn);
            btnFollow.setOnClickListener(v -> favProfileClick());
            btnFollowing.setOnClickListener(v -> favProfileClick());

        } else
        {
            view = inflater.inflate(R.layout.fragment_gallery_detail_no_footer, container, false);
        }
        return view;
    }

    @Override
    public boolean onBackPressed()
    {
        // While the pager dialog is open, back is reported as consumed here, so this page is not
        // popped under the dialog.
        if (pagerActive)
            return true;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            // slideFooter targets the header and slides it out to the top. slideHeader targets the
            // footer with Slide's default bottom edge, so the bars leave in opposite directions.
            TransitionSet set = new TransitionSet();
            Slide slideFooter = new Slide(android.view.Gravity.TOP);
            slideFooter.addTarget(header);
            Slide slideHeader = new Slide();
            slideHeader.addTarget(footer);
            set.addTransition(slideHeader).addTransition(slideFooter);
            // If the user paged away from the item the pager opened on, there is no matching
            // thumbnail to return to. The shared return transition is dropped and the image
            // explodes out with the bars. Otherwise the transition name is set again so the return
            // move finds the thumbnail.
            if (!justDetail && GalleryDetailFragment.startPosition != position)
            {
                setSharedElementReturnTransition(null);
                Explode explodeTransition = new Explode();
                explodeTransition.addTarget(imageView);
                set.addTransition(explodeTransition);
            } else
            {
                if (imageView != null)
                {
                    ViewCompat.setTransitionName(imageView, name);
                }
            }
            setReturnTransition(set);
        }
        return super.onBackPressed();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Log.d("galleryDetailItem", "onViewCreated");
        // A justDetail page has only an id, so the download is also told to load the image. A page
        // built from the list already has the image URL and only refreshes its data.
        if (justDetail)
        {
            downloadDetail(true);
        } else
        {
            downloadDetail(false);
        }
        // Pages built from the list draw their cached item at once, without waiting for the
        // download. A justDetail placeholder has nothing to show yet.
        if (!justDetail && item != null)
        {
            updateHeaderView();
            updateFooterView();
        }

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        refreshLayout.setOnRefreshListener(this);

        container = view.findViewById(R.id.gallery_detail_container);
        imageView = view.findViewById(R.id.gallery_detail_image);
        // The container reports swipes and single taps back to this fragment and forwards zoom
        // gestures to the image view.
        container.setSwipeListener(this);
        container.setZoomableChild(imageView);
        header = view.findViewById(R.id.gallery_detail_header);
        footer = view.findViewById(R.id.gallery_detail_footer);

        // Only the first page of a fresh pager animates its bars in. header.post waits for the
        // view to be laid out before the delayed transition starts, so the slide has a start
        // position. Every other page shows the bars right away.
        if (!justDetail && position == GalleryDetailFragment.startPosition && savedInstanceState == null)
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                header.post(() -> {
                    TransitionManager.beginDelayedTransition(header, new Slide(android.view.Gravity.TOP));
                    header.setVisibility(View.VISIBLE);
                });
                footer.post(() -> {
                    TransitionManager.beginDelayedTransition(footer, new Slide(android.view.Gravity.BOTTOM));
                    footer.setVisibility(View.VISIBLE);
                });
            } else
            {
                header.setVisibility(View.VISIBLE);
                footer.setVisibility(View.VISIBLE);
            }
        } else
        {
            header.setVisibility(View.VISIBLE);
            footer.setVisibility(View.VISIBLE);
        }

        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        imageView.setMaxScale(50);
        // This name must equal the thumbnail's transition name, or the postponed shared-element
        // transition has nothing to move.
        ViewCompat.setTransitionName(imageView, name);

        // On a justDetail page the image URL is still null here, so changeImage does nothing. The
        // image and the postponed transition then wait for downloadDetail's callback.
        changeImage(this::startPostponedEnterTransition, null);

        // Schedules the gallery detail help dialog one second later, unless Helpers has recorded
        // it as done.
        if (!Helpers.isDone("help_dialog_gallery_detail_10", getContext()))
        {
            Helpers.showAfter("help_dialog_gallery_detail_10", 1000, getContext(), getFragmentManager());
        }

        ReactionsConfig config = new ReactionsConfigBuilder(requireContext())
                .withReactions(Reactions.drawables)
                .withPopupAlpha(255)
                .build();
        // -3 and -4 only change the hint text and return early, so the parent pager stays
        // unscrollable while the finger is down. Any other value ends the gesture and re-enables
        // scrolling. -2 toggles through setClickReaction, -1 does nothing more, and a value n of 0
        // or more sends reaction type n + 1, so 0 becomes 1 and 5 becomes 6.
        ReactionPopup popup = new ReactionPopup(requireContext(), config, pos -> {
            if (pos == -3)
            {
                releaseReactions.setText(R.string.reactions_click_to_select);
                return true;
            }
            if (pos == -4)
            {
                releaseReactions.setText(R.string.reactions_release_to_cancel);
                return true;
            }
            if (getParentFragment() instanceof GalleryDetailFragment)
            {
                ((GalleryDetailFragment) getParentFragment()).enableScroll();
            }

            if (pos == -2)
            {
                setClickReaction();
            } else if (pos != -1)
            {
                setReaction(pos + 1);
            }
            return true;
        }, show -> {
            releaseReactions.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show_help)
            {
                show_help = false;
                getSharedPreferences().edit().putBoolean("show_reactions_help_", false).apply();
                helpReactions.setVisibility(View.GONE);
            }
            return null;
        });
        // The touch overlay stops the parent pager from scrolling as soon as the finger lands, so
        // dragging across the reaction icons does not swipe to the next page. The popup callback
        // above turns scrolling back on.
        View imgLikeTouch = view.findViewById(R.id.gallery_detail_like_img_touch);
        imgLikeTouch.setOnTouchListener((v, event) -> {
            if (getParentFragment() instanceof GalleryDetailFragment)
            {
                ((GalleryDetailFragment) getParentFragment()).disableScroll();
            }
            return popup.onTouch(v, event);
        });

        // Any touch on the hint overlay dismisses it and saves that choice. Returning true
        // consumes the event, so the touch does not reach the views underneath.
        helpReactions.setOnTouchListener((v, event) -> {
            show_help = false;
            getSharedPreferences().edit().putBoolean("show_reactions_help_", false).apply();
            helpReactions.setVisibility(View.GONE);
            return true;
        });
    }

    /**
     * Glide target that installs the finished square bitmap, either in place or by sliding in a
     * new image view over the old one.
     */
    private class GlideBitmapTarget extends SimpleTarget<Bitmap>
    {
        /**
         * Runs after the bitmap is set; onViewCreated and downloadDetail pass
         * startPostponedEnterTransition here. It is not run when the load fails.
         */
        private Runnable runWhenReady;
        /**
         * Null means no animation. 3 slides the new image in from the right edge, and any other
         * non-null value slides it in from the left.
         */
        private Integer slideDirection;

        private GlideBitmapTarget(Runnable runWhenReady, Integer slideDirection)
        {
            this.runWhenReady = runWhenReady;
            this.slideDirection = slideDirection;
        }

        @Override
        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation)
        {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(YT_FRAGMENT_TAG);
            if (fragment != null)
            {
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
            }
            // Inside one delayed transition, the new view is added at index 0, beneath the
            // overlays, and the old view is removed. The old image fades while the new one slides,
            // and for videos the play button slides with it.
            if (slideDirection != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                playBtn.setVisibility(View.INVISIBLE);
                TransitionSet set = new TransitionSet();
                Fade fade = new Fade();
                fade.addTarget(imageView);
                set.addTransition(fade);
                final DetailPhotoView newImage = new DetailPhotoView(getContext());
                Slide slide = new Slide(slideDirection == 3 ? Gravity.RIGHT : Gravity.LEFT);
                slide.addTarget(newImage);
                if (item.getType() == GalleryItem.TYPE_VIDEO)
                    slide.addTarget(playBtn);
                set.addTransition(slide);

                newImage.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                newImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TransitionManager.beginDelayedTransition(container, set);
                container.addView(newImage, 0);
                container.removeView(imageView);
                playBtn.setVisibility(item.getType() == GalleryItem.TYPE_VIDEO ? View.VISIBLE : View.INVISIBLE);
                // The field and the container's zoomable child must both point at the new view, or
                // zoom gestures would reach the detached one.
                imageView = newImage;
                container.setZoomableChild(imageView);
                imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                imageView.setMaxScale(50);
            } else
            {
                playBtn.setVisibility(item.getType() == GalleryItem.TYPE_VIDEO ? View.VISIBLE : View.INVISIBLE);
                // imageView is null after a switch to landscape. A fresh view is built and
                // registered so a portrait reload has somewhere to draw.
                if (imageView == null)
                {
                    imageView = new DetailPhotoView(getContext());
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(layoutParams);
                    container.addView(imageView, 0);
                    container.setZoomableChild(imageView);
                    imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    imageView.setMaxScale(50);
                }
            }
            // Videos are shown as a still frame under the play button, so zoom is turned off for
            // them. The scale is reset to the minimum so a new image never keeps the old zoom.
            imageView.setZoomEnabled(!(item.getType() == GalleryItem.TYPE_VIDEO));
            imageView.setScaleAndCenter(imageView.getMinScale(), new PointF(0, 0));
            // Hands the view its own immutable copy of the bitmap, so the view does not hold the
            // instance Glide passed to this target.
            imageView.setImage(ImageSource.bitmap(resource.copy(resource.getConfig(), false)));
            if (runWhenReady != null)
                runWhenReady.run();
        }
    }

    /**
     * Does nothing while the item, its image URL or the activity is missing. The bitmap is
     * center-cropped and then made square before GlideBitmapTarget gets it.
     */
    private void changeImage(final Runnable runWhenReady, final Integer slideDirection)
    {
        if (item != null && item.getImage() != null && getActivity() != null)
        {
            GlideApp.with(this).asBitmap().load(item.getImage()).centerCrop().transform(new SquareTransformation()).listener(new RequestListener<Bitmap>()
            {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource)
                {
                    // On failure the image view is given resource 0. Returning false leaves
                    // Glide's usual failure handling to run on the target.
                    if (imageView != null)
                        imageView.setImage(ImageSource.resource(0));
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource)
                {
                    // Returning false lets the bitmap go on to GlideBitmapTarget.onResourceReady.
                    return false;
                }
            }).into(new GlideBitmapTarget(runWhenReady, slideDirection));
        }
    }

    @OnClick(R.id.gallery_detail_play)
    protected void playVideo()
    {
        GalleryPagerVideoFragment.play = true;
    }

    /**
     * Opens the info dialog for this item's id. A report started from that dialog comes back
     * through onReportFromInfo.
     */
    protected void showInfo()
    {
        if (item != null && getContext() != null)
        {
            PhotoInfoDialog.newInstance(item.getId()).show(getChildFragmentManager(), PhotoInfoDialog.class.getSimpleName());
        }
    }

    /**
     * The chosen reason comes back through onReport, which reports this fragment's own item.
     */
    protected void showReport()
    {
        ReportMenuDialogFragment.newInstance().show(getChildFragmentManager(), ReportMenuDialogFragment.class.getSimpleName());
    }

    @OnClick(R.id.gallery_detail_profile)
    protected void gotoProfile()
    {
        // A user id of 0 is treated as no author, and no profile is opened. Otherwise MainActivity
        // starts at the profile screen for the author, and the result goes to the hosting
        // activity.
        if (item.getUser() != null && item.getUser().getId() != 0)
        {
            Bundle args = new Bundle();
            args.putLong("id", item.getUserId());
            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, args, true), MainActivity.MAIN_REQUEST_CODE);
        }
    }

    protected void showGalleryPager()
    {
        if (isAdded())
        {
            // A justDetail page has no list position, so the pager gets the single item itself. A
            // list page opens the pager at the manager's current position. commitAllowingStateLoss
            // lets the dialog open even after state was saved, at the cost of losing it on
            // restore.
            if (justDetail)
            {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                GalleryPagerDialog dialog = GalleryPagerDialog.newInstance(item, true, true);
                transaction.add(dialog, dialog.getClass().getSimpleName());
                transaction.commitAllowingStateLoss();
            } else
            {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                GalleryPagerDialog dialog = GalleryPagerDialog.newInstance(galleryManager.getCurrentPosition());
                transaction.add(dialog, dialog.getClass().getSimpleName());
                transaction.commitAllowingStateLoss();
            }
            // Set right after the dialog is added. It stays true until onDismissDialog sees a
            // GalleryPagerDialog close.
            pagerActive = true;
            if (!Helpers.isDone("help_dialog_gallery_pager_10", getContext()))
            {
                Helpers.showAfter("help_dialog_gallery_pager_10", 100, getContext(), getFragmentManager());
            }
        }
    }

    private void setClickReaction()
    {
        // A tap with no reaction set adds reaction type 3. A tap with any reaction set sends 0,
        // which clears it.
        if (item.getStatusReaction() == 0)
            setReaction(3);
        else
            setReaction(0);
    }

    protected void setReaction(int type)
    {
        // The item and footer change first, so the UI responds before the request. Type 0 means no
        // reaction, so the icon only bounces when a reaction is set.
        item.changeStatusReaction(type);
        updateFooterView();
        if (type != 0)
        {
            ScaleAnimation anim = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(200);
            imgReact.startAnimation(anim);
        }
        // Inside the detail pager the parent sends the reaction. Anywhere else this page posts it
        // to ReactionsEndpoint itself, with the logged-in user's id and hash.
        if (getParentFragment() instanceof GalleryDetailFragment)
        {
            ((GalleryDetailFragment) getParentFragment()).sendReaction(type, item.getId());
        } else
        {
            final Bundle params = new Bundle();
            params.putString("lang", getCallback().getLanguage());
            params.putLong("id", item.getId());
            params.putLong("id_user", getCallback().getLoggedUser().getId());
            params.putString("hash", getCallback().getLoggedUser().getHash());
            params.putString("section", Section.GALLERY.getName());
            params.putInt("type", type);
            final DownloadTask task = new DownloadTask(getContext()).setData(params);
            task.execute(new ReactionsEndpoint());
        }
    }

    /**
     * Share menu callbacks. In-app and outside sharing differ only in the boolean passed to
     * ShareHelper.
     */
    @Override
    public void onShareInApp()
    {
        ShareHelper.INSTANCE.shareGallery(item, requireContext(), true);
    }

    @Override
    public void onShareOutApp()
    {
        ShareHelper.INSTANCE.shareGallery(item, requireContext(), false);
    }

    @OnClick(R.id.gallery_detail_share)
    protected void shareClick()
    {
        // The share icon bounces on every tap. The menu and the analytics event need a loaded
        // item.
        ScaleAnimation anim = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(200);
        imgShare.startAnimation(anim);
        if (item != null)
        {
            ShareMenuDialogFragment.newInstance().show(getChildFragmentManager(), ShareMenuDialogFragment.class.getSimpleName());
            if (getCallback() != null && getCallback().getFirebaseAnalytics() != null)
            {
                getCallback().getFirebaseAnalytics().logEvent("share_gallery", null);
            }
        }
    }

    @OnClick(R.id.gallery_detail_fav)
    protected void favClick()
    {
        // Status 1 means saved, and anything else is flipped to 1. The server call is made only
        // when the parent is a GalleryDetailFragment, through sendFav.
        if (item.getStatusFav() == 1)
        {
            item.setStatusFav(0);
        } else
        {
            item.setStatusFav(1);
        }
        updateFooterView();
        ScaleAnimation anim = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(200);
        imgFav.startAnimation(anim);
        if (getParentFragment() instanceof GalleryDetailFragment)
        {
            ((GalleryDetailFragment) getParentFragment()).sendFav(item.getId());
        }
    }

    private void favProfileClick(){
        if(item.getUser() == null) return;

        // Flips the favourite state: |0 - 1| = 1 and |1 - 1| = 0. The buttons switch at once,
        // before the request to DoFavouriteUserEndpoint is sent.
        item.getUser().setFavourite(Math.abs(item.getUser().getFavourite() - 1));
        if(item.getUser().isFavourite()) {
            btnFollow.setVisibility(View.GONE);
            btnFollowing.setVisibility(View.VISIBLE);
        }else {
            btnFollow.setVisibility(View.VISIBLE);
            btnFollowing.setVisibility(View.GONE);
        }

        final Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());
        params.putLong("id_user_other", item.getUserId());

        final DownloadTask task = new DownloadTask(getContext()).setData(params);
        task.execute(new DoFavouriteUserEndpoint());

        // Logs a user_follow event with the screen name, the logged-in user and the visited
        // author.
        Bundle favBundle = new Bundle();
        favBundle.putString("place", "gallery_detail");
        favBundle.putLong("user_id", getCallback().getLoggedUser().getId());
        favBundle.putLong("visited_user_id", item.getUserId());
        AnalyticsUtils.logEvent(getContext(), "user_follow", favBundle);

        // Passes the author's new favourite value to the parent pager.
        if (getParentFragment() instanceof GalleryDetailFragment)
        {
            ((GalleryDetailFragment) getParentFragment()).favProfile(item.getUserId(), item.getUser().getFavourite());
        }
    }

    @Override
    public void onDismissDialog(DialogFragment fragment)
    {
        // Forwards every dialog dismissal to a parent that listens. pagerActive is cleared only
        // for the pager dialog, and the activity goes back to portrait after any dialog closes.
        if (getParentFragment() instanceof DialogCloseListener)
            ((DialogCloseListener) getParentFragment()).onDismissDialog(fragment);
        if (fragment instanceof GalleryPagerDialog)
        {
            pagerActive = false;
        }
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The manager may be the parent or the grandparent, depending on how the page is nested.
        // With neither, galleryManager stays null and only justDetail pages can load.
        if (getParentFragment() instanceof GalleryManager)
            galleryManager = (GalleryManager) getParentFragment();
        else if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof GalleryManager)
            galleryManager = (GalleryManager) getParentFragment().getParentFragment();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // In portrait, a video with the pager closed lets the sensor rotate the screen again. Any
        // other item reloads its image, because landscape removed the image view.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            if (item.getType() == GalleryItem.TYPE_VIDEO && !pagerActive)
            {
                if (item.getType() == GalleryItem.TYPE_VIDEO && !pagerActive)
                {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            } else
            {
                changeImage(null, null);
            }
        } else
        {
            // Landscape drops the image view entirely. The next changeImage finds imageView null
            // and builds a fresh one in GlideBitmapTarget.
            if (imageView != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                container.removeView(imageView);
                imageView = null;
            }
        }

    }

    private void downloadDetail(final boolean changeImage)
    {
        // Nothing can be requested without an item id, so a list page whose manager slot was null
        // skips the download.
        if (item == null)
            return;
        final Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());
        params.putLong("id", item.getId());
        // Captures the position at request time, so the reply updates the manager slot that was
        // asked for even if this.position changes meanwhile.
        final int position = this.position;
        final DownloadTask task = new DownloadTask(getContext()).setParameters(params).setCallback(new RestCallback<GalleryItem>()
        {
            @Override
            public void onSuccess(GalleryItem result)
            {
                // Expanded state and cached translated text exist only on the device, so they are
                // copied onto the fresh server item before it replaces the old one.
                if (item != null)
                {
                    result.setExpanded(item.isExpanded());
                    result.setTranslatedName(item.getTranslatedName());
                }
                item = result;
                if (getActivity() != null)
                {
                    // The image is reloaded only for justDetail pages asked to do so. List pages
                    // already loaded it in onViewCreated.
                    if (changeImage && justDetail)
                    {
                        changeImage(GalleryDetailItemFragment.this::startPostponedEnterTransition, null);
                    }
                    updateHeaderView();
                    updateFooterView();
                }
                // Both the success and error paths stop the pull-to-refresh spinner.
                refreshLayout.setRefreshing(false);
                if (galleryManager != null)
                    galleryManager.update(result, position);
            }

            @Override
            public void onError(String errorMessage)
            {
                refreshLayout.setRefreshing(false);
            }
        });
        GalleryDetailEndpoint endpoint = new GalleryDetailEndpoint(getCallback().getCountries(), getCallback().getLanguages(), getCallback().getFishes(), getCallback().getFishings());
        task.executeParallel(endpoint);
    }

    private void updateHeaderView()
    {
        // Returns when the fragment is detached, so a late download callback does not touch views
        // that are gone.
        if (getActivity() == null)
            return;
        if (item.getUser() != null)
        {
            userName.setText(item.getUser().getDisplayName());
            GlideApp.with(getContext()).load(item.getUser().getPhotoURL()).placeholder(R.drawable.profile_avatar).into(userAvatar);
            if (getActivity() != null && item.getUser().getCountry() != null)
            {
                // Country codes map to bundled asset images; for example, CZ loads flags/cz.png.
                // Locale.ROOT keeps lower-casing independent of the device locale.
                GlideApp.with(this).load(Uri.parse("file:///android_asset/flags/" + item.getUser().getCountry().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(userCountryFlag);
            }
            // The row is cleared first because this method runs again after every refresh. Without
            // clearing, the flags would pile up.
            flagsContainer.removeAllViews();
            if (item.getUser().getLanguages() != null)
            {

                Resources r = getContext().getResources();
                // Each spoken-language flag is a 14 dp circle with a 5 dp gap on its right,
                // converted to pixels for the current density.
                int dpWidth  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, r.getDisplayMetrics());
                int dpMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
                for (Language language : item.getUser().getLanguages())
                {
                    CircleImageView flag = new CircleImageView(getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpWidth, dpWidth);
                    lp.setMargins(0, 0, dpMargin, 0);
                    flag.setLayoutParams(lp);
                    GlideApp.with(this).load(Uri.parse("file:///android_asset/flags/" + language.getIso().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(flag);
                    flagsContainer.addView(flag);
                }
            }
            // A guide gets the guide badge and a gold avatar border. Otherwise the border resets
            // to white.
            if (item.getUser().getTotalGuide() > 0)
            {
                userGuideFlag.setVisibility(View.VISIBLE);
                userAvatar.setBorderColor(Color.parseColor("#ffc608"));
            } else
            {
                userGuideFlag.setVisibility(View.GONE);
                userAvatar.setBorderColor(Color.WHITE);
            }

            // The ambassador badge and blue border apply only when the author is not a guide, so
            // the guide style wins when both are true.
            if (item.getUser().getTotalGuide() <= 0 && item.getUser().isAmbassador())
            {
                userAmbassadorFlag.setVisibility(View.VISIBLE);
                userAvatar.setBorderColor(Color.parseColor("#007ed9"));
            } else
            {
                userAmbassadorFlag.setVisibility(View.GONE);
            }

        } else
        {
            // With no author, every header field is reset, so a recycled view shows nothing from
            // an earlier item.
            userName.setText("");
            userAvatar.setImageResource(R.drawable.profile_avatar);
            userCountryFlag.setImageResource(0);
            flagsContainer.removeAllViews();
            userGuideFlag.setVisibility(View.GONE);
            userAmbassadorFlag.setVisibility(View.GONE);
        }

        // Server timestamps in yyyy-MM-dd HH:mm:ss form are shown as dd.MM.yyyy. A string that
        // does not parse is shown as it came.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        String text = item.getDateTime();
        try
        {
            text = outputFormat.format(inputFormat.parse(text));
            dateTime.setText(text);
        } catch (ParseException e)
        {
            dateTime.setText(item.getDateTime());
        }

    }

    /**
     * The info button, the tagged-users row and the GPS tag all open the same info dialog.
     */
    @OnClick({R.id.gallery_detail_info, R.id.tag_users, R.id.tag_gps})
    protected void showInformation(){
        showInfo();
    }


    @OnClick(R.id.reactions_container)
    protected void showLikeList()
    {
        // Uses the fragment's own manager rather than the child manager, so this dialog's
        // dismissal does not reach onDismissDialog here.
        ReactionsListDialogFragment.Companion.newInstance(item).show(getFragmentManager(), ReactionsListDialogFragment.class.getSimpleName());
    }

    private void updateFooterView()
    {
        // With no reaction of the user's own, the plain like control shows. Otherwise the icon for
        // the chosen reaction type replaces it.
        if (item.getStatusReaction() == 0)
        {
            imgLike.setVisibility(View.VISIBLE);
            imgReact.setVisibility(View.GONE);
        } else
        {
            imgLike.setVisibility(View.GONE);
            imgReact.setVisibility(View.VISIBLE);
            imgReact.setImageResource(Reactions.drawable(item.getStatusReaction()));
        }

        // The count is clamped so it never shows a negative number. If the user has reacted but
        // the total is still 0, it shows 1. For example, a total of 0 with status 2 displays "1".
        int likeCount = item.totalReactions();
        if (likeCount < 0)
            likeCount = 0;
        if (item.getStatusReaction() > 0 && likeCount < 1)
            likeCount = 1;
        this.likeCount.setText(String.valueOf(likeCount));
        if (likeCount > 0)
            this.likeCount.setVisibility(View.VISIBLE);
        else
            this.likeCount.setVisibility(View.GONE);
        imgFav.setImageResource(item.getStatusFav() == 1 ? R.drawable.ic_save_hoover_blue : R.drawable.ic_save_shadow);
        this.likeCount.setTextColor(ContextCompat.getColor(getContext(), item.getStatusReaction() > 0 ? R.color.gallery_like_active : R.color.gallery_like_normal));

        helpReactions.setVisibility(show_help ? View.VISIBLE : View.GONE);

        // Map entries are sorted by reaction key, and the i-th entry drives slot i. A zero count
        // hides its slot instead of shifting the others, so {1:0, 2:5} hides slot 0 and shows
        // reaction 2 in slot 1.
        ImageView[] reactions = { reaction1, reaction2, reaction3, reaction4, reaction5, reaction6 };
        Map<Integer, Integer> map = item.getReactionsMap();
        List<Map.Entry<Integer, Integer>> entryList =
                new LinkedList<>(map.entrySet());

        Collections.sort(entryList, (a, b) -> a.getKey().compareTo(b.getKey()));
        int position = 0;
        for (Map.Entry<Integer, Integer> entry : entryList) {
            if (entry.getValue() > 0)
            {
                reactions[position].setImageResource(Reactions.drawable(entry.getKey()));
                reactions[position].setVisibility(View.VISIBLE);
            }
            else
            {
                reactions[position].setVisibility(View.GONE);
            }
            position++;
        }

        // All three avatars are hidden first, then one is shown per tagged user in list order.
        // This clears avatars left from an earlier item with more tags.
        ImageView[] tags = {tagUser1, tagUser2, tagUser3};
        for (int i = 0; i < 3; i++)
        {
            tags[i].setVisibility(View.GONE);
        }
        List<UserInfo> tagUsers = item.getTagUsers();
        for (int i = 0; i < tagUsers.size(); i++)
        {
            GlideApp.with(getContext()).load(tagUsers.get(i).getPhotoURL()).placeholder(R.drawable.profile_avatar).into(tags[i]);
            tags[i].setVisibility(View.VISIBLE);
        }
        if (item.getTagGps() != null)
        {
            tagGps.setVisibility(View.VISIBLE);

        } else
        {
            tagGps.setVisibility(View.GONE);
        }

        // The author's own post hides both follow buttons. Otherwise the author's favourite flag
        // chooses between Follow and Following.
        if (btnFollow != null && btnFollowing != null && item.getUser() != null) {

            if (getCallback() != null && item.getUser().getId() == getCallback().getLoggedUser().getId()) {
                btnFollow.setVisibility(View.GONE);
                btnFollowing.setVisibility(View.GONE);
            } else if (item.getUser().isFavourite()) {
                btnFollow.setVisibility(View.GONE);
                btnFollowing.setVisibility(View.VISIBLE);
            } else {
                btnFollow.setVisibility(View.VISIBLE);
                btnFollowing.setVisibility(View.GONE);
            }
        }

        // Built again on every redraw, so the translate icon tracks mayTranslate. Resource 0 means
        // no icon while the check is pending or negative.
        ShowMoreLess showMoreLess = new ShowMoreLess.Builder(getContext())
                .textLengthAndLengthType(2, 1)
                .showMoreLabel(getString(R.string.show_more).toLowerCase())
                .showLessLabel(getString(R.string.show_less).toLowerCase())
                .showMoreLabelColor(android.graphics.Color.parseColor("#007bff"))
                .showLessLabelColor(android.graphics.Color.parseColor("#007bff"))
                .labelUnderLine(false)
                .labelBold(false)
                .expandAnimation(false)
                .enableLinkify(false)
                .translateImage((item.getMayTranslate() != null && item.getMayTranslate()) ? R.drawable.ic_translate_blue : 0)
                .textClickable(true, true)
                .build();
        // Expanded state is kept on the item, so later redraws and refreshes keep the caption open
        // or closed.
        showMoreLess.setListener(new ShowMoreLess.OnShowMoreLessClickedListener()
        {
            @Override
            public boolean onShowMoreClicked()
            {
                item.setExpanded(true);
                return true;
            }

            @Override
            public void onShowLessClicked()
            {
                item.setExpanded(false);
            }

            @Override
            public void onTranslateClicked() {
                Bundle params = new Bundle();
                params.putString("section", "gallery");
                params.putLong("user_id", callback.getLoggedUser().getId());
                AnalyticsUtils.logEvent(getContext(), "translate", params);
                translate();
            }
        });

        // The translate toggle only chooses which text is shown here. translate() fills in the
        // translated text and flips the flag.
        showMoreLess.addShowMoreLess(itemName, item.isTranslated() ? item.getTranslatedName() : item.getName(), item.isExpanded());
        // The check runs only while mayTranslate is still null. Its callback stores a non-null
        // result and redraws, so it runs once per item.
        if (item.getMayTranslate() == null)
        {
            mayTranslate(new MayTranslateTask.MayTranslateCallback() {
                @Override
                public void onResult(boolean mayTranslate, String itemLang)
                {
                    item.setMayTranslate(mayTranslate);
                    item.setLang(itemLang);
                    updateFooterView();
                }
            });
        }
    }

    @Override
    public void onReport(int reason)
    {
        report(reason);
    }

    /**
     * Opens the report menu. The reason then reaches onReport, which uses this fragment's item and
     * not the argument.
     */
    @Override
    public void onReportFromInfo(GalleryItem item)
    {
        showReport();
    }

    private void report(int reason)
    {
        // Items without an id cannot be reported. A success shows a toast, and errors show
        // nothing.
        if (item == null || item.getId() == null)
            return;

        final Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());
        params.putInt("type", reason);
        params.putString("section", Section.GALLERY.getName());
        params.putLong("id", item.getId());

        final DownloadTask task = new DownloadTask(getContext()).setData(params).setCallback(new RestCallback()
        {
            @Override
            public void onSuccess(Object data)
            {
                Toast.makeText(getContext(), getString(R.string.report_was_send), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error)
            {

            }
        });
        task.execute(new ReportEndpoint());
    }

    private void showUserGallery()
    {
        // Opens the author's profile on tab 0. showUserBlog below differs only in choosing tab 1.
        if (item != null && item.getUser() != null)
        {
            Bundle args = new Bundle();
            args.putLong("id", item.getUserId());
            args.putInt("tab_pos", 0);
            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, args, true), MainActivity.MAIN_REQUEST_CODE);
        }
    }

    private void showUserBlog()
    {
        if (item != null && item.getUser() != null)
        {
            Bundle args = new Bundle();
            args.putLong("id", item.getUserId());
            args.putInt("tab_pos", 1);
            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, args, true), MainActivity.MAIN_REQUEST_CODE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d("galleryDetailItem", "onResume");
    }

    @Override
    public boolean doubleTap()
    {
        return false;
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        return "gallery_detail";
    }

    /**
     * Checks the item's name against the user's language. The callback gets whether a translation
     * should be offered and the name's detected language.
     */
    private void mayTranslate(MayTranslateTask.MayTranslateCallback mayTranslate) {
        new MayTranslateTask((itemMayTranslate, itemLang) -> mayTranslate.onResult(itemMayTranslate, itemLang), this.userLang).execute(item.getName());
    }

    /**
     * Three cases. If a translation is showing, it goes back to the original. If a translated name
     * is already cached, only the flag flips and no request is made. Otherwise the text is
     * translated on a background thread.
     */
    protected void translate() {
        if (!item.isTranslated()) {
            if (item.getTranslatedName() != null) {
                item.setTranslated(true);
                updateFooterView();
                return;
            }
            // The translation client makes a blocking network call, so it runs off the UI thread.
            // Results are posted back only while the fragment still has an activity.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Translate translate = TranslateOptions.newBuilder().setApiKey("YOUR_TRANSLATE_API_KEY").build().getService();
                        // The source is the language MayTranslateTask detected, and the target is
                        // the app's current language.
                        final Translation translation = translate.translate(item.getName(), Translate.TranslateOption.sourceLanguage(item.getLang()), Translate.TranslateOption.targetLanguage(getCallback().getLanguage()));
                        // The service returns HTML-escaped text, so entities such as &amp; are
                        // turned back into & before display.
                        final String translated = StringEscapeUtils.unescapeHtml4(translation.getTranslatedText());
                        if(GalleryDetailItemFragment.this.getActivity() != null && GalleryDetailItemFragment.this.getContext() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    item.setTranslatedName(translated);
                                    item.setTranslated(true);
                                    updateFooterView();
                                }
                            });
                        }
                        Log.d("translated", translation.getTranslatedText());

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure is shown as a short toast with the exception's message, or
                        // "Error" when it has none.
                        final Activity activity = GalleryDetailItemFragment.this.getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> Toast.makeText(activity, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "Error", Toast.LENGTH_SHORT).show());
                        }
                    }
                }
            }).start();
          } else {
            item.setTranslated(false);
            updateFooterView();
        }
    }

}
