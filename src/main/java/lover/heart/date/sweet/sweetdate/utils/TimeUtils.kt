/*
 * Compares today's local midnight with stored reset times read through SpUtils.defaultInstance,
 * using limits from AppConfigManager. Both getters have a side effect: once the stored time has
 * passed, they may zero a counter with a synchronous write.
 */
package lover.heart.date.sweet.sweetdate.utils

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings

object TimeUtils {
    val lastResetMillis: Long get() {
        val lastResetMillis: Long = SpUtils.defaultInstance.getLong(AppSettings.matchConsumeTimeKey, 0L)
        val calendar: Calendar = Calendar.getInstance()
        // Midnight is built by turning the calendar's year, month and day into text and parsing it
        // back. Calendar months are 0-based, hence the +1.
        @SuppressLint("SimpleDateFormat") val time: Long = SimpleDateFormat("yyyy-MM-dd-hh:mm:ss").parse(
            calendar[Calendar.YEAR].toString() + "-" + (calendar[Calendar.MONTH] + 1) + "-" + calendar[Calendar.DAY_OF_MONTH] + "-00:00:00"
        ).time
        var millis = -1L
        // Midnight is returned only when it is before a non-zero stored time. Otherwise the result
        // is -1, and the match count is cleared only if it is strictly greater than
        // matchFreeTimes.
        if (time < lastResetMillis) {
            if (lastResetMillis != 0L) {
                millis = time
            }
        } else if (SpUtils.defaultInstance.getInt(AppSettings.matchCountKey, 0)
            > AppConfigManager.instance.matchFreeTimes
        ) {
            SpUtils.defaultInstance.putInt(AppSettings.matchCountKey, 0, true)
        }
        return millis
    }

    /**
     * Returns today's midnight while it lies before the stored next-reset time, else -1. Once that
     * time has come it also clears a spin count that reached the free allowance.
     */
    val nextResetMillis: Long get() {
        val nextResetMillis: Long = SpUtils.defaultInstance.getLong(AppSettings.nextResetKey, 0L)
        val calendar: Calendar = Calendar.getInstance()
        @SuppressLint("SimpleDateFormat") val time: Long = SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(
            calendar[Calendar.YEAR].toString() + "-" + (calendar[Calendar.MONTH] + 1) + "-" + calendar[Calendar.DAY_OF_MONTH] + " 00:00:00"
        ).time
        var millis = -1L
        if (time < nextResetMillis) {
            if (nextResetMillis != 0L) millis = time
        } else if (SpUtils.defaultInstance.getInt(AppSettings.spinCountKey, 0) >= AppConfigManager.instance
                .spinFreeTimes
        ) {
            SpUtils.defaultInstance.putInt(AppSettings.spinCountKey, 0, true)
        }
        return millis
    }
}
