/*
 * Callback contract over ResultCallback<CallListener> that also accepts a list of girls to
 * display.
 */
package lover.heart.date.sweet.sweetdate.call

import lover.heart.date.sweet.sweetdate.ResultCallback
import lover.heart.date.sweet.sweetdate.model.Girl

interface GirlListContract : ResultCallback<CallListener> {

    fun showGirls(girls: List<Girl>)

}
