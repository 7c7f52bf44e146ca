/*
 * Groups per-action coin prices, free-use counts and limits as immutable values, including two
 * fields that share their names with fields in ConfigData.
 */
package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

data class CostConfig(
    val adNum: Int,
    val matchFreeTimes: Int,
    val coinsPerVideoCall: Int,
    val coinsPerHistory: Int,
    val maxLikeTimesPerDay: Int,
    val chatFreeTimes: Int,
    val spinFreeTimes: Int,
    val coinsPerSpin: Int,
    val coinsPerAd: Int,
    val coinsPerRate: Int,
    val coinsPerUnLock: Int,
    val coinsPerChat: Int
): Serializable
