/*
 * Chat list callbacks: an item click carries a list of Views and the position, and delete and
 * block also take the position to act on.
 */
package cz.pritanex.pritanex.listener;

import android.view.View;

import cz.pritanex.pritanex.model.ChatItem;

import java.util.List;

public interface ChatItemClickListener {
    void onChatItemClick(ChatItem chatItem, List<View> sharedViews, int position);

    void onActionUserClick(ChatItem chatItem, boolean openStory);

    void onDelete(ChatItem chatItem, int position);

    void onBlock(ChatItem chatItem, int position);
}
