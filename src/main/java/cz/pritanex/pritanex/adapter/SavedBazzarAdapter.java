/*
 * Shows saved bazaar items by reusing BazzarAdapter for the header and loading rows. It replaces
 * item rows with saved-item layouts that carry a delete button. Left and right layouts alternate
 * by item index, but both use the same holder type. Binding runs the superclass first, then adds
 * the delete listener. The listener reports the item and its list index to
 * clickListener.onRemoveBazzarFromFav. The row count is the item count plus one when header is
 * set.
 */
package cz.pritanex.pritanex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.BazzarItemClickListener;
import cz.pritanex.pritanex.model.BazzarItem;

import java.util.List;

public class SavedBazzarAdapter extends BazzarAdapter {

    /**
     * Only view types 0 and 1 are created here. VIEW_TYPE_HEADER and VIEW_TYPE_LOADING (null
     * entries) are handed to the superclass.
     */
    private static final int BAZZAR_ITEM_LEFT = 0;
    private static final int BAZZAR_ITEM_RIGHT = 1;

    public SavedBazzarAdapter(List<BazzarItem> items, Activity activity, BazzarItemClickListener listener) {
        super(items, activity, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Left and right differ only in the layout inflated; they share SavedItemViewHolder, so
        // binding does not depend on the side.
        if (viewType == BAZZAR_ITEM_LEFT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bazzar_list_saved_item_left, parent, false);
            viewHolder = new SavedItemViewHolder(v);
        } else if (viewType == BAZZAR_ITEM_RIGHT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bazzar_list_saved_item_right, parent, false);
            viewHolder = new SavedItemViewHolder(v);
        } else {
            // The header, loading and any other types are built by the superclass.
            viewHolder = super.onCreateViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The superclass binding runs first. The delete listener is then added only for rows built
        // by this class.
        super.onBindViewHolder(holder, position);
        if (holder instanceof SavedItemViewHolder) {
            SavedItemViewHolder viewHolder = (SavedItemViewHolder) holder;
            // The adapter position is read when the tap happens. realPos turns it into the
            // bazzarItems index, which is used both to fetch the item and as the index reported to
            // the listener.
            viewHolder.delete.setOnClickListener(view -> clickListener.onRemoveBazzarFromFav(bazzarItems.get(realPos(viewHolder.getAdapterPosition())), realPos(viewHolder.getAdapterPosition())));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && header) {
            return VIEW_TYPE_HEADER;
        }
        // Left/right alternation uses the parity of realPos(position) rather than the raw adapter
        // position. Null entries always get VIEW_TYPE_LOADING.
        return bazzarItems.get(realPos(position)) == null ? VIEW_TYPE_LOADING : realPos(position) % 2 == 0 ? BAZZAR_ITEM_LEFT : BAZZAR_ITEM_RIGHT;
    }

    @Override
    public int getItemCount() {
        // Example: 5 saved items with header set give 6 rows; without a header, 5.
        return this.bazzarItems.size() + (header ? 1 : 0);
    }

    /**
     * Extends the superclass item holder with the delete button used by saved rows.
     */
    protected static class SavedItemViewHolder extends ItemViewHolder {

        private final ImageButton delete;

        SavedItemViewHolder(View itemView) {
            super(itemView);
            delete = itemView.findViewById(R.id.manage_blog_delete);
        }
    }

    /**
     * Holds the progress bar found in a loading row.
     */
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        private LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.bazzar_list_item_loading);
        }
    }
}
