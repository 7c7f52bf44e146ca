/*
 * Describes one video-call clip as an immutable serializable record: the girl profile, video id,
 * playback URL, cover, size, duration and delay.
 */
package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

data class VideoCallListItem(
    val cover: String,
    val delayTime: Int,
    val duration: Int,
    val girlInfo: Girl,
    val height: Int,
    val playUrl: String, // 视频UrL
    val videoId: Int,
    val width: Int
) : Serializable
