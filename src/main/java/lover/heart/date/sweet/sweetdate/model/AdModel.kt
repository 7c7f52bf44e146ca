package lover.heart.date.sweet.sweetdate.model

/**
 * The native ad slot holder (placement and NativeAdsManager) is AdMobModel.
 */
typealias AdModel = AdMobModel
