package cz.pritanex.pritanex.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Long jumps are cut short so the smooth scroll covers at most about 10 items. For example, top 50
 * and target 5 gives diff 45, so it jumps to 15 and then animates.
 */
fun RecyclerView.betterSmoothScrollToPos(targetItem: Int) {
    val layoutManager = this.layoutManager
    if (layoutManager == null)
        return
    if (layoutManager is LinearLayoutManager) {
        val topItem = layoutManager.findFirstVisibleItemPosition()
        // If we are going to scroll more than 10 items, pre jump to 10 items before target
        val diff = topItem - targetItem
        val jumpToItem: Int
        if (diff > 10) {
            jumpToItem = targetItem + 10
        } else if (diff < -10){
            jumpToItem = targetItem - 10
        } else {
            jumpToItem = topItem
        }
        if (jumpToItem != topItem)
            layoutManager.scrollToPosition(jumpToItem);

        // now execute scrolling we wanted to ask for in the first place
        this.post({ smoothScrollToPosition(targetItem) });
    } else {
        // Other layout managers animate the whole distance.
        this.smoothScrollToPosition(targetItem)
    }
}
