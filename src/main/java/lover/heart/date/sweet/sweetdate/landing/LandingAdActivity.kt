/*
 * Shows a full-screen landing ad and makes sure the page closes itself. onCreate binds the close
 * button and starts a five-second fallback timer. loadAd then shows one of two ads: a valid cached
 * Facebook native ad for the startPage placement, or, when the config flag is off, the Google
 * native ad held by AppConfigManager. Once an ad is shown, the fallback timer is replaced by a
 * four-second countdown on the close button, which also closes the page when tapped. All these
 * paths share the countDownTimer field and the two finish flags, and closeActivity is the only
 * method here that calls finish.
 */
package lover.heart.date.sweet.sweetdate.landing

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.videochat.dateu.R

import lover.heart.date.sweet.sweetdate.BaseActivity
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.UiUtils
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter

class LandingAdActivity : BaseActivity() {
    private var adContainer: NativeAdLayout? = null
    private var adView: RelativeLayout? = null
    private var closeButton: TextView? = null

    private var adChoicesContainer: LinearLayout? = null
    /**
     * Set only by closeActivity; the fallback timer reads it so it does not finish a page that was
     * already closed.
     */
    private var finished = false
    /**
     * Also set only by closeActivity; the ad paths read it to skip the close button and countdown
     * once closing has begun.
     */
    private var finishRequested = false
    private var countDownTimer: CountDownTimer? = null
    companion object {
        /**
         * Key passed to getNativeAdForPage to pick the cached Facebook ad for this page.
         */
        private val adPlacement = "startPage"

    }

    private fun loadLandingAd() {
        // Must run before loadAd, which cancels countDownTimer with !! and would throw if no timer
        // existed yet.
        startAutoCloseTimer()
        UiLogReporter.instance.trackPageShow("landing_ad");
        loadAd("s")
    }
    // Closes the page after about five seconds unless it has already been closed.
    private fun startAutoCloseTimer() {
        val start = System.currentTimeMillis()
        // 5001 ms total with 1000 ms ticks; onTick does nothing, so only onFinish matters, firing
        // about five seconds after start.
        countDownTimer = object : CountDownTimer(5001, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {

            }
            override fun onFinish() {
                if (!finished) {
                    closeActivity()
                }
            }

        }
        countDownTimer!!.start()
    }

    private fun bindCloseButton() {
        closeButton = findViewById<TextView>(R.id.close)
    }

    /**
     * Sets both flags before finish() so the timers and the ad-loading paths that check them stop
     * acting on this page; reached from the close button and from the onFinish of each timer.
     */
    fun closeActivity() {
        finishRequested = true
        finished = true
        finish()
    }

