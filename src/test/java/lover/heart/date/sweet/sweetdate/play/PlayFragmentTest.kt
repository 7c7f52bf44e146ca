package lover.heart.date.sweet.sweetdate.play

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import com.videochat.dateu.R
import java.io.Serializable
import java.time.Duration
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.freshDevice
import lover.heart.date.sweet.sweetdate.author.AuthorDetailActivity
import lover.heart.date.sweet.sweetdate.author.AuthorFragment
import lover.heart.date.sweet.sweetdate.girl.waitFor
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.model.VideoCallListItem
import lover.heart.date.sweet.sweetdate.model.VideoListModel
import lover.heart.date.sweet.sweetdate.net.ApiManager
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import org.junit.Assert.assertEquals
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
    private lateinit var amelia: VideoListModel

    @Before
    fun load() {
        freshDevice()
        amelia = ApiManager.getApi().fetchVideoList(0, 10, 101, 0).blockingFirst()
    }

    private fun start(type: String, data: Serializable): ActivityController<PlayActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayActivity::class.java)
            .putExtras(Bundle().apply { putString(PlayFragment.argTypeKey, type); putSerializable(PlayFragment.argDataKey, data) })
        return Robolectric.buildActivity(PlayActivity::class.java, intent).setup()
    }

    private fun <T : View> ActivityController<PlayActivity>.v(id: Int): T = get().findViewById(id)!!

    @Test
    fun aVideoPlaysAndItsBackButtonPausesIt() {
        val play = start(PlayFragment.typeVideo, amelia.itemList[0])
        assertEquals(View.GONE, play.v<View>(R.id.on_phone_group).visibility)
        val player = play.v<StandardGSYVideoPlayer>(R.id.player_2)
        waitFor("playing") { player.currentState == GSYVideoView.CURRENT_STATE_PLAYING }
        player.backButton.performClick()
        assertEquals(GSYVideoView.CURRENT_STATE_PAUSE, player.currentState)
    }

    @Test
    fun aPictureShowsInThePhotoView() {
        val play = start(PlayFragment.typeVideo, amelia.itemList.first { it.type == "picture" })
        assertEquals(View.VISIBLE, play.v<View>(R.id.photo).visibility)
        assertEquals(View.GONE, play.v<View>(R.id.player_2).visibility)
    }

    private var rates = 0

    @Subscribe(tags = [Tag("SHOW_RATE")])
    fun onRate(s: String) {
        rates++
    }

    @Test
    fun theFakeCallTimesItselfOpensHerProfileAndOnLeavingAsksForARatingOnce() {
        val girl: Girl = amelia.girlInfo
        val video = amelia.itemList[0]
        val item = VideoCallListItem(video.cover, 0, 10, girl, 100, video.originPlayUrl, video.id, 100)
        RxBus.get().register(this)
        try {
            val call = start("type_phone", item)
            assertEquals(View.VISIBLE, call.v<View>(R.id.on_phone_group).visibility)
            assertEquals(girl.nickname, call.v<TextView>(R.id.name).text.toString())
            val fragment = call.get().supportFragmentManager.findFragmentById(R.id.container) as PlayFragment
            waitFor("playing") { call.v<StandardGSYVideoPlayer>(R.id.player).currentState == GSYVideoView.CURRENT_STATE_PLAYING }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
            assertEquals("00:02", call.v<TextView>(R.id.time).text.toString())
            assertTrue(fragment.durationTime >= 2000)

            call.v<View>(R.id.click).performClick()
            val profile = shadowOf(call.get()).nextStartedActivity
            assertEquals(AuthorDetailActivity::class.java.name, profile.component!!.className)
            assertEquals(girl.authorId, (profile.getSerializableExtra(AuthorFragment.argDataKey) as Girl).authorId)

            call.v<View>(R.id.hang_out).performClick()
            call.pause()
            assertEquals(-1, fragment.durationTime)
            assertTrue(call.get().isFinishing)
            val again = start("type_phone", item)
            again.v<View>(R.id.hang_out).performClick()
            waitFor("the rate posts") { true }
            assertEquals(1, rates)
            assertTrue(SpUtils.getInstances().getBoolean("hasRate", false))
        } finally {
            RxBus.get().unregister(this)
        }
    }
}
