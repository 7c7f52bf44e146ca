/*
 * Drives the popups that HomePageActivity shows in answer to RxBus tags, plus its first-resume and
 * destroy hooks. A test opens the activity, posts a tag with a string value, idles the main looper
 * so the subscriber runs, and takes the newest PopupWindow from the application shadow. Taps on
 * the popup's views are then judged by the next started activity's data, the window's dimming,
 * analytics records and preference values. One test instead loads a config and records which tags
 * the config manager posts.
 */
package lover.heart.date.sweet.sweetdate.home

import android.content.pm.ShortcutManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.umeng.analytics.MobclickAgent
import com.videochat.dateu.R
import java.net.URLEncoder
import java.time.Duration
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.freshDevice
import lover.heart.date.sweet.sweetdate.serverConfig
import lover.heart.date.sweet.sweetdate.coin.waitUntil
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(AppTestRunner::class)
class HomePopupsTest {
    /**
     * A getter, so each use reads the current application rather than one captured when the test
     * instance was made.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<HomePageActivity>
    /**
     * Valid only after open has set the controller.
     */
    private val activity get() = controller.get()

    private fun open() {
        controller = Robolectric.buildActivity(HomePageActivity::class.java).setup()
        // Clears intents started during setup so opened sees only starts caused by taps.
        shadowOf(activity).clearNextStartedActivities()
    }

    /** Posts a tag and answers the popup it shows. */
    private fun post(tag: String, value: String = ""): PopupWindow? {
        RxBus.get().post(tag, value)
        shadowOf(Looper.getMainLooper()).idle()
        // This is the newest popup in the app, not necessarily one from this post; callers use
        // assertSame to show that no new popup appeared.
        return shadowOf(app).latestPopupWindow
    }

    private fun tap(popup: PopupWindow, id: Int) = popup.contentView.findViewById<View>(id)!!.performClick()

    /**
     * Null when the tap started nothing.
     */
    private fun opened() = shadowOf(activity).nextStartedActivity?.data?.toString()

    @Test
    fun ratePromptOpensTheStoreAboveThreeStarsAndTheFeedbackFormAtThree() {
        open()
        var popup = post("SHOW_RATE")!!
        assertTrue(popup.isShowing)
        // The window is dimmed to 0.3 while the rate popup shows and goes back to 1.0 when it
        // closes.
        assertEquals(0.3f, activity.window.attributes.alpha)
        // Four stars: the rate button opens the store page for this package and closes the popup.
        tap(popup, R.id.star4)
        tap(popup, R.id.rate_btn)
        assertEquals("market://details?id=${app.packageName}", opened())
        assertFalse(popup.isShowing)
        assertEquals(1.0f, activity.window.attributes.alpha)

        popup = post("SHOW_RATE")!!
        // Three stars: nothing starts, the popup stays open and shows the feedback field; a second
        // rate tap submits the text, which then appears in the analytics agent's records.
        tap(popup, R.id.star3)
        tap(popup, R.id.rate_btn)
        assertNull(opened())
        assertTrue(popup.isShowing)
        val text = popup.contentView.findViewById<EditText>(R.id.feed_et)!!
        assertEquals(View.VISIBLE, text.visibility)
        text.setText("More girls please")
        tap(popup, R.id.rate_btn)
        assertFalse(popup.isShowing)
        assertTrue(MobclickAgent.getRecords().any { it.contains("More girls please") })
    }

    @Test
    fun updateAndRedirectPopupsOpenTheirStorePages() {
        open()
        val update = post("UPDATE_APP")!!
        assertEquals(app.getString(R.string.update_message), update.contentView.findViewById<TextView>(R.id.buy_number_et)!!.text.toString())
        tap(update, R.id.ok)
        assertEquals("market://details?id=${app.packageName}", opened())

        // The redirect popup shows the config manager's updateMessage and opens the store page for
        // the package id posted as the tag's value.
        AppConfigManager.instance.updateMessage = "We moved"
        val redirect = post("UPDATE_PACKAGE", "com.example.moved")!!
        assertEquals("We moved", redirect.contentView.findViewById<TextView>(R.id.msg)!!.text.toString())
        tap(redirect, R.id.ok)
        assertEquals("market://details?id=com.example.moved", opened())
    }

