/*
 * Connects the call-play presenter to its view: construction passes the presenter to the view's
 * accept and reads the saved match count, defaulting to 0.
 */
package lover.heart.date.sweet.sweetdate.call.play

import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings
import lover.heart.date.sweet.sweetdate.utils.SpUtils

class CallPlayPresenterImpl(repository: CallRepository,
                            private val view: CallPlayView) : CallPlayPresenter {

    init {
        view.accept(this)
        SpUtils.defaultInstance.getInt(AppSettings.matchCountKey, 0)
    }
}
