/* Stand-in for FairBid's UserInfo (the real SDK is not served here): keeps the GDPR consent. */
package com.fyber.fairbid.user;

import android.content.Context;

public class UserInfo {
    private static Boolean gdprConsent;

    public static void setGdprConsent(boolean consent, Context context) {
        gdprConsent = consent;
    }

    // Test hook: last consent given, or null when never set.
    public static Boolean gdprConsent() {
        return gdprConsent;
    }

    // Test hook: forget the consent (called by FairBid.reset()).
    public static void reset() {
        gdprConsent = null;
    }
}
