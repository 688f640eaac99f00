/*
 * Gallery grid adapter for the user's own gallery, extending GalleryAdapter with a layout that
 * adds a stats overlay and edit and delete controls. When stats mode is off, tapping a cell calls
 * the holder's click(), and the overlay is hidden. When stats mode is on, the cell tap is removed
 * and the overlay shows the title, view count, likes and dislikes. Other view types are created
 * and bound by the parent.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.view.GalleryGridItem;

import java.util.List;

public class MyGalleryAdapter extends GalleryAdapter {

    private boolean statsActive = false;

    public MyGalleryAdapter(List<GalleryItem> items, Context context) {
        super(items, context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // VIEW_TYPE_ITEM uses this adapter's layout. All other types are created by the parent.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_gallery_grid_item, parent, false);
            return new MyItemViewHolder(view);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The parent binds first, so the listeners set below replace any that the parent set on
        // the same views.
        super.onBindViewHolder(holder, position);
        if (holder instanceof MyItemViewHolder) {
            MyItemViewHolder itemViewHolder = (MyItemViewHolder) holder;

            GalleryItem item = items.get(position);

            if (!statsActive) {
                // The holder's own click handling is reattached on every bind, because an earlier
                // bind in stats mode may have cleared it.
                itemViewHolder.rootView.setOnClickListener(v -> itemViewHolder.click());
                itemViewHolder.overlay.setVisibility(View.GONE);
            } else {
                // Clearing the listener makes cell taps do nothing while the stats overlay is
                // shown.
                itemViewHolder.rootView.setOnClickListener(null);
                itemViewHolder.overlay.setVisibility(View.VISIBLE);
                // The title and stats are only written in stats mode; otherwise the overlay is
                // hidden and its text is left as it was.
                itemViewHolder.title.setText(item.getName());
                itemViewHolder.views.setText(context.getString(R.string.gallery_manage_views, item.getViews()));
                itemViewHolder.likes.setText(String.valueOf(item.getLikes()));
                itemViewHolder.dislikes.setText(String.valueOf(item.getDislikes()));
            }

            // Column number from 1 to 3 in a three-wide grid, for example position 5 gives 5 % 3 =
            // 2 and so column 3.
            int cols = position%3 == 0 ? 1 : (position%3 == 1 ? 2 : 3);
            boolean top = position < 3;
            // The bottom flag covers the last three adapter positions, based on getItemCount().
            boolean bottom = getItemCount() - 3 <= position;
            boolean right = position < items.size();
            boolean left = position == 0 || (position-1) < items.size();
            if (itemViewHolder.rootView instanceof GalleryGridItem) {
                ((GalleryGridItem) itemViewHolder.rootView).setPosition(cols, top, bottom, right, left);
            }

            // getRealPosition() is evaluated when tapped, not at bind time, so the listener gets
            // the holder's position at that moment.
            itemViewHolder.edit.setOnClickListener(v -> listener.onEdit(v, itemViewHolder.getRealPosition()));
            itemViewHolder.delete.setOnClickListener(v -> listener.onDelete(v, itemViewHolder.getRealPosition()));
        }
    }

    private class MyItemViewHolder extends ItemViewHolder {

        private TextView title, views, likes, dislikes;
        private RelativeLayout overlay;
        private FrameLayout edit, delete;

        MyItemViewHolder(View v) {
            super(v);
            overlay = v.findViewById(R.id.my_gallery_stats_overlay);
            title = v.findViewById(R.id.my_gallery_title);
            views = v.findViewById(R.id.my_gallery_views);
            likes = v.findViewById(R.id.my_gallery_likes);
            dislikes = v.findViewById(R.id.my_gallery_dislikes);
            edit = v.findViewById(R.id.my_gallery_edit_container);
            delete = v.findViewById(R.id.my_gallery_delete_container);
        }

    }

    public void setStatsActive(boolean active) {
        statsActive = active;
        // Forces a full rebind so that each visible cell switches its click handling and overlay.
        notifyDataSetChanged();
    }
}
