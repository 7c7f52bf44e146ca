/*
 * Runs as a service that arms a one-shot wake-up alarm each time it is started. From Android O on,
 * onCreate first makes it a foreground service, using a low-importance channel "id" and
 * notification id 1. Each start posts message 1 to a handler from a new thread, so "Hello Alarm"
 * is shown on the handler's thread. It then sets an alarm 3 seconds ahead that broadcasts to
 * AlarmReceiver.
 */
package lover.heart.date.sweet.sweetdate.hack

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import lover.heart.date.sweet.sweetdate.utils.MessageUtils

class AlarmService : Service() {
    /**
     * The no-argument Handler binds to the looper of the thread that creates it, which is the
     * service's main thread when this field is initialised.
     */
    private val handler =
        AlarmHandler()

    override fun onCreate() {
        super.onCreate()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel("id", "name", NotificationManager.IMPORTANCE_LOW)
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(notificationChannel)
            val notification = Notification.Builder(this, "id").build()
            startForeground(1, notification)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Thread(Runnable {
            handler.sendEmptyMessage(1)
        }).start()
        val am = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent =
            Intent()
        alarmIntent.setClass(this, AlarmReceiver::class.java)
        // Request code 0 with flags 0 returns the same PendingIntent on each call, and set() with
        // an equal PendingIntent replaces any alarm still pending.
        val sender = PendingIntent.getBroadcast(this, 0, alarmIntent, 0)
        MessageUtils.showToast("start alarm111111")
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000, sender)
        // The base class decides the restart mode that is returned.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)

    }


    class AlarmHandler() :
        Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only what == 1 shows a toast; any other message is ignored.
            when (msg.what) {
                1 -> MessageUtils.showToast("Hello Alarm")
            }
        }
    }

    companion object {
        private const val TAG =
            "lover.heart.date.sweet.sweetdate.hack.AlarmService"
    }
}
