/*
 * Registers itself as the view's presenter and decides, after each call ends, whether to load more
 * girls or close free matching until tomorrow. The stored match count is read again on every
 * finish. When the count has reached the configured free limit, the presenter saves a timestamp
 * for tomorrow's date at zero time as the consume time and resets the count to 0. Otherwise it
 * fetches girls from the repository and passes any non-null list to the view.
 */
package lover.heart.date.sweet.sweetdate.call

import java.text.SimpleDateFormat
import java.util.Calendar
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings
import lover.heart.date.sweet.sweetdate.utils.MessageUtils
import lover.heart.date.sweet.sweetdate.utils.SpUtils

class GirlListPresenterImpl(
    private val repository: GirlRepository,
    val view: GirlListContract
) : CallListener {
    private var usedTimes = 0


    init {
        view.presenter = this
        // The count is read here and again in every onCallFinished, so changes stored elsewhere
        // are seen at the next call end.
        usedTimes = SpUtils.defaultInstance.getInt(AppSettings.matchCountKey, 0)
    }

    override fun onCallFinished() {
        usedTimes = SpUtils.defaultInstance.getInt(AppSettings.matchCountKey, 0)
        if (usedTimes >= AppConfigManager.instance.matchFreeTimes) {
            MessageUtils.showToast(
                    "no match free times"
            )

            // Free matches are used up until the start of the next day
            val calendar = Calendar.getInstance().apply {
                // Calendar rolls over month and year, so finishing on 31 December gives 1 January
                // of the next year.
                add(Calendar.DAY_OF_MONTH, 1)
            }
            // One is added because Calendar months start at 0; a June date gives "-6-".
            val date =
                    (calendar[Calendar.YEAR].toString() + "-" + (calendar[Calendar.MONTH] + 1) +
                            "-" + calendar[Calendar.DAY_OF_MONTH] + "-00:00:00")
            val newDate = SimpleDateFormat(
                    "yyyy-MM-dd-hh:mm:ss"
            ).parse(date)
            SpUtils.defaultInstance
                    .putLong(
                            AppSettings.matchConsumeTimeKey,
                            newDate!!.time,
                            true
                    )
            SpUtils.defaultInstance
                    .putInt(AppSettings.matchCountKey, 0, true)
        } else {
            repository.fetchGirls(object : GirlRepository.GirlsCallback {
                override fun onGirlsLoaded(girls: List<Girl>?) {
                    girls?.let {
                        MessageUtils.showDebugToast(
                                "fetch list data"
                        )
                        view.showGirls(it)
                    }
                }

            })
        }
    }
}
