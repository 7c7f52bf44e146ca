/*
 * Immutable serializable tag holding an id plus name and showName strings.
 */
package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

data class Tag(
        val id: Int,
        val name: String,
        val showName: String
) : Serializable
