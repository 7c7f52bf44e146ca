/*
 * Checks one conversation row of the home screen's message list against the API server. The test
 * first fetches the first conversation straight from ApiManager, so it knows which conversation
 * the list shows first, and resets that user's read marker. It then opens HomePageActivity on the
 * message list path and waits for rows. It posts an updated ChatItem on RxBus to change the row's
 * preview text. Finally it clicks the row and checks the ChatDetailActivity intent it starts.
 */
package lover.heart.date.sweet.sweetdate.chat

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.RxBus
import com.videochat.dateu.R
import java.time.Duration
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.chat.detail.ChatDetailActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatFragment
import lover.heart.date.sweet.sweetdate.home.HomeFragment
import lover.heart.date.sweet.sweetdate.home.HomePageActivity
import lover.heart.date.sweet.sweetdate.model.ChatItem
import lover.heart.date.sweet.sweetdate.model.MsgListModel.MsgListItem
import lover.heart.date.sweet.sweetdate.net.ApiManager
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class MsgListFragmentTest {
    /**
     * A getter, so each use returns the shadow of the main looper as it is at that moment.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * Polls for up to 10 s. Each round sleeps in real time so network threads can progress, then
     * advances the paused main looper by 20 ms so posted and delayed callbacks run. The final
     * assert fails the test if the condition never held.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            looper.idleFor(Duration.ofMillis(20))
        }
        assertTrue(what())
    }

    @Test
    fun listsTheConversationsUpdatesARowFromTheBusAndOpensTheChat() {
        var answer: MsgListItem? = null
        // Page 0 with up to 50 items; itemList!! and [0] require at least one conversation, or the
        // error consumer receives the failure.
        ApiManager.fetchChatList(0, 50).subscribe({ answer = it.itemList!![0] }, PrintErrorConsumer)
        waitFor { answer != null }
        val first = answer!!
        // Stores 0 as the last read message id under this user's id in the readMsgKey preferences,
        // so every message of the conversation counts as unread.
        SpUtils.getInstance(AppSettings.readMsgKey).putLong(first.user!!.id.toString(), 0L, true)
        // The extra routes the home activity to "/messageChatList", whose screen holds
        // R.id.msg_list.
        val intent = Intent(RuntimeEnvironment.getApplication(), HomePageActivity::class.java)
                .putExtra(HomeFragment.terminatePathKey, "/messageChatList")
        val activity = Robolectric.buildActivity(HomePageActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.msg_list)!!
        waitFor { list.childCount > 0 }
        // Position 0 is taken to be the conversation fetched above; the bus update and the click
        // both target it.
        val row = list.getChildAt(0)
        val name = row.findViewById<TextView>(R.id.name)!!.text.toString()
        assertTrue(name.isNotEmpty())
        // Nothing read yet: the row shows its unread mark.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.status)!!.visibility)

        val item = ChatItem()
        item.id = Long.MAX_VALUE
        item.chatId = first.chatId
        item.msgType = "text"
        // The content is JSON whose text field the row shows as its preview, which the assertion
        // below reads back.
        item.content = "{\"type\":\"text\",\"text\":\"See you tonight\"}"
        item.sendTime = System.currentTimeMillis()
        RxBus.get().post("UPDATE_MSG_LIST_ITEM", item)
        // Advances the main looper 50 ms so the bus delivery and the list's redraw run before the
        // row is read again.
        looper.idleFor(Duration.ofMillis(50))
        assertEquals("See you tonight", list.getChildAt(0).findViewById<TextView>(R.id.msg)!!.text.toString())

        list.getChildAt(0).performClick()
        // Robolectric records started intents instead of launching them; nextStartedActivity hands
        // back the latest one.
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatDetailActivity::class.java.name, chat.component!!.className)
        assertEquals(name, chat.getStringExtra(ChatFragment.argNameKey))
    }
}
