/*
 * Connects an author's video page to data. It hands itself to the view on construction, asks the
 * repository for a page of videos, keeps the first girl received, sends the list to the view and
 * resolves a play URL for the first video. unlock calls the network API, and on code 0 it marks
 * the current girl unlocked, consumes coins and shows her again.
 */
package lover.heart.date.sweet.sweetdate.author

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.model.CommonResponse
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.model.Video
import lover.heart.date.sweet.sweetdate.net.ApiManager
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.MessageUtils
import lover.heart.date.sweet.sweetdate.utils.VideoCacheManager

class AuthorPresenter(private val repository:VideoRepository,private val view:AuthorListView):AuthorView{
    override var currentGirl: Girl? = null
    private var page = 0
    private val pageSize = 10

    /**
     * The view receives the presenter while it is still being constructed, before any load starts.
     */
    init {
        view.accept(this)

    }

    fun getView():AuthorListView{
        return view
    }



    override fun refresh() {
        repository.refresh()
    }

    /**
     * For example, 20 coins against a price of 20 is affordable, while 19 is not.
     */
    override fun canAffordUnlock(): Boolean {
        return AppConfigManager.instance.coins >= AppConfigManager.instance.coinsPerUnLock
    }

    override fun showVideo(video:Video) {
        view.showVideo(video)
    }

    fun showGirl(girl: Girl) {
        view.showGirl(girl)
    }



    override fun unlock(girlId:Int) {
        MessageUtils.showToast("Unlocking ...")
        ApiManager.unlockGirl(girlId, object : Observer<CommonResponse> {
            override fun onNext(response: CommonResponse) {
                // Only code 0 counts as success; other codes are ignored without a toast.
                // currentGirl must already have been set by loadVideos.
                if (response.code == 0) {
                    currentGirl!!.run {
                        locked = false
                        AppConfigManager.instance.consumeCoins("coinsPerUnLock")
                        showGirl(this)
                    }
                }
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                MessageUtils.showToast("unlock failed ,please try again")
            }

            override fun onComplete() {
            }
        })
    }

    override  fun loadVideos(girlId:Int,videoType:Int) {
        repository.loadVideos(page, pageSize, girlId,videoType,object :VideoRepository.VideoCallback{
            override fun onGirlLoaded(girl: Girl) {
                // Only the first girl received is kept, so later responses neither replace her nor
                // repeat showLoading.
                if(currentGirl == null){
                    currentGirl = girl
                    getView().showLoading()
                }
            }

            override fun onVideosLoaded(videos: ArrayList<Video>) {
                getView().showVideos(videos)
                if(videos.size>0){
                    playVideo(videos[0])
                }
            }

            override fun onError() {
                getView().showError()
            }
        })

    }

    fun playVideo(video: Video) {
        // Only items typed "video" get a URL resolved, and VideoUrlCallback writes the result back
        // into this same Video object.
        if (video.type == "video") {
            VideoCacheManager.getInstance().loadVideoUrl(App.instance, video.originPlayUrl, video.link, null,
                VideoUrlCallback(video)
            )
        }
    }
}
