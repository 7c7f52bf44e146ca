/*
 * Wraps a ConfigData payload together with a numeric code and message.
 */
package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

data class ConfigModel(
    val data: ConfigData,
    val code: Int,
    val msg: String,
): Serializable
