/*
 * Shows marketplace listings in a RecyclerView, with an optional search and filter header at the
 * top, a loading row while more results arrive, and a no-results row when the list is empty and
 * nothing is loading. The header flag and loadingPosition decide the row count and each row's view
 * type, and realPos shifts adapter positions past the header so they index bazzarItems. While
 * loading, a null entry is appended to bazzarItems as a placeholder and later stripped. The header
 * reads shared HeaderParams and forwards user actions to headerListener.
 */
package cz.pritanex.pritanex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.BazzarItemClickListener;
import cz.pritanex.pritanex.model.BazzarCategory;
import cz.pritanex.pritanex.model.BazzarItem;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Items at even list indices get the left layout and odd indices the right one, so the grid
 * alternates between the two.
 */
public class BazzarAdapter extends ABazzarAdapter<RecyclerView.ViewHolder> {


    /**
     * Value animatedPosition returns to once the row registered through notifyItemAnimated has
     * been rebound.
     */
    private static final int NO_ANIMATION = -1;
    public BazzarHeadListener headerListener;
    protected boolean header = false;
    /**
     * List index of the loading placeholder, or -1 when not loading; 0 while loading into an empty
     * list, which hides the no-results row without adding a placeholder.
     */
    protected int loadingPosition = -1;
    /**
     * Replaced as a whole by setUpHeader; the header holder reads it on every bind and writes the
     * trimmed search text back into it.
     */
    private HeaderParams headerParams = new HeaderParams();
    private int maxWidth;
    private final int maxHeight;
    private int animatedPosition = -1;

    private final Activity activity;
    protected List<BazzarItem> bazzarItems;
    protected BazzarItemClickListener clickListener;

