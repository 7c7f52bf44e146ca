/*
 * Turns FCM data messages into notifications and sends refreshed FCM tokens to the server. A
 * message's "uri" picks the screen to open, "title" and "desc" fill the text, and "image" is
 * downloaded as a thumbnail. A message with no "uri" posts nothing, and neither does one with no
 * "image". Every notification uses id 2223, so a new one replaces the one shown before. onNewToken
 * stores the token in default preferences before sending it with the device id, and it ignores
 * both the reply and any error.
 */
package lover.heart.date.sweet.sweetdate.hack

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.videochat.dateu.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatDetailActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatFragment
import lover.heart.date.sweet.sweetdate.home.HomeFragment
import lover.heart.date.sweet.sweetdate.model.CommonResponse
import lover.heart.date.sweet.sweetdate.net.ApiManager
import lover.heart.date.sweet.sweetdate.utils.DeviceId
import lover.heart.date.sweet.sweetdate.utils.MessageUtils
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        MessageUtils.showDebugToast("fcm " + remoteMessage.data)
        if (remoteMessage.data != null) {
            val data: Map<String, String> = remoteMessage.data
            showDeepLinkNotification(data)
        }
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }

    override fun onMessageSent(msgId: String) {
        super.onMessageSent(msgId)
    }

    override fun onSendError(msgId: String, exception: Exception) {
        super.onSendError(msgId, exception)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        if (!token.isBlank()) {
            SpUtils.defaultInstance.putString(AppSettings.ValueHolder.fcmTokenKey, token)
            // subscribeOn moves the request onto an io thread, and observeOn delivers the result
            // on the main thread. Both consumers are empty, so a failed upload is dropped and is
            // not retried here.
            ApiManager.api.refreshToken(token, DeviceId.getDeviceId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    Consumer<CommonResponse> { },
                    Consumer<Throwable> { throwable -> }
                )
        }
    }

    private fun showDeepLinkNotification(data: Map<String, String>) {
        if (data["uri"] != null) {
            val uri: Uri = Uri.parse(data["uri"])
            val manager = NotificationManagerCompat.from(applicationContext)
            if (manager == null) {
                return
            }
            // A plain view intent for the uri is the fallback when the code is not in the main
            // process or when the path matches neither branch below.
            var notificationIntent: Intent =
                Intent(
                    Intent.ACTION_VIEW,
                    uri
                )
            if (App.instance.isMainProcess()) {
                // A missing or non-numeric authorId gives null. For example, "42" gives 42 and
                // "abc" gives null.
                val authorId = uri.getQueryParameter("authorId")?.toIntOrNull()
                // This branch must come first, since "messageChatList" also contains "message". A
                // path such as /messageChatList therefore opens HomeActivity and not the chat.
                if (uri.path.orEmpty().contains("messageChatList") || uri.path.orEmpty().contains("match")) {
                    notificationIntent = Intent(
                        App.instance,
                        HomeActivity::class.java
                    )
                    val bundle: Bundle = Bundle()
                    bundle.putString(HomeFragment.terminatePathKey, uri.path)
                    // The author id is always passed as an empty string on this branch.
                    bundle.putString(HomeFragment.authorIdKey, "")
                    notificationIntent.putExtras(bundle)
                } else if (uri.path.orEmpty().contains("message") && authorId != null) {
                    // Only a numeric authorId opens the chat; without one the intent views the uri.
                    notificationIntent = Intent(
                        App.instance,
                        ChatDetailActivity::class.java
                    )
                    val bundle: Bundle = Bundle()
                    bundle.putInt(ChatFragment.argIdKey, authorId)
                    notificationIntent.putExtras(bundle)
                }
            }
            // These flags clear any task the target activity already has, so the tapped
            // notification starts it fresh.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // The request code is fixed at 230, and FLAG_UPDATE_CURRENT replaces the extras of a
            // matching existing PendingIntent, so the latest message's extras win.
            val pendingIntent = PendingIntent.getActivity(
                this,
                230,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            // From API 26 a channel is needed; the !! throws if createNotificationChannel2 returns
            // null. Before 26 the "push" channel id is ignored.
            var builder: NotificationCompat.Builder = if (Build.VERSION.SDK_INT >= 26) {
                val channel = MessageUtils.createNotificationChannel2(this)
                NotificationCompat.Builder(App.instance.applicationContext, channel!!)
            } else {
                NotificationCompat.Builder(this, "push")
            }
            // The small layout is used when the notification is collapsed and the large one when
            // it is expanded. Tapping the root view of either fires the same pendingIntent.
            val notificationLayoutSmall = RemoteViews(
                App.instance.packageName,
                R.layout.custom_notification_small
            )
            val notificationLayout = RemoteViews(
                App.instance.packageName,
                R.layout.custom_notification
            )
            notificationLayoutSmall.setOnClickPendingIntent(R.id.layout, pendingIntent)
            notificationLayout.setOnClickPendingIntent(R.id.layout, pendingIntent)
            notificationLayoutSmall.setTextViewText(R.id.title, data["title"])
            notificationLayout.setTextViewText(R.id.title, data["title"])
            notificationLayoutSmall.setTextViewText(R.id.desc, data["desc"])
            notificationLayout.setTextViewText(R.id.desc, data["desc"])
            if (data["image"] != null) {
                // The image downloads on an io thread, and the notification is built on the main
                // thread. A failed download, a non-2xx response included, still posts a
                // notification, but without the custom views or thumbnail.
                Observable.create<Any> { emitter ->
                    val client = OkHttpClient()
                    // The !! holds because the enclosing check found an "image" entry. An invalid
                    // URL throws here, and Observable.create passes that exception to the error
                    // handler.
                    val request: Request =
                        Request.Builder().url(data["image"]!!).build()
                    try {
                        val response: Response = client.newCall(request).execute()
                        // use closes the response after the body is decoded, whether decoding
                        // succeeds or throws.
                        response.use {
                            if (!response.isSuccessful) {
                                throw IOException("HTTP " + response.code())
                            }
                            val responseBody = response.body()
                            // decodeStream returns null for data it cannot decode, and RxJava 2
                            // rejects a null item. An undecodable image therefore also ends in the
                            // error handler.
                            val bitmap = BitmapFactory.decodeStream(responseBody!!.byteStream())
                            emitter.onNext(bitmap)
                        }
                    } catch (e: Exception) {
                        emitter.onError(e)
                    }
                }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(
                        { any: Any ->
                            notificationLayout.setImageViewBitmap(R.id.thumb, any as Bitmap)
                            // Only the expanded layout gets the thumbnail; the collapsed one shows
                            // just the title and description.
                            builder.setCustomContentView(notificationLayoutSmall)
                            builder.setCustomBigContentView(notificationLayout)

                            builder
                                .setContentTitle(data["title"])
                                .setAutoCancel(true)
                                .setContentText(data["desc"])
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentIntent(pendingIntent)
                            val notification: Notification = builder.build()
                            // The fixed id 2223 replaces any notification this service posted
                            // earlier.
                            manager.notify(2223, notification)
                        },
                        { throwable ->
                            builder
                                .setContentTitle(data["title"])
                                .setAutoCancel(true)
                                .setOnlyAlertOnce(true)
                                .setContentText(data["desc"])
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentIntent(pendingIntent)
                            val notification: Notification = builder.build()
                            // setOnlyAlertOnce stops this update from sounding again if
                            // notification 2223 is already showing. The success path does not set
                            // it.
                            manager.notify(2223, notification)
                        }
                    )
            }
        }
    }

    companion object {
        private const val TAG = "MyFirebaseMessagingServ"
    }
}
