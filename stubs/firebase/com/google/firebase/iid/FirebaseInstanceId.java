/*
 * Stand-in for Firebase's FirebaseInstanceId (FCM can't be had here, see README): one token per
 * installation, made on the first request and kept in the app's preferences.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.firebase.FirebaseApp;
import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "com.google.firebase.iid.stand-in";
    private static final String PREFS_KEY_TOKEN = "token";

    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return new FirebaseInstanceId(app);
    }

    /**
     * Ignores senderId and scope, making a local random token; Firebase fetches one per sender and
     * scope from its servers.
     */
    public synchronized String getToken(String senderId, String scope) throws IOException {
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(PREFS_KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(PREFS_KEY_TOKEN, token).commit();
        }
        return token;
    }
}
