/*
 * Tests the coin store screen (AddActivity), the buy-coins popup from UiUtils and the purchase
 * path against the API server. setUp loads the app config from the server, which supplies the
 * packages and prices the assertions expect, and resets the rate flag. Every controller opened is
 * kept in opened so tearDown can destroy it. The purchase queued on BillingClient is cleared after
 * each test. Server-side balances are read with serverCoins, and background work is awaited with
 * waitUntil and settle.
 */
package lover.heart.date.sweet.sweetdate.coin

import android.app.Activity
import android.os.Looper
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.videochat.dateu.R
import java.net.URLEncoder
import java.time.Duration
import java.util.UUID
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.freshDevice
import lover.heart.date.sweet.sweetdate.serverConfig
import lover.heart.date.sweet.sweetdate.coin.addcoin.AddCoinFragment
import lover.heart.date.sweet.sweetdate.model.AddCoinModel
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import lover.heart.date.sweet.sweetdate.utils.UiUtils
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(AppTestRunner::class)
class CoinStoreTest {
    private lateinit var mgr: AppConfigManager
    /**
     * Holds every controller a test opens, including plain host activities, for teardown.
     */
    private val opened = ArrayList<ActivityController<out Activity>>()

    @Before
    fun setUp() {
        mgr = loadConfig()
        // Resets the rate flag before each test, since the rating test changes it.
        SpUtils.defaultInstance.putString(AppSettings.rateFlagKey, "", true)
    }

    @After
    fun tearDown() {
        // Removes any queued test purchase so the next test gets the default billing answer.
        BillingClient.setNextPurchaseForTest(null)
        opened.forEach { it.pause().stop().destroy() }
    }

