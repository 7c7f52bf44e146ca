package lover.heart.date.sweet.sweetdate

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/**
 * Runs a test class under Robolectric with the stand-in backend started once for the whole run
 * (outside the sandbox, before the app's first request) and the app pointed at it. Inside a
 * test, reach the server by `System.getProperty("dateu.api.url")`: the sandbox loads its own
 * copy of this class, so `server` there would start a second one.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    companion object {
        val server: StubServer by lazy {
            StubServer.start(0).also { System.setProperty("dateu.api.url", it.baseUrl()) }
        }
    }

    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

    init {
        server
    }

    // The app's delayed set-up installs its crash handler, which ends the JVM on an uncaught
    // exception: each test class's tests leave the JVM's own handler behind them.
    override fun finallyAfterTest(method: FrameworkMethod) {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler)
        super.finallyAfterTest(method)
    }
}
