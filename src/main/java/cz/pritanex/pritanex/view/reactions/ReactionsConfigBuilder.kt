/*
 * Collects the look of a reaction popup, starting from dp-based defaults that the with methods
 * replace in any order, each returning the builder for chaining; build() then checks that at least
 * one reaction was given and freezes the values into a ReactionsConfig.
 */
package cz.pritanex.pritanex.view.reactions

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * Builds a [ReactionsConfig]; sizes default to 40dp icons with 6dp spacing on a white, rounded
 * popup at alpha 230.
 */
class ReactionsConfigBuilder(private val context: Context) {

    /**
     * Stays empty until withReactions is called, so build() fails without it.
     */
    private var reactions: IntArray = IntArray(0)
    private var reactionSize = dp(40f)
    private var horizontalMargin = dp(6f)
    private var verticalMargin = dp(6f)
    private var popupColor = Color.WHITE
    private var popupAlpha = 230
    private var popupCornerRadius = dp(26f).toFloat()

    fun withReactions(@DrawableRes reactions: IntArray) = apply { this.reactions = reactions }

    /**
     * Taken as pixels as given, unlike the defaults converted from dp.
     */
    fun withReactionSize(size: Int) = apply { reactionSize = size }

    fun withHorizontalMargin(margin: Int) = apply { horizontalMargin = margin }

    fun withVerticalMargin(margin: Int) = apply { verticalMargin = margin }

    fun withPopupColor(@ColorInt color: Int) = apply { popupColor = color }

    /**
     * Clamped to 0..255.
     */
    fun withPopupAlpha(alpha: Int) = apply { popupAlpha = alpha.coerceIn(0, 255) }

    /**
     * require throws IllegalArgumentException with this message for an empty array.
     */
    fun build(): ReactionsConfig {
        require(reactions.isNotEmpty()) { "at least one reaction is needed" }
        return ReactionsConfig(reactions, reactionSize, horizontalMargin, verticalMargin, popupColor, popupAlpha, popupCornerRadius)
    }

    /**
     * toInt truncates: 6dp at density 1.33 gives 7.98, so 7 px.
     */
    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics).toInt()
}
