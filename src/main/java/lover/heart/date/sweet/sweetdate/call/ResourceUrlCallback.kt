/*
 * Stores the ready play URL into this girl's first resource, and throws if the resource list, its
 * first entry or the URL is missing.
 */
package lover.heart.date.sweet.sweetdate.call

import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.VideoCacheManager

internal class ResourceUrlCallback(private val girl: Girl) : VideoCacheManager.UrlCallback {

    override fun onPlayUrlReady(playUrl: String?) {
        girl.resourceList!![0].originPlayUrl = playUrl!!
    }
}
