/*
 * Feeds a RecyclerView with blog cards, an optional header at adapter position 0 and null entries
 * that render as a loading row. The header exists only after setUpHeader. While it exists, adapter
 * positions and list indexes are converted through realPos or an added "header ? 1 : 0", so a list
 * index is the adapter position minus one. loading appends or removes the null sentinel, and
 * notifyItemAnimated and setBestBlog request rebinds. The header holder builds a nested
 * BlogBestUsersAdapter and a tab row that report user, follow, country, filter and region events
 * to headerListener.
 */
package cz.pritanex.pritanex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.BlogHeaderListener;
import cz.pritanex.pritanex.listener.BlogItemClickListener;
import cz.pritanex.pritanex.model.BlogItem;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.GlideApp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BlogAdapter extends ABlogAdapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder: a null
     * list entry gives LOADING, and position 0 with the header on gives HEADER.
     */
    protected final int VIEW_TYPE_ITEM = 0;
    protected final int VIEW_TYPE_LOADING = 1;
    protected final int VIEW_TYPE_HEADER = 2;
    /**
     * Held by reference, not copied, and loading inserts and removes null sentinels directly in
     * it, so the caller sees those changes.
     */
    protected List<BlogItem> blogItems;
    protected BlogItemClickListener clickListener;
    public BlogHeaderListener headerListener;

    /**
     * Screen width in pixels, left at 0 when no WindowManager is available; passed with maxHeight
     * to Glide's override to size card images.
     */
    private int maxWidth = 0;
    private int maxHeight = 0;
    /**
     * False until the first setUpHeader; while true, every adapter position is one ahead of its
     * list index.
     */
    private boolean header = false;
    /**
     * Region code shown by the header; bind selects tab 1 for 1 and tab 0 for anything else, which
     * onRegionSwitch then turns into 2.
     */
    private int region = 0;
    private List<UserInfo> bestUsers = new ArrayList<>();
    private String countryName = "";
    private String countryISO = "";
    private BlogItem bestBlog = null;
    private Context context;
    private static final int NO_ANIMATION = -1;
    /**
     * List index of the null loading sentinel, or NO_ANIMATION when loading(true) has not added
     * one.
     */
    private int loadingPosition = NO_ANIMATION;
    /**
     * List index passed to notifyItemAnimated, reset to NO_ANIMATION when that item is bound
     * again.
     */
    private int animatedPosition = NO_ANIMATION;

    public BlogAdapter(List<BlogItem> blogItems, Context context, BlogItemClickListener clickListener) {
        this.blogItems = blogItems;
        this.context = context;
        this.clickListener = clickListener;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            maxWidth = size.x;
        }
        // 270 dp converted to pixels for the current density, e.g. 540 px at a density of 2.0.
        maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && header) {
            return VIEW_TYPE_HEADER;
        }
        // Null entries are the sentinels added by loading(true) and get the progress row.
        return blogItems.get(realPos(position)) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    private int realPos(int position) {
        // Converts an adapter position to a list index: with the header, position 3 gives index 2;
        // without it the value passes through.
        int i = header ? position - 1 : position;
        return i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_list_item, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_item_loading, parent, false);
            return new LoadingViewHolder(view);
        } else if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_main_header, parent, false);
            return new HeaderViewHolder(view);
        }
        return null;
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
        if (holder instanceof ItemViewHolder) {
            // The list index, not the adapter position, is used for the transition name and the
            // animatedPosition check.
            final int position = realPos(pos);
            final BlogItem blog = blogItems.get(position);
            final ItemViewHolder itemHolder = ((ItemViewHolder) holder);

            itemHolder.name.setText(blog.getSingleName());
            itemHolder.label.setText(getCategoryById(context, blog.getCategoryId()));
            // Gives each card image a distinct shared-element name per list index, e.g. "blog_4".
            ViewCompat.setTransitionName(itemHolder.image, "blog_" + position);
            if (blog.getUserInfo() != null) {
                GlideApp.with(context).load(blog.getUserInfo().getPhotoURL()).placeholder(R.drawable.profile_avatar).into(itemHolder.avatar);
                if (blog.getUserInfo().getCountry() != null) {
                    GlideApp.with(context)
                            .load(Uri.parse(String.format("file:///android_asset/flags/%s.png", blog.getUserInfo().getCountry().toLowerCase(Locale.ROOT))))
                            .dontAnimate()
                            .into(itemHolder.avatarFlag);
                } else {
                    // Holders are recycled, so clearing cancels any pending flag load from a
                    // previous row and blanks the view; otherwise an old flag could show on this
                    // card.
                    GlideApp.with(context).clear(itemHolder.avatarFlag);
                    itemHolder.avatarFlag.setImageDrawable(null);
                }
            } else {
                // Same reset for the avatar: a blog without user info shows the default avatar
                // instead of a recycled row's photo.
                GlideApp.with(context).clear(itemHolder.avatar);
                itemHolder.avatar.setImageResource(R.drawable.profile_avatar);
                GlideApp.with(context).clear(itemHolder.avatarFlag);
                itemHolder.avatarFlag.setImageDrawable(null);
            }
            // Type 1 in the first slot shows the first image; otherwise the first video id's
            // thumbnail URL is loaded.
            if (blog.getTypes().get(0) == 1) {
                GlideApp.with(context).load(blog.getImages().get(0)).override(maxWidth, maxHeight).into(itemHolder.image);
            } else if (blog.getVideoIds().size() > 0) {
                String thumbUrl = "https://img.youtube.com/vi/" + blog.getVideoIds().get(0) + "/hqdefault.jpg";
                GlideApp.with(context).load(thumbUrl).override(maxWidth, maxHeight).into(itemHolder.image);
            }
            // Recycled holders keep earlier flag views, so the row is emptied before one flag per
            // language is added.
            itemHolder.flagsContainer.removeAllViews();

            final Resources r = context.getResources();
            // 20 dp square flag icons with a 14 dp gap on their right; at density 2.0 that is 40
            // px and 28 px.
            final int htmlWireframeItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
            final int htmlWireframeItemMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, r.getDisplayMetrics());
            for (Language language : blog.getLanguages()) {
                final CircleImageView childView = new CircleImageView(context);
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(htmlWireframeItemHeight, htmlWireframeItemHeight);
                params.setMargins(0, 0, htmlWireframeItemMargin, 0);
                childView.setLayoutParams(params);
                // Flags come from the app assets as flags/<iso>.png; lowercasing with Locale.ROOT
                // turns "CZ" into "cz" whatever the device language.
                GlideApp.with(context)
                        .load(Uri.parse(String.format("file:///android_asset/flags/%s.png", language.getIso().toLowerCase(Locale.ROOT))))
                        .dontAnimate()
                        .into(childView);
                itemHolder.flagsContainer.addView(childView);
            }
            // Entries with adv 1 get the ad label colour and all others white; it is set on every
            // bind because a recycled holder may carry the other colour.
            itemHolder.label.setTextColor(ContextCompat.getColor(context, blog.getAdv() == 1 ? R.color.blog_label_ad : android.R.color.white));

            // The position is read from the holder at click time, not captured at bind, so rows
            // inserted later, such as the header or loading row, still resolve to the right entry.
            itemHolder.avatarHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onActionUserClick(blogItems.get(realPos(holder.getAdapterPosition())));
                }
            });
            itemHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<View> v1 = new ArrayList<>();
                    v1.add(itemHolder.image);
                    // The card image is passed as the shared element, and the reported position is
                    // the list index that notifyItemAnimated expects back.
                    clickListener.onBlogItemClick(blogItems.get(realPos(holder.getAdapterPosition())), v1, realPos(holder.getAdapterPosition()));
                }
            });
            if (position == animatedPosition) {
                animatedPosition = NO_ANIMATION;
            }
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind();
        }
    }

    @Override
    public int getItemCount() {
        // E.g. 10 entries plus the header gives 11 rows; a loading sentinel counts as an entry.
        return this.blogItems.size() + (header ? 1 : 0);
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        private LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.blog_list_item_loading);
        }
    }

    protected static class ItemViewHolder extends RecyclerView.ViewHolder {
        private CardView itemContainer;
        private ImageView image, avatar, avatarFlag;
        private RelativeLayout avatarHolder;
        private TextView label, name;
        private LinearLayout flagsContainer;

        ItemViewHolder(View view) {
            super(view);
            itemContainer = itemView.findViewById(R.id.blog_list_item_container);
            image = itemView.findViewById(R.id.blog_list_item_image);
            avatarHolder = itemView.findViewById(R.id.blog_list_profile_thumb);
            avatar = itemView.findViewById(R.id.blog_list_profile_avatar);
            avatarFlag = itemView.findViewById(R.id.blog_list_user_country);
            label = itemView.findViewById(R.id.blog_list_item_label);
            name = itemView.findViewById(R.id.blog_list_item_name);
            flagsContainer = itemView.findViewById(R.id.blog_list_item_flags_container);
        }
    }

    /**
     * Inner rather than static so it reads the adapter's header fields, listeners and bestBlog;
     * the header layout carries its own copy of the card views for the best blog.
     */
    protected class HeaderViewHolder extends RecyclerView.ViewHolder {
        TabLayout tabLayout;
        private final ImageButton countryArrow;
        private final ImageView countryFlag;
        private final RecyclerView bestRecycler;
        private final TextView bloggersTitle;
        private final ImageView filter;
        private CardView itemContainer;
        private ImageView image, avatar, avatarFlag;
        private RelativeLayout avatarHolder;
        private TextView label, name, blogOfWeekLabel;
        /**
         * Listener added by the previous bind, kept so it can be removed before the tabs are
         * reselected.
         */
        private TabLayout.OnTabSelectedListener tabListener;
        private LinearLayout flagsContainer;

        HeaderViewHolder(View root) {
            super(root);
            tabLayout = root.findViewById(R.id.tab_layout);
            countryArrow = root.findViewById(R.id.blog_region_country);
            countryFlag = root.findViewById(R.id.blog_country_flag);
            bestRecycler = root.findViewById(R.id.best_recycler);
            bloggersTitle = root.findViewById(R.id.bloggers_title);
            filter = root.findViewById(R.id.filter_icon);
            itemContainer = root.findViewById(R.id.blog_list_item_container);
            image = root.findViewById(R.id.blog_list_item_image);
            avatarHolder = root.findViewById(R.id.blog_list_profile_thumb);
            avatar = root.findViewById(R.id.blog_list_profile_avatar);
            avatarFlag = root.findViewById(R.id.blog_list_user_country);
            label = root.findViewById(R.id.blog_list_item_label);
            name = root.findViewById(R.id.blog_list_item_name);
            flagsContainer = root.findViewById(R.id.blog_list_item_flags_container);
            blogOfWeekLabel = root.findViewById(R.id.blog_of_week_label);
        }

        /**
         * Rebuilds the whole header from the adapter fields each time position 0 is bound,
         * including after setUpHeader and setBestBlog notify a change.
         */
        private void bind() {
            // A new horizontal layout manager and a new adapter over the shared bestUsers list are
            // created on every bind.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            bestRecycler.setLayoutManager(mLayoutManager);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Best-user card width is the screen width divided by 2.55, e.g. 1080 px gives 423 px.
            int w = (int) ((float) displayMetrics.widthPixels / 2.55f);
            BlogBestUsersAdapter bestUsersAdapter = new BlogBestUsersAdapter(bestUsers, getContext(), new BlogBestUsersAdapter.FavsCallback() {
                @Override
                public void onUserClick(final UserInfo user, boolean openStory) {
                    if (headerListener != null) {
                        headerListener.onUserClick(user, openStory);
                    }
                }

                public void follow(final UserInfo user) {
                    if (headerListener != null) {
                        headerListener.follow(user);
                    }
                }
            }, w);
            bestRecycler.setAdapter(bestUsersAdapter);
            bloggersTitle.setVisibility(bestUsers.isEmpty() ? View.GONE : View.VISIBLE);
            if (headerListener != null) {
                countryArrow.setOnClickListener(v -> headerListener.changeCountry());
            }
            // The old listener must go before the tab is selected below; otherwise that
            // programmatic selection would fire it and report a region switch the user did not
            // make.
            if (tabListener != null) {
                tabLayout.removeOnTabSelectedListener(tabListener);
            }
            // Selects the tab for the stored region without notifying: region 1 keeps tab 1, and
            // anything else selects tab 0 and sets region to 2.
            onRegionSwitch((region == 1) ? 1 : 0, false);
            if (countryISO != null) {
                GlideApp.with(context)
                        .load(Uri.parse(String.format("file:///android_asset/flags/%s.png", countryISO.toLowerCase(Locale.ROOT))))
                        .dontAnimate()
                        .into(countryFlag);
            }
            ((TextView) tabLayout.getTabAt(1).getCustomView()).setText(countryName);
            filter.setImageResource(hasFilters ? R.drawable.menu_filter_clicked : R.drawable.menu_ic_filter);
            filter.setOnClickListener(v -> {
                if (headerListener != null) {
                    headerListener.onFilter();
                }
            });
            // A fresh listener is added only after the tabs match the region, so only tab changes
            // after this point reach onRegionSwitch with notification.
            tabListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab.getPosition() == 0) {
                        onRegionSwitch(0);
                    } else {
                        onRegionSwitch(1);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            };
            tabLayout.addOnTabSelectedListener(tabListener);
            // Without a best blog, the card and its label are hidden and bindBestBlog, which reads
            // bestBlog fields, is skipped.
            if (bestBlog == null) {
                itemContainer.setVisibility(View.GONE);
                blogOfWeekLabel.setVisibility(View.GONE);
            } else {
                itemContainer.setVisibility(View.VISIBLE);
                blogOfWeekLabel.setVisibility(View.VISIBLE);
                bindBestBlog();
            }
        }

        /**
         * Fills the header's copy of the card the way onBindViewHolder fills a list card, but from
         * bestBlog instead of a list entry.
         */
        void bindBestBlog() {
            name.setText(bestBlog.getSingleName());
            label.setText(getCategoryById(context, bestBlog.getCategoryId()));
            if (bestBlog.getUserInfo() != null) {
                GlideApp.with(context).load(bestBlog.getUserInfo().getPhotoURL()).placeholder(R.drawable.profile_avatar).into(avatar);
                if (bestBlog.getUserInfo().getCountry() != null) {
                    GlideApp.with(context)
                            .load(Uri.parse(String.format("file:///android_asset/flags/%s.png", bestBlog.getUserInfo().getCountry().toLowerCase(Locale.ROOT))))
                            .dontAnimate()
                            .into(avatarFlag);
                }
            }
            if (bestBlog.getTypes().get(0) == 1) {
                GlideApp.with(context).load(bestBlog.getImages().get(0)).override(maxWidth, maxHeight).into(image);
            } else if (bestBlog.getVideoIds().size() > 0) {
                String thumbUrl = "https://img.youtube.com/vi/" + bestBlog.getVideoIds().get(0) + "/hqdefault.jpg";
                GlideApp.with(context).load(thumbUrl).override(maxWidth, maxHeight).into(image);
            }
            // Cleared before adding one flag per language, so repeated header binds do not stack
            // flags.
            flagsContainer.removeAllViews();

            final Resources r = context.getResources();
            final int htmlWireframeItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
            final int htmlWireframeItemMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, r.getDisplayMetrics());
            for (Language language : bestBlog.getLanguages()) {
                final CircleImageView childView = new CircleImageView(context);
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(htmlWireframeItemHeight, htmlWireframeItemHeight);
                params.setMargins(0, 0, htmlWireframeItemMargin, 0);
                childView.setLayoutParams(params);
                GlideApp.with(context)
                        .load(Uri.parse(String.format("file:///android_asset/flags/%s.png", language.getIso().toLowerCase(Locale.ROOT))))
                        .dontAnimate()
                        .into(childView);
                flagsContainer.addView(childView);
            }

            avatarHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onActionUserClick(bestBlog);
                }
            });
            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The best blog has no list index or shared element, so it is reported with an
                    // empty view list and position -1.
                    clickListener.onBlogItemClick(bestBlog, new ArrayList<>(), -1);
                }
            });
        }

        void onRegionSwitch(int pos) {
            onRegionSwitch(pos, true);
        }

        // Tab 0 maps to region 2, tab 1 to region 1
        void onRegionSwitch(int pos, boolean notify) {
            // Any other pos leaves region and the tabs unchanged, but notify still reports the
            // current region.
            switch (pos) {
                case 0:
                    region = 2;
                    tabLayout.getTabAt(0).select();
                    break;
                case 1:
                    region = 1;
                    tabLayout.getTabAt(1).select();
                    break;
            }
            if (notify) {
                // Reports the resulting region code (2 or 1), not the tab index.
                headerListener.onRegionSwitch(region);
            }
        }
    }

    @Override
    public void loading(boolean state) {
        // Adds a sentinel only when the list is non-empty and its last entry is not already null,
        // so repeated calls do not stack loading rows and an empty list gets none.
        if (state && blogItems.size() > 0 && blogItems.get(blogItems.size() - 1) != null) { // Add
            loadingPosition = blogItems.size();
            blogItems.add(null);
            // Shifted past the header: with 5 entries and a header, the sentinel is list index 5
            // and adapter position 6.
            notifyItemInserted(blogItems.size() - 1 + (header ? 1 : 0));
        } else if (!state && blogItems.size() > 0) { // Remove
            // Removes only by the index recorded in loading(true), and only while that index is
            // still inside the list.
            if (loadingPosition != NO_ANIMATION && loadingPosition < blogItems.size()) {
                blogItems.remove(loadingPosition);
                notifyItemRemoved(loadingPosition + (header ? 1 : 0));
            }
        }

        // Any loading(false) clears the record, even when nothing was removed.
        if (!state) {
            loadingPosition = NO_ANIMATION;
        }
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public void notifyItemAnimated(int pos) {
        // Callers pass the list index (the position reported by the item click). It is stored as
        // is to match the comparison in onBindViewHolder and shifted past the header to notify.
        animatedPosition = pos;
        notifyItemChanged(pos + (header ? 1 : 0));
    }

    /**
     * Maps category ids 1 to 12 to their label strings; any other id, including 0 or a negative,
     * falls to the ads label.
     */
    public static String getCategoryById(Context context, int id) {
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
     * bestUsers is copied into the adapter's own list with clear and addAll, so later changes to
     * the argument are not seen, and null gives an empty list.
     */
    public void setUpHeader(int region, String countryName, String countryISO, List<UserInfo> bestUsers) {
        this.region = region;
        this.countryName = countryName;
        this.countryISO = countryISO;
        this.bestUsers.clear();
        if (bestUsers != null)
            this.bestUsers.addAll(bestUsers);
        // The first call inserts row 0, which moves every entry down one adapter position; later
        // calls only rebind it.
        if (header) {
            notifyItemChanged(0);
        } else {
            header = true;
            notifyItemInserted(0);
        }
    }

    /**
     * Without a header the blog is only stored, and it appears once setUpHeader inserts the
     * header.
     */
    public void setBestBlog(BlogItem bestBlog) {
        this.bestBlog = bestBlog;
        if (header) {
            notifyItemChanged(0);
        }
    }
}
