/*
 * Exercises ApiManager, AppConfigManager, AuthorPresenter and VideoCacheManager against the HTTP
 * backend that the test runner points them at. freshDevice() runs before each test, so server-side
 * state starts anew. Asynchronous answers are gathered either by Box, an RxJava Observer, or by
 * polling a field, and waitUntil is the shared wait loop that drains the main looper so callbacks
 * posted there run. The tests cover the coin balance surviving a reload, message paging by last
 * id, unlocking an author, reporting an author out of the spin list, resolving a play URL from a
 * link, and Gson parsing a detail that has no type name.
 */
package lover.heart.date.sweet.sweetdate.net

import android.os.Looper
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.freshDevice
import lover.heart.date.sweet.sweetdate.author.AuthorListView
import lover.heart.date.sweet.sweetdate.author.AuthorPresenter
import lover.heart.date.sweet.sweetdate.author.AuthorView
import lover.heart.date.sweet.sweetdate.author.VideoRepository
import lover.heart.date.sweet.sweetdate.model.DetailModel
import lover.heart.date.sweet.sweetdate.model.DetailRequest
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.model.GirlList
import lover.heart.date.sweet.sweetdate.model.Video
import lover.heart.date.sweet.sweetdate.model.VideoListModel
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.DeviceId
import lover.heart.date.sweet.sweetdate.utils.VideoCacheManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The HTTP layer against the stand-in backend, each test as a new device. */
@RunWith(AppTestRunner::class)
class BackendTest {
    /** Collects one answer of an ApiManager call. */
    private class Box<T : Any> : Observer<T> {
        /**
         * Both fields are volatile because the Observer callbacks may run on another thread while
         * await() polls from the test thread.
         */
        @Volatile var value: T? = null
        @Volatile var error: Throwable? = null
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(t: T) { value = t }
        override fun onError(e: Throwable) { error = e }
        override fun onComplete() {}
        /**
         * Waits for the first value or error. An error is rethrown, so a failed call fails the
         * test with its own cause; onNext overwrites value, so the latest item seen by then is
         * returned.
         */
        fun await(): T {
            waitUntil { value != null || error != null }
            error?.let { throw it }
            return value!!
        }
    }

    /**
     * Turns any Observable call into a blocking result by subscribing a fresh Box.
     */
    private fun <T : Any> Observable<T>.await() = Box<T>().also { subscribe(it) }.await()

    @Before
    fun newDevice() {
        // DeviceId resolves its id once per class loader; each test gets its own server state.
        freshDevice()
    }

    @Test
    fun configLoadSetsTheBalanceAndCoinChangesReachTheNextLoad() {
        val config = AppConfigManager.instance
        // Nulls configData first, so that waiting for it to become non-null proves a new response
        // has arrived; it then returns the balance that this load set.
        fun load(): Int {
            config.configData = null
            config.loadConfig()
            waitUntil { config.configData != null }
            return config.coins
        }
        val start = load()
        // A first load on a fresh device sets the balance to the config's coinsWhenLogin.
        assertEquals(config.configData!!.coinsWhenLogin, start)
        config.consumeCoins("coinsPerChat")
        config.addWatchAdCoins(3)
        // For example, a start of 100 with a chat cost of 10 plus the 3-coin reward gives 93,
        // which is applied locally at once.
        val expected = start - config.coinsPerChat + 3
        assertEquals(expected, config.coins)
        // Reloads repeat until the loaded balance matches, because the spend and the reward reach
        // the server asynchronously.
        waitUntil { load() == expected }
    }

