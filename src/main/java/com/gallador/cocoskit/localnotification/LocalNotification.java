package com.gallador.cocoskit.localnotification;

import android.content.Intent;

import com.gallador.ogk.ThreadHelper;

public class LocalNotification {
    /**
     * Hands the notification's metadata to native code on the GL thread.
     */
    public static void onAppLaunchedWithNotificationIntent(Intent intent) {
        final String metadata = intent.getStringExtra("NotificationMetadata");
        ThreadHelper.callOnGLThread(() -> nativeOnAppLaunchedWithNotification(metadata));
    }

    private static native void nativeOnAppLaunchedWithNotification(String metadata);
}
