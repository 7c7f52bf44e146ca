/*
 * Serializable page of Girl items; nothing ties count to itemList.size.
 */
package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

data class GirlList(
        val count: Int,
        val itemList: List<Girl>
) : Serializable
