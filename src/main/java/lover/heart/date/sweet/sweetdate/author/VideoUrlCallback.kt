/*
 * Stores the resolved play URL in the given Video; a null url throws NullPointerException.
 */
package lover.heart.date.sweet.sweetdate.author

import lover.heart.date.sweet.sweetdate.model.Video
import lover.heart.date.sweet.sweetdate.utils.VideoCacheManager

class VideoUrlCallback(private val video: Video) : VideoCacheManager.UrlCallback {
    override fun onPlayUrlReady(url: String?) {
        video.originPlayUrl = url!!
    }
}
