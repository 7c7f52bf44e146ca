// Stand-in for Firebase Instance ID (firebase-iid 20.x): FirebaseInstanceId. The id and the push token
// are made on this machine (random UUIDs) and kept in SharedPreferences; when a token is first made,
// the app's messaging service is told through a "com.google.firebase.messaging.NEW_TOKEN" intent.
package com.google.firebase.iid;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** The app has no FirebaseApp to hand in, so the process's Application is the context. */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(currentApplication());
        }
        return instance;
    }

    @SuppressLint("PrivateApi")
    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return (Application) app;
            }
        } catch (ReflectiveOperationException e) {
            // handled below
        }
        throw new IllegalStateException("FirebaseInstanceId needs a running Application");
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    }

    public synchronized String getId() {
        String id = prefs().getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString("id", id).apply();
        }
        return id;
    }

    public synchronized String getToken() {
        String token = prefs().getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs().edit().putString("token", token).apply();
            try {
                context.startService(new Intent("com.google.firebase.messaging.NEW_TOKEN")
                        .setPackage(context.getPackageName()).putExtra("token", token));
            } catch (RuntimeException e) {
                // no messaging service, or background start not allowed: the token is still kept
            }
        }
        return token;
    }

    /** Blocking form; the sender id and scope do not change the token made here. */
    public String getToken(String senderId, String scope) throws IOException {
        return getToken();
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String id = getId();
        final String token = getToken();
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        source.setResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
        return source.getTask();
    }
}