    fun loadAd(ignore: String) {
        if (AppConfigManager.instance.isAdEnabled) {
            //Facebook
            val nativeAd = AppConfigManager.instance.getNativeAdForPage(adPlacement)
            // A null or invalidated ad shows nothing, and the five-second fallback timer is left
            // to close the page.
            if (nativeAd != null && !nativeAd.isAdInvalidated) {
                // Check that the NativeAd is valid
                bindNativeAd(nativeAd)
                // If closing was already requested, return after binding so no new countdown
                // replaces the fallback timer.
                if (finishRequested) {
                    return
                }
                closeButton!!.setVisibility(View.VISIBLE)
                closeButton!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        closeActivity()
                    }

                })
                // Cancel the fallback first so only one timer is live and the field holds the one
                // that onDestroy will cancel.
                countDownTimer!!.cancel()
                // 4001 ms with 1000 ms ticks: the first tick gets about 4001 and shows 4s, later
                // ticks count down, and onFinish writes 0s then closes.
                countDownTimer = object : CountDownTimer(4001, 1000) {
                    @SuppressLint("SetTextI18n")
                    override fun onTick(millisUntilFinished: Long) {
                        closeButton!!.text = "${millisUntilFinished / 1000}s"
                        "onTick: $millisUntilFinished"
                    }

                    override fun onFinish() {
                        closeButton!!.text = "0s"
                        closeActivity()
                    }
                }
                countDownTimer!!.start()
            }
        } else {
            // With the flag off, the Google ad path is used instead.
            showGoogleAd("s")
        }
    }


    override fun onDestroy() {
        // A page left with the back key is not closed again by its countdown.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landing_ad)
        // The close button must be bound before loadLandingAd, since both ad paths dereference it
        // with !!.
        bindCloseButton()
        loadLandingAd()
    }

    /**
     * Displays a Google Native ad and sets a timer that will close the page after about four seconds.
     */
    fun showGoogleAd(ignore: String) {
        // If AppConfigManager holds no Google ad, nothing is shown and the fallback timer closes
        // the page.
        val nativeAd = AppConfigManager.instance.nativeAd
        if (nativeAd != null) {

            val adView = LayoutInflater.from(this)
                .inflate(R.layout.google_ad_unit, null) as UnifiedNativeAdView
            UiUtils.bindNativeAd(nativeAd, adView)
            val googleAdContainer = findViewById<FrameLayout>(R.id.google_ad_container)!!
            // Clearing first keeps only this ad view in the container.
            googleAdContainer.removeAllViews()
            googleAdContainer.addView(adView)


            // Show the close button and close the page after a short countdown.
            if (finishRequested) {
                return
            }
            closeButton!!.setVisibility(View.VISIBLE)
            closeButton!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    closeActivity()
                }

            })
            countDownTimer!!.cancel()
            countDownTimer = object : CountDownTimer(4001, 1000) {
                @SuppressLint("SetTextI18n")
                override fun onTick(millisUntilFinished: Long) {
                    closeButton!!.text = "${millisUntilFinished / 1000}s"
                    "onTick: $millisUntilFinished"
                }

                override fun onFinish() {
                    closeButton!!.text = "0s"
                    closeActivity()
                }
            }
            countDownTimer!!.start()
        }
    }

    /**
     * Renders a Facebook native ad into native_ad_container. It clears the ad's previous view
     * registrations, inflates land_ad and adds an AdOptionsView. Then it copies the ad's text into
     * the layout and registers the views that take clicks.
     */
    private fun bindNativeAd(nativeAd: NativeAd) {
        // Unregister views previously registered for this ad
        nativeAd.unregisterView()
        adContainer = findViewById(R.id.native_ad_container)
        adContainer!!.setVisibility(View.VISIBLE)

        adView = LayoutInflater.from(this)
            .inflate(R.layout.land_ad, adContainer, false) as RelativeLayout
        adContainer!!.addView(adView)

        // Add the AdOptions view into the ad choices container.
        adChoicesContainer = findViewById(R.id.ad_choices_container)
        val adChoicesView = AdOptionsView(this, nativeAd, adContainer)
        // Cleared first so the container holds only this ad's options view.
        adChoicesContainer!!.removeAllViews()
        adChoicesContainer!!.addView(adChoicesView, 0)

        // Populate the Ad view with the Ad data.
        val nativeAdIcon = adView!!.findViewById<AdIconView>(R.id.native_ad_icon)!!
        val nativeAdTitle = adView!!.findViewById<TextView>(R.id.native_ad_title)!!
        val nativeAdMedia = adView!!.findViewById<MediaView>(R.id.native_ad_media)!!
        val nativeAdSocialContext = adView!!.findViewById<TextView>(R.id.native_ad_social_context)!!
        val nativeAdBody = adView!!.findViewById<TextView>(R.id.native_ad_body)!!
        val sponsoredLabel = adView!!.findViewById<TextView>(R.id.native_ad_sponsored_label)!!
        val nativeAdCallToAction = adView!!.findViewById<Button>(R.id.native_ad_call_to_action)!!

        // Set the Text.
        nativeAdTitle.text = nativeAd.advertiserName
        nativeAdBody.text = nativeAd.adBodyText
        nativeAdSocialContext.text = nativeAd.adSocialContext
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeAd.adCallToAction
        sponsoredLabel.text = nativeAd.sponsoredTranslation

        // Create a list of clickable views
        val clickableViews: MutableList<View> = ArrayList()

        // Register the icon (when enabled) and the CTA button to listen for clicks.
        if (AppConfigManager.instance.adsReady) {
            clickableViews.add(nativeAdIcon)

        }
        // The call-to-action button is always clickable; the icon only when adsReady.
        clickableViews.add(nativeAdCallToAction)
        // The media and icon views are passed for the ad's own content; only views in
        // clickableViews respond to taps.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon,clickableViews);
    }
}
