/*
 * Walks the match screen end to end. The cards come from the server. next moves to another author.
 * like shows a loading popup with her name, and about two seconds later it opens MatchedActivity
 * and counts one match in SpUtils. history then opens GirlHistoryActivity with her in the list.
 * The match state is reset first because SpUtils keeps it across the tests of one JVM.
 */
package lover.heart.date.sweet.sweetdate.call

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.call.CallTestKit.idle
import lover.heart.date.sweet.sweetdate.call.matched.MatchedActivity
import lover.heart.date.sweet.sweetdate.call.matched.ui.main.MatchedFragment
import lover.heart.date.sweet.sweetdate.call.play.PlayVideoActivity
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

@RunWith(AppTestRunner::class)
class CallActivityTest {
    @Test
    fun cardsFromTheServerNextMovesOnLikeMatchesAndCountsAndHistoryListsHer() {
        CallTestKit.resetMatches()
        // Frames (the countdown to the next girl) run only as the test moves the clock.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(CallActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list)!!
        // Polls with 20 ms looper steps until more than one card and a current author are set. The
        // server answers with 4 cards.
        CallTestKit.waitFor("the girl cards", 20) { list.adapter!!.itemCount > 1 && activity.authorId != -1 }
        assertEquals(4, list.adapter!!.itemCount)
        val first = activity.authorId
        activity.findViewById<View>(R.id.next_btn)!!.performClick()
        // Advances the clock 100 ms so that the paused choreographer delivers the move to the next
        // card before the author is read.
        idle(100)
        val second = activity.authorId
        assertNotEquals(first, second)

        activity.findViewById<View>(R.id.like_btn)!!.performClick()
        idle(100)
        assertTrue(activity.loadingPopup!!.isShowing)
        val shownName = activity.loadingName!!.text.toString()
        // Another 2.1 s of looper time passes the matching delay, after which MatchedActivity has
        // been started.
        idle(2_100)
        val matched = shadowOf(activity).nextStartedActivity
        assertEquals(MatchedActivity::class.java.name, matched.component!!.className)
        val girl = matched.getSerializableExtra(MatchedFragment.argGirlKey) as Girl
        assertEquals(second, girl.authorId)
        assertEquals(girl.nickname, shownName)
        // She was reached with one next tap, so her position is 1.
        assertEquals(1, matched.getIntExtra(PlayVideoActivity.positionExtraKey, -1))
        // The count goes from the reset value of 0 to 1 for this single like.
        assertEquals(1, SpUtils.defaultInstance.getInt(AppSettings.matchCountKey, 0))

        activity.findViewById<View>(R.id.history_btn)!!.performClick()
        val history = shadowOf(activity).nextStartedActivity
        assertEquals(GirlHistoryActivity::class.java.name, history.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val girls = history.getSerializableExtra(GirlHistoryFragment.ARG_GIRLS) as ArrayList<Girl>
        assertTrue(girls.any { it.authorId == second })
    }
}
