/*
 * Tests AppConfigManager's coin and quota bookkeeping: the balance loaded from config and mirrored
 * to the server, the afford check, spending clamped at zero, the daily like limit and one free
 * call per author. The loadConfig, serverCoins and waitUntil helpers come from the coin test
 * package.
 */
package lover.heart.date.sweet.sweetdate.utils

import java.util.UUID
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.coin.loadConfig
import lover.heart.date.sweet.sweetdate.coin.serverCoins
import lover.heart.date.sweet.sweetdate.coin.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class CoinLedgerTest {
    private val mgr = AppConfigManager.instance

    @Test
    fun configLoadSetsTheBalanceAndChangesAreReportedToTheServer() {
        // -1 marks the balance as not yet loaded, so waiting for a non-negative value waits for
        // the config response.
        mgr.coins = -1
        mgr.loadConfig()
        waitUntil("config") { mgr.coins >= 0 }
        // The server's balance must equal the freshly loaded local one before any change is made.
        val start = serverCoins()
        assertEquals(start, mgr.coins)

        mgr.addOrderCoins(100, "order-" + UUID.randomUUID(), "buy")
        assertEquals(start + 100, mgr.coins)
        waitUntil("increase reported") { serverCoins() == start + 100 }

        mgr.consumeCoins("coinsPerChat")
        assertEquals(start + 100 - mgr.coinsPerChat, mgr.coins)
        waitUntil("decrease reported") { serverCoins() == start + 100 - mgr.coinsPerChat }
    }

    @Test
    fun affordCheckComparesTheBalanceWithTheCost() {
        loadConfig()
        // One coin short fails the check while the exact cost passes, so canAfford allows a
        // balance equal to the cost.
        mgr.coins = mgr.coinsPerVideoCall - 1
        assertFalse(mgr.canAfford("coinsPerVideoCall"))
        mgr.coins = mgr.coinsPerVideoCall
        assertTrue(mgr.canAfford("coinsPerVideoCall"))
    }

    @Test
    fun spendingMoreThanTheBalanceStopsAtZero() {
        loadConfig()
        // Two coins below the spin cost, spending one spin leaves 0, not -2.
        mgr.coins = mgr.coinsPerSpin - 2
        mgr.consumeCoins("coinsPerSpin")
        assertEquals(0, mgr.coins)
    }

    @Test
    fun likesStopAtTheDailyLimitAndEachAuthorsFirstCallIsFree() {
        loadConfig()
        val info = mgr.loadUserChatInfo()
        // Empties both lists and zeroes the like time, so the limit is counted from a clean day.
        info.like_data = ArrayList()
        info.video_data = ArrayList()
        info.lmLikeTime = 0L

        assertTrue(mgr.addLikeAuthor("a0"))
        assertFalse(mgr.addLikeAuthor("a0"))
        // a0 plus a1 through a(max-1) fill exactly maxLikeTimesPerDay likes, and any further
        // author is refused.
        for (i in 1 until mgr.maxLikeTimesPerDay) assertTrue(mgr.addLikeAuthor("a$i"))
        assertFalse(mgr.addLikeAuthor("late"))
        assertFalse(mgr.addLikeAuthor("late"))
        // the next day the list starts again
        info.lmLikeTime = System.currentTimeMillis() - 24 * 3600 * 1000L
        // With the last like a full day back, the list is cleared before "late" is added, so
        // "late" is left as its only entry.
        assertTrue(mgr.addLikeAuthor("late"))
        assertEquals(listOf("late"), info.like_data)

        // A first call to author 101 is accepted and a repeat is refused.
        assertTrue(mgr.addVideoAuthor("101"))
        assertFalse(mgr.addVideoAuthor("101"))
    }
}
