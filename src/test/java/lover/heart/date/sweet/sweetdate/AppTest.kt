/*
 * Checks start-up under Robolectric. The application registers itself as App.instance. After 500
 * ms of main-looper time, its delayed set-up has installed CrashHandler as the default handler and
 * started AlarmService. A GuideStartActivity that is then set up becomes app.currentActivity.
 */
package lover.heart.date.sweet.sweetdate

import android.os.Looper
import java.time.Duration
import lover.heart.date.sweet.sweetdate.guide.GuideStartActivity
import lover.heart.date.sweet.sweetdate.hack.AlarmService
import lover.heart.date.sweet.sweetdate.utils.CrashHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class AppTest {
    @Test
    fun startUpSetsUpTheSdksHalfASecondLaterAndRecordsTheResumedActivity() {
        val app = RuntimeEnvironment.getApplication() as App
        assertSame(app, App.instance)
        // Cleared first, so the check after the idle proves that the delayed set-up installed
        // CrashHandler and that it was not left there earlier.
        Thread.setDefaultUncaughtExceptionHandler(null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
        // The service is the set-up's last step: the player, cache and ad set-up before it ran.
        assertEquals(AlarmService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        val activity = Robolectric.buildActivity(GuideStartActivity::class.java).setup().get()
        assertSame(activity, app.currentActivity!!.get())
    }
}
