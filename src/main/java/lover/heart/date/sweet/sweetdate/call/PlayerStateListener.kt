/*
 * Maps GSY player lifecycle callbacks onto the call screen's views. While it prepares, the connect
 * view shows. On error, a "She has left" status shows. Once prepared, it sets playerStarted, hides
 * the status, cover and connect views and mutes playback. Both error and prepared call
 * activity.resumeLoading, and every override still calls the base callback.
 */
package lover.heart.date.sweet.sweetdate.call

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import kotlin.jvm.internal.Ref
import lover.heart.date.sweet.sweetdate.model.Girl

class PlayerStateListener(
        private val authorStatus: TextView, private val connect: ImageView, private val playerStarted: Ref.BooleanRef,
        private val authorCover: AppCompatImageView,
        girl: Girl, private val activity: CallActivity
) : GSYSampleCallBack() {

    override fun onStartPrepared(url: String?, vararg objects: Any?) {
        authorStatus.visibility = View.GONE
        connect.visibility = View.VISIBLE
        super.onStartPrepared(url, *objects)
    }


    override fun onPlayError(url: String?, vararg objects: Any?) {
        authorStatus.text = "She has left"
        authorStatus.visibility = View.VISIBLE
        connect.visibility = View.GONE
        activity.resumeLoading()
        super.onPlayError(url, *objects)
    }

    override fun onPrepared(url: String?, vararg objects: Any?) {
        // playerStarted is a shared Ref.BooleanRef, and cover-load callbacks holding the same ref
        // read it to decide whether to continue.
        playerStarted.element = true
        authorStatus.visibility = View.GONE
        authorCover.visibility = View.GONE
        connect.visibility = View.GONE
        activity.resumeLoading()
        // The mute flag is set on the shared GSYVideoManager instance rather than on this view.
        GSYVideoManager.instance().setNeedMute(true)
        super.onPrepared(url, *objects)
    }
}
