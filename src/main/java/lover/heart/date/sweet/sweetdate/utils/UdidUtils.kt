package lover.heart.date.sweet.sweetdate.utils

/**
 * The client id sent with API calls. It is the device id, so messages sent under it are
 * recognised as this device's own.
 */
object UdidUtils {
    fun udid(): String = DeviceId.getDeviceId()
}
