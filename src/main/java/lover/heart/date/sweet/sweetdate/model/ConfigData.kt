/*
 * Holds a settings payload as immutable values: ad switch lists, coin rewards and costs, timing
 * intervals and feature flags, with per-action prices nested in CostConfig.
 */
package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

/**
 * Both coinsPerVideoCall and maxLikeTimesPerDay also exist in CostConfig, while pullMsgInterval
 * and coinsList are kept as strings.
 */
data class ConfigData(
    val adMobSwitch: List<AdMobSwitch>,
    val availableNum: Int,
    val autoNextSeconds: Int,
    val coinsWhenLogin: Int,
    val fetchIntervals: Int,
    val coinsList: String,
    val needUpdate: Boolean,
    val redirection: RedirectModel,
    val coinsGetIntervalHours: Int,
    val fbAdSwitch: List<FbAdSwitch>,
    val girlOpenMomentsNum: Int,
    val girlsChangeCost: Int,
    val rateButtonShow: Boolean,
    val maxLikeTimesPerDay: Int,
    val pullMsgInterval: String,
    val costConfig: CostConfig,
    val videoCallChangeCost: Int,
    val coinsPerVideoCall: Int,
) : Serializable
