package lover.heart.date.sweet.sweetdate.girl

import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URL
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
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

/**
 * Runs the app's delayed SDK set-up and waits for the ad SDK's dex loader thread to end: its
 * retries sleep through SystemClock, which moves Robolectric's clock under running animations.
 */
fun awaitAdSdkLoader() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    val initializing = Class.forName("com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory")
        .getDeclaredField("sInitializing").apply { isAccessible = true }.get(null) as AtomicBoolean
    val end = System.currentTimeMillis() + 20_000
    while (initializing.get() && System.currentTimeMillis() < end) Thread.sleep(20)
}

/** A GET to the stand-in server as this device. */
fun serverGet(pathAndQuery: String): JsonObject {
    val sep = if (pathAndQuery.contains('?')) "&" else "?"
    val url = System.getProperty("dateu.api.url")!!.trimEnd('/') + pathAndQuery + sep + "clientId=" + DeviceId.getDeviceId()
    return JsonParser().parse(URL(url).readText()).asJsonObject
}

fun field(owner: Any, name: String): Any? =
    owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)
