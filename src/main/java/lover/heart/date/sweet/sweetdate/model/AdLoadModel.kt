/*
 * Serializable holder that links a rewarded video ad and its listener to a placement, an ad page,
 * a per-times count and an AdMobModel, with the same status code values as AdMobLoadModel.
 */
package lover.heart.date.sweet.sweetdate.model

import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

import java.io.Serializable

class AdLoadModel : Serializable {
    companion object {
        val START = 2
        val LIMIT = 21
        val FAILED = 22
        val LOADING = 23
        val SUCCESS = 24
    }

    var placement: String? = null
    var perTimes: Int = 0
    var adPage: String? = null
    var adListener: RewardedVideoAdListener? = null
    var ad: RewardedVideoAd? = null
    var adModel: AdMobModel? = null
}
