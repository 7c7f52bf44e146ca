/*
 * Stateless no-op BothLineProgress.ProgressListener whose onFinished ignores the event.
 */
package lover.heart.date.sweet.sweetdate.call

import lover.heart.date.sweet.sweetdate.view.BothLineProgress

internal object EmptyProgressListener : BothLineProgress.ProgressListener {
    override fun onFinished() {
        // do nothing
    }
}
