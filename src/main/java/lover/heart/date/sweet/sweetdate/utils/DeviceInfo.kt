/*
 * Builds a device identifier from the IMEI when phone-state permission is granted, otherwise from
 * a MAC address, with a random UUID as the last fallback. The result is hashed with Md5Util.md5
 * and stored under the same preference key DeviceId reads. The MAC comes from network interfaces
 * on Android M and later, and from WifiManager before that. Each lookup reports failure as null or
 * empty rather than throwing. hasPermission gates both the IMEI read and the WifiManager read.
 */
package lover.heart.date.sweet.sweetdate.utils

import android.annotation.TargetApi
import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import java.io.IOException
import java.lang.reflect.Method
import java.net.NetworkInterface
import java.util.Enumeration
import java.util.Locale
import java.util.UUID
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings

object DeviceInfo {
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private fun getInterfaceMacAddress(): String? {
        try {
            val en: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val netInterface: NetworkInterface = en.nextElement()
                if ("wlan0" == netInterface.name || "eth0" == netInterface.name) {
                    val mac: ByteArray? = netInterface.hardwareAddress
                    if (mac == null || mac.size == 0) {
                        return null
                    }
                    val buf: StringBuilder = StringBuilder()
                    for (`b` in mac) {
                        // Each byte becomes two uppercase hex digits plus a colon. For example,
                        // bytes 0x1A and 0x2B give "1A:2B:", which becomes "1a:2b" once the
                        // trailing colon is dropped and the text is lowercased.
                        buf.append(String.format("%02X:", `b`))
                    }
                    if (buf.isNotEmpty()) {
                        buf.deleteCharAt(buf.length - 1)
                    }
                    return buf.toString().toLowerCase(Locale.getDefault())
                }
            }
        } catch (localThrowable: Throwable) {
        }
        return null
    }

    private fun getWifiMacAddress(context: Context?): String {
        if (context == null) {
            return ""
        }
        try {
            val wifiManager: WifiManager =
                context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Without ACCESS_WIFI_STATE granted, this returns an empty string before reading
            // connection info.
            if (!hasPermission(
                    context,
                    "android.permission.ACCESS_WIFI_STATE"
                )
            ) {
                return ""
            }
            val info: WifiInfo = wifiManager.connectionInfo
            return info.macAddress
        } catch (e: Throwable) {
        }
        return ""
    }

    /**
     * android 设备标识的获取
     */
    fun getDeviceUniqueId(context: Context): String? {
        val tm: TelephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var imei: String? = null
        if (hasPermission(
                context,
                "android.permission.READ_PHONE_STATE"
            )
        ) {
            imei = tm.deviceId
        }
        var serial: String? = getDeviceIdentifier(context)
        // A non-empty IMEI takes priority over the MAC-based value. If both are missing or empty,
        // a dashless random UUID is used, so hashing never sees empty input.
        if (imei != null && !TextUtils.isEmpty(imei)) {
            serial = imei
        }
        if (serial == null || serial.isEmpty()) {
            serial = UUID.randomUUID().toString()
                .replace("-", "")
        }
        // If hashing throws IOException, the unhashed value is returned and nothing is stored.
        try {
            serial = Md5Util.md5(serial)
            AppSettings.putString(
                AppSettings.KeyHolder.deviceIdKey,
                serial
            )
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return serial
    }

    fun getDeviceIdentifier(context: Context?): String? {
        if (context == null) {
            return ""
        }
        var serial: String? = null
        serial = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getWifiMacAddress(context)
        } else {
            getInterfaceMacAddress()
        }
        // An empty first result falls back to WifiManager. If that is also empty or equals this
        // literal address, a random UUID is used, which differs on every call.
        if (TextUtils.isEmpty(serial)) {
            serial = getWifiMacAddress(context)
            if (TextUtils.isEmpty(serial) || serial == "02:00:00:00:00:00") {
                serial = UUID.randomUUID().toString().replace("-", "")
            }
        }
        return serial
    }

    fun hasPermission(context: Context?, permission: String): Boolean {
        if (context == null) {
            return false
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and later, checkSelfPermission is looked up and invoked by reflection, and any
            // failure counts as not granted. Earlier versions ask PackageManager about this
            // package.
            try {
                val contextCls: Class<*> =
                    Class.forName("android.content.Context")
                val localMethod: Method = contextCls.getMethod("checkSelfPermission",
                    String::class.java)
                val result: Int = localMethod.invoke(context, permission) as Int
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            } catch (e: Throwable) {
                return false
            }
        } else if (context.packageManager.checkPermission(
                permission,
                context.packageName
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        return true
    }
}
