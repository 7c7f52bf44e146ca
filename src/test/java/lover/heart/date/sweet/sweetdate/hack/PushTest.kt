/*
 * Feeds data messages straight into the app's Firebase messaging service and checks the
 * notification it posts, where a tap on it leads, and what the service does with a new token. Each
 * message is a bundle of string pairs wrapped in RemoteMessage, delivered and followed by a
 * main-looper idle. Tests that expect a notification poll for it, and the tap's target is the
 * saved intent inside the notification's content PendingIntent.
 */
package lover.heart.date.sweet.sweetdate.hack

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.videochat.dateu.R
import java.net.URL
import java.util.UUID
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatDetailActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatFragment
import lover.heart.date.sweet.sweetdate.home.HomeFragment
import lover.heart.date.sweet.sweetdate.net.BackendTest.Companion.waitUntil
import lover.heart.date.sweet.sweetdate.utils.DeviceId
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * JUnit makes a new test instance for each test, so every test gets its own service and
     * notification shadow.
     */
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
    /**
     * The image path is resolved against the server named by the same system property that the
     * rest of the tests use.
     */
    private val image = System.getProperty("dateu.api.url") + "img/cc3366/push.png"

    private fun push(vararg data: Pair<String, String>) {
        val bundle = Bundle()
        data.forEach { bundle.putString(it.first, it.second) }
        service.onMessageReceived(RemoteMessage(bundle))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Pushes the uri with an image and answers the intent that a tap on its notification sends. */
    private fun tapIntent(uri: String): Intent {
        // Cancelling first keeps the poll below from returning the previous push's notification,
        // which sits under the same id.
        app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        push("uri" to uri, "image" to image, "title" to "Hi", "desc" to "Come back")
        waitUntil { notifications.getNotification(2223) != null }
        val notification = notifications.getNotification(2223)
        // The collapsed and expanded views use separate custom layouts.
        assertEquals(R.layout.custom_notification_small, notification.contentView.layoutId)
        assertEquals(R.layout.custom_notification, notification.bigContentView.layoutId)
        return shadowOf(notification.contentIntent).savedIntent
    }

    @Test
    fun pushRoutesByPath() {
        val home = tapIntent("dateu://open/match")
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // For the app's own scheme the uri's path, /match here, becomes the terminatePathKey extra
        // of the home intent.
        assertEquals("/match", home.getStringExtra(HomeFragment.terminatePathKey))

        val chat = tapIntent("dateu://open/message?authorId=105")
        assertEquals(ChatDetailActivity::class.java.name, chat.component!!.className)
        // The authorId query value 105 arrives as an int extra for the chat screen.
        assertEquals(105, chat.getIntExtra(ChatFragment.argIdKey, 0))
        // Without a numeric author id the tap just views the link.
        assertEquals(Uri.parse("dateu://open/message?authorId=x"), tapIntent("dateu://open/message?authorId=x").data)

        val raw = tapIntent("https://example.org/promo")
        // A uri outside the app's scheme is opened as a plain view action on that same uri.
        assertEquals(Intent.ACTION_VIEW, raw.action)
        assertEquals(Uri.parse("https://example.org/promo"), raw.data)
    }

    @Test
    fun noNotificationWithoutUriAndImage() {
        // Each of the two messages lacks one of uri or image.
        push("uri" to "dateu://open/match", "title" to "Hi")
        push("image" to image, "title" to "Hi")
        // Sleeping then idling again gives any late notification time to post, so a count of zero
        // shows neither message produced one.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, notifications.size())
    }

    @Test
    fun newTokenIsStoredUnderTheKeyItIsReadByAndSentToTheServer() {
        // A random token keeps a value left over from an earlier run from passing either check.
        val token = "token-" + UUID.randomUUID()
        service.onNewToken(token)
        assertEquals(token, SpUtils.defaultInstance.getString(AppSettings.ValueHolder.fcmTokenKey, ""))
        val state = System.getProperty("dateu.api.url") + "stub/device?clientId=" + DeviceId.getDeviceId()
        // The server's device record for this client id is polled until its pushToken matches,
        // showing the token was also sent.
        waitUntil { JSONObject(URL(state).readText()).optString("pushToken") == token }
    }
}
