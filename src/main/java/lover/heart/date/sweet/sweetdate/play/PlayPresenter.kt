/*
 * Presenter contract for the play screen, adding nothing to BaseView.
 */
package lover.heart.date.sweet.sweetdate.play

import lover.heart.date.sweet.sweetdate.BaseView

interface PlayPresenter : BaseView
