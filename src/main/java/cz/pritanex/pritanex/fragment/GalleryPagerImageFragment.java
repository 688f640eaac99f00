/*
 * Shows one gallery photo inside a pager page as a zoomable image, with an optional header and
 * footer for the author, caption, reactions, save, follow, share, report and delete actions.
 * Counts and statuses are copied into the fragment's arguments at creation, and the full item is
 * looked up later through a GalleryManager ancestor or downloaded by id. Most taps update local
 * state first and redraw the footer. Server calls are then sent either directly or through a
 * GalleryPagerDialog parent. Hint overlays for reactions and photo info are shown once per
 * install, tracked in shared preferences and in static flags shared by every page.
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

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.google.cloud.translate.Translation;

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

public class GalleryPagerImageFragment extends BaseFragment implements GalleryItemMenuDialogFragment.GalleryItemMenuListener, ReportMenuDialogFragment.ReportMenuListener, ShareMenuDialogFragment.ShareMenuListener, PhotoInfoDialog.PhotoInfoDialogCallback {

    private static final String ARG_ID = "id";
    private static final String ARG_IMAGE = "image";
    private static final String ARG_LIKE_STATUS = "like_status";
    private static final String ARG_FAV = "fav";
    private static final String ARG_DISLIKE_STATUS = "dislike_status";
    private static final String ARG_MENU = "menu";
    private static final String ARG_LIKE = "like";
    private static final String ARG_DISLIKE = "dislike";
    private static final String ARG_FOOTER = "footer";
    private static final String ARG_POSITION = "position";
    private static final String ARG_REACTION = "reaction_status";
    /**
     * Process-wide flag for the photo-info hint; it stays null until read from preferences, and it
     * is only read once the reactions hint is off, so both hints never appear together.
     */
    private static Boolean show_helpInfo;
    private Long id;
    private String image;
    /**
     * Holds the item's total reaction count, not a count of plain likes; setReaction and
     * updateFooterView keep it in step with reactionStatus.
     */
    private int like;
    private int dislike;
    private int likeStatus;
    private int fav;
    private int dislikeStatus;
    private int position;
    private String userLang;
    /**
     * The current user's reaction: 0 means none, any other value is a 1-based reaction type passed
     * to Reactions.drawable.
     */
    private int reactionStatus;
    private boolean menu = false;
    private boolean footer = false;
    /**
     * True while the reaction popup is open; the image tap listener checks it so closing the popup
     * does not also dismiss the pager.
     */
    private boolean reactionVisible = false;
    private boolean delete = false;

    /**
     * Process-wide flag for the reactions hint, read once from preferences and then shared by
     * every page so hiding it on one page hides it on the rest.
     */
    private static Boolean show_help;
    protected MainActivityCallback callback; // callback reference

    /**
     * Ancestor fragment that supplies items by pager position; it is found in onAttach and may
     * stay null.
     */
    private GalleryManager galleryManager;
    /**
     * Full item from downloadDetail; when set, getItem prefers it over the manager's copy.
     */
    private GalleryItem item;

    @BindView(R.id.circle)
    protected View circle;
    @BindView(R.id.delete_btn)
    protected ImageButton deleteBtn;
    @BindView(R.id.fav)
    protected View favBtn;
    @BindView(R.id.follow)
    protected LinearLayout follow;
    @BindView(R.id.following_btn)
    protected LinearLayout following;
    @BindView(R.id.full_translate)
    protected ImageButton fullTranslate;
    @BindView(R.id.help_info)
    protected ConstraintLayout helpInfo;
    @BindView(R.id.help_info_arrow)
    protected ImageView helpInfoArrow;
    @BindView(R.id.help_reactions)
    protected ConstraintLayout helpReactions;
    @BindView(R.id.gallery_detail_fav_icon)
    protected ImageView imgFav;
    @BindView(R.id.gallery_detail_like_img)
    protected ImageView imgLike;
    @BindView(R.id.gallery_detail_react_img)
    protected ImageView imgReact;
    @BindView(R.id.gallery_detail_likes)
    protected TextView likeCount;
    @BindView(R.id.menu)
    protected ImageButton menuButton;
    @BindView(R.id.post_name)
    protected TextView postName;
    @BindView(R.id.post_name_full)
    protected TextView postNameFull;
    @BindView(R.id.profile_date)
    protected TextView profileDate;
    @BindView(R.id.profileName)
    protected TextView profileName;
    @BindView(R.id.profile_thumb)
    protected ConstraintLayout profileThumb;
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
    @BindView(R.id.shadow_bottom)
    protected View shadowBottom;
    @BindView(R.id.shadow_top)
    protected View shadowTop;
    @BindView(R.id.share_btn)
    protected View shareBtn;
    @BindView(R.id.show_less)
    protected Button showLess;
    @BindView(R.id.post_name_story_play)
    protected View storyPlay;
    @BindView(R.id.iv_tag_gear)
    protected ImageView tagGear;
    @BindView(R.id.iv_tag_gps)
    protected ImageView tagGps;
    @BindView(R.id.iv_tag_users)
    protected ImageView tagUsers;
    @BindView(R.id.user_ambassador_flag)
    protected ImageView userAmbassadorFlag;
    @BindView(R.id.user_avatar)
    protected CircleImageView userAvatar;
    @BindView(R.id.user_country_flag)
    protected ImageView userCountryFlag;
    @BindView(R.id.user_guide_flag)
    protected ImageView userGuideFlag;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why every
     * input travels through the arguments Bundle from newInstance.
     */
    public GalleryPagerImageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param menu Menu enabled.
     * @param footer Footer enabled.
     * @return A new instance of fragment GalleryPagerImageFragment.
     */
    public static GalleryPagerImageFragment newInstance(GalleryItem galleryItem, int position, boolean footer, boolean menu, boolean delete) {
        // Only primitive fields and the image URL are stored, so the fragment can be rebuilt from
        // its arguments without keeping the GalleryItem itself.
        GalleryPagerImageFragment fragment = new GalleryPagerImageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_IMAGE, galleryItem.getImage());
        // A null item id is stored as 0, because Bundle.putLong needs a primitive.
        args.putLong(ARG_ID, galleryItem.getId() == null ? 0 : galleryItem.getId());
        args.putInt(ARG_LIKE, galleryItem.totalReactions());
        args.putInt(ARG_REACTION, galleryItem.getStatusReaction());
        args.putInt(ARG_LIKE_STATUS, galleryItem.getStatusLike());
        args.putInt(ARG_DISLIKE, galleryItem.getDislikes());
        args.putInt(ARG_DISLIKE_STATUS, galleryItem.getStatusDislike());
        args.putInt(ARG_FAV, galleryItem.getStatusFav());
        args.putBoolean(ARG_FOOTER, footer);
        args.putBoolean(ARG_MENU, menu);
        // This key is a literal rather than a constant, and onCreate reads it back with the same
        // literal and a default of false.
        args.putBoolean("delete", delete);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are absent only if the fragment was built without newInstance; the fields then
        // keep their Java defaults (0, false, null).
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
            image = getArguments().getString(ARG_IMAGE);
            id = getArguments().getLong(ARG_ID);
            like = getArguments().getInt(ARG_LIKE);
            likeStatus = getArguments().getInt(ARG_LIKE_STATUS);
            dislike = getArguments().getInt(ARG_DISLIKE);
            dislikeStatus = getArguments().getInt(ARG_DISLIKE_STATUS);
            fav = getArguments().getInt(ARG_FAV);
            footer = getArguments().getBoolean(ARG_FOOTER);
            menu = getArguments().getBoolean(ARG_MENU);
            reactionStatus = getArguments().getInt(ARG_REACTION);
            delete = getArguments().getBoolean("delete", false);
        }

        // Preferences are read only the first time any page is created, and the static value is
        // reused after that, so a hint dismissed on one page stays hidden on later pages too.
        if (show_help == null) {
            show_help = getSharedPreferences().getBoolean("show_reactions_help_full", true);
        }
        // The info hint is loaded only when the reactions hint is already off, so a page created
        // while the reactions hint is showing leaves show_helpInfo null and hides the info hint.
        if (!show_help && show_helpInfo == null) {
            show_helpInfo = getSharedPreferences().getBoolean("show_info_help_full", true);
        }

        // Cached because MayTranslateTask needs the app language to decide whether the caption is
        // in a foreign language.
        userLang = ((PritaNexApp) getContext().getApplicationContext()).getLanguage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.gallery_pager_image_fragment, container, false);
        // ButterKnife must bind before any @BindView field is used, including the findViewById
        // results below.
        ButterKnife.bind(this, view);
        SubsamplingScaleImageView imageView = view.findViewById(R.id.imageView);
        // Glide decodes the URL into a full Bitmap, and SubsamplingScaleImageView then handles
        // pinch and pan zoom on it; the image stays blank until the load finishes.
        GlideApp.with(this).asBitmap().load(image).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(android.graphics.Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                imageView.setImage(ImageSource.bitmap(resource));
            }
        });
        // Allows zooming up to fifty times the base scale, far past the default limit, for close
        // inspection of large photos.
        imageView.setMaxScale(50f);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the reaction popup is open, a tap only closes the popup and must not
                // dismiss the pager.
                if (reactionVisible) return;
                if (getParentFragment() instanceof GalleryPagerDialog) {
                    ((GalleryPagerDialog) getParentFragment()).dismiss();
                } else if (getParentFragment() instanceof AdvancedGalleryPagerDialog) {
                    ((AdvancedGalleryPagerDialog) getParentFragment()).dismiss();
                }
            }
        });

        // INVISIBLE rather than GONE keeps the footer's layout space, so the image does not shift
        // between pages that have a footer and pages that do not.
        view.findViewById(R.id.footer).setVisibility(footer ? View.VISIBLE : View.INVISIBLE);

        return view;
    }

    @OnClick(R.id.back)
    protected void onBackClick() {
        // Tries GalleryPagerDialog first; if the cast or the dismiss throws, it falls back to
        // AdvancedGalleryPagerDialog, and any other parent is ignored silently.
        try {
            ((GalleryPagerDialog) getParentFragment()).dismiss();
        } catch (Exception ignored) {
            try {
                ((AdvancedGalleryPagerDialog) getParentFragment()).dismiss();
            } catch (Exception ignored2) {

            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header, menu button, reaction popup, hints and item loading are all set up only when
        // the menu flag is on; without it the page shows just the image and its optional footer.
        if (menu) {
            profileThumb.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.VISIBLE);

            // The popup offers the shared Reactions.drawables set and is drawn fully opaque (alpha
            // 255).
            ReactionsConfig config = new ReactionsConfigBuilder(requireContext())
                    .withReactions(Reactions.drawables)
                    .withPopupAlpha(255)
                    .build();

            // The popup reports the chosen index as pos: 0-based indexes become 1-based reaction
            // types, -2 toggles the default reaction, and -1, -3 and -4 are ignored. Returning
            // true accepts the event either way.
            ReactionPopup popup = new ReactionPopup(requireContext(), config,
                    (pos) -> {
                        if (pos == -3 || pos == -4) {
                        } else if (pos == -2) {
                            setClickReaction();
                        } else if (pos == -1) {
                        } else {
                            // Shifts by one because 0 is reserved for no reaction; for example,
                            // the first icon (pos 0) is saved as type 1.
                            setReaction(pos + 1);
                        }
                        return true;
                    },
                    (visible) -> {
                        // While the popup is open, both like icons are hidden in favour of the
                        // dismiss icon; when it closes, updateFooterView restores whichever icon
                        // matches reactionStatus.
                        reactionVisible = visible;
                        if (visible) {
                            reactionDismiss.setVisibility(View.VISIBLE);
                            imgLike.setVisibility(View.GONE);
                            imgReact.setVisibility(View.GONE);
                        } else {
                            reactionDismiss.setVisibility(View.GONE);
                            updateFooterView();
                        }
                        // Any opening or closing of the popup counts as having seen the reactions
                        // hint, so it is turned off for good both in memory and in preferences.
                        if (show_help) {
                            show_help = false;
                            getSharedPreferences().edit().putBoolean("show_reactions_help_full", false).apply();
                            helpReactions.setVisibility(View.GONE);
                        }
                        // The null check is needed because show_helpInfo stays null when this page
                        // was created while the reactions hint was showing.
                        if (show_helpInfo != null && show_helpInfo) {
                            show_helpInfo = false;
                            getSharedPreferences().edit().putBoolean("show_info_help_full", false).apply();
                            helpInfo.setVisibility(View.GONE);
                            helpInfoArrow.setVisibility(View.GONE);
                        }
                        return null;
                    });

            // Every touch on the like button goes to the popup, which tells a short tap from a
            // long press.
            view.findViewById(R.id.like).setOnTouchListener((v, event) -> {
                return popup.onTouch(v, event);
            });

            // If an ancestor already holds the item, the views are filled at once; otherwise the
            // detail is fetched and the views are filled in its callback.
            if (getItem() != null) {
                updateFooterView();
                updateHeaderView();
            } else {
                downloadDetail();
            }

            // Any touch on the hint closes it permanently, and returning true stops the touch from
            // reaching the views below.
            helpReactions.setOnTouchListener((v, event) -> {
                show_help = false;
                getSharedPreferences().edit().putBoolean("show_reactions_help_full", false).apply();
                helpReactions.setVisibility(View.GONE);
                return true;
            });

            // Same one-time dismissal as the reactions hint, but for the info hint and its arrow,
            // which are always hidden together.
            helpInfo.setOnTouchListener((v, event) -> {
                show_helpInfo = false;
                getSharedPreferences().edit().putBoolean("show_info_help_full", false).apply();
                helpInfo.setVisibility(View.GONE);
                helpInfoArrow.setVisibility(View.GONE);
                return true;
            });
        }

        // Only turns the delete button on; if the layout shows it by default, a false flag leaves
        // that unchanged.
        if (delete) {
            deleteBtn.setVisibility(View.VISIBLE);
        }

        // Helpers keeps a done flag for this key, so the pager help dialog is scheduled once, 100
        // ms later, until the flag is set.
        if (!Helpers.isDone("help_dialog_gallery_pager_10", getContext())) {
            Helpers.showAfter("help_dialog_gallery_pager_10", 100L, getContext(), getFragmentManager());
        }

        // Without a footer, the gradient shadows over the image are removed too.
        if (!footer) {
            shadowBottom.setVisibility(View.GONE);
            shadowTop.setVisibility(View.GONE);
        }

    }

    private void downloadDetail() {
        // Pages opened for deletion never fetch the detail, so their footer and header stay
        // unfilled unless the manager provides the item.
        if (delete) return;

        Bundle bundle = new Bundle();
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putLong("id_user", getCallback().getLoggedUser().getId());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());
        bundle.putLong("id", id);

        // The logged user's id and hash authenticate the request. The endpoint is given the
        // callback's country, language, fish and fishing lists, which it uses to build the
        // GalleryItem.
        new DownloadTask(getContext())
                .setParameters(bundle)
                .setCallback(new RestCallback<GalleryItem>() {
                    @Override
                    public void onSuccess(GalleryItem result) {
                        // Stored even when the fragment is detached, but views are touched only
                        // while an activity exists, since they may already be destroyed.
                        item = result;
                        if (getActivity() != null) {
                            updateHeaderView();
                            updateFooterView();
                        }
                    }

                    // Errors are dropped, leaving the header and footer in their unfilled state.
                    @Override
                    public void onError(String error) {

                    }
                })
                .executeParallel(new GalleryDetailEndpoint(this.getCallback().getCountries(), this.getCallback().getLanguages(), this.getCallback().getFishes(), this.getCallback().getFishings()));
    }

    /**
     * A plain tap toggles between no reaction and reaction type 3; any existing reaction, whatever
     * its type, is cleared by a tap.
     */
    private void setClickReaction() {
        if (reactionStatus == 0) {
            setReaction(3);
        } else {
            setReaction(0);
        }
    }

    protected void setReaction(int type) {
        // The counter changes only on a change between no reaction and some reaction. For example,
        // with like = 4 and status 0: setReaction(2) gives 5, setReaction(5) keeps 5, and
        // setReaction(0) gives 4.
        if (this.reactionStatus == 0 && type != 0) {
            like++;
        } else if (this.reactionStatus != 0 && type == 0) {
            like--;
        }
        reactionStatus = type;
        updateFooterView();

        // Inside a GalleryPagerDialog, the parent sends the reaction and keeps its own list in
        // step; otherwise the request goes straight to the server with no callback, so a failure
        // is not reported and the local count stays changed.
        if (getParentFragment() instanceof GalleryPagerDialog) {
            ((GalleryPagerDialog) getParentFragment()).reaction(id, position, type);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("lang", getCallback().getLanguage());
            bundle.putLong("id", id);
            bundle.putLong("id_user", this.getCallback().getLoggedUser().getId());
            bundle.putString("hash", this.getCallback().getLoggedUser().getHash());
            bundle.putString("section", Section.GALLERY.getName());
            bundle.putInt("type", type);

            new DownloadTask(getContext())
                    .setData(bundle)
                    .execute(new ReactionsEndpoint());
        }
    }

    /**
     * Toggles the like and clears an existing dislike in the same step, so the two statuses are
     * never both 1. Only a GalleryPagerDialog parent is told of the change.
     */
    protected void likeClick() {
        if (likeStatus == 1) {
            likeStatus = 0;
            like--;
        } else {
            likeStatus = 1;
            like++;
        }
        if (dislikeStatus == 1) {
            dislikeStatus = 0;
            dislike--;
        }
        updateFooterView();

        if (getParentFragment() instanceof GalleryPagerDialog) {
            ((GalleryPagerDialog) getParentFragment()).like(id, position);
        }
    }

    @OnClick(R.id.share_btn)
    protected void shareClick() {
        // The parent's share(id, position) returns false when it cannot share by position, and
        // then the downloaded item is passed to it instead.
        if (getParentFragment() instanceof GalleryPagerDialog) {
            if (!((GalleryPagerDialog) getParentFragment()).share(id, position)) {
                ((GalleryPagerDialog) getParentFragment()).share(item);
            }
        } else if (getParentFragment() instanceof GalleryDetailItemFragment && item != null) {
            ((GalleryDetailItemFragment) getParentFragment()).shareClick();
        }
    }

    @OnClick(R.id.delete_btn)
    protected void deleteClick() {
        if (getContext() == null) return;
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
        // The sheet has its own delete and cancel buttons, which are local variables and separate
        // from the deleteBtn field.
        View sheetView = getLayoutInflater().inflate(R.layout.edit_about_delete_dialog, null);
        ImageButton deleteBtn = sheetView.findViewById(R.id.delete_about_d_delete);
        ImageButton cancelBtn = sheetView.findViewById(R.id.delete_about_d_cancel);
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();

        cancelBtn.setOnClickListener((onClick) -> {
            bottomSheetDialog.dismiss();
        });

        // The photo is removed only through a SpotDetailDialogFragment grandparent, by pager
        // position; this handler sends no server request of its own.
        deleteBtn.setOnClickListener((onClick) -> {
            bottomSheetDialog.dismiss();
            // Delete photo
            if (getParentFragment() == null || getParentFragment().getParentFragment() == null) return;
            if (getParentFragment().getParentFragment() instanceof SpotDetailDialogFragment) {
                ((SpotDetailDialogFragment)getParentFragment().getParentFragment()).onPhotoDelete(position);
            }
            // Checked after the removal call, so the pager closes once the grandparent has dropped
            // the photo.
            if (getParentFragment() instanceof AdvancedGalleryPagerDialog) {
                ((AdvancedGalleryPagerDialog) getParentFragment()).dismiss();
            }


        });
    }

    /**
     * Flips only the local fav flag here; the item's own status is updated in the branches below
     * or by the parent.
     */
    @OnClick(R.id.fav)
    protected void favClick() {
        if (fav == 1) {
            fav = 0;
        } else {
            fav = 1;
        }

        // Scales the icon from 1x to 1.5x around its centre over 200 ms, with no reverse, as tap
        // feedback.
        Animation animation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        imgFav.startAnimation(animation);

        // The parent takes over only if the manager has this position. Otherwise the downloaded
        // item is updated and the request sent here. When neither applies, only the local flag and
        // the animation change.
        if (getParentFragment() instanceof GalleryPagerDialog && galleryManager != null && galleryManager.getItem(position) != null) {
            ((GalleryPagerDialog) getParentFragment()).fav(id, position);
        } else if (item != null) {
            item.setStatusFav(fav);
            sendFav(id);
        }

        updateFooterView();
    }

    /**
     * Calls the favourite endpoint to save or unsave the post, then logs a "user_save" analytics
     * event with the gallery and user ids.
     */
    public void sendFav(Long id) {
        Bundle bundle = new Bundle();
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putLong("id_post", id);
        bundle.putLong("id_user", getCallback().getLoggedUser().getId());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());

        new DownloadTask(getContext())
                .setData(bundle)
                .execute(new DoFavouriteGalleryEndpoint());

        Bundle bundle_fb = new Bundle();
        bundle_fb.putString("section", "gallery");
        bundle_fb.putLong("user_id", getCallback().getLoggedUser().getId());
        bundle_fb.putLong("gallery_id", id);
        AnalyticsUtils.logEvent(getContext(), "user_save", bundle_fb);
    }

    @OnClick({R.id.profile_thumb, R.id.profileName, R.id.follow_button})
    protected void gotoProfile(View view) {
        // Returns early without an item, user, or non-zero user id, since a user id of 0 cannot be
        // opened.
        GalleryItem item = getItem();
        if (item == null || item.getUser() == null || item.getUser().getId() == 0) {
            return;
        }
        if (getActivity() == null) return;
        // A tap on the avatar plays the author's story when one exists; a tap on the name or
        // follow button, or on an avatar without a story, opens the author's profile in a new
        // MainActivity.
        if (view.getId() == R.id.profile_thumb && item.getUser() != null && item.getUser().isHasStory()) {
            // Profile click - show story
            getCallback().replaceFragment(StoryDetailFragment.newInstanceUser(item.getUser().getId()), true);
            Bundle extras = new Bundle();
            extras.putString("place", "gallery_detail");
            AnalyticsUtils.logEvent(getContext(), "stories_play", extras);
        } else {
            // Profile info click - open profile
            Bundle bundle = new Bundle();
            bundle.putLong("id", item.getUserId());
            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, bundle, true), MainActivity.MAIN_REQUEST_CODE);
        }
    }

    @OnClick(R.id.menu)
    protected void showMenu() {
        // The dialog gets the current saved state so it can offer save or unsave; its choices
        // return through the GalleryItemMenuListener methods below.
        GalleryItemMenuDialogFragment dialog = GalleryItemMenuDialogFragment.newInstance(fav == 1);
        dialog.show(getChildFragmentManager(), GalleryItemMenuDialogFragment.class.getSimpleName());
    }

    private void updateFooterView() {
        // Both the item and the activity callback are needed, since the follow state compares
        // against the logged user; a detached fragment has a null callback and draws nothing.
        if (getItem() == null || getCallback() == null) return;

        // Fixed order of the six summary slots that are filled from the item's reactions map
        // below.
        ImageView[] reactions = new ImageView[]{
                reaction1, reaction2, reaction3, reaction4, reaction5, reaction6
        };

        // The plain like icon shows when there is no reaction; otherwise the icon of the chosen
        // reaction type replaces it.
        if (reactionStatus == 0) {
            imgLike.setVisibility(View.VISIBLE);
            imgReact.setVisibility(View.GONE);
        } else {
            imgLike.setVisibility(View.GONE);
            imgReact.setVisibility(View.VISIBLE);

            imgReact.setImageResource(Reactions.drawable(reactionStatus));
        }

        // A negative counter shows as 0. If the user has reacted, at least 1 is shown, so like = 0
        // with reactionStatus 2 displays "1", and like = -1 with no reaction hides the count.
        int total_likes = like < 0 ? 0 : like;
        if (reactionStatus > 0 && total_likes < 1) {
            total_likes = 1;
        }
        likeCount.setText(String.valueOf(total_likes));
        if (total_likes > 0) {
            likeCount.setVisibility(View.VISIBLE);
        } else {
            likeCount.setVisibility(View.GONE);
        }

        // Redrawing also reapplies the shared hint flags, so a hint dismissed on another page
        // disappears here on the next refresh.
        helpReactions.setVisibility(show_help ? View.VISIBLE : View.GONE);
        helpInfo.setVisibility(show_helpInfo != null && show_helpInfo ? View.VISIBLE : View.GONE);
        helpInfoArrow.setVisibility(show_helpInfo != null && show_helpInfo ? View.VISIBLE : View.GONE);

        // i indexes the six slot views, so the reactions map must not hold more than six entries.
        int i = 0;
        Map<Integer, Integer> unsortMap = getItem().getReactionsMap();
        // Copied into a list so entries can be sorted; slot k shows the k-th smallest key, and a
        // zero count hides that slot instead of shifting later keys forward.
        List<Map.Entry<Integer, Integer>> list = new LinkedList<Map.Entry<Integer, Integer>>(unsortMap.entrySet());
        Collections.sort(list, (o1, o2) -> (o1.getKey()).compareTo(o2.getKey()));
        for (Map.Entry<Integer, Integer> aa : list) {
            if (aa.getValue() > 0) {
                reactions[i].setImageResource(Reactions.drawable(aa.getKey()));
                reactions[i].setVisibility(View.VISIBLE);
            } else {
                reactions[i].setVisibility(View.GONE);
            }
            i++;
        }

        // Each tag icon shows only when its tag data is present; user and gear tags must also be
        // non-empty lists.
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

        // Follow and following are mutually exclusive, and both are INVISIBLE on the user's own
        // photo; INVISIBLE keeps their layout space.
        if (getItem().getUser() != null) {
            UserInfo user = getItem().getUser();
            boolean myProfile = user.getId() == getCallback().getLoggedUser().getId();
            follow.setVisibility(user.isFavourite() || myProfile ? View.INVISIBLE : View.VISIBLE);
            following.setVisibility(user.isFavourite() && !myProfile ? View.VISIBLE : View.INVISIBLE);
        }

        // The save icon reads the item's stored status rather than the local fav field.
        imgFav.setImageResource(getItem().getStatusFav() == 0 ? R.drawable.ic_save_white : R.drawable.ic_save_hoover_blue);
        // The item was already checked at the top, but the caption section below also needs a live
        // activity and context for string resources and the builder.
        if (getActivity() == null || getContext() == null || getItem() == null) return;

        GalleryItem galleryItem = getItem();

        // The full caption view always holds the same text as the collapsed view: the translation
        // when that toggle is on, the original otherwise.
        postNameFull.setText(galleryItem.isTranslated() ? galleryItem.getTranslatedName() : galleryItem.getName());

        // The collapsed caption is clipped to two units of the length type given by the second
        // argument, with a lower-case "show more" label, and a translate icon only when the item
        // is known to be translatable.
        ShowMoreLess showMoreLess = new ShowMoreLess.Builder(getContext())
                .textLengthAndLengthType(2, 1)
                .showMoreLabel(getString(R.string.show_more).toLowerCase())
                .showMoreLabelColor(Color.parseColor("#007bff"))
                .labelUnderLine(false)
                .labelBold(false)
                .expandAnimation(false)
                .enableLinkify(false)
                .translateImage(galleryItem.getMayTranslate() != null && galleryItem.getMayTranslate() ? R.drawable.ic_translate : 0)
                .textClickable(true, false)
                .build();

        // Expanding hides the clipped caption and shows the full one with its show-less button,
        // and the translate button too when the item is translatable.
        showMoreLess.setListener(new ShowMoreLess.OnShowMoreLessClickedListener() {
            @Override
            public boolean onShowMoreClicked() {
                postName.setVisibility(View.GONE);
                postNameFull.setVisibility(View.VISIBLE);
                showLess.setVisibility(View.VISIBLE);
                if (getItem() != null && getItem().getMayTranslate() != null && getItem().getMayTranslate()) {
                    fullTranslate.setVisibility(View.VISIBLE);
                }
                // Returns false, which is passed back to ShowMoreLess from its show-more handler.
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
        // The caption is rebuilt on every footer refresh, so toggling translation redraws the
        // clipped text in the new language.
        showMoreLess.addShowMoreLess(postName, galleryItem.isTranslated() ? galleryItem.getTranslatedName() : galleryItem.getName(), false);

        // When the caption is already expanded, its controls are refreshed here: the show-less
        // button appears only for text longer than 100 characters.
        if (postNameFull.getVisibility() == View.VISIBLE) {
            if (getItem().getMayTranslate() != null && getItem().getMayTranslate()) {
                fullTranslate.setVisibility(View.VISIBLE);
            }
            if ((galleryItem.isTranslated() ? galleryItem.getTranslatedName() : galleryItem.getName()).length() > 100) {
                showLess.setVisibility(View.VISIBLE);
            } else {
                showLess.setVisibility(View.GONE);
            }
        }
        // Detect may translate
       if (galleryItem.getMayTranslate() == null) {
            // Runs once per item: the callback sets a non-null mayTranslate value, so the
            // recursive updateFooterView call does not start another check. It also stores the
            // detected source language that translate() needs.
            mayTranslate(new MayTranslateTask.MayTranslateCallback() {
                @Override
                public void onResult(boolean result, String mayTranslateLang) {
                    galleryItem.setMayTranslate(result);
                    galleryItem.setLang(mayTranslateLang);
                    updateFooterView();
                }
            });
        }
    }

    @OnClick({R.id.follow, R.id.following_btn})
    protected void follow() {
        // The request is sent before the local flag changes and the server result is not checked.
        // Flipping uses 1 - value, so 0 becomes 1 and 1 becomes 0.
        if (getItem() != null && getItem().getUser() != null) {
            UserInfo userInfo = getItem().getUser();
            Bundle bundle = new Bundle();
            bundle.putString("lang", getCallback().getLanguage());
            bundle.putLong("id_user", this.getCallback().getLoggedUser().getId());
            bundle.putString("hash", this.getCallback().getLoggedUser().getHash());
            bundle.putLong("id_user_other", userInfo.getId());

            new DownloadTask(getContext())
                    .setData(bundle)
                    .execute(new DoFavouriteUserEndpoint());
            userInfo.setFavourite(Math.abs(userInfo.getFavourite() - 1));
            // A GalleryPagerDialog parent is told by position so its copy of the user matches the
            // flipped state.
            if (getParentFragment() instanceof GalleryPagerDialog) {
                ((GalleryPagerDialog) getParentFragment()).favUser(position);
            }

            Bundle bundle_fb = new Bundle();
            bundle_fb.putString("place", "gallery_detail");
            bundle_fb.putLong("user_id", getCallback().getLoggedUser().getId());
            bundle_fb.putLong("visited_user_id", userInfo.getId());
            AnalyticsUtils.logEvent(getContext(), "user_follow", bundle_fb);

            // The redraw swaps the follow and following buttons to match the new favourite state.
            updateFooterView();
        }
    }

    private void updateHeaderView() {
        // galleryItem is non-null past this guard, so the else branch below runs only when the
        // item has no user.
        if (getActivity() == null || getContext() == null || getItem() == null) return;

        GalleryItem galleryItem = getItem();

        // Fills the author row: avatar, name, upload date, country flag, guide or ambassador
        // badge, and story ring.
        if (galleryItem != null && galleryItem.getUser() != null) {
            // Set user image
            GlideApp.with(getContext())
                    .load(galleryItem.getUser().getPhotoURL())
                    .placeholder(R.drawable.profile_avatar)
                    .into(userAvatar);

            // Set label
            profileName.setText(galleryItem.getUser().getDisplayName());

            // Set date
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Converts the server's "yyyy-MM-dd HH:mm:ss" text into day.month.year; if parsing
            // fails, the raw string is shown unchanged.
            SimpleDateFormat formatter2 = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            String date = galleryItem.getDateTime();
            try {
                date = formatter2.format(formatter.parse(date));
            } catch (ParseException ignored) {
            }
            profileDate.setText(date);

            // Flags come from bundled assets named by the lower-cased country code, with no
            // animation so the icon does not fade in on each refresh.
            if (getActivity() != null && galleryItem.getUser().getCountry() != null) {
                GlideApp.with(this)
                        .load(Uri.parse("file:///android_asset/flags/" + galleryItem.getUser().getCountry().toLowerCase(Locale.ROOT) + ".png"))
                        .dontAnimate()
                        .into(userCountryFlag);
            }
            // A guide count above zero shows the guide badge and a yellow avatar border; otherwise
            // the border is reset to white.
            if (galleryItem.getUser().getTotalGuide() > 0) {
                userGuideFlag.setVisibility(View.VISIBLE);
                userAvatar.setBorderColor(Color.parseColor("#ffc608"));
            } else {
                userGuideFlag.setVisibility(View.GONE);
                userAvatar.setBorderColor(Color.WHITE);
            }

            // The ambassador badge applies only to non-guides, so a guide who is also an
            // ambassador keeps the guide border; this branch overrides the white border set above.
            if (galleryItem.getUser().getTotalGuide() <= 0 && galleryItem.getUser().isAmbassador()) {
                userAmbassadorFlag.setVisibility(View.VISIBLE);
                userAvatar.setBorderColor(Color.parseColor("#007ed9"));
            } else {
                userAmbassadorFlag.setVisibility(View.GONE);
            }

            // The story ring shows only when the author has a story, with separate backgrounds for
            // a played story and an unplayed one.
            if (galleryItem.getUser().isHasStory()) {
                storyPlay.setVisibility(View.VISIBLE);
                if (galleryItem.getUser().isPlayedStory()) {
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
            // Clears the author row so a page reused without a user does not keep an earlier
            // author's avatar or badges.
            userAvatar.setImageResource(R.drawable.profile_avatar);
            userCountryFlag.setImageResource(0);
            userGuideFlag.setVisibility(View.GONE);
            userAmbassadorFlag.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.post_name_full, R.id.show_less})
    protected void showLessClick() {
        // Collapses the caption before the guard, so the views change even when the item is gone.
        showLess.setVisibility(View.GONE);
        postNameFull.setVisibility(View.GONE);
        postName.setVisibility(View.VISIBLE);
        fullTranslate.setVisibility(View.GONE);
        if (getActivity() == null || getContext() == null || getItem() == null) return;

        GalleryItem galleryItem = getItem();

        // Same ShowMoreLess setup as in updateFooterView, rebuilt here so the collapsed caption
        // shows its "show more" label again.
        ShowMoreLess showMoreLess = new ShowMoreLess.Builder(getContext())
                .textLengthAndLengthType(2, 1)
                .showMoreLabel(getString(R.string.show_more).toLowerCase())
                .showMoreLabelColor(Color.parseColor("#007bff"))
                .labelUnderLine(false)
                .labelBold(false)
                .expandAnimation(false)
                .enableLinkify(false)
                .translateImage(galleryItem.getMayTranslate() != null && galleryItem.getMayTranslate() ? R.drawable.ic_translate : 0)
                .textClickable(true, false)
                .build();

        showMoreLess.setListener(new ShowMoreLess.OnShowMoreLessClickedListener() {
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
        // Shows the translation or the original text, matching the full caption view.
        showMoreLess.addShowMoreLess(postName, galleryItem.isTranslated() ? galleryItem.getTranslatedName() : galleryItem.getName(), false);
    }


    //HANDLING CLICKS

    @Override
    @OnClick(R.id.info)
    public void onInfo(){
        // Opening photo info counts as having seen the info hint, so it is turned off for good, in
        // memory and in preferences.
        show_helpInfo = false;
        getSharedPreferences().edit().putBoolean("show_info_help_full", false).apply();
        helpInfo.setVisibility(View.GONE);
        helpInfoArrow.setVisibility(View.GONE);

        showInfo();
    }

    @OnClick(R.id.reaction_click)
    public void showReactions(){
        // Opens the list of who reacted, built from the current item; nothing opens until the item
        // is available.
        GalleryItem item = getItem();
        if (item == null) return;
        ReactionsListDialogFragment.Companion.newInstance(item)
                .show(getChildFragmentManager(), ReactionsListDialogFragment.class.getSimpleName());
    }

    protected void showInfo() {
        GalleryItem item = getItem();
        // PhotoInfoDialog is built from the item id alone, so it presumably loads its own data;
        // this fragment receives its callbacks through PhotoInfoDialogCallback.
        if (item == null || getContext() == null) return;

        PhotoInfoDialog dialog = PhotoInfoDialog.newInstance(item.getId());
        dialog.show(getChildFragmentManager(), PhotoInfoDialog.class.getSimpleName());
    }

    private GalleryItem getItem() {
        // The downloaded detail wins; otherwise the manager's item at this pager position is used,
        // and null is returned when neither exists.
        if (item != null) return item;

        return galleryManager != null ? galleryManager.getItem(position) : null;
    }

    @Override
    public void onChat() {
        // Same checks as gotoProfile: no chat opens for a missing author or a user id of 0.
        GalleryItem item = getItem();
        if (item == null || item.getUser() == null || item.getUser().getId() == 0) {
            return;
        }
        if (getActivity() == null) return;

        Bundle bundle = new Bundle();
        // Opens the chat screen in a new MainActivity, bound to the photo's author by user id.
        bundle.putInt("bind_type", ChatFragment.BIND_TYPE_DETAIL);
        bundle.putLong("detail_id", item.getUserId());

        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_CHAT, bundle, true), MainActivity.MAIN_REQUEST_CODE);
    }

    @Override
    public void onShare() {
        // The menu's share choice reuses the share-button logic and its parent-specific routing.
        shareClick();
    }

    @Override
    public void onShareInApp() {
        // Shares the item inside the app; onShareOutApp passes false to share it outside the app.
        GalleryItem item = getItem();
        if (item == null) return;
        ShareHelper.INSTANCE.shareGallery(item, requireContext(), true);
    }

    @Override
    public void onShareOutApp() {
        GalleryItem item = getItem();
        if (item == null) return;
        ShareHelper.INSTANCE.shareGallery(item, requireContext(), false);
    }

    /**
     * Saving from the menu behaves like tapping the save icon, animation included.
     */
    @Override
    public void onSave() {
        favClick();
    }

    @Override
    public void onReport(){
        // Opens the report menu; the chosen report type comes back through onReport(int).
        ReportMenuDialogFragment dialog = ReportMenuDialogFragment.newInstance();
        dialog.show(getChildFragmentManager(), ReportMenuDialogFragment.class.getSimpleName());
    }

    @Override
    public void onReportFromInfo(GalleryItem item) {
        // The item passed by the info dialog is ignored, and the report menu opens for this page's
        // own item.
        onReport();
    }

    @Override
    public void onReport(int type) {
        GalleryItem item = getItem();
        // A detached fragment has no callback and therefore no user credentials, so no report is
        // sent.
        if (item == null || this.getCallback() == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("lang", this.getCallback().getLanguage());
        bundle.putLong("id_user", this.getCallback().getLoggedUser().getId());
        bundle.putString("hash", this.getCallback().getLoggedUser().getHash());
        bundle.putInt("type", type);
        bundle.putString("section", Section.GALLERY.getName());
        bundle.putLong("id", item.getId());

        // Sends the report under the gallery section with the chosen type and item id; success
        // shows a confirmation toast, and failures are silent.
        new DownloadTask(getContext())
                .setData(bundle)
                .setCallback(new RestCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        Toast.makeText(getContext(), getString(R.string.report_was_send), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(String error) {

                    }
                }).execute(new ReportEndpoint());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The gallery manager may be the parent, grandparent or great-grandparent fragment
        if (getParentFragment() instanceof GalleryManager) {
            // Searches parent, grandparent, then great-grandparent and keeps the nearest
            // GalleryManager; if none matches, galleryManager stays null and getItem depends only
            // on the downloaded item.
            galleryManager = (GalleryManager) getParentFragment();
        } else if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof GalleryManager) {
            galleryManager = (GalleryManager) getParentFragment().getParentFragment();
        } else if (getParentFragment() != null && getParentFragment().getParentFragment() != null && getParentFragment().getParentFragment().getParentFragment() instanceof GalleryManager) {
            galleryManager = (GalleryManager) getParentFragment().getParentFragment().getParentFragment();
        }
        // The callback is set only when the host activity implements MainActivityCallback;
        // otherwise getCallback returns null.
        if (context instanceof MainActivityCallback) {
            callback = (MainActivityCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach getCallback returns null, which makes updateFooterView and onReport(int)
        // return early.
        callback = null; // destroy reference
    }

    @Override
    public MainActivityCallback getCallback() {
        return callback;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "gallery_detail";
    }

    /**
     * Checks the item's original name, not its translation, against the app language; the result
     * comes back asynchronously through the given callback.
     */
    private void mayTranslate(MayTranslateTask.MayTranslateCallback callback) {
        GalleryItem galleryItem = getItem();
        if (galleryItem == null) return;

        new MayTranslateTask(new MayTranslateTask.MayTranslateCallback() {
            @Override
            public void onResult(boolean result, String mayTranslateLang) {
                callback.onResult(result, mayTranslateLang);
            }
        }, userLang).execute(galleryItem.getName());
    }

    /**
     * Toggles the caption between original and translated text, calling the translation service
     * only the first time and caching the result on the item.
     */
    @OnClick(R.id.full_translate)
    protected void translate() {
        GalleryItem galleryItem = getItem();
        if (galleryItem == null) return;

        // When a cached translation exists, it is reused and only the flag changes, so no network
        // call is made.
        if (!galleryItem.isTranslated()) {
            if (galleryItem.getTranslatedName() != null) {
                galleryItem.setTranslated(true);
                updateFooterView();
            } else {
                // Translate
                new Thread(new Runnable() {
                    // The Google Cloud Translation client makes blocking network calls, so it runs
                    // on a new thread and touches views only through runOnUiThread.
                    public void run() {
                        try {
                            // Translate
                            Translate translate = TranslateOptions.newBuilder().setApiKey("YOUR_TRANSLATE_API_KEY").build().getService();
                            // Translates from the language saved by the mayTranslate check into
                            // the app's current language.
                            Translation translation =
                                    translate.translate(
                                            galleryItem.getName(),
                                            Translate.TranslateOption.sourceLanguage(galleryItem.getLang()),
                                            Translate.TranslateOption.targetLanguage(getCallback().getLanguage()));
                            // The service returns HTML-escaped text, so entities such as &amp; are
                            // decoded before display.
                            String translatedText = StringEscapeUtils.unescapeHtml4(translation.getTranslatedText());
                            // Save
                            if (getActivity() != null && getContext() != null) {
                                // The result is stored and shown on the UI thread, and only while
                                // the fragment still has an activity; a result arriving after
                                // detach is dropped.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        galleryItem.setTranslatedName(translatedText);
                                        galleryItem.setTranslated(true);
                                        updateFooterView();
                                    }
                                });
                            }
                            Log.d("translated", translation.getTranslatedText());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On any failure the error message, or "Error" when there is none, is
                            // shown as a toast if an activity is still attached; the caption stays
                            // untranslated.
                            final Activity activity = GalleryPagerImageFragment.this.getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(() -> Toast.makeText(activity, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "Error", Toast.LENGTH_SHORT).show());
                            }
                        }
                    }
                }).start();
            }
        } else {
            galleryItem.setTranslated(false);
            updateFooterView();
        }
    }

}
