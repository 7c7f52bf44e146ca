/*
 * Runs the launch screen. On create it loads app config, starts a 5-second fallback timer, records
 * page and deep-link data, and requests one Facebook native ad for the start page. If the ad loads
 * before the screen has moved on, it is shown with close controls and a 4-second countdown that
 * replaces the fallback timer. RxBus events can also show a cached native or Google ad, or trigger
 * the move. All of the code's exits call navigateNext, which the jumped flag lets run once: it
 * sends a first-time user to the guide and others to home with the deep-link path and authorId.
 */
package lover.heart.date.sweet.sweetdate.landing

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdsManager
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.umeng.analytics.MobclickAgent
import com.videochat.dateu.R
import core.sdk.startup.StartupSdk
import java.text.SimpleDateFormat
import java.util.Calendar
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.BaseActivity
import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.guide.GuideStartActivity
import lover.heart.date.sweet.sweetdate.home.HomeFragment
import lover.heart.date.sweet.sweetdate.model.AdLoadModel
import lover.heart.date.sweet.sweetdate.model.AdMobModel
import lover.heart.date.sweet.sweetdate.utils.AppConfig
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.MessageUtils
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import lover.heart.date.sweet.sweetdate.utils.UiUtils
import lover.heart.date.sweet.sweetdate.utils.log.SensorsLogConst.Tasks
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings
import org.json.JSONException
import org.json.JSONObject

class LandingActivity : BaseActivity() {
    /**
     * Set by navigateNext on its first run, after which navigateNext returns at once; an ad load
     * that finishes after this opens LandingAdActivity instead of showing here.
     */
    private var jumped = false

    private var timer: CountDownTimer? = null
    private var homeIntent: Intent? = null
    /**
     * Collects the deep-link path and authorId that navigateNext adds to homeIntent.
     */
    private val extras = Bundle()
    private var lottieView: LottieAnimationView? = null
    /**
     * Time the fallback timer started; navigateNext reports the time elapsed since then as the
     * landing duration.
     */
    private var startTime: Long = 0
    /**
     * Set together with jumped in navigateNext; the fallback timer checks it so it does not
     * navigate a second time.
     */
    private var jumpDone = false
    /**
     * Becomes true once an ad has loaded while the screen is still up; newJump navigates only when
     * it is set.
     */
    private var readyToJump = false
    private var authorId: String = ""
    /**
     * Path of the launching deep link, empty when there is none.
     */
    private var path: String = ""
    private var nativeAd: NativeAd? = null
    private var adContainer: NativeAdLayout? = null
    private var adView: RelativeLayout?=null
    private var animationLayout: RelativeLayout? = null

    private var closeButton: TextView? = null
    private var closeLayout: View? = null
    private var adChoicesContainer: LinearLayout? = null

