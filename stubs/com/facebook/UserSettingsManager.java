/* Stand-in for the Facebook SDK's UserSettingsManager (the real SDK is not served here). */
package com.facebook;

import android.util.Log;

public final class UserSettingsManager {
    static volatile Boolean advertiserIdCollectionEnabled;

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIdCollectionEnabled = enabled;
        Log.i("FacebookSdk", "advertiser id collection enabled: " + enabled);
    }

    // Test hook: the last value set, or null if none since reset().
    public static Boolean getAdvertiserIDCollectionEnabled() {
        return advertiserIdCollectionEnabled;
    }
}
