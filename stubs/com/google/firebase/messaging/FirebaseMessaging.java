/* Stand-in for Firebase Cloud Messaging (the real library is not served here): the device token is a
   random string made once per process (or after reset) and kept; getToken's task is already complete. */
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            Log.i("FirebaseMessaging", "new token " + token);
        }
        return new Task<>(token);
    }

    // Test hook: forget the instance and its token; the next getToken makes a new one.
    public static synchronized void reset() {
        instance = null;
    }
}
