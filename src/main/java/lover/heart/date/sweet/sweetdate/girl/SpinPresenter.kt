/*
 * Presenter for the spin screen. On construction it hands itself to the view; loadGirls stores the
 * loaded list as the selection and shows it, and showSelectedGirl later shows it again. Spin
 * gating combines the coin balance from AppConfigManager with a spin counter and reset time kept
 * in SpUtils: incrementSpinCount writes them and shouldShowAd reads them.
 */
package lover.heart.date.sweet.sweetdate.girl

import java.text.SimpleDateFormat
import java.util.Calendar
import lover.heart.date.sweet.sweetdate.model.GirlList
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import lover.heart.date.sweet.sweetdate.utils.TimeUtils
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings

class SpinPresenter(private val repository: GirlRepository,
                    val view: GirlListView) : SpinContract {

    /**
     * Null until the first successful load, and showSelectedGirl does nothing while it is null.
     */
    private var selectedGirl: GirlList? = null

    init {
        // Registers with the view during construction, before any load, so the view can call back
        // into the presenter at once.
        view.accept(this)
    }

    override fun loadGirls() {
        println("aaaaaaaa===========")
        repository.loadSpinGirls(object : GirlRepository.Callback {
            override fun onGirlsLoaded(girlList: GirlList) {
                println("=====success======")
                var count: Int = girlList.count
                println(count)
                println("===========")

                // The selection is set before showGirls, so a showSelectedGirl call made by the
                // view already sees this list.
                setSelectedGirl(girlList)
                view.showGirls(girlList)
            }
        })
    }

    override fun canSpin(): Boolean {
        // Affordability is computed before consumeCoins is called, so the returned value reflects
        // the balance before the deduction.
        val affordable = AppConfigManager.instance.coins >= AppConfigManager.instance.coinsPerSpin
        AppConfigManager.instance.consumeCoins("coinsPerSpin")
        return affordable
    }

    override fun incrementSpinCount() {
        // shouldShowAd compares this counter with spinFreeTimes.
        val count = SpUtils.defaultInstance.getInt(AppSettings.spinCountKey, 0)
        SpUtils.defaultInstance.putInt(AppSettings.spinCountKey, count + 1, true)
        // The last free spin blocks free spins until next midnight (TimeUtils.nextResetMillis).
        if (count + 1 >= AppConfigManager.instance.spinFreeTimes) {
            // Example: on the 5th of a month tomorrow is the 6th, and the string becomes
            // year-month-6 00:00:00, with MONTH plus 1 because Calendar months start at 0.
            val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
            // parse reads the string in the device time zone and time turns it into epoch
            // milliseconds for that local midnight.
            val midnight = SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(tomorrow[Calendar.YEAR].toString() + "-" +
                (tomorrow[Calendar.MONTH] + 1) + "-" + tomorrow[Calendar.DAY_OF_MONTH] + " 00:00:00")!!.time
            SpUtils.defaultInstance.putLong(AppSettings.nextResetKey, midnight, true)
        }
    }

    override fun showSelectedGirl() {
        selectedGirl?.let { girls ->
            view.showSelectedGirl(girls)
        }
    }

    override fun hasEnoughCoins(): Boolean {
        // Same comparison as canSpin, without calling consumeCoins.
        return AppConfigManager.instance.coins >= AppConfigManager.instance.coinsPerSpin
    }

    /**
     * With spinFreeTimes = 3, counts 0 to 2 give true. From 3 on, the result is true only when
     * TimeUtils.nextResetMillis is -1 (the stored reset time has come; it then clears the count).
     */
    override fun shouldShowAd(): Boolean {
        val count = SpUtils.defaultInstance.getInt(AppSettings.spinCountKey, 0)
        return if (count >= AppConfigManager.instance.spinFreeTimes) {
            TimeUtils.nextResetMillis == -1L
        } else {
            true
        }
    }

    fun setSelectedGirl(girls: GirlList?) {
        selectedGirl = girls
    }
}
