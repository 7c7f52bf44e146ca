/*
 * Checks how the home screen picks its tab: HomeActivity only forwards its extras to
 * HomePageActivity and finishes, the page shows three tabs in a pager that tab clicks and an RxBus
 * tag move, and the launch extras either select a tab or start the chat screen. Pages are built
 * with the path and author-id extras that the home fragment reads, then the main looper is idled
 * 100 ms so work posted at start has run.
 */
package lover.heart.date.sweet.sweetdate.home

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.hwangjr.rxbus.RxBus
import com.videochat.dateu.R
import java.time.Duration
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatDetailActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatFragment
import lover.heart.date.sweet.sweetdate.view.NoScrollViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class HomeTabsTest {
    private fun home(path: String, authorId: String = ""): HomePageActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), HomePageActivity::class.java)
                .putExtra(HomeFragment.terminatePathKey, path).putExtra(HomeFragment.authorIdKey, authorId)
        val activity = Robolectric.buildActivity(HomePageActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return activity
    }

    private fun pager(activity: HomePageActivity) = activity.findViewById<NoScrollViewPager>(R.id.home_pager)!!

    @Test
    fun homeActivityHandsItsExtrasToTheHomePage() {
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java)
                .putExtra(HomeFragment.terminatePathKey, "/match")
        val trampoline = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        // The trampoline's only start is the home page, carrying the same path extra.
        val next = shadowOf(trampoline).nextStartedActivity
        assertEquals(HomePageActivity::class.java.name, next.component!!.className)
        assertEquals("/match", next.getStringExtra(HomeFragment.terminatePathKey))
        assertTrue(trampoline.isFinishing)
    }

    @Test
    fun homeShowsThreeNamedTabsAndTheBusShowsTheMessages() {
        val activity = home("")
        assertEquals(3, pager(activity).adapter!!.count)
        assertEquals(listOf("Match", "Spin", "Messages"),
                listOf(R.id.tab_match, R.id.tab_spin, R.id.tab_msg).map { activity.findViewById<TextView>(it)!!.text.toString() })
        // Opens on Match at index 0; the Spin tab selects 1 and the SHOW_MSG_LIST tag, once the
        // looper delivers it, selects 2.
        assertEquals(0, pager(activity).currentItem)
        activity.findViewById<TextView>(R.id.tab_spin)!!.performClick()
        assertEquals(1, pager(activity).currentItem)
        RxBus.get().post("SHOW_MSG_LIST", "")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager(activity).currentItem)
    }

    @Test
    fun launchPathsPickTheMessageTabOrOpenTheChat() {
        // The /messageChatList path selects the messages tab, while /message with author 105
        // starts the chat with that id as an int extra.
        assertEquals(2, pager(home("/messageChatList")).currentItem)
        val chat = shadowOf(home("/message", "105")).nextStartedActivity
        assertEquals(ChatDetailActivity::class.java.name, chat.component!!.className)
        assertEquals(105, chat.getIntExtra(ChatFragment.argIdKey, 0))
    }
}
