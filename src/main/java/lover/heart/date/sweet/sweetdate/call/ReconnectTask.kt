/*
 * Runnable that marks the cover as loaded and, if the player has started, resumes video playback.
 */
package lover.heart.date.sweet.sweetdate.call

import kotlin.jvm.internal.Ref
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.view.NoLoadVideo

internal class ReconnectTask(private val coverLoaded: Ref.BooleanRef, private val playerStarted: Ref.BooleanRef,
                    private val video: NoLoadVideo, private val girl: Girl,
                    private val activity: CallActivity) : Runnable {
    override fun run() {
        coverLoaded.element = true
        if (playerStarted.element) {
            // Playback starts only when activity.authorId still equals this girl's authorId; for
            // any other author, only the flag is set.
            if (activity.authorId == girl.authorId)
                video.startPlayback()
        }
    }

}
