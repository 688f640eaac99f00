/*
 * Declares calls for toggling swipe and for stepping to the next or previous story.
 */
package cz.pritanex.pritanex.listener

interface StoriesListCallback {
    fun disableSwipe()
    fun enableSwipe()
    fun onNextStory()
    fun prevStory()
}
