package cz.pritanex.pritanex.view.reactions

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Px

/**
 * Look of a [ReactionPopup]: the reaction icons in order (the popup reports indices into this
 * array), their size and spacing, and the popup's background.
 */
class ReactionsConfig(
    @DrawableRes val reactions: IntArray,
    @Px val reactionSize: Int,
    @Px val horizontalMargin: Int,
    @Px val verticalMargin: Int,
    @ColorInt val popupColor: Int,
    /** Background alpha from 0 (clear) to 255 (opaque). */
    val popupAlpha: Int,
    @Px val popupCornerRadius: Float
)
