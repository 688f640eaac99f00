/*
 * Shows one video post of a gallery pager: a zoomable thumbnail with a play button that swaps in
 * an embedded YouTube player, a header with the author, and a footer with reactions, save, follow,
 * share, report and a caption that can expand, collapse and be translated. newInstance packs the
 * post's counters into arguments, onCreate reads them back, and onAttach finds a GalleryManager
 * among up to three ancestor fragments plus the activity callback. getItem prefers a post fetched
 * by downloadDetail and falls back to the manager's post at this page's position. Most actions go
 * to a parent GalleryPagerDialog when there is one; otherwise the fragment sends its own
 * DownloadTask requests. The static flags play, show_help and show_helpInfo are shared by every
 * instance in the process.
 */
package cz.pritanex.pritanex.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.google.cloud.translate.Translation;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.AdvancedGalleryPagerDialog;
import cz.pritanex.pritanex.dialog.GalleryItemMenuDialogFragment;
import cz.pritanex.pritanex.dialog.GalleryPagerDialog;
import cz.pritanex.pritanex.dialog.PhotoInfoDialog;
import cz.pritanex.pritanex.dialog.ReactionsListDialogFragment;
import cz.pritanex.pritanex.dialog.ReportMenuDialogFragment;
import cz.pritanex.pritanex.dialog.ShareMenuDialogFragment;
import cz.pritanex.pritanex.dialog.SpotDetailDialogFragment;
import cz.pritanex.pritanex.listener.GalleryManager;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.Section;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.DoFavouriteGalleryEndpoint;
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

/**
 * A pager page that also receives callbacks from the item menu, report menu, share menu and photo
 * info dialogs it opens as child fragments. Counters and statuses live in fields, so the footer
 * can update at once before any server reply.
 */
