package lover.heart.date.sweet.sweetdate

import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import lover.heart.date.sweet.sweetdate.utils.DeviceId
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

/** Gives this test its own device on the stand-in server (DeviceId keeps the id it read first). */
fun freshDevice(): String {
    val id = UUID.randomUUID().toString().replace("-", "")
    DeviceId::class.java.getDeclaredField("deviceId").apply { isAccessible = true }.set(null, id)
    return id
}

/** Config fields (a form of JSON values) that this device's later config loads answer with. */
fun serverConfig(form: String) {
    (URL(System.getProperty("dateu.api.url") + "stub/config?clientId=" + DeviceId.getDeviceId())
        .openConnection() as HttpURLConnection).run {
        requestMethod = "POST"; doOutput = true
        outputStream.use { it.write(form.toByteArray()) }
        check(responseCode == 200) { "stub/config answered $responseCode" }
    }
}