    /**
     * Records tags in arrival order; for the redirect it stores the posted package id, so one list
     * shows both the order and the value.
     */
    class Posted {
        val tags = mutableListOf<String>()
        @Subscribe(tags = [Tag("UPDATE_APP")]) fun update(ignore: String) { tags += "UPDATE_APP" }
        @Subscribe(tags = [Tag("UPDATE_PACKAGE")]) fun redirect(bundleId: String) { tags += bundleId }
    }

    @Test
    fun aConfigAskingForAnUpdateAndARedirectPostsBothTags() {
        freshDevice()
        // The redirection JSON is URL-encoded so its braces and quotes travel as a single form
        // value.
        val form = "needUpdate=true&redirection=" +
            URLEncoder.encode("{\"bundleId\":\"com.example.moved\",\"description\":\"We moved\"}", "UTF-8")
        serverConfig(form)
        val posted = Posted().also { RxBus.get().register(it) }
        val config = AppConfigManager.instance
        // Cleared so the final check shows the message came from the redirection's description.
        config.updateMessage = ""
        config.loadConfig()
        waitUntil("config") { config.configData?.needUpdate == true }
        // Ten seconds of main-looper clock let any posts queued after the load reach the
        // subscriber before it is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        RxBus.get().unregister(posted)
        assertEquals(listOf("UPDATE_APP", "com.example.moved"), posted.tags)
        assertEquals("We moved", config.updateMessage)
    }

    @Test
    fun freeCoinsPopupShowsOncePerIntervalWhenEnabled() {
        val config = AppConfigManager.instance
        config.loadConfig()
        val end = System.currentTimeMillis() + 10_000
        // Waits up to 10 s for the config, without failing if it never arrives.
        while (config.configData == null && System.currentTimeMillis() < end) Thread.sleep(50)
        val prefs = SpUtils.getInstance()
        prefs.putBoolean(AppSettings.checkPeriodCoinsKey, false, true)
        // A last-coins time of 0 puts the interval long in the past, so only the enable flag
        // decides.
        prefs.putLong(AppSettings.lastCoinsTimeKey(), 0L, true)
        open()
        val before = shadowOf(app).latestPopupWindow
        // With the check off, posting shows nothing new: the newest popup is still the one from
        // before.
        assertSame(before, post("UPDATE_PERIOD_COINS"))
        prefs.putBoolean(AppSettings.checkPeriodCoinsKey, true, true)
        val popup = post("UPDATE_PERIOD_COINS")!!
        assertTrue(popup.isShowing)
        assertTrue(popup.contentView.findViewById<TextView>(R.id.buy_number_et)!!.text.startsWith("You have got 20 coins"))
        tap(popup, R.id.ok)
        // After ok, another post within the interval shows no new popup.
        assertSame(popup, post("UPDATE_PERIOD_COINS"))
    }

    @Test
    fun firstResumePinsTheShortcutOnceAndDestroyStoresTheExitTime() {
        // Resetting the flag makes this open the first resume that pins the shortcut.
        SpUtils.getInstance().putBoolean(AppSettings.hasAddIconKey, false, true)
        open()
        val shortcuts = app.getSystemService(ShortcutManager::class.java)!!
        assertEquals(listOf("DateU"), shortcuts.pinnedShortcuts.map { it.id })
        assertTrue(SpUtils.getInstance().getBoolean(AppSettings.hasAddIconKey, false))
        // Destroy is what writes the exit time checked next.
        controller.pause().stop().destroy()
        assertTrue(SpUtils.getInstance().getLong(AppSettings.lastExitTimeKey(), 0L) > 0L)
    }
}
