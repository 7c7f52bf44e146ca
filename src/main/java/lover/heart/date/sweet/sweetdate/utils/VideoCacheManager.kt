package lover.heart.date.sweet.sweetdate.utils

import android.content.Context
import com.shuyu.gsyvideoplayer.cache.ICacheManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.model.VideoDetailModel
import lover.heart.date.sweet.sweetdate.net.ApiManager

/**
 * The video player's cache manager (registered with GSY's CacheFactory, which builds it through
 * the public no-arg constructor) and the app's resolver of play URLs: a post link is turned into
 * the post's video URL once, through the detail call, and the result is kept per link.
 */
class VideoCacheManager : ICacheManager {

    /**
     * Receives the play URL, on the main thread when it had to be fetched.
     */
    interface UrlCallback {
        fun onPlayUrlReady(playUrl: String?)
    }

    /**
     * A non-empty url is used as it is (and remembered for link). Otherwise the URL last resolved
     * for link is used, or fetched from link's detail; a post that is not a video, a failed fetch
     * or a missing link gives no callback.
     */
    fun loadVideoUrl(context: Context, url: String?, link: String?, cacheDir: File?, callback: UrlCallback?) {
        if (!url.isNullOrEmpty()) {
            if (!link.isNullOrEmpty()) {
                playUrls[link] = url
            }
            callback?.onPlayUrlReady(url)
            return
        }
        if (link.isNullOrEmpty()) {
            return
        }
        val known = playUrls[link]
        if (known != null) {
            callback?.onPlayUrlReady(known)
            return
        }
        ApiManager.api.getInsDetail(link)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ detail ->
                val media = detail.graphql?.shortcode_media
                if (media is VideoDetailModel && !media.video_url.isNullOrEmpty()) {
                    playUrls[link] = media.video_url
                    callback?.onPlayUrlReady(media.video_url)
                }
            }, { e ->
                MessageUtils.showDebugToast("video url error: " + e.message)
            })
    }

    companion object {
        private val INSTANCE = VideoCacheManager()
        private val playUrls = ConcurrentHashMap<String, String>()

        fun getInstance(): VideoCacheManager = INSTANCE

        /**
         * Pre-loads an avatar into Glide's caches so it shows at once later. Null or empty is
         * ignored.
         */
        fun cacheAvatar(url: String?) {
            if (!url.isNullOrEmpty()) {
                GlideUtil.getRequests(App.instance).load(url).preload()
            }
        }
    }
}
