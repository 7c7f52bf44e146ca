/*
 * Sends free-form user feedback as an analytics event, using a key from AppSettings.FeedbackHolder
 * and the application instance as the context.
 */
package lover.heart.date.sweet.sweetdate.utils

import com.umeng.analytics.MobclickAgent
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings

object FeedbackSender {

    fun sendFeedback(feedback: String) {
        MobclickAgent.onEvent(App.instance, AppSettings.FeedbackHolder.feedBackKey, feedback)
    }

}
