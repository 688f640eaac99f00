/*
 * Shows a list of GPS items in a RecyclerView, where a null entry in the list stands for a loading
 * row with a progress bar. The caller's list is kept by reference: loading(true) appends one null
 * and reports the insertion, and loading(false) removes every null. Binding picks the row image
 * from the item's section, types, images or video ids, then loads it and a country flag asset
 * through Glide, sized to the screen width and a 270 dp height cap. Row clicks reach the callback
 * only while the enabled flag is set, using the row's position at click time.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.GpsItem;
import cz.pritanex.pritanex.model.GpsSection;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TagGPSAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; a null list
     * entry maps to the loading type.
     */
    protected final int VIEW_TYPE_ITEM = 0;
    protected final int VIEW_TYPE_LOADING = 1;

    /**
     * Gates row clicks; while false, taps are ignored but rows still bind and show.
     */
    private boolean enabled = true;
    protected SearchGpsCallback clickListener;
    private final Context context;
    /**
     * Screen width in pixels, read once in the constructor; stays 0 when no WindowManager is
     * returned.
     */
    private int maxWidth;
    private final int maxHeight;
    /**
     * The last state passed to loading(), so repeated calls with the same value do nothing.
     */
    private boolean loading = false;

    /**
     * The caller's own list, changed in place by addLoadings and removeLoadings.
     */
    protected List<GpsItem> gpsItems;


    public TagGPSAdapter(List<GpsItem> gpsItems, Context context, SearchGpsCallback clickListener) {
        this.gpsItems = gpsItems;
        this.context = context;
        this.clickListener = clickListener;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            this.maxWidth = size.x;
        }

        // 270 dp converted to pixels for the current density; at a density of 2.0 this gives 540
        // px. Used with maxWidth as the Glide override size.
        this.maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getItemViewType(int position) {
        // Null marks the loading placeholder appended by addLoadings.
        return (gpsItems.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_gps_list_item, parent, false);
            return new TagGPSAdapter.ItemViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_item_loading, parent, false);
            return new TagGPSAdapter.LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            GpsItem searchGps = gpsItems.get(position);

            ItemViewHolder typedHolder = (ItemViewHolder) holder;
            typedHolder.name.setText(searchGps.getName());
            typedHolder.address.setText(searchGps.getCity());

            // The colored strip takes its color from the item's section.
            typedHolder.sectionLine.setBackgroundColor(searchGps.getSection().getColorInt());

            // A STATE_DISTRICT item without images gets the placeholder; one with images still
            // falls through to the type checks below.
            if (searchGps.getSection().equals(GpsSection.STATE_DISTRICT) && searchGps.getImages().isEmpty()) {
                typedHolder.image.setImageResource(R.drawable.gps_placeholder);
            } else if (searchGps.getTypes().isEmpty()) {
                typedHolder.image.setImageResource(R.drawable.gps_placeholder);
            } else if ((searchGps.getTypes().get(0) == 1)) {
                GlideApp.with(context)
                        .load(searchGps.getImages().get(0))
                        .override(maxWidth, maxHeight)
                        .placeholder(R.drawable.gps_placeholder)
                        .into(typedHolder.image);
            } else {
                String url = "https://img.youtube.com/vi/"+searchGps.getVideoIds().get(0)+"/hqdefault.jpg";
                GlideApp.with(context)
                        .load(url)
                        .override(maxWidth, maxHeight)
                        .placeholder(R.drawable.gps_placeholder)
                        .into(typedHolder.image);
            }

            // The ISO code is lowercased with Locale.ROOT so the asset name does not depend on the
            // device locale; "CZ" becomes flags/cz.png.
            GlideApp.with(context)
                    .load(Uri.parse("file:///android_asset/flags/" + searchGps.getCountry().getIso().toLowerCase(Locale.ROOT) + ".png"))
                    .dontAnimate()
                    .into(typedHolder.flag);

            typedHolder.root.setOnClickListener(view -> {
                if (!enabled) return;
                // The position is read at click time rather than captured at bind, so inserts or
                // removals after binding still yield the current item; NO_POSITION (-1) and
                // out-of-range values fail the check.
                int adapterPosition = typedHolder.getAdapterPosition();
                if (adapterPosition >= 0 && adapterPosition < gpsItems.size()) {
                    clickListener.onGpsItemClick(gpsItems.get(adapterPosition), adapterPosition);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return gpsItems.size();
    }

    public void loading(boolean loading) {
        // Same state as before, so there is nothing to add or remove.
        if(this.loading == loading)return;

        this.loading = loading;
        // Appends at most one placeholder: the list must be non-empty and must not already end in
        // null. With five items, loading(true) adds null at index 5 and reports one row inserted
        // there. On an empty list the flag turns true but no row is added.
        if(loading && gpsItems.size()>0 && gpsItems.get(gpsItems.size()-1) != null){
            addLoadings();
        }else if(!loading){
            removeLoadings();
        }
    }
    private void removeLoadings() {
        // Iterator removal allows deleting during the scan; every null is dropped, wherever it
        // sits.
        for(Iterator<GpsItem> iterator = gpsItems.iterator(); iterator.hasNext(); ) {
            if(iterator.next() == null){
                iterator.remove();
            }
        }
    }

    private void addLoadings() {
        // The old size is the index where the placeholder lands.
        int count = getItemCount();
        gpsItems.add(null);
        notifyItemRangeInserted(count, 1);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    protected static class ItemViewHolder extends RecyclerView.ViewHolder{
        private final View root;
        private final ImageView image;
        private final TextView name;
        private final TextView address;
        private final View sectionLine;
        private final ImageView flag;


        ItemViewHolder(View itemView) {
            super(itemView);
            this.root = itemView.getRootView();
            image = itemView.findViewById(R.id.blog_list_item_image);
            name = itemView.findViewById(R.id.blog_list_item_name);
            address = itemView.findViewById(R.id.blog_list_item_address);
            sectionLine = itemView.findViewById(R.id.section_line);
            flag = itemView.findViewById(R.id.gps_list_item_country);
        }
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder{
        ProgressBar progressBar;

        private LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.blog_list_item_loading);
        }
    }

    /**
     * Receives the tapped item and its adapter position.
     */
    public interface SearchGpsCallback{
        void onGpsItemClick(GpsItem gps, int position);
    }
}
