/*
 * Shows a user's own GPS entries in a RecyclerView with a fixed header row at adapter position 0,
 * so every adapter position maps to list index position - 1. A null entry in gpsItems stands for a
 * loading placeholder row; loading() appends and removes it and getItemViewType picks its view
 * type. Item rows load an image or a video thumbnail through Glide, each capped at the screen
 * width by 270 dp. Each row shows an approval state, and its row, detail, edit and delete taps are
 * routed to the GpsItemClickListener.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.graphics.Point;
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
import cz.pritanex.pritanex.listener.GpsItemClickListener;
import cz.pritanex.pritanex.model.GpsItem;
import cz.pritanex.pritanex.util.GlideApp;
import cz.pritanex.pritanex.view.GpsSectionCircle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ManageGPSAdapter extends ABlogAdapter<RecyclerView.ViewHolder> {

    /**
     * Caches the views of one GPS row so that onBindViewHolder can fill them without repeated
     * lookups.
     */
    protected static class ItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemContainer;
        private ImageView image;
        private TextView name;
        private TextView date;
        private TextView address;
        private TextView approveText;
        private ImageButton btnDetail;
        private ImageButton btnEdit;
        private ImageButton btnDelete;
        private GpsSectionCircle sectionCircle;

        ItemViewHolder(View v) {
            super(v);
            itemContainer = v.findViewById(R.id.blog_list_item_container);
            image = v.findViewById(R.id.blog_list_item_image);
            name = v.findViewById(R.id.blog_list_item_name);
            date = v.findViewById(R.id.blog_list_item_date);
            address = v.findViewById(R.id.blog_list_item_address);
            approveText = v.findViewById(R.id.manage_blog_approve_text);
            btnDetail = v.findViewById(R.id.manage_blog_detail);
            btnEdit = v.findViewById(R.id.manage_blog_edit);
            btnDelete = v.findViewById(R.id.manage_blog_delete);
            sectionCircle = v.findViewById(R.id.gps_section_circle);
        }

    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        private LoadingViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.blog_list_item_loading);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private HeaderViewHolder(View v) {
            super(v);
        }
    }

    protected final int VIEW_TYPE_ITEM = 0;
    protected final int VIEW_TYPE_LOADING = 1;
    protected final int VIEW_TYPE_HEADER = 2;
    protected List<GpsItem> gpsItems;
    private Context context;
    protected GpsItemClickListener clickListener;
    /**
     * List index of the null loading placeholder, or -1 when none has been added.
     */
    private int loadingPosition = -1;
    /**
     * Data position whose animation request is still pending; onBindViewHolder resets it to
     * NO_ANIMATION once that position is bound.
     */
    private int animatedPosition = -1;
    /**
     * Width and height limits in pixels, passed to Glide's override() so decoded images are no
     * larger than needed.
     */
    private int maxWidth;
    private int maxHeight;

    private static final int NO_ANIMATION = -1;

    public ManageGPSAdapter(List<GpsItem> gpsItems, Context context, GpsItemClickListener clickListener) {
        this.gpsItems = gpsItems;
        this.context = context;
        this.clickListener = clickListener;

        // The screen width is read once at construction; if no WindowManager is returned, maxWidth
        // stays 0.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null ) {
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);

            maxWidth = point.x;
        }
        float maxHeightDp = 270;
        // Converts 270 dp to pixels for the current density, for example 540 px at a density of
        // 2.0.
        maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxHeightDp, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header; any other position reads index position - 1, where a
        // null entry means the loading row.
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        }

        return gpsItems.get(position-1) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_gps_list_item, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_item_loading, parent, false);
            return new LoadingViewHolder(view);
        } else if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_gps_header, parent, false);
            return new HeaderViewHolder(view);
        }

        // An unknown view type yields no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int holderPosition) {
        // Removes the header offset; for the header holder this is -1, but only ItemViewHolder
        // reads the list.
        final int position = holderPosition - 1;
        if (holder instanceof ItemViewHolder) {
            final GpsItem item = gpsItems.get(position);

            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.name.setText(item.getName());
            itemHolder.address.setText(item.getCity());
            itemHolder.sectionCircle.setColor(item.getSection().getColorInt());

            // Dates arrive as "yyyy-MM-dd HH:mm:ss" and are shown as day.month.year; if parsing
            // fails, the raw string is shown unchanged.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            String datetime = item.getDatetime();
            try {
                datetime = outputFormat.format(inputFormat.parse(datetime));
            } catch (ParseException pe) { }
            itemHolder.date.setText(datetime);
            // The transition name uses the data index, so each row's image gets a distinct name.
            ViewCompat.setTransitionName(itemHolder.image, "blog_"+position);

            // A first type of 1 loads the first stored image; any other value builds a thumbnail
            // URL from the first video id. Either way, the list used must hold at least one
            // element.
            if (item.getTypes().get(0) == 1) {
                GlideApp.with(context)
                        .load(item.getImages().get(0))
                        .override(maxWidth, maxHeight)
                        .placeholder(R.drawable.gps_placeholder)
                        .into(itemHolder.image);
            } else {
                String videoImageUrl = "https://img.youtube.com/vi/" + item.getVideoIds().get(0) + "/hqdefault.jpg";
                GlideApp.with(context)
                        .load(videoImageUrl)
                        .override(maxWidth, maxHeight)
                        .placeholder(R.drawable.gps_placeholder)
                        .into(itemHolder.image);
            }

            // The state is checked before approval, so an entry whose state is not 1 shows as a
            // concept even if it is approved; only state 1 with approved 1 shows as approved.
            if (item.getState() != 1) {
                itemHolder.approveText.setText(R.string.state_concept);
                itemHolder.approveText.setTextColor(ContextCompat.getColor(context, R.color.manage_blog_concept));
            } else if (item.getApproved() != 1) {
                itemHolder.approveText.setText(R.string.state_waiting);
                itemHolder.approveText.setTextColor(ContextCompat.getColor(context, R.color.manage_blog_waiting));
            } else {
                itemHolder.approveText.setText(R.string.state_approved);
                itemHolder.approveText.setTextColor(ContextCompat.getColor(context, R.color.manage_blog_ok));
            }

            itemHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens rather than captured at bind time,
                    // because rows may have moved since binding. A pending or removed holder gives
                    // a negative or out-of-range index, and the guard then ignores the tap.
                    int dataPosition = itemHolder.getAdapterPosition() - 1;
                    if (dataPosition < 0 || dataPosition >= gpsItems.size()) {
                        return;
                    }
                    clickListener.onGpsItemClick(gpsItems.get(itemHolder.getAdapterPosition()-1), itemHolder.getAdapterPosition() - 1);
                }
            });
            // The detail button reports the same onGpsItemClick as tapping the whole row.
            itemHolder.btnDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int dataPosition = itemHolder.getAdapterPosition() - 1;
                    if (dataPosition < 0 || dataPosition >= gpsItems.size()) {
                        return;
                    }
                    clickListener.onGpsItemClick(gpsItems.get(itemHolder.getAdapterPosition()-1), itemHolder.getAdapterPosition() - 1);
                }
            });
            itemHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int dataPosition = itemHolder.getAdapterPosition() - 1;
                    if (dataPosition < 0 || dataPosition >= gpsItems.size()) {
                        return;
                    }
                    clickListener.onGpsEditClick(gpsItems.get(itemHolder.getAdapterPosition()-1), itemHolder.getAdapterPosition() - 1);
                }
            });
            itemHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int dataPosition = itemHolder.getAdapterPosition() - 1;
                    if (dataPosition < 0 || dataPosition >= gpsItems.size()) {
                        return;
                    }
                    clickListener.onGpsDeleteClick(gpsItems.get(itemHolder.getAdapterPosition()-1), itemHolder.getAdapterPosition() - 1);
                }
            });

            // Consumes the one-time animation mark once its row has been rebound.
            if (position == animatedPosition) {
                animatedPosition = NO_ANIMATION;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the header row in front of the data entries.
        return gpsItems.size() + 1;
    }

    @Override
    public void loading(boolean doIt) {
        // Adds the placeholder only when the list is non-empty and its last entry is not already
        // null, so repeated calls add one at most. With 5 items, loadingPosition becomes 5 and the
        // inserted row is at adapter position 6.
        if (doIt && gpsItems.size() > 0 && gpsItems.get(gpsItems.size()-1) != null) {
            loadingPosition = gpsItems.size();
            gpsItems.add(null);
            notifyItemInserted(gpsItems.size());
        } else if (!doIt && gpsItems.size() > 0 && loadingPosition != -1 && loadingPosition < gpsItems.size()) {
            gpsItems.remove(loadingPosition);
            notifyItemRemoved(loadingPosition + 1);
        }
        // Turning loading off always clears the recorded index, even when nothing was removed.
        if (!doIt) {
            loadingPosition = -1;
        }
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public void notifyItemAnimated(int position) {
        // Records the position and asks RecyclerView to rebind it.
        animatedPosition = position;
        notifyItemChanged(position);
    }

    /**
     * Ids 1 to 12 map to their own category strings; any other id, including 0 or a negative id,
     * falls back to the ads string.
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

}
