/*
 * Groups a count and videos with one girl profile; as a plain class it compares by identity.
 */
package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

class VideoListModel(val count: Int,
                       val itemList: List<Video>,
                       val girlInfo: Girl)
    : Serializable
