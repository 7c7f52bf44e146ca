/*
 * Pairs a count with video-call items; nothing here ties count to itemList.size.
 */
package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

data class VideoCallListModel(val count: Int, val itemList: List<VideoCallListItem>) : Serializable
