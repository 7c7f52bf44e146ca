/*
 * Resolves one device identifier per process the first time the object is used. It reads the
 * stored value, and only if that is empty derives one through DeviceInfo.getDeviceUniqueId and
 * then stores the result.
 */
package lover.heart.date.sweet.sweetdate.utils

import android.text.TextUtils
import java.util.UUID
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings

object DeviceId {
    private var deviceId: String
    fun getDeviceId(): String {
        return deviceId
    }

    init {
        deviceId = AppSettings.getString(
            AppSettings.KeyHolder.deviceIdKey,
            ""
        )!!
        if (TextUtils.isEmpty(deviceId)) {
            deviceId =
                DeviceInfo.getDeviceUniqueId(App.instance)!!
            // A derived id equal to this fixed hash is replaced by the MD5 of a fresh dashless
            // random UUID. If that hashing throws, the current time in milliseconds is used
            // instead.
            if (deviceId == "0f607264fc6318a92b9e13c65db7cd3c") {
                val uuid: String =
                    UUID.randomUUID().toString().replace("-", "")
                try {
                    deviceId = Md5Util.md5(uuid)!!
                } catch (e: Exception) {
                    e.printStackTrace()
                    deviceId = System.currentTimeMillis().toString()
                }
            }
            AppSettings.putString(
                AppSettings.KeyHolder.deviceIdKey,
                deviceId
            )
        }
    }
}
