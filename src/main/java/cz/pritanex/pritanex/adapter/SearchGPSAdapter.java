/*
 * Turns a list of GpsItem entries into RecyclerView rows, and any null entry in that list becomes
 * a loading row with a progress bar. getItemViewType picks the row type from the entry,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills data rows with the
 * name, city, section colour, a preview image and a country flag, all loaded through Glide. The
 * adapter edits the caller's own list: loading(true) appends a null placeholder and loading(false)
 * strips every null. A tap on a data row reports the item and its current adapter position through
 * SearchGpsCallback.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.GpsItem;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SearchGPSAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller by reference and edited in place by addLoadings and removeLoadings,
     * so it must be a mutable list; an unmodifiable one would throw on add(null).
     */
    protected List<GpsItem> gpsItems;

    protected final int VIEW_TYPE_ITEM = 0;
    protected final int VIEW_TYPE_LOADING = 1;
    private final Context context;
    /**
     * Screen width in pixels, read once in the constructor; it keeps its default of 0 when the
     * window service is unavailable.
     */
    private int maxWidth;
    /**
     * Height limit for preview images: 270 dp converted to pixels, e.g. 540 px at density 2.0.
     */
    private final int maxHeight;
    protected SearchGpsCallback clickListener;

    /**
     * Last requested loading state, so that repeated calls with the same value are ignored.
     */
    private boolean loading = false;

    public SearchGPSAdapter(List<GpsItem> gpsItems, Context context, SearchGpsCallback clickListener) {
        this.gpsItems = gpsItems;
        this.context = context;
        this.clickListener = clickListener;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            maxWidth = size.x;
        }
        // applyDimension with COMPLEX_UNIT_DIP multiplies by the display density; at density 2.625
        // it gives 708.75, which the cast truncates to 708.
        maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270,
                context.getResources().getDisplayMetrics());
    }


    // A null entry stands for the loading row at the end of the list.
    @Override
    public int getItemViewType(int position) {
        return gpsItems.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The type here comes from getItemViewType, which in this class only yields the two
        // constants, so the final null return is reached only for some other type value.
        if (i == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_gps_list_item, viewGroup, false);
            return new ItemViewHolder(view);
        } else if (i == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.blog_item_loading, viewGroup, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Loading rows get no binding, because their layout shows a progress bar that needs no
        // data.
        if (viewHolder instanceof ItemViewHolder) {
            GpsItem gpsItem = gpsItems.get(position);
            ItemViewHolder holder = (ItemViewHolder) viewHolder;

            holder.name.setText(gpsItem.getName());
            holder.address.setText(gpsItem.getCity());
            holder.sectionLine.setBackgroundColor(gpsItem.getSection().getColorInt());

            // Setting the placeholder directly also replaces any image a recycled row still shows
            // from its previous item.
            if (gpsItem.getImages() != null && !gpsItem.getImages().isEmpty()) {
                // The first type value chooses the image source: 1 loads the first image URL, and
                // any other value builds a thumbnail address from the first video id. This branch
                // is entered only when the images list is non-empty.
                if (gpsItem.getTypes().get(0) == 1) {
                    // override makes Glide size the image for a box of screen width by maxHeight
                    // instead of the view's measured size.
                    GlideApp.with(context).load(gpsItem.getImages().get(0))
                            .override(maxWidth, maxHeight)
                            .placeholder(R.drawable.gps_placeholder)
                            .into(holder.image);
                } else {
                    String url = "https://img.youtube.com/vi/" + gpsItem.getVideoIds().get(0) + "/hqdefault.jpg";
                    GlideApp.with(context).load(url).override(maxWidth, maxHeight)
                            .placeholder(R.drawable.gps_placeholder)
                            .into(holder.image);
                }
            } else {
                holder.image.setImageResource(R.drawable.gps_placeholder);
            }

            // The flag is a bundled asset named after the lower-cased ISO code, e.g. "CZ" loads
            // flags/cz.png. Locale.ROOT keeps the lower-casing independent of the device language,
            // and dontAnimate stops a fade each time a row is rebound.
            GlideApp.with(context).load(Uri.parse("file:///android_asset/flags/" + gpsItem.getCountry().getIso().toLowerCase(Locale.ROOT) + ".png"))
                    .dontAnimate()
                    .into(holder.flag);

            // A new listener is set on every bind. The position is read at tap time because the
            // row may have moved since binding, and the range check drops NO_POSITION (-1) and
            // positions past the end after entries were removed.
            holder.itemContainer.setOnClickListener(v -> {
                int itemPosition = holder.getAdapterPosition();
                if (itemPosition >= 0 && itemPosition < gpsItems.size()) {
                    clickListener.onGpsItemClick(gpsItems.get(itemPosition), itemPosition);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return gpsItems.size();
    }

    /**
     * loading(true) adds a loading row only when the list has entries and its last one is not
     * already null. With an empty list only the flag changes. loading(false) removes every null
     * entry.
     */
    public void loading(boolean loading) {
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;

        // Example: with 10 items, loading(true) appends null at index 10 and the list grows to 11.
        if (loading && gpsItems.size() > 0 && gpsItems.get(gpsItems.size() - 1) != null) {
            addLoadings();
        } else if (!loading) {
            removeLoadings();
        }
    }

    /**
     * Uses the iterator's remove, because removing from the list during a for-each would throw
     * ConcurrentModificationException. No change notification is sent here.
     */
    private void removeLoadings() {
        Iterator<GpsItem> itemIterator = gpsItems.iterator();
        while (itemIterator.hasNext()) {
            if (itemIterator.next() == null) {
                itemIterator.remove();
            }
        }
    }

    private void addLoadings() {
        // Read before the add, so the count equals the index the new loading row will take.
        int itemCount = getItemCount();
        gpsItems.add(null);
        notifyItemRangeInserted(itemCount, 1);
    }

    /**
     * Receives the tapped item and its adapter position as it was at tap time.
     */
    public interface SearchGpsCallback {
        void onGpsItemClick(GpsItem gpsItem, int idx);
    }

    /**
     * Looks up the row's child views once when the layout is inflated, so binding does not search
     * the view tree again.
     */
    protected static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView address;
        private final RelativeLayout itemContainer;
        private final View sectionLine;
        private final ImageView flag;
        private final ImageView image;

        ItemViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.blog_list_item_container);
            image = itemView.findViewById(R.id.blog_list_item_image);
            name = itemView.findViewById(R.id.blog_list_item_name);
            address = itemView.findViewById(R.id.blog_list_item_address);
            sectionLine = itemView.findViewById(R.id.section_line);
            flag = itemView.findViewById(R.id.gps_list_item_country);
        }
    }

    /**
     * Wraps the inflated loading layout that getItemViewType selects for null entries.
     */
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        private LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.blog_list_item_loading);
        }
    }
}
