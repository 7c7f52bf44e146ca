/*
 * Handles a tap on the next button. It asks the activity to load the next girl, then logs a NEXT
 * click on a BUTTON with the activity's page name and an author id.
 */
package lover.heart.date.sweet.sweetdate.call

import android.view.View
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.log.PropertyKeys
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import org.json.JSONObject

/**
 * Logs the girl fixed at construction, even though loadNextGirl has already moved on by then.
 */
internal class NextButtonClickListener(private val girl: Girl, private val activity: CallActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.loadNextGirl()

        val click = JSONObject()
        // A JSON or reporting failure is printed and only the log is lost, because loadNextGirl
        // has already been called.
        try {
            click.put(PropertyKeys.clickElementKey, "BUTTON")
            click.put(PropertyKeys.clickNameKey, "next")
            click.put(PropertyKeys.clickActionKey, "NEXT")
            click.put("page_url", activity.pageName)
            click.put("author_id", girl.authorId)

            UiLogReporter.instance.trackClick(click)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
