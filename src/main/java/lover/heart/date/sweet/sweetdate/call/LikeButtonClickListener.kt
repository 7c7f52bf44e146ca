/*
 * Handles a tap on the like button by asking the activity to show match loading for this girl,
 * then logging a LIKE click on a BUTTON with page and author id.
 */
package lover.heart.date.sweet.sweetdate.call

import android.view.View
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.log.PropertyKeys
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import org.json.JSONObject

internal class LikeButtonClickListener(private val girl: Girl, private val activity: CallActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        // Loading is requested before tracking, so a failure while building the log cannot stop
        // it; no isRapidClick check is made here.
        activity.showMatchLoading(girl, activity.authorId)

        val click = JSONObject()
        try {
            click.put(PropertyKeys.clickElementKey, "BUTTON")
            click.put(PropertyKeys.clickNameKey, "like")
            click.put(PropertyKeys.clickActionKey, "LIKE")
            click.put("page_url", activity.pageName)
            click.put("author_id", girl.authorId)

            UiLogReporter.instance.trackClick(click)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
