/*
 * A Robolectric test that the push token and network connectivity changes reach the engine's
 * native hooks, recorded through Engine's shadows. Restarting the activity must deliver the token
 * again, and each connectivity broadcast must report whether a network is active, delivered on the
 * GL thread.
 */
package com.gallador.cocoskit.services.fcm;

import android.content.*;
import android.net.ConnectivityManager;

import com.gallador.DeviceContacts;
import com.gallador.Engine;
import com.gallador.mysterymatch.MysteryMatchActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.PushNatives.class, Engine.ConnectivityNatives.class})
public class PushTokenAndConnectivityTest {
    @Test
    public void tokenOnEachStartAndConnectivityReachTheEngine() {
        DeviceContacts.install();
        // Stopping and starting again gives the activity two starts, hence two token deliveries.
        Context app = Robolectric.buildActivity(MysteryMatchActivity.class).setup().pause().stop().start().get()
            .getApplicationContext();
        Engine.settle();
        List<Engine.Call> tokens = Engine.calls("nativeOnTokenReceived");
        assertEquals(2, tokens.size());
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), tokens.get(1).args[0]);
        assertEquals("GLThread", tokens.get(1).thread);

        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        app.sendBroadcast(change);
        Engine.settle();
        // With no active network the second broadcast reports false; the first, under the default
        // network, reported true.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(change);
        Engine.settle();
        List<Engine.Call> changes = Engine.calls("nativeOnConnectivityChanged");
        assertEquals(true, changes.get(0).args[0]);
        assertEquals(false, changes.get(1).args[0]);
        assertEquals("GLThread", changes.get(1).thread);
    }
}
