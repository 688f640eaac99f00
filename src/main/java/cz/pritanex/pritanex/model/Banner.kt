/*
 * Holds one banner record. Width and height default to 0 and stay mutable.
 */
package cz.pritanex.pritanex.model

data class Banner(
    val id:Int,
    val id_category:Int,
    val name:String,
    val url:String,
    val type:Int,
    val date:String,
    val image:String,
    var width: Int = 0,
    var height: Int = 0
)
