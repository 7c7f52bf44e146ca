/*
 * Checks the screen shown after a match. It is opened with girl 105, named Ann and aged 24 by
 * CallTestKit.girl, and with list position 3. message opens her chat marked as coming from like.
 * continue finishes the screen. video call starts PlayVideoActivity only when the coin balance
 * reaches coinsPerVideoCall, and otherwise shows a popup and starts nothing.
 */
package lover.heart.date.sweet.sweetdate.call.matched

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.call.CallTestKit
import lover.heart.date.sweet.sweetdate.call.CallTestKit.idle
import lover.heart.date.sweet.sweetdate.call.matched.ui.main.MatchedFragment
import lover.heart.date.sweet.sweetdate.call.play.PlayVideoActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatDetailActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatFragment
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class MatchedActivityTest {
    private fun open(): MatchedActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MatchedActivity::class.java)
            .putExtra(MatchedFragment.argGirlKey, CallTestKit.girl(105, "Ann"))
            .putExtra(PlayVideoActivity.positionExtraKey, 3)
        return Robolectric.buildActivity(MatchedActivity::class.java, intent).setup().get()
    }

    @Test
    fun showsHerMessageOpensHerChatAsALikeAndContinueCloses() {
        val activity = open()
        assertEquals("Ann", activity.findViewById<TextView>(R.id.name)!!.text.toString())
        assertEquals("24", activity.findViewById<TextView>(R.id.age)!!.text.toString())
        activity.findViewById<View>(R.id.message)!!.performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatDetailActivity::class.java.name, chat.component!!.className)
        assertEquals(105, chat.getIntExtra(ChatFragment.argIdKey, 0))
        assertEquals("like", chat.getStringExtra(ChatFragment.argFromKey))
        activity.findViewById<View>(R.id.continue_tip)!!.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun videoCallOpensOnlyWhenTheBalanceAffordsItElseTheBuyCoinsPopup() {
        val config = AppConfigManager.instance
        // One coin below the price, the case just under the boundary.
        config.coins = config.coinsPerVideoCall - 1
        val activity = open()
        val videoCall = activity.findViewById<View>(R.id.video_call)!!
        videoCall.performClick()
        // Lets the popup be shown before the checks read it.
        idle()
        // Reading nextStartedActivity also removes it from the queue, so the later read sees only
        // the activity that the second click starts.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(CallTestKit.latestPopup()!!.isShowing)
        // Dismissed, so the second click is judged on its own and not on a popup still open from
        // the first.
        CallTestKit.latestPopup()!!.dismiss()

        // A balance equal to the price is enough to start the call.
        config.coins = config.coinsPerVideoCall
        videoCall.performClick()
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(PlayVideoActivity::class.java.name, call.component!!.className)
        assertEquals(105, (call.getSerializableExtra(PlayVideoActivity.girlExtraKey) as Girl).authorId)
        assertEquals(3, call.getIntExtra(PlayVideoActivity.positionExtraKey, -1))
    }
}
