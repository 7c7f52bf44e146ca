/*
 * A single shared GirlRepository created lazily by obtain(). fetchGirls calls
 * ApiManager.fetchSpin, appends each page with a non-null itemList to girls and hands that page to
 * the caller. Errors and pages with a null itemList never reach the callback.
 */
package lover.heart.date.sweet.sweetdate.call

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import lover.heart.date.sweet.sweetdate.contract.Marker
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.model.GirlList
import lover.heart.date.sweet.sweetdate.net.ApiManager

class GirlRepository : Marker {
    val girls: ArrayList<Girl> = ArrayList()

    companion object {
        private var instance: GirlRepository? = null

        fun obtain(): GirlRepository {
            if (instance == null) {
                instance = GirlRepository()
            }
            return instance!!
        }
    }

    fun fetchGirls(callback: GirlsCallback) {
        ApiManager.fetchSpin(0, 4, object : Observer<GirlList> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: GirlList) {
                if (t.itemList != null) {
                    // girls is never cleared here, so each successful fetch adds to what earlier
                    // fetches loaded.
                    girls.addAll(ArrayList(t.itemList!!))
                    callback.onGirlsLoaded(t.itemList)
                }
            }

            override fun onError(e: Throwable) {
            }

        })
    }

    interface GirlsCallback {
        fun onGirlsLoaded(girls: List<Girl>?)
    }
}
