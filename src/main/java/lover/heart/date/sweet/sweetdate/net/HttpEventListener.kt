/*
 * Records a text timeline of one OkHttp call's lifecycle events and, for selected calls, hands it
 * to UiLogReporter once the call ends or fails. The companion FACTORY builds one listener per call
 * and gives it a fresh id, the nanoTime at creation, and a flag that is set only when the url
 * contains "index/tab/load". Every overridden callback first runs the base EventListener
 * behaviour, then appends its own name to the shared sbLog buffer through recordEventLog. The
 * buffer only grows, and the report is sent five seconds after the closing event.
 */
package lover.heart.date.sweet.sweetdate.net

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import lover.heart.date.sweet.sweetdate.utils.ThreadUtils
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.HttpUrl
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

class HttpEventListener(private val callId: Long, url: HttpUrl, private val callStartNanos: Long, private val isShouldLog: Boolean) : EventListener() {
    // Collects "<seconds>-<event>;" entries for this call, prefixed with the url and call id
    private val sbLog = StringBuilder(url.toString()).apply {
        append(" ")
    }.append(callId).append(":")

    /**
     * Writes the first entry, labelled app_start, so it comes before every callback entry.
     */
    init {
        sbLog.append(String.format(Locale.CHINA, "%.3f-%s", (callStartNanos - System.currentTimeMillis()) / 1e9, "app_start")).append(";")
    }

    /**
     * Appends "<elapsed seconds>-<step>;", where elapsed is measured from callStartNanos; for
     * example, 1,234,000,000 ns gives "1.234-dnsEnd;".
     */
    private fun recordEventLog(step: String) {
        val nowNanos = System.nanoTime() - callStartNanos
        sbLog.append(String.format(Locale.CHINA, "%.3f-%s", nowNanos / 1e9, step)).append(";")
        // Only steps starting with callEnd or callFailed, in any letter case, end the timeline;
        // every other step just appends.
        if (step.startsWith("callEnd", ignoreCase = true) || step.startsWith("callFailed", ignoreCase = true)) {
            if (isShouldLog) {
                // sbLog.toString() runs inside the Runnable, so the reported text also includes
                // any entries appended during the 5000 ms delay.
                ThreadUtils.postDelayed(Runnable {
                    UiLogReporter.instance.trackRequestTime(sbLog.toString())
                }, 5000L)
            }
        }
    }

    /**
     * Ending step: it triggers the delayed report when isShouldLog is set.
     */
    override fun callEnd(call: Call) {
        super.callEnd(call)
        recordEventLog("callEnd")
    }

    /**
     * Also an ending step, so failed calls are reported the same way as completed ones.
     */
    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        recordEventLog("callFailed")
    }

    override fun callStart(call: Call) {
        super.callStart(call)
        recordEventLog("callStart")
    }

    /**
     * Recorded whether or not a protocol was negotiated; the protocol argument itself is not
     * logged.
     */
    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        recordEventLog("connectEnd")
    }

    override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        recordEventLog("connectFailed")
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectStart(call, inetSocketAddress, proxy)
        recordEventLog("connectStart")
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        super.connectionAcquired(call, connection)
        recordEventLog("connectionAcquired")
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        super.connectionReleased(call, connection)
        recordEventLog("connectionReleased")
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        super.dnsEnd(call, domainName, inetAddressList)
        recordEventLog("dnsEnd")
    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        recordEventLog("dnsStart")
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        super.requestBodyEnd(call, byteCount)
        recordEventLog("requestBodyEnd")
    }

    override fun requestBodyStart(call: Call) {
        super.requestBodyStart(call)
        recordEventLog("requestBodyStart")
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        recordEventLog("requestHeadersEnd")
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        recordEventLog("requestHeadersStart")
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
        recordEventLog("responseBodyEnd")
    }

    override fun responseBodyStart(call: Call) {
        super.responseBodyStart(call)
        recordEventLog("responseBodyStart")
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        recordEventLog("responseHeadersEnd")
    }

    override fun responseHeadersStart(call: Call) {
        super.responseHeadersStart(call)
        recordEventLog("responseHeadersStart")
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        super.secureConnectEnd(call, handshake)
        recordEventLog("secureConnectEnd")
    }

    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        recordEventLog("secureConnectStart")
    }

    companion object {
        val FACTORY: Factory = object : Factory {

            // Starts at 1, and getAndIncrement is atomic, so listeners created on different
            // threads still get distinct, increasing ids.
            internal val nextCallId = AtomicLong(1L)
            // The nanoTime taken here is the zero point for every elapsed value this listener
            // logs.
            override fun create(call: Call): EventListener {
                return HttpEventListener(
                        nextCallId.getAndIncrement(), call.request().url(), System.nanoTime(), call.request().url().toString().contains("index/tab/load")
                )
            }
        }
    }

}
