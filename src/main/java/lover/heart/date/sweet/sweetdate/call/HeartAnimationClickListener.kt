/*
 * Handles a tap on the heart icon in three steps. It hides and cancels one Lottie animation and
 * shows and plays another. It asks the activity to show match loading, then logs a LIKE click on
 * an ICON through UiLogReporter.
 */
package lover.heart.date.sweet.sweetdate.call

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.log.PropertyKeys
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import org.json.JSONObject

internal class HeartAnimationClickListener(
        private val heartAnimation: LottieAnimationView,
        private val animation: LottieAnimationView,
        private val girl: Girl,
        private val activity: CallActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        // When isRapidClick is true, the tap is dropped before any animation, loading or tracking
        // step runs.
        if (activity.isRapidClick) {
            return
        }
        heartAnimation.visibility = View.GONE
        heartAnimation.cancelAnimation()
        animation.visibility = View.VISIBLE
        animation.playAnimation()
        // Match loading gets the activity's current authorId, while the log below records
        // girl.authorId.
        activity.showMatchLoading(girl, activity.authorId)
        val click = JSONObject()
        // JSONObject.put can throw JSONException. A failure is printed and only the log is lost,
        // because the UI steps above have already run.
        try {
            click.put(PropertyKeys.clickElementKey, "ICON")
            click.put(PropertyKeys.clickNameKey, "LIKE")
            click.put(PropertyKeys.clickActionKey, "LIKE")
            click.put("page_url", activity.pageName)
            click.put("author_id", girl.authorId)

            UiLogReporter.instance.trackClick(click)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
