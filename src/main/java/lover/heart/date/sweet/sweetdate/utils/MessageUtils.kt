/*
 * Shows short toasts through ThreadUtils and ToastRunnable, with a debug variant gated by
 * AppSettings.isDebugEnabled. It also registers a high-importance notification channel.
 */
package lover.heart.date.sweet.sweetdate.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings

object MessageUtils {
    fun showDebugToast(msg: String) {
        if (AppSettings.isDebugEnabled) {
            showToast(msg)
        }
    }

    fun showToast(msg: String) {
        // Empty messages are dropped before anything is posted.
        if (!TextUtils.isEmpty(msg)) {
            ThreadUtils.runOnUiThread(ToastRunnable(msg))
        }
    }

    fun createNotificationChannel2(context: Context): String? {
        // Channels exist only from Android O. Below that, nothing is created and null is returned,
        // so callers must handle a null channel id. The channel vibrates and hides its
        // notifications on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId2 = "channel_id2"
            val channelName2 = "channel_name2"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(channelId2, channelName2, importance)
            channel.description = "this is channel2"
            channel.enableVibration(true)
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
            return channelId2
        }
        return null
    }
}
