/*
 * Base for blog list adapters; keeps a filters flag that subclasses can read and requires loading
 * and animated-notification methods.
 */
package cz.pritanex.pritanex.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ABlogAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    protected boolean hasFilters = false;

    public void setHasFilters(boolean hasFilters) {
        this.hasFilters = hasFilters;
    }

    public abstract void loading(boolean loading);

    public abstract void notifyItemAnimated(int position);

}
