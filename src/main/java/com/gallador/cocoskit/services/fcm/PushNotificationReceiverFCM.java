package com.gallador.cocoskit.services.fcm;

import com.gallador.ogk.ThreadHelper;
import com.google.firebase.messaging.FirebaseMessaging;

public class PushNotificationReceiverFCM {
    /**
     * Asks Firebase Messaging for the device's token and hands it to native code on the GL thread.
     */
    public static void tryGetFCMToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                final String token = task.getResult();
                ThreadHelper.callOnGLThread(() -> nativeOnTokenReceived(token));
            }
        });
    }

    private static native void nativeOnTokenReceived(String token);
}
