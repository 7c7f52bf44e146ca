/*
 * Declares the call-play view as a ResultCallback typed on CallPlayPresenter, through which the
 * presenter hands itself over.
 */
package lover.heart.date.sweet.sweetdate.call.play

import lover.heart.date.sweet.sweetdate.ResultCallback

interface CallPlayView : ResultCallback<CallPlayPresenter>
