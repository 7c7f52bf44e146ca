/*
 * Forwards one analytics event to SensorsData: each Events constant carries the event name string,
 * and track hands that name and the property object to the SDK's shared instance.
 */
package lover.heart.date.sweet.sweetdate.utils.log

import android.content.Context
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException
import org.json.JSONObject

object SensorsLogSender {
    enum class Events(val str: String) {
        ACTIVE("active"),
        LAUNCH("launch"),
        CLICK("click"),
        PAGE_SHOW("page_show"),

        CARD_SHOW("card_show"),
        /**
         * All Tasks values share this one event and differ only by task_name.
         */
        TASK("task")
    }

    //sends the event to SensorsData
    @Throws(InvalidDataException::class)
    fun track(context: Context, events: Events, map: JSONObject) {
        SensorsDataAPI.sharedInstance(context).track(events.str, map)
    }
}
