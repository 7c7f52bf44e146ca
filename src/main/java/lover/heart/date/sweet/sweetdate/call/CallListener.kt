/*
 * Contract for a BaseView that is told when a call has finished.
 */
package lover.heart.date.sweet.sweetdate.call

import lover.heart.date.sweet.sweetdate.BaseView

interface CallListener : BaseView {
    fun onCallFinished()
}
