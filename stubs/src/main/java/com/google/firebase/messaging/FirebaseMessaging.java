// Stand-in for Firebase Cloud Messaging (firebase-messaging 20.x): FirebaseMessaging. There is no FCM
// server here: subscribeToTopic checks the topic name as FCM does and keeps the topics subscribed.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (topic.startsWith("/topics/")) {
            topic = topic.substring("/topics/".length());
        }
        if (!TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic
                    + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}");
        }
        topics.add(topic);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        // Unlike subscribeToTopic and the real library, this method neither strips "/topics/" nor
        // checks the name, so unsubscribing "/topics/news" leaves "news" subscribed.
        topics.remove(topic);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
