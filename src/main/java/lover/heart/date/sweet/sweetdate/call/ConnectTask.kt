/*
 * Runnable that marks the cover as loaded and, if the player has already started, asks the
 * activity to show the girl's author cover in the given views.
 */
package lover.heart.date.sweet.sweetdate.call

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import kotlin.jvm.internal.Ref
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.view.AutoScrollRecyclerView

internal class ConnectTask(private val coverLoaded: Ref.BooleanRef, private val playerStarted: Ref.BooleanRef,
                           private val connect: ImageView,
                           private val authorCover: AppCompatImageView, private val authorImg: AutoScrollRecyclerView,
                           private val girl: Girl, private val activity: CallActivity) : Runnable {
    override fun run() {
        // coverLoaded and playerStarted are Ref.BooleanRef holders, so this write is seen by every
        // object built with the same ref.
        coverLoaded.element = true
        if (playerStarted.element) {
            activity.showAuthorCover(girl, connect, authorCover, authorImg)
        }
    }

}
