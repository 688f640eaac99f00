/*
 * Callbacks for advancing past a pager position or exiting the pager.
 */
package cz.pritanex.pritanex.activity

interface PagerCallback {
    fun onSwipeClick(pos: Int)

    fun onExit()
}
