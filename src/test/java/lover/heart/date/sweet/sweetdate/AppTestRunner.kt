package lover.heart.date.sweet.sweetdate

import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/**
 * Runs a test class under Robolectric with the stand-in backend started once for the whole run
 * (outside the sandbox, before the app's first request) and the app pointed at it.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    companion object {
        val server: StubServer by lazy {
            StubServer.start(0).also { System.setProperty("dateu.api.url", it.baseUrl()) }
        }
    }

    init {
        server
    }
}
