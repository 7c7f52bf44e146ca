package lover.heart.date.sweet.sweetdate.girl

import lover.heart.date.sweet.sweetdate.BaseView

/**
 * Spin screen actions. SpinPresenter implements them and hands itself to the view.
 */
interface SpinContract : BaseView {

    fun loadGirls()
    fun canSpin(): Boolean
    fun incrementSpinCount()
    fun showSelectedGirl()
    fun hasEnoughCoins(): Boolean
    fun shouldShowAd(): Boolean
}
