/*
 * Tests PlayFragment inside PlayActivity for single videos and pictures, and the incoming-call
 * flow that HomePageActivity opens by itself. Each test starts from a fresh device and loads
 * author 101's video list through the blocking API. The call test registers the test instance on
 * RxBus to count SHOW_RATE events and reaches the call through homeTakesACall. It checks the
 * on-phone overlay, the elapsed timer, the profile click and the hang-up, then takes a second call
 * that ends by completion, to show that the rating popup appears only once.
 */
package lover.heart.date.sweet.sweetdate.play

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.findNavController
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import com.videochat.dateu.R
import java.io.Serializable
import java.time.Duration
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.freshDevice
import lover.heart.date.sweet.sweetdate.author.AuthorDetailActivity
import lover.heart.date.sweet.sweetdate.author.AuthorFragment
import lover.heart.date.sweet.sweetdate.girl.waitFor
import lover.heart.date.sweet.sweetdate.home.HomePageActivity
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.model.VideoListModel
import lover.heart.date.sweet.sweetdate.net.ApiManager
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(AppTestRunner::class)
class PlayFragmentTest {
    /**
     * Author 101's first page, fetched again before each test; the picture test relies on it
     * holding at least one item typed "picture".
     */
    private lateinit var amelia: VideoListModel

    @Before
    fun load() {
        freshDevice()
        amelia = ApiManager.api.fetchVideoList(0, 10, 101, 0).blockingFirst()
    }

