package lover.heart.date.sweet.sweetdate.home

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import lover.heart.date.sweet.sweetdate.contract.Marker
import lover.heart.date.sweet.sweetdate.model.VideoCallListItem
import lover.heart.date.sweet.sweetdate.model.VideoCallListModel
import lover.heart.date.sweet.sweetdate.net.ApiManager

/**
 * Repository of the home host; ServiceFactory hands out the one shared instance.
 */
class HomeRepository : Marker {
    companion object {
        private var instance: HomeRepository? = null

        /**
         * Created on the first call and reused afterwards.
         */
        fun getInstance(): HomeRepository = instance ?: HomeRepository().also {
            instance = it
        }
    }

    /**
     * Loads the first page of the video-call list; the callback gets its first item. Errors and an
     * empty list are dropped, so it may never be called.
     */
    fun loadVideoCall(callback: (VideoCallListItem) -> Unit) {
        ApiManager.loadVideoCallList(0, 10, object : Observer<VideoCallListModel> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: VideoCallListModel) {
                t.itemList.firstOrNull()?.let(callback)
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }
        })
    }
}
