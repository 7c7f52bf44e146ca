/*
 * Immutable, serializable ad switch settings; as a data class it gets value equality, copy and
 * component functions.
 */
package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

data class AdMobSwitch(
    val adNum: Int,
    val app: String,
    val id: Int,
    val ifShow: Boolean,
    val placements: List<String>,
    val platform: String,
    val times: Int,
    val type: String
) : Serializable
