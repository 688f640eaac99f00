/*
 * Lists the user's own blog posts with a picture, counts, a date, a state, language flags and
 * detail, edit and delete buttons, plus a loading row while more posts load. A null entry in
 * blogItems stands for the loading row: loading(true) appends one, loading(false) removes it, and
 * getItemViewType turns null into the loading view type. Click handlers read the holder's adapter
 * position at tap time, check it against blogItems, and pass the item and position to the
 * listener. Pictures are sized to the screen width and a fixed height, both computed once in the
 * constructor.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.BlogItemClickListener;
import cz.pritanex.pritanex.model.BlogItem;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.util.GlideApp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ManageBlogAdapter extends ABlogAdapter<RecyclerView.ViewHolder> {

    /**
     * The list passed in is kept as is, since loading() adds and removes null entries directly in
     * it.
     */
    protected List<BlogItem> blogItems;
    protected final int VIEW_TYPE_ITEM = 0;
    protected final int VIEW_TYPE_LOADING = 1;
    protected BlogItemClickListener clickListener;

    /**
     * Index of the null loading entry appended by loading(true), or -1 when none is tracked.
     */
    private int loadingPosition = -1;
    /**
     * Position given to notifyItemAnimated; it is cleared back to -1 when that row is bound again.
     */
    private int animatedPosition = -1;
    private Context context;
    private int maxHeight;
    private int maxWidth;

    public ManageBlogAdapter(List<BlogItem> blogItems, Context context, BlogItemClickListener clickListener) {
        this.blogItems = blogItems;
        this.context = context;
        this.clickListener = clickListener;
        // maxWidth is the full display width in pixels, or 0 if no WindowManager is returned;
        // maxHeight is 270 dp in pixels, e.g. 540 on a display with density 2.
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            maxWidth = size.x;
        }
        maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270f, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getItemViewType(int position) {
        return blogItems.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.manage_blog_list_item, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.blog_item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final BlogItem item = blogItems.get(position);
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.name.setText(item.getSingleName());
            itemHolder.likes.setText(String.valueOf(item.getLikes()));
            itemHolder.dislikes.setText(String.valueOf(item.getDislikes()));
            itemHolder.views.setText(String.valueOf(item.getViews()));
            // Input is expected as yyyy-MM-dd HH:mm:ss and is shown as dd.MM.yyyy; a value that
            // does not parse is shown as it came.
            final SimpleDateFormat sdfFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            final SimpleDateFormat sdfTo = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            String date = item.getDatetime();
            try {
                date = sdfTo.format(sdfFrom.parse(date));
            } catch (ParseException e) {
                // keep the unparsed value
            }
            itemHolder.date.setText(date);

            // Gives each row's image a shared-element transition name unique by position, e.g.
            // position 3 gets "blog_3".
            ViewCompat.setTransitionName(itemHolder.image, "blog_" + position);

            // Only the first type decides the picture: type 1 loads the first image URL, and any
            // other type loads the YouTube thumbnail of the first video id; the list that is used
            // must be non-empty or get(0) throws.
            final int itemId = item.getTypes().get(0);

            if (itemId == 1) {
                GlideApp.with(context)
                        .load(item.getImages().get(0))
                        .override(this.maxWidth, maxHeight)
                        .into(itemHolder.image);
            } else {
                final String url = "https://img.youtube.com/vi/" + item.getVideoIds().get(0) + "/hqdefault.jpg";
                GlideApp.with(context)
                        .load(url)
                        .override(this.maxWidth, maxHeight)
                        .into(itemHolder.image);
            }

            // Any state other than 1 means concept; state 1 is split by approval into waiting
            // (approved not 1) and approved (approved 1).
            if (item.getState() != 1) {
                itemHolder.approveText.setText(R.string.state_concept);
                itemHolder.approveText.setTextColor(ContextCompat.getColor(context, R.color.manage_blog_concept));
            } else {
                if (item.getApproved() != 1) {
                    itemHolder.approveText.setText(R.string.state_waiting);
                    itemHolder.approveText.setTextColor(ContextCompat.getColor(context, R.color.manage_blog_waiting));
                } else {
                    itemHolder.approveText.setText(R.string.state_approved);
                    itemHolder.approveText.setTextColor(ContextCompat.getColor(context, R.color.manage_blog_ok));
                }
            }

            itemHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position can be -1 or past the end while the list changes, so it
                    // is checked against blogItems before use.
                    if (itemHolder.getAdapterPosition() >= 0 && itemHolder.getAdapterPosition() < blogItems.size()) {
                        clickListener.onBlogItemClick(blogItems.get(itemHolder.getAdapterPosition()), null, itemHolder.getAdapterPosition(), true);
                    }
                }
            });

            // Flags are added as child views, so a recycled holder must be emptied first, or the
            // flags of its previous post would remain.
            itemHolder.flagsContainer.removeAllViews();
            final Resources r = context.getResources();
            // Each flag is an 18 dp circle with a 15 dp top margin, converted to pixels for the
            // current display.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, r.getDisplayMetrics());
            int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, r.getDisplayMetrics());

            // One flag is added per language of the post, loaded from assets by lower-cased ISO
            // code, e.g. "CZ" becomes flags/cz.png.
            for (Language language : item.getLanguages()) {
                CircleImageView civ = new CircleImageView(context);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        px, px);
                params.setMargins(0, marginTop, 0, 0);

                civ.setLayoutParams(params);

                GlideApp.with(context)
                        .load(Uri.parse("file:///android_asset/flags/" + language.getIso().toLowerCase(Locale.ROOT) + ".png"))
                        .dontAnimate()
                        .into(civ);
                itemHolder.flagsContainer.addView(civ);
            }

            // The detail button and the container tap send the same arguments to onBlogItemClick.
            itemHolder.btnDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = itemHolder.getAdapterPosition();
                    if (pos >= 0 && pos < blogItems.size()) {
                        clickListener.onBlogItemClick(blogItems.get(pos), null, pos, true);
                    }
                }
            });

            itemHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = itemHolder.getAdapterPosition();
                    if (pos >= 0 && pos < blogItems.size()) {
                        clickListener.onBlogEditClick(blogItems.get(pos), null, pos);
                    }
                }
            });

            itemHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = itemHolder.getAdapterPosition();
                    if (pos >= 0 && pos < blogItems.size()) {
                        clickListener.onBlogDeleteClick(blogItems.get(pos), pos);
                    }
                }
            });

            // The marker set by notifyItemAnimated lasts until that position is bound, and then it
            // is cleared.
            if (position == animatedPosition) {
                animatedPosition = -1;
            }
        }
    }

    @Override
    public int getItemCount() {
        return blogItems.size();
    }

    @Override
    public void loading(boolean isLoading) {
        // A loading row is appended only when the list is non-empty and its last entry is not
        // already null, so repeated calls add just one; e.g. with 10 posts the null goes to index
        // 10, and that index is stored.
        if (isLoading && blogItems.size() > 0 && blogItems.get(blogItems.size() - 1) != null) {
            loadingPosition = blogItems.size();
            blogItems.add(null);
            notifyItemInserted(blogItems.size() - 1);
        } else if (!isLoading && blogItems.size() > 0) {
            // The stored index is removed only if it is still inside the list; loadingPosition is
            // reset on every false call, even when nothing was removed, including on an empty
            // list.
            if (loadingPosition != -1 && loadingPosition < blogItems.size()) {
                blogItems.remove(loadingPosition);
                notifyItemRemoved(loadingPosition);
            }
        }
        if (!isLoading) {
            loadingPosition = -1;
        }
    }

    /**
     * Lets subclasses reach the context passed to the constructor.
     */
    protected Context getContext() {
        return context;
    }

    private static final int NO_ANIMATION = -1;
    @Override
    public void notifyItemAnimated(int animatedPosition) {
        // Stores the position and asks RecyclerView to rebind that row, which leads to
        // onBindViewHolder.
        this.animatedPosition = animatedPosition;
        notifyItemChanged(animatedPosition);
    }

    /**
     * Maps a category id to its display string; ids 1 to 12 have their own strings, and any other
     * id, such as 0 or 13, falls back to the ads string.
     */
    protected String getCategoryById(int id) {
        switch (id) {
            case 1:
                return context.getString(R.string.blog_type_stories);
            case 2:
                return context.getString(R.string.blog_type_news);
            case 3:
                return context.getString(R.string.blog_type_techniques);
            case 4:
                return context.getString(R.string.blog_type_reviews);
            case 5:
                return context.getString(R.string.blog_type_jokes);
            case 6:
                return context.getString(R.string.blog_type_recipes);
            case 7:
                return context.getString(R.string.blog_type_other);
            case 8:
                return context.getString(R.string.blog_type_private);
            case 9:
                return context.getString(R.string.blog_type_competitions);
            case 10:
                return context.getString(R.string.blog_type_fish);
            case 11:
                return context.getString(R.string.blog_type_lures);
            case 12:
                return context.getString(R.string.blog_type_interviews);
            default:
                return context.getString(R.string.blog_type_ads);
        }
    }

    /**
     * Holder for a post row; each view is looked up once here, so binding does not repeat
     * findViewById.
     */
    protected static class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemContainer;
        private ImageView image;
        private TextView name;
        private TextView date;
        private TextView likes;
        private TextView dislikes;
        private TextView views;
        private TextView approveText;
        private ImageButton btnDetail;
        private ImageButton btnEdit;
        private ImageButton btnDelete;
        private LinearLayout flagsContainer;

        ItemViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.blog_list_item_container);
            image = itemView.findViewById(R.id.blog_list_item_image);
            name = itemView.findViewById(R.id.blog_list_item_name);
            date = itemView.findViewById(R.id.blog_list_item_date);
            likes = itemView.findViewById(R.id.manage_blog_likes);
            dislikes = itemView.findViewById(R.id.manage_blog_dislikes);
            views = itemView.findViewById(R.id.manage_blog_views);
            approveText = itemView.findViewById(R.id.manage_blog_approve_text);
            btnDetail = itemView.findViewById(R.id.manage_blog_detail);
            btnEdit = itemView.findViewById(R.id.manage_blog_edit);
            btnDelete = itemView.findViewById(R.id.manage_blog_delete);
            flagsContainer = itemView.findViewById(R.id.blog_list_item_flags_container);
        }
    }

    /**
     * Holds the loading row's progress bar; it is created for null entries and is never bound with
     * data.
     */
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        private LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.blog_list_item_loading);
        }
    }
}
