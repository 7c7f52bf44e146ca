/*
 * Declares the call-play presenter type, which adds nothing to BaseView.
 */
package lover.heart.date.sweet.sweetdate.call.play

import lover.heart.date.sweet.sweetdate.BaseView

interface CallPlayPresenter : BaseView
