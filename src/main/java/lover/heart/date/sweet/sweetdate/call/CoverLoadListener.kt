/*
 * Glide listener for a girl's cover image that records the load in a shared flag. If the player
 * has already started, it moves on: video girls resume playback, and others get the author cover
 * shown by the activity. If the player has not started, only coverLoaded is set.
 */
package lover.heart.date.sweet.sweetdate.call

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlin.jvm.internal.Ref
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.view.AutoScrollRecyclerView
import lover.heart.date.sweet.sweetdate.view.NoLoadVideo

class CoverLoadListener(private val coverLoaded: Ref.BooleanRef, private val playerStarted: Ref.BooleanRef,
                        private val video: NoLoadVideo, private val connect: ImageView, private val authorCover: AppCompatImageView,
                        private val authorImg: AutoScrollRecyclerView, private val girl: Girl,
                        private val activity: CallActivity) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        // Returning false lets Glide run its normal failure handling on the target, and
        // coverLoaded is not touched for a failed load.
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        coverLoaded.element = true
        if (girl.video) {
            if (playerStarted.element) {
                video.startPlayback()
            }
        } else {
            if (playerStarted.element) {
                activity.showAuthorCover(girl, connect, authorCover, authorImg)
            }
        }
        // Returning true tells Glide the event is handled, so Glide does not put the drawable into
        // the target itself.
        return true
    }
}
