/*
 * Serializable record of a placement, ad page, per-times count and AdMobModel, with the same
 * status code values as AdLoadModel.
 */
package lover.heart.date.sweet.sweetdate.model

import com.google.android.gms.ads.AdListener

import java.io.Serializable

class AdMobLoadModel : Serializable {

    companion object {
        val START = 2
        val LIMIT = 21
        val FAILED = 22
        val LOADING = 23
        val SUCCESS = 24
    }

    var adPage: String? = null
    var perTimes: Int = 0
    var adModel: AdMobModel? = null
    var placement: String? = null
    private var adListener: AdListener? = null

}
