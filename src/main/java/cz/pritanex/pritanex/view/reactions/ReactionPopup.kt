package cz.pritanex.pritanex.view.reactions

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow

/**
 * Reaction picker shown above a view. Install it as the view's touch listener
 * (`view.setOnTouchListener { v, e -> popup.onTouch(v, e) }`):
 *
 * - a short tap reports [CODE_TAP] and shows nothing;
 * - a long press opens the popup; sliding onto an icon and releasing there reports that icon's
 *   zero-based index;
 * - while the finger is down away from the icons [CODE_RELEASE_TO_CANCEL] is reported, so the host
 *   can show a hint; released away from the icons the popup stays open, [CODE_CLICK_TO_SELECT] is
 *   reported, and a later tap on an icon reports its index;
 * - a tap outside the icons, or back, closes it and reports [CODE_CANCEL].
 *
 * The selection listener's return value is kept for compatibility and not used. The state listener
 * hears true when the popup opens and false when it closes.
 */
class ReactionPopup @JvmOverloads constructor(
    private val context: Context,
    private val config: ReactionsConfig,
    var reactionSelectedListener: ((Int) -> Boolean)? = null,
    var reactionPopupStateChangeListener: ((Boolean) -> Unit)? = null
) : PopupWindow(context), View.OnTouchListener {

    companion object {
        const val CODE_CANCEL = -1
        const val CODE_TAP = -2
        const val CODE_CLICK_TO_SELECT = -3
        const val CODE_RELEASE_TO_CANCEL = -4

        private const val SELECTED_SCALE = 1.4f
    }

    private val handler = Handler(Looper.getMainLooper())
    private val icons = ArrayList<ImageView>()
    private val container = LinearLayout(context)

    /** Index of the icon under the finger, or -1. */
    private var hovered = -1
    /** A long press is pending for the current gesture. */
    private var pressPending = false
    /** The popup was opened by the current gesture, whose finger is still down. */
    private var dragging = false
    private var lastHint = 0
    private var anchor: View? = null
    /** The current opening ended with a choice or a cancel already reported. */
    private var reported = false

    private val openRunnable = Runnable {
        pressPending = false
        anchor?.let { open(it) }
    }

    init {
        container.orientation = LinearLayout.HORIZONTAL
        container.setPadding(config.horizontalMargin, config.verticalMargin, config.horizontalMargin, config.verticalMargin)
        container.background = GradientDrawable().apply {
            setColor(config.popupColor)
            cornerRadius = config.popupCornerRadius
            alpha = config.popupAlpha
        }

        config.reactions.forEachIndexed { index, res ->
            val icon = ImageView(context)
            icon.setImageResource(res)
            icon.scaleType = ImageView.ScaleType.FIT_CENTER
            val lp = LinearLayout.LayoutParams(config.reactionSize, config.reactionSize)
            lp.setMargins(config.horizontalMargin / 2, 0, config.horizontalMargin / 2, 0)
            icon.layoutParams = lp
            icon.setOnClickListener { select(index) }
            icons.add(icon)
            container.addView(icon)
        }
        // Taps on the padding around the icons land here and cancel.
        container.setOnClickListener { cancel() }

        contentView = container
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setOnDismissListener {
            handler.removeCallbacks(openRunnable)
            if (dragging || hovered != -1) {
                highlight(-1)
            }
            dragging = false
            reactionPopupStateChangeListener?.invoke(false)
            // Closed some other way (back, the host): that is a cancel too.
            if (!reported) {
                reported = true
                reactionSelectedListener?.invoke(CODE_CANCEL)
            }
        }
        // A tap outside the popup dismisses it; that counts as a cancel.
        setTouchInterceptor { _, event ->
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                cancel()
                true
            } else {
                false
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                anchor = v
                pressPending = true
                dragging = false
                lastHint = 0
                handler.postDelayed(openRunnable, ViewConfiguration.getLongPressTimeout().toLong())
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragging) {
                    val index = iconAt(event.rawX, event.rawY)
                    highlight(index)
                    if (index == -1) {
                        hint(CODE_RELEASE_TO_CANCEL)
                    }
                } else if (pressPending && !inside(v, event.rawX, event.rawY)) {
                    // Sliding off the view before the long press is a scroll, not a reaction.
                    handler.removeCallbacks(openRunnable)
                    pressPending = false
                    reactionSelectedListener?.invoke(CODE_CANCEL)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (pressPending) {
                    handler.removeCallbacks(openRunnable)
                    pressPending = false
                    reactionSelectedListener?.invoke(CODE_TAP)
                } else if (dragging) {
                    dragging = false
                    val index = iconAt(event.rawX, event.rawY)
                    if (index != -1) {
                        select(index)
                    } else {
                        highlight(-1)
                        hint(CODE_CLICK_TO_SELECT)
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                handler.removeCallbacks(openRunnable)
                val wasPending = pressPending
                pressPending = false
                if (isShowing) {
                    cancel()
                } else if (wasPending) {
                    reactionSelectedListener?.invoke(CODE_CANCEL)
                }
            }
        }
        return true
    }

    private fun open(anchor: View) {
        if (!anchor.isAttachedToWindow) {
            return
        }
        dragging = true
        hovered = -1
        reported = false
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        // Above the anchor, starting at its left edge; the popup window keeps it on screen.
        val y = location[1] - container.measuredHeight
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], maxOf(0, y))
        reactionPopupStateChangeListener?.invoke(true)
        hint(CODE_RELEASE_TO_CANCEL)
    }

    private fun select(index: Int) {
        highlight(-1)
        dragging = false
        reported = true
        if (isShowing) {
            dismiss()
        }
        reactionSelectedListener?.invoke(index)
    }

    private fun cancel() {
        dragging = false
        reported = true
        if (isShowing) {
            dismiss()
        }
        reactionSelectedListener?.invoke(CODE_CANCEL)
    }

    /**
     * Reports a hint code once per change, so a moving finger does not repeat it.
     */
    private fun hint(code: Int) {
        if (lastHint != code) {
            lastHint = code
            reactionSelectedListener?.invoke(code)
        }
    }

    private fun highlight(index: Int) {
        if (index == hovered) {
            return
        }
        hovered = index
        if (index != -1) {
            lastHint = 0
        }
        icons.forEachIndexed { i, icon ->
            val scale = if (i == index) SELECTED_SCALE else 1f
            icon.animate().scaleX(scale).scaleY(scale).setDuration(100).start()
        }
    }

    private fun iconAt(rawX: Float, rawY: Float): Int {
        if (!isShowing) {
            return -1
        }
        icons.forEachIndexed { i, icon ->
            if (inside(icon, rawX, rawY)) {
                return i
            }
        }
        return -1
    }

    private fun inside(view: View, rawX: Float, rawY: Float): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val rect = Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
        return rect.contains(rawX.toInt(), rawY.toInt())
    }
}
