package lover.heart.date.sweet.sweetdate.home

import com.hwangjr.rxbus.RxBus
import lover.heart.date.sweet.sweetdate.utils.BusAction

class HomePresenterImpl(
    private val repository: HomeRepository,
    private val view: HomeView
) : HomePresenter {

    /**
     * Asks the home host to check the periodic free-coins grant; the host's handler decides
     * whether one is due.
     */
    override fun start() {
        RxBus.get().post(BusAction.UPDATE_PERIOD_COINS, "")
    }
}
