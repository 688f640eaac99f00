/*
 * Draws a 200 by 200 pixel tip button that pulses while attached and can be dragged inside its
 * parent. On attach it records the parent, sends clicks to the OnDragActionListener given at
 * construction, and schedules a pulse that re-posts itself with a delay ten times longer each
 * round. The inner OnDragTouchListener is a separate touch handler. It records where a press
 * starts and moves its view with the finger, held within the parent's size. On release it reports
 * a click if the press was short in time and distance, then reports the end of the drag.
 */
package cz.pritanex.pritanex.view

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import cz.pritanex.pritanex.R

class TipCircle : ImageButton {
    /**
     * Set by init, which every constructor chain reaches through the last constructor.
     */
    private lateinit var  listener: OnDragActionListener
    var mParent: View? = null
    constructor(context: Context, spaceTop: Boolean, listener: OnDragActionListener) : this(context, spaceTop, null as AttributeSet?,listener)

    constructor(context: Context, spaceTop: Boolean, attrs: AttributeSet?, listener: OnDragActionListener) : this(
        context,
        spaceTop,
        attrs,
        0,
        listener
    )

    /**
     * This body runs after the field initializers of spaceTop and delay, so the value assigned
     * here is the one kept. It must come before init, which reads spaceTop for the top margin.
     */
    constructor(context: Context, spaceTop: Boolean, attrs: AttributeSet?, defStyleAttr: Int, listener: OnDragActionListener) : super(context, attrs, defStyleAttr) {
        this.spaceTop = spaceTop
        init(listener)
    }

    /**
     * TipCircle itself calls only onClick. The drag callbacks and a second onClick route come from
     * OnDragTouchListener.
     */
    public interface OnDragActionListener {
        fun onDragStart(view: View?)
        fun onDragEnd(view: View?)
        fun onClick(view: View?)
    }
    private fun init(listener: OnDragActionListener) {
        this.listener = listener
        // Sizes are in pixels. The top margin below is 20 when spaceTop is false and otherwise
        // equals the height, 200. Left and right margins are 20, and the view is pinned to the
        // parent's left edge.
        val params = RelativeLayout.LayoutParams( 200,  200)
        layoutParams = params
        (layoutParams as RelativeLayout.LayoutParams).topMargin = if (!spaceTop) 20 else params.height
        (layoutParams as RelativeLayout.LayoutParams).rightMargin = 20
        (layoutParams as RelativeLayout.LayoutParams).leftMargin = 20
        (layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        setImageResource(R.drawable.ic_banner_tip)
    }

    private var spaceTop: Boolean = false
    /**
     * Milliseconds before the next pulse. Each pulse multiplies it by 10, and attaching again does
     * not reset it.
     */
    var delay: Long = 3000

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Assumes the parent is a View; the cast throws otherwise.
        this.mParent = this.getParent() as View

        this.setOnClickListener {
            this.listener.onClick(it)
        }

        // Each attach schedules a fresh pulse, since detaching removed the pending one.
        playAnimation()
    }

    /**
     * The pending pulse, removed when the view is detached; attaching again starts a new one.
     */
    private var pulse: Runnable? = null

    override fun onDetachedFromWindow() {
        removeCallbacks(pulse)
        super.onDetachedFromWindow()
    }

