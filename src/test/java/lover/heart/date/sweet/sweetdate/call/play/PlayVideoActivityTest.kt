/*
 * Tests the video call screen. Each test picks an author from 101 to 108 whose id the stored chat
 * info does not yet list as called, because that list lasts across the tests in the JVM. call
 * opens the screen for her as Cleo, aged 24. A first call charges coinsPerVideoCall once her video
 * plays. An author already added with addVideoAuthor gets a busy popup after about five seconds
 * and costs nothing. Hanging up before that neither charges nor shows the popup.
 */
package lover.heart.date.sweet.sweetdate.call.play

import android.Manifest
import android.content.Intent
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.call.CallTestKit
import lover.heart.date.sweet.sweetdate.call.CallTestKit.idle
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.view.NoLoadWithLinkVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

@RunWith(AppTestRunner::class)
class PlayVideoActivityTest {
    /** A stand-in girl (101..108) this JVM has not called yet. */
    private fun uncalledGirl(): Int {
        val called = AppConfigManager.instance.loadUserChatInfo().video_data ?: emptyList<String>()
        // first throws NoSuchElementException once all eight ids are listed. The class makes five
        // calls, so each author is called at most once.
        return (101..108).first { it.toString() !in called }
    }

    private fun call(id: Int) = Robolectric.buildActivity(PlayVideoActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity::class.java)
            .putExtra(PlayVideoActivity.girlExtraKey, CallTestKit.girl(id, "Cleo"))
            .putExtra(PlayVideoActivity.positionExtraKey, -1)).setup()

    @Test
    fun firstCallShowsHerPlaysHerVideoBesideTheFrontCameraChargesAndHangsUp() {
        // The permission is granted up front and one front camera is registered as id 0, so the
        // screen can open it without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val config = AppConfigManager.instance
        config.coins = config.coinsPerVideoCall + 5
        val activity = call(uncalledGirl()).get()
        assertEquals("Cleo", activity.findViewById<TextView>(R.id.name)!!.text.toString())
        assertEquals("24", activity.findViewById<TextView>(R.id.age)!!.text.toString())
        assertEquals("${config.coinsPerVideoCall} coins/min", activity.findViewById<TextView>(R.id.tip)!!.text.toString())

        val preview = activity.findViewById<SurfaceView>(R.id.user_player)!!
        // The test drives the surface callbacks itself, at 720 by 1080, as the view would once its
        // surface existed. This is the point at which the activity can start the preview.
        shadowOf(preview).fakeSurfaceHolder.callbacks.forEach { it.surfaceChanged(preview.holder, 0, 720, 1080) }
        CallTestKit.waitFor("the front-camera preview") {
            activity.findViewById<View>(R.id.user_player_cover)!!.visibility == View.GONE
        }
        assertEquals(0, ShadowCamera.getLastOpenedCameraId())

        // resourceBean is set when her call video arrives from the server. The following 1.6 s of
        // looper time lets playback start and the charge happen.
        CallTestKit.waitFor("her call video") { activity.resourceBean != null }
        idle(1_600)
        val player = activity.findViewById<NoLoadWithLinkVideo>(R.id.player)!!
        assertEquals(GSYVideoView.CURRENT_STATE_PLAYING, player.currentState)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.play_group)!!.visibility)
        // coinsPerVideoCall + 5 minus one charge leaves 5.
        assertEquals(5, config.coins)

        activity.findViewById<View>(R.id.hang_out)!!.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutTheCameraItAsksThenARepeatCallToHerIsBusyAndFree() {
        val config = AppConfigManager.instance
        config.coins = config.coinsPerVideoCall
        val id = uncalledGirl()
        config.addVideoAuthor(id.toString())
        val activity = call(id).get()
        idle()
        // tip4 answers the camera prompt, and the call goes on without the camera.
        CallTestKit.popupView(R.id.tip4)!!.performClick()
        // At 4.9 s the busy popup must not be showing yet. After 200 ms more it must be, so its
        // delay lies between 4.9 and 5.1 s.
        idle(4_900)
        assertNull(CallTestKit.popupView(R.id.buy_number_et))
        idle(200)
        val busy = CallTestKit.popupView(R.id.buy_number_et) as TextView
        assertEquals("Cleo is busy now and you can try another girl now", busy.text.toString())
        // A busy author costs nothing, so the balance is still exactly the price.
        assertEquals(config.coinsPerVideoCall, config.coins)
        CallTestKit.popupView(R.id.ok)!!.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun grantingTheCameraFromThePromptStartsThePreviewOnTheSurfaceAlreadyThere() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val controller = call(uncalledGirl())
        val activity = controller.get()
        val preview = activity.findViewById<SurfaceView>(R.id.user_player)!!
        shadowOf(preview).fakeSurfaceHolder.callbacks.forEach { it.surfaceChanged(preview.holder, 0, 720, 1080) }
        idle()
        // Granted before tip3 is tapped, so the permission check that follows the prompt finds it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        CallTestKit.popupView(R.id.tip3)!!.performClick()
        // Pausing and resuming acts out the system dialog covering and uncovering the screen. The
        // preview must then start on the surface reported before the grant.
        controller.pause().resume() // the permission dialog
        CallTestKit.waitFor("the front-camera preview") {
            activity.findViewById<View>(R.id.user_player_cover)!!.visibility == View.GONE
        }
    }

    @Test
    fun hangingUpBeforeTheDelayNeitherChargesNorShowsTheBusyPopup() {
        val config = AppConfigManager.instance
        config.coins = config.coinsPerVideoCall + 5
        // Runs once for a first call and once for an author added as already called. Both must end
        // with the balance untouched and no busy popup.
        for (free in listOf(true, false)) {
            val id = uncalledGirl()
            if (!free) config.addVideoAuthor(id.toString())
            val controller = call(id)
            val activity = controller.get()
            CallTestKit.popupView(R.id.tip4)!!.performClick()
            CallTestKit.waitFor("her call video") { activity.resourceBean != null }
            activity.findViewById<View>(R.id.hang_out)!!.performClick()
            // The activity is destroyed before 5.1 s of looper time passes. That is past both the
            // charge and the busy delays, so a timer left running would show up as a charge or a
            // popup.
            controller.pause().stop().destroy()
            idle(5_100)
            assertEquals(config.coinsPerVideoCall + 5, config.coins)
            assertNull(CallTestKit.popupView(R.id.buy_number_et))
        }
    }
}
