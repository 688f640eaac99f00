package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.BlogHeaderListener;
import cz.pritanex.pritanex.listener.GalleryOnItemClickListener;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.StoryItem;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.GlideApp;
import cz.pritanex.pritanex.view.GalleryGridItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Photo grid of a gallery list, base of the timeline, blog-timeline, "my" and manage adapters.
 * <p>
 * Without a header (every list but the default gallery) adapter positions are list indices: a
 * null entry, or a position past the list, is a loading row.
 * <p>
 * The default gallery list (after {@link #top9(boolean)} or {@link #setUpHeader}) starts with a
 * header row (world / national tabs, country, filter, the stories row and the "top 9" bar). The
 * first {@link #TOP9_COUNT} items are the week's top photos: they follow the header while the top
 * 9 is open and are skipped while it is closed; after them comes a row of recommended stories and
 * users. Own ads ({@link #ownAds}, item index to drawable) are full-width rows placed before the
 * item with that index. {@link ItemViewHolder#getRealPosition()} maps a row back to its item.
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The timeline adapters keep their own types apart from these (99, 1010, 1011).
     */
    protected static final int VIEW_TYPE_ITEM = 0;
    protected static final int VIEW_TYPE_LOADING = 2;
    protected static final int VIEW_TYPE_TOP_HEADER = 3;
    protected static final int VIEW_TYPE_RECOMMENDED = 4;
    protected static final int VIEW_TYPE_AD = 5;

    /**
     * The default list starts with this many top photos (GalleryFragment loads them first).
     */
    public static final int TOP9_COUNT = 9;

    private static final int NO_POSITION = -1;

    protected final List<GalleryItem> items;
    protected final Context context;
    protected GalleryOnItemClickListener listener;
    protected int spanCount = 3;
    protected int maxWidth = 0;
    /**
     * When set, items are loaded as centre-cropped squares here; subclasses clear it to load
     * their images themselves.
     */
    protected boolean defaultImgLoad = true;
    protected boolean hasFilters = false;

    public BlogHeaderListener headerListener;
    /**
     * Story users of the header's stories row: index 0 is the signed-in user, index 1 the "around
     * the world" slot. Shared with the list fragment, which fills it.
     */
    public List<UserInfo> stories;
    public final List<StoryItem> recommendedStories = new ArrayList<>();
    public final List<UserInfo> recommendedCountry = new ArrayList<>();
    public final List<UserInfo> recommendedWorld = new ArrayList<>();
    /**
     * Own ads: item index to ad drawable; the ad row shows before that item.
     */
    public final Map<Integer, Integer> ownAds = new HashMap<>();
    /**
     * The signed-in user, for the "add story" cell of the recommended stories.
     */
    public UserInfo userInfo;

    private final boolean withTag;
    private final StoriesUsersAdapter.StoryUserClickListener storyUserClickListener;

    private boolean header = false;
    private boolean top9Open = true;
    private int region = 2;
    private String countryName = "";
    private List<String> countryISO = new ArrayList<>();

    private StoriesUsersAdapter storiesAdapter;
    private int loadingPosition = NO_POSITION;

    /**
     * Row layout of the header mode, rebuilt by getItemCount: the type of each row and, for item
     * and ad rows, the item index.
     */
    private int[] rowTypes = new int[0];
    private int[] rowItems = new int[0];

    public GalleryAdapter(List<GalleryItem> items, Context context) {
        this(items, context, false, null);
    }

    /**
     * @param withTag                whether the list shows photos tagged with a place; each cell
     *                               then names the place
     * @param storyUserClickListener receives the clicks of the header's stories row
     */
    public GalleryAdapter(List<GalleryItem> items, Context context, boolean withTag, StoriesUsersAdapter.StoryUserClickListener storyUserClickListener) {
        this.items = items;
        this.context = context;
        this.withTag = withTag;
        this.storyUserClickListener = storyUserClickListener;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            maxWidth = size.x;
        }
    }

    public void setOnItemClickListener(GalleryOnItemClickListener listener) {
        this.listener = listener;
    }

    public void setHasFilters(boolean hasFilters) {
        this.hasFilters = hasFilters;
    }

    /**
     * Divides the manager's spans into `columns` columns; header, loading, ad and recommended rows
     * take the full width.
     */
    public void setLayoutManager(final GridLayoutManager manager, int columns) {
        this.spanCount = Math.max(1, columns);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = getItemViewType(position);
                if (type == VIEW_TYPE_LOADING || type == VIEW_TYPE_TOP_HEADER || type == VIEW_TYPE_RECOMMENDED || type == VIEW_TYPE_AD) {
                    return manager.getSpanCount();
                }
                // Items (subclass item types included) share a row: with 6 grid spans and 3
                // columns each takes 2.
                return Math.max(1, manager.getSpanCount() / spanCount);
            }
        });
    }

    /**
     * Turns on the header of the default list and sets whether the top 9 is open.
     */
    public void top9(boolean open) {
        header = true;
        top9Open = open;
        notifyDataSetChanged();
    }

    /**
     * Whether the top 9 (and with it the recommendations) is shown.
     */
    public boolean isTop9() {
        return header && top9Open;
    }

    /**
     * Region 1 is national (the countries given), 2 is the world.
     */
    public void setUpHeader(int region, String countryName, List<String> countryISO) {
        this.region = region;
        this.countryName = countryName == null ? "" : countryName;
        this.countryISO = countryISO == null ? new ArrayList<>() : new ArrayList<>(countryISO);
        header = true;
        notifyDataSetChanged();
    }

    /**
     * Tells the header's stories row that `count` users were appended to {@link #stories}.
     */
    public void notifyStoryUsersAdded(int count) {
        if (storiesAdapter != null && stories != null && count > 0) {
            storiesAdapter.notifyItemRangeInserted(stories.size() - count, count);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Shows (true) or removes (false) a loading row after the items. The row is a null entry at
     * the end of the list, as the fragments expect.
     */
    public void loading(boolean state) {
        if (state && !items.isEmpty() && items.get(items.size() - 1) != null) {
            loadingPosition = items.size();
            items.add(null);
            notifyDataSetChanged();
        } else if (!state && !items.isEmpty()) {
            if (loadingPosition != NO_POSITION && loadingPosition < items.size() && items.get(loadingPosition) == null) {
                items.remove(loadingPosition);
                notifyDataSetChanged();
            }
        }

        if (!state) {
            loadingPosition = NO_POSITION;
        }
    }

    // ---- rows -------------------------------------------------------------------------------

    private boolean identityRows() {
        return !header && ownAds.isEmpty();
    }

    private void buildRows() {
        List<int[]> rows = new ArrayList<>();
        int start = 0;
        if (header) {
            rows.add(new int[]{VIEW_TYPE_TOP_HEADER, NO_POSITION});
            int top = Math.min(TOP9_COUNT, items.size());
            if (top9Open) {
                for (int i = 0; i < top; i++) {
                    addItemRow(rows, i);
                }
                if (!recommendedStories.isEmpty() || !recommendedCountry.isEmpty() || !recommendedWorld.isEmpty()) {
                    rows.add(new int[]{VIEW_TYPE_RECOMMENDED, NO_POSITION});
                }
            }
            start = top;
        }
        for (int i = start; i < items.size(); i++) {
            addItemRow(rows, i);
        }
        // An ad placed after the last item.
        if (ownAds.containsKey(items.size())) {
            rows.add(new int[]{VIEW_TYPE_AD, items.size()});
        }

        rowTypes = new int[rows.size()];
        rowItems = new int[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            rowTypes[i] = rows.get(i)[0];
            rowItems[i] = rows.get(i)[1];
        }
    }

    private void addItemRow(List<int[]> rows, int index) {
        if (ownAds.containsKey(index)) {
            rows.add(new int[]{VIEW_TYPE_AD, index});
        }
        rows.add(new int[]{items.get(index) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM, index});
    }

    /**
     * Item index shown at an adapter position, or -1 for rows without an item.
     */
    protected int getItemIndex(int position) {
        if (identityRows()) {
            return position;
        }
        if (position < 0 || position >= rowTypes.length) {
            return NO_POSITION;
        }
        return rowTypes[position] == VIEW_TYPE_AD ? NO_POSITION : rowItems[position];
    }

    @Override
    public int getItemCount() {
        if (identityRows()) {
            return items.size();
        }
        buildRows();
        return rowTypes.length;
    }

    @Override
    public int getItemViewType(int position) {
        if (identityRows()) {
            return position < items.size() && items.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
        }
        if (position < 0 || position >= rowTypes.length) {
            return VIEW_TYPE_LOADING;
        }
        return rowTypes[position];
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_TOP_HEADER) {
            return new TopHeaderViewHolder(inflater.inflate(R.layout.gallery_list_top_header, parent, false));
        } else if (viewType == VIEW_TYPE_RECOMMENDED) {
            return new RecommendedViewHolder(inflater.inflate(R.layout.gallery_list_recommended, parent, false));
        } else if (viewType == VIEW_TYPE_AD) {
            return new AdViewHolder(inflater.inflate(R.layout.gallery_list_ad_item, parent, false));
        } else if (viewType == VIEW_TYPE_ITEM) {
            // Two columns use cards with margins (GalleryGridItem spaces them), the other grids
            // plain cells with divider lines.
            int layout = spanCount == 2 ? R.layout.gallery_grid_item_card : R.layout.gallery_grid_item;
            return new ItemViewHolder(inflater.inflate(layout, parent, false));
        }
        return new LoadingViewHolder(inflater.inflate(R.layout.gallery_item_loading, parent, false));
    }

    /**
     * Subclasses without a header call this with a list index, which can be -1 or the list size
     * for their own header and footer rows; such rows are left alone.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopHeaderViewHolder) {
            ((TopHeaderViewHolder) holder).bind();
        } else if (holder instanceof RecommendedViewHolder) {
            ((RecommendedViewHolder) holder).bind();
        } else if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bind(identityRows() || position >= rowItems.length ? position : rowItems[position]);
        } else if (holder instanceof ItemViewHolder) {
            int index = getItemIndex(position);
            ((ItemViewHolder) holder).bind(index);
        }
    }

    // ---- holders ----------------------------------------------------------------------------

    /**
     * Item layouts (this adapter's and its subclasses') hold: root_view, a GalleryGridItem
     * (RectangleGalleryGridItem in the one-column timeline layouts); gallery_grid_image, an
     * ImageView (a DynamicDetailPhotoView in gallery_grid_item_1, a DynamicHeightNetworkImageView
     * in gallery_grid_item_1_video); gallery_grid_play, an ImageView; optionally gallery_grid_tag,
     * a TextView.
     */
    protected class ItemViewHolder extends RecyclerView.ViewHolder {
        protected final View rootView;
        /**
         * An ImageView in the grid layouts; the timeline layouts use zoomable or fixed-ratio
         * views in its place.
         */
        protected final View imageView;
        protected final ImageView play;
        private final TextView tag;

        public ItemViewHolder(View itemView) {
            super(itemView);
            View root = itemView.findViewById(R.id.root_view);
            rootView = root != null ? root : itemView;
            imageView = itemView.findViewById(R.id.gallery_grid_image);
            play = itemView.findViewById(R.id.gallery_grid_play);
            tag = itemView.findViewById(R.id.gallery_grid_tag);

            rootView.setOnClickListener(v -> click());
        }

        /**
         * Item index of this row at the moment of the call, so clicks stay right after the list
         * shifts.
         */
        public int getRealPosition() {
            return getItemIndex(getAdapterPosition());
        }

        public void click() {
            int index = getRealPosition();
            if (listener != null && index >= 0 && index < items.size() && items.get(index) != null) {
                listener.onClick(imageView != null ? imageView : rootView, index);
            }
        }

        void bind(int index) {
            if (index < 0 || index >= items.size()) {
                return;
            }
            GalleryItem item = items.get(index);

            if (imageView != null) {
                ViewCompat.setTransitionName(imageView, "item_" + index);
            }

            if (rootView instanceof GalleryGridItem) {
                boolean top9 = header && index < TOP9_COUNT;
                // Top 9 cells count from the start of the list; the others from the first item
                // after the top 9, so each block fills whole rows.
                int blockIndex = header && !top9 ? index - Math.min(TOP9_COUNT, items.size()) : index;
                int blockSize = header ? (top9 ? Math.min(TOP9_COUNT, items.size()) : items.size() - Math.min(TOP9_COUNT, items.size())) : items.size();
                int inRow = (blockIndex % spanCount) + 1;
                boolean firstRow = blockIndex < spanCount;
                boolean lastRow = blockSize - ((blockSize - 1) % spanCount + 1) <= blockIndex;
                boolean exist = item != null;
                boolean existLeft = blockIndex == 0 || items.get(index - 1) != null;
                ((GalleryGridItem) rootView).setSpan(spanCount);
                ((GalleryGridItem) rootView).setPosition(inRow, firstRow, lastRow, exist, existLeft, top9);
            }

            if (play != null) {
                play.setVisibility(item != null && item.getType() == GalleryItem.TYPE_VIDEO ? View.VISIBLE : View.GONE);
            }

            if (tag != null) {
                if (withTag && item != null && item.getTagName() != null && !item.getTagName().isEmpty()) {
                    tag.setText(item.getTagName());
                    tag.setVisibility(View.VISIBLE);
                } else {
                    tag.setVisibility(View.GONE);
                }
            }

            if (defaultImgLoad && imageView instanceof ImageView) {
                if (item == null) {
                    ((ImageView) imageView).setImageResource(0);
                } else {
                    int size = Math.max(1, maxWidth / spanCount);
                    GlideApp.with(context).load(item.getImage()).centerCrop().override(size, size).into((ImageView) imageView);
                }
            }
        }
    }

    protected static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View view) {
            super(view);
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;

        AdViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.gallery_ad_image);
        }

        void bind(int index) {
            Integer drawable = ownAds.get(index);
            image.setImageResource(drawable != null ? drawable : 0);
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAd(index);
                }
            });
        }
    }

    private class TopHeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView world;
        private final TextView country;
        private final ImageView countryFlag;
        private final View countryChange;
        private final ImageView filter;
        private final View filterLabelContainer;
        private final TextView filterLabel;
        private final View filterCancel;
        private final View storiesContainer;
        private final View storiesAll;
        private final RecyclerView storiesRecycler;
        private final TextView top9Toggle;

        TopHeaderViewHolder(View view) {
            super(view);
            world = view.findViewById(R.id.gallery_header_world);
            country = view.findViewById(R.id.gallery_header_country);
            countryFlag = view.findViewById(R.id.gallery_header_country_flag);
            countryChange = view.findViewById(R.id.gallery_header_country_change);
            filter = view.findViewById(R.id.gallery_header_filter);
            filterLabelContainer = view.findViewById(R.id.gallery_header_filter_container);
            filterLabel = view.findViewById(R.id.gallery_header_filter_label);
            filterCancel = view.findViewById(R.id.gallery_header_filter_cancel);
            storiesContainer = view.findViewById(R.id.gallery_header_stories_container);
            storiesAll = view.findViewById(R.id.gallery_header_stories_all);
            storiesRecycler = view.findViewById(R.id.gallery_header_stories);
            top9Toggle = view.findViewById(R.id.gallery_header_top9_toggle);

            storiesRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            storiesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // The next page of story users is asked for 5 users before the end.
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (storyUserClickListener != null && manager != null && dx > 0
                            && manager.findLastVisibleItemPosition() >= manager.getItemCount() - 5) {
                        storyUserClickListener.loadMoreStoryUsers();
                    }
                }
            });

            world.setOnClickListener(v -> switchRegion(2));
            country.setOnClickListener(v -> switchRegion(1));
            View.OnClickListener change = v -> {
                if (headerListener != null) {
                    headerListener.changeCountry();
                }
            };
            countryChange.setOnClickListener(change);
            countryFlag.setOnClickListener(change);
            filter.setOnClickListener(v -> {
                if (headerListener != null) {
                    headerListener.onFilter();
                } else if (listener != null) {
                    listener.onFilter();
                }
            });
            filterCancel.setOnClickListener(v -> {
                if (listener != null) {
                    listener.cancelFilters();
                }
            });
            storiesAll.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onShowStories();
                }
            });
            top9Toggle.setOnClickListener(v -> {
                top9Open = !top9Open;
                if (listener != null) {
                    listener.top9HideOpen(top9Open);
                }
                notifyDataSetChanged();
            });
        }

        private void switchRegion(int newRegion) {
            if (region == newRegion) {
                return;
            }
            region = newRegion;
            bindRegion();
            if (headerListener != null) {
                headerListener.onRegionSwitch(region);
            }
        }

        private void bindRegion() {
            world.setSelected(region != 1);
            country.setSelected(region == 1);
            world.setTextColor(region != 1 ? Color.WHITE : Color.parseColor("#1E6091"));
            country.setTextColor(region == 1 ? Color.WHITE : Color.parseColor("#1E6091"));
            world.setBackgroundColor(region != 1 ? Color.parseColor("#1E6091") : Color.TRANSPARENT);
            country.setBackgroundColor(region == 1 ? Color.parseColor("#1E6091") : Color.TRANSPARENT);
        }

        void bind() {
            bindRegion();
            if (countryName != null && !countryName.isEmpty()) {
                country.setText(countryName);
            } else {
                country.setText(R.string.gallery_header_national);
            }
            if (!countryISO.isEmpty() && countryISO.get(0) != null) {
                GlideApp.with(context)
                        .load(Uri.parse("file:///android_asset/flags/" + countryISO.get(0).toLowerCase(Locale.ROOT) + ".png"))
                        .dontAnimate()
                        .into(countryFlag);
            }

            filter.setImageResource(hasFilters ? R.drawable.menu_filter_clicked : R.drawable.menu_ic_filter);
            String label = listener != null ? listener.getFiltersLabel() : null;
            if (hasFilters && label != null && !label.isEmpty()) {
                filterLabel.setText(label);
                filterLabelContainer.setVisibility(View.VISIBLE);
            } else {
                filterLabelContainer.setVisibility(View.GONE);
            }

            if (stories == null || stories.isEmpty() || storyUserClickListener == null) {
                storiesContainer.setVisibility(View.GONE);
            } else {
                storiesContainer.setVisibility(View.VISIBLE);
                if (storiesAdapter == null) {
                    storiesAdapter = new StoriesUsersAdapter(stories, storyUserClickListener);
                }
                if (storiesRecycler.getAdapter() != storiesAdapter) {
                    storiesRecycler.setAdapter(storiesAdapter);
                } else {
                    storiesAdapter.notifyDataSetChanged();
                }
            }

            top9Toggle.setText(top9Open ? R.string.gallery_header_top9_hide : R.string.gallery_header_top9_show);
        }
    }

    private class RecommendedViewHolder extends RecyclerView.ViewHolder {
        private final View storiesContainer;
        private final RecyclerView storiesRecycler;
        private final View countryContainer;
        private final RecyclerView countryRecycler;
        private final View worldContainer;
        private final RecyclerView worldRecycler;

        RecommendedViewHolder(View view) {
            super(view);
            storiesContainer = view.findViewById(R.id.gallery_recommended_stories_container);
            storiesRecycler = view.findViewById(R.id.gallery_recommended_stories);
            countryContainer = view.findViewById(R.id.gallery_recommended_country_container);
            countryRecycler = view.findViewById(R.id.gallery_recommended_country);
            worldContainer = view.findViewById(R.id.gallery_recommended_world_container);
            worldRecycler = view.findViewById(R.id.gallery_recommended_world);
            storiesRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            countryRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            worldRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }

        void bind() {
            storiesContainer.setVisibility(recommendedStories.isEmpty() ? View.GONE : View.VISIBLE);
            storiesRecycler.setAdapter(new RecommendedStoriesGalleryAdapter(recommendedStories, new RecommendedStoriesGalleryAdapter.RecommendedCallback() {
                @Override
                public void onUserClick(UserInfo user, boolean avatar) {
                    if (headerListener != null) {
                        headerListener.onUserClick(user, avatar);
                    }
                }

                @Override
                public void onStoryClick(int position) {
                    if (storyUserClickListener != null) {
                        storyUserClickListener.onRecommendedClick(position);
                    }
                }

                @Override
                public void onAddStory() {
                    if (storyUserClickListener != null) {
                        storyUserClickListener.onAddStory();
                    }
                }
            }, userInfo));

            bindUsers(countryContainer, countryRecycler, recommendedCountry);
            bindUsers(worldContainer, worldRecycler, recommendedWorld);
        }

        private void bindUsers(View container, RecyclerView recycler, List<UserInfo> users) {
            container.setVisibility(users.isEmpty() ? View.GONE : View.VISIBLE);
            final RecyclerView.Adapter<?>[] adapter = new RecyclerView.Adapter<?>[1];
            adapter[0] = new RecommendedUsersGalleryAdapter(users, new RecommendedUsersGalleryAdapter.RecommendedCallback() {
                @Override
                public void onUserClick(UserInfo user, boolean avatar) {
                    if (headerListener != null) {
                        headerListener.onUserClick(user, avatar);
                    }
                }

                @Override
                public void onFollowClick(UserInfo info) {
                    if (headerListener != null) {
                        headerListener.follow(info);
                    }
                    // The endpoint toggles the follow; the local flag follows it: 1 - 1 = 0 and
                    // 1 - 0 = 1.
                    info.setFavourite(Math.abs(info.getFavourite() - 1));
                    int index = users.indexOf(info);
                    if (index >= 0) {
                        adapter[0].notifyItemChanged(index);
                    }
                }
            });
            recycler.setAdapter(adapter[0]);
        }
    }
}
