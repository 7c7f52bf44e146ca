/*
 * Drives ChatDetailActivity and its ChatFragment through Robolectric while the app talks to a real
 * HTTP API at the dateu.api.url property. Each test checks the screen and its side effects: rows
 * in the adapter, ChatItem rows in greenDAO, the coin balance in AppConfigManager and the server's
 * own records. Tests open the screen through open() and read the adapter's private message list by
 * reflection. They wait on background work with waitFor, which alternates idling the main looper
 * with real sleeps. tearDown walks the controller through pause, stop and destroy so no activity
 * outlives its test.
 */
package lover.heart.date.sweet.sweetdate.chat.detail

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.videochat.dateu.R
import java.net.URL
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.freshDevice
import lover.heart.date.sweet.sweetdate.author.AuthorDetailActivity
import lover.heart.date.sweet.sweetdate.author.AuthorFragment
import lover.heart.date.sweet.sweetdate.model.ChatItem
import lover.heart.date.sweet.sweetdate.model.ChatItemDao
import lover.heart.date.sweet.sweetdate.model.util.GreenDaoManager
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.DeviceId
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings
import lover.heart.date.sweet.sweetdate.view.chat.ChatAdapter
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * The chat screen against the stand-in server. The app's singletons (AppConfigManager, the
 * greenDAO session, DeviceId) outlive one test, so each test starts from a new device id, an empty
 * ChatItem table, an empty UserChatInfo and a poll interval of 1 s (the config's pullMsgInterval).
 */
@RunWith(AppTestRunner::class)
class ChatFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The !! fails the test at once if the property is unset. Paths are appended with no leading
     * slash, so the value must end with one.
     */
    private val base = System.getProperty("dateu.api.url")!!
    /**
     * Getters, so each access reads the singleton's current state rather than a copy taken at
     * construction.
     */
    private val config get() = AppConfigManager.instance
    private val dao get() = GreenDaoManager.getInstance().getmDaoSession().chatItemDao
    /**
     * Null until open() runs; tearDown's safe calls cover tests that never open the screen.
     */
    private var controller: ActivityController<ChatDetailActivity>? = null
    private lateinit var device: String

    @Before
    fun setUp() {
        // The returned device id is the clientId that unread() sends to the server.
        device = freshDevice()
        dao.deleteAll()
        config.loadUserChatInfo().apply { fe_data.clear(); le_data.clear(); like_data = ArrayList(); lmLikeTime = 0L }
        config.saveUserChatInfo()
        // Baseline is zero coins, 10 per chat and 5 likes a day; tests that need more coins or
        // fewer likes override these after setUp.
        config.coins = 0
        config.coinsPerChat = 10
        config.maxLikeTimesPerDay = 5
        config.fetchIntervals = "1"
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    /**
     * Runs every task due now on the paused main looper, without advancing its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Makes up to 201 rounds of idle then a 50 ms sleep, about 10 s. The check follows idle
     * directly, so results posted from background threads are seen in the same round.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        for (i in 0..200) {
            idle()
            if (done()) return
            Thread.sleep(50)
        }
        fail("timed out waiting for $what")
    }

    private fun open(vararg extras: Pair<String, Any>): ChatFragment {
        val intent = Intent(app, ChatDetailActivity::class.java)
        // Only Int and String extras are handled; any other value type throws ClassCastException
        // at the cast.
        for ((key, value) in extras) if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value as String)
        // setup() drives the activity through create, start, resume and visible before the
        // fragment is looked up.
        controller = Robolectric.buildActivity(ChatDetailActivity::class.java, intent).setup()
        idle()
        // The cast requires ChatFragment in R.id.container and throws otherwise.
        return controller!!.get().supportFragmentManager.findFragmentById(R.id.container) as ChatFragment
    }

    /**
     * Builds the id, name and avatar extras; the avatar URL lies under the server's img path.
     */
    private fun girl(id: Int, name: String) =
            arrayOf<Pair<String, Any>>(ChatFragment.argIdKey to id, ChatFragment.argNameKey to name, ChatFragment.argAvatarKey to "${base}img/123456/$id.png")

    @Suppress("UNCHECKED_CAST")
    private fun rows(f: ChatFragment): List<ChatItem> {
        val adapter = f.requireView().findViewById<RecyclerView>(R.id.list)!!.adapter
        // Reads ChatAdapter's private messages field by reflection and copies it with toList. A
        // held result is then a snapshot that later adapter changes don't alter.
        return (ChatAdapter::class.java.getDeclaredField("messages").apply { isAccessible = true }.get(adapter) as List<ChatItem>).toList()
    }

    /**
     * Timeline rows are time markers without text JSON, so they map to the word "timeline". For
     * other rows optString returns "" when the text field is absent.
     */
    private fun text(item: ChatItem) = if (item.msgType == "timeline") "timeline" else JSONObject(item.content).optString("text")

    /**
     * Matches DbAuthorId as a string, so 101 queries "101".
     */
    private fun stored(girl: Int): List<ChatItem> = dao.queryBuilder().where(ChatItemDao.Properties.DbAuthorId.eq("$girl")).list()

    private fun send(f: ChatFragment, text: String) {
        f.requireView().findViewById<EditText>(R.id.edit_msg)!!.setText(text)
        f.requireView().findViewById<View>(R.id.send)!!.performClick()
    }

    /**
     * A blocking GET on the test thread; the body must parse as a JSON object.
     */
    private fun get(path: String) = JSONObject(URL(base + path).readText())

    /**
     * Returns her unread count from this device's first 20 conversations, or -1 when she is not
     * among them.
     */
    private fun unread(girl: Int): Int {
        val items = get("api/v1/message/list?clientId=$device&start=0&num=20").getJSONArray("itemList")
        for (i in 0 until items.length()) {
            if (items.getJSONObject(i).getJSONObject("user").getInt("id") == girl) return items.getJSONObject(i).getInt("unread")
        }
        return -1
    }

    @Test
    fun opensTheChatOfTheAuthorTheMatchedScreenNames() {
        val f = open(ChatFragment.argIdKey to 107, ChatFragment.argNameKey to "Grace", ChatFragment.argAvatarKey to "${base}img/6d4c41/107.png")
        // authorId comes from the argIdKey extra, and the title from argNameKey.
        assertEquals(107, f.authorId)
        assertEquals("Grace", f.requireView().findViewById<TextView>(R.id.title)!!.text.toString())
    }

    @Test
    fun withoutAnAuthorIdItToastsAndClosesWithoutCrashing() {
        // Without argIdKey the fragment toasts "wrong id" and finishes the activity.
        open(ChatFragment.argNameKey to "nobody")
        assertEquals("wrong id", ShadowToast.getTextOfLatestToast())
        assertTrue(controller!!.get().isFinishing)
    }

    @Test
    fun showsStoredMessagesOldestFirstWithTimeMarkersThenHerNewMessageMarkedRead() {
        // Another device first, so this device's server message ids run past the stored ones.
        get("api/v1/message/list?clientId=other$device&start=0&num=1")
        val t = 1_600_000_000_000L
        // withIndex then reversed inserts ids 3, 2 and 1 for minutes 19, 9 and 0. The expected
        // order therefore can't come from insertion order.
        for ((i, minutes) in listOf(0L, 9L, 19L).withIndex().reversed()) {
            dao.insertOrReplace(ChatItem(i + 1L, 0, "101", "text", "{\"type\":\"text\",\"text\":\"m$minutes\"}", t + minutes * 60_000, "101"))
        }
        // m0 gets the opening marker. m9 is 9 minutes after that marker and gets none. m19 is 19
        // minutes after it and gets one, so five rows come before her message.
        val f = open(*girl(101, "Amelia"))
        // A marker opens the list and follows each gap of 10 minutes from the previous marker.
        assertEquals(listOf("timeline", "m0", "m9", "timeline", "m19"), rows(f).take(5).map { text(it) })
        // The sixth row is her message, which the server delivers after the screen opens.
        waitFor("her new message") { rows(f).size == 6 }
        val hers = rows(f).last()
        assertEquals("Hi! Nice to meet you", text(hers))
        // The fragment records the id of the newest message seen under her id in the "readMsg"
        // preferences.
        assertEquals(hers.id, SpUtils.getInstance("readMsg").getLong("101", 0L))
        // The received message is stored exactly once, not again on later polls.
        assertEquals(1, stored(101).count { it.id == hers.id })
        // The server's unread count drops to 0 only after the fragment reports the message read.
        waitFor("her message read on the server") { unread(101) == 0 }
    }

    @Test
    fun theFirstTextIsFreeAndLaterOnesCostCoinsTakenOnlyWhenTheServerAccepts() {
        // 20 coins covers two paid messages at coinsPerChat 10.
        config.coins = 20
        val f = open(*girl(104, "Daisy"))
        waitFor("her first message") { rows(f).any { text(it) == "Do you like cooking?" } }
        val before = rows(f).size
        // An empty text adds no row and sends nothing.
        send(f, "")
        assertEquals(before, rows(f).size)
        // The first message to her is free, so coins stay 20 after it is stored.
        send(f, "hello")
        assertEquals("hello", text(rows(f).last()))
        waitFor("the free message stored") { stored(104).any { text(it) == "hello" } }
        assertEquals(20, config.coins)
        // The second message costs 10. Its row appears at once, but coins are still 20 right after
        // sending, because the charge waits for the server's acceptance: 20 − 10 = 10.
        send(f, "again")
        assertEquals("again", text(rows(f).last()))
        assertEquals(20, config.coins)
        waitFor("the charge") { config.coins == 10 }
        assertTrue(stored(104).any { text(it) == "again" })
        // The server's availableNum must drop to the same 10.
        waitFor("the server's balance") { get("api/v1/device/chat/load?clientId=$device").getJSONObject("data").getInt("availableNum") == 10 }
    }

    @Test
    fun aPaidMessageTheServerRejectsCostsNothing() {
        config.coins = 20
        // With "999" already in fe_data, this send is charged like a later message. The server
        // rejects it for author 999.
        config.userChatInfo!!.fe_data.add("999")
        val f = open(*girl(999, "Nobody"))
        send(f, "lost")
        assertEquals("lost", text(rows(f).last()))
        // 1.5 s gives the request time to fail and any charge callback time to run; coins must
        // still be 20 afterwards.
        Thread.sleep(1500)
        idle()
        assertEquals(20, config.coins)
    }

    @Test
    fun thePollDoesNotRepeatOwnMessages() {
        val f = open(*girl(102, "Bella"))
        waitFor("her messages") { rows(f).any { text(it) == "liked your profile" } }
        send(f, "mine")
        waitFor("mine stored") { stored(102).any { text(it) == "mine" } }
        // 2.5 s covers at least two 1 s polls. If a poll handed back her own message again, "mine"
        // would appear twice.
        Thread.sleep(2500)
        idle()
        assertEquals(1, rows(f).count { text(it) == "mine" })
    }

    @Test
    fun outOfCoinsASendOpensThePaywallWhoseFailedPurchaseShowsItsErrorPopup() {
        // Reloads the config from the server so the paywall has its coin packages. Coins and
        // fetchIntervals are set again after the reload.
        config.configData = null
        config.loadConfig()
        waitFor("the config") { config.configData != null }
        config.coins = 0
        config.fetchIntervals = "1"
        val f = open(*girl(106, "Fiona"))
        // The first message is free, so "hi" goes out even at 0 coins.
        send(f, "hi")
        val shown = rows(f).size
        // The second would cost coins, so no row is added and the paywall popup opens instead.
        send(f, "more")
        assertEquals(shown, rows(f).size)
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        val column = popup.contentView as ViewGroup
        assertEquals("Free chat chances and coins has ran out!", (column.getChildAt(0) as TextView).text.toString())
        idle()
        // The column's last child is the buy action. The purchase comes back canceled, and a popup
        // whose buy_number_et text starts "Ops! You canceled" appears.
        column.getChildAt(column.childCount - 1).performClick()
        waitFor("the purchase error popup") {
            shadowOf(app).latestPopupWindow.contentView.findViewById<TextView>(R.id.buy_number_et)?.text?.startsWith("Ops! You canceled") == true
        }
    }

    @Test
    fun withStoragePermissionThePickedPictureGoesOutAsAnImageMessage() {
        // With the permission granted, the photo button starts the picker directly.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val f = open(*girl(108, "Hannah"))
        f.requireView().findViewById<View>(R.id.photo)!!.performClick()
        val pick = shadowOf(controller!!.get()).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals("image/*", pick.type)
        // Feeds the result back directly with request code 232 and a content URI, as the picker
        // would.
        f.onActivityResult(232, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/7")))
        assertEquals("image", rows(f).last().msgType)
        waitFor("the image message stored") {
            stored(108).any { it.msgType == "image" && JSONObject(it.content).optString("imageUrl") == "content://media/external/images/7" }
        }
    }

    @Test
    fun aGreetingFromTheMatchedScreenIsSentOnTheFirstOpen() {
        // argFromKey "like" makes the first open send a greeting built from her name and record
        // her id in le_data.
        val f = open(ChatFragment.argIdKey to 105, ChatFragment.argNameKey to "Emma", ChatFragment.argFromKey to "like")
        assertTrue(rows(f).any { text(it) == "Hi,Emma! I liked you! Could u be my girl?" })
        assertEquals(listOf("105"), config.userChatInfo!!.le_data)
        waitFor("the greeting stored") { stored(105).any { it.msgType == "like" } }
    }

    @Test
    fun noGreetingBeyondTheDailyLikeLimit() {
        // Two likes are already used today against a limit of 2, so opening 103 sends no greeting.
        config.maxLikeTimesPerDay = 2
        config.userChatInfo!!.like_data.addAll(listOf("101", "102"))
        val f = open(*girl(103, "Chloe"), ChatFragment.argFromKey to "hello")
        assertTrue(rows(f).none { it.msgType == "like" })
        assertFalse(config.userChatInfo!!.le_data.contains("103"))
    }

    @Test
    fun herAvatarOpensHerProfile() {
        val f = open(*girl(107, "Grace"))
        f.requireView().findViewById<View>(R.id.icon)!!.performClick()
        val next = shadowOf(controller!!.get()).nextStartedActivity
        assertEquals(AuthorDetailActivity::class.java.name, next.component!!.className)
        // Her id travels in argAuthorIdKey; 0 is the default if it were missing.
        assertEquals(107, next.getIntExtra(AuthorFragment.argAuthorIdKey, 0))
    }

    @Test
    fun openedWithOnlyHerIdItLoadsHerNameFromGirlInfo() {
        // Only the id is given, so the title stays empty until her name is fetched for 103.
        val f = open(ChatFragment.argIdKey to 103)
        waitFor("her name") { f.requireView().findViewById<TextView>(R.id.title)!!.text.toString() == "Chloe" }
    }

    @Test
    fun backFromAGreetingSetsTheResultAndCloses() {
        val f = open(*girl(107, "Grace"), ChatFragment.argFromKey to "hello")
        f.requireView().findViewById<View>(R.id.back)!!.performClick()
        // The back press on a greeting screen sets this result code, then finishes.
        assertEquals(4939, shadowOf(controller!!.get()).resultCode)
        assertTrue(controller!!.get().isFinishing)
    }

    @Test
    fun tenQuickTapsOnTheTitleSetTheDebugFlag() {
        val f = open(*girl(107, "Grace"))
        val title = f.requireView().findViewById<View>(R.id.title)!!
        // Ten clicks with no looper idling in between count as quick taps. They toast "success"
        // and set the debug flag in the default preferences.
        repeat(10) { title.performClick() }
        idle()
        assertEquals("success", ShadowToast.getTextOfLatestToast())
        assertTrue(SpUtils.getInstance().getBoolean(AppSettings.KeyHolder.debugFlagKey, false))
    }
}