    /**
     * Puts the play type and a Serializable item under PlayFragment's argument keys, then runs
     * PlayActivity through create, start and resume.
     */
    private fun start(type: String, data: Serializable): ActivityController<PlayActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayActivity::class.java)
            .putExtras(Bundle().apply { putString(PlayFragment.argTypeKey, type); putSerializable(PlayFragment.argDataKey, data) })
        return Robolectric.buildActivity(PlayActivity::class.java, intent).setup()
    }

    /**
     * Both helpers look up a view by id and throw a NullPointerException when it is missing.
     */
    private fun <T : View> ActivityController<PlayActivity>.v(id: Int): T = get().v(id)
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)!!

    @Test
    fun aVideoPlaysAndItsBackButtonPausesIt() {
        val play = start(PlayFragment.typeVideo, amelia.itemList[0])
        // For a plain video the call overlay stays hidden.
        assertEquals(View.GONE, play.v<View>(R.id.on_phone_group).visibility)
        val player = play.v<StandardGSYVideoPlayer>(R.id.player_2)
        // waitFor, imported from the girl test package, polls until the player reports PLAYING
        // before the back button is tried.
        waitFor("playing") { player.currentState == GSYVideoView.CURRENT_STATE_PLAYING }
        player.backButton.performClick()
        assertEquals(GSYVideoView.CURRENT_STATE_PAUSE, player.currentState)
    }

    @Test
    fun aPictureShowsInThePhotoView() {
        // An item typed "picture" goes to the photo view while the player stays hidden.
        val play = start(PlayFragment.typeVideo, amelia.itemList.first { it.type == "picture" })
        assertEquals(View.VISIBLE, play.v<View>(R.id.photo).visibility)
        assertEquals(View.GONE, play.v<View>(R.id.player_2).visibility)
    }

    /**
     * Counts the SHOW_RATE events received while this instance is registered on RxBus.
     */
    private var rates = 0

    @Subscribe(tags = [Tag("SHOW_RATE")])
    fun onRate(s: String) {
        rates++
    }

    /** Home as HomeActivity opens it; its start loads the call list and, after the delay, opens the first call. */
    private fun homeTakesACall(delaySeconds: Int): HomePageActivity {
        // Under Robolectric, uptimeMillis follows the looper clock, so the elapsed value measures
        // the looper time advanced, not wall time.
        val start = SystemClock.uptimeMillis()
        val trampoline = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // HomeActivity only forwards: the intent it starts next is used to build HomePageActivity.
        val home = Robolectric.buildActivity(HomePageActivity::class.java, shadowOf(trampoline).nextStartedActivity).setup().get()
        val nav = home.findNavController(R.id.product_nav_fragment)
        var steps = 0
        // Advances looper time one second at a time, for at most 100 steps, until navigation
        // reaches playFragment.
        while (nav.currentDestination?.id != R.id.playFragment) {
            assertTrue("no call came", steps++ < 100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(5)
        }
        // The call must not open before its delayTime seconds have passed; with a delay of 5, at
        // least 5000 ms are required.
        assertTrue("opened after ${SystemClock.uptimeMillis() - start} ms", SystemClock.uptimeMillis() - start >= delaySeconds * 1000L)
        // Drains the work that navigation posted, so the fragment's views are in place before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle()
        return home
    }

    @Test
    fun homeTakesTheIncomingCallAfterItsDelayAndOnLeavingAsksForARatingOnce() {
        val item = ApiManager.api.fetchCallVideoList(0, 10).blockingFirst().itemList[0]
        // Marks that no rating has been given yet, so that leaving the call can offer one.
        SpUtils.defaultInstance.putBoolean("hasRate", false, true)
        // Registering lets onRate count SHOW_RATE posts; the finally block unregisters even when
        // an assertion fails.
        RxBus.get().register(this)
        try {
            val home = homeTakesACall(item.delayTime)
            // PlayFragment is the primary navigation fragment of the nav host, which is itself the
            // activity's primary navigation fragment.
            val fragment = home.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment as PlayFragment
            assertEquals(item.playUrl, fragment.videoCallItem!!.playUrl)
            assertEquals(View.VISIBLE, home.v<View>(R.id.on_phone_group).visibility)
            assertEquals(item.girlInfo.nickname, home.v<TextView>(R.id.name).text.toString())
            waitFor("her avatar") { home.v<ImageView>(R.id.icon).drawable != null }
            waitFor("playing") { home.v<StandardGSYVideoPlayer>(R.id.player).currentState == GSYVideoView.CURRENT_STATE_PLAYING }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
            // About 2.1 s of looper time has passed, so the call timer must hold at least 2000 ms.
            assertTrue(fragment.durationTime >= 2000)
            // The time view shows mm:ss; for 2100 ms that is 00:02.
            assertEquals("%02d:%02d".format(fragment.durationTime / 60000, fragment.durationTime / 1000 % 60), home.v<TextView>(R.id.time).text.toString())

            // Clicking the overlay opens the author's profile, with a Girl under AuthorFragment's
            // argument key.
            home.v<View>(R.id.click).performClick()
            val profile = shadowOf(home).nextStartedActivity
            assertEquals(AuthorDetailActivity::class.java.name, profile.component!!.className)
            assertEquals(item.girlInfo.authorId, (profile.getSerializableExtra(AuthorFragment.argDataKey) as Girl).authorId)

            // Hanging up returns navigation to homeFragment, shows the pager, resets durationTime
            // to -1 and shows a popup containing rate_title.
            home.v<View>(R.id.hang_out).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(R.id.homeFragment, home.findNavController(R.id.product_nav_fragment).currentDestination!!.id)
            assertEquals(View.VISIBLE, home.v<View>(R.id.home_pager).visibility)
            assertEquals(-1, fragment.durationTime)
            val rate = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!
            assertTrue(rate.isShowing && rate.contentView.findViewById<View>(R.id.rate_title) != null)

            // The second call ends by playback completion instead of a hang-up. It also returns
            // home but shows no new popup, and only one SHOW_RATE arrives across both calls.
            val again = homeTakesACall(item.delayTime)
            again.v<GSYVideoView>(R.id.player).onAutoCompletion()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(R.id.homeFragment, again.findNavController(R.id.product_nav_fragment).currentDestination!!.id)
            assertSame(rate, shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
            assertEquals(1, rates)
        } finally {
            RxBus.get().unregister(this)
        }
    }
}
