/*
 * Shared repository that fetches an author's videos through ApiManager and relays each response to
 * a VideoCallback. The callback receives the girl info first and then a copy of the item list, and
 * only afterwards are the items appended to the repository's own list. getInstance creates the
 * single instance on first use.
 */
package lover.heart.date.sweet.sweetdate.author

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import lover.heart.date.sweet.sweetdate.contract.Marker
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.model.Video
import lover.heart.date.sweet.sweetdate.model.VideoListModel
import lover.heart.date.sweet.sweetdate.net.ApiManager

class VideoRepository:Marker {
    companion object{
        private var instance: VideoRepository?=null

        fun getInstance():VideoRepository{
            var repository = instance
            if(repository == null){
                repository = VideoRepository()
                instance = repository
            }
            return repository
        }
    }

    /**
     * Collects every loaded page in arrival order and is never cleared here; getVideos returns
     * this same list, not a copy.
     */
    private val videos = arrayListOf<Video>()



    fun getVideos():ArrayList<Video>{
        return videos
    }

    fun refresh(){

    }

    fun loadVideos(page: Int, pageSize: Int, girlId: Int, videoType: Int, callback: VideoCallback) {
        val observer = object : Observer<VideoListModel> {
            override fun onNext(response: VideoListModel) {
                callback.onGirlLoaded(response.girlInfo)
                // The callback gets a fresh ArrayList, so changes it makes leave videos untouched.
                callback.onVideosLoaded(ArrayList(response.itemList))
                videos.addAll(response.itemList)
            }
            override fun onSubscribe(d: Disposable) {}
            override fun onError(e: Throwable) {
                callback.onError()
            }

            override fun onComplete() {}
        }

        ApiManager.loadGirlsVideo(page, pageSize, girlId, observer, videoType)
    }

   interface VideoCallback {
        fun onGirlLoaded(girl: Girl)
        fun onVideosLoaded(videos: ArrayList<Video>)
        fun onError()

    }
}
