/*
 * Base for grid list adapters. It defines view-type codes for subclasses to return from
 * getItemViewType, and sets up a GridLayoutManager so that header, loading and no-results rows
 * fill the whole width while ordinary items share a row spanCount ways.
 */
package cz.pritanex.pritanex.adapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ABazzarAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    protected final int VIEW_TYPE_ITEM_LEFT = 0;
    protected final int VIEW_TYPE_ITEM_RIGHT = 1;
    protected final int VIEW_TYPE_HEADER = 2;
    protected final int VIEW_TYPE_LOADING = 3;
    protected final int VIEW_TYPE_NO_RESULTS = 4;
    protected int spanCount = 2;

    public void setLayoutManager(final GridLayoutManager manager, final int spanCount) {
        this.spanCount = spanCount;
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = getItemViewType(position);
                if (viewType == VIEW_TYPE_LOADING) {
                    return manager.getSpanCount();
                }
                if (viewType == VIEW_TYPE_HEADER) {
                    return manager.getSpanCount();
                }
                if (viewType == VIEW_TYPE_NO_RESULTS) {
                    return manager.getSpanCount();
                }
                // Ordinary items get an integer share of the grid. A manager span count of 4 with
                // spanCount 2 gives each item 2 columns, so two items fit per row; a span count of
                // 3 with spanCount 2 gives 1.
                return manager.getSpanCount() / spanCount;
            }
        });
    }

    public abstract void loading(boolean loading, boolean showHeader);

    public abstract void notifyItemAnimated(int position);

}
