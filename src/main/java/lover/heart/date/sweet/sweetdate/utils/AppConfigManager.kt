/*
 * Holds app-wide state in one instance created eagerly in the companion: the coin balance,
 * server-supplied costs and limits, the stored per-user record of liked and video authors, and
 * rewarded-ad slots. Construction starts FCM setup and a background load of the user record.
 * loadConfig later overwrites the defaults from the server response, builds the ad slots, stores
 * the landing placement and posts delayed bus events. Coin methods change the local balance first
 * and then report the change through ApiManager. canAfford and consumeCoins accept the same string
 * keys, which match the names of the cost fields.
 */
package lover.heart.date.sweet.sweetdate.utils

import android.content.Context
import android.os.Build
import android.os.LocaleList
import android.util.Log
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.hwangjr.rxbus.RxBus
import com.videochat.dateu.R
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.coin.BillingRepository
import lover.heart.date.sweet.sweetdate.model.AdLoadModel
import lover.heart.date.sweet.sweetdate.model.AdMobSwitch
import lover.heart.date.sweet.sweetdate.model.CommonResponse
import lover.heart.date.sweet.sweetdate.model.ConfigData
import lover.heart.date.sweet.sweetdate.model.ConfigModel
import lover.heart.date.sweet.sweetdate.model.FbAdSwitch
import lover.heart.date.sweet.sweetdate.model.GirlList
import lover.heart.date.sweet.sweetdate.model.UserChatInfo
import lover.heart.date.sweet.sweetdate.model.UserChatInfoDao
import lover.heart.date.sweet.sweetdate.model.util.GreenDaoManager
import lover.heart.date.sweet.sweetdate.net.ApiManager
import lover.heart.date.sweet.sweetdate.utils.log.SensorsInitializer
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings

/**
 * The private constructor means the only instance is INSTANCE in the companion, reached through
 * AppConfigManager.instance.
 */
class AppConfigManager private constructor() {

    /**
     * adsByPlacement is keyed by a switch's first placement id and adsByPage by the switch type.
     * Two types with the same first placement share one AdLoadModel object, so they also share its
     * ad.
     */
    private val adsByPlacement = ConcurrentHashMap<String, AdLoadModel>()
    private val adsByPage = ConcurrentHashMap<String, AdLoadModel>()
    /**
     * Only getNativeAdForPage reads this field; while it is null that method returns null.
     */
    var adLoadModel: AdLoadModel? = null
    var enabled = true
        private set
    /**
     * One builder is shared, and each load calls build() on it for a fresh request.
     */
    val adRequestBuilder = AdRequest.Builder()

    /**
     * loadConfig replaces this with the server's availableNum; the add and consume methods then
     * adjust it locally.
     */
    var coins: Int = 0
    var girlList: GirlList? = null
    var configData: ConfigData? = null
    var userChatInfo: UserChatInfo? = null
        private set
    /**
     * Fetched from the GreenDao session at construction; loadUserChatInfo fetches it again if it
     * is null.
     */
    var userChatInfoDao: UserChatInfoDao? = GreenDaoManager.getInstance().getmDaoSession().userChatInfoDao
        private set

    var adsReady: Boolean = false
        private set
    /**
     * Default used until loadConfig assigns girlOpenMomentsNum from the config.
     */
    var girlOpenMomentsNum: Int = 3
    /**
     * Set to true by the first delayed runnable that runs after a config load.
     */
    var updateChecked: Boolean = false
    var nativeAd: UnifiedNativeAd? = null
        private set
    /**
     * Filled only when the config carries a redirection with a non-empty bundle id.
     */
    var updateMessage: String = ""
    var rateButtonShow: Boolean = false

    /**
     * Runs once, when INSTANCE is built; initialize starts FCM and the user-record load before
     * device and app info are initialized.
     */
    init {
        if (!SystemUtil.isAppInstalled(App.instance, "com.facebook.lite")) {
            SystemUtil.isAppInstalled(App.instance, "com.facebook.katana")
        }
        initialize()
        SystemUtil.initDeviceInfo(App.instance)
        SystemUtil.initAppInfo(App.instance)
    }

    /**
     * Kotlin initializes properties in declaration order, so gson is assigned only after the init
     * block has finished.
     */
    val gson: Gson = GsonBuilder().registerTypeAdapterFactory(GsonTypeAdapterFactory<Any>()).create()


    /**
     * Not called from this class; callers start the SensorsInitializer logger separately.
     */
    fun initLogger() {
        SensorsInitializer.init(App.instance)
    }

