/*
 * Receives a ChatItem list; ChatManager's refresh and loadNext both take one.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.ChatItem;

import java.util.List;

public interface ChatRefreshListener {
    void onRefresh(List<ChatItem> chatItems);
}
