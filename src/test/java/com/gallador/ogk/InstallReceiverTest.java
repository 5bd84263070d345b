/*
 * Checks that an install-referrer broadcast is passed on to the receiver classes named in numbered
 * manifest meta-data keys, stopping at the first missing number, and that a name that cannot be
 * loaded is logged and skipped.
 */
package com.gallador.ogk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.gallador.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    public static class First extends BroadcastReceiver {
        /**
         * Records under its own simple class name, so a Second instance records as "Second".
         */
        @Override public void onReceive(Context context, Intent intent) { Engine.record(getClass().getSimpleName(), intent); }
    }

    public static class Second extends First {
    }

    @Test
    public void installReferrerReachesEachNamedReceiverUntilAGap() {
        Context app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
            .applicationInfo.metaData;
        String key = "com.gallador.ogk.InstallReceiver.Receiver";
        metaData.putString(key + 1, First.class.getName());
        metaData.putString(key + 2, "no.such.Receiver");
        metaData.putString(key + 3, Second.class.getName());
        // Key 4 is missing, so this entry is never reached and First is called only once.
        metaData.putString(key + 5, First.class.getName());

        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "x");
        app.sendBroadcast(referrer);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, Engine.calls("First").size());
        assertEquals("x", ((Intent) Engine.last("Second").args[0]).getStringExtra("referrer"));
        assertEquals("Class no.such.Receiver could not be loaded.", ShadowLog.getLogsForTag("InstallReceiver").get(1).msg);
    }
}
