/*
 * Drives the splash screen through its first-run and later-run paths under Robolectric, advancing
 * the main looper's clock to get past the splash timer. The first test clears the cached config
 * and girl list, marks the fresh guide as unseen and seeds a match count. It then expects the
 * count to be reset at once, both loads to finish and a landing event to be tracked, nothing
 * started at 4 s and the guide opened by 6 s. The second test starts from a deep-link intent and
 * expects Home to receive the link's path and author. The third test runs the ad page alone and
 * expects it to finish between 4 and 6 s.
 */
package lover.heart.date.sweet.sweetdate.landing

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.videochat.dateu.R
import java.time.Duration
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.guide.GuideStartActivity
import lover.heart.date.sweet.sweetdate.home.HomeFragment
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class LandingFlowTest {
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val prefs get() = SpUtils.defaultInstance

    /**
     * Polls for up to 10 s of wall time, sleeping 50 ms and draining the main looper on each round
     * so that callbacks posted there can run; the final assertTrue fails the test if the condition
     * never held.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            looper.idle()
        }
        assertTrue(what())
    }

    @Test
    fun firstRunLoadsConfigAndGirlsResetsTheMatchCountAndGoesToTheGuideWhenTimeIsUp() {
        val app = RuntimeEnvironment.getApplication()
        val config = AppConfigManager.instance
        config.configData = null
        config.girlList = null
        prefs.putBoolean(AppSettings.hasShowFreshGuideKey, false, true)
        // Written under the name the match screen writes it, read under the name TimeUtils reads.
        prefs.putInt(AppSettings.matchCountKey, 5, true)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(LandingActivity::class.java, launch).setup().get()
        // The reset happens during setup itself, before any waiting, so the stored count is 0
        // rather than the seeded 5.
        assertEquals(0, prefs.getInt(AppSettings.matchCountKey, -1))

        waitFor { config.configData != null && config.girlList != null }
        waitFor { SensorsDataAPI.sharedInstance(app).trackedEvents.any { it.toString().contains("landing") } }
        // After 4 s of looper time nothing has been started yet; the next 2 s, 6 s in all, must
        // carry the clock past the splash timer.
        looper.idleFor(Duration.ofSeconds(4))
        assertNull(shadowOf(activity).nextStartedActivity)
        // The real ad SDK loads no ad here: the close countdown never shows and the timer goes on.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.close)!!.visibility)
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(GuideStartActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        assertTrue(prefs.getBoolean(AppSettings.hasShowFreshGuideKey, false))
    }

    @Test
    fun laterRunHandsThePushPathAndAuthorToHome() {
        // With the guide already marked as shown, the splash routes to HomeActivity instead of the
        // guide.
        prefs.putBoolean(AppSettings.hasShowFreshGuideKey, true, true)
        val push = Intent(Intent.ACTION_VIEW, Uri.parse("dateu://open/message?authorId=103"))
        val activity = Robolectric.buildActivity(LandingActivity::class.java, push).setup().get()
        // The deep-link start sets the launch source to PUSH during setup, before the timer fires.
        assertEquals("PUSH", AppConfigManager.iconName)
        looper.idleFor(Duration.ofSeconds(6))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        // Home receives the URI's path and its authorId query value as two separate extras.
        assertEquals("/message", next.getStringExtra(HomeFragment.terminatePathKey))
        assertEquals("103", next.getStringExtra(HomeFragment.authorIdKey))
    }

    @Test
    fun lateAdPageClosesItselfWhenNoAdShows() {
        // As the splash leaves it when the Facebook load fails; no Google ad is loaded either.
        AppConfigManager.instance.isAdEnabled = false
        val controller = Robolectric.buildActivity(LandingAdActivity::class.java).setup()
        // Only looper time is advanced here: at 4 s the page is still open, and by 6 s it has
        // closed itself.
        looper.idleFor(Duration.ofSeconds(4))
        assertFalse(controller.get().isFinishing)
        looper.idleFor(Duration.ofSeconds(2))
        assertTrue(controller.get().isFinishing)
    }
}
