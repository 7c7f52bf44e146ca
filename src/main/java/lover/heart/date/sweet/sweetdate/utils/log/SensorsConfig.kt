/*
 * Holds the endpoint and debug mode that SensorsInitializer passes when it creates the SDK
 * instance.
 */
package lover.heart.date.sweet.sweetdate.utils.log

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

object SensorsConfig {
    val serverUrl = "http://data.tracking.example/sa?project=chosen_product"

    val debugMode = SensorsDataAPI.DebugMode.DEBUG_OFF
}
