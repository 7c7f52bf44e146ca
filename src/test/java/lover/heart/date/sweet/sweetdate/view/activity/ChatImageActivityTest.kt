/*
 * Tests ChatImageActivity, which shows a ChatItem passed under "data" as either a picture or a
 * video. Each item's JSON content is built on the backend base URL taken from the dateu.api.url
 * system property. The tests cover the picture path, a video whose play URL fails and is
 * re-resolved from its link, and a video with only a broken link that ends in error. They also
 * cover a refused storage permission not being asked again when the dialog closes, and a missing
 * item that toasts and finishes.
 */
package lover.heart.date.sweet.sweetdate.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.model.ChatItem
import lover.heart.date.sweet.sweetdate.net.BackendTest.Companion.waitUntil
import lover.heart.date.sweet.sweetdate.view.SampleCoverVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class ChatImageActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Construction fails with a NullPointerException if the runner has not set the property.
     */
    private val base = System.getProperty("dateu.api.url")!!

    /**
     * Grants READ_EXTERNAL_STORAGE first, so the activity shows the item without a permission
     * prompt.
     */
    private fun intent(item: ChatItem?): Intent {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val intent = Intent(app, ChatImageActivity::class.java)
        if (item != null) intent.putExtra("data", item)
        return intent
    }

    private fun show(type: String, content: String): ChatImageActivity {
        val activity = Robolectric.buildActivity(ChatImageActivity::class.java, intent(ChatItem(1L, 1, "101", type, content, 0L, "101"))).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * mUrl is a private field of GSYVideoView, read by reflection to see which URL the player was
     * set up with.
     */
    private fun url(player: SampleCoverVideo) = GSYVideoView::class.java.getDeclaredField("mUrl").apply { isAccessible = true }.get(player)

    @Test
    fun aPictureShowsInThePhotoView() {
        val activity = show("image", "{\"type\":\"image\",\"imageUrl\":\"${base}img/e53935/p.png\"}")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.img)!!.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.player)!!.visibility)
    }

    @Test
    fun aVideoThatFailsToPlayIsReResolvedFromItsLink() {
        // The item carries both a play URL and a page link, and the player starts on the play URL.
        val activity = show("video", "{\"type\":\"video\",\"playUrl\":\"${base}video/gone.mp4\",\"link\":\"${base}p/1011/\"}")
        val player = activity.findViewById<SampleCoverVideo>(R.id.player)!!
        assertEquals(View.VISIBLE, player.visibility)
        assertEquals("${base}video/gone.mp4", url(player))
        // Reporting an error makes the activity resolve the link again; the loop polls for about
        // 10 s, 201 rounds of 50 ms, for mUrl to change.
        player.onError(1, 0)
        for (i in 0..200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (url(player) != "${base}video/gone.mp4") break
            Thread.sleep(50)
        }
        // The replacement URL is the video file that the link resolves to.
        assertEquals("${base}video/1011.mp4", url(player))
    }

    @Test
    fun aVideoWithoutAPlayUrlWhoseLinkFailsShowsTheError() {
        // With no playUrl and a link the backend cannot resolve, the player must end in the ERROR
        // state.
        val activity = show("video", "{\"type\":\"video\",\"link\":\"${base}p/9999/\"}")
        val player = activity.findViewById<SampleCoverVideo>(R.id.player)!!
        waitUntil { player.currentState == GSYVideoView.CURRENT_STATE_ERROR }
        assertEquals(GSYVideoView.CURRENT_STATE_ERROR, player.currentState)
    }

    @Test
    fun aRefusedStoragePromptIsNotAskedAgainWhenItCloses() {
        // No permission is granted here, so setup triggers the system permission request.
        val item = ChatItem(1L, 1, "101", "image", "{\"type\":\"image\",\"imageUrl\":\"${base}img/e53935/p.png\"}", 0L, "101")
        val controller = Robolectric.buildActivity(ChatImageActivity::class.java, Intent(app, ChatImageActivity::class.java).putExtra("data", item)).setup()
        val activity = controller.get()
        fun refuse() {
            val prompt = shadowOf(activity).nextStartedActivityForResult // the system's permission dialog
            // Answers the request the way the platform's permission screen does, listing
            // READ_EXTERNAL_STORAGE as denied.
            shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_DENIED)))
        }
        refuse()
        controller.pause().resume() // the dialog closes
        // The refusal shows the toast, and the resume after the dialog starts no second request.
        assertEquals("We need READ_EXTERNAL_STORAGE permission", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        controller.pause().resume() // a later return asks again
        // Calling refuse again requires that a new request exists, since a null prompt would
        // throw.
        refuse()
    }

    @Test
    fun withoutDataItToastsAndCloses() {
        // Only create runs, so the toast and the finish come from creation and the work it posts.
        val activity = Robolectric.buildActivity(ChatImageActivity::class.java, intent(null)).create().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("wrong data", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
