/*
 * Tests the author profile screen against the server the runner points at. Each test gets a new
 * device id, opens AuthorDetailActivity for one author id and polls until the grid shows the
 * expected number of tiles. Each test then taps views and checks the next started activity, the
 * latest popup window, the coin balance in AppConfigManager and, through serverGet, what the
 * server itself now reports. list, tile and popup are looked up afresh on every use, so they
 * always follow the current activity and window.
 */
package lover.heart.date.sweet.sweetdate.author

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.freshDevice
import lover.heart.date.sweet.sweetdate.call.play.PlayVideoActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatDetailActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatFragment
import lover.heart.date.sweet.sweetdate.girl.serverGet
import lover.heart.date.sweet.sweetdate.girl.waitFor
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.model.Video
import lover.heart.date.sweet.sweetdate.play.PlayActivity
import lover.heart.date.sweet.sweetdate.play.PlayFragment
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.view.chat.VideoAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class AuthorFragmentTest {
    private lateinit var activity: AuthorDetailActivity

    @Before
    fun device() {
        // A new device id before each test keeps one test's unlocks and reports out of the server
        // answers another test reads.
        freshDevice()
    }

    /** Opens the profile as the chat screen does (author id and avatar) and waits for her grid. */
    private fun open(authorId: Int, tiles: Int) {
        val intent = Intent(RuntimeEnvironment.getApplication(), AuthorDetailActivity::class.java)
            .putExtra(AuthorFragment.argAuthorIdKey, authorId).putExtra(AuthorFragment.argAvatarKey, "")
        activity = Robolectric.buildActivity(AuthorDetailActivity::class.java, intent).setup().get()
        // Both counts are needed. The adapter can hold the items before the RecyclerView has laid
        // out a child for each, and tile(i) needs a bound view holder at position i.
        waitFor("the grid") { list.adapter?.itemCount == tiles && list.childCount == tiles }
    }

    private val list get() = activity.findViewById<RecyclerView>(R.id.list)!!
    /**
     * Throws if position i has no bound view holder, which is why open waits on childCount as
     * well.
     */
    private fun tile(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
    private val popup get() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
    /**
     * Depth-first search for a Button whose text is exactly text. The first match in child order
     * wins, and it returns null when there is none.
     */
    private fun button(root: View, text: String): View? = when {
        root is Button && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { button(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    @Test
    fun profileShowsHerHeaderAndAThreeColumnGridWhoseTilesOpenThePlayer() {
        open(101, 3)
        assertEquals("Amelia", activity.findViewById<TextView>(R.id.name)!!.text.toString())
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty_tip)!!.visibility)

        // Tile 0 holds video 1011 and opens PlayActivity as typeVideo. Tile 1 carries an item of
        // type picture.
        tile(0).findViewById<View>(R.id.thumb)!!.performClick()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, play.component!!.className)
        assertEquals(PlayFragment.typeVideo, play.getStringExtra(PlayFragment.argTypeKey))
        assertEquals(1011, (play.getSerializableExtra(PlayFragment.argDataKey) as Video).id)
        tile(1).findViewById<View>(R.id.thumb)!!.performClick()
        assertEquals("picture", (shadowOf(activity).nextStartedActivity.getSerializableExtra(PlayFragment.argDataKey) as Video).type)
    }

    @Test
    fun aLockedAuthorUnlocksOnlyWithEnoughCoinsWhichAreTaken() {
        // The balance is one coin below coinsPerUnLock, just under the unlock price.
        val price = AppConfigManager.instance.coinsPerUnLock
        AppConfigManager.instance.coinsPerHistory = 1
        AppConfigManager.instance.coins = price - 1
        open(102, 2)
        val girl = (list.adapter as VideoAdapter).girl
        assertTrue(girl.locked)
        assertEquals(View.VISIBLE, tile(1).findViewById<View>(R.id.mask)!!.visibility)

        tile(1).findViewById<View>(R.id.thumb)!!.performClick()
        // Confirming with too few coins must leave her locked and the balance at price - 1.
        button(popup.contentView, "OK")!!.performClick()
        waitFor("nothing") { true }
        assertTrue((list.adapter as VideoAdapter).girl.locked)
        assertEquals(price - 1, AppConfigManager.instance.coins)

        // price + 3 coins, so that after the unlock takes price the balance must be exactly 3.
        AppConfigManager.instance.coins = price + 3
        tile(1).findViewById<View>(R.id.thumb)!!.performClick()
        assertTrue(popup.isShowing)
        button(popup.contentView, "OK")!!.performClick()
        // The unlock finishes only after the server answers, so the test polls for the adapter's
        // girl to turn unlocked.
        waitFor("the unlock") { !(list.adapter as VideoAdapter).girl.locked }
        assertEquals(3, AppConfigManager.instance.coins)
        waitFor("the mask to go") { tile(1).findViewById<View>(R.id.mask)!!.visibility == View.GONE }
        // The server's own girl info for author 102 must report her unlocked too, not only the
        // local adapter.
        assertFalse(serverGet("/api/v1/girl/info?start=0&num=10&authorId=102&videoId=0").getAsJsonObject("girlInfo")["locked"].asBoolean)
    }

    @Test
    fun fromTheProfileMessageHerOrCallHer() {
        // Exactly coinsPerVideoCall, the smallest balance with which the popup's OK is expected to
        // start the call.
        AppConfigManager.instance.coins = AppConfigManager.instance.coinsPerVideoCall
        open(104, 2)
        activity.findViewById<View>(R.id.message)!!.performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatDetailActivity::class.java.name, chat.component!!.className)
        assertEquals(104, chat.getIntExtra(ChatFragment.argIdKey, -1))

        activity.findViewById<View>(R.id.video_call)!!.performClick()
        button(popup.contentView, "OK")!!.performClick()
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(PlayVideoActivity::class.java.name, call.component!!.className)
        assertEquals(104, (call.getSerializableExtra(PlayVideoActivity.girlExtraKey) as Girl).authorId)
    }

    @Test
    fun reportingHerRemovesHerFromTheLists() {
        open(107, 1)
        // Author ids in the server's chat list, fetched again on every call, so the poll below
        // sees the latest state.
        fun listed() = serverGet("/api/v1/chat/girl/list?start=0&num=20").getAsJsonArray("itemList").map { it.asJsonObject["authorId"].asInt }
        assertTrue(107 in listed())
        activity.findViewById<View>(R.id.report)!!.performClick()
        val report = popup.contentView
        // Tapping report with no reason chosen must keep the popup open. Only after fake is picked
        // does the same tap close it.
        report.findViewById<View>(R.id.report)!!.performClick()
        assertTrue(popup.isShowing)
        report.findViewById<RadioButton>(R.id.fake)!!.performClick()
        report.findViewById<View>(R.id.report)!!.performClick()
        assertFalse(popup.isShowing)
        // Checked on the server's list and polled, because the removal can land after the click
        // returns.
        waitFor("her removal") { 107 !in listed() }
    }
}
