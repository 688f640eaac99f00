/*
 * Receives a BazzarItem list; BazzarManager's loadNext and refresh both take one.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.BazzarItem;

import java.util.List;

public interface BazzarRefreshListener {
    void onRefresh(List<BazzarItem> bazzarItems);
}
