/*
 * Serializable per-placement state for a Facebook NativeAdsManager: settings copied from an AdMob
 * switch bean, plus load status, failure code and timing fields.
 */
package lover.heart.date.sweet.sweetdate.model

import com.facebook.ads.NativeAdsManager

import java.io.Serializable

class AdMobModel() : Serializable {

    companion object {
        val START = 2
        val LIMIT = 21
        val FAILED = 22
        val LOADING = 23
    }

    var placement: String? = null
    var isIfShow: Boolean = false
    var platform: String? = null
    var adNum: Int = 0
    var number: Int = 0
    var perTimes: Int = 0
    var adsManager: NativeAdsManager? = null
    var status: Int = 0
    var failedCode: Int = 0
    var startLoadTime: Long = 0
    var failedTime: Long = 0
    var limit: Int = 0
    var listener: NativeAdsManager.Listener? = null



    /**
     * Takes only the first placement; a null placements list throws at !! and an empty one throws
     * on index 0. number restarts at 0.
     */
    constructor(switchBean: SettingsBean.DataBean.ConfigBean.AdMobSwitchBean) : this() {
        placement = switchBean.placements!![0]
        number = 0
        adNum = switchBean.adNum
        perTimes = switchBean.times
        platform = switchBean.type
        isIfShow = switchBean.isIfShow
    }
}
