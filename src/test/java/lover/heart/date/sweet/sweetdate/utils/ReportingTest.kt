/*
 * Checks that reports reach the analytics recorders. CrashHandler must send a throwable to
 * MobclickAgent and write a crash file only when storage permission is granted. FeedbackSender
 * must post a feed_back event, and UiLogReporter must send page, click, task and launch events
 * with their properties to SensorsDataAPI. MobclickAgent.getRecords and
 * SensorsDataAPI.trackedEvents are read as lists of what was sent.
 */
package lover.heart.date.sweet.sweetdate.utils

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.os.Environment
import android.os.Looper
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.umeng.analytics.MobclickAgent
import java.io.File
import java.time.Duration
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.net.BackendTest.Companion.waitUntil
import lover.heart.date.sweet.sweetdate.utils.log.SensorsLogConst.Tasks
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** Crash capture, feedback and UI analytics reaching the analytics stand-ins. */
@RunWith(AppTestRunner::class)
class ReportingTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aCrashIsReportedAndLoggedToFileOnlyWhenStorageIsAllowed() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // 600 ms of looper time lets app startup install its crash handler as the default handler.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Restored at once: the handler ends the JVM after handling (so it is driven below
        // through the step that handles, not through uncaughtException).
        Thread.setDefaultUncaughtExceptionHandler(previous)
        assertSame(CrashHandler.instance, handler)
        // Reflection opens the private handleException(Throwable) so that each throwable can be
        // handled directly.
        val handle = CrashHandler::class.java.getDeclaredMethod("handleException", Throwable::class.java)
            .apply { isAccessible = true }
        // With storage mounted, the two calls below differ only in whether the write permission is
        // granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val dir = File(Environment.getExternalStorageDirectory(), "crash")
        // listFiles returns null while the directory does not exist, and that counts as no files.
        fun logs() = dir.listFiles()?.toList().orEmpty()
        val before = logs().size

        handle.invoke(handler, IllegalStateException("crash-denied"))
        assertTrue(MobclickAgent.getRecords().any { it.startsWith("reportError") && "crash-denied" in it })
        // Without WRITE_EXTERNAL_STORAGE the error is still reported, but no file appears.
        assertEquals(before, logs().size)

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        handle.invoke(handler, IllegalStateException("crash-allowed"))
        // Once the permission is granted, exactly one new file appears and it holds the message.
        assertEquals(before + 1, logs().size)
        assertTrue(logs().any { "crash-allowed" in it.readText() })
    }

    @Test
    fun feedbackReachesUmeng() {
        FeedbackSender.sendFeedback("more girls please")
        assertTrue(MobclickAgent.getRecords().contains("onEvent feed_back more girls please"))
    }

    @Test
    fun uiEventsReachTheAnalyticsSdkWithTheirProperties() {
        // initLogger sets up the SDK; events are counted from "before" so that earlier traffic is
        // ignored.
        AppConfigManager.instance.initLogger()
        val sdk = SensorsDataAPI.sharedInstance(app)
        val before = sdk.trackedEvents.size
        // The launch event takes its launch_source from iconName; the finally block restores ICON.
        AppConfigManager.iconName = "PUSH"
        try {
            val reporter = UiLogReporter.instance
            reporter.trackPageShow("landing")
            reporter.trackClick(JSONObject().put("click_name", "lets_start"))
            reporter.trackTask(Tasks.LANDING_DURATION, JSONObject())
            reporter.trackLaunch()
            // Only the launch event is waited for; the other three events are then expected to be
            // in the list as well.
            waitUntil { sdk.trackedEvents.drop(before).any { it.getString("event") == "launch" } }
        } finally {
            AppConfigManager.iconName = "ICON"
        }
        // associate keeps the last event for each name, so each of the four event names maps to
        // its properties.
        val events = sdk.trackedEvents.drop(before).associate { it.getString("event") to it.getJSONObject("properties") }
        assertEquals("landing", events["page_show"]!!.getString("page_url"))
        assertEquals("lets_start", events["click"]!!.getString("click_name"))
        assertEquals("landing_duration", events["task"]!!.getString("task_name"))
        assertEquals("PUSH", events["launch"]!!.getString("launch_source"))
        assertEquals(DeviceId.getDeviceId(), events["launch"]!!.getString("account_id"))
    }
}
