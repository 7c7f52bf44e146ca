/*
 * Opens the history list with two girls passed in the intent and checks both row actions. Tapping
 * a row opens that girl's chat. Each row's video icon shows a popup whose OK button starts
 * PlayVideoActivity for the girl of that row.
 */
package lover.heart.date.sweet.sweetdate.call

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.call.CallTestKit.idle
import lover.heart.date.sweet.sweetdate.call.play.PlayVideoActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatDetailActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatFragment
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class GirlHistoryActivityTest {
    @Test
    fun aRowOpensHerChatAndEachRowsVideoIconCallsThatRowsGirlAfterTheBuyCoinsPopup() {
        val intent = Intent(RuntimeEnvironment.getApplication(), GirlHistoryActivity::class.java)
            .putExtra(GirlHistoryFragment.ARG_GIRLS, arrayListOf(CallTestKit.girl(201, "Amy"), CallTestKit.girl(202, "Bea")))
        val activity = Robolectric.buildActivity(GirlHistoryActivity::class.java, intent).setup().get()
        idle(100)
        // The fragment may be nested, so find searches the child fragment managers too. The
        // fragment's root view is the RecyclerView itself.
        val rows = CallTestKit.find(activity.supportFragmentManager, GirlHistoryFragment::class.java)!!.rootView as RecyclerView
        assertEquals("Amy", rows.getChildAt(0).findViewById<TextView>(R.id.name)!!.text.toString())
        rows.getChildAt(0).performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatDetailActivity::class.java.name, chat.component!!.className)
        assertEquals(201, chat.getIntExtra(ChatFragment.argIdKey, 0))

        // A balance of exactly one call's price, the same balance with which the other call tests
        // expect the popup's OK to start a call.
        AppConfigManager.instance.coins = AppConfigManager.instance.coinsPerVideoCall
        // Row 1 is tried before row 0, so a listener bound to the last or the first row's girl
        // would give the wrong author id.
        for ((row, id) in listOf(1 to 202, 0 to 201)) {
            rows.getChildAt(row).findViewById<View>(R.id.video_call_icon)!!.performClick()
            idle()
            // The OK button is looked for only among the popup root's direct children.
            val column = CallTestKit.latestPopup()!!.contentView as android.view.ViewGroup
            (0 until column.childCount).map { column.getChildAt(it) }
                .first { it is Button && it.text == "OK" }.performClick()
            val call = shadowOf(activity).nextStartedActivity
            assertEquals(PlayVideoActivity::class.java.name, call.component!!.className)
            assertEquals(id, (call.getSerializableExtra(PlayVideoActivity.girlExtraKey) as Girl).authorId)
        }
    }
}
