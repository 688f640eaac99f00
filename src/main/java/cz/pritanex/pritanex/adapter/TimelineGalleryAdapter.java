/*
 * Feeds a RecyclerView timeline of gallery posts, with a single-column mode (spanCount 1) that
 * draws each post as a full card. In that mode each post gets a user header (name, avatar, country
 * and language flags, date), the image, and a footer with reactions, favourite, share, tagged
 * users and a caption with show more/less and an optional translation. When the empty flag is set
 * in single-column mode, an extra header row sits at adapter position 0 and a footer row after the
 * last item, so item indices are adapter positions minus one. Bitmap requests are tracked per
 * holder in a weak map so that a rebind first clears the earlier request. Caption translation uses
 * two AsyncTasks, one deciding whether the translate icon shows and one fetching text through the
 * Cloud Translate client; both store results on the GalleryItem and redraw only if the holder
 * still shows that item.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.google.cloud.translate.Translation;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.fragment.GalleryPagerVideoFragment;
import cz.pritanex.pritanex.listener.SwipeListener;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.DateHelper;
import cz.pritanex.pritanex.util.GlideApp;
import cz.pritanex.pritanex.util.MayTranslateTask;
import cz.pritanex.pritanex.util.Reactions;
import cz.pritanex.pritanex.util.ShowMoreLess;
import cz.pritanex.pritanex.view.DetailPhotoView;
import cz.pritanex.pritanex.view.DynamicHeightNetworkImageView;
import cz.pritanex.pritanex.view.IDynamicHeightNetworkImageView;
import cz.pritanex.pritanex.view.RectangleGalleryGridItem;
import cz.pritanex.pritanex.view.reactions.ReactionPopup;
import cz.pritanex.pritanex.view.reactions.ReactionsConfig;
import cz.pritanex.pritanex.view.reactions.ReactionsConfigBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.lang3.StringEscapeUtils;

public class TimelineGalleryAdapter extends GalleryAdapter {

    /**
     * View types kept distinct from VIEW_TYPE_ITEM and VIEW_TYPE_LOADING, which
     * getItemViewTypeSpan1 also returns.
     */
    public static final int VIEW_TYPE_VIDEO = 99;
    /**
     * Produced only by getItemViewTypeSpan1, so only in single-column mode with the empty flag
     * set.
     */
    public static final int VIEW_TYPE_HEADER = 1010;
    public static final int VIEW_TYPE_FOOTER = 1011;
    /**
     * Told to stop or resume intercepting touches while the reaction popup is dragged. It may be
     * null, and every use checks for that.
     */
    private final RecyclerView recyclerView;

    /**
     * Built once in the constructor and shared by every ReactionPopup created in onBindViewHolder.
     */
    private ReactionsConfig reactionsConfig;

    /**
     * When true in single-column mode, positions shift by one for the extra header row and the
     * count grows by two. setEmpty does not notify, so the caller must refresh the list.
     */
    private boolean empty = false;

    /**
     * Compared with items.size() when binding the empty-timeline header, and a value of 0 hides
     * the follow container in the footer.
     */
    private int follow = 0;

    /**
     * Read once at construction. It is the target language for TranslateTask and is also passed to
     * MayTranslateTask.
     */
    private String userLang;

    /**
     * The weak keys let holders that are garbage-collected drop out of the map. cancelImageLoad
     * removes a holder's entry and clears its request before a new one is stored.
     */
    private final Map<RecyclerView.ViewHolder, Target<Bitmap>> imageTargets = new WeakHashMap<>();

    /**
     * The context's application context must be the app's application class, or the cast that
     * reads the user language throws ClassCastException.
     */
    public TimelineGalleryAdapter(List<GalleryItem> items, Context context, RecyclerView recyclerView) {
        super(items, context);
        this.recyclerView = recyclerView;
        reactionsConfig = new ReactionsConfigBuilder(context)
                .withReactions(Reactions.drawables)
                .withPopupAlpha(255)
                .build();

        userLang = ((PritaNexApp) context.getApplicationContext()).getLanguage();
    }

    @Override
    public int getItemViewType(int position) {
        // Single-column mode uses its own mapping with video, header and footer types. Other span
        // counts keep the base types.
        if (spanCount == 1) {
            return getItemViewTypeSpan1(position);
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Example with empty true and 3 items: position 0 is the header; positions 1 to 3 become
     * indices 0 to 2 and map to photo or video; position 4 becomes 3, equals items.size() and
     * gives the footer. That makes 5 rows, matching getItemCount.
     */
    private int getItemViewTypeSpan1(int position) {
        if (empty && position == 0) {
            return VIEW_TYPE_HEADER;
        }

        // After this step the position is an index into items for every row except the header row.
        if (empty) {
            position--;
        }

        if (items.size() > position && items.get(position) != null) {
            // Type 1 items use the photo layout (VIEW_TYPE_ITEM). Every other type uses the video
            // layout.
            return items.get(position).getType() == GalleryItem.TYPE_PHOTO ? VIEW_TYPE_ITEM : VIEW_TYPE_VIDEO;
        } else if (empty && items.size() == position) {
            return VIEW_TYPE_FOOTER;
        } else {
            // Null entries, and out-of-range rows when the empty flag is not set, fall back to
            // VIEW_TYPE_LOADING.
            return VIEW_TYPE_LOADING;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Photo and video rows get their own single-column layouts but share ItemViewHolder1.
        // Header and footer types are matched at any span, though only single-column mode produces
        // them.
        if (viewType == VIEW_TYPE_ITEM && spanCount == 1) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_grid_item_1, parent, false);
            return new TimelineGalleryAdapter.ItemViewHolder1(v1);
        } else if (viewType == VIEW_TYPE_VIDEO && spanCount == 1) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_grid_item_1_video, parent, false);
            return new TimelineGalleryAdapter.ItemViewHolder1(v1);
        } else if (viewType == VIEW_TYPE_HEADER) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_empty_header, parent, false);
            return new TimelineGalleryAdapter.HeaderViewHolder(v1);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_empty_footer, parent, false);
            return new TimelineGalleryAdapter.FooterViewHolder(v1);
        } else {
            // A video type that reaches this point is handed to the base class as VIEW_TYPE_ITEM,
            // so the base class only ever receives VIEW_TYPE_ITEM or its other own types.
            return super.onCreateViewHolder(parent, viewType == VIEW_TYPE_VIDEO ? VIEW_TYPE_ITEM : viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // realPosition is the index into items. It is -1 for the header row in empty mode, and
        // equals items.size() for the footer row.
        int realPosition = position;
        if (empty && spanCount == 1) {
            realPosition--;
        }
        // The base binding runs first with the shifted index. The code below then overrides image
        // loading and fills in the card details.
        super.onBindViewHolder(holder, realPosition);

        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder galleryHolder = (ItemViewHolder) holder;

            int finalPosition = realPosition;
            // Rows without a valid item (loading rows and out-of-range indices) skip loading and
            // get their image cleared in the else branch.
            if (realPosition >= 0 && realPosition < items.size() && items.get(realPosition) != null) {
                // defaultImgLoad is true only when the span is 3 (see setLayoutManager). In that
                // case this class leaves image loading to the base binding.
                if (!defaultImgLoad && galleryHolder.imageView instanceof DetailPhotoView) {
                    final DetailPhotoView imageView = (DetailPhotoView) galleryHolder.imageView;

                    // Lets the zoomable photo view scale up to 50x, while the minimum scale type
                    // keeps the whole image visible.
                    imageView.setMaxScale(50);
                    if (imageView instanceof IDynamicHeightNetworkImageView) {
                        ((IDynamicHeightNetworkImageView) imageView).setAspectRatio(items.get(realPosition).getRatio());
                    }
                    imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
                    // Clearing the previous request first stops a slow bitmap for the holder's old
                    // item from being drawn into the reused view.
                    cancelImageLoad(galleryHolder);
                    imageTargets.put(galleryHolder, GlideApp.with(context)
                            .asBitmap()
                            .load(items.get(realPosition).getImage())
                            .fitCenter()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // The view receives its own immutable copy made with
                                    // Bitmap.copy, not the bitmap object Glide delivered.
                                    imageView.setImage(ImageSource.bitmap(resource.copy(resource.getConfig(), false)));
                                }
                            }));
                } else if (!defaultImgLoad && galleryHolder.imageView instanceof DynamicHeightNetworkImageView) {
                    // This branch covers plain network image views. Their thumbnail is fixed at
                    // 3:2 and center-cropped.
                    Log.d("Timeline", "load video " + realPosition);
                    final DynamicHeightNetworkImageView imageView = (DynamicHeightNetworkImageView) galleryHolder.imageView;

                    // IMAGE 3:2
                    imageView.setAspectRatio(1.5f);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cancelImageLoad(galleryHolder);
                    // override(maxWidth, maxWidth) asks Glide to decode at most a maxWidth square
                    // before cropping. As in the photo branch, the target is stored so a later
                    // rebind can cancel it.
                    imageTargets.put(galleryHolder, GlideApp.with(context)
                            .asBitmap()
                            .load(items.get(realPosition).getImage())
                            .centerCrop()
                            .override(maxWidth, maxWidth)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    imageView.setImageBitmap(resource.copy(resource.getConfig(), false));
                                }
                            }));
                }
            } else {
                // ImageView is tested first, so the DetailPhotoView branch runs only for a
                // DetailPhotoView that is not an ImageView.
                if (galleryHolder.imageView instanceof ImageView) {
                    ((ImageView) galleryHolder.imageView).setImageResource(0);
                } else if (galleryHolder.imageView instanceof DetailPhotoView) {
                    ((DetailPhotoView) galleryHolder.imageView).setImage(ImageSource.resource(0));
                }
            }

            // The ambassador badge shows only for a valid item whose user is flagged ambassador.
            // Every other case hides it, so a reused holder never keeps an old badge.
            if (holder instanceof ItemViewHolder1) {
                if (realPosition < items.size() && items.get(realPosition) != null) {
                    if (items.get(realPosition).getUser() != null) {
                        ((ItemViewHolder1) galleryHolder).ambassador.setVisibility(items.get(realPosition).getUser().isAmbassador() ? View.VISIBLE : View.GONE);
                    } else {
                        ((ItemViewHolder1) galleryHolder).ambassador.setVisibility(View.GONE);
                    }
                } else {
                    ((ItemViewHolder1) galleryHolder).ambassador.setVisibility(View.GONE);
                }
            }

            // The card header, footer and action listeners are bound only for posts that have a
            // user. Listeners are replaced on every bind so they capture the current item.
            if (galleryHolder instanceof ItemViewHolder1 && items.get(realPosition).getUser() != null) {
                GalleryItem item = items.get(realPosition);
                final ItemViewHolder1 itemHolder = (ItemViewHolder1) galleryHolder;
                updateHeaderView(itemHolder, items.get(realPosition));
                updateFooterView(itemHolder, items.get(realPosition));
                boolean recommended = items.get(realPosition).isRecommended();

                if (itemHolder.recommended != null) {
                    if (recommended) {
                        itemHolder.recommended.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.recommended.setVisibility(View.GONE);
                    }
                }

                itemHolder.likeArea.setOnClickListener(view -> likeClick(itemHolder, item));

                itemHolder.favArea.setOnClickListener(view -> favClick(itemHolder, item));

                itemHolder.shareArea.setOnClickListener(view -> shareClick(itemHolder, item));

                // The popup's first callback receives a code. -3 and -4 only change the hint text
                // and keep the parent from intercepting touches. Any other code lets the
                // RecyclerView intercept again, then -2 toggles the default reaction, -1 does
                // nothing, and an index n is stored as reaction n + 1 (popup index 0 becomes
                // reaction 1).
                final ReactionPopup popup = new ReactionPopup(context, reactionsConfig, reaction -> {
                    if (reaction == -3) {
                        itemHolder.releaseReactions.setText(R.string.reactions_click_to_select);
                    } else if (reaction == -4) {
                        itemHolder.releaseReactions.setText(R.string.reactions_release_to_cancel);
                    } else {
                        if (recyclerView != null) {
                            recyclerView.requestDisallowInterceptTouchEvent(false);
                        }
                        if (reaction == -2) {
                            setClickReaction(itemHolder, item);
                        } else if (reaction == -1) {
                            // Cancel React
                        } else {
                            setReaction(reaction + 1, itemHolder, item);
                        }
                    }
                    return true;
                }, aBoolean -> {
                    itemHolder.releaseReactions.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                    return null;
                });

                // Touching the like area makes the RecyclerView stop intercepting touches, so a
                // drag across the popup is not taken as a scroll. The popup's return value decides
                // whether the touch is consumed.
                itemHolder.likeArea.setOnTouchListener((view, motionEvent) -> {
                    if (recyclerView != null) {
                        recyclerView.requestDisallowInterceptTouchEvent(true);
                    }
                    return popup.onTouch(view, motionEvent);
                });

                // Pinch zoom on the photo is turned off, and a single tap on the card is forwarded
                // to the listener as a click. Double tap returns false and is not handled here.
                if (galleryHolder.rootView instanceof RectangleGalleryGridItem) {
                    if (galleryHolder.imageView instanceof DetailPhotoView) {
                        ((RectangleGalleryGridItem) galleryHolder.rootView).setZoomableChild(((DetailPhotoView) galleryHolder.imageView));
                        ((DetailPhotoView) galleryHolder.imageView).setZoomEnabled(false);
                    }

                    ((RectangleGalleryGridItem) galleryHolder.rootView).setSwipeListener(new SwipeListener() {
                        @Override
                        public void onSingleTap() {
                            if (listener != null) {
                                // The position is read at tap time and shifted for the header row,
                                // so in empty mode adapter position 3 is reported as item 2.
                                listener.onClick(galleryHolder.rootView, galleryHolder.getAdapterPosition() - (empty ? 1 : 0));
                            }
                        }

                        @Override
                        public boolean doubleTap() {
                            return false;
                        }
                    });
                }

                // Empty-timeline and recommended posts turn this button into a follow toggle. It
                // is selected while the user is not followed. Other posts show an information
                // label.
                if (empty || recommended) {
                    if (items.get(realPosition).getUser() != null && items.get(realPosition).getUser().isFavourite()) {
                        itemHolder.information.setText(R.string.following);
                        itemHolder.information.setSelected(false);
                    } else {
                        itemHolder.information.setText(R.string.follow);
                        itemHolder.information.setSelected(true);
                    }
                } else {
                    itemHolder.information.setText(R.string.informations);
                    itemHolder.information.setSelected(false);
                }

                // In follow mode the listener is told first, then the local favourite flag flips
                // through abs(value - 1), so 1 becomes 0 and 0 becomes 1. The label is then
                // redrawn from the new state.
                itemHolder.information.setOnClickListener(view -> {
                    if (empty || recommended) {
                        listener.onFollow(items.get(finalPosition));
                        items.get(finalPosition).getUser().setFavourite(Math.abs(items.get(finalPosition).getUser().getFavourite() - 1));
                        if (items.get(finalPosition).getUser() != null && items.get(finalPosition).getUser().isFavourite()) {
                            itemHolder.information.setText(R.string.following);
                            itemHolder.information.setSelected(false);
                        } else {
                            itemHolder.information.setText("+ " + context.getString(R.string.follow));
                            itemHolder.information.setSelected(true);
                        }
                    } else {
                        // Outside follow mode the click opens the info dialog, and showInfo
                        // returns early for a null item or listener.
                        showInfo(items.get(finalPosition));
                    }
                });

                // finalPosition is the index captured at bind time, not a position read at click
                // time.
                itemHolder.likeContainer.setOnClickListener(view -> showLikeList(itemHolder, items.get(finalPosition)));

                // Only sets a static flag on the video pager fragment, and this adapter starts no
                // playback itself.
                galleryHolder.play.setOnClickListener(view -> GalleryPagerVideoFragment.play = true);
            }
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.follow.setOnClickListener(view -> listener.onFollowAmbassadors());

            // The button shows the following state only when follow equals a non-zero item count.
            // For example, follow 4 with 4 items shows the gray following button, and follow 3
            // with 4 items shows the follow button.
            if (follow == items.size() && !items.isEmpty()) {
                headerHolder.follow.setText(R.string.empty_timeline_following);
                headerHolder.follow.setBackgroundResource(R.drawable.btn_rounded_gray_fill2);
            } else {
                headerHolder.follow.setText(R.string.empty_timeline_follow);
                headerHolder.follow.setBackgroundResource(R.drawable.btn_rounded_light_fill2);
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;

            // All footer actions go straight to the listener, and each section is named by a fixed
            // string.
            footerHolder.refresh.setOnClickListener(view -> listener.onRefresh());

            footerHolder.btnGallery.setOnClickListener(view -> listener.onGoToSection("gallery"));

            footerHolder.btnBlog.setOnClickListener(view -> listener.onGoToSection("blog"));

            footerHolder.btnMap.setOnClickListener(view -> listener.onGoToSection("map"));

            // Any non-zero follow count shows the follow container.
            if (follow == 0) {
                footerHolder.follow.setVisibility(View.GONE);
            } else {
                footerHolder.follow.setVisibility(View.VISIBLE);
            }

        }
    }

    private void initReport(ItemViewHolder1 galleryHolder, int position) {
    }

    /**
     * Safe to call when nothing is tracked, since a null lookup is skipped.
     */
    private void cancelImageLoad(RecyclerView.ViewHolder holder) {
        Target<Bitmap> previous = imageTargets.remove(holder);
        if (previous != null) {
            GlideApp.with(context).clear(previous);
        }
    }

    private void showInfo(GalleryItem item) {
        if (item == null || listener == null) return;

        listener.onInfoDialog(item);
    }

    /**
     * Fills the card header from the post's user, or resets every header view when there is no
     * user. The date and the header click are set in both cases.
     */
    private void updateHeaderView(ItemViewHolder1 holder, GalleryItem item) {
        if (item.getUser() != null) {
            holder.userName.setText(item.getUser().getDisplayName());

            GlideApp.with(context).load(item.getUser().getPhotoURL()).placeholder(R.drawable.profile_avatar).into(holder.userAvatar);

            if (item.getUser().getCountry() != null) {
                // The flag path lowercases the country code with Locale.ROOT so the device locale
                // cannot change the file name. For example, CZ loads flags/cz.png from the app
                // assets.
                GlideApp.with(context).load(Uri.parse("file:///android_asset/flags/" + item.getUser().getCountry().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(holder.userCountryFlag);
            } else {
                // Clearing the flag when there is no country stops a recycled view from keeping
                // the previous user's flag.
                GlideApp.with(context).clear(holder.userCountryFlag);
            }

            if (item.getUser().isHasStory()) {
                holder.storyPlay.setVisibility(View.VISIBLE);
                if (item.getUser().isPlayedStory()) {
                    holder.circle.setBackgroundResource(R.drawable.story_round_old_white_big);
                } else {
                    holder.circle.setBackgroundResource(R.drawable.story_round_new_white_big);
                }
                holder.circle.setVisibility(View.VISIBLE);
            } else {
                holder.storyPlay.setVisibility(View.GONE);
                holder.circle.setVisibility(View.GONE);
            }

            // The flag container is rebuilt on every bind, so it is emptied first to avoid
            // stacking flags on reused holders.
            holder.flagsContainer.removeAllViews();
            if (item.getUser().getLanguages() != null) {
                Resources r = context.getResources();
                // Converts dp to pixels and truncates. At density 2.0, 14dp gives 28px and 5dp
                // gives 10px. Each language flag is a 14dp circle with a 5dp right margin.
                int px14 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, r.getDisplayMetrics());
                int px5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
                for (Language lang : item.getUser().getLanguages()) {
                    CircleImageView i = new CircleImageView(context);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px14, px14);
                    lp.setMargins(0, 0, px5, 0);
                    i.setLayoutParams(lp);
                    GlideApp.with(context).load(Uri.parse("file:///android_asset/flags/" + lang.getIso().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(i);
                    holder.flagsContainer.addView(i);
                }
            }

            // Users with any guide count get the guide badge and a colored avatar border. Other
            // users get a white border.
            if (item.getUser().getTotalGuide() > 0) {
                holder.userGuideFlag.setVisibility(View.VISIBLE);
                holder.userAvatar.setBorderColor(Color.parseColor("#ffc608"));
            } else {
                holder.userGuideFlag.setVisibility(View.GONE);
                holder.userAvatar.setBorderColor(Color.WHITE);
            }

        } else {
            holder.userName.setText("");
            holder.userAvatar.setImageResource(R.drawable.profile_avatar);
            holder.userCountryFlag.setImageResource(0);
            holder.flagsContainer.removeAllViews();
            holder.userGuideFlag.setVisibility(View.GONE);
        }

        holder.dateTime.setText(DateHelper.format(item.getDateTime(), context));

        holder.header.setOnClickListener(view -> listener.userClick(item));
    }

    private void updateFooterView(ItemViewHolder1 holder, GalleryItem item) {
        // With no reaction of their own, the user sees the plain like icon. Otherwise they see the
        // drawable of their stored reaction.
        if (item.getStatusReaction() == 0) {
            holder.imgLike.setVisibility(View.VISIBLE);
            holder.imgReact.setVisibility(View.GONE);
        } else {
            holder.imgLike.setVisibility(View.GONE);
            holder.imgReact.setVisibility(View.VISIBLE);
            holder.imgReact.setImageResource(Reactions.drawable(item.getStatusReaction()));
        }

        // The shown count is never negative and is at least 1 once the user has reacted. For
        // example, a total of -1 with a stored reaction becomes 0 and then 1.
        int total = item.totalReactions();
        if (total < 0) total = 0;
        if (item.getStatusReaction() > 0 && total < 1) {
            total = 1;
        }
        holder.likeCount.setText(String.valueOf(total));
        if (total > 0) {
            holder.likeCount.setVisibility(View.VISIBLE);
        } else {
            holder.likeCount.setVisibility(View.GONE);
        }

        holder.imgFav.setImageResource(item.getStatusFav() == 1 ? R.drawable.ic_save_hoover_blue : R.drawable.ic_save_shadow);

        holder.likeCount.setTextColor(ContextCompat.getColor(context, item.getStatusReaction() > 0 ? R.color.gallery_like_active : R.color.gallery_like_normal));

        Map<Integer, Integer> map = item.getReactionsMap();
        // Entries are sorted by reaction id and placed into slots in that order. A zero count
        // hides its slot. The map must hold at most six entries, the size of reactionViews, or the
        // index overruns the array.
        List<Map.Entry<Integer, Integer>> rea = new LinkedList<>(map.entrySet());
        // Sort reactions by their id
        Collections.sort(rea, (o1, o2) -> o1.getKey().compareTo(o2.getKey()));

        int i = 0;
        for (Map.Entry<Integer, Integer> entry : rea) {
            if (entry.getValue() > 0) {
                holder.reactionViews[i].setImageResource(Reactions.drawable(entry.getKey()));
                holder.reactionViews[i].setVisibility(View.VISIBLE);
            } else {
                holder.reactionViews[i].setVisibility(View.GONE);
            }
            i++;
        }

        // All tag avatars are hidden first, then one is shown per tagged user. The tag list must
        // hold at most three users, the size of tagUserViews.
        for (int y = 0; y < holder.tagUserViews.length; y++) {
            holder.tagUserViews[y].setVisibility(View.GONE);
        }

        List<UserInfo> tagUsers = item.getTagUsers();

        for (int y = 0; y < tagUsers.size(); y++) {
            GlideApp.with(context).load(tagUsers.get(y).getPhotoURL()).placeholder(R.drawable.profile_avatar).into(holder.tagUserViews[y]);
            holder.tagUserViews[y].setVisibility(View.VISIBLE);
        }

        updateItemName(holder, item);

        // Whether the caption can be translated is checked only once per item, because the result
        // is cached on the item. The callback redraws only if the holder still shows the same item
        // object, since it may have been rebound while the task ran.
        if (item.getMayTranslate() == null) {
            mayTranslate(item, (result, lang) -> {
                item.setMayTranslate(result);
                item.setLang(lang);
                int pos = holder.getAdapterPosition() - (empty ? 1 : 0);
                if (pos >= 0 && pos < items.size() && items.get(pos) == item) {
                    updateItemName(holder, item);
                }
            });
        }

    }

    /**
     * Rebuilds the caption with show more/less labels on each call. The translate icon appears
     * only when the cached check returned true. The text is the translated name or the original
     * one, based on the item's translated flag.
     */
    private void updateItemName(final ItemViewHolder1 holder, final GalleryItem item) {
        ShowMoreLess showMoreLess = new ShowMoreLess.Builder(context)
                .textLengthAndLengthType(2, 1)
                .showMoreLabel(new StringBuilder(context.getString(R.string.show_more).toLowerCase()).toString())
                .showLessLabel(new StringBuilder(context.getString(R.string.show_less).toLowerCase()).toString())
                .showMoreLabelColor(Color.parseColor("#007bff"))
                .showLessLabelColor(Color.parseColor("#007bff"))
                .labelUnderLine(false)
                .labelBold(false)
                .expandAnimation(false)
                .enableLinkify(false)
                .translateImage(item.getMayTranslate() != null && item.getMayTranslate() ? R.drawable.ic_translate_blue : 0)
                .textClickable(true, true)
                .build();

        // The expanded state is stored on the item, so a rebind restores it through
        // item.isExpanded() when addShowMoreLess runs.
        showMoreLess.setListener(new ShowMoreLess.OnShowMoreLessClickedListener() {
            @Override
            public boolean onShowMoreClicked() {
                item.setExpanded(true);
                return true;
            }

            @Override
            public void onShowLessClicked() {
                item.setExpanded(false);
            }

            @Override
            public void onTranslateClicked() {
                // An analytics event tagged with the section timeline_gallery is logged before the
                // translation toggles.
                Bundle bundle = new Bundle();
                bundle.putString("section", "timeline_gallery");
                AnalyticsUtils.logEvent(context, "translate", bundle);

                translate(holder, item);
            }
        });

        showMoreLess.addShowMoreLess(holder.itemName, item.isTranslated() ? item.getTranslatedName() : item.getName(), item.isExpanded());
    }

    /**
     * The holder is not used; the listener opens the reaction list for the item.
     */
    protected void showLikeList(ItemViewHolder1 holder, GalleryItem item) {
        listener.onShowReactions(item);
    }

    /**
     * Pulses the share icon to 1.5x around its center for 200 ms, then hands the item to the
     * listener.
     */
    protected void shareClick(ItemViewHolder1 holder, GalleryItem item) {
        Animation anim = new ScaleAnimation(
                1f, 1.5f, // Start and end values for the X axis scaling
                1f, 1.5f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        anim.setDuration(200);
        holder.imgShare.startAnimation(anim);

        listener.onShare(item);
    }

    /**
     * A plain tap on the like area with no reaction set applies reaction 3, and any existing
     * reaction is cleared with 0.
     */
    private void setClickReaction(ItemViewHolder1 holder, GalleryItem item) {
        if (item.getStatusReaction() == 0) {
            setReaction(3, holder, item);
        } else {
            setReaction(0, holder, item);
        }
    }

    /**
     * The item's state changes first so that updateFooterView draws the new counts. The pulse
     * plays only when a reaction is set, not when it is cleared. The listener is told last.
     */
    protected void setReaction(int reaction, ItemViewHolder1 holder, GalleryItem item) {
        item.changeStatusReaction(reaction);
        updateFooterView(holder, item);
        if (reaction != 0) {
            Animation anim = new ScaleAnimation(
                    1f, 1.5f, // Start and end values for the X axis scaling
                    1f, 1.5f, // Start and end values for the Y axis scaling
                    Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                    Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
            anim.setDuration(200);
            holder.imgReact.startAnimation(anim);
        }

        listener.onReaction(reaction, item);
    }

    /**
     * Toggles the like and adjusts the count, so likes 10 with status 0 becomes status 1 and 11.
     * An active dislike is always removed along with its count. The pulse plays on the reaction
     * icon.
     */
    protected void likeClick(ItemViewHolder1 holder, GalleryItem item) {
        if (item.getStatusLike() == 1) {
            item.setStatusLike(0);
            item.setLikes(item.getLikes() - 1);
        } else {
            item.setStatusLike(1);
            item.setLikes(item.getLikes() + 1);
        }

        if (item.getStatusDislike() == 1) {
            item.setStatusDislike(0);
            item.setDislikes(item.getDislikes() - 1);
        }

        updateFooterView(holder, item);

        Animation anim = new ScaleAnimation(
                1f, 1.5f, // Start and end values for the X axis scaling
                1f, 1.5f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        anim.setDuration(200);
        holder.imgReact.startAnimation(anim);

        listener.onLike(item);
    }

    /**
     * Flips the favourite flag between 0 and 1, redraws the footer so the icon changes, pulses the
     * icon and then notifies the listener.
     */
    protected void favClick(ItemViewHolder1 holder, GalleryItem item) {
        if (item.getStatusFav() == 1) {
            item.setStatusFav(0);
        } else {
            item.setStatusFav(1);
        }

        updateFooterView(holder, item);

        Animation anim = new ScaleAnimation(
                1f, 1.5f, // Start and end values for the X axis scaling
                1f, 1.5f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        anim.setDuration(200);
        holder.imgFav.startAnimation(anim);

        listener.onFav(item);
    }

    /**
     * Runs MayTranslateTask on the item's original name with the user's language. The result and
     * detected language are relayed to the given callback unchanged.
     */
    private void mayTranslate(GalleryItem item, MayTranslateTask.MayTranslateCallback callback) {
        new MayTranslateTask(new MayTranslateTask.MayTranslateCallback() {
            @Override
            public void onResult(boolean result, String lang) {
                callback.onResult(result, lang);
            }
        }, userLang).execute(item.getName());
    }

    private interface TranslateCallback {
        void onDone();
    }

    /**
     * A static class, so the task holds no reference to the adapter. The result is written onto
     * the GalleryItem and not returned, and the callback then reads it from there.
     */
    private static class TranslateTask extends AsyncTask<GalleryItem, Void, Object> {

        private String lang;
        private TranslateCallback callback;

        public TranslateTask(TranslateCallback callback, String lang) {
            this.callback = callback;
            this.lang = lang;
        }

        @Override
        protected Object doInBackground(GalleryItem... galleryItems) {
            // An existing translated name means no request is made, though onDone still runs.
            if (galleryItems[0].getTranslatedName() != null) return null;

            try {
                String api_key = "YOUR_GOOGLE_TRANSLATE_API_KEY";

                TranslateOptions options = TranslateOptions.newBuilder().setApiKey(api_key).build();
                Translate translate = options.getService();

                // Java escape sequences in the name are unescaped before sending. The source
                // language is the one stored on the item by the translate check, and the target is
                // the user's language.
                Translation translation = translate.translate(
                        StringEscapeUtils.unescapeJava(galleryItems[0].getName()),
                        Translate.TranslateOption.sourceLanguage(galleryItems[0].getLang()),
                        Translate.TranslateOption.targetLanguage(lang));

                String translatedText = translation.getTranslatedText();
                // HTML entities in the returned text are unescaped, so &amp; becomes &.
                translatedText = StringEscapeUtils.unescapeHtml4(translatedText);

                galleryItems[0].setTranslatedName(translatedText);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // onPostExecute runs on the main thread, so the callback may touch views.
            callback.onDone();
        }
    }

    /**
     * Has three paths: a shown translation switches back to the original, a cached translation is
     * shown without a request, and otherwise TranslateTask fetches one. After the fetch the flag
     * is set only if a name arrived, and the caption redraws only if the holder still shows that
     * item.
     */
    protected void translate(final ItemViewHolder1 holder, final GalleryItem item) {
        if (!item.isTranslated()) {
            if (item.getTranslatedName() != null) {
                item.setTranslated(true);
                updateItemName(holder, item);
                return;
            }

            TranslateTask task = new TranslateTask(new TranslateCallback() {
                @Override
                public void onDone() {
                    if (item.getTranslatedName() != null) {
                        item.setTranslated(true);
                    }
                    int pos = holder.getAdapterPosition() - (empty ? 1 : 0);
                    if (pos >= 0 && pos < items.size() && items.get(pos) == item) {
                        updateItemName(holder, item);
                    }
                }
            }, userLang);
            task.execute(item);
        } else {
            item.setTranslated(false);
            updateItemName(holder, item);
        }
    }

    /**
     * Span 3 leaves image loading to the base binding, and any other span lets onBindViewHolder
     * load images itself.
     */
    @Override
    public void setLayoutManager(GridLayoutManager manager, int span) {
        super.setLayoutManager(manager, span);
        defaultImgLoad = span == 3;
    }

    /**
     * The two extra rows are the empty-timeline header and footer, added only in single-column
     * mode.
     */
    @Override
    public int getItemCount() {
        return empty && spanCount == 1 ? super.getItemCount() + 2 : super.getItemCount();
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public int getFollow() {
        return follow;
    }

    /**
     * Rebinds every row, since both the header button and the footer follow container depend on
     * this count.
     */
    public void setFollow(int follow) {
        this.follow = follow;

        notifyDataSetChanged();
    }

    /**
     * Used for both photo and video single-column layouts. Of these views, only recommended is
     * null-checked when binding.
     */
    protected class ItemViewHolder1 extends ItemViewHolder {
        private final View circle;
        private final View storyPlay;
        protected TextView itemName;
        protected TextView userName;
        protected TextView dateTime;
        protected de.hdodenhof.circleimageview.CircleImageView userAvatar;
        protected ImageView userCountryFlag;
        protected ImageView userGuideFlag;
        protected LinearLayout flagsContainer;
        protected LinearLayout header;
        protected TextView likeCount;
        protected LinearLayout imgLike;
        protected ImageView imgReact;
        protected ImageView imgFav;
        protected ImageView imgShare;
        protected ConstraintLayout likeArea;
        protected LinearLayout favArea;
        protected LinearLayout shareArea;
        protected LinearLayout likeContainer;
        protected Button information;
        protected ConstraintLayout recommended;
        protected TextView releaseReactions;
        protected ImageView ambassador;
        protected ImageView[] reactionViews;
        protected ImageView[] tagUserViews;

        public ItemViewHolder1(View itemView) {
            super(itemView);
            circle = itemView.findViewById(R.id.circle);
            storyPlay = itemView.findViewById(R.id.story_play);
            itemName = itemView.findViewById(R.id.gallery_detail_item_name);
            userName = itemView.findViewById(R.id.gallery_detail_user_name);
            dateTime = itemView.findViewById(R.id.gallery_detail_date_time);
            userAvatar = itemView.findViewById(R.id.gallery_detail_user_avatar);
            userCountryFlag = itemView.findViewById(R.id.gallery_detail_user_country_flag);
            userGuideFlag = itemView.findViewById(R.id.gallery_detail_user_guide);
            flagsContainer = itemView.findViewById(R.id.gallery_detail_flags_container);
            header = itemView.findViewById(R.id.header);
            likeCount = itemView.findViewById(R.id.gallery_detail_like_count);
            imgLike = itemView.findViewById(R.id.gallery_detail_like_img);
            imgReact = itemView.findViewById(R.id.gallery_detail_react_img);
            imgFav = itemView.findViewById(R.id.gallery_detail_fav_img);
            imgShare = itemView.findViewById(R.id.gallery_detail_share_img);
            likeArea = itemView.findViewById(R.id.like_area);
            favArea = itemView.findViewById(R.id.fav_area);
            shareArea = itemView.findViewById(R.id.share_area);
            likeContainer = itemView.findViewById(R.id.like_container);
            information = itemView.findViewById(R.id.information);
            recommended = itemView.findViewById(R.id.recommended);
            releaseReactions = itemView.findViewById(R.id.release_reaction);
            ambassador = itemView.findViewById(R.id.gallery_grid_ambassador);

            // In single-column mode the rootView click listener is removed, and taps reach the
            // listener through the swipe listener set in onBindViewHolder.
            if (spanCount == 1) {
                this.rootView.setOnClickListener(null);
            }

            // Six reaction slots, filled in ascending reaction-id order by updateFooterView.
            reactionViews = new ImageView[]{itemView.findViewById(R.id.reaction_1), itemView.findViewById(R.id.reaction_2), itemView.findViewById(R.id.reaction_3), itemView.findViewById(R.id.reaction_4), itemView.findViewById(R.id.reaction_5), itemView.findViewById(R.id.reaction_6)};

            // Three avatar slots, which limits how many tagged users can be shown.
            tagUserViews = new ImageView[]{itemView.findViewById(R.id.tag_user_1), itemView.findViewById(R.id.tag_user_2), itemView.findViewById(R.id.tag_user_3)};
        }
    }

    /**
     * Holder for the empty-timeline header row, with its follow-ambassadors button.
     */
    protected static class HeaderViewHolder extends RecyclerView.ViewHolder {
        protected Button follow;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            follow = itemView.findViewById(R.id.follow);
        }
    }

    /**
     * Holder for the empty-timeline footer row, with its section shortcuts, refresh action and
     * follow container.
     */
    protected static class FooterViewHolder extends RecyclerView.ViewHolder {
        protected CardView btnGallery;
        protected CardView btnBlog;
        protected CardView btnMap;
        protected ConstraintLayout follow;
        protected LinearLayout refresh;

        public FooterViewHolder(View itemView) {
            super(itemView);
            btnGallery = itemView.findViewById(R.id.btn_gallery);
            btnBlog = itemView.findViewById(R.id.btn_blog);
            btnMap = itemView.findViewById(R.id.btn_map);
            follow = itemView.findViewById(R.id.follow_container);
            refresh = itemView.findViewById(R.id.refresh);
        }
    }
}
