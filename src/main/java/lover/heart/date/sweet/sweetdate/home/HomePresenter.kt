package lover.heart.date.sweet.sweetdate.home

import lover.heart.date.sweet.sweetdate.BaseView

/**
 * Presenter of the home host. start runs once the host has its presenter.
 */
interface HomePresenter : BaseView {
    fun start()
}
