// Stand-in for Firebase Cloud Messaging (firebase-messaging 20.x): FirebaseMessagingService. A Service
// whose callbacks the app overrides. Started with action "com.google.firebase.MESSAGING_EVENT" it
// hands the intent's extras as a RemoteMessage to onMessageReceived; with action
// "com.google.firebase.messaging.NEW_TOKEN" it hands the "token" extra to onNewToken (both on a
// background thread, as the real service does). Tests may also call the callbacks directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                        onNewToken(intent.getStringExtra("token"));
                    } else if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                        Bundle extras = intent.getExtras();
                        onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onNewToken(String token) {
    }
}
