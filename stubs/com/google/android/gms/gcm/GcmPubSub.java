package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play services' GcmPubSub: one per process, it keeps the topics this app
 * instance is subscribed to.
 */
public class GcmPubSub {
    private static GcmPubSub instance;

    private final Set<String> topics = new HashSet<>();

    private GcmPubSub() {
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub();
        }
        return instance;
    }

    /**
     * Subscribes the app instance with the given registration token to a topic ("/topics/...").
     * The extras are not used.
     */
    public synchronized void subscribe(String registrationToken, String topic, Bundle extras)
            throws IOException {
        // Never throws, unlike the real call, which does network I/O.
        topics.add(topic);
    }

    public synchronized void unsubscribe(String registrationToken, String topic) throws IOException {
        topics.remove(topic);
    }
}
