/* Stand-in for the Facebook SDK's FacebookSdk (the real SDK is not served here): the app context
   comes from the first Activity given to login or a dialog, or from a test. */
package com.facebook;

import android.content.Context;

import com.facebook.appevents.iap.InAppPurchaseEventManager;

public final class FacebookSdk {
    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    private static volatile Context applicationContext;

    // Null until set (see setApplicationContext).
    public static Context getApplicationContext() {
        return applicationContext;
    }

    // Test hook: sets the application context (the stand-in also sets it from the first Activity it gets).
    public static void setApplicationContext(Context context) {
        applicationContext = context == null ? null : context.getApplicationContext();
    }

    // Test hook: clears the current token, the context, the settings and the in-app purchase state.
    public static void reset() {
        AccessToken.setCurrentAccessToken(null);
        applicationContext = null;
        UserSettingsManager.advertiserIdCollectionEnabled = null;
        InAppPurchaseEventManager.reset();
    }
}
