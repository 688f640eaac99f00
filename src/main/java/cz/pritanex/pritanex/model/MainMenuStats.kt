/*
 * Pairs two counts, fav and favMe, as an immutable data class.
 */
package cz.pritanex.pritanex.model

data class MainMenuStats(
    val fav:Int,
    val favMe:Int
)
