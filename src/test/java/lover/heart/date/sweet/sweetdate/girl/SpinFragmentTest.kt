/*
 * Tests SpinFragment's three reels, hosted in a plain AppCompatActivity. It covers loading three
 * girls, a free spin that scrolls the reels in turn and then shows names and actions, coin spins,
 * the no-coin popup, and SpinPresenter's reset of free spins. Each test starts on a fresh device.
 * show() adds the fragment and waits until girl1 to girl3 are all loaded and the ad loader has
 * finished. Spin counts and the reset time live in the default preferences, and tests write them
 * directly to pick the free or paid path.
 */
package lover.heart.date.sweet.sweetdate.girl

import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.freshDevice
import lover.heart.date.sweet.sweetdate.author.AuthorDetailActivity
import lover.heart.date.sweet.sweetdate.author.AuthorFragment
import lover.heart.date.sweet.sweetdate.chat.detail.ChatDetailActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatFragment
import lover.heart.date.sweet.sweetdate.coin.AddActivity
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings
import lover.heart.date.sweet.sweetdate.view.SpinGirlAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class SpinFragmentTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var fragment: SpinFragment
    /**
     * A getter, so each use reads the current default preferences instance.
     */
    private val prefs get() = SpUtils.defaultInstance

    @Before
    fun device() {
        freshDevice()
    }

    private fun show() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        fragment = SpinFragment.create()
        // commitNow attaches the fragment and creates its view before show() returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        waitFor("three girls") { girls().all { it != null } }
        awaitAdSdkLoader()
    }

    /**
     * The !! makes a missing view fail at the lookup.
     */
    private fun <T : View> v(id: Int): T = fragment.requireView().findViewById(id)!!
    /**
     * Each slot reads null until its girl has loaded.
     */
    private fun girls() = listOf("girl1", "girl2", "girl3").map { field(fragment, it) as Girl? }
    private val button get() = v<TextView>(R.id.spin_btn)

    /** Clicks the spin button and runs the reels until the third has settled. */
    private fun spin() {
        button.performClick()
        // The button stays disabled while the reels run.
        assertFalse(button.isEnabled)
        waitFor("the reels to settle") { button.isEnabled }
    }

    @Test
    fun firstShowLoadsThreeGirls() {
        show()
        assertEquals(listOf(101, 102, 103), girls().map { it!!.authorId })
    }

    @Test
    fun freeSpinCountsSettlesTheReelsInTurnAndRevealsTheGirls() {
        show()
        val reels = listOf(R.id.scroll1, R.id.scroll2, R.id.scroll3).map { v<RecyclerView>(it) }
        // The order the reels set off in. Where each one stops also depends on when its images
        // load (a layout pass during its last scroll), so the order of the stops is not fixed.
        val started = mutableListOf<Int>()
        // Records each reel's index the first time it starts settling, which gives the order the
        // reels set off in.
        reels.forEachIndexed { i, reel ->
            reel.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(rv: RecyclerView, state: Int) {
                    if (state == RecyclerView.SCROLL_STATE_SETTLING && i !in started) started.add(i)
                }
            })
        }
        val shown = girls()
        assertEquals("Start Spin", button.text.toString())
        button.performClick()
        // The click counts the spin at once: 1 after this first spin.
        assertEquals(1, prefs.getInt(AppSettings.spinCountKey, 0))
        // Each reel's adapter shows the avatar of the girl in the same slot.
        reels.forEachIndexed { i, reel -> assertEquals(shown[i]!!.avatar, field(reel.adapter as SpinGirlAdapter, "imageUrl")) }
        // Clearing girl1 mid-spin lets the later wait on girl1 prove that the fragment loads the
        // next girls after the spin.
        fragment.javaClass.getDeclaredField("girl1").apply { isAccessible = true }.set(fragment, null)
        assertFalse(button.isEnabled)
        waitFor("the reels to settle") { button.isEnabled && reels.all { it.scrollState == RecyclerView.SCROLL_STATE_IDLE } }

        // Reels start in order: 0, then 1, then 2.
        assertEquals(listOf(0, 1, 2), started)
        // Every reel has scrolled at least 25 items before stopping.
        reels.forEach { assertTrue((it.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).findFirstVisibleItemPosition() >= 25) }
        assertEquals(shown[0]!!.nickname, v<TextView>(R.id.player1_name).text.toString())
        assertEquals(shown[2]!!.nickname, v<TextView>(R.id.player3_name).text.toString())
        assertEquals(View.VISIBLE, v<View>(R.id.message3).visibility)
        assertEquals(View.VISIBLE, v<View>(R.id.user3_info).visibility)
        waitFor("the next girls") { girls()[0] != null }

        // The second girl's message button opens her chat with argFromKey "hello".
        v<View>(R.id.message2).performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatDetailActivity::class.java.name, chat.component!!.className)
        assertEquals(shown[1]!!.authorId, chat.getIntExtra(ChatFragment.argIdKey, -1))
        assertEquals("hello", chat.getStringExtra(ChatFragment.argFromKey))
        // The first girl's info opens her profile, with the whole Girl passed as a serializable
        // extra.
        v<View>(R.id.user1_info).performClick()
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals(AuthorDetailActivity::class.java.name, profile.component!!.className)
        assertEquals(shown[0]!!.authorId, (profile.getSerializableExtra(AuthorFragment.argDataKey) as Girl).authorId)
    }

    @Test
    fun afterTheFreeSpinsACoinSpinTakesCoinsElseThePopupOpensTheStore() {
        val cost = AppConfigManager.instance.coinsPerSpin
        // One free spin is left, so the first spin is free and uses it up.
        prefs.putInt(AppSettings.spinCountKey, AppConfigManager.instance.spinFreeTimes - 1, true)
        // The paid spin then leaves exactly 2 coins.
        AppConfigManager.instance.coins = cost + 2
        show()
        spin()
        // Once the free spins are used, the button shows the per-spin price.
        assertEquals("$cost Coins / Times", button.text.toString())

        // The server balance before the paid spin; it must drop by cost.
        val before = serverGet("/api/v1/device/chat/load").getAsJsonObject("data")["availableNum"].asInt
        spin()
        assertEquals(2, AppConfigManager.instance.coins)
        waitFor("the server debit") {
            serverGet("/api/v1/device/chat/load").getAsJsonObject("data")["availableNum"].asInt == before - cost
        }

        // The popup shown after the paid spin has btn_chat, which opens AddActivity and dismisses
        // the popup.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(R.id.btn_chat)!!.performClick()
        assertEquals(AddActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(popup.isShowing)
    }

    @Test
    fun withoutFreeSpinsOrCoinsTheNoCoinPopupShowsInTheWindowAlsoAfterARotation() {
        // All free spins are used and the reset lies an hour ahead, so none come back during the
        // test. With 0 coins the no-coin popup is expected.
        prefs.putInt(AppSettings.spinCountKey, AppConfigManager.instance.spinFreeTimes, true)
        prefs.putLong(AppSettings.nextResetKey, System.currentTimeMillis() + 3600_000L, true)
        AppConfigManager.instance.coins = 0
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, SpinFragment.create()).commitNow()
        // The restored fragment's view is made in onStart, before the window is attached.
        controller.recreate()
        waitFor("the no-coin popup") { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.contentView?.findViewById<View>(R.id.btn_chat) != null }
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        // The popup's window token is the recreated activity's decor view token, so it is attached
        // to the live window.
        assertEquals(controller.get().window.decorView.windowToken, (popup.contentView.rootView.layoutParams as WindowManager.LayoutParams).token)
    }

    @Test
    fun theFreeSpinsComeBackOnceTheStoredResetTimeHasCome() {
        // The presenter gets a bare SpinFragment with no activity; only its preference logic runs
        // here.
        val presenter = SpinPresenter(GirlRepository.instance, SpinFragment())
        val free = AppConfigManager.instance.spinFreeTimes
        prefs.putInt(AppSettings.spinCountKey, free - 1, true)
        // Returns true while the count is below spinFreeTimes: free − 1 gives true, and after one
        // increment free gives false.
        assertTrue(presenter.shouldShowAd())
        presenter.incrementSpinCount()
        assertFalse(presenter.shouldShowAd())
        assertEquals(free, prefs.getInt(AppSettings.spinCountKey, 0))

        // The stored reset time (next midnight) has come: a day later it lies a day back.
        val next = prefs.getLong(AppSettings.nextResetKey, 0L)
        // Moves the stored reset time back a day. shouldShowAd then finds it has passed, resets
        // the count to 0 and returns true.
        prefs.putLong(AppSettings.nextResetKey, next - 24 * 3600 * 1000L, true)
        assertTrue(presenter.shouldShowAd())
        assertEquals(0, prefs.getInt(AppSettings.spinCountKey, -1))
    }
}