    public BazzarAdapter(List<BazzarItem> bazzarItems, Activity activity, BazzarItemClickListener clickListener) {
        this.bazzarItems = bazzarItems;
        this.activity = activity;
        this.clickListener = clickListener;

        // Screen width in pixels becomes the image width passed to Glide; if no window service is
        // returned, maxWidth stays 0.
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            this.maxWidth = size.x;
        }
        // Converts 270dp to pixels for the image height, e.g. 540px at density 2.0.
        this.maxHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                270,
                activity.getResources().getDisplayMetrics());
    }


    @Override
    public int getItemViewType(int position) {
        // Cases are checked in order: header, no-results, then the list index. For example, with a
        // header and four items plus a trailing null placeholder, position 5 maps to index 4,
        // which is null, so it is a loading row; position 3 maps to index 2, which is even, so it
        // is a left item.
        if (position == 0 && header) {
            return VIEW_TYPE_HEADER;
        }

        // Any position gets the no-results type when the list is empty and no load is pending;
        // getItemCount allows only one such row.
        if (bazzarItems.size() == 0 && loadingPosition == -1) {
            return VIEW_TYPE_NO_RESULTS;
        }

        int realPos = realPos(position);

        if (realPos >= bazzarItems.size()) {
            return VIEW_TYPE_LOADING;
        }

        if (bazzarItems.get(realPos) != null) {
            return (realPos % 2 == 0) ? VIEW_TYPE_ITEM_LEFT : VIEW_TYPE_ITEM_RIGHT;
        }
        return VIEW_TYPE_LOADING;
    }

    /**
     * Header present: adapter position 1 is list index 0.
     */
    protected int realPos(int position) {
        return header ? position - 1 : position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types: VIEW_TYPE_ITEM_LEFT and VIEW_TYPE_ITEM_RIGHT are item rows, then the header,
        // loading and no-results rows.
        if (viewType == VIEW_TYPE_ITEM_LEFT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bazzar_list_item_left, parent, false);
            return new ItemViewHolder(view);
        }
        if (viewType == VIEW_TYPE_ITEM_RIGHT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bazzar_list_item_right, parent, false);
            return new ItemViewHolder(view);
        }
        if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bazzar_item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bazzar_main_header, parent, false);
            return new HeaderViewHolder(view);
        }
        if (viewType == VIEW_TYPE_NO_RESULTS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bazzar_no_results, parent, false);
            return new NoResultsViewHolder(view);
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // Only item holders index bazzarItems, so header, loading and no-results rows never
            // reach a null entry here.
            final int realPos = realPos(position);
            final BazzarItem item = bazzarItems.get(realPos);

            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.name.setText(item.getName());
            itemHolder.price.setText(item.getPrice() + " " + item.getCurrency());
            // The transition name is unique per list index so a shared-element transition can find
            // this image.
            ViewCompat.setTransitionName(itemHolder.image, "bazzar_" + realPos);

            // The first type entry decides the thumbnail source: 1 loads the first image, anything
            // else uses the first video's YouTube preview, or clears the recycled image when there
            // is no video.
            if (item.getTypes().get(0) == 1) {
                GlideApp.with(activity).load(item.getImages().get(0))
                        .override(maxWidth, maxHeight)
                        .into(itemHolder.image);
            } else {
                if (item.getVideoIds().size() > 0) {
                    String youTubeUrlImage = "https://img.youtube.com/vi/" + item.getVideoIds().get(0) + "/hqdefault.jpg";
                    GlideApp.with(activity).load(youTubeUrlImage)
                            .override(maxWidth, maxHeight)
                            .into(itemHolder.image);
                } else {
                    // Clearing is needed because a recycled holder would otherwise keep the
                    // previous item's picture.
                    GlideApp.with(activity).clear(itemHolder.image);
                }
            }


            // Positions are read when the tap happens, not captured at bind, so the callback gets
            // the right item even after rows move without a rebind.
            itemHolder.itemContainer.setOnClickListener(view -> {
                clickListener.onBazzarItemClick(bazzarItems.get(realPos(itemHolder.getAdapterPosition())),
                        realPos(itemHolder.getAdapterPosition())
                );
            });
            // Makes the registered animation one-shot: after that row is rebound, the marker is
            // reset.
            if (realPos == animatedPosition) {
                animatedPosition = NO_ANIMATION;
            }
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.bind();
        }
    }


    @Override
    public int getItemCount() {
        // Items plus the header plus one no-results row. For example, 10 items with a header gives
        // 11; an empty, idle list with a header gives 2.
        return (bazzarItems.size() + (header ? 1 : 0)) + ((bazzarItems.size() == 0 && loadingPosition == -1) ? 1 : 0);
    }

    /**
     * @param invalidate invalidate to avoid using notifyItem methods to set loading, instead do it using notifyDataSetChanged
     */
    @Override
    public void loading(boolean loading, boolean invalidate) {

        // Appends a null placeholder only if the list is non-empty and its last entry is not
        // already null, so repeated calls never add two loading rows. The inserted row's adapter
        // position is shifted by one for the header.
        if (loading && (bazzarItems).size() > 0 && (bazzarItems).get((bazzarItems).size() - 1) != null) {
            (loadingPosition) = (bazzarItems).size();
            (bazzarItems).add(null);
            if (!invalidate) notifyItemInserted((bazzarItems).size() - 1 + (header ? 1 : 0));
        } else if (!loading && (bazzarItems).size() > 0 && (loadingPosition) > 0 && (loadingPosition) < (bazzarItems).size()) {
            // All nulls are stripped, not just the one at loadingPosition.
            removeLoadings();
            if (!invalidate) notifyDataSetChanged();
            (loadingPosition) = -1;

        } else if (loading && (bazzarItems).isEmpty()) {
            (loadingPosition) = 0;
        }

        // Whatever branch ran, stopping a load always leaves loadingPosition at -1.
        if (!loading && (loadingPosition) != -1) (loadingPosition) = -1;

        if (invalidate) {
            notifyDataSetChanged();
        }
    }

    /**
     * An Iterator is used because removing from the list inside a for-each loop would throw
     * ConcurrentModificationException.
     */
    private void removeLoadings() {
        Iterator<BazzarItem> it = bazzarItems.iterator();
        while (it.hasNext()) {
            BazzarItem value = it.next();
            if (value == null) it.remove();
        }
    }


    /**
     * Register position for later animation
     */
    @Override
    public void notifyItemAnimated(int viewHolderPosition) {
        // Callers pass the list index (the position reported by the item click). It is stored as
        // is and shifted past the header for the adapter notification.
        animatedPosition = viewHolderPosition;
        // The header offset is applied only to the notification; animatedPosition keeps the list
        // index that onBindViewHolder compares against.
        notifyItemChanged(viewHolderPosition + (header ? 1 : 0));
    }


    /**
     * Callbacks from the header and no-results rows; every call site in this adapter checks
     * headerListener for null first except the subcategory change.
     */
    public interface BazzarHeadListener {


        void onSubcategoriesChange(String subcatSelection);

        void onFilterClick();

        /**
         * Decides whether the marketplace button is shown on each header bind.
         */
        boolean isCZUser();

        void onCategoriesClick();

        void onSearchChanged(String search);

        void onCountryClick();

        void onResetFilters();

        void onResetCategory();

        void goToMarketplace();

        void restartFilters();
    }

    /**
     * State the header renders. search starts empty so the watcher and bindSearch can compare
     * against it without null checks. categoryIds is the semicolon-separated selection passed to
     * the category adapter.
     */
    public static class HeaderParams {
        public String search = "";
        public String countryISO, categoryIds;
        public Long parentCategoryId;
        public String countryName;
        public String parentCategoryName;
        public boolean hasFilters = false;
        public List<BazzarCategory> categories;

        public HeaderParams() {
            this.countryName = "";
        }

    }


    /**
     * The first call inserts the header at position 0, which shifts every item by one through
     * realPos; later calls only rebind row 0 with the new params.
     */
    public void setUpHeader(HeaderParams params) {
        this.headerParams = params;
        if (header) {
            notifyItemChanged(0);
        } else {
            header = true;
            notifyItemInserted(0);
        }

    }


    protected static class ItemViewHolder extends RecyclerView.ViewHolder {


        private final ConstraintLayout itemContainer;
        private final ImageView image;
        private final TextView name, price;

        ItemViewHolder(View view) {
            super(view);
            this.itemContainer = view.findViewById(R.id.bazzar_list_item_container);
            this.image = view.findViewById(R.id.bazzar_list_item_image);
            this.name = view.findViewById(R.id.bazzar_list_item_name);
            this.price = view.findViewById(R.id.bazzar_list_item_price);

        }


    }

    /**
     * Non-static so it can read headerParams, headerListener and activity from the adapter.
     * Listeners that do not depend on params are attached once in the constructor; the rest are
     * attached in bind.
     */
    protected class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView countryBtn, categoryBtn;
        private final LinearLayout filterContainer;
        private final LinearLayout countryContainer;
        private final LinearLayout categoryContainer;
        private final ImageButton clearSearch;
        private final ImageButton searchIcon;
        private final RecyclerView recyclerView;
        private final BazzarCategoryAdapter adapter;
        private final EditText searchInput;
        private final LinearLayout searchContainer;
        private final ImageView countryIcon;
        private final ImageView categoryIcon;
        private final ImageView categoryIcon2;
        private final ImageView filterIcon;
        private final ImageButton refreshFilter;
        private final ImageButton refreshCategory;
        private final LinearLayout marketplaceBtn;

        HeaderViewHolder(View view) {
            super(view);
            this.searchContainer = view.findViewById(R.id.search_container);
            this.searchInput = view.findViewById(R.id.search_input);
            this.searchIcon = view.findViewById(R.id.search_icon);
            this.clearSearch = view.findViewById(R.id.search_clear_icon);
            this.countryContainer = view.findViewById(R.id.country_container);
            this.countryBtn = view.findViewById(R.id.country_btn);
            this.countryIcon = view.findViewById(R.id.country_flag);
            this.filterContainer = view.findViewById(R.id.filter_container);
            this.filterIcon = view.findViewById(R.id.filter_icon);
            this.categoryContainer = view.findViewById(R.id.category_container);
            this.categoryIcon = view.findViewById(R.id.category_icon);
            this.categoryIcon2 = view.findViewById(R.id.category_icon2);
            this.categoryBtn = view.findViewById(R.id.category_btn);
            this.recyclerView = view.findViewById(R.id.category_recycler);
            this.refreshFilter = view.findViewById(R.id.filter_refresh);
            this.refreshCategory = view.findViewById(R.id.category_refresh);
            this.marketplaceBtn = view.findViewById(R.id.marketplace_btn);


            this.searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // The trimmed text is compared with the stored search, so the setText call
                    // inside bindSearch, which writes that same value, does not fire
                    // onSearchChanged again. Without a listener the text is not stored.
                    String value = editable.toString().trim();
                    if (headerListener != null && !value.equals((headerParams.search))) {
                        (headerParams.search) = value;
                        headerListener.onSearchChanged((headerParams.search));
                        bindSearch();
                    }

                }
            });


            this.marketplaceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (headerListener != null) {
                        headerListener.goToMarketplace();
                    }
                }
            });
            this.recyclerView
                    .setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

            // Turns the selected id set into a semicolon-delimited string with leading and
            // trailing separators, e.g. ids 3 and 7 give ";3;7;" (in HashSet order) and an empty
            // set gives ";".
            adapter = new BazzarCategoryAdapter(new ArrayList<>(), activity, "", subcatBuilder -> {
                StringBuilder subcatSelection = new StringBuilder();
                subcatSelection.append(";");
                for (Long value : subcatBuilder) {
                    subcatSelection.append(value.toString()).append(";");
                }
                headerListener.onSubcategoriesChange(subcatSelection.toString());
            });
            // The category adapter starts with an empty list and empty ids; bindCategories fills
            // it.
            this.recyclerView.setAdapter(adapter);

        }


        /**
         * Styling depends on the trimmed search while the clear button depends on the raw value,
         * so a search of only spaces keeps the inactive style but shows the clear button.
         */
        private void bindSearch() {

            this.searchContainer.setBackgroundResource(headerParams.search.trim().isEmpty() ?
                    R.drawable.bazzar_search_input : R.drawable.bazzar_search_input_active);
            this.searchIcon.setBackgroundResource(headerParams.search.trim().isEmpty() ?
                    R.drawable.bazzar_input : R.drawable.bazzar_active);
            if (headerParams.search.isEmpty()) {
                this.clearSearch.setVisibility(View.GONE);
            } else {
                this.clearSearch.setVisibility(View.VISIBLE);
            }


            // The text is rewritten only when it differs, so bindSearch does not reset the cursor
            // while the user is typing; after a rewrite the cursor goes to the end.
            if (!searchInput.getText().toString().equals(headerParams.search)) {
                searchInput.setText(headerParams.search);
                searchInput.setSelection(headerParams.search.length());
            }
        }


        private void bindCategories() {

            // With no categories the subcategory strip is hidden and the inner adapter keeps its
            // old data.
            if (headerParams.categories == null || headerParams.categories.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                // Ids must be set before the notify so the rebound chips show the current
                // selection.
                adapter.setIds(headerParams.categoryIds);
                adapter.setCategories(headerParams.categories);
                adapter.notifyDataSetChanged();
            }

        }

        /**
         * Runs on every header bind, re-applying styles and reattaching click listeners from the
         * current headerParams.
         */
        private void bind() {

            bindSearch();
            bindCategories();


            this.filterIcon.setImageResource(headerParams.hasFilters ? R.drawable.menu_filter_clicked :
                    R.drawable.menu_ic_filter);

            this.filterContainer.setBackgroundResource(headerParams.hasFilters ?
                    R.drawable.bazzar_input_active : R.drawable.bazzar_input);

            this.refreshFilter.setVisibility(headerParams.hasFilters ? View.VISIBLE : View.GONE);


            this.countryContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (headerListener != null) {
                        headerListener.onCountryClick();
                    }
                }
            });

            this.filterContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (headerListener != null) {
                        headerListener.onFilterClick();
                    }
                }
            });

            this.categoryContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (headerListener != null) {
                        headerListener.onCategoriesClick();
                    }
                }
            });


            this.clearSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clearing goes through the TextWatcher, which stores the empty search and
                    // notifies the listener.
                    searchInput.setText("");
                }
            });

            this.refreshFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (headerListener != null) {
                        headerListener.onResetFilters();
                    }
                }
            });

            this.refreshCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (headerListener != null) {
                        headerListener.onResetCategory();
                    }
                }
            });


            // The flag is read from the app assets by lowercase ISO code, e.g. "CZ" loads
            // flags/cz.png. With no code, the previous flag and label stay.
            if (headerParams.countryISO != null) {
                GlideApp.with(activity.getApplicationContext())
                        .load(Uri.parse("file:///android_asset/flags/" + headerParams.countryISO.toLowerCase(Locale.ROOT) + ".png"))
                        .dontAnimate()
                        .into(countryIcon);

                countryBtn.setText(headerParams.countryISO.toUpperCase());
            }


            if (headerParams.parentCategoryId != null) {
                // The drawable is looked up by name from the parent id, e.g. id 12 resolves
                // ic_bazzar_12_blue; getIdentifier returns 0 when there is no such drawable.
                categoryIcon.setImageResource(activity.getResources().getIdentifier("ic_bazzar_" + headerParams.parentCategoryId + "_blue",
                        "drawable", activity.getPackageName()));
                categoryIcon.setVisibility(View.VISIBLE);
                categoryBtn.setText(headerParams.parentCategoryName);
                categoryContainer.setBackgroundResource(R.drawable.bazzar_input_active);
                categoryIcon2.setVisibility(View.GONE);
                refreshCategory.setVisibility(View.VISIBLE);
            } else {
                categoryIcon.setVisibility(View.GONE);
                categoryBtn.setText(R.string.blog_filter_category);
                categoryContainer.setBackgroundResource(R.drawable.bazzar_input);
                categoryIcon2.setVisibility(View.VISIBLE);
                refreshCategory.setVisibility(View.GONE);
            }

            // Without a listener the marketplace button keeps whatever visibility it had.
            if (headerListener != null) {

                this.marketplaceBtn.setVisibility(headerListener.isCZUser() ? View.VISIBLE : View.GONE);
            }
        }


    }

    protected class NoResultsViewHolder extends RecyclerView.ViewHolder {
        NoResultsViewHolder(View view) {
            super(view);


            LinearLayout restartView = view.findViewById(R.id.restart);
            restartView.setOnClickListener(v -> {
                if (headerListener != null) {
                    headerListener.restartFilters();
                }
            });

        }

    }

    /**
     * Only shows a progress bar; onBindViewHolder does not bind it.
     */
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        private LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.bazzar_list_item_loading);
        }
    }


}