    /**
     * Takes the first user locale (LocaleList on Android N and later, otherwise the default
     * Locale) and builds three topic names from it. The token and topic work runs on a background
     * thread only when Play services report code 0, which is ConnectionResult.SUCCESS; any other
     * code only shows a debug toast.
     */
    private fun initFcm() {
        val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.getDefault()[0]
        } else {
            Locale.getDefault()
        }
        val country = locale.country
        val language = locale.language
        // For example, country "US" and language "en" give the combined topic "US-en".
        val topics = "$country-$language"
        val availCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(App.instance)
        MessageUtils.showDebugToast("fcm $availCode")
        if (availCode == 0) {
            ThreadUtils.runInBackground(FcmInitTask(country, topics, language))
        } else {
            MessageUtils.showDebugToast("gp service error:$availCode")
        }
    }

    /**
     * initFcm runs on the calling thread, while the user record is loaded in the background.
     */
    private fun initialize() {
        placeholder()
        initFcm()
        // Because this runs in the background, userChatInfo can still be null right after
        // construction; addVideoAuthor and addLikeAuthor load it themselves when it is.
        ThreadUtils.runInBackground(Runnable { loadUserChatInfo() })
    }

    /**
     * Keeps one stored row as the user record. If the table is empty, it creates and inserts a
     * record with empty le_data and fe_data. Otherwise it takes the first row and fills any null
     * lists. like_data and video_data are not set here; the methods that use them create them when
     * needed.
     */
    fun loadUserChatInfo(): UserChatInfo {
        if (userChatInfoDao == null) {
            userChatInfoDao = GreenDaoManager.getInstance().getmDaoSession().userChatInfoDao
        }
        val records = userChatInfoDao!!.queryBuilder().build().list()
        if (records != null && records.size == 0) {
            userChatInfo = UserChatInfo()
            userChatInfo?.le_data = ArrayList()
            userChatInfo?.fe_data = ArrayList()
            userChatInfoDao?.insertOrReplace(userChatInfo)
        } else {
            // Only the first row is used, even if the table holds more.
            userChatInfo = records[0] ?: UserChatInfo()
            if (userChatInfo?.le_data == null) {
                userChatInfo?.le_data = ArrayList()
            }
            if (userChatInfo?.fe_data == null) {
                userChatInfo?.fe_data = ArrayList()
            }
        }

        return userChatInfo!!

    }

    /**
     * Asynchronous: ApiManager delivers the response to onNext. onNext copies costs and limits
     * into the fields, builds the AdMob slots, stores the FB landing placement and parses SKUs. It
     * then schedules the redirect event after 10 seconds and the update events after 5 seconds.
     */
    fun loadConfig() {
        ApiManager.loadConfig(object : Observer<ConfigModel> {
            override fun onSubscribe(disposable: Disposable) {

            }

            override fun onNext(model: ConfigModel) {
                configData = model.data
                // The server balance replaces any local balance, including changes made before the
                // response arrived.
                coins = configData!!.availableNum
                MessageUtils.showDebugToast("times:$coins")
                girlOpenMomentsNum = configData!!.girlOpenMomentsNum
                setFetchInterval(configData!!.fetchIntervals)
                payloadText = configData!!.coinsList
                setCoinsPerAd(configData!!.costConfig!!.coinsPerAd)
                coinsPerSpin = configData!!.costConfig!!.coinsPerSpin
                spinFreeTimes = configData!!.costConfig!!.spinFreeTimes
                coinsPerRate = configData!!.costConfig!!.coinsPerRate
                // Builds or reuses an AdLoadModel for each switch type, so loadAndShowAd and
                // showAd work only for types listed here.
                setupAdMobSwitches(configData!!.adMobSwitch)
                girlsChangeCost = configData!!.girlsChangeCost
                rateButtonShow = configData!!.rateButtonShow
                maxLikeTimesPerDay = configData!!.costConfig!!.maxLikeTimesPerDay
                // fetchIntervals takes the config's pullMsgInterval value.
                fetchIntervals = configData!!.pullMsgInterval
                autoNextSeconds = configData!!.autoNextSeconds
                videoCallChangeCost = configData!!.videoCallChangeCost
                coinsPerVideoCall = configData!!.costConfig!!.coinsPerVideoCall
                matchFreeTimes = configData!!.costConfig!!.matchFreeTimes
                setChatFreeTimes(configData!!.costConfig!!.chatFreeTimes)
                coinsPerHistory = configData!!.costConfig!!.coinsPerHistory
                coinsPerUnLock = configData!!.costConfig!!.coinsPerUnLock
                coinsPerChat = configData!!.costConfig!!.coinsPerChat


                // Stores the "startPage" placement for the landing screen in SpUtils.
                setupFbAdSwitches(configData!!.fbAdSwitch)

                // Redirection counts only with a non-empty bundle id. updateMessage is set at once,
                // while UPDATE_PACKAGE is posted on the main thread 10 seconds later.
                if (model.data.redirection != null) {
                    val bid = model.data.redirection.bundleId
                    if (bid.isNotEmpty()) {
                        updateMessage = model.data.redirection.description
                        ThreadUtils.postDelayed(BundleRedirectTask(model), 10000)
                    }
                }
                // After 5 seconds, posts UPDATE_TASK with the current coin count as a string, then
                // UPDATE_APP if needUpdate is true. These posts happen on every config load;
                // updateChecked only records that the runnable has run at least once.
                ThreadUtils.postDelayed(
                    Runnable {
                        RxBus.get().post("UPDATE_TASK", coins.toString())
                        if (configData?.needUpdate == true) {
                            RxBus.get().post("UPDATE_APP", "ignore")
                        }

                        if (updateChecked) {
                            return@Runnable
                        }
                        updateChecked = true
                    },
                    5000
                )

                // Reads configData through the safe-call operator, so parseSkuConfig receives null
                // if configData is null.
                BillingRepository.SkuModelCache.parseSkuConfig(configData?.coinsList)
            }

            // On failure only a debug toast is shown, and every field keeps its previous or
            // default value.
            override fun onError(throwable: Throwable) {
                MessageUtils.showDebugToast("config error")
            }

            override fun onComplete() {

            }
        })
    }

    /**
     * Requests page 0 of the list, stores it, and passes each item's avatar to VideoCacheManager
     * for caching. Errors are ignored, so girlList keeps its previous value.
     */
    fun loadGirlsList() {
        ApiManager.loadGirlsList(0, object : Observer<GirlList> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(girlList: GirlList) {
                this@AppConfigManager.girlList = girlList
                for (e in girlList.itemList) {
                    VideoCacheManager.cacheAvatar(e.avatar)
                }
            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {

            }
        })
    }

    /**
     * insertOrReplace writes the current record over its stored row. Nothing happens when the dao
     * is null.
     */
    fun saveUserChatInfo() {
        userChatInfoDao?.insertOrReplace(userChatInfo)
    }

    /**
     * The page argument does not affect the result. The ad comes from the adsManager of
     * adLoadModel.adModel, and a null at any step returns null.
     */
    fun getNativeAdForPage(adPage: String): NativeAd? {

        val loadModel = adLoadModel ?: return null
        val adModel = loadModel.adModel
        adModel?.run {
            val ad = adsManager?.let {
                it.nextNativeAd()
            }
            return ad
        }
        return null
    }

    /**
     * Shows a debug toast and writes to the error log under the tag "ad_config".
     */
    fun logError(t: String) {
        MessageUtils.showDebugToast(t)
        Log.e(adConfigKey, t)
    }

    /**
     * Calls show() on the page's rewarded ad without checking whether it has loaded; unknown pages
     * and slots with no ad do nothing.
     */
    fun showAd(adpage: String) {
        if (adsByPage.containsKey(adpage)) {
            adsByPage[adpage]?.ad?.show()
        }
    }

    private fun logAdLoad(s: String) {
        MessageUtils.showDebugToast("load  $s ad")
    }

    private fun logAdSuccess(s: String) {
        MessageUtils.showDebugToast("$s success")
    }

    private fun placeholder() {
    }

    fun setFetchInterval(i: Int) {}

    fun setChatFreeTimes(i: Int) {}

    fun setCoinsPerAd(i: Int) {}

    /**
     * These defaults hold until loadConfig overwrites them. fetchIntervals is a dash-separated
     * list of numbers.
     */
    var fetchIntervals = "5-10-20-30"
    var maxLikeTimesPerDay = 5
    var autoNextSeconds = 15
    var coinsPerRate = 2
    var videoCallChangeCost = 1
    var coinsPerSpin = 5
    var spinFreeTimes = 10
    var coinsPerVideoCall = 10
    var coinsPerChat = 10
    var matchFreeTimes = 20
    var coinsPerHistory = 10
    var coinsPerUnLock = 10
    var girlsChangeCost = 1
    /**
     * Holds the raw coinsList string from the config.
     */
    var payloadText = ""
    var isAdEnabled = true

    /**
     * Only pages registered by setupAdMobSwitches are handled. The rewarded instance is created on
     * first use. Each call replaces the ad's listener with the caller's, so the listener stored in
     * the model is not the one attached here. A loaded ad is shown at once. Otherwise a load
     * starts and nothing is shown, so the caller's listener must react when the load finishes.
     */
    fun loadAndShowAd(adpage: String, context: Context, listener: RewardedVideoAdListener) {
        val adModel = adsByPage[adpage]
        if (adModel != null) {
            if (adModel.ad == null) {
                adModel.ad = MobileAds.getRewardedVideoAdInstance(context)
                adModel.ad?.setImmersiveMode(false)

            }
            adModel.ad?.setRewardedVideoAdListener(listener)
            if (adModel.ad?.isLoaded!!) {
                adModel.ad?.show()
            } else {
                adModel.ad?.loadAd(adModel.placement, adRequestBuilder.build())
                logAdLoad(adpage)

            }
        }
    }

    /**
     * Returns true only when the author was not already in video_data. The record is saved in both
     * cases.
     */
    fun addVideoAuthor(authorId: String): Boolean {
        if (userChatInfo == null) {
            userChatInfo = loadUserChatInfo()
        }

        userChatInfo?.run {
            if (video_data == null) {
                video_data = ArrayList()
            }
            if (!video_data.contains(authorId)) {
                video_data.add(authorId)
                saveUserChatInfo()
                return true
            } else {
                saveUserChatInfo()
                return false
            }
        }
        return false
    }

    /**
     * addWatchAdCoins, addRateCoins and addOrderCoins update the local balance first and then
     * report the amount through addTimes. The first two pass an empty order id and a fixed source
     * name.
     */
    fun addWatchAdCoins(i: Int) {
        coins += i
        ApiManager.addTimes(i, "", "watchAd")
    }

    fun addRateCoins(i: Int) {
        coins += i
        ApiManager.addTimes(i, "", "rate")
    }

    /**
     * Passes the purchase's order id and source string to the server together with the amount.
     */
    fun addOrderCoins(i: Int, orderId: String, s: String) {
        coins += i
        ApiManager.addTimes(i, orderId, s)
    }

    /**
     * The key names a cost field. For example, with coins 8 and the default costs, "coinsPerSpin"
     * (5) returns true and "coinsPerChat" (10) returns false. Keys not listed, such as
     * "coinsPerRate", return false.
     */
    fun canAfford(page: String): Boolean {
        return when (page) {
            "coinsPerSpin" -> {
                coins >= coinsPerSpin
            }
            "coinsPerChat" -> {
                coins >= coinsPerChat
            }
            "girlsChangeCost" -> {
                coins >= girlsChangeCost
            }

            "videoCallChangeCost" -> {
                coins >= videoCallChangeCost
            }
            "coinsPerVideoCall" -> {
                coins >= coinsPerVideoCall
            }
            "coinsPerHistory" -> {
                coins >= coinsPerHistory
            }
            "coinsPerUnLock" -> {
                coins >= coinsPerUnLock
            }
            else -> {
                false
            }
        }
    }

    /**
     * Subtracts the cost named by the key and clamps the balance at zero, then reports the full
     * cost to the server. It does not check canAfford, so callers check first. For example, coins
     * 7 and "coinsPerChat" (10) leave 0 and send consumeTimes(10, "message"). Unknown keys do
     * nothing.
     */
    fun consumeCoins(page: String) {
        when (page) {
            "coinsPerSpin" -> {
                coins -= coinsPerSpin
                if (coins < 0) {
                    coins = 0
                }

                ApiManager.consumeTimes(coinsPerSpin, "spin")
            }
            "videoCallChangeCost" -> {
                coins -= videoCallChangeCost
                if (coins < 0) {
                    coins = 0
                }
                ApiManager.consumeTimes(videoCallChangeCost, "")
            }
            "coinsPerChat" -> {
                coins -= coinsPerChat
                if (coins < 0) {
                    coins = 0
                }
                ApiManager.consumeTimes(coinsPerChat, "message")
            }
            "coinsPerVideoCall" -> {
                coins -= coinsPerVideoCall
                if (coins < 0) {
                    coins = 0
                }

                ApiManager.consumeTimes(coinsPerVideoCall, "videoCall")
            }
            "coinsPerHistory" -> {
                coins -= coinsPerHistory
                if (coins < 0) {
                    coins = 0
                }
                ApiManager.consumeTimes(coinsPerHistory, "history")
            }
            "coinsPerUnLock" -> {
                coins -= coinsPerUnLock
                if (coins < 0) {
                    coins = 0
                }
                ApiManager.consumeTimes(coinsPerUnLock, "unLock")
            }

            "girlsChangeCost" -> {
                coins -= girlsChangeCost
                if (coins < 0) {
                    coins = 0
                }
                ApiManager.consumeTimes(girlsChangeCost, "")
            }
            else -> {

            }
        }
    }


    /**
     * Enforces a daily like limit through like_data and lmLikeTime. Below the limit, a new author
     * is added and the call returns true, while a repeated author returns false. At the limit, the
     * first attempt stores the current time and returns false. Later attempts return true only on
     * a later day, after the list has been reset to hold just this author.
     */
    fun addLikeAuthor(authorId: String): Boolean {
        if (userChatInfo == null) {
            userChatInfo = loadUserChatInfo()
        }
        if (userChatInfo?.like_data == null) {
            userChatInfo?.like_data = ArrayList()
        }
        // A limit of zero or less refuses every like, before the list is examined.
        if (maxLikeTimesPerDay <= 0) {
            return false
        }
        if (userChatInfo!!.like_data.size < maxLikeTimesPerDay) {
            if (userChatInfo!!.like_data.contains(authorId)) {
                saveUserChatInfo()
                return false
            } else {
                userChatInfo!!.like_data.add(authorId)
                saveUserChatInfo()
                return true
            }
        } else {
            if (userChatInfo!!.lmLikeTime == null || userChatInfo!!.lmLikeTime == 0L) {
                userChatInfo!!.lmLikeTime = System.currentTimeMillis()
                saveUserChatInfo()
                return false
            } else {
                // start of today; once reached, the daily like list is reset
                val wallCalendar = Calendar.getInstance()
                // Calendar months are zero-based, hence the +1.
                // The string is parsed in the default time zone.
                val tStr =
                    wallCalendar.get(Calendar.YEAR).toString() + "-" + (wallCalendar.get(Calendar.MONTH) + 1) + "-" + wallCalendar.get(
                        Calendar.DAY_OF_MONTH
                    ) + "-00:00:00"
                val sdf = SimpleDateFormat("yyyy-MM-dd-hh:mm:ss")
                // t is the start of the current day in epoch milliseconds, the same unit as
                // lmLikeTime.
                val t = sdf.parse(tStr).time
                // For example, a limit reached yesterday at 22:00 has lmLikeTime before today's
                // midnight, so the list resets. A limit reached earlier today keeps returning
                // false.
                if (t >= userChatInfo!!.lmLikeTime) {
                    userChatInfo!!.lmLikeTime = 0L
                    userChatInfo!!.like_data = ArrayList()
                    userChatInfo!!.like_data.add(authorId)
                    saveUserChatInfo()
                    return true
                } else {
                    saveUserChatInfo()
                    return false
                }
            }
        }
    }

    /**
     * Scans every entry with a linear search and returns true on the first key equal to the given
     * one.
     */
    fun <T> containsKey(map: ConcurrentHashMap<String, T>, key: String): Boolean {
        map.forEach {
            if (it.key == key) {
                return true
            }

        }
        return false
    }

    /**
     * Only the first placement of each switch is used, and an empty placements list throws. The
     * first type seen for a placement creates the model. Later types with that placement point to
     * the same model, and any new listener is discarded.
     */
    private fun setupAdMobSwitches(list: List<AdMobSwitch>) {

        for (adSwitch in list) {
            if (!containsKey(adsByPlacement, adSwitch.placements[0])) {
                val loadModel = AdLoadModel()
                loadModel.placement = adSwitch.placements[0]
                // The listener is stored in the model; loadAndShowAd attaches the caller's
                // listener instead.
                loadModel.adListener = object : RewardedVideoAdListener {
                    override fun onRewardedVideoAdLoaded() {
                        logAdSuccess(adSwitch.type)
                    }

                    override fun onRewardedVideoAdOpened() {
                    }

                    override fun onRewarded(item: RewardItem?) {
                        MessageUtils.showDebugToast("ad onAdImpression")
                        // Starts loading the next ad for the same placement after a reward. This
                        // relies on ad having been created by loadAndShowAd.
                        loadModel.ad!!.loadAd(loadModel.placement, adRequestBuilder.build())
                    }

                    override fun onRewardedVideoStarted() {
                    }

                    override fun onRewardedVideoAdClosed() {
                    }

                    override fun onRewardedVideoAdLeftApplication() {
                    }

                    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                    }

                    override fun onRewardedVideoCompleted() {
                    }
                }

                adsByPage[adSwitch.type] = loadModel
                adsByPlacement[adSwitch.placements[0]] = loadModel
            } else {
                adsByPage[adSwitch.type] = adsByPlacement[adSwitch.placements[0]]!!
            }
        }
    }

    /**
     * Only switches whose type is "startPage" are used. Each one writes its first placement under
     * the landing key, so the last match wins.
     */
    private fun setupFbAdSwitches(list: List<FbAdSwitch>) {

        for (fas in list) {

            if (fas.type == "startPage") {
                SpUtils.defaultInstance.putString(AppSettings.landingPlacementKey, fas.placements[0], true)
                logError("update landing" + fas.placements)
            }
        }
    }

    /**
     * FCM initialization runnable class.
     */
    private class FcmInitTask(private val country: String, private val countryLanguage: String, private val language: String) : Runnable {

        /**
         * Registers TokenListener for the asynchronous instance id, then also fetches a token
         * directly. That direct getToken call blocks, which is why this task runs off the main
         * thread. With a token, it stores it and subscribes to three topics: the country,
         * "country-language" and the language (for example "US", "US-en" and "en"). Any exception
         * is only printed.
         */
        override fun run() {
            try {

                FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(TokenListener)
                val id = FirebaseInstanceId.getInstance().getToken(App.instance.getString(R.string.pureid), "FCM")

                if (id != null) {
                    SpUtils.defaultInstance.putString(AppSettings.ValueHolder.fcmTokenKey, id)
                    FirebaseMessaging.getInstance().subscribeToTopic(country)
                            .addOnCompleteListener(FirstTopicListener)
                    FirebaseMessaging.getInstance().subscribeToTopic(countryLanguage)
                            .addOnCompleteListener(SecondTopicListener)
                    FirebaseMessaging.getInstance().subscribeToTopic(language)
                            .addOnCompleteListener(ThirdTopicListener)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }


    /**
     * Bundle redirect handler.
     */
    private class BundleRedirectTask(private val model: ConfigModel) : Runnable {
        override fun run() {

            // Tells bus subscribers the bundle id to redirect to; loadConfig schedules this 10
            // seconds after a config load.
            RxBus.get().post("UPDATE_PACKAGE", model.data.redirection.bundleId)
        }

    }


    companion object {

        /**
         * Created when the companion is first initialized, which also runs the init block and
         * starts FCM and the user-record load.
         */
        private val INSTANCE = AppConfigManager()
        val instance: AppConfigManager
            get() = INSTANCE

        /** The AdMob switch type of the coin page's watch-ad-for-coins video. */
        fun getAdPlacementKey(): String = authorDetailKey

        val authorDetailKey = "authorDetail"
        val adConfigKey = "ad_config"
        var iconName = "ICON"
        /**
         * On success, stores a non-blank token and sends it to the server with the device id; both
         * the response and any error are ignored. On failure, a debug toast is posted through
         * ThreadUtils.post.
         */
        private val TokenListener = OnCompleteListener<InstanceIdResult> { task ->
            if (task.isSuccessful) {
                val id = task.result
                val token = id?.token
                if (token != null && !token.isBlank()) {
                    SpUtils.defaultInstance.putString(AppSettings.ValueHolder.fcmTokenKey, token)
                    ApiManager.api.refreshToken(token, DeviceId.getDeviceId())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(Consumer<CommonResponse> { }, Consumer<Throwable> { })
                }
            } else {
                ThreadUtils.post(Runnable { MessageUtils.showDebugToast("Failed GP services:" + task.exception) })
            }
        }
        /**
         * FirstTopicListener, SecondTopicListener and ThirdTopicListener read the exception of a
         * failed subscription and take no further action.
         */
        private val FirstTopicListener = OnCompleteListener<Void> { task ->
            if (!task.isSuccessful) {
                task.exception
            }
        }
        private val SecondTopicListener = OnCompleteListener<Void> { task ->
            if (!task.isSuccessful) {
                task.exception
            }
        }
        private val ThirdTopicListener = OnCompleteListener<Void> { task ->
            if (!task.isSuccessful) {
                task.exception
            }
        }
    }
}
