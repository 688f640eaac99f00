/*
 * Gallery grid adapter for management screens, extending GalleryAdapter. Regular item cells use a
 * layout with a title and a stats overlay that setStatsActive toggles, and all other view types
 * are left to the parent.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.view.GalleryGridItem;

import java.util.List;

public class ManageGalleryAdapter extends GalleryAdapter {

    private boolean statsActive = false;

    public ManageGalleryAdapter(List<GalleryItem> items, Context context) {
        super(items, context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // VIEW_TYPE_ITEM uses the manage layout. All other types fall through to the parent
        // adapter.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_gallery_grid_item, parent, false);
            return new MyItemViewHolder(view);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The parent binds first; this method then adds the overlay, the title and the grid-edge
        // flags for this subclass's holder.
        super.onBindViewHolder(holder, position);
        if (holder instanceof MyItemViewHolder) {
            MyItemViewHolder itemViewHolder = (MyItemViewHolder) holder;

            GalleryItem item = items.get(position);

            if (!statsActive) {
                itemViewHolder.overlay.setVisibility(View.GONE);
            } else {
                itemViewHolder.overlay.setVisibility(View.VISIBLE);
            }

            itemViewHolder.title.setText(item.getName());

            // Maps the position to a column number from 1 to 3 in a three-wide grid, for example
            // position 4 gives 4 % 3 = 1 and so column 2.
            int cols = position%3 == 0 ? 1 : (position%3 == 1 ? 2 : 3);
            boolean top = position < 3;
            // Marks the last three adapter positions as the bottom row; a count of 7 marks
            // positions 4, 5 and 6.
            boolean bottom = getItemCount() - 3 <= position;
            boolean right = position < items.size();
            boolean left = position == 0 || (position-1) < items.size();
            // Edge flags are applied only when the inflated root is a GalleryGridItem.
            if (itemViewHolder.rootView instanceof GalleryGridItem) {
                ((GalleryGridItem) itemViewHolder.rootView).setPosition(cols, top, bottom, right, left);
            }
        }
    }

    private class MyItemViewHolder extends ItemViewHolder {

        private TextView title;
        private RelativeLayout overlay;

        MyItemViewHolder(View v) {
            super(v);

            overlay = v.findViewById(R.id.manage_gallery_stats_overlay);
            title = v.findViewById(R.id.manage_gallery_title);

        }

    }

    public void setStatsActive(boolean active) {
        statsActive = active;
        // Rebinds every row so that the overlay visibility follows the new flag.
        notifyDataSetChanged();
    }
}
