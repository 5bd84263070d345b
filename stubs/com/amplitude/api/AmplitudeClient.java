/* Stand-in for the Amplitude SDK's AmplitudeClient (the real library is not served here): keeps events, user
 * id, user properties and revenues in memory; calls before initializeInternal are dropped with a warning. */
package com.amplitude.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AmplitudeClient {
    private static final String TAG = "Amplitude";

    private final String instanceName;
    private String apiKey;
    private String deviceId;
    String userId;
    final Map<String, Object> userProperties = new HashMap<>();
    final List<Amplitude.Event> events = new ArrayList<>();
    final List<Amplitude.LoggedRevenue> revenues = new ArrayList<>();

    AmplitudeClient(String instanceName) {
        this.instanceName = instanceName;
    }

    /** The device id is made once per install and kept in the context's SharedPreferences. */
    public synchronized void initializeInternal(Context context, String key) {
        apiKey = key;
        SharedPreferences prefs = context.getSharedPreferences("com.amplitude.api." + instanceName, Context.MODE_PRIVATE);
        deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).commit();
        }
        Log.d(TAG, instanceName + " initialized, deviceId=" + deviceId);
    }

    /**
     * Takes no URL and only logs, while the real client's setServerUrl takes the URL events go to.
     */
    public void setServerUrl() {
        Log.d(TAG, "server url: default");
    }

    private boolean ready(String call, Object arg) {
        Log.println(apiKey == null ? Log.WARN : Log.DEBUG, TAG,
                call + " " + arg + (apiKey == null ? ": before initializeInternal, ignored" : ""));
        return apiKey != null;
    }

    public synchronized void setUserId(String id) {
        if (ready("setUserId", id)) {
            userId = id;
        }
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    /**
     * Events stay in memory here; the real client queues them for upload.
     */
    public synchronized void logEvent(String type, JSONObject properties) {
        if (ready("logEvent " + type, properties)) {
            events.add(new Amplitude.Event(type, properties));
        }
    }

    public synchronized void setUserProperties(JSONObject properties) {
        if (ready("setUserProperties", properties)) {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                userProperties.put(key, properties.opt(key));
            }
        }
    }

    /**
     * Only removes the names locally; the real client sends an identify event.
     */
    public synchronized void identify(Identify identify) {
        if (ready("identify unset", identify.unsets)) {
            identify.unsets.forEach(userProperties::remove);
        }
    }

    public synchronized void logRevenueV2(Revenue r) {
        if (ready("logRevenueV2", r.productId + " " + r.price + " " + r.revenueType)) {
            revenues.add(new Amplitude.LoggedRevenue(r.productId, r.price, r.revenueType, r.eventProperties));
        }
    }
}
