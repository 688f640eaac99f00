/*
 * Extends the bazaar list adapter for the user's own ads: items alternate between left and right
 * manage layouts, and each shows a delete button and an active or inactive state. Base binding
 * runs first, and then this class adds the delete handler and the state labels to its own holders,
 * working the state out from each item's end date. Positions go through realPos before bazzarItems
 * is indexed, and an optional header row is added to the count.
 */
package cz.pritanex.pritanex.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.BazzarItemClickListener;
import cz.pritanex.pritanex.model.BazzarItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ManageBazzarAdapter extends BazzarAdapter {

    /**
     * Parses each item's end date-time from the yyyy-MM-dd HH:mm:ss form; one instance is kept
     * because all parsing happens during binding on the UI thread.
     */
    private final SimpleDateFormat sdf;

    public ManageBazzarAdapter(List<BazzarItem> bazzarItems, Activity activity, BazzarItemClickListener clickListener) {
        super(bazzarItems, activity, clickListener);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // VIEW_TYPE_ITEM_LEFT and VIEW_TYPE_ITEM_RIGHT are the alternating manage layouts. Any
        // other type is left to the base adapter.
        if (viewType == VIEW_TYPE_ITEM_LEFT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bazzar_list_manage_item_left, parent, false);
            return new SavedItemViewHolder(view);
        } else if (viewType == VIEW_TYPE_ITEM_RIGHT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bazzar_list_manage_item_right, parent, false);
            return new SavedItemViewHolder(view);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Only the two manage layouts produce SavedItemViewHolder, so header and loading rows get
        // just the base binding.
        if (holder instanceof SavedItemViewHolder) {
            final BazzarItem item = bazzarItems.get(realPos(position));
            final SavedItemViewHolder vh = (SavedItemViewHolder) holder;

            vh.delete.setOnClickListener(view -> {
                // The position is read at tap time, so the item and index passed to the listener
                // follow any inserts or removals made since binding.
                clickListener.onBazzarActionClick(bazzarItems.get(realPos(vh.getAdapterPosition())), realPos(vh.getAdapterPosition()));
            });

            try {
                Date date = sdf.parse(item.getDateTimeUntil());
                // An end date in the future counts as active; whole days left are truncated, e.g.
                // 36 hours remaining shows 1, and anything under 24 hours shows 0.
                if (date.after(new Date())) {
                    vh.state.setText(R.string.edit_active);
                    vh.state.setTextColor(Color.parseColor("#13a100"));
                    long diff = date.getTime() - System.currentTimeMillis();
                    long days = TimeUnit.MILLISECONDS.toDays(diff);
                    vh.stateDesc.setText("- " + days + " days left");
                } else {
                    vh.state.setText(R.string.unactive);
                    vh.state.setTextColor(Color.parseColor("#b32922"));
                    vh.stateDesc.setText("- please active your ad");
                }
                vh.stateDesc.setVisibility(View.VISIBLE);
                vh.state.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                vh.stateDesc.setVisibility(View.GONE);
                vh.state.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 is the header row (VIEW_TYPE_HEADER) and has no item behind it.
        if (position == 0 && header) {
            return VIEW_TYPE_HEADER;
        }

        final BazzarItem item = bazzarItems.get(realPos(position));

        // A null entry gets VIEW_TYPE_LOADING, which the base adapter handles.
        if (item == null) {
            return VIEW_TYPE_LOADING;
        } else {
            // The layout alternates by the realPos index: index 0 is left, 1 is right, 2 is left
            // again.
            if (realPos(position) % 2 == 0) {
                return VIEW_TYPE_ITEM_LEFT;
            } else {
                return VIEW_TYPE_ITEM_RIGHT;
            }
        }
    }

    @Override
    public int getItemCount() {
        int i = 0;
        if (header) {
            i = 1;
        }
        // Counts every list entry, including null loading entries, plus one for the header.
        return bazzarItems.size() + i;
    }

    static protected class SavedItemViewHolder extends ItemViewHolder {

        private final ImageButton delete;
        private final TextView state;
        private final TextView stateDesc;

        SavedItemViewHolder(View itemView) {
            super(itemView);
            delete = itemView.findViewById(R.id.manage_blog_delete);
            state = itemView.findViewById(R.id.bazzar_list_item_state);
            stateDesc = itemView.findViewById(R.id.bazzar_list_item_state_desc);
        }
    }
}
