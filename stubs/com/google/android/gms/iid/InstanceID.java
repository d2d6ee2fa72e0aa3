package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for Google Play services' InstanceID. The token is made once per install and kept in
 * SharedPreferences.
 */
public class InstanceID {
    private static final String PREFS_NAME = "com.google.android.gms.iid";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * Drops the install's token, so that the next getToken makes a new one.
     */
    static synchronized void rotateToken(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).commit();
    }

    /**
     * The token of this install; the sender, scope and options do not change it.
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle options) {
        // Local UUID with no network call; real tokens differ by sender and scope.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
