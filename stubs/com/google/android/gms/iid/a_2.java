package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for Google Play services' InstanceID (obfuscated name iid.a_2). The token is made once
 * per install and kept in SharedPreferences.
 */
public class a_2 {
    private static final String PREFS_NAME = "com.google.android.gms.iid";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private a_2(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * getInstance.
     */
    public static a_2 c(Context context) {
        return new a_2(context);
    }

    /**
     * Drops the install's token, so that the next getToken makes a new one.
     */
    static synchronized void rotateToken(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).commit();
    }

    /**
     * getToken: the token of this install; the sender, scope and options do not change it.
     */
    public synchronized String b(String authorizedEntity, String scope, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