public class GalleryPagerVideoFragment extends BaseFragment  implements GalleryItemMenuDialogFragment.GalleryItemMenuListener,
        ReportMenuDialogFragment.ReportMenuListener, ShareMenuDialogFragment.ShareMenuListener, PhotoInfoDialog.PhotoInfoDialogCallback {

    /**
     * Argument keys written by newInstance and read back in onCreate; the delete flag uses the
     * literal key "delete" instead of a constant.
     */
    private static final String ARG_IMAGE = "image";
    private static final String ARG_LIKE = "like";
    private static final String ARG_DISLIKE = "dislike";
    private static final String ARG_REACTION = "reaction_status";
    private static final String ARG_LIKE_STATUS = "like_status";
    private static final String ARG_DISLIKE_STATUS = "dislike_status";
    private static final String ARG_FOOTER = "footer";
    private static final String ARG_ID = "id";
    private static final String ARG_POSITION = "position";
    private static final String ARG_VIDEO_ID = "video_id";
    private static final String ARG_FAV = "fav";
    /**
     * When true, the next created view starts playback by itself; play() sets it back to false, so
     * only one page autostarts per setting.
     */
    public static boolean play = false;
    protected MainActivityCallback callback;
    private int position;
    /**
     * Post id taken from the arguments; it is 0 when the source item had no id.
     */
    private Long id;
    private String image;
    private String videoId;
    /**
     * Own reaction type: 0 means none, otherwise a 1-based reaction index as set through
     * setReaction.
     */
    private int reactionStatus;
    /**
     * The like count doubles as the total reaction count shown in the footer, and setReaction
     * adjusts it.
     */
    private int like, likeStatus;
    private int dislike, dislikeStatus;
    private boolean footer;
    /**
     * Save status used by favClick and showMenu: 1 means saved, any other value is treated as not
     * saved.
     */
    private int fav;
    /**
     * Post fetched by downloadDetail; once set, getItem returns it in preference to the manager's
     * copy.
     */
    private GalleryItem item;
    /**
     * Assigned in onAttach from the nearest ancestor implementing GalleryManager, or left null if
     * none of three levels does.
     */
    private GalleryManager galleryManager;
    /**
     * App language read in onCreate and passed to MayTranslateTask as the language to compare
     * against.
     */
    private String userLang;
    @BindView(R.id.footer)
    protected ConstraintLayout footerLayout;
    @BindView(R.id.yt_player)
    protected YouTubePlayerView ytPlayer;
    @BindView(R.id.profile_date)
    protected TextView profileDate;
    private boolean delete;
    @BindView(R.id.delete_btn)
    protected ImageButton deleteBtn;
    @BindView(R.id.following_btn)
    protected LinearLayout following;
    /**
     * Copies only scalar fields of the item into the arguments so the fragment survives
     * recreation; the item itself is not stored, so the full post comes later from the
     * GalleryManager or from downloadDetail.
     */
    public static GalleryPagerVideoFragment newInstance(GalleryItem item, int position, boolean footer, boolean delete) {
        GalleryPagerVideoFragment fragment = new GalleryPagerVideoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_IMAGE, item.getImage());
        // getId returns a boxed value, so a null id is replaced by 0 to avoid unboxing a null into
        // putLong.
        args.putLong(ARG_ID, item.getId() != null ? item.getId() : 0);
        args.putString(ARG_VIDEO_ID, item.getVideoId());
        args.putInt(ARG_LIKE, item.getLikes());
        args.putInt(ARG_REACTION, item.getStatusReaction());
        args.putInt(ARG_LIKE_STATUS, item.getStatusLike());
        args.putInt(ARG_DISLIKE, item.getDislikes());
        args.putInt(ARG_DISLIKE_STATUS, item.getStatusDislike());
        args.putInt(ARG_FAV, item.getStatusFav());
        args.putBoolean(ARG_FOOTER, footer);
        args.putBoolean("delete", delete);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its Java default, such as 0 counts and footer false.
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
            image = getArguments().getString(ARG_IMAGE);
            id = getArguments().getLong(ARG_ID);
            videoId = getArguments().getString(ARG_VIDEO_ID);
            like = getArguments().getInt(ARG_LIKE);
            likeStatus = getArguments().getInt(ARG_LIKE_STATUS);
            dislike = getArguments().getInt(ARG_DISLIKE);
            dislikeStatus = getArguments().getInt(ARG_DISLIKE_STATUS);
            fav = getArguments().getInt(ARG_FAV);
            footer = getArguments().getBoolean(ARG_FOOTER);
            reactionStatus = getArguments().getInt(ARG_REACTION);
            delete = getArguments().getBoolean("delete", false);
        }
        // The help flags are static, so the preference is read only once per process; the default
        // true shows the reactions hint on first use.
        if (show_help == null) {
            show_help = getSharedPreferences().getBoolean("show_reactions_help_full", true);
        }
        // The info hint is only considered after the reactions hint is gone; until then
        // show_helpInfo stays null, and every later check treats null as hidden.
        if (!show_help) {
            if (show_helpInfo == null)
                show_helpInfo = getSharedPreferences().getBoolean("show_info_help_full", true);
        }

        // The cast requires the application object to be the app's own Application subclass.
        userLang = ((PritaNexApp) getContext().getApplicationContext()).getLanguage();
    }
    /**
     * Static, so when one page dismisses a hint, other pages hide it on their next footer refresh.
     */
    private static Boolean show_help;
    private static Boolean show_helpInfo;
    @BindView(R.id.help_reactions)
    protected ConstraintLayout helpReactions;
    @BindView(R.id.help_info)
    protected ConstraintLayout helpInfo;
    @BindView(R.id.help_info_arrow)
    protected ImageView helpInfoArrow;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife must bind before any @BindView field is used below or in onViewCreated.
        View view = inflater.inflate(R.layout.gallery_pager_video_fragment, container, false);
        ButterKnife.bind(this, view);

        SubsamplingScaleImageView imageView = view.findViewById(R.id.imageView);
        // Glide decodes the thumbnail to a Bitmap, and the subsampling view gets it through
        // ImageSource only once it is ready.
        GlideApp.with(this).asBitmap().load(image).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                imageView.setImage(ImageSource.bitmap(resource));
            }
        });
        // Maximum zoom factor of the subsampling view, allowing close inspection of the thumbnail.
        imageView.setMaxScale(50);
        // A tap on the picture closes whichever of the two pager dialogs hosts this page; with any
        // other parent the tap does nothing.
        imageView.setOnClickListener(view1 -> {
            if (getParentFragment() instanceof GalleryPagerDialog)
                ((GalleryPagerDialog) getParentFragment()).dismiss();
            else if (getParentFragment() instanceof AdvancedGalleryPagerDialog)
                ((AdvancedGalleryPagerDialog) getParentFragment()).dismiss();
        });
        // INVISIBLE rather than GONE keeps the footer's space in the layout when it is disabled.
        view.findViewById(R.id.footer).setVisibility(footer ? View.VISIBLE : View.INVISIBLE);


        view.findViewById(R.id.gallery_detail_play_button).setOnClickListener(v -> {
            play(v);
        });
        // Autoplay path: same as pressing the play button, which also clears the static flag.
        if (play) {
            play(view.findViewById(R.id.gallery_detail_play_button));
        }

        return view;
    }

    /**
     * Hides the play button, shows the player and initializes it with a listener; loadVideo runs
     * only in onReady, because the player cannot take a video id earlier.
     */
    private void play(View v) {
        // Cleared first so fragments created later, such as neighbouring pager pages, do not also
        // start playing.
        play = false;
        v.setVisibility(View.GONE);
        ytPlayer.setVisibility(View.VISIBLE);
        ytPlayer.exitFullScreen();
        ytPlayer.initialize(new YouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                youTubePlayer.loadVideo(videoId, 0);
            }

            @Override
            public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState playerState) {
                // While the video plays or buffers the footer is removed so it does not cover the
                // player; in any other state it comes back, but only if the page was created with
                // a footer.
                if (playerState == PlayerConstants.PlayerState.PLAYING || playerState == PlayerConstants.PlayerState.BUFFERING)
                    footerLayout.setVisibility(View.GONE);
                else
                if (footer)
                    footerLayout.setVisibility(View.VISIBLE);
            }

            // The listener interface requires these callbacks; quality, rate, errors, progress and
            // id events are ignored.
            @Override
            public void onPlaybackQualityChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackQuality playbackQuality) {

            }

            @Override
            public void onPlaybackRateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackRate playbackRate) {

            }

            @Override
            public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError playerError) {

            }

            @Override
            public void onApiChange(YouTubePlayer youTubePlayer) {

            }

            @Override
            public void onCurrentSecond(YouTubePlayer youTubePlayer, float v) {

            }

            @Override
            public void onVideoDuration(YouTubePlayer youTubePlayer, float v) {

            }

            @Override
            public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, float v) {

            }

            @Override
            public void onVideoId(YouTubePlayer youTubePlayer, String s) {

            }
        });
    }

    @BindView(R.id.story_play)
    protected View storyPlay;
    @BindView(R.id.circle)
    protected View circle;
    /**
     * Tries the GalleryPagerDialog cast first and, on any exception such as a failed cast, the
     * advanced dialog; if both fail the click is silently ignored.
     */
    @OnClick(R.id.gallery_detail_back_btn)
    protected void onBackClick() {
        try {
            ((GalleryPagerDialog) getParentFragment()).dismiss();
        }catch (Exception e) {
            try {
                ((AdvancedGalleryPagerDialog) getParentFragment()).dismiss();
            } catch (Exception logic) {

            }
        }
    }
    /**
     * Builds the reaction popup, renders the footer and header or starts a download, and wires the
     * dismissible help overlays.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        profileThumb.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.VISIBLE);
        // Popup alpha 255 makes the reaction popup fully opaque.
        ReactionsConfig config = new ReactionsConfigBuilder(requireContext())
                .withReactions(Reactions.drawables)
                .withPopupAlpha(255)
                .build();

        // Negative values are popup events (-2 is a plain tap), others are reaction indices
        ReactionPopup popup = new ReactionPopup(requireContext(), config, (pos) -> {
            // Codes -1, -3 and -4 do nothing; a chosen index is shifted to a 1-based type, so pos
            // 0 stores reaction 1 and pos 5 stores reaction 6.
            if (pos == -3 || pos == -4) {

            }  else if (pos == -2 ) {
                // A plain tap toggles between no reaction and the default type 3, as
                // setClickReaction shows.
                setClickReaction();
            } else if (pos != -1) {
                setReaction(pos + 1);
            }
            return true;
        }, state -> {
            reactionVisible = state;
            if (state) {
                reactionDismiss.setVisibility(View.VISIBLE);
                imgLike.setVisibility(View.GONE);
                imgReact.setVisibility(View.GONE);
            } else {
                reactionDismiss.setVisibility(View.GONE);
                updateFooterView();
            }
            // Opening or closing the popup counts as having seen both hints, so each is hidden and
            // its preference persisted as false.
            if (show_help) {
                show_help = false;
                getSharedPreferences().edit().putBoolean("show_reactions_help_full", false).apply();
                helpReactions.setVisibility(View.GONE);
            }
            if (show_helpInfo != null && show_helpInfo) {
                show_helpInfo = false;
                getSharedPreferences().edit().putBoolean("show_info_help_full", false).apply();
                helpInfo.setVisibility(View.GONE);
                helpInfoArrow.setVisibility(View.GONE);
            }
            return null;
        });

        // Every touch on the like button goes to the popup, which decides between a tap and a
        // press that opens the reaction choices; its return value decides whether the event is
        // consumed.
        view.findViewById(R.id.gallery_detail_like_btn).setOnTouchListener((v, event) -> popup.onTouch(v, event));

        // With a post already known, both areas render at once; otherwise they render when
        // downloadDetail succeeds.
        if (getItem() != null) {
            updateFooterView();
            updateHeaderView();
        } else {
            downloadDetail();
        }
        // The delete button starts hidden in the layout and appears only for pages created in
        // delete mode.
        if (delete) {
            deleteBtn.setVisibility(View.VISIBLE);
        }
         // Any touch on a hint overlay dismisses it for good and consumes the event, so it does
         // not reach views below.
         helpReactions.setOnTouchListener((view1, motionEvent) -> {
             show_help = false;
             getSharedPreferences().edit().putBoolean("show_reactions_help_full", false).apply();
             helpReactions.setVisibility(View.GONE);
             return true;
         });
         helpInfo.setOnTouchListener((view1, motionEvent) -> {
             show_helpInfo = false;
             getSharedPreferences().edit().putBoolean("show_info_help_full", false).apply();
             helpInfo.setVisibility(View.GONE);
             helpInfoArrow.setVisibility(View.GONE);
             return true;
         });
         // The gallery pager help is keyed by this string; unless Helpers reports it as done,
         // Helpers.showAfter is asked to show it through the fragment manager.
         if (!Helpers.isDone("help_dialog_gallery_pager_10", getContext())) {
             Helpers.showAfter("help_dialog_gallery_pager_10", 100, getContext(), getFragmentManager());
         }

    }

    /**
     * Fetches the full post by id with the logged user's id and hash, plus the lookup lists from
     * the callback for the endpoint to resolve. Delete mode never fetches, so such pages show only
     * what the GalleryManager provides.
     */
    private void downloadDetail() {
        if (delete) return;
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putLong("id", id);
        new DownloadTask(getContext())
                .setParameters(data)
                .setCallback(new RestCallback<GalleryItem>() {
                    @Override
                    public void onSuccess(GalleryItem result) {
                        item = result;
                        // The result is stored before the attachment check, so a detached fragment
                        // still keeps it for getItem; errors leave the page unrendered.
                        if (getActivity() == null)
                            return;
                        updateHeaderView();
                        updateFooterView();
                    }

                    @Override
                    public void onError(String error) {

                    }
                }).executeParallel(new GalleryDetailEndpoint(
                getCallback().getCountries(),
                getCallback().getLanguages(),
                getCallback().getFishes(),
                getCallback().getFishings())
        );
    }

    /**
     * Tap behaviour: with no reaction it sets type 3, with any reaction it removes it.
     */
    private void setClickReaction() {
        if (reactionStatus == 0) {
            setReaction(3);
        } else {
            setReaction(0);
        }
    }

    /**
     * The count changes only on transitions between none and some: 0 to 2 adds one, 2 to 5 keeps
     * the count, 5 to 0 subtracts one. The local state is shown first, then the change goes to a
     * parent GalleryPagerDialog, or else straight to ReactionsEndpoint with the new type, where 0
     * means removal.
     */
    protected void setReaction(int reaction) {
        if (reactionStatus == 0 && reaction != 0) {
            like += 1;
        } else if (reactionStatus != 0 && reaction == 0) {
            like -= 1;
        }

        reactionStatus = reaction;
        updateFooterView();
        if (getParentFragment() instanceof GalleryPagerDialog) {
            ((GalleryPagerDialog) getParentFragment()).reaction(id, position, reactionStatus);
        } else {
            Bundle data = new Bundle();
            data.putString("lang", getCallback().getLanguage());
            data.putLong("id", id);

            data.putLong("id_user", getCallback().getLoggedUser().getId());
            data.putString("hash", getCallback().getLoggedUser().getHash());
            data.putString("section", Section.GALLERY.getName());
            data.putInt("type", reaction);
            new DownloadTask(getContext())
                    .setData(data)
                    .execute(new ReactionsEndpoint());
        }
    }

    /**
     * Toggles the like and keeps like and dislike exclusive: with likeStatus 0 and dislikeStatus
     * 1, like rises by one and dislike falls by one. Only a parent GalleryPagerDialog is told of
     * the change.
     */
    protected void likeClick() {
        if (likeStatus == 1) {
            likeStatus = 0;
            like -= 1;
        } else {
            likeStatus = 1;
            like += 1;
        }

        if (dislikeStatus == 1) {
            dislikeStatus = 0;
            dislike -= 1;
        }
        updateFooterView();
        if (getParentFragment() instanceof GalleryPagerDialog)
            ((GalleryPagerDialog) getParentFragment()).like(id, position);

    }

    /**
     * Sharing works only inside a GalleryPagerDialog: if sharing by id and position returns false,
     * the dialog is given the post object instead; other parents ignore the click.
     */
    @OnClick(R.id.gallery_detail_share_btn)
    protected void shareClick() {
        if (getParentFragment() instanceof GalleryPagerDialog) {
            if (!((GalleryPagerDialog) getParentFragment()).share(id, position))
                ((GalleryPagerDialog) getParentFragment()).share(item);
        }
    }

    /**
     * Asks for confirmation in a bottom sheet; the click listeners are set after show(), which
     * still works because they are in place before any user tap.
     */
    @OnClick(R.id.delete_btn)
    protected void deleteClick() {
        if (getContext() == null)
            return;
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
        View sheetView = getLayoutInflater().inflate(R.layout.edit_about_delete_dialog,null);
        ImageButton deleteButon = sheetView.findViewById(R.id.delete_about_d_delete);
        ImageButton cancelButon = sheetView.findViewById(R.id.delete_about_d_cancel);
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();

        cancelButon.setOnClickListener((view) -> {
            bottomSheetDialog.dismiss();
        });
        deleteButon.setOnClickListener((view) -> {
            bottomSheetDialog.dismiss();
            // Without a grandparent the delete stops here, even when the parent is an
            // AdvancedGalleryPagerDialog that could be dismissed.
            if (getParentFragment() == null || getParentFragment().getParentFragment() == null) return;
            // A SpotDetailDialogFragment two levels up removes the photo at this page's position,
            // and the advanced pager hosting the page is then closed.
            if (getParentFragment().getParentFragment() instanceof SpotDetailDialogFragment)
                ((SpotDetailDialogFragment) getParentFragment().getParentFragment()).onPhotoDelete(position);
            if (getParentFragment() instanceof AdvancedGalleryPagerDialog) {
                ((AdvancedGalleryPagerDialog) getParentFragment()).dismiss();
            }
        });
    }

    @BindView(R.id.gallery_detail_fav_img)
    protected ImageView imgFav;
    /**
     * Toggles save, pulses the icon to 1.5 times its size around its centre for 200 ms, then
     * persists the change. A GalleryPagerDialog handles it only when the manager still has a post
     * at this position; otherwise the fetched post is updated and sent directly.
     */
    @OnClick(R.id.gallery_detail_fav_btn)
    protected void favClick() {
        if (fav == 1) {
            fav = 0;
        } else {
            fav = 1;
        }
        ScaleAnimation scale = new ScaleAnimation(1, 1 + 0.5f, 1, 1 + 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(200);
        imgFav.startAnimation(scale);
        if (getParentFragment() instanceof GalleryPagerDialog && galleryManager != null && galleryManager.getItem(position) != null)
            ((GalleryPagerDialog) getParentFragment()).fav(id, position);
        else {
            if (item != null) {
                item.setStatusFav(fav);
                sendFav(id);
            }
        }
        // The icon is drawn from the post's status, not from the fav field, so it changes only if
        // the dialog or the branch above updated the post.
        updateFooterView();
    }
    /**
     * Sends the save request for the given post id with the user's credentials and logs a
     * "user_save" analytics event with the section, user and gallery ids.
     */
    public void sendFav(Long id) {
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_post", id);

        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());

        new DownloadTask(getContext()).setData(data).execute(new DoFavouriteGalleryEndpoint());
        Bundle params = new Bundle();
        params.putString("section", "gallery");
        params.putLong("user_id", getCallback().getLoggedUser().getId());
        params.putLong("gallery_id", id);
        AnalyticsUtils.logEvent(getContext(), "user_save", params);
    }
    /**
     * Needs a post whose author has a non-zero id. The avatar of an author with a story opens that
     * story in place; the name, or an avatar without a story, opens the author's profile in a new
     * MainActivity for a result.
     */
    @OnClick({R.id.gallery_detail_profile_avatar_thumb, R.id.profile_name})
    protected void gotoProfile(View v) {
        GalleryItem item = getItem();
        if (item == null || item.getUser() == null || item.getUser().getId() == 0) {
            return;
        }
        if (getActivity() == null)
            return;
        if ((v.getId() == R.id.gallery_detail_profile_avatar_thumb)
            && item.getUser() != null && item.getUser().isHasStory()) {
                getCallback().replaceFragment(StoryDetailFragment.newInstanceUser(item.getUser().getId()), true);
        } else {
            Bundle args = new Bundle();
            args.putLong("id", item.getUserId());
            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, args, true), MainActivity.MAIN_REQUEST_CODE);
        }
    }

    /**
     * Six slots for the reaction summary, filled in key order by updateFooterView.
     */
    @BindView(R.id.reaction_1)
    protected ImageView reaction1;
    @BindView(R.id.reaction_2)
    protected ImageView reaction2;
    @BindView(R.id.reaction_3)
    protected ImageView reaction3;
    @BindView(R.id.reaction_4)
    protected ImageView reaction4;
    @BindView(R.id.reaction_5)
    protected ImageView reaction5;
    @BindView(R.id.reaction_6)
    protected ImageView reaction6;

    @BindView(R.id.reaction_dismiss)
    protected ImageView reactionDismiss;

    /**
     * Set by the popup state callback to say whether the reaction popup is open.
     */
    private boolean reactionVisible = false;

    @BindView(R.id.tag_users)
    protected ImageView tagUsers;

    @BindView(R.id.tag_gear)
    protected ImageView tagGear;

    @BindView(R.id.tag_gps)
    protected ImageView tagGps;

    @BindView(R.id.post_name_full)
    protected TextView postNameFull;

    @BindView(R.id.show_less)
    protected Button showLess;

    @BindView(R.id.full_translate)
    protected ImageButton fullTranslate;

    @BindView(R.id.follow_btn)
    protected LinearLayout follow;

    /**
     * Redraws the footer from the counters and the current post: reaction icon and count, hint
     * overlays, reaction summary, tag icons, follow state, save icon and caption. Does nothing
     * until both a post and the activity callback exist.
     */
    private void updateFooterView() {
        if (getItem() == null || getCallback() == null)
            return;

        if (reactionStatus == 0) {
            imgLike.setVisibility(View.VISIBLE);
            imgReact.setVisibility(View.GONE);
        } else {
            imgLike.setVisibility(View.GONE);
            imgReact.setVisibility(View.VISIBLE);
            imgReact.setImageResource(Reactions.drawable(reactionStatus));
        }

        // Negative counts show as 0, and an own reaction forces at least 1: like 0 with
        // reactionStatus 4 shows "1".
        int countLike = like < 0 ? 0 : like;

        if (reactionStatus > 0 && countLike < 1) {
            countLike = 1;
        }

        likeCount.setText(String.valueOf(countLike));
        if (countLike > 0) {
            likeCount.setVisibility(View.VISIBLE);
        } else {
            likeCount.setVisibility(View.GONE);
        }

        helpReactions.setVisibility(show_help ? View.VISIBLE : View.GONE);
        helpInfo.setVisibility(show_helpInfo != null && show_helpInfo ? View.VISIBLE : View.GONE);
        helpInfoArrow.setVisibility(show_helpInfo != null && show_helpInfo ? View.VISIBLE : View.GONE);

        // Slot i gets the i-th entry in key order, so a reaction keeps its slot across refreshes,
        // and a zero count hides that slot.
        ImageView reactions[] = {
                reaction1,
                reaction2,
                reaction3,
                reaction4,
                reaction5,
                reaction6
        };

        Map<Integer, Integer> sortedMap = getItem().getReactionsMap();
        List<Map.Entry<Integer, Integer>> entries = new LinkedList<>(sortedMap.entrySet());

        // The map gives no order guarantee, so entries are sorted by reaction key before filling
        // the slots.
        Collections.sort(entries, (o1, o2) -> o1.getKey().compareTo(o2.getKey()));

        int i = 0;
        for (Map.Entry<Integer, Integer> entry : entries) {
            if (entry.getValue() > 0) {
                reactions[i].setImageResource(Reactions.drawable(entry.getKey()));
                reactions[i].setVisibility(View.VISIBLE);
            } else {
                reactions[i].setVisibility(View.GONE);
            }
            i++;
        }

        if (getItem().getTagGps() != null) {
            tagGps.setVisibility(View.VISIBLE);
        } else {
            tagGps.setVisibility(View.GONE);
        }

        if (getItem().getTagUsers() != null && getItem().getTagUsers().size() > 0) {
            tagUsers.setVisibility(View.VISIBLE);
        } else {
            tagUsers.setVisibility(View.GONE);
        }

        if (getItem().getTagGear() != null && getItem().getTagGear().size() > 0) {
            tagGear.setVisibility(View.VISIBLE);
        } else {
            tagGear.setVisibility(View.GONE);
        }

        // Neither follow control shows on the user's own post; for others exactly one shows:
        // following when favourite, follow when not.
        UserInfo u = getItem().getUser();
        if (u != null) {
            boolean me = u.getId() == getCallback().getLoggedUser().getId();
            follow.setVisibility(u.isFavourite() || me ? View.INVISIBLE : View.VISIBLE);
            following.setVisibility(u.isFavourite() && !me ? View.VISIBLE : View.INVISIBLE);
        }

        if (getItem().getStatusFav() == 0)
            imgFav.setImageResource(R.drawable.ic_save_white);
        else
            imgFav.setImageResource(R.drawable.ic_save_hoover_blue);

        // getString and the ShowMoreLess builder below need an attached context, hence the second
        // check.
        if (getActivity() == null || getContext() == null || getItem() == null)
            return;

        GalleryItem item = getItem();


        // The expanded caption shows the translation while the translated flag is set, and the
        // original otherwise.
        postNameFull.setText(item.isTranslated() ? item.getTranslatedName() : item.getName());
        ShowMoreLess moreLess = new ShowMoreLess.Builder(getContext())
                .textLengthAndLengthType(2, 1)
                .showMoreLabel(getString(R.string.show_more).toLowerCase())
                .showMoreLabelColor(Color.parseColor("#007bff"))
                .labelUnderLine(false)
                .labelBold(false)
                .expandAnimation(false)
                .enableLinkify(false)
                .translateImage( item.getMayTranslate() != null && item.getMayTranslate() ? R.drawable.ic_translate : 0)
                .textClickable(true, false)
                .build();
        moreLess.setListener(new ShowMoreLess.OnShowMoreLessClickedListener() {
            @Override
            public boolean onShowMoreClicked() {
                // Expanding swaps the collapsed text for the full one and shows the show-less
                // button, plus the translate button when translation is allowed.
                postName.setVisibility(View.GONE);
                postNameFull.setVisibility(View.VISIBLE);
                showLess.setVisibility(View.VISIBLE);
                if (getItem() != null && getItem().getMayTranslate() != null && getItem().getMayTranslate()) {
                    fullTranslate.setVisibility(View.VISIBLE);
                }
                return false;
            }

            @Override
            public void onShowLessClicked() {

            }

            @Override
            public void onTranslateClicked() {
                translate();
            }
        });
        // The collapsed caption is rebuilt on every refresh so it always matches the current
        // translated state.
        moreLess.addShowMoreLess(postName, item.isTranslated() ? item.getTranslatedName() : item.getName(), false);
        if (postNameFull.getVisibility() == View.VISIBLE) {
            if (getItem().getMayTranslate() != null && getItem().getMayTranslate()) {
                fullTranslate.setVisibility(View.VISIBLE);
            }
            String t = item.isTranslated() ? item.getTranslatedName() : item.getName();
            // Show-less appears only for long captions: 150 characters shows it, 80 hides it.
            if (t.length() > 100)
                showLess.setVisibility(View.VISIBLE);
            else
                showLess.setVisibility(View.GONE);
        }
        // Translatability is checked once per post: the callback stores a non-null answer and
        // refreshes, and that second pass skips this check.
        if (item.getMayTranslate() == null)
            mayTranslate(new MayTranslateTask.MayTranslateCallback() {
                @Override
                public void onResult(boolean mayTranslate, String lang) {
                    item.setMayTranslate(mayTranslate);
                    item.setLang(lang);
                    updateFooterView();
                }
            });
    }

    @BindView(R.id.gallery_detail_like_count)
    protected TextView likeCount;


    @BindView(R.id.gallery_detail_like_img)
    protected ImageView imgLike;
    @BindView(R.id.gallery_detail_react_img)
    protected ImageView imgReact;

    /**
     * Sends the follow toggle and flips the local state at once without waiting for a reply; abs(x
     * - 1) maps 1 to 0 and 0 to 1. A parent GalleryPagerDialog is told by position, and a
     * "user_follow" analytics event is logged.
     */
    @OnClick({R.id.follow_btn, R.id.following_text})
    protected void follow() {
        if (getItem() == null || getItem().getUser() == null)
            return;
        UserInfo user = getItem().getUser();
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putLong("id_user_other", user.getId());
        new DownloadTask(getContext())
                .setData(data)
                .execute(new DoFavouriteUserEndpoint());
        user.setFavourite(Math.abs(user.getFavourite() - 1));
        if (getParentFragment() instanceof GalleryPagerDialog)
            ((GalleryPagerDialog) getParentFragment()).favUser(position);
        Bundle params = new Bundle();
        params.putString("place", "gallery_detail");
        params.putLong("user_id", getCallback().getLoggedUser().getId());
        params.putLong("visited_user_id", user.getId());
        AnalyticsUtils.logEvent(getContext(), "user_follow", params);
        updateFooterView();
    }

    /**
     * Fills the author header and also sets the collapsed caption from the untranslated name. Its
     * translate label does nothing, so translation works only through the caption built in
     * updateFooterView or showLessClick.
     */
    private void updateHeaderView() {
        if (getActivity() == null || getContext() == null || getItem() == null)
            return;
        GalleryItem item = getItem();

        ShowMoreLess moreLess = new ShowMoreLess.Builder(getContext())
                .textLengthAndLengthType(2, 1)
                .showMoreLabel(getString(R.string.show_more).toLowerCase())
                .showMoreLabelColor(Color.parseColor("#007bff"))
                .labelUnderLine(false)
                .labelBold(false)
                .expandAnimation(false)
                .enableLinkify(false)
                .translateImage(R.drawable.ic_translate)
                .textClickable(true, false)
                .build();
        moreLess.setListener(new ShowMoreLess.OnShowMoreLessClickedListener() {
            @Override
            public boolean onShowMoreClicked() {
                postName.setVisibility(View.GONE);
                postNameFull.setVisibility(View.VISIBLE);
                showLess.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public void onShowLessClicked() {

            }

            @Override
            public void onTranslateClicked() {

            }
        });
        moreLess.addShowMoreLess(postName, item.getName(), false);

        // With no author the avatar falls back to the default and the flags are cleared.
        if (item == null || item.getUser() == null) {
            userAvatar.setImageResource(R.drawable.profile_avatar);
            userCountryFlag.setImageResource(0);
            userGuideFlag.setVisibility(View.GONE);
            userAmbassadorFlag.setVisibility(View.GONE);
        } else {
            GlideApp.with(getContext()).load(item.getUser().getPhotoURL()).placeholder(R.drawable.profile_avatar).into(userAvatar);
            profileName.setText(item.getUser().getDisplayName());
            // The server time is reformatted to a day-month-year date; if parsing fails, the raw
            // string is shown unchanged.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat daysDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            String date = item.getDateTime();
            try {
                date = daysDateFormat.format(format.parse(date));
            } catch (ParseException e) {
            }
            this.profileDate.setText(date);
            // Country flags are bundled assets named by the lowercased country code, loaded
            // without animation.
            if (getActivity() != null && item.getUser().getCountry() != null) {
                GlideApp.with(this)
                        .load(Uri.parse("file:///android_asset/flags/" + item.getUser().getCountry().toLowerCase(Locale.ROOT) + ".png")).dontAnimate()
                        .into(userCountryFlag);
            }
            // A guide gets a gold border; the ambassador check runs only when there is no guide
            // total, so its blue border never overrides the gold one.
            if (item.getUser().getTotalGuide() > 0) {
                userGuideFlag.setVisibility(View.VISIBLE);
                userAvatar.setBorderColor(Color.parseColor("#ffc608"));
            } else {
                userGuideFlag.setVisibility(View.GONE);
                userAvatar.setBorderColor(Color.WHITE);
            }
            if (item.getUser().getTotalGuide() <= 0 && item.getUser().isAmbassador()) {
                userAmbassadorFlag.setVisibility(View.VISIBLE);
                userAvatar.setBorderColor(Color.parseColor("#007ed9"));
            } else {
                userAmbassadorFlag.setVisibility(View.GONE);
            }
            // A story shows the play badge and a ring whose drawable tells watched from unwatched.
            if (item.getUser().isHasStory()) {
                storyPlay.setVisibility(View.VISIBLE);
                if (item.getUser().isPlayedStory())
                    circle.setBackgroundResource(R.drawable.story_round_old_white);
                else
                    circle.setBackgroundResource(R.drawable.story_round_new_white);
                circle.setVisibility(View.VISIBLE);
            } else {
                storyPlay.setVisibility(View.GONE);
                circle.setVisibility(View.GONE);
            }
        }
    }


    @BindView(R.id.post_name)
    protected TextView postName;

    @BindView(R.id.menu_button)
    protected ImageButton menuButton;

    @BindView(R.id.gallery_detail_profile_avatar_thumb)
    protected ConstraintLayout profileThumb;

    @BindView(R.id.profile_name)
    protected TextView profileName;

    @BindView(R.id.gallery_detail_user_ambassador_flag)
    protected ImageView userAmbassadorFlag;

    @BindView(R.id.gallery_detail_user_avatar)
    protected CircleImageView userAvatar;

    @BindView(R.id.gallery_detail_user_country_flag)
    protected ImageView userCountryFlag;

    @BindView(R.id.gallery_detail_user_guide_flag)
    protected ImageView userGuideFlag;

    /**
     * The item menu is told whether the post is saved so it can label the save action.
     */
    @OnClick(R.id.menu_button)
    protected void showMenu() {
        GalleryItemMenuDialogFragment.newInstance(fav == 1)
                .show(getChildFragmentManager(), GalleryItemMenuDialogFragment.class.getSimpleName());
    }

    /**
     * Collapses the caption, hides show-less and translate, and rebuilds the collapsed text with a
     * fresh listener so it can expand again.
     */
    @OnClick({R.id.show_less, R.id.post_name_full})
    protected void showLessClick() {
        showLess.setVisibility(View.GONE);
        postNameFull.setVisibility(View.GONE);
        postName.setVisibility(View.VISIBLE);
        fullTranslate.setVisibility(View.GONE);
        if (getActivity() == null || getContext() == null || getItem() == null)
            return;
        GalleryItem item = getItem();
        ShowMoreLess moreLess = new ShowMoreLess.Builder(getContext())
                .textLengthAndLengthType(2, 1)
                .showMoreLabel(getString(R.string.show_more).toLowerCase())
                .showMoreLabelColor(Color.parseColor("#007bff"))
                .labelUnderLine(false)
                .labelBold(false)
                .expandAnimation(false)
                .enableLinkify(false)
                .translateImage( item.getMayTranslate() != null && item.getMayTranslate() ? R.drawable.ic_translate : 0)
                .textClickable(true, false)
                .build();
        moreLess.setListener(new ShowMoreLess.OnShowMoreLessClickedListener() {
            @Override
            public boolean onShowMoreClicked() {
                postName.setVisibility(View.GONE);
                postNameFull.setVisibility(View.VISIBLE);
                showLess.setVisibility(View.VISIBLE);
                if (getItem() != null && getItem().getMayTranslate() != null && getItem().getMayTranslate()) {
                    fullTranslate.setVisibility(View.VISIBLE);
                }
                return false;
            }

            @Override
            public void onShowLessClicked() {

            }

            @Override
            public void onTranslateClicked() {
                translate();
            }
        });
        moreLess.addShowMoreLess(postName, item.isTranslated() ? item.getTranslatedName() : item.getName(), false);
    }

    /**
     * Opens the photo info dialog for the current post as a child fragment, so its report callback
     * comes back here.
     */
    protected void showInfo() {
        GalleryItem item = getItem();
        if (item == null || getContext() == null)
            return;
        PhotoInfoDialog.newInstance(item.getId())
                .show(getChildFragmentManager(), PhotoInfoDialog.class.getSimpleName());
    }

    /**
     * A fetched post wins over the manager's; with neither, callers get null and skip their work.
     */
    private GalleryItem getItem() {
        if (item != null)
            return item;
        if (galleryManager != null)
            return galleryManager.getItem(position);
        return null;
    }

    /**
     * Opening info also dismisses the info hint for good, as the overlay touch handler does.
     */
    @Override
    @OnClick(R.id.menu_info)
    public void onInfo() {
        show_helpInfo = false;
        getSharedPreferences().edit().putBoolean("show_info_help_full", false).apply();
        helpInfo.setVisibility(View.GONE);
        helpInfoArrow.setVisibility(View.GONE);
        showInfo();
    }

    /**
     * Opens the list of reactions for the current post; nothing happens until a post is known.
     */
    @OnClick(R.id.gallery_detail_comment_btn)
    public void showReactions() {
        GalleryItem galleryItem = this.getItem();
        if (galleryItem == null) {
            return;
        }

        ReactionsListDialogFragment.Companion.newInstance(galleryItem)
                .show(getChildFragmentManager(), ReactionsListDialogFragment.class.getSimpleName());
    }

    /**
     * Opens a chat bound to the post's author in a new MainActivity for a result, under the same
     * author checks as gotoProfile.
     */
    @Override
    public void onChat() {
        GalleryItem item = getItem();
        if (item == null || item.getUser() == null || item.getUser().getId() == 0) {
            return;
        }
        if (getActivity() == null)
            return;
        Bundle args = new Bundle();
        args.putInt("bind_type", ChatFragment.BIND_TYPE_DETAIL);
        args.putLong("detail_id", item.getUserId());
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_CHAT, args, true), MainActivity.MAIN_REQUEST_CODE);
    }

    /**
     * Menu share follows the same dialog-only path as the share button.
     */
    @Override
    public void onShare() {
        shareClick();

    }

    /**
     * The boolean passed to ShareHelper selects in-app sharing (true) versus sharing outside the
     * app (false).
     */
    @Override
    public void onShareInApp() {
        GalleryItem item = getItem();
        if (item != null) {
            ShareHelper.INSTANCE.shareGallery(item, requireContext(), true);
        }
    }

    @Override
    public void onShareOutApp() {
        GalleryItem item = getItem();
        if (item != null) {
            ShareHelper.INSTANCE.shareGallery(item, requireContext(), false);
        }
    }

    /**
     * Menu save reuses favClick, including its animation and persistence.
     */
    @Override
    public void onSave() {
        favClick();
    }

    /**
     * Opens the report menu, which calls back with onReport(type).
     */
    @Override
    public void onReport() {
        ReportMenuDialogFragment.newInstance()
                .show(getChildFragmentManager(), ReportMenuDialogFragment.class.getSimpleName());
    }

    /**
     * Reporting from the info dialog opens the same report menu for this page's post, not for the
     * post passed in.
     */
    @Override
    public void onReportFromInfo(GalleryItem item) {
        onReport();
    }

    /**
     * Sends a report of the chosen type for the current post and shows a toast on success; errors
     * are ignored.
     */
    @Override
    public void onReport(int type) {
        GalleryItem item = getItem();
        if (item == null || getCallback() == null)
            return;
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putInt("type", type);
        data.putString("section", Section.GALLERY.getName());
        data.putLong("id", item.getId());
        new DownloadTask(getContext())
                .setData(data)
                .setCallback(new RestCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        Toast.makeText(getContext(), getString(R.string.report_was_send), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(String error) {

                    }
                })
                .execute(new ReportEndpoint());
    }


    /**
     * Looks for a GalleryManager at the parent, grandparent and great-grandparent in that order,
     * so the closest one wins.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof GalleryManager)
            galleryManager = (GalleryManager) getParentFragment();
        else if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof GalleryManager) {
            galleryManager = (GalleryManager) getParentFragment().getParentFragment();
        } else if (getParentFragment() != null && getParentFragment().getParentFragment() != null && getParentFragment().getParentFragment().getParentFragment() instanceof GalleryManager) {
            galleryManager = (GalleryManager) getParentFragment().getParentFragment().getParentFragment();
        }
        if (context instanceof MainActivityCallback)
            callback = (MainActivityCallback) context;
    }

    /**
     * After detach getCallback returns null; updateFooterView and onReport check for this.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public MainActivityCallback getCallback() {
        return callback;
    }

    /**
     * Runs MayTranslateTask on the original name against the app language and forwards its answer;
     * without a post the callback is never called.
     */
    private void mayTranslate(MayTranslateTask.MayTranslateCallback callback) {
        GalleryItem item = getItem();
        if (item == null)
            return;
        new MayTranslateTask(new MayTranslateTask.MayTranslateCallback() {
            @Override
            public void onResult(boolean mayTranslate, String lang) {
                callback.onResult(mayTranslate, lang);
            }
        }, userLang).execute(item.getName());
    }

    /**
     * Tapping translate toggles the caption. When a translation is already cached it only flips
     * the flag. Otherwise it fetches a translation off the main thread, from the item's detected
     * language into the app language. The result is applied only if the fragment is still
     * attached. On failure the error is shown in a toast and the flag stays false, so the original
     * text remains.
     */
    @OnClick(R.id.translate)
    protected void translate() {
        GalleryItem item = getItem();
        if (item == null) {
            return;
        }

        if (!item.isTranslated()) {
            // A cached translation is reused by flipping the flag, with no new request.
            if (item.getTranslatedName() != null) {
                item.setTranslated(true);
                updateFooterView();
                return;
            }
            // The translation call does network work, so it runs on a new thread and posts results
            // to the UI thread.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Translate translate = TranslateOptions.newBuilder().setApiKey("YOUR_TRANSLATE_API_KEY").build().getService();
                        Translation translation = translate.translate(item.getName(),
                                Translate.TranslateOption.sourceLanguage(item.getLang()),
                                Translate.TranslateOption.targetLanguage(getCallback().getLanguage()));
                        // The translation API returns HTML-escaped text by default, so entities
                        // such as "&#39;" are turned back into plain characters before display.
                        String unescapeTranslated = StringEscapeUtils.unescapeHtml4(translation.getTranslatedText());
                        // If the fragment detached while the request ran, the translation is
                        // dropped, and a later tap requests it again.
                        if (getActivity() != null && getContext() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    item.setTranslatedName(unescapeTranslated);
                                    item.setTranslated(true);
                                    updateFooterView();
                                }
                            });
                        }
                        Log.d("translated", translation.getTranslatedText());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The activity is read once into a local, so the toast uses the same one
                        // that was checked for null.
                        final Activity activity = GalleryPagerVideoFragment.this.getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> Toast.makeText(activity, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "Error", Toast.LENGTH_SHORT).show());
                        }
                    }
                }
            });
            t.start();
        } else {
            // Toggling back shows the original text but keeps the cached translation for the next
            // tap.
            item.setTranslated(false);
            updateFooterView();
        }
    }
    /**
     * The pause runs when the player is ready, which may be later, so isResumed is checked again
     * to skip the pause if the page has come back by then.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (ytPlayer != null) {
            ytPlayer.getYouTubePlayerWhenReady(youTubePlayer -> {
                if (youTubePlayer != null && !isResumed()) {
                    youTubePlayer.pause();
                }
            });
        }
    }


    /**
     * Releases the player, which was initialized in play and is not released anywhere else.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ytPlayer != null) {
            ytPlayer.release();
        }
    }
    /**
     * Name reported for this screen to the analytics helper in the base fragment.
     */
    @Override
    protected String getAnalyticsScreenName() {
        return "gallery_detail";
    }

}
