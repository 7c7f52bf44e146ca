package lover.heart.date.sweet.sweetdate.call

import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.VideoCacheManager

internal class ListResourceUrlCallback(private val list: List<Girl>) : VideoCacheManager.UrlCallback {

    override fun onPlayUrlReady(playUrl: String?) {
        // Writes element 0 of both the girl list and its resource list.
        list[0].resourceList!![0].originPlayUrl = playUrl!!
    }
}
