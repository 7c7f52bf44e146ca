/*
 * Presenter side of the hunt screen; it can start the counter animation.
 */
package lover.heart.date.sweet.sweetdate.hunt

import lover.heart.date.sweet.sweetdate.BaseView

interface HuntPresenter : BaseView {

    fun startAnimation()
}
