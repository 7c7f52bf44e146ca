/*
 * Every NativeAdListener callback has an empty body, so an ad given this listener, as in loadAd,
 * reacts to no load, error, click or impression event.
 */
package lover.heart.date.sweet.sweetdate.landing

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdListener

internal class LandingAdListener : NativeAdListener {
    override fun onAdLoaded(ad: Ad) {}

    override fun onMediaDownloaded(ad: Ad) {}

    override fun onError(ad: Ad, adError: AdError) {}

    override fun onAdClicked(ad: Ad) {}

    override fun onLoggingImpression(ad: Ad) {}
}
