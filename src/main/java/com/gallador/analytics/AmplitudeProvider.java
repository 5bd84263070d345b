/*
 * Static wrappers over the Amplitude client's default instance. They take JSON encoded as strings
 * and forward events, revenue and user properties. init must run first, after ActivityLocator
 * holds an activity, because it binds the shared instance to that activity and the API key.
 * Malformed JSON for event properties becomes an empty object rather than an error. A separate
 * helper gives each install a persistent sampling bucket.
 */
package com.gallador.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Identify;
import com.amplitude.api.Revenue;
import com.gallador.ogk.ActivityLocator;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AmplitudeProvider {
    /**
     * Returns a bucket from 0 to 99. It is picked at random once and stored under "mpgroup" in the
     * "idolwords" preferences, so later calls and later launches see the same value. commit()
     * writes synchronously, so the value is on disk before it is returned.
     */
    public static int getSampleGroup() {
        final Activity activity = ActivityLocator.getActivity();
        final SharedPreferences prefs = activity.getSharedPreferences("idolwords", Context.MODE_PRIVATE);
        if (prefs.contains("mpgroup")) {
            return prefs.getInt("mpgroup", 99);
        }
        Random r = new Random();
        int group = r.nextInt(100);
        prefs.edit().putInt("mpgroup", group).commit();
        return group;
    }

    public static void init(final String apiKey) {
        final Activity activity = ActivityLocator.getActivity();
        final AmplitudeClient instance = Amplitude.getInstance(null);
        // Initialization holds the client's monitor, so it cannot interleave with other code that
        // synchronizes on the same instance.
        synchronized (instance) {
            instance.initializeInternal(activity, apiKey);
        }
        instance.setServerUrl();
    }

    public static void updateUserId(String userId) {
        Amplitude.getInstance(null).setUserId(userId);
    }

    public static String getDistinctId() {
        return Amplitude.getInstance(null).getDeviceId();
    }

    /**
     * Turns null or unparseable text into an empty object, so callers never see a JSONException;
     * for example "{bad" yields {}.
     */
    private static JSONObject safeJSON(final String arg) {
        try {
            return (arg != null) ? new JSONObject(arg) : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void track(final String name, final String properties) {
        final JSONObject props = safeJSON(properties);
        Amplitude.getInstance(null).logEvent(name, props);
    }

    /**
     * Unlike track, invalid JSON is not replaced with {}. The exception is caught and no
     * properties are sent.
     */
    public static void upsertUserProperties(final String userProperties) {
        try {
            Amplitude.getInstance(null).setUserProperties(new JSONObject(userProperties));
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Builds one Identify that unsets every given name and sends it in a single call. An empty
     * array sends an Identify with no operations.
     */
    public static void deleteUserProperties(final String[] properties) {
        final Identify identify = new Identify();
        for (String prop:properties) {
            identify.unset(prop);
        }
        Amplitude.getInstance(null).identify(identify);
    }

    /**
     * product must carry product_id, a numeric currency_value and currency_code. If any of them is
     * missing, the getter throws and the whole revenue event is dropped. For example,
     * {"product_id":"gems","currency_value":1.99,"currency_code":"USD"} logs price 1.99 with
     * revenue type "USD".
     */
    public static void trackRevenue(final String name, final String properties, final String product) {
        final JSONObject props = safeJSON(properties);
        final JSONObject productJson = safeJSON(product);
        try {
            Revenue revenue = new Revenue();
            revenue.setProductId(productJson.getString("product_id"));
            revenue.setPrice(productJson.getDouble("currency_value"));
            revenue.setRevenueType(productJson.getString("currency_code"));
            revenue.setEventProperties(props);
            Amplitude.getInstance(null).logRevenueV2(revenue);
        } catch (JSONException ignored) {
        }
    }
}
