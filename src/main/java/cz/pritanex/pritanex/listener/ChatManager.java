/*
 * ChatItem source read and replaced by position. refresh comes with and without a search string,
 * and refresh and loadNext report through a ChatRefreshListener.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.ChatItem;

import java.util.List;

public interface ChatManager {
    List<ChatItem> getItems();

    ChatItem getItem(int position);

    void update(ChatItem chatItem, int position);

    void refresh(ChatRefreshListener chatRefreshListener);

    void refresh(ChatRefreshListener chatRefreshListener, String search);

    void loadNext(ChatRefreshListener refreshListener);

    boolean mayRefresh();
}
