/*
 * View contract that animates its displayed count over a given duration.
 */
package lover.heart.date.sweet.sweetdate.hunt

import lover.heart.date.sweet.sweetdate.ResultCallback

interface HuntView<T> : ResultCallback<HuntPresenter> {
    fun animateRealTimes(duration: Long)
}
