/*
 * Lazily created singleton that loads spin candidates from the server and keeps the latest list in
 * items. loadSpinGirls subscribes to ApiManager.fetchSpin and passes each list with a non-null
 * itemList to the callback. Errors, completion and a null itemList produce no callback, so the
 * caller hears nothing in those cases.
 */
package lover.heart.date.sweet.sweetdate.girl

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.LinkedList

import lover.heart.date.sweet.sweetdate.contract.Marker
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.model.GirlList
import lover.heart.date.sweet.sweetdate.net.ApiManager

class GirlRepository : Marker {
    companion object Factory {
        private var sInstance: GirlRepository? = null

        // created lazily on first access
        val instance: GirlRepository
            get() {
                // Copying to a local lets the null check smart-cast before the new instance is
                // stored.
                var ins = sInstance
                if (ins == null) {
                    ins = GirlRepository()
                    sInstance = ins
                }
                return ins
            }
    }

    /**
     * Replaced, not appended to, on each successful load.
     */
    var items: LinkedList<Girl> = LinkedList()


    fun loadSpinGirls(callback: Callback) {
        ApiManager.fetchSpin(0, 3, object : Observer<GirlList> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: GirlList) {
                // A null itemList leaves items unchanged and skips the callback.
                if (t.itemList != null) {
                    items = LinkedList(t.itemList)
                    callback.onGirlsLoaded(t)
                }
            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {

            }

        })
    }

    interface Callback {
        fun onGirlsLoaded(girlList: GirlList)
    }
}
