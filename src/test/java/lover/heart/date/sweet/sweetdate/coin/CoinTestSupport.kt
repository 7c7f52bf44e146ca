package lover.heart.date.sweet.sweetdate.coin

import android.os.Looper
import java.net.URL
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.DeviceId
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until cond holds; fails after timeoutMs. */
fun waitUntil(what: String, timeoutMs: Long = 10_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(50)
    }
}

/** Lets background work and main-looper posts run for ms. */
fun settle(ms: Long) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
}

/** This device's balance as the stand-in server holds it. */
fun serverCoins(): Int {
    val url = System.getProperty("dateu.api.url") + "api/v1/device/chat/load?clientId=" + DeviceId.getDeviceId()
    return JSONObject(URL(url).readText()).getJSONObject("data").getInt("availableNum")
}

/** The app's own config load against the stand-in server. */
fun loadConfig(): AppConfigManager {
    val mgr = AppConfigManager.instance
    mgr.payloadText = ""
    mgr.loadConfig()
    waitUntil("config") { mgr.payloadText.isNotEmpty() }
    return mgr
}
