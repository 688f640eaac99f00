/*
 * Lays out favourite GPS places as one flat RecyclerView list. It starts with a single top header
 * row holding section filter cards, then gives each map entry a section header row followed by
 * that section's items. getItemViewType, getItemAtPosition and getSectionHeaderAtPosition all map
 * a flat position back into the map with the same walk. They agree only while the map yields its
 * entries in the same order on every iteration. Item rows load a picture or video thumbnail plus a
 * country flag, and pass item and delete clicks to the listener; the header cards report the
 * chosen section through onFilter.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.GpsFavItemClickListener;
import cz.pritanex.pritanex.model.GpsItem;
import cz.pritanex.pritanex.model.GpsSection;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FavGPSAdapter extends ABlogAdapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    protected final int VIEW_TYPE_ITEM = 0;
    protected final int VIEW_TYPE_LOADING = 1;
    protected final int VIEW_TYPE_SECTION_HEADER = 2;
    protected final int VIEW_TYPE_HEADER = 3;

    /**
     * Each section contributes one header row plus one row per item, in map iteration order.
     */
    protected Map<GpsSection, List<GpsItem>> gpsItems;
    private final Context context;
    /**
     * Screen width in pixels, used as the Glide override width; it stays 0 if no WindowManager is
     * returned.
     */
    private int maxWidth;
    private final int maxHeight;
    private Boolean header;
    protected GpsFavItemClickListener clickListener;


    public FavGPSAdapter(Map<GpsSection, List<GpsItem>> gpsItems, Context context, Boolean header, GpsFavItemClickListener clickListener) {
        this.gpsItems = gpsItems;
        this.header = header;
        this.context = context;
        this.clickListener = clickListener;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            this.maxWidth = size.x;
        }
        // 270 dp converted to pixels for this screen, used as the override height.
        this.maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270, context.getResources().getDisplayMetrics());

    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the top header row.
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        }

        // Walks the sections, subtracting each section's size+1 rows until the remainder falls
        // inside one; remainder 0 is its header and 1..size are its items. For example, with
        // sections of 2 and 3 items, position 4 gives remainder 3, which is above 2, so 3-3=0 is
        // the second section's header.
        int processed = position - 1;

        for (Map.Entry<GpsSection, List<GpsItem>> entry : this.gpsItems.entrySet()) {
            if (processed > entry.getValue().size()) {
                processed = processed - (entry.getValue().size()+1);
                continue;
            }

            if (processed == 0) {
                return VIEW_TYPE_SECTION_HEADER;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        // Positions past the last section's rows fall through to the loading type.
        return VIEW_TYPE_LOADING;
    }

    /**
     * Uses the same walk as getItemViewType. The remainder is 1-based within the section, hence
     * get(processed - 1). With a first section of 2 items, position 3 gives remainder 2 and
     * returns that section's second item. Valid only for item positions.
     */
    private GpsItem getItemAtPosition(int position) {
        int processed = position - 1;

        for (Map.Entry<GpsSection, List<GpsItem>> entry : this.gpsItems.entrySet()) {
            if (processed > entry.getValue().size()) {
                processed = processed - (entry.getValue().size()+1);
                continue;
            }

            return entry.getValue().get(processed - 1);
        }

        return null;
    }

    /**
     * Returns the section whose rows contain the position; it is called for section header
     * positions.
     */
    private GpsSection getSectionHeaderAtPosition(int position) {
        int processed = position - 1;

        for (Map.Entry<GpsSection, List<GpsItem>> entry : this.gpsItems.entrySet()) {
            if (processed > entry.getValue().size()) {
                processed = processed - (entry.getValue().size()+1);
                continue;
            }

            return entry.getKey();
        }

        return null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_gps_list_item, parent, false);
            return new FavGPSAdapter.ItemViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_item_loading, parent, false);
            return new FavGPSAdapter.LoadingViewHolder(view);
        } else if (viewType == VIEW_TYPE_SECTION_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_gps_header_list_item, parent, false);
            return new FavGPSAdapter.SectionHeaderViewHolder(view);
        } else if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_gps_header, parent, false);
            return new FavGPSAdapter.HeaderViewHolder(view, this.clickListener);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FavGPSAdapter.ItemViewHolder) {
            GpsItem gps = getItemAtPosition(position);
            final ItemViewHolder itemHolder = (FavGPSAdapter.ItemViewHolder) holder;
            itemHolder.name.setText(gps.getName());
            itemHolder.address.setText(gps.getCity());
            itemHolder.sectionLine.setBackgroundColor(gps.getSection().getColorInt());

            // The transition name is unique per flat position.
            ViewCompat.setTransitionName(itemHolder.image, "blog_" + position);

            // A state-district item with no images gets the local placeholder. Every other item
            // reads its first type code and then either its first image or its first video id, so
            // those lists need at least one element.
            if (gps.getSection() == GpsSection.STATE_DISTRICT && gps.getImages().isEmpty()) {
                        itemHolder.image.setImageResource(R.drawable.gps_placeholder);
            } else {
                if (gps.getTypes().get(0) == 1) {
                    GlideApp.with(context).load(gps.getImages().get(0)).
                            override(maxWidth, maxHeight).
                            placeholder(R.drawable.gps_placeholder).
                            into(itemHolder.image);
                } else {
                    // Builds the YouTube hqdefault thumbnail URL from the first video id.
                    String url = "https://img.youtube.com/vi/"+gps.getVideoIds().get(0)+"/hqdefault.jpg";

                    GlideApp.with(context).load(url).
                            override(maxWidth, maxHeight).
                            placeholder(R.drawable.gps_placeholder).
                            into(itemHolder.image);
                }
            }


            GlideApp.with(context).load(Uri.parse("file:///android_asset/flags/" + gps.getCountry().getIso().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(itemHolder.flag);

            itemHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time because rows may have moved since binding.
                    // The listener receives the flat position minus the top header row, and
                    // NO_POSITION (-1) fails the check as -2.
                    if (itemHolder.getAdapterPosition()-1 >= 0) {
                        clickListener.onGpsItemClick(getItemAtPosition(itemHolder.getAdapterPosition()), itemHolder.getAdapterPosition()-1);
                    }
                }
            });

            // Same position handling as the item click, but reports a delete.
            itemHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemHolder.getAdapterPosition()-1 >= 0) {
                        clickListener.onGpsDeleteClick(getItemAtPosition(itemHolder.getAdapterPosition()), itemHolder.getAdapterPosition()-1);
                    }
                }
            });
        } else if (holder instanceof FavGPSAdapter.SectionHeaderViewHolder) {
            GpsSection sec = getSectionHeaderAtPosition(position);

            final FavGPSAdapter.SectionHeaderViewHolder sectionHolder = (FavGPSAdapter.SectionHeaderViewHolder) holder;
            sectionHolder.icon.setImageResource(sec.outImageResource());
            sectionHolder.title.setText(sec.getTitleString());
        } else if (holder instanceof FavGPSAdapter.HeaderViewHolder) {
            FavGPSAdapter.HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            // The top header row is always bound, but its content is hidden when header is false.
            if (this.header) {
                headerHolder.header.setVisibility(View.VISIBLE);
            } else {
                headerHolder.header.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public int getItemCount() {
        // Starts at 1 for the top header, then adds a header row plus the item rows for each
        // section; sections of 2 and 3 items give 1+3+4 = 8.
        int output = 1;
        for (Map.Entry<GpsSection, List<GpsItem>> entry : this.gpsItems.entrySet()) {
            output += 1+entry.getValue().size();
        }

        return output;
    }

    @Override
    public void loading(boolean isLoading) {

    }

    @Override
    public void notifyItemAnimated(int position) {

    }

    protected static class ItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemContainer;
        private ImageView image;
        private TextView name;
        private TextView address;
        private ImageButton btnDelete;
        private View sectionLine;
        private ImageView flag;

        ItemViewHolder(View view) {
            super(view);
            this.itemContainer = view.findViewById(R.id.blog_list_item_container);
            this.image = view.findViewById(R.id.blog_list_item_image);
            this.name = view.findViewById(R.id.blog_list_item_name);
            this.address = view.findViewById(R.id.blog_list_item_address);
            this.btnDelete = view.findViewById(R.id.manage_blog_delete);
            this.sectionLine = view.findViewById(R.id.section_line);
            this.flag = view.findViewById(R.id.gps_list_item_country);
        }
    }

    private static class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        private SectionHeaderViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.gps_section_header_icon);
            this.title = view.findViewById(R.id.gps_section_header_title);
        }
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        private LoadingViewHolder(View view) {
            super(view);
            this.progressBar = view.findViewById(R.id.blog_list_item_loading);
        }
    }

    /**
     * Owns the six section cards; the card-to-section map lives only in the click listeners
     * created here.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout header;
        protected GpsFavItemClickListener clickListener;

        private int activeBackground = Color.parseColor("#007bff");
        private int inactiveTextColor = Color.parseColor("#585858");

        private HeaderViewHolder(View view, GpsFavItemClickListener clickListener) {
            super(view);
            this.header = view.findViewById(R.id.header);
            this.clickListener = clickListener;

            // Keyed by card view. Iteration order does not matter, because selectSection restyles
            // every card.
            final Map<CardView, GpsSection> section = new HashMap<>();
            section.put(view.findViewById(R.id.gps_add_section_all), GpsSection.ALL);
            section.put(view.findViewById(R.id.gps_add_section_district), GpsSection.STATE_DISTRICT);
            section.put(view.findViewById(R.id.gps_add_section_fishinggrounds), GpsSection.GROUNDS);
            section.put(view.findViewById(R.id.gps_add_section_accommodation), GpsSection.ACCOMMODATION);
            section.put(view.findViewById(R.id.gps_add_section_guide), GpsSection.GUIDE);
            section.put(view.findViewById(R.id.gps_add_section_fishingshop), GpsSection.FISHING_SHOP);

            for (Map.Entry<CardView, GpsSection> entry : section.entrySet()) {
                // Any card's click restyles all cards and reports that card's section.
                entry.getKey().setOnClickListener(view1 -> this.selectSection(entry.getKey(), section));
            }
        }

        /**
         * Finds the clicked card by view id. In non-ALL cards, child 0 of the inner LinearLayout
         * shows when the card is inactive and child 1 when active, and the label is child 2; the
         * ALL card's label is child 0. Only the clicked card triggers onFilter, once per click.
         */
        private void selectSection(CardView cv, Map<CardView, GpsSection> section) {
            for (Map.Entry<CardView, GpsSection> entry : section.entrySet()) {
                LinearLayout layout = (LinearLayout) entry.getKey().getChildAt(0);

                if (cv.getId() == entry.getKey().getId()) {
                    if (entry.getValue() != GpsSection.ALL) {
                        layout.getChildAt(0).setVisibility(View.GONE);
                        layout.getChildAt(1).setVisibility(View.VISIBLE);

                        TextView text = (TextView) layout.getChildAt(2);
                        text.setTextColor(Color.WHITE);
                    } else {
                        TextView text = (TextView) layout.getChildAt(0);
                        text.setTextColor(Color.WHITE);
                    }

                    entry.getKey().setCardBackgroundColor(this.activeBackground);
                    this.clickListener.onFilter(entry.getValue());
                } else {
                    if (entry.getValue() != GpsSection.ALL) {
                        layout.getChildAt(0).setVisibility(View.VISIBLE);
                        layout.getChildAt(1).setVisibility(View.GONE);

                        TextView text = (TextView) layout.getChildAt(2);
                        text.setTextColor(this.inactiveTextColor);
                    } else {
                        TextView text = (TextView) layout.getChildAt(0);
                        text.setTextColor(this.inactiveTextColor);
                    }

                    // Unselected cards go back to a white background and grey text.
                    entry.getKey().setCardBackgroundColor(Color.WHITE);
                }
            }
        }

    }
}
