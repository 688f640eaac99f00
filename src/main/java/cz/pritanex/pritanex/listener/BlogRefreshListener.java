/*
 * Receives a BlogItem list; BlogManager's loadNext and refresh both take one.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.BlogItem;

import java.util.List;

public interface BlogRefreshListener {
    void onRefresh(List<BlogItem> blogItems);
}
