/*
 * Initializes the AppsFlyer SDK with a conversion listener when the process starts, and turns on
 * AppsFlyer ad-revenue reporting. Only successful conversion data is acted on: it is passed to
 * AppsFlyerProvider, which moves it to the GL thread and on to native code. The other three
 * callbacks discard their input.
 */
package com.gallador;

import android.app.Application;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.gallador.analytics.AppsFlyerProvider;

import java.util.Map;

public class OutplayApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {}

            @Override
            public void onAttributionFailure(String s) {}

            @Override
            public void onConversionDataFail(String s) {}

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Attribution and conversion failures stop in the empty callbacks above, so native
                // code only ever hears of successes.
                AppsFlyerProvider.onConversionDataSuccess(conversionData);
            }
        };
        // init only configures the SDK. Tracking begins later, when AppsFlyerProvider.start or
        // AppsFlyerProviderGooglePlay.start calls start with the current activity.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, this);
        AppsFlyerAdRevenue.initialize(new AppsFlyerAdRevenue.Builder(this).build());
    }
}
