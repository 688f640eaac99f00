package cz.pritanex.pritanex.view

/**
 * DynamicView interface for pictures
 */
interface IDynamicHeightNetworkImageView {
    /**
     * Each implementing view decides how the given ratio shapes its size.
     */
    fun setAspectRatio(aspectRatio: Float)
}
