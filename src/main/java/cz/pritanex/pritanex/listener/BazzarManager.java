/*
 * Contract for a paged BazzarItem source: filters travel as a Bundle, and items are read and
 * replaced by position. loadNext and refresh report through a BazzarRefreshListener, and
 * getPosition and changePosition track a current position separately.
 */
package cz.pritanex.pritanex.listener;

import android.os.Bundle;

import cz.pritanex.pritanex.model.BazzarItem;

import java.util.List;

public interface BazzarManager {
    void setFilters(Bundle bundle);

    Bundle getFilters();

    List<BazzarItem> getBazzarItems();

    BazzarItem getBazzarItem(int position);

    void update(BazzarItem bazzarItem, int position);

    void changeDetail(int position);

    void loadNext(BazzarRefreshListener refreshListener);

    void refresh(BazzarRefreshListener refreshListener);

    int getPosition();

    void changePosition(int position);

    boolean hasNext();

    boolean hasPrevious();

    boolean mayRefresh();
}