    private fun playAnimation() {
        // Animation
        pulse = Runnable {
            // Grows to 1.2 times size over 300 ms. The end callback below then shrinks it back to
            // 1.0 over 400 ms.
            this.animate().scaleX(1.2f)
                .scaleY(1.2f).setDuration(300).setListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator?) {
                        this@TipCircle.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f).setDuration(400).start()
                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }
                }).start()
            // Pause a bit
            delay *= 10
            // Rescheduling happens right after the grow starts, not after it ends. Successive
            // waits run 3000, 30000, 300000 ms, and so on.
            this.playAnimation()
        }
        this.postDelayed(pulse, delay)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }



    /**
     * The default parent is read from the view at construction, so the view must already have a
     * View parent by then.
     */
    inner class OnDragTouchListener @JvmOverloads constructor(
        view: View,
        parent: View = view.parent as View,
        onDragActionListener: OnDragActionListener? = null
    ) :
        OnTouchListener {
        private var isInitialized = false
        private var isDragging = false
        private var mOnDragActionListener: OnDragActionListener? = null
        private lateinit var mView: View
        private lateinit var mParent: View
        private var xWhenAttached = 0f
        private var yWhenAttached = 0f
        private var width = 0
        private var height = 0
        private var dX = 0f // stands for delta X
        private var dY = 0f // stands for delta Y
        private var maxBottom = 0f
        private var maxRight = 0f
        private var maxTop = 0f
        private var maxLeft = 0f
        private var startX = 0f
        private var startY = 0f
        /**
         * Pixels of movement allowed on each axis for a release to count as a click.
         */
        private val CLICK_ACTION_THRESHOLD = 200
        /**
         * Time of the last ACTION_DOWN in milliseconds. A null falls back to 0 where it is read.
         */
        private var startTime: Long? = 0
        init {
            initListener(view, parent)
            setOnDragActionListener(onDragActionListener)
        }

        constructor(view: View, onDragActionListener: OnDragActionListener) : this(
            view,
            view.parent as View,
            onDragActionListener
        )

        fun moveUp() {
            updateBounds()
            // Snaps the view to the parent's right edge and a third of its own height down. For a
            // parent 1080 wide and a view 200 by 200, x is 880 and y is 66, since height / 3 is
            // integer division.
            mView.animate().x(maxRight - width).y(maxTop + height / 3).setDuration(0).start()
        }

        private fun isAClick(
            startX: Float,
            endX: Float,
            startY: Float,
            endY: Float,
            start: Long,
            end: Long
        ): Boolean{
            // Presses held longer than 800 ms are never clicks, however little the finger moved.
            if (end - start > 800) {
                return false
            }
            val differenceX =  Math.abs(startX - endX)
            val differenceY =  Math.abs(startY - endY)
            // A start x of 100 and an end x of 350 differ by 250, which exceeds 200, so it is not
            // a click.
            if (differenceX > CLICK_ACTION_THRESHOLD ||differenceY > CLICK_ACTION_THRESHOLD ) {
                return false
            }

            return true
        }

        fun setOnDragActionListener(onDragActionListener: OnDragActionListener?) {
            mOnDragActionListener = onDragActionListener
        }

        /**
         * Clearing isInitialized makes the next press measure the bounds again.
         */
        fun initListener(view: View, parent: View) {
            mView = view
            mParent = parent
            isDragging = false
            isInitialized = false
        }

        fun updateBounds() {
            updateViewBounds()
            updateParentBounds()
            isInitialized = true
        }

        /**
         * Offsets are zeroed here; the next ACTION_DOWN sets them from the touch point.
         */
        fun updateViewBounds() {
            width = mView.width
            xWhenAttached = mView.x
            dX = 0f
            height = mView.height
            yWhenAttached = mView.y
            dY = 0f
        }

        /**
         * Bounds are in the parent's own coordinates, the same space as the view's x and y.
         */
        fun updateParentBounds() {
            maxLeft = 0 + 0f
            maxRight = mParent.width + 0f
            maxTop = 0 + 0f
            maxBottom = 0 + mParent.height.toFloat()
        }

        /**
         * Consumes every event while dragging. Otherwise it consumes only ACTION_DOWN, which
         * starts the drag.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (isDragging) {
                val newXY =
                    floatArrayOf(0f, 0f, 0f, 0f) // 0 is newX, 1 is newY, 2 is newRight, 3 is newBottom
                // Boundary measures (left, right, top, bottom)
                // Check left boundary
                newXY[0] = event.rawX + dX
                if (newXY[0] < maxLeft) {
                    newXY[0] = maxLeft
                }
                // Check right boundary
                newXY[2] = newXY[0] + width
                // Clamps by the right edge rather than the left. With a parent 1080 wide, a view
                // 200 wide and a proposed x of 950, the right edge would be 1150, so it becomes
                // 1080 and x becomes 880.
                if (newXY[2] > maxRight) {
                    newXY[2] = maxRight
                    newXY[0] = newXY[2] - width
                }
                // Check top boundary
                newXY[1] = event.rawY + dY
                if (newXY[1] < maxTop) {
                    newXY[1] = maxTop
                }
                // Check bottom boundary
                newXY[3] = newXY[1] + height
                if (newXY[3] > maxBottom) {
                    newXY[3] = maxBottom
                    newXY[1] = newXY[3] - height
                }
                when (event.action) {
                    // A zero duration moves the view at once to follow the finger.
                    MotionEvent.ACTION_MOVE ->
                        mView.animate().x(newXY[0]).y(newXY[1]).setDuration(0).start()
                    MotionEvent.ACTION_UP -> {
                        // Even a release after dragging can count as a click if it stayed within
                        // the time and distance limits. The drag ends either way.
                        if (isAClick(
                                startX,
                                event.rawX,
                                startY,
                                event.rawY,
                                startTime ?: 0,
                                System.currentTimeMillis()
                            )
                        ) {
                            mOnDragActionListener?.onClick(mView)
                        }
                        onDragFinish()
                    }
                    MotionEvent.ACTION_CANCEL -> onDragFinish()
                }
                return true
            } else {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startX = event.rawX
                        startY = event.rawY
                        startTime = System.currentTimeMillis()
                        isDragging = true

                        // Bounds are measured only on the first press after initListener. Later
                        // changes in parent size show up only through updateBounds or moveUp.
                        if (!isInitialized) {
                            updateBounds()
                        }
                        // Capture touch offset
                        dX = v.x - event.rawX
                        // With dX from the line above and dY here, rawX + dX keeps the point where
                        // the finger grabbed the view. For example, v.x 100 and rawX 150 give dX
                        // -50, and a later rawX of 300 puts the view at 250.
                        dY = v.y - event.rawY
                        // Fire onDragStart event at start of dragging
                        mOnDragActionListener?.onDragStart(mView)
                        return true // Consumed
                    }
                    // Reached only when not dragging. It uses the start point and time stored by
                    // the last ACTION_DOWN.
                    MotionEvent.ACTION_UP -> {
                        if (isAClick(
                                startX,
                                event.rawX,
                                startY,
                                event.rawY,
                                startTime ?: 0,
                                System.currentTimeMillis()
                            )
                        ) {
                            mOnDragActionListener?.onClick(mView)
                        }
                    }
                    else -> {}
                }
            }
            return false
        }

        /**
         * Resets the offsets and the dragging flag, so the next event starts a new press in the
         * non-dragging branch.
         */
        private fun onDragFinish() {
            mOnDragActionListener?.onDragEnd(mView)
            dX = 0f
            dY = 0f
            isDragging = false
        }
    }

}
