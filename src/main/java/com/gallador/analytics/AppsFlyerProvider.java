/*
 * Bridges AppsFlyer to the app: it starts the SDK, sets the customer user id, and logs plain and
 * revenue events, posting each SDK call to the UI thread through ThreadHelper. Event values arrive
 * as JSON strings and are flattened into maps. Conversion data travels the other way: it is moved
 * to the GL thread, reduced to source, campaign and an organic flag, and passed to native code
 * through setConversionData.
 */
package com.gallador.analytics;

import com.appsflyer.AppsFlyerLib;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.ThreadHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerProvider {
    /**
     * A missing or null media_source or campaign becomes an empty string. A missing af_status
     * becomes "Unknown", which counts as organic, because only a case-insensitive "Non-organic"
     * gives false.
     */
    private static void handleConversionData(Map<String,Object> conversionData) {
        String network = safeGetString(conversionData,"media_source","");
        String campaign = safeGetString(conversionData,"campaign","");
        String status = safeGetString(conversionData,"af_status","Unknown");
        setConversionData(network,campaign,!status.equalsIgnoreCase("Non-organic"));
    }

    public static void lambdaStart() {
        AppsFlyerLib.getInstance().start(ActivityLocator.getActivity());
    }

    public static void start(boolean sandbox) {
        // Posts AppsFlyerProviderRunnable with id 0, which calls lambdaStart on the UI thread.
        ThreadHelper.callOnUIThread(new AppsFlyerProviderRunnable(0));
    }

    public static void updateUserId(String _user) {
        ThreadHelper.callOnUIThread(() -> {
            AppsFlyerLib.getInstance().setCustomerUserId(_user);
        });
    }

    public static void track(String eventName, String eventValue) {
        ThreadHelper.callOnUIThread(() -> {
            AppsFlyerLib.getInstance().logEvent(ActivityLocator.getActivity(), eventName, safeParseJSON(eventValue), null);
        });
    }

    /**
     * Implemented in native code, and in the shown code reached only through handleConversionData
     * on the GL thread.
     */
    static private native void setConversionData(String network, String campaign, boolean organic);

    public static void onConversionDataSuccess(final Map<String, Object> conversionData) {
        ThreadHelper.callOnGLThread(() -> {
            handleConversionData(conversionData);
        });
    }

    /**
     * Copies the top-level keys of a JSON object into a new map; nested objects stay as JSONObject
     * or JSONArray values. Null input or invalid JSON gives the immutable empty map, so a caller
     * that adds keys must copy the result first.
     */
    private static Map<String,Object> safeParseJSON(String json) {
        Map<String,Object> values = Collections.emptyMap();
        if (json != null) {
            try {
                JSONObject jobj = new JSONObject(json);
                values = new HashMap<>();
                Iterator<String> itr = jobj.keys();
                while (itr.hasNext()) {
                    final String key = itr.next();
                    values.put(key,jobj.get(key));
                }
            } catch (JSONException e) {
                values = Collections.emptyMap();
            }
        }
        return values;
    }

    /**
     * Returns the value's toString(), so numbers become text: a currency_value of 1.99 becomes
     * "1.99". A missing key or a null value gives _default.
     */
    private static String safeGetString(Map<String,Object> map, String key, String _default) {
        String result = _default;
        if (map.containsKey(key)) {
            final Object value = map.get(key);
            if (value != null) {
                result = value.toString();
            }
        }
        return result;
    }

    public static void trackRevenue(String eventName, String eventValue, String product) {
        ThreadHelper.callOnUIThread(() -> {
            Map<String,Object> productData = safeParseJSON(product);
            String productId = safeGetString(productData,"product_id",null);
            String currencyCode = safeGetString(productData,"currency_code",null);
            String currencyValue = safeGetString(productData,"currency_value",null);

            // Copied into a HashMap because safeParseJSON may return the immutable empty map.
            Map<String,Object> eventValues = new HashMap<>(safeParseJSON(eventValue));
            // The revenue keys are added only if all three fields are present; otherwise the event
            // is logged without them. When added, they overwrite any keys of the same name taken
            // from eventValue.
            if (productId != null && currencyCode != null && currencyValue != null) {
                eventValues.put("af_content_id",productId);
                eventValues.put("af_currency",currencyCode);
                eventValues.put("af_revenue",currencyValue);
            }
            AppsFlyerLib.getInstance().logEvent(ActivityLocator.getActivity(), eventName, eventValues, null);
        });
    }
}
