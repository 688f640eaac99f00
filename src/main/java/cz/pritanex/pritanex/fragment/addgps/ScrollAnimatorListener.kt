/*
 * Scrolls the add screen's horizontal section strip back to its start once the fragment's
 * rightward scroll animation ends, so the two play a scroll out and back.
 */
package cz.pritanex.pritanex.fragment.addgps

import android.animation.Animator
import android.animation.ObjectAnimator
import android.widget.HorizontalScrollView

import cz.pritanex.pritanex.R

class ScrollAnimatorListener(private val fragment: AddGpsFragment) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {
        // Nothing to scroll back if the fragment's view is gone when the first animation ends.
        val view = fragment.view ?: return
        val moveLeftAnim = ObjectAnimator.ofInt((view.findViewById<HorizontalScrollView>(R.id.gps_add_scroll_view)), "scrollX", 0)
        // The return takes 1000 ms, against 1500 ms for the outward scroll started in
        // AddGpsFragment.
        moveLeftAnim.duration = 1000
        moveLeftAnim.start()
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
