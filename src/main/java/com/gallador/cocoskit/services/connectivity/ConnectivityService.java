/*
 * Turns each connectivity broadcast into one boolean for native code. It reads the active network
 * from the system connectivity manager and passes the result through ThreadHelper, so the native
 * call runs on the engine's GL thread rather than on the receiver's thread.
 */
package com.gallador.cocoskit.services.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gallador.ogk.ThreadHelper;

/**
 * Tells native code, on the GL thread, whether the device is connected each time connectivity
 * changes.
 */
public class ConnectivityService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network counts as disconnected, so a null NetworkInfo never reaches
        // isConnected.
        final boolean connected = info != null && info.isConnected();
        ThreadHelper.callOnGLThread(() -> nativeOnConnectivityChanged(connected));
    }

    private static native void nativeOnConnectivityChanged(boolean connected);
}
