/*
 * Immutable data class of ad slot settings; Kotlin generates equals, hashCode and copy, and
 * Serializable allows Java serialization.
 */
package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

data class FbAdSwitch(
        val adNum: Int,
        val app: String,
        val id: Int,
        val ifShow: Boolean,
        val placements: List<String>,
        val platform: String,
        val times: Int,
        val type: String
) : Serializable