    @Test
    fun aSentMessageComesBackAfterTheLastIdAndNotBefore() {
        val girl = 104
        // With chat id 0 and cursor 0, the first message id returned for author 104 becomes the
        // "last id" cursor.
        val last = ApiManager.fetchChatListMsg(0, 20, 0, 0L, girl).await().itemList[0].id
        val sent = ApiManager.sendMsg("{\"type\":\"text\",\"text\":\"hi\"}", "text", girl).await()
        assertEquals(0, sent.code)
        val chatId = sent.data.chatId
        // Paging after that cursor returns exactly the sent message; paging after the sent
        // message's own id returns nothing.
        assertEquals(listOf(sent.data.id), ApiManager.fetchChatListMsg(0, 20, chatId, last, girl).await().itemList.map { it.id })
        assertTrue(ApiManager.fetchChatListMsg(0, 20, chatId, sent.data.id, girl).await().itemList.isEmpty())
    }

    @Test
    fun unlockShowsInGirlInfoAndAnUnknownAuthorTakesTheErrorBranch() {
        // Fetches author 102's first page with a Box as the callback observer and returns its
        // girlInfo.
        fun info() = Box<VideoListModel>().also { ApiManager.loadGirlsVideo(0, 1, 102, it, -1) }.await().girlInfo
        assertTrue(info().locked)
        // A do-nothing view; the test only watches the presenter's currentGirl and the latest
        // toast.
        val view = object : AuthorListView {
            override lateinit var presenter: AuthorView
            override fun showVideos(videos: ArrayList<Video>) {}
            override fun showGirl(girl: Girl) {}
            override fun showLoading() {}
            override fun showVideo(video: Video) {}
            override fun showError() {}
        }
        val presenter = AuthorPresenter(VideoRepository.getInstance(), view)
        presenter.currentGirl = info()
        // unlock flips currentGirl.locked, and a fresh fetch afterwards confirms that the server
        // kept the change.
        presenter.unlock(102)
        waitUntil { !presenter.currentGirl!!.locked }
        assertFalse(info().locked)

        // An id with no matching author takes the error path, which shows the failure toast.
        presenter.unlock(999)
        waitUntil { ShadowToast.getTextOfLatestToast() == "unlock failed ,please try again" }
    }

    @Test
    fun aReportedAuthorLeavesTheListAndTheDetailFetchGivesAPlayUrl() {
        fun girls() = Box<GirlList>().also { ApiManager.fetchSpin(0, 20, it) }.await().itemList
        assertTrue(girls().any { it.authorId == 103 })
        // reportAuthor answers only through a toast, so the toast text marks completion before the
        // list is fetched again.
        ApiManager.reportAuthor(103, "fake", "spam")
        waitUntil { ShadowToast.getTextOfLatestToast() == "report success ~" }
        assertFalse(girls().any { it.authorId == 103 })

        // The first remaining girl's first resource; resolving its link must yield the
        // originPlayUrl the list already carries.
        val resource = girls()[0].resourceList!![0]
        var playUrl: String? = null
        VideoCacheManager.getInstance().loadVideoUrl(App.instance, null, resource.link, null,
            object : VideoCacheManager.UrlCallback {
                override fun onPlayUrlReady(playUrl2: String?) { playUrl = playUrl2 }
            })
        waitUntil { playUrl != null }
        assertEquals(resource.originPlayUrl, playUrl)
    }

    @Test
    fun aDetailWithoutItsTypeNameParsesAsAPlainDetail() {
        // The JSON media object carries no type name field, and CustomGson's Gson must still
        // produce a plain DetailModel rather than a subtype.
        val detail = CustomGson.getGson().fromJson("{\"graphql\":{\"shortcode_media\":{\"is_video\":false}}}", DetailRequest::class.java)
        assertEquals(DetailModel::class.java, detail.graphql.shortcode_media.javaClass)
    }

    companion object {
        /** Runs the main looper until the condition holds, for at most 10 s. */
        fun waitUntil(condition: () -> Boolean) {
            // The timeout is checked before each sleep, so a condition that never holds fails with
            // "timed out" after about 10 s of wall time.
            val end = System.currentTimeMillis() + 10_000
            while (!condition()) {
                assertTrue("timed out", System.currentTimeMillis() < end)
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
    }
}
