package lover.heart.date.sweet.sweetdate.girl

import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URL
import java.time.Duration
import lover.heart.date.sweet.sweetdate.utils.DeviceId
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (16 ms of its clock a step) until cond holds; fails after 20 s. */
fun waitFor(what: String, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(5)
    }
}

/** A GET to the stand-in server as this device. */
fun serverGet(pathAndQuery: String): JsonObject {
    val sep = if (pathAndQuery.contains('?')) "&" else "?"
    val url = System.getProperty("dateu.api.url")!!.trimEnd('/') + pathAndQuery + sep + "clientId=" + DeviceId.getDeviceId()
    return JsonParser().parse(URL(url).readText()).asJsonObject
}

fun field(owner: Any, name: String): Any? =
    owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)
