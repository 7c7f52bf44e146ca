/*
 * Reports UI analytics events through one shared instance. Each public track method wraps its
 * arguments in a Runnable and posts it to a BackgroundExecutor; each Runnable then builds or
 * forwards the JSON properties and calls SensorsLogSender.track from there. LaunchRunnable also
 * reads and persists two once-per-install flags in AppSettings, caching them in the active and
 * launched fields. Because DEBUG is the constant false, exceptions inside the runnables are
 * swallowed rather than rethrown, so callers never see tracking failures.
 */
package lover.heart.date.sweet.sweetdate.utils.log

import android.os.Build
import android.os.LocaleList
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.hack.BackgroundExecutor
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.log.SensorsLogConst.Tasks
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class UiLogReporter private constructor() {
    /**
     * This is captured when the singleton is built, so App.instance must already be set before
     * instance is first read.
     */
    private val app: App = App.instance
    private val handler = BackgroundExecutor(1,
        TIMEOUT_MS, HANDLER_THREAD_NAME)
    /**
     * null means the flag is not yet loaded from AppSettings; after the first launch run, each of
     * these holds true.
     */
    private var active: Boolean? = null
    private var launched: Boolean? = null

    fun trackTask(name: Tasks, params: JSONObject) {
        // TaskRunnable adds task_name into params on the executor's thread, so the caller should
        // not reuse or edit that object afterward.
        handler.execute(TaskRunnable(name, params))
    }

    fun trackPageShow(url: String) {
        handler.execute(PageShowRunnable(url))
    }

    /**
     * Example: trackRequestTime("320ms") sends a task event with cost_time = "320ms" and task_name
     * = request_time_log.
     */
    fun trackRequestTime(requestLog: String) {
        val json = JSONObject()
        try {
            json.put("cost_time",requestLog)
            instance.trackTask(Tasks.REQUEST_TIME_LOG,json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun trackCardShow(params: JSONObject) {
        handler.execute(CardShowRunnable(params))
    }

    fun trackClick(params: JSONObject) {
        handler.execute(ClickRunnable(params))
    }

    fun trackLaunch() {
        handler.execute(LaunchRunnable())
    }

    //event = task
    private inner class TaskRunnable constructor(
        private val taskName: Tasks,
        private val params: JSONObject
    ) :
        Runnable {
        override fun run() {
            try {
                // Overwrites any task_name already in params.
                params.put(PropertyKeys.taskNameKey,taskName.str)
                SensorsLogSender.track(app, SensorsLogSender.Events.TASK, params)
                // DEBUG is the compile-time constant false, so this branch and the rethrow below
                // are skipped.
                if (DEBUG) {
                    val keys = params.keys()
                    val builder = StringBuilder()
                    while (keys != null && keys.hasNext()) {
                        val key = keys.next()
                        val value = params[key]
                        builder.append(key).append("=").append(value).append("\n\t")
                    }
                    val msg = "[task]: ${taskName.str} values: \n\t${builder.toString()}"
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (DEBUG) {
                    throw RuntimeException(e)
                }
            }
        }
    }

    //event = page_show
    private inner class PageShowRunnable constructor(private val url: String) : Runnable {
        /**
         * Nothing in this class assigns params, so run always takes the first branch and sends
         * only page_url.
         */
        private var params: JSONObject? = null
        override fun run() {
            try {
                //预留的扩展属性
                if (params == null) {
                    val json = JSONObject()
                    json.put(PropertyKeys.pageUrlKey,url)
                    SensorsLogSender.track(app, SensorsLogSender.Events.PAGE_SHOW, json)
                } else {
                    SensorsLogSender.track(app, SensorsLogSender.Events.PAGE_SHOW, params!!)
                }
            } catch (e: Exception) {
                // Errors here are dropped without printing, unlike in TaskRunnable.
                if (DEBUG) {
                    throw RuntimeException(e)
                }
            }
        }
    }

    //event = card_show
    private inner class CardShowRunnable internal constructor(private val payload: JSONObject) :
        Runnable {
        override fun run() {
            try {
                SensorsLogSender.track(app, SensorsLogSender.Events.CARD_SHOW, payload)
                if (DEBUG) {
                    val msg = """[card show]: $payload"""
                }
            } catch (e: Exception) {
                if (DEBUG) {
                    throw RuntimeException(e)
                }
            }
        }

    }

    //event = click
    private inner class ClickRunnable internal constructor(private val payload: JSONObject) :
        Runnable {
        override fun run() {
            try {
                // The payload object is passed through unchanged.
                SensorsLogSender.track(app, SensorsLogSender.Events.CLICK, payload)
                if (DEBUG) {
                    val msg = """[card show]: $payload"""
                }
            } catch (e: Exception) {
                if (DEBUG) {
                    throw RuntimeException(e)
                }
            }
        }
    }

    private inner class LaunchRunnable internal constructor() : Runnable {
        /**
         * Returns true only on the first launch run of an install. With no stored ACTIVE_KEY the
         * flag reads false, so it is set to true in memory and in AppSettings. Later calls, even
         * after a restart, read true and return false.
         */
        private fun markActiveOnce(): Boolean {
            var activeEvent = false
            if (active == null) {
                active = AppSettings.getBoolean(
                    ACTIVE_KEY, false
                )
            }
            if (!active!!) {
                activeEvent = true
                active = true
                AppSettings.putBoolean(
                    ACTIVE_KEY, true
                )
            }
            return activeEvent
        }

        /**
         * Same once-only pattern as markActiveOnce, but on LAUNCHED_KEY; the result feeds
         * is_start_new.
         */
        private fun markLaunchedOnce(): Boolean {
            var startNew = false
            if (launched == null) {
                launched = AppSettings.getBoolean(
                    LAUNCHED_KEY, false
                )
            }
            if (!launched!!) {
                startNew = true
                launched = true
                AppSettings.putBoolean(
                    LAUNCHED_KEY, true
                )
            }
            return startNew
        }

        override fun run() {
            // Both flags are persisted before anything is sent and outside the try, so a failed
            // send is not retried and an AppSettings exception escapes run.
            val activeEvent = markActiveOnce()
            val startNew = markLaunchedOnce()
            val json = JSONObject()
            try {
                // The one-time active event goes out before the launch event.
                if (activeEvent) SensorsLogSender.track(app, SensorsLogSender.Events.ACTIVE, JSONObject())
                val hostLocal: String
                // On API 24 and later, the first entry of the default locale list is used;
                // otherwise, the default Locale.
                val locale: Locale =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        LocaleList.getDefault()[0]
                    } else {
                        Locale.getDefault()
                    }
                // Country comes first: a locale with language en and country US gives "US-en", and
                // an empty country gives "-en".
                hostLocal = locale.country + "-" + locale.language
                json.put(PropertyKeys.launchSourceKey, AppConfigManager.iconName)
                json.put(PropertyKeys.isStartNewKey, if (startNew) 1 else 0)
                json.put("local", hostLocal)
                SensorsLogSender.track(app, SensorsLogSender.Events.LAUNCH, json)
            } catch (e: Exception) {
                if (DEBUG) {
                    throw RuntimeException(e)
                }
            }
        }
    }

    private object InstanceHolder {
        /**
         * Kotlin initializes this object on first access, so the reporter is created the first
         * time instance is read.
         */
        private val reporter = UiLogReporter()
        val instance: UiLogReporter
            get() = reporter
    }

    companion object {
        private val TAG = UiLogReporter::class.java.simpleName
        private const val DEBUG = false
        private const val TIMEOUT_MS: Long = 60000L
        private const val HANDLER_THREAD_NAME = "ui-log-handler"
        //保存值
        private const val ACTIVE_KEY = "has_active"
        /**
         * Stores the launch flag under its own AppSettings key, separate from ACTIVE_KEY.
         */
        private const val LAUNCHED_KEY = "has_launched"

        val instance: UiLogReporter
            get() = InstanceHolder.instance
    }
}
