/*
 * Runnable that fills the activity's loading popup with the girl's circle-cropped avatar and
 * nickname, plays its dot animation and shows it centred over the list. It then sets
 * isInteractive. Two seconds later, it dismisses the popup and opens the match for this girl and
 * position, but only if isInteractive is still true.
 */
package lover.heart.date.sweet.sweetdate.call

import android.view.Gravity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.GlideUtil
import lover.heart.date.sweet.sweetdate.utils.ImagePool
import lover.heart.date.sweet.sweetdate.utils.ThreadUtils

internal class PopupShowTask(private val activity: CallActivity, private val girl: Girl, private val position: Int) : Runnable {

    override fun run() {
        val url = ImagePool.getInstance()
                .getOrCacheUrl(girl.authorId, girl.avatar ?: "")
        GlideUtil.getRequests(App.instance)
                .load(url)
                .transform(CircleCrop())
                .into(activity.loadingIcon!!)
        activity.loadingName?.text = girl.nickname
        activity.loadingDot?.playAnimation()
        activity.loadingPopup?.showAtLocation(activity.findViewById<RecyclerView>(R.id.list), Gravity.CENTER, 0, 0)
        activity.isInteractive = true
        // If anything clears activity.isInteractive within the 2000 ms, both the dismissal and
        // openMatched are skipped.
        ThreadUtils.postDelayed(Runnable {
            if (activity.isInteractive) {
                activity.loadingPopup?.dismiss()
                activity.openMatched(girl, position)
            }
        }, 2 * 1000L)
    }
}
