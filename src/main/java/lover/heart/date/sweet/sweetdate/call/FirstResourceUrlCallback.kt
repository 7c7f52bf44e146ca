/*
 * Writes the ready play URL into the first resource of the first girl, and throws if either list
 * or the URL is missing.
 */
package lover.heart.date.sweet.sweetdate.call

import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.VideoCacheManager

internal class FirstResourceUrlCallback(private val list: List<Girl>) : VideoCacheManager.UrlCallback {

    override fun onPlayUrlReady(playUrl: String?) {
        list[0].resourceList!![0].originPlayUrl = playUrl!!
    }
}
