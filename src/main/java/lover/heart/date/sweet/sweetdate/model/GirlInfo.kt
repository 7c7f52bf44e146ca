/*
 * Immutable profile summary; unlike Girl, all fields are non-null and activeTime is Int, not Long.
 */
package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

data class GirlInfo(
        val activeTime: Int,
        val authorId: Int,
        val avatar: String,
        val distance: Int,
        val locked: Boolean,
        val nickname: String,
        val status: String
) : Serializable