    /**
     * Starts the fallback timer, reports the page show to the app logger and Firebase, takes push
     * data from the launch URI, resets the daily counters when due and reports the launch.
     */
    private fun trackEntry() {
        startTimer()
        UiLogReporter.instance.trackPageShow("landing")
        val firebaseBundle = Bundle()
        firebaseBundle.putString("page_url", "landing")
        FirebaseAnalytics.getInstance(this).logEvent("page_show",firebaseBundle)

        // A launch URI marks the entry as coming from a push. Only the "/message" path reads an
        // authorId query parameter, and a missing one becomes an empty string.
        val data = intent.data
        if (data != null) {
            AppConfigManager.iconName = "PUSH"
            val path = data.path
            if (path != null) {
                this.path = path
                when (this.path) {
                    "/message" -> {
                        val authorId = data.getQueryParameter("authorId")
                        this.authorId = authorId ?: ""
                    }
                    "/match", "/messageChatList" -> {
                    }
                    else -> {
                    }
                }
            }
        }

        // Reset the stored counters when the saved time is not later than tomorrow's midnight
        val lastGiftTime = SpUtils.defaultInstance.getLong(AppSettings.lastGiftTimeKey, -1L)
        val calendar = Calendar.getInstance()
        // The fields are read after adding a day, so month and year roll over with it: on 31
        // December the string is next year's "-1-1" midnight. MONTH is zero-based, hence the + 1.
        calendar.add(Calendar.DATE, 1)
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DATE)
        val time = "$year-$month-$day-00:00:00"
        val sdf = SimpleDateFormat("yyyy-MM-dd-hh:mm:ss")
        val targetTime = sdf.parse(time)
        // A missing stored time reads as -1, which is below any parsed date, so the counters are
        // reset.
        if (lastGiftTime <= targetTime.time) {
            SpUtils.defaultInstance.putInt(AppSettings.matchCountKey, 0, true)
            SpUtils.defaultInstance.putLong(AppSettings.matchConsumeTimeKey, 0L)
        }
        UiLogReporter.instance.trackLaunch()
    }

    /**
     * After about 5 seconds this stops the animation and navigates, unless a jump has already
     * happened. showNativeAd and showGoogleAd cancel it and put a countdown in its place.
     */
    private fun startTimer() {
        startTime = System.currentTimeMillis()
        timer = object : CountDownTimer(5001, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                lottieView?.cancelAnimation()
                lottieView?.removeAllAnimatorListeners()
                lottieView?.pauseAnimation()
                if (!jumpDone) {
                    navigateNext()
                }
            }
        }
        timer!!.start()
    }

    /**
     * Must run before any ad is shown, because showNativeAd and showGoogleAd dereference
     * closeButton, closeLayout and animationLayout with !!.
     */
    private fun bindViews() {
        closeButton = findViewById(R.id.close)
        closeLayout = findViewById(R.id.close_layout)
        animationLayout = findViewById(R.id.animation_layout)
        onViewsBound()
    }

    private fun onViewsBound() {}

    private fun loadFbLandingAd() {
        // The placement comes from stored settings, falling back to the f_landing string resource.
        val placement = SpUtils.defaultInstance.getString(AppSettings.landingPlacementKey, App.instance.getString(R.string.f_landing))
        MessageUtils.showDebugToast("load fb landing")
        loadNativeAds(placement!!)
    }

    @Subscribe(tags = [Tag("AD_JUMP")], thread = EventThread.MAIN_THREAD)
    fun adJump(ignore: String) {
        navigateNext()
    }

    fun navigateNext() {
        // Timer ends, close clicks and bus events can all call this; only the first call proceeds.
        if (jumped) {
            return
        }
        jumped = true
        if (lottieView != null) {
            lottieView!!.cancelAnimation()
            lottieView!!.removeAllAnimatorListeners()
            lottieView!!.pauseAnimation()
        }
        jumpDone = true
        val endTime = System.currentTimeMillis()
        val params = JSONObject()
        try {
            params.put("duration_time", (endTime - startTime).toString())
            params.put("page_url", "landing")
            UiLogReporter.instance.trackTask(Tasks.LANDING_DURATION, params)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The first completed landing marks the guide as shown before opening it, so later
        // launches go straight to home.
        val hasShow = SpUtils.defaultInstance.getBoolean(AppSettings.hasShowFreshGuideKey, false)
        if (!hasShow) {
            SpUtils.defaultInstance.putBoolean(AppSettings.hasShowFreshGuideKey, true, true)
            val intent = Intent(this, GuideStartActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            extras.putString(HomeFragment.terminatePathKey, path)
            extras.putString(HomeFragment.authorIdKey, authorId)
            // homeIntent is built in onCreate before any timer or ad can call this method.
            homeIntent?.putExtras(extras)
            startActivity(homeIntent)
            finish()
        }
    }

    @Subscribe(tags = [Tag("sfwsgdd")], thread = EventThread.MAIN_THREAD)
    fun loadAd(ignore: String) {
        if (AppConfigManager.instance.enabled) {
            val ad = AppConfigManager.instance.getNativeAdForPage(startPageKey)
            if (ad == null || ad.isAdInvalidated) {
                return
            }
            ad.setAdListener(LandingAdListener())
            showNativeAd(ad)
        }
    }

    @Subscribe(tags = [Tag("wvsds")], thread = EventThread.MAIN_THREAD)
    fun newJump(ignore: String) {
        if (readyToJump) {
            navigateNext()
        }
    }

    /**
     * homeIntent is created before trackEntry starts the timer that may use it, and views are
     * bound before the ad request so the ad callbacks can find them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_landing)
        AppConfigManager.instance.loadConfig()
        AppConfigManager.instance.loadGirlsList()
        AppConfigManager.instance.initLogger()
        StartupSdk.start(App.instance, 1, null)
        MobclickAgent.setCatchUncaughtExceptions(true)

        homeIntent = Intent(this, HomeActivity::class.java)

        trackEntry()
        bindViews()
        loadFbLandingAd()
    }

    /**
     * Called with true when the ad manager delivers ads, which lets the newJump bus event
     * navigate.
     */
    fun setReady(ready: Boolean) {
        readyToJump = ready
    }
    /**
     * Shows a debug toast naming the ad place being loaded.
     */
    private fun logAdLoading(adPlace: String) {
        MessageUtils.showDebugToast("load  $adPlace ad")
        AppConfig.getAutoNextSeconds()
    }

    override fun onDestroy() {
        // A page left with the back key does not move on when its countdown ends.
        timer?.cancel()
        super.onDestroy()
    }

    /**
     * Releases what the screen holds while it is hidden: the native ad is destroyed and cleared,
     * any player in exoView is released, and the animation is paused with its listeners removed.
     */
    override fun onStop() {
        super.onStop()
        if (nativeAd != null) {
            nativeAd!!.destroy()
        }
        val exoPlayerView = findViewById<SimpleExoPlayerView>(R.id.exoView)
        if (exoPlayerView != null) {
            val player = exoPlayerView.player
            player?.release()
        }
        nativeAd = null
        if (lottieView != null) {
            lottieView!!.pauseAnimation()
            lottieView!!.removeAllAnimatorListeners()
        }
    }

    @Subscribe(tags = [Tag("2fs2")], thread = EventThread.MAIN_THREAD)
    fun showGoogleAd(ignore: String) {
        val unifiedNativeAd = AppConfigManager.instance
                .nativeAd
        if (unifiedNativeAd != null) {
            val adView = LayoutInflater.from(this)
                    .inflate(R.layout.google_ad_unit, null) as UnifiedNativeAdView
            UiUtils.bindNativeAd(unifiedNativeAd, adView)
            findViewById<FrameLayout>(R.id.google_ad_container)!!.removeAllViews()
            findViewById<FrameLayout>(R.id.google_ad_container)!!.addView(adView)
            // After a jump the ad is still bound, but no countdown or close control is set up.
            if (!jumped) {
                closeButton!!.visibility = View.VISIBLE
                closeLayout!!.visibility = View.VISIBLE
                closeButton!!.setOnClickListener { v -> navigateNext() }
                closeLayout!!.setOnClickListener { v -> navigateNext() }
                // The running timer is cancelled first, so the 5-second fallback cannot leave
                // before this countdown ends.
                if (timer != null) {
                    timer!!.cancel()
                }
                // 4001 ms with 1000 ms ticks labels the button roughly 4s, 3s, 2s, 1s; then
                // onFinish writes 0s and navigates.
                timer = object : CountDownTimer(4001, 1000) {
                    @SuppressLint("SetTextI18n")
                    override fun onTick(millisUntilFinished: Long) {
                        closeButton!!.text = (millisUntilFinished / 1000).toString() + "s"
                    }

                    override fun onFinish() {
                        closeButton!!.text = "0s"
                        navigateNext()
                    }
                }
                timer!!.start()
            }
        }
    }

    /**
     * Binds a Facebook native ad into native_ad_container. It unregisters the ad from any earlier
     * view, inflates land_ad, puts the AdOptionsView in ad_choices_container, fills the texts and
     * registers the view for interaction. The ad is kept in nativeAd so onStop can destroy it.
     */
    private fun bindNativeAd(ad: NativeAd) {
        nativeAd = ad
        ad.unregisterView()
        adContainer = findViewById<NativeAdLayout>(R.id.native_ad_container)
        adContainer!!.visibility = View.VISIBLE

        adView = LayoutInflater.from(this).inflate(R.layout.land_ad, adContainer,
                false) as RelativeLayout
        // Inflated without attaching, so this addView is the single attach to the container.
        adContainer!!.addView(adView)

        // Create the AdOptionsView
        adChoicesContainer = findViewById<LinearLayout>(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(this, ad, adContainer)
        // Cleared first so that binding again leaves a single options view.
        adChoicesContainer!!.removeAllViews()
        adChoicesContainer!!.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val adIcon = adView!!.findViewById<AdIconView>(R.id.native_ad_icon)!!
        val nativeAdTitle = adView!!.findViewById<TextView>(R.id.native_ad_title)!!
        val nativeAdMedia = adView!!.findViewById<MediaView>(R.id.native_ad_media)!!
        val nativeAdSocialContext = adView!!.findViewById<TextView>(R.id.native_ad_social_context)!!
        val nativeAdBody = adView!!.findViewById<TextView>(R.id.native_ad_body)!!
        val sponsoredLabel = adView!!.findViewById<TextView>(R.id.native_ad_sponsored_label)!!
        val nativeAdCallToAction = adView!!.findViewById<Button>(R.id.native_ad_call_to_action)!!

        // Set the Text.
        nativeAdTitle.text = ad.advertiserName
        nativeAdBody.text = ad.adBodyText
        nativeAdSocialContext.text = ad.adSocialContext
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        nativeAdCallToAction.visibility = if (ad.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = ad.adCallToAction
        sponsoredLabel.text = ad.sponsoredTranslation

        // Create a list of clickable views
        val clickableViews: MutableList<View> = ArrayList()
        // The icon is clickable only when adsReady holds; the call-to-action button always is.
        if (AppConfigManager.instance.adsReady) {
            clickableViews.add(adIcon)
        }
        clickableViews.add(nativeAdCallToAction)

        // Register the ad view with its media, icon and clickable views.
        ad.registerViewForInteraction(
                adView,
                nativeAdMedia,
                adIcon,
                clickableViews)
    }

    /**
     * Reports the request time in ms since startTime, with the placement as ad_id, as a successful
     * start-page request. logAdFailure sends the same keys with task_result "fail".
     */
    private fun logAdSuccess(startTime: Long, ad: String) {
        val endTime = System.currentTimeMillis()
        val requestTime: Long = endTime - startTime
        val params = JSONObject()
        try {
            params.put("duration_time", requestTime)
            params.put("ad_id", ad)
            params.put("ad_location", "startPage")
            params.put("task_result", "success")
            UiLogReporter.instance.trackTask(Tasks.AD_REQUEST_TIME, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun logAdFailure(startTime: Long, ad: String) {
        val endTime = System.currentTimeMillis()
        val requestTime: Long = endTime - startTime
        val params = JSONObject()
        try {
            params.put("duration_time", requestTime)
            params.put("ad_location", "startPage")
            params.put("ad_id", ad)
            params.put("task_result", "fail")
            UiLogReporter.instance.trackTask(Tasks.AD_REQUEST_TIME, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onNativeAdLoaded(ad: NativeAd) {

    }

    /**
     * Requests one native ad for adPlace through a NativeAdsManager. An AdLoadModel for the start
     * page, holding the placement and the manager, is stored in AppConfigManager right after the
     * request and again on success.
     */
    private fun loadNativeAds(adPlace: String) {
        val adLoad = AdLoadModel()
        adLoad.placement = adPlace
        adLoad.adPage = startPageKey

        val manager = NativeAdsManager(App.instance, adPlace, 1)
        val startTime = System.currentTimeMillis()

        manager.setListener(object : NativeAdsManager.Listener {
            // Durations are measured from startTime, taken just before the listener is set.
            override fun onAdsLoaded() {
                Log.e("ad_config", "landing_success")

                logAdSuccess(startTime, adPlace)
                AppConfigManager.instance.adLoadModel = adLoad
                // While the screen is still up, one ad goes to onNativeAdLoaded, the next one is
                // shown, and setReady(true) arms newJump. If the screen has already left,
                // LandingAdActivity is started from the activity that App reports as current, and
                // nothing happens when that reference is null or cleared.
                if (!jumped) {
                    onNativeAdLoaded(manager.nextNativeAd())
                    setReady(true)
                    val ad = manager.nextNativeAd()
                    showNativeAd(ad)
                } else {
                    val currentActivity = App.instance.currentActivity
                    if (currentActivity != null) {
                        val activity = currentActivity.get()
                        if (activity != null) {
                            activity.startActivity(Intent(activity, LandingAdActivity::class.java))
                        }
                    }
                }
            }

            override fun onAdError(error: AdError?) {
                // An error turns ads off in AppConfigManager and logs the failure text and the
                // timing.
                AppConfigManager.instance.isAdEnabled = false
                Log.e("ad_config", "landing_error")
                logError(startPageKey, error?.errorMessage + error?.errorCode)
                logAdFailure(startTime, adPlace)
            }
        })
        val model = AdMobModel()
        model.placement = adPlace
        model.adsManager = manager
        adLoad.adModel = model
        logAdLoading(startPageKey)
        manager.loadAds()
        AppConfigManager.instance.adLoadModel = adLoad
    }

    /**
     * Hides the launch animation and binds the ad. If the screen has not left, it also shows the
     * close controls and swaps the running timer for a 4-second countdown ending in navigateNext,
     * the same flow as showGoogleAd.
     */
    private fun showNativeAd(ad: NativeAd) {
        animationLayout!!.visibility = View.GONE
        bindNativeAd(ad)
        if (!jumped) {
            closeButton!!.visibility = View.VISIBLE
            closeLayout!!.visibility = View.VISIBLE
            closeButton!!.setOnClickListener { v -> navigateNext() }
            closeLayout!!.setOnClickListener { v -> navigateNext() }
            if (timer != null) {
                timer!!.cancel()
            }
            timer = object : CountDownTimer(4001, 1000) {
                @SuppressLint("SetTextI18n")
                override fun onTick(millisUntilFinished: Long) {
                    closeButton!!.text = (millisUntilFinished / 1000).toString() + "s"
                }

                override fun onFinish() {
                    closeButton!!.text = "0s"
                    navigateNext()
                }
            }
            timer!!.start()
        }
    }

    private fun logError(location: String, error: String) {
        // Logs under the tag returned by AppConfig.getAutoNextSeconds and shows a debug toast. The
        // parts join with no space, so location "startPage" and error "X2" give
        // "startPagefailed,X2".
        Log.e(AppConfig.getAutoNextSeconds(), location + "failed," + error)
        MessageUtils.showDebugToast(location + "failed," + error)
    }

    companion object {
        /**
         * Page key for AppConfigManager ad lookups, for the AdLoadModel page and for error
         * locations.
         */
        private val startPageKey: String = "startPage"
    }
}
