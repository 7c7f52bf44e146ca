/*
 * Tests two custom views hosted in a bare AppCompatActivity. NoLoadWithLinkVideo starts from only
 * a page link, resolves a play URL and plays. AutoScrollRecyclerView with SpinGirlAdapter reports
 * Int.MAX_VALUE items and scrolls by itself between startAutoScroll and stopAutoScroll.
 */
package lover.heart.date.sweet.sweetdate.view

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.freshDevice
import lover.heart.date.sweet.sweetdate.girl.waitFor
import lover.heart.date.sweet.sweetdate.net.ApiManager
import lover.heart.date.sweet.sweetdate.utils.VideoCacheManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AppTestRunner::class)
class WidgetsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun aPlayerWithOnlyALinkFetchesItsUrlAndPlays() {
        freshDevice()
        val video = ApiManager.api.fetchVideoList(0, 10, 107, 0).blockingFirst().itemList[0]
        val player = NoLoadWithLinkVideo(activity)
        activity.setContentView(player)
        // Only the link is set, so startPreparing must resolve the URL before playback can reach
        // PLAYING.
        player.mLink = video.link
        player.startPreparing()
        waitFor("playing") { player.currentState == GSYVideoView.CURRENT_STATE_PLAYING }
        var known: String? = null
        // Asked again after playback, VideoCacheManager calls back during loadVideoUrl itself,
        // since known is checked without waiting.
        VideoCacheManager.getInstance().loadVideoUrl(activity, null, video.link, null, object : VideoCacheManager.UrlCallback {
            override fun onPlayUrlReady(playUrl: String?) { known = playUrl }
        })
        assertEquals(video.originPlayUrl, known)
    }

    @Test
    fun anEndlessReelScrollsOnItsOwnUntilStopped() {
        val reel = AutoScrollRecyclerView(activity)
        reel.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        reel.adapter = SpinGirlAdapter(arrayListOf(R.drawable.show0, R.drawable.show1, R.drawable.show2, R.drawable.show3, -1))
        activity.setContentView(reel)
        // Four drawables plus -1 still yield Int.MAX_VALUE items.
        assertEquals(Int.MAX_VALUE, reel.adapter!!.itemCount)
        reel.startAutoScroll()
        waitFor("scrolling") { reel.computeHorizontalScrollOffset() > 20 }
        reel.stopAutoScroll()
        val stopped = reel.computeHorizontalScrollOffset()
        // The pause and one more looper drain, done by the always-true waitFor, give any pending
        // scroll a chance to run; the offset must not move.
        Thread.sleep(200)
        waitFor("idle") { true }
        assertEquals(stopped, reel.computeHorizontalScrollOffset())
    }
}
