/*
 * Lists the actions a timeline header can request: reactions and favourites on a GalleryItem,
 * switching and reading the current type and layout, and adding content or favourite users.
 */
package cz.pritanex.pritanex.listener

import cz.pritanex.pritanex.model.GalleryItem

interface TimelineHeaderCallback {
    fun sendLike(item: GalleryItem)
    fun sendDislike(item: GalleryItem)
    fun sendReaction(reaction:Int, item: GalleryItem)
    fun saveToFav(item: GalleryItem)
    fun onSwitchType(type:Int)
    fun getType(): Int
    fun onSwitchToLayout(layoutType: TimelineLayoutType)
    fun getLayoutType(): TimelineLayoutType
    fun onAddToGallery()
    fun onAddToBlog()
    fun addFavUsers()

    enum class TimelineLayoutType{
        ONE,THREE
    }
}