    private fun <A : Activity> open(type: Class<A>): A {
        val controller = Robolectric.buildActivity(type).setup()
        opened.add(controller)
        // Idles the main looper so posts made during setup run before the test reads the views.
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    private fun label(a: Activity) = a.findViewById<TextView>(R.id.coins_num)!!.text.toString()

    private fun rows(a: Activity): RecyclerView {
        val list = a.findViewById<RecyclerView>(R.id.coin_list)!!
        // Measures and lays the list out at exactly 4000 × 4000 px, so every row gets a bound view
        // holder. Without this pass findViewHolderForAdapterPosition would return null.
        val spec = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
        list.measure(spec, spec)
        list.layout(0, 0, 4000, 4000)
        return list
    }

    /**
     * Titles include section headers such as "Buy Coins", so list positions count headers too.
     */
    private fun titles(a: Activity) = (rows(a).adapter as CoinAdapter).list.map { it.title }

    private fun clickRow(a: Activity, title: String) {
        // If the title is absent, indexOf gives -1, no holder is found, and !! throws.
        rows(a).findViewHolderForAdapterPosition(titles(a).indexOf(title))!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun latestPopup(): PopupWindow? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    private fun popupMessage() = latestPopup()?.contentView?.findViewById<TextView>(R.id.buy_number_et)?.text?.toString()

    @Test
    fun storeShowsBalancePackagesFreeCoinsHelpAndBack() {
        mgr.coins = 37
        val a = open(AddActivity::class.java)
        // The label puts two spaces on each side of the number.
        assertEquals("Available coins:  37  ", label(a))
        assertEquals(listOf("Buy Coins", "100 Coins", "300 Coins", "800 Coins", "Free Coins", "Give us 5 stars"), titles(a))
        val row = rows(a).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("100 Coins", row.findViewById<TextView>(R.id.name)!!.text.toString())
        // The row's buy button shows the package price.
        assertEquals("USD 2$", row.findViewById<TextView>(R.id.buy)!!.text.toString())

        a.findViewById<View>(R.id.question)!!.performClick()
        val help = latestPopup()!!
        assertTrue(help.isShowing)
        help.contentView.findViewById<View>(R.id.close)!!.performClick()
        assertFalse(help.isShowing)

        a.findViewById<View>(R.id.back)!!.performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun anUnpaidAnswerShowsTheErrorAndCreditsNothing() {
        val a = open(AddActivity::class.java)
        mgr.coins = 20
        // Snapshot of the server balance, to show below that it is unchanged.
        val server = serverCoins()
        clickRow(a, "100 Coins")
        // With no purchase queued, the billing answer is unpaid and the store shows the cancel
        // error.
        waitUntil("error popup") { popupMessage()?.startsWith("Ops! You canceled") == true }
        // A further 300 ms lets any late credit land before both balances are checked.
        settle(300)
        assertEquals(20, mgr.coins)
        assertEquals(server, serverCoins())
    }

    @Test
    fun aPurchaseWhoseSignatureIsRefusedCreditsNothing() {
        val a = open(AddActivity::class.java)
        mgr.coins = 20
        val server = serverCoins()
        val token = "token-" + UUID.randomUUID()
        val json = """{"orderId":"GPA.$token","productId":"sku_coins_100","purchaseToken":"$token","purchaseState":0}"""
        // The purchase is signed with the bytes of "forged" instead of a valid signature. The app
        // must credit nothing and show no popup.
        BillingClient.setNextPurchaseForTest(Purchase(json, Base64.encodeToString("forged".toByteArray(), Base64.NO_WRAP)))
        clickRow(a, "100 Coins")
        settle(1500)
        assertEquals(20, mgr.coins)
        assertEquals(server, serverCoins())
        assertNull(latestPopup())
        // the store delivered it, and it stays unconsumed
        val probe = BillingClient.newBuilder(a).enablePendingPurchases().setListener { _, _ -> }.build()
        probe.startConnection(object : com.android.billingclient.api.BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: com.android.billingclient.api.BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(probe.queryPurchases(BillingClient.SkuType.INAPP).purchasesList!!.any { it.purchaseToken == token })
    }

    @Test
    fun ratingOpensTheStoreAddsTheRewardAndTheRateRowLeaves() {
        mgr.coins = 7
        val a = open(AddActivity::class.java)
        val server = serverCoins()
        clickRow(a, "Give us 5 stars")
        // Rating opens the store page for this package.
        assertEquals("market://details?id=" + a.packageName, shadowOf(a).nextStartedActivity.data.toString())
        assertFalse(titles(a).contains("Give us 5 stars"))
        // Both the rate row and its "Free Coins" header leave the list.
        assertFalse(titles(a).contains("Free Coins"))

        // Advances the looper clock 2 s so the delayed reward runs: 7 + coinsPerRate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(7 + mgr.coinsPerRate, mgr.coins)
        waitUntil("rate reported") { serverCoins() == server + mgr.coinsPerRate }
        // SHOW_SUCCESS refreshes the balance and shows the success popup
        waitUntil("refresh") { label(a) == "Available coins:  ${7 + mgr.coinsPerRate}  " && latestPopup()?.isShowing == true }
    }

    @Test
    fun theRewardedVideoCreditsItsCoins() {
        val a = open(AddActivity::class.java)
        mgr.coins = 4
        val server = serverCoins()
        val fragment = (a as AddActivity).supportFragmentManager.findFragmentById(R.id.container) as AddCoinFragment
        // The model carries 5 coins, so the balance goes 4 + 5 = 9 locally and up 5 on the server.
        fragment.showRewardAd(AddCoinModel(4, "Watch a video", "5 Coins", 5, 0, ""))
        waitUntil("reward") { mgr.coins == 9 }
        waitUntil("reward reported") { serverCoins() == server + 5 }
    }

    @Test
    fun theBalanceRefreshesWhenTheServerConfirmsASpend() {
        mgr.coins = 50
        val a = open(AddActivity::class.java)
        assertEquals("Available coins:  50  ", label(a))
        // consumeCoins deducts coinsPerChat. The label follows once the server confirms, e.g. 50 −
        // 10 = 40 at 10 per chat.
        mgr.consumeCoins("coinsPerChat")
        waitUntil("UPDATE_TASK") { label(a) == "Available coins:  ${50 - mgr.coinsPerChat}  " }
    }

    @Test
    fun buyCoinsPopupRunsTheActionWhenAffordableElseBuysAndReportsTheError() {
        val host = open(Activity::class.java)
        var clicks = 0
        var dismissed = 0
        var successes = 0
        val errors = ArrayList<String>()
        // Counts callback results, so the test can tell success from error without a real
        // purchase.
        val callBack = object : BillingRepository.BuyCallBack {
            override fun onPurchaseSuccess() { successes++ }
            override fun onPurchaseError(toastStr: String) { errors.add(toastStr) }
        }
        // Builds and shows a new popup on each call, checks its title and the two packages set by
        // coinsList below, and returns its OK button.
        fun popupOk(): View {
            val popup = UiUtils.showBuyCoinsPopup(host, null, "chat", "10 Coins to chat", "coinsPerChat",
                View.OnClickListener { clicks++ }, PopupWindow.OnDismissListener { dismissed++ }, callBack)
            popup.showAtLocation(host.window.decorView, Gravity.CENTER, 0, 0)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("10 Coins to chat", popup.findViewById<TextView>(R.id.buy_title)!!.text.toString())
            val packages = (popup.findViewById<RecyclerView>(R.id.coin_list)!!.adapter as CoinAdapter).list
            assertEquals(listOf("50 Coins", "500 Coins"), packages.map { it.title })
            return popup.findViewById(R.id.ok)!!
        }

        freshDevice()
        // A new device with a server config whose coinsList has two packages; the reload makes the
        // popup list "50 Coins" and "500 Coins".
        serverConfig("coinsList=" + URLEncoder.encode("\"sku_coins_50-50-1|sku_coins_500-500-8\"", "UTF-8"))
        loadConfig()
        // Exactly enough coins for one chat, so OK runs the click listener and dismisses the
        // popup.
        mgr.coins = mgr.coinsPerChat
        popupOk().performClick()
        assertEquals(1, clicks)
        assertEquals(1, dismissed)

        // With 0 coins, OK starts a purchase instead. The unpaid answer reaches onPurchaseError;
        // the click listener doesn't run and nothing is credited.
        mgr.coins = 0
        popupOk().performClick()
        waitUntil("purchase error") { errors.isNotEmpty() }
        assertTrue(errors[0].startsWith("Ops! You canceled"))
        assertEquals(1, clicks)
        assertEquals(0, successes)
        assertEquals(0, mgr.coins)
        // Restores a new device and the default server config for later tests.
        freshDevice()
        loadConfig()
    }
}
