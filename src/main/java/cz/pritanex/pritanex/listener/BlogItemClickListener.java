/*
 * Blog list click callbacks. Open and edit clicks carry a list of Views alongside the item and its
 * position, while delete and user clicks do not.
 */
package cz.pritanex.pritanex.listener;

import android.view.View;

import cz.pritanex.pritanex.model.BlogItem;

import java.util.List;

public interface BlogItemClickListener {
    void onBlogItemClick(BlogItem blogItem, List<View> sharedViews, int position);

    void onBlogItemClick(BlogItem blogItem, List<View> sharedViews, int position, boolean myBlog);

    void onBlogEditClick(BlogItem blogItem, List<View> sharedViews, int position);

    void onBlogDeleteClick(BlogItem blogItem, int position);

    void onActionUserClick(BlogItem blogItem);
}
