/*
 * Mutable serializable tree for a settings response: SettingsBean holds msg and code plus a
 * DataBean, whose ConfigBean carries flags, ad limits and two lists of ad switch entries. Every
 * level is nullable, so readers must null-check data, config and each list.
 */
package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

class SettingsBean : Serializable {
    var msg: String? = null
    var data: DataBean? = null
    var code = 0

    class DataBean : Serializable {
        var config: ConfigBean? = null

        class ConfigBean : Serializable {
            var isDbSwitch = false
            var adSwitch: List<AdSwitchBean>? = null
            var isYoutubeSearch = false
            var isPornHubSearch = false
            var adWhenPlayDupCount = 0
            var adToUse: String? = null
            var adMaxShowCount = 0
            var adMobSwitch: List<AdMobSwitchBean>? = null
            var adFillInterval = 0
            /**
             * Boxed Boolean, so an unset null stays distinct from false.
             */
            var adIconClick: Boolean? = null

            class AdSwitchBean: Serializable{
                var type: String? = null
                var id = 0
                /**
                 * Defaults to 1 here but to 0 in AdMobSwitchBean.
                 */
                var adNum = 1
                var isIfShow = false
                var times = 0
                var placements: List<String>? = null
            }

            class AdMobSwitchBean : Serializable {
                var type: String? = null
                var platform: String? = null
                var id = 0
                var isIfShow = false
                var times = 0
                var placements: List<String>? = null
                var adNum = 0
            }
        }
    }
}
