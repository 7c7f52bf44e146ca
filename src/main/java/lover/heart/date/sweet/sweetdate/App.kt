/*
 * Sets up process-wide state when the application starts. onCreate records the instance,
 * configures screen sizing, Stetho and full-screen video, and posts initThirdPartySdks to run
 * later. As a result, crash handling, the player and cache factories, the ad SDK, a foreground
 * service and a scheduled job all start only after onCreate returns. A lifecycle callback keeps a
 * soft reference to the activity that resumed last, and the memory callbacks release Glide caches.
 */
package lover.heart.date.sweet.sweetdate

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bumptech.glide.Glide
import com.facebook.ads.AudienceNetworkAds
import com.facebook.stetho.Stetho
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.shuyu.gsyvideoplayer.cache.CacheFactory
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import java.lang.ref.SoftReference
import lover.heart.date.sweet.sweetdate.hack.AlarmJobSchedule
import lover.heart.date.sweet.sweetdate.hack.AlarmService
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.CrashHandler
import lover.heart.date.sweet.sweetdate.utils.DeviceId
import lover.heart.date.sweet.sweetdate.utils.GlideUtil
import lover.heart.date.sweet.sweetdate.utils.ThreadUtils
import lover.heart.date.sweet.sweetdate.utils.VideoCacheManager
import me.jessyan.autosize.AutoSizeConfig
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

class App:MultiDexApplication(){

    companion object {
        private const val TAG = "App"

        /**
         * Assigned at the start of onCreate; reading it earlier throws
         * UninitializedPropertyAccessException, and isMainProcess reads it.
         */
        lateinit var instance: App
            private set
    }
    /**
     * Replaced on every activity resume and never cleared on pause or destroy, so it can point at
     * an activity no longer shown; being a SoftReference, get() may also return null.
     */
    var currentActivity: SoftReference<Activity>? = null
        private set

    private fun initThirdPartySdks() {
        val crashHandler: CrashHandler = CrashHandler.instance
        crashHandler.init(applicationContext)
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
        CacheFactory.setCacheManager(VideoCacheManager::class.java)
        AudienceNetworkAds.initialize(this)
        // ContextCompat uses startForegroundService on API 26 and later, where the service must
        // then call startForeground promptly; the following schedule call sets an override
        // deadline of 0, so the job may run at once regardless of constraints, and scheduling the
        // same job id again replaces a pending one.
        ContextCompat.startForegroundService(this, Intent(this, AlarmService::class.java))
        (getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(
            JobInfo.Builder(123, ComponentName(this, AlarmJobSchedule::class.java)).setOverrideDeadline(0).build())
    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    /**
     * Returns true only when the running-process list holds an entry named after the package with
     * foreground importance; a null or empty list, or a background process, gives false.
     */
    fun isMainProcess(): Boolean {
        val am = instance.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfos = am.runningAppProcesses
        if (null == processInfos || 0 == processInfos.size) {
            return false
        }
            processInfos
                .filter {
                    it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                            it.processName == instance.packageName
                }
                    .forEach { return true }

        return false
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        AppConfigManager.instance
        val deviceId:String? =  DeviceId.getDeviceId()
        "init1: ${deviceId!!}"
        val config = AutoSizeConfig.getInstance()
        config.isCustomFragment = true
        Stetho.initializeWithDefaults(this)
        // Deferred with 500 as the delay, so the SDK setup runs after onCreate has returned
        // instead of inside it.
        ThreadUtils.postDelayed(Runnable  { initThirdPartySdks() },500)
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL)

        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(p0: Activity, p1: Bundle?) {}
            override fun onActivityPaused(p0: Activity) {}
            override fun onActivityStarted(p0: Activity) {}
            override fun onActivityDestroyed(p0: Activity) {}
            override fun onActivitySaveInstanceState(p0: Activity, p1: Bundle) {}
            override fun onActivityStopped(p0: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                currentActivity = SoftReference(activity)

            }
        })
    }
    override fun onLowMemory() {
        super.onLowMemory()
        GlideUtil.getGlide(this).clearMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // UI_HIDDEN means all of the app's UI has gone to the background, so the whole Glide
        // memory cache is cleared; every level, this one included, is also passed to trimMemory.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory()
        }
        GlideUtil.getGlide(this).trimMemory(level)
        "ontrimemory$level"
    }
}
