/*
 * Mirrors BazzarManager for BlogItem: Bundle filters, items read and replaced by position,
 * loadNext and refresh reporting through a BlogRefreshListener, and a current position kept via
 * getPosition and changePosition.
 */
package cz.pritanex.pritanex.listener;

import android.os.Bundle;

import cz.pritanex.pritanex.model.BlogItem;

import java.util.List;

public interface BlogManager {
    void setFilters(Bundle bundle);

    Bundle getFilters();

    List<BlogItem> getBlogItems();

    BlogItem getBlogItem(int position);

    void update(BlogItem blogItem, int position);

    void changeDetail(int position);

    void loadNext(BlogRefreshListener refreshListener);

    void refresh(BlogRefreshListener refreshListener);

    int getPosition();

    void changePosition(int position);

    boolean hasNext();

    boolean hasPrevious();

    boolean mayRefresh();
}
