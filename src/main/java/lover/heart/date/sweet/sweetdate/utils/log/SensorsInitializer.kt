/*
 * Starts SensorsData analytics. The three-argument sharedInstance call creates the SDK instance
 * with the configured endpoint. The user is then identified by device id, and fixed super
 * properties are registered for later events. Failures in the identify and registration steps are
 * printed and swallowed, so init does not throw from those steps.
 */
package lover.heart.date.sweet.sweetdate.utils.log

import android.content.Context
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.utils.DeviceId
import org.json.JSONException
import org.json.JSONObject

object SensorsInitializer {
    fun init(context: Context) {
        SensorsDataAPI.sharedInstance(
            context,
            SensorsConfig.serverUrl, SensorsConfig.debugMode
        ).enableLog(false)
        try {
            // If this fails, the exception is printed and super properties are still registered
            // below.
            SensorsDataAPI.sharedInstance(context).identify(DeviceId.getDeviceId())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        registerSuperProperties()
    }

    private fun registerSuperProperties() {
        try {
            val json = JSONObject()
            json.put(
                PropertyKeys.appVersionCodeKey,
                11
            ) //version code
            // The version name is stored as the integer 11, the same value as the version code.
            json.put(
                PropertyKeys.appVersionNameKey,
                11
            ) //version name
            json.put(PropertyKeys.productKey, "DateU_new")
            json.put(PropertyKeys.accountIdKey, DeviceId.getDeviceId())
            SensorsDataAPI.sharedInstance(App.instance).registerSuperProperties(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
